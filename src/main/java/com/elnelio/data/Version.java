/*
 * Plain release record: an internalversion number and a version string, a download url, filesize
 * and downloadsize, save path and time strings, and forceupdate and downloadfinish ints.
 */
package com.elnelio.data;

public class Version {
    public int primid = 0;
    public String createtime = "";
    public int internalversion = 0;
    public String version = "";
    public String description = "";
    public String downloadurl ="";
    public int forceupdate = 0;
    public int filesize = 0;
    public int downloadsize = 0;
    public String downloadupdatetime = "";
    public String downloadsavepath = "";
    public int downloadfinish = 0;
}
