/*
 * Loads emotion entries from an asset text file, deletes a whole bracketed emotion token at the
 * cursor in one step, and draws known tokens in a string as scaled images. getEmojiFile builds the
 * Emotion list that deleteContent and formatWithEmotion then use as their lookup table. Both of
 * those methods match on each entry's key by exact string equality, so a key is only found when it
 * is written as "[" ... "]".
 */
package com.elnelio.lib;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.elnelio.data.Emotion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatEmotion{

	/**
	 * Each non-blank line must be "drawableName,key". Lines with a different number of commas or
	 * with an empty part are skipped, and so are names with no matching drawable, since
	 * getIdentifier then gives 0. Returns null when the asset cannot be read.
	 */
	public static List<Emotion> getEmojiFile(Context context, String fileName){
		try{
			List<Emotion> list = new ArrayList<Emotion>();
			//获得assets资源管理器
			AssetManager assetManager = context.getResources().getAssets(); 
			//使用IO流读取txt文件中的文字
			InputStream inputStream = assetManager.open(fileName); 
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String content;
			while ((content = br.readLine()) != null){
				if(!content.equals("")){
					String[] tmp = content.split(",");
					if(tmp.length==2 && !tmp[0].equals("") && !tmp[1].equals("")){
						Emotion chatEmotion = new Emotion();
						chatEmotion.r = context.getResources().getIdentifier(tmp[0], "drawable", context.getPackageName());
						chatEmotion.key = tmp[1];
						// content is the key with all brackets removed, e.g. "[smile]" gives
						// "smile".
						chatEmotion.content = tmp[1].replace("[", "").replace("]", "");
						if(chatEmotion.r>0 && !chatEmotion.key.equals("")) list.add(chatEmotion);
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
	 * 智能删除内容，针对聊天表情
	 * 
	 * @param content 输入框内容
	 * @param startIndex 输入框当前光标位置
	 * @param emotionList 表情列表
	 */
	public static String deleteContent(String content, int startIndex, List<Emotion> emotionList){
		String returnContent = content;
		boolean isEmotion = false;
		// startIndex counts the characters before the cursor. At 0, beyond the length, or on empty
		// content, the content is returned unchanged.
		if(!content.equals("") && startIndex>0 && startIndex<=content.length()){
			//逐个从后面遍历，看结尾是否为表情，是则一次性删除
			if(content.substring(startIndex-1, startIndex).equals("]")){
				String emotionContent = "";
				// Walks left from the cursor, prepending characters, and stops after the nearest
				// "[". If there is no "[", the whole prefix is collected.
				for(int i=startIndex; i>0; i=i-1){
					emotionContent = content.substring(i-1, i) + emotionContent;
					if(content.substring(i-1, i).equals("[")){
						break;
					}
				}
				if(!emotionContent.equals("")){
					for(Emotion emotion: emotionList){
						if(emotion.key.equals(emotionContent)){
							returnContent = "";
							// Example: with "hi[ok]x", startIndex 6 and emotionContent "[ok]"
							// (length 4), this keeps substring(0, 2) "hi" and appends substring(6)
							// "x", giving "hix".
							if(startIndex-emotionContent.length()>0){
								returnContent += content.substring(0, startIndex-emotionContent.length());
							}
							if(content.length()>startIndex) returnContent += content.substring(startIndex, content.length());
							isEmotion = true;
							break;
						}
					}
				}
			}
			
			// For a plain character, or a bracketed run that is not a key, only the one character
			// before the cursor is removed, e.g. "abc" with startIndex 2 gives "ac".
			if(!isEmotion){
				returnContent = content.substring(0, startIndex-1);
				if(content.length()>startIndex) returnContent += content.substring(startIndex);
			}
		}
		return returnContent;
	}

	public static SpannableString formatWithEmotion(String str, List<Emotion> emotionList, Context context, int emotionSize){
		SpannableString spannableString = new SpannableString(str);
		//查找正则表达式里字符串，所有的表情符号
		Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(str);
		
		int listNums = emotionList.size();
		if(listNums>0){
			while (matcher.find()) {
				//判断表情字符是不是存在这个列表中
				for(int j=0 ; j<listNums ; j++){
					// The inner loop does not break, so every list entry whose key equals the
					// match decodes its drawable and sets a span over the same range.
					if (matcher.group().equals(emotionList.get(j).key)) {
						//把符号替换成表情图
						Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), emotionList.get(j).r);
						//缩放bitmap
						bitmap = Bitmap.createScaledBitmap(bitmap, emotionSize, emotionSize, true);
						ImageSpan imageSpan = new ImageSpan(context, bitmap);
						spannableString.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		return spannableString;
	}
}
