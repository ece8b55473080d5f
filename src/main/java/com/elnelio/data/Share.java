/*
 * Plain record of one share: content and type codes, a photo count, place names, comment, view and
 * like counters, and two coordinate pairs. Ints start at zero, strings empty, and every coordinate
 * at -1000.
 */
package com.elnelio.data;

public class Share {
    public int primid = 0;
    public int userprimid = 0;
    public String createtime = "";
    public String content = "";
    public int contenttype = 0;
    public int messagetype = 0;
    public int type = 0;
    public int photonums = 0;
    public int locationid = 0;
    public String provincename = "";
    public String cityname = "";
    public String districtname = "";
    /**
     * -1000 lies outside every valid latitude and longitude, so an unset position cannot pass for
     * a real one.
     */
    public double latitude = -1000;
    public double longitude = -1000;
    public int radius = 0;
    public int commentnums = 0;
    public int viewnums = 0;
    public int likenums = 0;
    public String updatetime = "";
    /**
     * Second coordinate pair, kept apart from latitude and longitude, with the same out-of-range
     * default.
     */
    public double poslatitude = -1000;
    public double poslongitude = -1000;
    public int status = 0;
    public String adddesc = "";
}
