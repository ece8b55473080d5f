package com.elnelio.base;

import android.content.Context;

import com.elnelio.data.DBShare;
import com.elnelio.data.DBSharePhoto;
import com.elnelio.data.Share;
import com.elnelio.data.SharePhoto;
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

//动态信息接口
public class SharePage extends HttpClient{

	/**
	 * Single callback for photo uploads. It fires on success and on failure: result -100 means the
	 * request could not be sent or failed, or the body was not usable JSON, and any other value is
	 * the server's "result" field.
	 */
	public interface SharePhotoUploadCallBack{
		public void onSharePhotoUplodSuccess(int result,SharePhoto dataList);
	}
	
	/**
	 * Base URL every request in this class is posted to. The encoding is handed to post()
	 * unchanged.
	 */
	private String homeURL="";
	private String Encoding="UTF8";
	private Context context=null;
	private SharePhotoUploadCallBack sharePhotoUploadCallBack=null;
	
	/**
	 * Keeps the context because the upload handler opens the local database through
	 * Setting.getDB(context).
	 */
	public SharePage(String IndexURL,String Encoding,Context context) {
		super(context);
		this.homeURL=IndexURL;
		this.Encoding=Encoding;
		this.context=context;		
	}
	
	/**
	 * newShare 发布动态
	 * @param content
	 * @param type
	 * @param photonums
	 * @param locationid
	 * @param provincename
	 * @param cityname
	 * @param districtname
	 * @param latitude
	 * @param longitude
	 * @param radius
	 * @param poslatitude
	 * @param poslongitude
	 * @param adddesc
	 * @return
	 */
	public String newShare(String content,int type,int photonums,int locationid,String provincename,String cityname,String districtname,double latitude,double longitude,int radius,double poslatitude,double poslongitude,String adddesc){
		// Every call sends "u" (always "share" here) and "s" (the action), plus the action's own
		// fields. The return value is whatever post() returns.
		Map<String,String> params=new HashMap<String,String>();
	    params.put("u", "share");
	    params.put("s", "new");
		params.put("content", content);
		params.put("type", String.valueOf(type));
		params.put("photonums", String.valueOf(photonums));
		params.put("locationid", String.valueOf(locationid));
		params.put("provincename", provincename);
		params.put("cityname", cityname);
		params.put("districtname", districtname);
		params.put("latitude", String.valueOf(latitude));
		params.put("longitude", String.valueOf(longitude));
		params.put("radius", String.valueOf(radius));
		params.put("poslatitude", String.valueOf(poslatitude));
		params.put("poslongitude", String.valueOf(poslongitude));
		params.put("adddesc", adddesc);
	    return post(homeURL, params,this.Encoding);
	}
	
	/**
	 * shareInfo 获取详细动态信息
	 * @param sharePrimid
	 * @param bid
	 * @param nums
	 * @return
	 */
	public String shareInfo(int sharePrimid,int bid,int nums){
		Map<String,String> params=new HashMap<String,String>();
	    params.put("u", "share");
	    params.put("s", "shareinfo");
		params.put("id", String.valueOf(sharePrimid));
		params.put("bid", String.valueOf(bid));
		params.put("nums", String.valueOf(nums));
	    return post(homeURL, params,this.Encoding);
	}
	
	/**
	 * like 点赞
	 * @param sharePrimid
	 * @param isLike
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public String like(int sharePrimid,int isLike,double latitude,double longitude){
		Map<String,String> params=new HashMap<String,String>();
	    params.put("u", "share");
	    params.put("s", "like");
	    params.put("id", String.valueOf(sharePrimid));
		// The like flag travels under the key "bid", not under a name of its own.
		params.put("bid", String.valueOf(isLike));
		params.put("latitude", String.valueOf(latitude));
		params.put("longitude", String.valueOf(longitude));
	    return post(homeURL, params,this.Encoding);
	}
	
	/**
	 * comment 评论
	 * @param sharePrimid
	 * @param replyUserPrimid
	 * @param content
	 * @param latitude
	 * @param longitude
	 * @param quote
	 * @return
	 */
	public String comment(int sharePrimid,int replyUserPrimid,String content,double latitude,double longitude,int quote){
		Map<String,String> params=new HashMap<String,String>();
	    params.put("u", "share");
	    params.put("s", "comment");
	    params.put("id", String.valueOf(sharePrimid));
		// The reply target goes as "bid" and quote goes as "at"; the server reads these key names.
		params.put("bid", String.valueOf(replyUserPrimid));
		params.put("content", content);
		params.put("latitude", String.valueOf(latitude));
		params.put("longitude", String.valueOf(longitude));
		params.put("at", String.valueOf(quote));
	    return post(homeURL, params,this.Encoding);
	}
	
	/**
	 * deleteComment 删除评论 
	 * @param commentPrimid
	 * @return
	 */
	public String deleteComment(int commentPrimid){
		Map<String,String> params=new HashMap<String,String>();
	    params.put("u", "share");
	    params.put("s", "deletecomment");
	    params.put("id", String.valueOf(commentPrimid));
	    return post(homeURL, params,this.Encoding);
	}

	/**
	 * setOnSharePhotoUploadCallBack 设置图片成功后的回调函数
	 * @param listener
	 */
	public void setOnSharePhotoUploadCallBack(SharePhotoUploadCallBack listener){
		// Only one listener is kept, so a later call replaces the earlier one. Passing null turns
		// callbacks off.
		this.sharePhotoUploadCallBack=listener;
	}
	
	/**
	 * sharePhotoUpload 上传动态的图片文件
	 * @param sharePrimid
	 * @param localpath
	 */
	public void sharePhotoUpload(int sharePrimid,String localpath,int orderby){
		// If localpath does not exist, RequestParams.put throws FileNotFoundException. Nothing is
		// sent and the callback gets -100.
		try {
			RequestParams params = new RequestParams();
			params.put("u", "share");
			params.put("s", "uploadphoto");
			params.put("id", String.valueOf(sharePrimid));
			params.put("orderby", String.valueOf(orderby));
			params.put("upfile", new File(localpath));
			
			AsyncHttpClient AsyncHttpClientObj = new AsyncHttpClient();
			// Each upload builds a new AsyncHttpClient, so the cookie from Setting has to be
			// attached every time.
			AsyncHttpClientObj.addHeader("Cookie", Setting.getCookie());
			AsyncHttpClientObj.post(this.homeURL, params, new TextHttpResponseHandler() {
				// Starts as an empty SharePhoto, so the callback never receives null, even on
				// failure or when "data" is not JSON.
				private SharePhoto sharePhoto=new SharePhoto();
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,String responseString) {
					if(Functions.isJson(responseString)){						
						try {
							JSONTokener JsonParser = new JSONTokener(responseString);
							JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
							// A missing "result" throws JSONException, which is caught below; in
							// that case the callback gets -100.
							int result=JSONObj.getInt("result");
							// Only result 1 writes to the local database. Other values are passed
							// to the callback with the empty photo.
							if(result==1){
								Gson gson=new Gson();								
								
								// getString throws if "data" is absent, which skips the "share"
								// update; the callback then gets -100.
								String dataString=JSONObj.getString("data");
								if(Functions.isJson(dataString)){
									sharePhoto=gson.fromJson(dataString, SharePhoto.class);
									DBSharePhoto dbSharePhoto=new DBSharePhoto(Setting.getDB(context));
									dbSharePhoto.newSharePhoto(sharePhoto);								
								}
								
								String shareString=JSONObj.getString("share");
								if(Functions.isJson(shareString)){
									Share share=gson.fromJson(shareString, Share.class);
									DBShare dbShare=new DBShare(Setting.getDB(context));
									// Deletes first so the insert replaces any local row with the
									// same primid instead of adding a second one.
									dbShare.deleteByPrimid(share.primid);
									dbShare.newShare(share);
								}
								
							}							
							// Runs after the database writes, so the listener can already read the
							// stored photo and share.
							if(sharePhotoUploadCallBack!=null) sharePhotoUploadCallBack.onSharePhotoUplodSuccess(result,sharePhoto);
						} catch (JSONException e) {
							// Parse errors are logged and reported to the caller as -100.
							e.printStackTrace();
							if(sharePhotoUploadCallBack!=null) sharePhotoUploadCallBack.onSharePhotoUplodSuccess(-100,sharePhoto);
						}
					}else{
						// A non-JSON body gets the same -100 as a network failure, so callers
						// cannot tell the two apart.
						if(sharePhotoUploadCallBack!=null) sharePhotoUploadCallBack.onSharePhotoUplodSuccess(-100,sharePhoto);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
					if(sharePhotoUploadCallBack!=null) sharePhotoUploadCallBack.onSharePhotoUplodSuccess(-100,sharePhoto);
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if(sharePhotoUploadCallBack!=null) sharePhotoUploadCallBack.onSharePhotoUplodSuccess(-100,new SharePhoto());
		}
	}
	
	/**
	 * deleteShareFeed 删除动态
	 * @param sharePrimid
	 * @return
	 */
	public String deleteShareFeed(int sharePrimid){
		Map<String,String> params=new HashMap<String,String>();
	    params.put("u", "share");
	    params.put("s", "deletefeed");
	    params.put("id", String.valueOf(sharePrimid));
	    return post(homeURL, params,this.Encoding);
	}
	
	/**
	 * commnetList 获取评论列表
	 * @param sharePrimid
	 * @param orderby
	 * @param beginTime
	 * @param endTime
	 * @param begin
	 * @param offset
	 * @param nums
	 * @return
	 */
	public String commentList(int sharePrimid,int orderby,String beginTime,String endTime,int begin,int offset,int nums){
		Map<String,String> params=new HashMap<String,String>();
	    params.put("u", "share");
	    params.put("s", "commentlist");
	    params.put("id", String.valueOf(sharePrimid));
	    // orderby is sent under the key "bid".
	    params.put("bid", String.valueOf(orderby));
	    params.put("begintime", beginTime);
	    params.put("endtime", endTime);
	    params.put("begin", String.valueOf(begin));
	    params.put("offset", String.valueOf(offset));
	    params.put("nums", String.valueOf(nums));
	    return post(homeURL, params,this.Encoding);
	}
	
	/**
	 * likeList 获取赞列表
	 * @param sharePrimid
	 * @param orderby
	 * @param beginTime
	 * @param endTime
	 * @param begin
	 * @param offset
	 * @param nums
	 * @return
	 */
	public String likeList(int sharePrimid,int orderby,String beginTime,String endTime,int begin,int offset,int nums){
		Map<String,String> params=new HashMap<String,String>();
	    params.put("u", "share");
	    params.put("s", "likelist");
	    params.put("id", String.valueOf(sharePrimid));
	    params.put("bid", String.valueOf(orderby));
	    params.put("begintime", beginTime);
	    params.put("endtime", endTime);
	    params.put("begin", String.valueOf(begin));
	    params.put("offset", String.valueOf(offset));
	    params.put("nums", String.valueOf(nums));
	    return post(homeURL, params,this.Encoding);
	}
	
	/**
	 * getList 根据UserPrimid获取动态列表
	 * @param userPrimid
	 * @param beginTime
	 * @param endTime
	 * @param begin
	 * @param offset
	 * @param nums
	 * @return
	 */
	public String getList(int userPrimid,String beginTime,String endTime,int begin,int offset,int nums){
		Map<String,String> params=new HashMap<String,String>();
	    params.put("u", "share");
	    params.put("s", "getlist");
	    params.put("id", String.valueOf(userPrimid));
	    params.put("begintime", beginTime);
	    params.put("endtime", endTime);
	    params.put("begin", String.valueOf(begin));
	    params.put("offset", String.valueOf(offset));
	    params.put("nums", String.valueOf(nums));
	    return post(homeURL, params,this.Encoding);
	}
	
	/**
	 * Paging only. There is no time window and no user id, unlike the other list calls.
	 */
	public String getSendErrorList(int begin,int offset){
		Map<String,String> params=new HashMap<String,String>();
	    params.put("u", "share");
	    params.put("s", "getsenderrorlist");
	    params.put("begin", String.valueOf(begin));
	    params.put("offset", String.valueOf(offset));
	    return post(homeURL, params,this.Encoding);
	}
	
	/**
	 * getShareFeedList 获取动态列表信息
	 * @param beignTime
	 * @param endTime
	 * @param nums
	 * @param begin
	 * @param offset
	 * @return
	 */
	public String getShareFeedList(String beignTime,String endTime,int nums,int begin,int offset){
		Map<String,String> params=new HashMap<String,String>();
	    params.put("u", "share");
	    params.put("s", "getfeedlist");
	    // beignTime is sent as "begintime".
	    params.put("begintime", beignTime);
	    params.put("endtime", endTime);
		params.put("nums", String.valueOf(nums));
	    params.put("begin", String.valueOf(begin));
	    params.put("offset", String.valueOf(offset));
	    return post(homeURL, params,this.Encoding);
	}
	
	/**
	 * 重新发送动态
	 * @param sharePrimid
	 * @return
	 */
	public String reSend(int sharePrimid){
		Map<String,String> params=new HashMap<String,String>();
	    params.put("u", "share");
	    params.put("s", "resend");
	    params.put("id", String.valueOf(sharePrimid));
	    return post(homeURL, params,this.Encoding);
	}
}
