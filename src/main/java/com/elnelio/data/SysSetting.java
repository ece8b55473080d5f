/*
 * Plain key and val string pair stored per userprimid, with a status and create and update times.
 */
package com.elnelio.data;

public class SysSetting {
    public int primid = 0;
    public int userprimid = 0;
    public String key = "";
    public String val = "";
    public String createtime = "";
    public String updatetime = "";
    public int status = 0;
}
