// Stand-in for the AMap location SDK: why a location could not be had.
package com.amap.api.location.core;

public class AMapLocException extends Exception {
	public AMapLocException(String message) {
		super(message);
	}
}
