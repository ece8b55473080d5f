/*
 * Plain photo record for a userprimid holding filename, path, encodepath, thumbpath and ext
 * strings, a size and a storein code; unlike SharePhoto it has no shareprimid, status or orderby.
 */
package com.elnelio.data;

public class UserPhoto {
    public int primid = 0;
    public int userprimid = 0;
    public String createtime = "";
    public String filename = "";
    public String path = "";
    public String encodepath = "";
    public String thumbpath = "";
    public String ext = "";
    public int size = 0;
    public int storein = 0;

}
