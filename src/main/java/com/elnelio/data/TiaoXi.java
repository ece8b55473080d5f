/*
 * Plain record of four string fields, each starting as the empty string.
 */
package com.elnelio.data;

public class TiaoXi {
    public String id="";
    public String ogg="";
    public String name="";
    public String gif="";
}
