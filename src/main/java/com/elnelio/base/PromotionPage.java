package com.elnelio.base;

import android.content.Context;

import com.elnelio.lib.HttpClient;

import java.util.HashMap;
import java.util.Map;

//推广类
public class PromotionPage extends HttpClient
{
	/**
	 * The constructor always overwrites both of these defaults, even when it is given null
	 * arguments.
	 */
	private String homeURL="";
	private String encoding="UTF8";

	public PromotionPage(String indexURL,String encoding,Context context)
	{
		super(context);
		this.homeURL=indexURL;
		this.encoding=encoding;
	}
	public String getList(double latitude,double longitude,String begintime,String endtime,int begin,int offset)
	{
		// Rows are paged by begin (first row) and offset (row count) inside the begintime to
		// endtime window. Coordinates below 0.001 are sent in exponent form, for example "5.0E-4".
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "promotion");
        Params.put("s", "getlist");
        Params.put("latitude",String.valueOf(latitude));
        Params.put("longitude",String.valueOf(longitude));
        Params.put("begintime", begintime);
        Params.put("endtime", endtime);
        Params.put("begin", String.valueOf(begin));
        Params.put("offset", String.valueOf(offset));
		return post(homeURL,Params,encoding);
	}
	
	/**
	 * 领取推广优惠劵并保存用户信息
	 * */
	public String newUser(int id,String description,String verifyDescription)
	{
		// description and verifyDescription are sent under separate keys. Nothing here checks that
		// they match.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "promotion");
        Params.put("s", "newuser");
        Params.put("id", String.valueOf(id));
        Params.put("description", description);
        Params.put("verifydescription", verifyDescription);
		return post(homeURL,Params,encoding);
	}
	
	/**取得指定推广优惠码详细内容*/
	public String promotionInfo(int id,int nums)
	{
		// Both values are sent as plain decimal strings with no range check.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "promotion");
        Params.put("s", "promotioninfo");
        Params.put("id",String.valueOf(id));
        Params.put("nums", String.valueOf(nums));
		return post(homeURL,Params,encoding);
	}
	
	/**
	 * 获取指定推广信息下的领取优惠劵的用户列表
	 * 
	 * 总总象列表 java参数名 java参数类型 java参数说明 web参数说明 备注
	 * id int 主键值 id   
	 * gender int 不限0, 男1, 女2   
	 * begintime String 查询开始时间   
	 * endtime String 查询结束时间   
	 * nums int 获取用户关注列表的条数   
	 * begin int 开始的条数   
	 * offset int 获取的条数 
	 * */
	public String userList(int id,int gender,String begintime,String endtime,int nums,int begin,int offset)
	{
		// nums comes before begin and offset here. All three are ints, so a swapped argument still
		// compiles and is sent silently.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "promotion");
        Params.put("s", "userlist");
        Params.put("id", String.valueOf(id));
        Params.put("gender", String.valueOf(gender));
        Params.put("begintime", begintime);
        Params.put("endtime", endtime);
        Params.put("nums", String.valueOf(nums));
        Params.put("begin", String.valueOf(begin));
        Params.put("offset", String.valueOf(offset));
		return post(homeURL,Params,encoding);
	}
	
	/**
	 * 推广的邮箱地址
	 * 
	 * Java参数	 Java参数类型	 Java参数说明	 Web参数说明	 备注
	 * id	 int	 主键值	 id	 
	 * email	 String	 邮箱地址	 email	 
	*/
	public String shareToPromotionByEmail(int id,String email)
	{
		// This differs from shareToPromotionUserByEmail only in the action name it sends.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "promotion");
        Params.put("s", "sharetopromotionbyemail");
        Params.put("id", String.valueOf(id));
        Params.put("email", email);
		return post(homeURL,Params,encoding);
	}

	/**
	 * 更新指定推广信息下的介绍内容
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * id	 int	 主键值	 id	
	 * description	 String	 介绍内容	 description	
	 * */
	public String updateDescription(int id,String description)
	{
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "promotion");
        Params.put("s", "updatedescription");
        Params.put("id", String.valueOf(id));
        Params.put("description", description);
		return post(homeURL,Params,encoding);
	}

	/**
	 * 推广给指定的人邮箱地址
	 * 
	 * Java参数	 Java参数类型	 Java参数说明	 Web参数说明	 备注
	 * id	 int	 主键值	 id	 
	 * email	 String	 邮箱地址	 email	 
	 * */
	public String shareToPromotionUserByEmail(int id,String email)
	{
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "promotion");
        Params.put("s", "sharetopromotionuserbyemail");
        Params.put("id", String.valueOf(id));
        Params.put("email", email);
		return post(homeURL,Params,encoding);
	}
	
	/**
	 * 删除指定的推广信息
	 * 
	 * Java参数	 Java参数类型	 Java参数说明	 Web参数说明	 备注
	 * id	 int	 主键值	 id	 
	 * */
	public String deletePromotionSubscription(int id)
	{
		// The action sent is "deletesubscription", which is not the name of this method.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "promotion");
        Params.put("s", "deletesubscription");
        Params.put("id", String.valueOf(id));
		return post(homeURL,Params,encoding);
	}
	
	/**
	 * 用户自己退出当前推广
	 * 
	 * Java参数	 Java参数类型	 Java参数说明	 Web参数说明	 备注
	 * id	 int	 主键值	 id	 
	*/
	public String exitPromotion(int id)
	{
		// Only the id is sent, under the "exit" action.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "promotion");
        Params.put("s", "exit");
        Params.put("id", String.valueOf(id));
		return post(homeURL,Params,encoding);
	}
}
