/*
 * A message record that Android can pass between components as a Parcelable. The default
 * constructor fills strings with empty values, ints with 0, and messagetype and contenttype with
 * 1. writeToParcel emits all 24 fields in declaration order, and readFromParcel consumes them in
 * exactly the same order and with the same types. Any field added or moved must change both
 * methods at the same position, or later values are read into the wrong fields.
 */
package com.elnelio.data;

import android.os.Parcel;
import android.os.Parcelable;

public class IMMessage implements Parcelable {
	public int primid;
	public String id;
	public int userprimid;
	public String imuserid;
	public String messageimuserid;
	public int chatuserprimid;
	public String chatimuserid;
	public String messagechatimuserid;
	public String createtime;
	public String contenttime;
	public String content;
	public int messagetype; // 1-chat 3-groupchat 6-privatechat
	public int contenttype; // 1-text 2-image 3-voice 4-file 5-contact 6-video 7-map 8-record
	public int status; // -1-error
	public int read;
	public int type; // 0-send 1-receive
	public int send;
	public int sendnums;
	public long lastsendtime;
	public int receipt;
	public String receipttime;
	public int invisible;
	public int app; // 0-all 1-web 2-pad 3-ios 4-android 5-mac 6-windows
	public int dialog;

	public IMMessage() {
		primid = 0;
		id = "";
		userprimid = 0;
		imuserid = "";
		messageimuserid = "";
		chatuserprimid = 0;
		chatimuserid = "";
		messagechatimuserid = "";
		createtime = "";
		contenttime = "";
		content = "";
		messagetype = 1;
		contenttype = 1;
		status = 0;
		read = 0;
		type = 0;
		send = 0;
		
		sendnums = 0;
		lastsendtime = 0;
		
		receipt = 0;
		receipttime = "";
		invisible = 0;
		app = 0;
		dialog = 0;
	}
	
	/**
	 * Used by CREATOR to rebuild a message from data produced by writeToParcel.
	 */
	public IMMessage(Parcel in) {  
		readFromParcel(in);  
    }
	
	/**
	 * Parcel values carry no names, so each read must match the write at the same position, for
	 * example the long lastsendtime sitting between sendnums and receipt.
	 */
	public void readFromParcel(Parcel in) {  
		primid = in.readInt();
		id = in.readString();
		userprimid = in.readInt();
		imuserid = in.readString();
		messageimuserid = in.readString();
		chatuserprimid = in.readInt();
		chatimuserid = in.readString();
		messagechatimuserid = in.readString();
		createtime = in.readString();
		contenttime = in.readString();
		content = in.readString();
		messagetype = in.readInt();
		contenttype = in.readInt();
		status = in.readInt();
		read = in.readInt();
		type = in.readInt();
		send = in.readInt();
		
		sendnums = in.readInt();
		// Read as a long to match writeLong below; reading an int here would misalign every
		// following field.
		lastsendtime = in.readLong();
		
		receipt = in.readInt();
		receipttime = in.readString();
		invisible = in.readInt();
		app = in.readInt();
		dialog = in.readInt();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(primid);
		dest.writeString(id);
		dest.writeInt(userprimid);
		dest.writeString(imuserid);
		dest.writeString(messageimuserid);
		dest.writeInt(chatuserprimid);
		dest.writeString(chatimuserid);
		dest.writeString(messagechatimuserid);
		dest.writeString(createtime);
		dest.writeString(contenttime);
		dest.writeString(content);
		dest.writeInt(messagetype);
		dest.writeInt(contenttype);
		dest.writeInt(status);
		dest.writeInt(read);
		dest.writeInt(type);
		dest.writeInt(send);
		
		dest.writeInt(sendnums);
		dest.writeLong(lastsendtime);
		
		dest.writeInt(receipt);
		dest.writeString(receipttime);
		dest.writeInt(invisible);
		dest.writeInt(app);
		dest.writeInt(dialog);
	}
	
	/**
	 * Android uses this static field to recreate messages and typed arrays from a Parcel.
	 */
	public static final Parcelable.Creator<IMMessage> CREATOR = new Parcelable.Creator<IMMessage>() {  
        @Override  
        public IMMessage createFromParcel(Parcel in) {  
            return new IMMessage(in);
        }  
        @Override  
        public IMMessage[] newArray(int size) {  
            // Returns an array of nulls of the requested size for the framework to fill.
            return new IMMessage[size];  
        }  
    };  

}
