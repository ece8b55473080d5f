/*
 * Reads records of four comma-separated fields from an asset text file into TiaoXi objects, and
 * finds one record by its id.
 */
package com.elnelio.lib;

import android.content.Context;
import android.content.res.AssetManager;

import com.elnelio.data.TiaoXi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ChatTiaoXi{

	/**
	 * Kept lines need exactly four non-empty fields, taken in the order id, ogg, name, gif. Any
	 * other line is skipped. Returns null when the asset cannot be read.
	 */
	public static List<TiaoXi> getTiaoXiInfo(Context context, String fileName){
		try{
			List<TiaoXi> list = new ArrayList<TiaoXi>();
			//获得assets资源管理器
			AssetManager assetManager = context.getResources().getAssets(); 
			//使用IO流读取txt文件中的文字
			InputStream inputStream = assetManager.open(fileName); 
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String content;
			while ((content = br.readLine()) != null){
				if(!content.equals("")){
					String[] tmp = content.split(",");
					if(tmp.length==4 && !tmp[0].equals("") && !tmp[1].equals("") && !tmp[2].equals("") && !tmp[3].equals("")){
						TiaoXi gifTiaoXi = new TiaoXi();
						gifTiaoXi.id = tmp[0];
						gifTiaoXi.ogg = tmp[1];
						gifTiaoXi.name = tmp[2];
						gifTiaoXi.gif = tmp[3];
						list.add(gifTiaoXi);
					}
				}
			}
			br.close();
			inputStream.close();
			return list;
		}
		catch (IOException e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The size argument is ignored and no state is set.
	 */
	public ChatTiaoXi(int size){
	}

	/**
	 * 根据id获得调戏信息
	 */
	public static TiaoXi getTiaoXiById(String id, List<TiaoXi> tiaoXiInfo){
		// When id is empty, the list is empty, or nothing matches, a new empty TiaoXi is returned
		// rather than null. When ids repeat, the first match wins.
		TiaoXi result = new TiaoXi();
		if(!id.equals("") && !tiaoXiInfo.isEmpty()){
			for(TiaoXi info: tiaoXiInfo){
				if(info.id.equals(id)){
					result = info;
					break;
				}
			}
		}
		return result;
	}
}
