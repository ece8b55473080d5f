/*
 * Plain comment on a share, keyed by shareprimid, with content and type codes, an atuserprimid and
 * a coordinate pair.
 */
package com.elnelio.data;

public class ShareComment {
    public int primid = 0;
    public int userprimid = 0;
    public String createtime = "";
    public int shareprimid = 0;
    public String content = "";
    public int contenttype = 0;
    public int messagetype = 0;
    public int atuserprimid = 0;
    /**
     * -1000 is out of range for any coordinate, so an unset position stays distinguishable from a
     * real one.
     */
    public double latitude = -1000;
    public double longitude = -1000;
    public String updatetime = "";
    public int status = 0;
}
