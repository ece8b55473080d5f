/*
 * Plain account record: identifiers, registration and login details, a logintimes count, and
 * counters for friends, fans, follows, refusenums and refusednums; ints start at zero and strings
 * empty.
 */
package com.elnelio.data;

public class UserAccount {
    public int primid = 0;
    public String userid = "";
    public String mobile = "";
    public String passwd = "";
    public String registertime = "";
    public String registerip = "";
    public String lastlogintime = "";
    public String lastloginip = "";
    public int logintimes = 0;
    public int active = 0;
    public int status = 0;
    public String useragent = "";
    public int friendnums = 0;
    public int fansnums = 0;
    public int follownums = 0;
    public int refusenums = 0;
    public int refusednums = 0;

    public String updatetime = "";

    /**
     * type defaults to 1, the one non-zero default in this class.
     */
    public int type = 1;
}
