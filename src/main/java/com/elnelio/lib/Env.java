/*
 * Reports the app version and device details, and resolves working directories. Each directory
 * getter tries its sources in a fixed order, moves to the next one when a source is null, creates
 * the chosen path with mkdirs, and returns it ending in "/" so callers can append a file name. The
 * getters differ in their order: tmp and newversion prefer the external storage root, while log
 * and cache prefer the app's internal cache.
 */
package com.elnelio.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;

public class Env{
	
	public static int getVersion(Context context){
		try{
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0x4000);
			int versionCode = info.versionCode;
			return versionCode;
		}
		catch (Exception e){
			e.printStackTrace();
		}
		// Returns 0 when the package lookup throws.
		return 0;
	}

	public static String getVersionName(Context context){
		try{
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0x4000);
			String versionName = info.versionName;
			return versionName;
		}
		catch (Exception e){
			e.printStackTrace();
		}
		// Returns an empty string when the package lookup throws.
		return "";
	}

	/**
	 * 临时数据目录
	 */
	public static String getTmpDir(Context context){
		String dir = "";
		String dirSD = null;
		// Tries the external storage root first, then the app's external cache, then the internal
		// cache. If every source is null, dir stays "".
		if(Environment.getExternalStorageDirectory() != null){
			dirSD = Environment.getExternalStorageDirectory().getPath().toString();
		}
		if(dirSD != null){
			dir = dirSD + "/elnelio/tmp/";
		}
		else if (context.getExternalCacheDir() != null){
			dir = context.getExternalCacheDir() + "/elnelio/tmp/";
		}
		else if (context.getCacheDir() != null){
			dir = context.getCacheDir() + "/tmp/";
		}
		File f = new File(dir);
		f.mkdirs();
		return dir;
	}

	/**
	 * 获得手机端目录，日志的环境变量
	 */
	public static String getLogDir(Context context){
		String dir = "";
		// The internal cache comes first here, then the external cache, then the external storage
		// root.
		if (context.getCacheDir() != null){
			dir = context.getCacheDir() + "/log/";
		}
		else if (context.getExternalCacheDir() != null){
			dir = context.getExternalCacheDir() + "/elnelio/log/";
		}
		else if (Environment.getExternalStorageDirectory() != null){
			dir = Environment.getExternalStorageDirectory().getPath().toString() + "/elnelio/log/";
		}
		File f = new File(dir);
		f.mkdirs();
		return dir;
	}

	/**
	 * 获得软件新版本下载目录
	 */
	public static String getNewVersionDownloadDir(Context context){
		String dir = "";
		String dirSD = null;
		if(Environment.getExternalStorageDirectory() != null){
			dirSD = Environment.getExternalStorageDirectory().getPath().toString();
		}
		// Uses the same source order as getTmpDir and places the folder under that tmp tree.
		if(dirSD != null){
			dir = dirSD + "/elnelio/tmp/newversion/";
		}
		else if (context.getExternalCacheDir() != null){
			dir = context.getExternalCacheDir() + "/elnelio/tmp/newversion/";
		}
		else if (context.getCacheDir() != null){
			dir = context.getCacheDir() + "/tmp/newversion/";
		}
		File f = new File(dir);
		f.mkdirs();
		return dir;
	}
	
	/**
	 * 手机信息
	 */
	public static String getDeviceInfo(Context context){
		String info = "";
		info += "VERSION_NAME : " + getVersionName(context) + "\r\n";
		info += "VERSION_CODE : " + getVersion(context) + "\r\n";
		info += "MOBILE_TIME : " + com.elnelio.lib.Functions.getDateTimeString(System.currentTimeMillis()) + "\r\n";
		// Reads every declared field of Build by reflection. get(null) reads static values, and a
		// field that fails is logged and skipped. Each entry becomes a line "NAME : value\r\n"
		// after the version and time lines.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field: fields){
			try{
				field.setAccessible(true);
				info += field.getName() + " : " + field.get(null) + "\r\n";
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
		return info;
	}

	public static String getDataDir(Context context){
		String dir = "";
		// Uses only two sources, the external cache and then the external storage root, and never
		// the internal cache.
		if (context.getExternalCacheDir() != null){
			dir = context.getExternalCacheDir() + "/elnelio/data/";
		}
		else if (Environment.getExternalStorageDirectory() != null){
			dir = Environment.getExternalStorageDirectory().getPath().toString() + "/elnelio/data/";
		}
		File f = new File(dir);
		f.mkdirs();
		return dir;
	}

	public static String getCacheDir(Context context){
		String dir = "";
		// Uses the same source order as getLogDir, under a "cache" folder.
		if (context.getCacheDir() != null){
			dir = context.getCacheDir() + "/cache/";
		}
		else if (context.getExternalCacheDir() != null){
			dir = context.getExternalCacheDir() + "/elnelio/cache/";
		}
		else if (Environment.getExternalStorageDirectory() != null){
			dir = Environment.getExternalStorageDirectory().getPath().toString() + "/elnelio/cache/";
		}
		File f = new File(dir);
		f.mkdirs();
		return dir;
	}
}
