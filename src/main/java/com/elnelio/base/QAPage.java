package com.elnelio.base;

import android.content.Context;

import com.elnelio.lib.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Client for the server's qa module. Each method posts to homeURL with "u"="qa" and its own "s"
 * action, using the parameter names as keys.
 */
public class QAPage extends HttpClient
{
	/**
	 * The constructor always overwrites both of these defaults, even when it is given null
	 * arguments.
	 */
	private String homeURL="";
	private String encoding="UTF8";

	public QAPage(String homeURL, String encoding,Context context)
	{
		super(context);
		this.homeURL=homeURL;
		this.encoding=encoding;
	}
	
	/**
	 * 获得问答库列表
	 * 
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * type	 int	 0:公开   1：最新新建  2：最受人关注  3：最受关注提问	 type	
	 * begintime	 String	 查询开始时间	 begintime	
	 * endtime	 String	 查询结束时间	 endtime	
	 * begin	 int	 开始的条数	 begin	
	 * offset	 int	 获取的条数	 offset	
	 * */
	public String getLibList(int type,String begintime,String endtime,int begin,int offset)
	{
		// type is sent as a raw int. The 0 to 3 meanings listed above are not checked here.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "getliblist");
        Params.put("type", String.valueOf(type));
        Params.put("begintime",begintime);
        Params.put("endtime",endtime);
        Params.put("begin", String.valueOf(begin));
        Params.put("offset", String.valueOf(offset));
		return post(homeURL,Params,encoding);
	}
	/**
	 * 获得热门库列表
	 * 
	 * 列表参数:
	 * 请求方式:POST 请求参数有:
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * */
	public String topLibList()
	{
		// Only the module and action are sent, with no paging and no time window.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "topliblist");
		return post(homeURL,Params,encoding);
	}
	
	/**
	 * 获得收藏列表
	 * 
	 * 列表参数:
	 * 请求方式:POST 请求参数有:
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * begintime	 String	 查询开始时间	 begintime	
	 * endtime	 String	 查询结束时间	 endtime	
	 * begin	 int	 开始的条数	 begin	
	 * offset	 int	 获取的条数	 offset
	 * */
	public String getFavoriteLibList(String begintime,String endtime,int begin,int offset)
	{
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "getfavoriteliblist");
        Params.put("begintime",begintime);
        Params.put("endtime",endtime);
        Params.put("begin", String.valueOf(begin));
        Params.put("offset", String.valueOf(offset));
		return post(homeURL,Params,encoding);
	}
	
	/**
	 * 从收藏列表中删除提问收藏
	 * 
	 * 列表参数:
	 * 请求方式:POST 请求参数有:
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * id	 int	 主键值	 id
	 * */
	public String removeFavoriteLib(int id)
	{
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "removefavoritelib");
        Params.put("id", String.valueOf(id));
		return post(homeURL,Params,encoding);
	}
	
	/**
	 * 把某个提问加入到收藏列表中
	 * 
	 * 列表参数:
	 * 请求方式:POST 请求参数有:
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * content	 String	 问题内容	 content	
	 * */
	public String favoriteLib(String content)
	{
		// Adding a favorite takes the question text, while removeFavoriteLib takes an id, so the
		// two calls do not mirror each other.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "favoritelib");
        Params.put("content", content);
		return post(homeURL,Params,encoding);
	}

	/**
	 * 提问
	 * 
	 * 列表参数:
	 * 请求方式:POST 请求参数有:
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * id	 int	 用户id   
	 * content	 String	 问题内容	 content	
	 * libprimid	 int	 提问方式：0：自己提问  大于0其它人提问	 libprimid	
	 * nums	 int	 自从查询开始日期起，距上次下拉采集的问题数列表	 nums	
	 * */
	public String newQA(int id,String content,int libprimid,int nums)
	{
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "newqa");
        Params.put("id",String.valueOf(id));
        Params.put("content",content);
        Params.put("libprimid", String.valueOf(libprimid));
        Params.put("nums", String.valueOf(nums));
		return post(homeURL,Params,encoding);
	}
	
	/**
	 * 提问详细
	 * 
	 * 列表参数:
	 * 请求方式:POST 请求参数有:
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * id	 int	 用户id   
	 * nums	 int	 自从查询开始日期起，距上次下拉采集的问题数列表	 nums	
	 * hid	 int	 主键值	 hid	
	 * */
	public String qaInfo(int id,int nums,int hid)
	{
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "qainfo");
        Params.put("id", String.valueOf(id));
        Params.put("nums", String.valueOf(nums));
        Params.put("hid", String.valueOf(hid));
		return post(homeURL,Params,encoding);
	}

	/**
	 * 回复(用户id如果是0的时候 表示系统回答问题)
	 * 
	 * 列表参数:
	 * 请求方式:POST 请求参数有:
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * id	 int	 用户id   
	 * content	 String	 问题内容	 content	
	 * at	 int	 at值	 at	
	 * */
	public String answer(int id,String content,int at)
	{
		// An id of 0 is passed through unchanged; its meaning is left to the server.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "answer");
        Params.put("id", String.valueOf(id));
        Params.put("content", content);
        Params.put("at",String.valueOf(at));
		return post(homeURL,Params,encoding);
	}

	/**
	 * 根据用户ID列获得关注提问列表
	 * 
	 * 列表参数:
	 * 请求方式:POST 请求参数有:
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * id	 int	 用户id   
	 * begintime	 String	 查询开始时间	 begintime	
	 * endtime	 String	 查询结束时间	 endtime	
	 * begin	 int	 开始的条数	 begin	
	 * offset	 int	 获取的条数	 offset	
	 * nums	 int	 自从查询开始日期起，距上次下拉采集的问题数列表	 nums	
	 * */
	public String getList(int id,String begintime,String endtime,int nums,int begin,int offset)
	{
		// The argument order here is nums, begin, offset, which differs from answerList. All of
		// these are ints, so a misordered call still compiles and is sent silently.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "getlist");
        Params.put("id", String.valueOf(id));
        Params.put("begintime",begintime);
        Params.put("endtime",endtime);
        Params.put("begin", String.valueOf(begin));
        Params.put("offset", String.valueOf(offset));
        Params.put("nums", String.valueOf(nums));
		return post(homeURL,Params,encoding);
	}

	/**
	 * 评论
	 * 
	 * 列表参数:
	 * 请求方式:POST 请求参数有:
	 * 总总象列表
	 * java参数名    java参数类型   java参数说明    web参数说明    备注
	 * id    int   用户id   
	 * content   String  问题内容    content   
	 * at    int   at值    at   
	 * hid   int   主键值    hid   
	 * */
	public String comment(int id,String content, int at,int hid)
	{
		// This sends the same keys as answer, plus hid.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "comment");
        Params.put("id", String.valueOf(id));
        Params.put("content", content);
        Params.put("at", String.valueOf(at));
        Params.put("hid", String.valueOf(hid));
		return post(homeURL,Params,encoding);
	}

	/**
	 * 喜欢问答或答案
	 * 
	 * 列表参数:
	 * 请求方式:POST 请求参数有:
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * id	 int	 用户id   
	 * hid	 int	 0提问点赞  其它值为答案点赞	 hid	
	 * */
	public String like(int id,int hid)
	{
		// hid is sent exactly as given, including 0, with no check of its kind.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "like");
        Params.put("id", String.valueOf(id));
        Params.put("hid", String.valueOf(hid));
		return post(homeURL,Params,encoding);
	}
	
	/**
	 * 关注问题(例如 关注后，别人回答问时 可以收到一个消息形式是 别人在关注的问题里回答的一个问题)
	 * 
	 * 列表参数:
	 * 请求方式:POST 请求参数有:
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * id	 int	 用户id   
	 * hid	 int	 主键值	 hid	
	 * */
	public String follow(int id,int hid)
	{
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "follow");
        Params.put("id", String.valueOf(id));
        Params.put("hid", String.valueOf(hid));
		return post(homeURL,Params,encoding);
	}

	/**
	 * 取消关注的问题(例如 取消关注，别人回答问时 最终不能收到消息)
	 * 
	 * 列表参数:
	 * 请求方式:POST 请求参数有:
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * id	 int	 问答主键值	 id	
	 * */
	public String unNotification(int id)
	{
		// Only a single id is sent, whereas follow sends a user id plus hid.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "unnotification");
        Params.put("id", String.valueOf(id));
		return post(homeURL,Params,encoding);
	}

	/**
	 * 删除问答
	 * 
	 * 列表参数:
	 * 请求方式:POST 请求参数有:
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * id	 int	 主键值	 id	
	 * */
	public String delete(int id)
	{
		// This action deletes a question. deleteAnswer and deleteComment send the same lone id
		// under different actions, so only the action name tells them apart.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "delete");
        Params.put("id", String.valueOf(id));
		return post(homeURL,Params,encoding);
	}

	/**
	 * 删除回复
	 * 
	 * 列表参数:
	 * 请求方式:POST 请求参数有:
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * id	 int	 主键值	 id	
	 * */
	public String deleteAnswer(int id)
	{
		// This uses the same single-id shape as delete. Only the "deleteanswer" action selects
		// replies.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "deleteanswer");
        Params.put("id", String.valueOf(id));
		return post(homeURL,Params,encoding);
	}

	/**
	 * 删除评论
	 * 
	 * 列表参数:
	 * 请求方式:POST 请求参数有:
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * id	 int	 主键值	 id	
	 */
	public String deleteComment(int id)
	{
		// This uses the same single-id shape as delete. Only the "deletecomment" action selects
		// comments.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "deletecomment");
        Params.put("id", String.valueOf(id));
		return post(homeURL,Params,encoding);
	}

	/**
	 * 按时间序取得回复列表
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * id	 int	 用户id   
	 * begintime	 String	 查询开始时间	 begintime	
	 * endtime	 String	 查询结束时间	 endtime	
	 * begin	 int	 开始的条数	 begin	
	 * offset	 int	 获取的条数	 offset	
	 * hid	 int	 为0时取提问下所有回复 否则是查获取指定回复下的所有评论	 hid	
	*/
	public String answerList(int id,String begintime,String endtime,int hid,int begin,int offset)
	{
		// hid comes before begin and offset, and there is no nums here, unlike commentList.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "answerlist");
        Params.put("id", String.valueOf(id));
        Params.put("begintime",begintime);
        Params.put("endtime",endtime);
        Params.put("begin", String.valueOf(begin));
        Params.put("offset", String.valueOf(offset));
        Params.put("hid", String.valueOf(hid));
		return post(homeURL,Params,encoding);
	}

	/**
	 * 按时间序取得评论列表
	 * 
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * id	 int	 主键值	 id	
	 * begintime	 String	 查询开始时间	 begintime	
	 * endtime	 String	 查询结束时间	 endtime	
	 * hid	 int	 主键值	 hid	0提问id 否则是回答id
	 * nums	 int	 自从查询开始日期起，距上次下拉采集的问题数列表	 nums	
	 * begin	 int	 开始的条数	 begin	
	 * offset	 int	 获取的条数	 offset	
	 * */
	public String commentList(int id,String begintime,String endtime,int hid,int nums,int begin,int offset)
	{
		// This uses the same argument order as followList and likeList: hid, nums, begin, offset.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "commentlist");
        Params.put("id", String.valueOf(id));
        Params.put("begintime",begintime);
        Params.put("endtime",endtime);
        Params.put("begin", String.valueOf(begin));
        Params.put("offset", String.valueOf(offset));
        Params.put("hid", String.valueOf(hid));
        Params.put("nums", String.valueOf(nums));
		return post(homeURL,Params,encoding);
	}

	/**
	 * 按时间序取得关注列表
	 * 
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * id	 int	 主键值	 id	
	 * begintime	 String	 查询开始时间	 begintime	
	 * endtime	 String	 查询结束时间	 endtime	
	 * hid	 int	 提问的PRIMID值	 hid	0是提问 否则是回答
	 * nums	 int	 自从查询开始日期起，距上次下拉采集的问题数列表	 nums	
	 * begin	 int	 开始的条数	 begin	
	 * offset	 int	 获取的条数	 offset	
	 * */
	public String followList(int id,String begintime,String endtime,int hid,int nums,int begin,int offset)
	{
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "followlist");
        Params.put("id", String.valueOf(id));
        Params.put("begintime",begintime);
        Params.put("endtime",endtime);
        Params.put("begin", String.valueOf(begin));
        Params.put("offset", String.valueOf(offset));
        Params.put("hid", String.valueOf(hid));
        Params.put("nums", String.valueOf(nums));
		return post(homeURL,Params,encoding);
	}

	/**
	 * 按时间序取得点赞列表
	 * 
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * id	 int	 主键值	 id	
	 * begintime	 String	 查询开始时间	 begintime	
	 * endtime	 String	 查询结束时间	 endtime	
	 * hid	 int	 提问的PRIMID值	 hid	0是提问 否则是回答
	 * nums	 int	 自从查询开始日期起，距上次下拉采集的问题数列表	 nums	
	 * begin	 int	 开始的条数	 begin	
	 * offset	 int	 获取的条数	 offset	
	*/
	public String likeList(int id,String begintime,String endtime,int hid,int nums,int begin,int offset)
	{
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "likelist");
        Params.put("id", String.valueOf(id));
        Params.put("begintime",begintime);
        Params.put("endtime",endtime);
        Params.put("begin", String.valueOf(begin));
        Params.put("offset", String.valueOf(offset));
        Params.put("hid", String.valueOf(hid));
        Params.put("nums", String.valueOf(nums));
		return post(homeURL,Params,encoding);
	}

	/**
	 * 置顶或取消置顶(问答)
	 * 
	 * 总总象列表
	 * java参数名	 java参数类型	 java参数说明	 web参数说明	 备注
	 * id	 int	 主键值	 id	
	 * */
	public String top(int id)
	{
		// One action covers both pinning and unpinning. No flag is sent, so the server decides the
		// new state.
		Map<String,String> Params = new HashMap<String, String>();
        Params.put("u", "qa");
        Params.put("s", "top");
        Params.put("id", String.valueOf(id));
		return post(homeURL,Params,encoding);
	}
}
