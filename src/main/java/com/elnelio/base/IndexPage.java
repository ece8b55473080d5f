/*
 * Sends requests to the index URL for install reporting, signup, signin, captcha delivery, server
 * time, version lookup and crash reports. Each of these methods sets "u" to "sys", "signup" or
 * "signin" and "s" to the action, then returns the inherited post's string as is.
 * getDownloadContentLength differs: it opens its own HttpURLConnection to whatever URL it is given
 * and returns a number.
 */
package com.elnelio.base;

import android.content.Context;

import com.elnelio.lib.HttpClient;
import com.elnelio.setting.Setting;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The Index Page API
 */
public class IndexPage extends HttpClient {
    /**
     * Target of every post in this class; getDownloadContentLength ignores it and uses its own
     * URL.
     */
    private String indexURL = "";
    /**
     * Always replaced by the constructor's value before use.
     */
    private String encoding = "UTF8";

    public IndexPage(String _indexURL, String _encoding, Context _context) {
        super(_context);
        this.indexURL = _indexURL;
        this.encoding = _encoding;
    }

    /**
     * 客户端安装
     * @param model 手机型号
     * @param sdk Sdk版本
     * @param version Android版本
     * @param info 设备信息
     * @param oldVersion 上一个版本
     * @param newVersion 新版本
     * @param type 安装类型
     * @param src 渠道号
     * @param operator 联络运营商
     * @param network 网络信号类型
     * @return JSON desc the result
     */
    public String installation(String model, String sdk, String version, String info, int oldVersion, int newVersion, int type, String src, String operator, String network) {
        // The integer fields become decimal text, for example newVersion 12 becomes "12"; the
        // string fields are sent unchanged.
        Map<String, String> Params = new HashMap<String, String>();
        Params.put("u", "sys");
        Params.put("s", "installation");
        Params.put("model", model);
        Params.put("sdk", sdk);
        Params.put("version", version);
        Params.put("info", info);
        Params.put("oldversion", String.valueOf(oldVersion));
        Params.put("newversion", String.valueOf(newVersion));
        Params.put("type", String.valueOf(type));
        Params.put("src", src);
        Params.put("operator", operator);
        Params.put("network", network);
        return post(this.indexURL, Params, this.encoding);
    }

    /**
     * 发送手机注册验证码
     * @param _mobile 手机号码
     * @return JSON
     */
    public String sendHSMSCaptcha(String _mobile) {
        // The same "s" value is also used under "signin" for password recovery, so "u" alone
        // selects signup.
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "signup");
        params.put("s", "hsmscaptcha");
        params.put("mobile", _mobile);
        return post(this.indexURL, params, this.encoding);
    }

    /**
     * 用户注册
     * @param _name 用户昵称
     * @param _mobile 手机号码(与Email二选一)
     * @param _email Email帐号(与手机号码二选一)
     * @param _captcha 验证码
     * @param _passwd 密码原文
     * @return JSON
     */
    public String signup(String _name, String _mobile, String _email, String _captcha, String _passwd) {
        // Both mobile and email are always put in the map, even though only one is meant to be
        // filled. type is fixed at "1".
        Map<String, String> Params = new HashMap<String, String>();
        Params.put("u", "signup");
        Params.put("s", "signup");
        Params.put("mobile", _mobile);
        Params.put("email", _email);
        Params.put("captcha", _captcha);
        Params.put("passwd", _passwd);
        Params.put("name", _name);
        Params.put("type", "1");
        return post(this.indexURL, Params, this.encoding);
    }

    /**
     * 发送Email验证码验证
     * @param _email Email帐号
     * @return JSON
     */
    public String sendEmailCaptcha(String _email) {
        // This differs from sendEmailCaptchaForForgetPasswd only in "u" being "signup".
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "signup");
        params.put("s", "emailcaptcha");
        params.put("email", _email);
        return post(this.indexURL, params, this.encoding);
    }

    /**
     * 用户登录
     * @param _loginid 登录帐号(Email/手机号码)
     * @param _passwd 密码（明文）
     * @return JSON
     */
    public String signin(String _loginid, String _passwd) {
        // The password goes into the form exactly as passed.
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "signin");
        params.put("s", "signin");
        params.put("loginid", _loginid);
        params.put("passwd", _passwd);
        return post(this.indexURL, params, this.encoding);
    }

    /**
     * 发送Email验证码用于找回密码
     * @param _email Email帐号
     * @return JSON
     */
    public String sendEmailCaptchaForForgetPasswd(String _email) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "signin");
        params.put("s", "emailcaptcha");
        params.put("email", _email);
        return post(this.indexURL, params, this.encoding);
    }

    /**
     * 发送手机验证码用于找回密码
     * @param _mobile 手机号码
     * @return JSON
     */
    public String sendHSMSCaptchaForForgetPasswd(String _mobile) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "signin");
        params.put("s", "hsmscaptcha");
        params.put("mobile", _mobile);
        return post(this.indexURL, params, this.encoding);
    }

    /**
     * 用户验证码登录
     * @param _loginid 登录帐号(Email/手机号码)
     * @param _captcha 验证码
     * @return JSON
     */
    public String signinByCaptcha(String _loginid, String _captcha) {
        // The captcha takes the place of the password in an otherwise identical signin call.
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "signin");
        params.put("s", "signinbycaptcha");
        params.put("loginid", _loginid);
        params.put("captcha", _captcha);
        return post(this.indexURL, params, this.encoding);
    }

    /**
     * 获取服务器时间戳
     * @return JSON 服务器的时间戳
     */
    public String getServerTime() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "sys");
        params.put("s", "servertime");
        return post(this.indexURL, params, this.encoding);
    }

    /**
     * 获取最新的版本号
     * @return JSON
     */
    public String getLatestVersion() {
        Map<String, String> Params = new HashMap<String, String>();
        Params.put("u", "sys");
        Params.put("s", "getlatestversion");
        return post(this.indexURL, Params, this.encoding);
    }

    /**
     * 上传crash报告
     * @param _content Crash Exception 描述
     * @return JSON
     */
    public String uploadCrashContent(String _content) {
        Map<String, String> Params = new HashMap<String, String>();
        Params.put("u", "sys");
        Params.put("s", "crashcontent");
        Params.put("content", _content);
        return post(this.indexURL, Params, this.encoding);
    }

    /**
     * 获取下载内容的长度
     * @return 内容长度，请求失败时为0
     */
    public int getDownloadContentLength(String _downloadURl, Context context) {
        // Stays 0 unless a 200 response is received.
        int length = 0;
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(_downloadURl);
            // The cast assumes an http or https URL.
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty("User-Agent", Setting.getHttpHeaderUserAgent(context));
            // The cookie and User-Agent from Setting make the request look like the app's other
            // requests.
            httpURLConnection.setRequestProperty("Cookie", Setting.getCookie());
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.connect();
            // Any status other than 200, for example 404, keeps the result at 0. With 200,
            // getContentLength gives -1 when no length header is present.
            if (httpURLConnection.getResponseCode() == 200) {
                length = httpURLConnection.getContentLength();
            }
        } catch (IOException e) {
            // Malformed URLs and connection errors both arrive here as IOException, so the method
            // returns 0 for them.
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                // Runs on success and failure alike, releasing the connection before the length is
                // returned.
                httpURLConnection.disconnect();
            }
        }
        return length;
    }
}
