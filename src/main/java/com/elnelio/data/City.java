/*
 * City record; coordinates default to -1000, outside valid latitude and longitude ranges.
 */
package com.elnelio.data;

public class City {
	public int primid=0;
	public String name="";
	public int parentid=0;
	public double longitude=-1000;
	public double latitude=-1000;
	
	public City() {
	}

}
