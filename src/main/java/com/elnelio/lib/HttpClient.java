/*
 * Sends HTTP form posts and downloads files, sharing session state through Setting. post and
 * getInputStreamFormUrl send the stored cookie, and a successful post stores any returned cookies
 * and the public IP header. The instance timeouts apply only to post. downFile streams a GET
 * response into a new file through FileUtils, while downloadFileByPos writes one byte range into a
 * file at its offset and can be stopped from another thread through isDownload.
 */
package com.elnelio.lib;

import android.content.Context;

import com.elnelio.setting.Setting;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpClient{
	private Context context = null;
	/**
	 * Timeouts are in milliseconds; both default to 30 s.
	 */
	private int httpConnectTimeOut = 30000;
	private int httpResponseTimeOut = 30000;
	/**
	 * Volatile so that a false set by another thread is seen by the read loop. Each
	 * downloadFileByPos call resets it to true when it starts.
	 */
	public volatile boolean isDownload = true;
	
	public HttpClient(Context _context){
		context = _context;
		setHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
	}

	public void setHttpTimeOut(int httpConnectTimeOut, int httpResponseTimeOut){
		this.httpConnectTimeOut = httpConnectTimeOut;
		this.httpResponseTimeOut = httpResponseTimeOut;
	}

	/**
	 * With an empty map no body entity is sent. coder names the charset used for the form
	 * encoding. Returns "" on any failure and on any status other than 200.
	 */
	public String post(String url, Map<String, String> f, String coder){
		String resultString = "";
		DefaultHttpClient httpClient = null;
		try{
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, httpConnectTimeOut);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, httpResponseTimeOut);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", Setting.getCookie());
			httpPost.setHeader("User-Agent", Setting.getHttpHeaderUserAgent(context));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if(!f.isEmpty()){
				for(Entry<String, String> item: f.entrySet()){
					params.add(new BasicNameValuePair(item.getKey(), item.getValue()));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(params, coder));
			}
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// The cookie and IP headers are only processed on a 200 response.
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				//gain ip
				if(httpResponse.getFirstHeader("MOBILE_PUBLIC_IP")!=null){
					// Header.toString gives "Name: value". Splitting at the first ":" keeps all the
					// text after it.
					String ip = httpResponse.getFirstHeader("MOBILE_PUBLIC_IP").toString();
					if(!Functions.isStringEmpty(ip)){
						String[] tmp = ip.split(":", 2);
						if(tmp.length>=2 && !Functions.isStringEmpty(tmp[1])) Setting.savePublicIP(tmp[1].trim());
					}
				}
				//gain cookie
				String cookie = "";
				Header[] cookieItem = httpResponse.getHeaders("Set-Cookie");
				for(Header item: cookieItem){
					String str = item.toString();
					// After splitting on every ":", itemArr[1] is the header text up to the next
					// colon, and tmp[0] is its part before the first "; ". Example: "Set-Cookie:
					// a=1; Path=/" gives "a=1". Several headers are joined as "a=1;b=2".
					String[] itemArr = str.split(":");
					if(itemArr.length>=2 && !Functions.isStringEmpty(itemArr[1])){
						String[] tmp = itemArr[1].split("; ");
						if(!Functions.isStringEmpty(tmp[0])){
							if(!Functions.isStringEmpty(cookie)) cookie += ";";
							cookie += tmp[0].trim();
						}
					}
				}
				// Setting is updated only when at least one cookie was found.
				if(!Functions.isStringEmpty(cookie)) Setting.saveCookie(cookie);
				resultString = EntityUtils.toString(httpResponse.getEntity());
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally{
			// Releases the client's connections on success and on failure.
			if(httpClient!=null) httpClient.getConnectionManager().shutdown();
		}
		return resultString;
	}
	
	/**
	 * Returns false without downloading when the file already exists. A failed connection gives a
	 * null stream; the exception that follows is swallowed, the empty file removed and false
	 * returned.
	 */
	public boolean downFile(String urlstr, String filePath, String fileName){
		boolean b = false;
		InputStream in = null;
		try{
			File file = new File(filePath + fileName);
			// filePath and fileName are joined directly, so filePath must end with a separator.
			if(!file.exists()){
				in = getInputStreamFormUrl(urlstr);
				File savedFile = new FileUtils().writeToFilefromInput(filePath, fileName, in);
				if(savedFile!=null){
					b = true;
				}
			}
		}
		catch (Exception e){
			new File(filePath + fileName).delete();
		}
		finally{
			if(in!=null){
				try{ in.close(); } catch (IOException e){}
			}
		}
		return b;
	}

	public void downloadFileByPos(String currentDownloadURL, String currentFilePath, long startPos, long endPos){
		InputStream inputStream = null;
		RandomAccessFile threadfile = null;
        try{
        	isDownload = true;
        	URL url = new URL(currentDownloadURL);
        	HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        	// Both range ends are inclusive, so "bytes=0-1023" asks for 1024 bytes. Together with
        	// the seek below, this lets separate calls fill separate parts of the same file.
        	conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
        	conn.setRequestProperty("User-Agent", Setting.getHttpHeaderUserAgent(context));
        	conn.setRequestProperty("Connection", "Keep-Alive");
        	inputStream = conn.getInputStream();
        	// "rwd" mode writes the file content through to storage on each write.
        	threadfile = new RandomAccessFile(currentFilePath, "rwd");
			threadfile.seek(startPos);
			byte[] buffer = new byte[1024];
			int offset = 0;
			// isDownload is checked before each read, so setting it false stops the loop after the
			// current chunk. Bytes already written stay in the file.
			while (isDownload && (offset = inputStream.read(buffer, 0, 1024)) != -1){
				threadfile.write(buffer, 0, offset);
			}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	finally{
    		if(threadfile!=null){
    			try{ threadfile.close(); } catch (IOException e){}
    		}
    		if(inputStream!=null){
    			try{ inputStream.close(); } catch (IOException e){}
    		}
    	}
    }
	
	/**
	 * Returns null when the URL is malformed or the connection fails. No timeouts are set on this
	 * connection.
	 */
	public InputStream getInputStreamFormUrl(String urlstr){
		InputStream inputStream = null;
		try{
			URL url = null;
			url = new URL(urlstr);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestProperty("Cookie", Setting.getCookie());
			inputStream = conn.getInputStream();
		}
		catch (MalformedURLException e){
			e.printStackTrace();
		}
		catch (IOException e){
			e.printStackTrace();
		}
		return inputStream;
	}
}
