/*
 * Plain profile record for one userprimid: personal details mostly held as int codes, descriptive
 * strings, online and visit counters, and a location with its description. Ints start at zero,
 * strings empty, and latitude and longitude at -1000.
 */
package com.elnelio.data;

public class UserInfo {
    public int primid = 0;
    public int userprimid = 0;
    public String username = "";
    public String realname = "";
    public int gender = 0;
    public int avatar = 0;
    public String birthday = "";
    public int animalsign = 0;
    public int constellation = 0;
    public int live = 0;
    public int hometown = 0;
    public int height = 0;
    /**
     * weight is the only float field here; height and the other measures are ints.
     */
    public float weight = 0;
    public int blood = 0;
    public String description = "";
    public int marry = 0;
    public int edu = 0;
    public int industry = 0;
    public int occupation = 0;
    public int position = 0;
    public int title = 0;
    public String portait = "";
    public int nationalist = 0;
    public int car = 0;
    public int house = 0;
    public int incoming = 0;
    public String id="";
    public int idphoto = 0;
    public int finding = 0;
    public String sortkey = "";
    public String updatetime = "";

    public String onlinetime = "";
    public int onlinenums = 0;
    public int locationid = 0;
    /**
     * -1000 lies outside every valid coordinate, so an unset position cannot pass for a real one.
     */
    public double latitude = -1000;
    public double longitude = -1000;
    public String locationdesc = "";
    public int lockfriend = 0;
    public int visitnums = 0;
    public int isopenverify = 0;
    public String	isopenverifyupdatetime ="";

}
