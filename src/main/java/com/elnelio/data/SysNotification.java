/*
 * Plain counter record: a name with a nums count for one userprimid.
 */
package com.elnelio.data;

public class SysNotification {
    public int primid = 0;
    public int userprimid = 0;
    public String name = "";
    public int nums = 0;
}
