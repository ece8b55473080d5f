/*
 * Answers device and network questions by fetching Android system services from the Context the
 * caller passes. Connectivity, telephony and location services are looked up fresh on each call,
 * and nothing is stored between calls. getIPAddress needs no Context: it walks java.net network
 * interfaces instead.
 */
package com.elnelio.lib;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class Network {
	
	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// True only when there is an active network and it reports itself available, and false
		// when there is no active network.
		return connectivityManager.getActiveNetworkInfo() != null ? connectivityManager.getActiveNetworkInfo().isAvailable() : false;		
	}
	
	//Emulator check: missing or all-zero IMEI
	public static boolean isEmulator(Context context) {
		// getDeviceId and getSubscriberId need the READ_PHONE_STATE permission.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    String imei = tm.getDeviceId();

	    if (imei == null || imei.equals("000000000000000")) {
	        return true;
	    }
	    return false;
	}
	
	//Subscriber ID (IMSI) of the SIM
	public static String getOperatorInfo(Context context) {
		TelephonyManager telephonyManager   = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSubscriberId();

        return operator;
	}
	
	/**
	 * Returns "WIFI", "2G", "3G", "4G" or "". A mobile subtype not listed below, for example HSPA,
	 * and any network type other than Wi-Fi or mobile both leave "".
	 */
	public static String getNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
		String netWorkType = "";
		if(activeNetInfo == null) {
			netWorkType = "";
		} else if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			netWorkType = "WIFI";
		} else if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			int networkType = activeNetInfo.getSubtype();
			if(networkType == TelephonyManager.NETWORK_TYPE_CDMA || networkType == TelephonyManager.NETWORK_TYPE_GPRS || networkType == TelephonyManager.NETWORK_TYPE_EDGE) {
	    		netWorkType = "2G";
	    	} else if(networkType == TelephonyManager.NETWORK_TYPE_UMTS || networkType == TelephonyManager.NETWORK_TYPE_HSDPA || networkType == TelephonyManager.NETWORK_TYPE_EVDO_A || networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 || networkType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
	    		netWorkType = "3G";
	    	} else if(networkType == TelephonyManager.NETWORK_TYPE_LTE) {
	    		netWorkType = "4G";
	    	}
		}
    	return netWorkType;
	}
	
	//Whether the device has a GPS provider
	public static boolean hasGPSDevice(Context context)
	{
	    final LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	    // A missing service or provider list counts as no GPS, not as an error.
	    if ( mgr == null )
	        return false;
	    final List<String> providers = mgr.getAllProviders();
	    if ( providers == null )
	        return false;
	    return providers.contains(LocationManager.GPS_PROVIDER);
	}

	//Whether network location is enabled
	public static final boolean isNetworkProviderOpen(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager
                .isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, skipping IPv6
     * addresses. It returns "" when none is found or the interface query throws SocketException.
     */
    public static String getIPAddress() {
	    try {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) {
	            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
	            for (InetAddress addr : addrs) {
	                if (!addr.isLoopbackAddress()) {
	                    String sAddr = addr.getHostAddress();
	                    // Tests the textual form returned by getHostAddress, so IPv6 strings are
	                    // rejected here.
	                    boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
	                    if (isIPv4)
	                        return sAddr;
	                }
	            }
	        }
	    } catch (SocketException e) {
	        e.printStackTrace();
	    } 
	    return "";
	}
}
