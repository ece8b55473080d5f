/*
 * Holds primid, userid, passwd, servicename, createtime, usertype and parentid, and lets an
 * instance travel between Android components as a Parcel. writeToParcel flattens the seven fields
 * in a fixed order, and CREATOR rebuilds an instance through the Parcel constructor, which calls
 * readFromParcel to read them back in that same order. The two methods form one layout, so any
 * field added to one must be added to the other at the same position.
 */
package com.elnelio.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UserIM implements Parcelable {
    public int primid = 0;
    public String userid = "";
    public String passwd = "";
    public String servicename = "";
    public String createtime = "";
    public int usertype = 0;
    public int parentid = 0;

    //创建UserIM对象的过程
    public UserIM(){

    }

    /**
     * Rebuilds an instance from a Parcel that writeToParcel filled; createFromParcel goes through
     * this constructor.
     */
    public UserIM(Parcel in){
        readFromParcel(in);
    }

    /**
     * Reads an int, four strings and two ints, in exactly the order writeToParcel writes them;
     * adding or moving a field on one side alone shifts every later read onto the wrong field.
     */
    public void readFromParcel(Parcel p) {
        primid = p.readInt();
        userid = p.readString();
        passwd = p.readString();
        servicename = p.readString();
        createtime = p.readString();
        usertype = p.readInt();
        parentid = p.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.primid);
        dest.writeString(this.userid);
        dest.writeString(this.passwd);
        dest.writeString(this.servicename);
        dest.writeString(this.createtime);
        dest.writeInt(this.usertype);
        dest.writeInt(this.parentid);

    }

    /**
     * Android finds this static field by the name CREATOR to unmarshal the class; createFromParcel
     * defers to the Parcel constructor, and newArray returns an array of the requested size whose
     * slots are all null.
     */
    public static final Parcelable.Creator<UserIM> CREATOR = new Parcelable.Creator<UserIM>(){
        @Override
        public UserIM createFromParcel(Parcel source) {
            return new UserIM(source);
        }

        @Override
        public UserIM[] newArray(int size) {
            return new UserIM[size];
        }
    };
}
