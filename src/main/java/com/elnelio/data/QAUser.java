/*
 * Plain per-user state for one qaprimid, holding a type, isfollow and isnotification ints, and
 * separate new-item counters for messages, comments, follows and likes alongside newnums.
 */
package com.elnelio.data;

public class QAUser {
    public int primid = 0;
    public int userprimid = 0;
    public String createtime = "";
    public int qaprimid = 0;
    public int type = 0;
    public String updatetime = "";
    public int status = 0;
    /**
     * isfollow starts at 1, the only non-zero default in this class.
     */
    public int isfollow = 1;
    public int isnotification = 0;
    public int newnums = 0;
    public int newmessagenums = 0;
    public int newcommentnums = 0;
    public int newfollownums = 0;
    public int newlikenums = 0;
    public String toptime = "";
}
