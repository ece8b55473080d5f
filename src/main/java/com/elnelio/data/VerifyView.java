/*
 * Plain record pairing a userprimid with a viewuserprimid and counting viewnums, with a status and
 * time strings.
 */
package com.elnelio.data;

public class VerifyView {
    public int primid = 0;
    public int userprimid = 0;
    public int viewuserprimid = 0;
    public String createtime = "";
    public int viewnums = 0;
    public int status = 0;
    public String updatetime = "";
}
