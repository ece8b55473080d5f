/*
 * Plain question record with content, a type and the asknums, replynums and refusenums counters,
 * all starting at zero; strings start empty.
 */
package com.elnelio.data;

public class QALibQuestion {
    public int primid = 0;
    public int userprimid = 0;
    public int type = 0;
    public String createtime = "";
    public String content = "";
    public int asknums = 0;
    public int replynums = 0;
    public int refusenums = 0;
    public String toptime = "";
    public int status = 0;
    public String updatetime = "";
}
