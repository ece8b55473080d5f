/*
 * Plain record of a named type with a nums count and a toptime string.
 */
package com.elnelio.data;

public class QALibType {
    public int primid = 0;
    public String name = "";
    public String toptime = "";
    public int nums = 0;
}
