/*
 * Plain record of a userprimid with a fans count and createtime and expiretime strings.
 */
package com.elnelio.data;

public class UnIsFriend {
    public int primid = 0;
    public int userprimid = 0;
    public int fans = 0;
    public String createtime = "";
    public String expiretime = "";
}
