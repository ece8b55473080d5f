/*
 * Message payload with text content and four int flags that Android can pass between components as
 * a Parcel; CREATOR rebuilds instances through the Parcel constructor.
 */
package com.elnelio.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BXIMMessage implements Parcelable{
	public String content="";
	public int messagetype=0;
	public int contenttype=0;
	public int invisible=0;
	public int app=0;
	
	public BXIMMessage() {
	}
	
	/**
	 * Reads must follow writeToParcel's order, one string and then four ints, or values land in
	 * the wrong fields.
	 */
	public void readFromParcel(Parcel in){
		this.content=in.readString();
		this.messagetype=in.readInt();
		this.contenttype=in.readInt();
		this.invisible=in.readInt();
		this.app=in.readInt();
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.content);
		dest.writeInt(this.messagetype);
		dest.writeInt(this.contenttype);
		dest.writeInt(this.invisible);
		dest.writeInt(this.app);
	}

	public static final Parcelable.Creator<BXIMMessage> CREATOR = new Creator<BXIMMessage>() {

		public BXIMMessage createFromParcel(Parcel source) {
			return new BXIMMessage(source);
		}

		public BXIMMessage[] newArray(int size) {
			return new BXIMMessage[size];
		}
	};
	
	public BXIMMessage(Parcel in){
		this.readFromParcel(in);
	}
}
