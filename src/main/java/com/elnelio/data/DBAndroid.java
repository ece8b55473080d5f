/*
 * Queries the platform MediaStore for external images, newest modification first, and wraps each
 * file path in a one-entry map. A null cursor yields an empty list.
 */
package com.elnelio.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's own media store (not the app database).
 */
public class DBAndroid {
	private Context context=null;
	public DBAndroid(Context theContext){
		context=theContext;
	}

	/**
	 * 相册图片，最新的在前; 每项的"path"为文件的绝对路径
	 * @return List
	 */
	public List<Map<String,String>> getAlbumImage(){
		List<Map<String,String>> images=new ArrayList<Map<String,String>>();
		Cursor theSearroCursor=context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED+" DESC");
		if(theSearroCursor!=null){
			while(theSearroCursor.moveToNext()){
				Map<String,String> map=new HashMap<String,String>();
				// Column 0 is DATA, the only column in the projection.
				map.put("path", theSearroCursor.getString(0));
				images.add(map);
			}
			theSearroCursor.close();
		}
		return images;
	}
}
