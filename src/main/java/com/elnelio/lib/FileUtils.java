/*
 * Helpers for creating, copying, reading and writing files and for saving bitmaps to PNG. Errors
 * are printed, not thrown. Callers can only see a failure where a method returns one: null, false
 * or an empty string. createFile and writeToFilefromInput need an instance, with the second
 * building on the first; the other methods are static.
 */
package com.elnelio.lib;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils{
	
	public File createFile(String folderPath, String fileName){
		// folderPath is joined directly, so it must end with a separator. An existing file is left
		// as it is, and if createNewFile fails the error is only logged and the File is still
		// returned.
		File desFile = new File(folderPath + fileName);
		try{
			desFile.createNewFile();
		}
		catch (IOException e){
			e.printStackTrace();
		}
		return desFile;
	}
	
	public static void copyFile(String oldPath, String newPath){
		InputStream inStream = null;
		OutputStream fs = null;
		try{
			inStream = new FileInputStream(oldPath); 
			fs = new FileOutputStream(newPath);
			int length;
			byte[] buffer = new byte[1024];
			// Copies in 1 KB chunks until read no longer returns a positive count, which happens
			// at end of stream.
			while ((length = inStream.read(buffer)) > 0){
				fs.write(buffer, 0, length);
			}
			inStream.close();
			fs.close();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally{
			// These run on every path, including when an exception skipped the close calls inside
			// the try.
			closeQuietly(inStream);
			closeQuietly(fs);
		}
	}
	
	private static void closeQuietly(java.io.Closeable c){
		if(c!=null){
			try{
				c.close();
			}
			catch (IOException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null when writing failed, and then removes what was written. input is not closed
	 * here and stays the caller's to close.
	 */
	public File writeToFilefromInput(String filePath, String fileName, InputStream input){
		File file = createFile(filePath, fileName);
		FileOutputStream fileOutputStream = null;
		try{
			fileOutputStream = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len = 0;
			while ((len = input.read(buffer)) != -1){
				fileOutputStream.write(buffer, 0, len);
			}
		}
		catch (FileNotFoundException e){
			e.printStackTrace();
			file = null;
		}
		catch (IOException e){
			e.printStackTrace();
			file.delete();
			file = null;
		}
		finally{
			if(fileOutputStream!=null){
				try{
					// Flushes and closes on every path. The caller's input stream is not touched
					// here.
					fileOutputStream.flush();
					fileOutputStream.close();
				}
				catch (IOException e){
					e.printStackTrace();
				}
			}
		}
		return file;
	}
	
	/**
	 * read file
	 * @param file
	 */
	public static String readContent(File file){
		String res = "";
		// A missing file gives "". Every line gets "\n" appended, so the result always ends with a
		// newline, and it is decoded with the platform default charset.
		if(file.exists()){
			try{
				InputStream instream = new FileInputStream(file);
				if(instream!=null){
					InputStreamReader inputreader = new InputStreamReader(instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					//分行读取
					while((line=buffreader.readLine())!=null){
						res += line + "\n";
					}
					instream.close();
				}
			}
			catch(FileNotFoundException e){
				e.printStackTrace();
			}
			catch(IOException e){
				e.printStackTrace();
			}
		}
		return res;
	}
	
	public static boolean writeContentToNewFile(String filePath, String content){
		//先删除
		File file = new File(filePath);
		// Any existing file is removed first. The content is then written in a single call, as
		// bytes in the platform default charset.
		file.delete();
		try{
			//单次性写入
			FileOutputStream outStream = new FileOutputStream(filePath);
			byte[] buffer = content.getBytes();
			outStream.write(buffer);
			outStream.flush();
			outStream.close();
		}
		catch(IOException e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static String getFileExt(String fileName){
		String ext = "";
		if(Functions.isStringEmpty(fileName)){
			ext = "";
		}
		else{
			// The extension is the text after the last dot: "a.tar.gz" gives "gz". A name with no
			// dot gives the whole name, e.g. "README" gives "README".
			String[] tmp = fileName.split("\\.");
			if(tmp.length>0) ext = tmp[tmp.length-1];
		}
		return ext;
	}
	public static void saveBitmapToFile(Bitmap bitmap, String savePath, String fileName){  
		FileOutputStream foutput = null;
		try {
			File file = new File(savePath, fileName);
			foutput = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, foutput);
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if(foutput!=null){
				try {
					foutput.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
