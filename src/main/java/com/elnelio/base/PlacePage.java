/*
 * Builds form-parameter requests for place records and posts them to one endpoint URL, with "u"
 * fixed to "place" and "s" choosing the action. The list, top, delete and first setPlace methods
 * hand the map to the inherited post and return its string reply unparsed. The setPlace overload
 * that takes a file instead uploads it through an asynchronous client carrying the stored cookie.
 * When the reply's result is 1, it writes the returned location and thumbnail into local tables
 * and reports through a callback that must be registered beforehand with SetOnSetPlaceCallBack.
 */
package com.elnelio.base;

import android.content.Context;

import com.elnelio.data.DBLocation;
import com.elnelio.data.DBUserPhoto;
import com.elnelio.data.Location;
import com.elnelio.data.UserPhoto;
import com.elnelio.lib.Functions;
import com.elnelio.lib.HttpClient;
import com.elnelio.setting.Setting;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PlacePage extends HttpClient
{
	/**
	 * Every request goes to this one URL; only the "u" and "s" parameters tell the server which
	 * action to run.
	 */
	private String homeURL="";
	private String encoding="UTF8";
	/**
	 * Kept so the asynchronous response handler can open the database through Setting.getDB after
	 * the request returns.
	 */
	private Context context=null;
	
	public PlacePage(String indexURL,String encoding,Context context)
	{
		super(context);
		this.homeURL=indexURL;
		this.encoding=encoding;
		this.context=context;
	}
	
	/**
	 * The begin and offset values page the results, and the time bounds are passed through as
	 * given; the caller gets the raw reply text from post.
	 */
	public String getList(int userPrimid,String beginTime,String endTime,int begin,int offset)
	{
		Map<String,String> params = new HashMap<String, String>();
        params.put("u", "place");
        params.put("s", "getlist");
        params.put("id", String.valueOf(userPrimid));
        params.put("begintime", beginTime);
        params.put("endtime", endTime);
        params.put("begin", String.valueOf(begin));
        params.put("offset", String.valueOf(offset));
		return post(this.homeURL, params, this.encoding);
	}
	
	public String top(int id)
	{
		Map<String,String> params = new HashMap<String, String>();
        params.put("u", "place");
        params.put("s", "top");
        params.put("id", String.valueOf(id));
		return post(this.homeURL, params, this.encoding);
	}
	
	public String delete(int id)
	{
		Map<String,String> params = new HashMap<String, String>();
        params.put("u", "place");
        params.put("s", "delete");
        params.put("id", String.valueOf(id));
		return post(this.homeURL, params, this.encoding);
	}
	
	/**
	 * Sends the same fields as the upload overload except the file, through the inherited post, so
	 * no local table is updated and no callback fires.
	 */
	public String setPlace(int id,String name,String address,double latitude,double longitude,int radius,
			int instant,String provincename,String cityname,String districtname,int manual,int type,String begintime,String endtime)
	{
		Map<String,String> params = new HashMap<String, String>();
        params.put("u", "place");
        params.put("s", "set");
        params.put("id", String.valueOf(id));
        params.put("name", name);
        params.put("address", address);
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        params.put("radius", String.valueOf(radius));
        params.put("instant", String.valueOf(instant));
        params.put("provincename", provincename);
        params.put("cityname", cityname);
        params.put("districtname", districtname);
        params.put("manual", String.valueOf(manual));
        params.put("type", String.valueOf(type));
        params.put("begintime", begintime);
        params.put("endtime", endtime);
		return post(this.homeURL, params, this.encoding);
	}
	
	/**
	 * Read by the response handler only when the reply arrives, so replacing it while a request is
	 * in flight redirects that report; when null, outcomes are dropped.
	 */
	private SetPlaceCallBack setPlaceCallBack=null;
	public void SetOnSetPlaceCallBack(SetPlaceCallBack setPlaceCallBack)
	{
		this.setPlaceCallBack=setPlaceCallBack;
	}
	/**
	 * Returns at once; the outcome arrives later through setPlaceCallBack, with the server's
	 * result or -100.
	 */
	public void setPlace(int id,File upFile,String name,String address,double latitude,double longitude,int radius,
			int instant,String provincename,String cityname,String districtname,int manual,int type,String begintime,String endtime)
	{
		try 
        {
			RequestParams requestParams = new RequestParams();
			requestParams.put("u", "place");
			requestParams.put("s", "set");
			// This throws FileNotFoundException for a missing file before any request starts. The
			// catch below reports it to the callback as -100.
			requestParams.put("upfile", upFile);
			requestParams.put("name", name);
			requestParams.put("address", address);
			requestParams.put("id", String.valueOf(id));
			requestParams.put("latitude", String.valueOf(latitude));
			requestParams.put("longitude", String.valueOf(longitude));
			requestParams.put("radius", String.valueOf(radius));
			requestParams.put("instant", String.valueOf(instant));
			requestParams.put("provincename", provincename);
			requestParams.put("cityname", cityname);
			requestParams.put("districtname", districtname);
			requestParams.put("manual", String.valueOf(manual));
			requestParams.put("type", String.valueOf(type));
			requestParams.put("begintime", begintime);
			requestParams.put("endtime", endtime);
            // A new client is built for each call, and the cookie from Setting is attached so the
            // upload carries the stored session.
            AsyncHttpClient ssyncHttpClient = new AsyncHttpClient();  
            ssyncHttpClient.addHeader("Cookie", Setting.getCookie());
            ssyncHttpClient.post(this.homeURL, requestParams, new TextHttpResponseHandler() {  
            	// Starts as an empty Location so every callback receives a non-null object, even
            	// on failure or when no data is returned.
            	private Location location=new Location();
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) 
				{
					if(setPlaceCallBack!=null)
					{
						// Network failure uses -100, the same code as a non-JSON reply or a
						// missing file, so the callback cannot tell these apart.
						setPlaceCallBack.onSetPlaceCallBack(-100, location);
					}
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) 
				{
					if(Functions.isJson(responseString))
					{
						try 
	            		{
		            		int result=0;
		            		JSONTokener JsonParser = new JSONTokener(responseString);
							JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
							// optInt yields 0 when "result" is absent or not numeric; only 1
							// triggers the local writes, and any other value is forwarded as is.
							result=JSONObj.optInt("result");
							if(result==1)
							{
								Gson gson = new Gson();  
								String dataString=JSONObj.optString("data");
								if(Functions.isJson(dataString))
								{
									location = gson.fromJson(dataString, Location.class);
									DBLocation dbLocation=new DBLocation(Setting.getDB(context));
									// Deleting by primid before inserting means saving the same
									// place twice leaves one row, not a duplicate.
									dbLocation.deleteByPrimid(location.primid);
									dbLocation.newLocation(location);
								}
								String thumbString=JSONObj.optString("thumb");
								if(Functions.isJson(thumbString))
								{
									UserPhoto userPhoto=gson.fromJson(thumbString, UserPhoto.class);
									DBUserPhoto dbUserPhoto=new DBUserPhoto(Setting.getDB(context));
									// An existing photo row with this primid is left unchanged
									// rather than updated.
									if(!dbUserPhoto.isExistByPrimid(userPhoto.primid))
									{
										dbUserPhoto.newUserPhoto(userPhoto);
									}
								}
							}
							if(setPlaceCallBack!=null)
							{
								// For any result other than 1, the location passed here is still
								// the empty initial object.
								setPlaceCallBack.onSetPlaceCallBack(result, location);
							}
	            		}
	            		catch (JSONException e) 
						{
							// On this path the callback is not called, so the caller hears nothing
							// for this request.
							e.printStackTrace();
						}
					}
					else
					{
						if(setPlaceCallBack!=null)
						{
							setPlaceCallBack.onSetPlaceCallBack(-100, location);
						}
					}
				}
   		    });
        } 
        catch (FileNotFoundException e) 
        {
            e.printStackTrace();
            if(setPlaceCallBack!=null)
            {
                // A fresh empty Location is passed because no response handler exists yet to
                // supply one.
                setPlaceCallBack.onSetPlaceCallBack(-100, new Location());
            }
        }  
	}
	
	/**
	 * Receives the server's result code, or -100 for local or transport failures, together with
	 * the saved location or an empty one.
	 */
	public interface SetPlaceCallBack
	{
		public void onSetPlaceCallBack(int result,Location location);
	}
}
