/*
 * Plain like record for one shareprimid, with the liking userprimid and a coordinate pair
 * defaulting to the out-of-range -1000.
 */
package com.elnelio.data;

public class ShareLike {
    public int primid = 0;
    public int userprimid = 0;
    public int shareprimid = 0;
    public String createtime = "";
    public double latitude = -1000;
    public double longitude = -1000;
    public String updatetime = "";
    public int status = 0;
}
