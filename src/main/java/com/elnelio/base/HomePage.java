/*
 * Wraps the user-account actions of one server URL. Each synchronous method fills a string map
 * whose "u" is "user" and whose "s" names the action, then passes it with homeURL and encoding to
 * the inherited post and returns that string unchanged. The two uploads, logo and identity photo,
 * send multipart requests through their own AsyncHttpClient and return nothing. Their outcome
 * arrives later through a registered callback, and a successful reply is parsed with Gson and
 * written to the local database from Setting, opened with the stored context.
 */
package com.elnelio.base;

import android.content.Context;

import com.elnelio.data.DBIdVerify;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.DBUserPhoto;
import com.elnelio.data.IdVerify;
import com.elnelio.data.UserInfo;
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

public class HomePage extends HttpClient {
    /**
     * Target of every request in this class, both the synchronous posts and the two uploads.
     */
    private String homeURL = "";
    /**
     * The constructor always overwrites this default; the value is passed to every post call.
     */
    private String encoding = "UTF8";
    /**
     * Kept so the upload response handlers can open the database through Setting.getDB long after
     * the upload call has returned.
     */
    private Context context = null;

    /**
     * The result is the server's "result" value, or -100 when the transport failed or the body was
     * not JSON. The photo is an empty UserPhoto unless the reply carried parsable "data".
     */
    public interface LogoUploadCallBack {
        void onLogoUplodSuccess(int result, UserPhoto _userPhoto);
    }

    /**
     * The field is read only when the reply arrives, so setting it any time before then is enough;
     * while it is null, outcomes are dropped.
     */
    private LogoUploadCallBack logoUploadCallBack = null;

    /**
     * Uses the same result codes as the logo callback and also reports the stored photo as a
     * UserPhoto.
     */
    public interface IdVerifyUploadCallBack {
        void onIdVerifyUplodSuccess(int result, UserPhoto _userPhoto);
    }

    private IdVerifyUploadCallBack idVerifyUploadCallBack = null;

    public HomePage(String _homeURL, String _encoding, Context _context) {
        super(_context);
        this.context = _context;
        this.homeURL = _homeURL;
        this.encoding = _encoding;
    }

    /**
     * The count goes out as decimal text, for example 5 becomes "5".
     */
    public String getUser(int _nums) {
        Map<String, String> Params = new HashMap<String, String>();
        Params.put("u", "user");
        Params.put("s", "getloginuserinfo");
        Params.put("nums", String.valueOf(_nums));
        return post(this.homeURL, Params, this.encoding);
    }

    /**
     * The new password is sent exactly as given; no hashing or checks happen here.
     */
    public String setPasswdByCaptcha(String _loginid, String _captcha, String _passwd) {
        Map<String, String> Params = new HashMap<String, String>();
        Params.put("u", "user");
        Params.put("s", "setpasswdbycaptcha");
        Params.put("loginid", _loginid);
        Params.put("captcha", _captcha);
        Params.put("passwd", _passwd);
        return post(this.homeURL, Params, this.encoding);
    }

    public void setOnLogoUploadCallBack(LogoUploadCallBack _logoUploadCallBack) {
        this.logoUploadCallBack = _logoUploadCallBack;
    }

    /**
     * Asynchronous: returns at once, and the outcome reaches logoUploadCallBack. An empty path or
     * a missing file sends nothing and fires no callback.
     */
    public void uploadLogo(String _filePath) {
        File UpFile = new File(_filePath);
        if (!_filePath.equals("") && UpFile.exists()) {
            try {
                RequestParams Params = new RequestParams();
                Params.put("u", "user");
                Params.put("s", "uploadlogo");
                // Adding a File can throw FileNotFoundException, for example when the file
                // disappears after the exists check; that is caught at the end of the method, and
                // then nothing is sent.
                Params.put("upfile", UpFile);
                // A fresh client has no session of its own, so the cookie from Setting is attached
                // by hand to keep the request in the logged-in session.
                AsyncHttpClient AsyncHttpClientObj = new AsyncHttpClient();
                AsyncHttpClientObj.addHeader("Cookie", Setting.getCookie());
                AsyncHttpClientObj.post(this.homeURL, Params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Network or HTTP errors are reported as -100 with an empty photo, the
                        // same code as a non-JSON body.
                        if (logoUploadCallBack != null) {
                            logoUploadCallBack.onLogoUplodSuccess(-100, new UserPhoto());
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // A body that is not JSON goes to the else branch and is reported as -100.
                        if (Functions.isJson(responseString)) {
                            try {
                                UserPhoto _userAvatar = new UserPhoto();
                                JSONTokener JsonParser = new JSONTokener(responseString);
                                JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                                // getInt throws JSONException when "result" is missing. The catch
                                // below then only prints it, so the callback never fires for that
                                // reply.
                                int _result = JSONObj.getInt("result");
                                // Only result 1 triggers local storage; any other value is passed
                                // to the callback unchanged, with an empty photo.
                                if (_result == 1) {
                                    Gson gson = new Gson();
                                    String dataString = JSONObj.getString("data");
                                    // When "data" is not JSON, the callback still gets result 1
                                    // but with the empty UserPhoto created above.
                                    if (Functions.isJson(dataString)) {
                                        _userAvatar = gson.fromJson(dataString, UserPhoto.class);
                                        final DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
                                        // The photo is saved before "userinfo" is read. If that
                                        // key is absent, getString throws after the save, and no
                                        // callback follows.
                                        dbUserPhoto.newUserPhoto(_userAvatar);
                                        String userInfoString = JSONObj.getString("userinfo");
                                        if (Functions.isJson(userInfoString)) {
                                            // The user row is refreshed only when "userinfo"
                                            // itself is JSON; otherwise the photo stays saved and
                                            // the callback still runs.
                                            UserInfo _userInfo = gson.fromJson(userInfoString, UserInfo.class);
                                            final DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
                                            dbUserInfo.updateInfo(_userInfo);
                                        }
                                    }
                                }
                                // Reached for every reply whose "result" parsed, whether or not
                                // anything was stored.
                                if (logoUploadCallBack != null) {
                                    logoUploadCallBack.onLogoUplodSuccess(_result, _userAvatar);
                                }
                            } catch (JSONException e) {
                                // Parse failures end here without calling the callback, so a
                                // caller waiting on it hears nothing.
                                e.printStackTrace();
                            }
                        } else {
                            if (logoUploadCallBack != null) {
                                logoUploadCallBack.onLogoUplodSuccess(-100, new UserPhoto());
                            }
                        }
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every numeric field is sent as decimal text, for example weight 62.5f becomes "62.5" and
     * gender 1 becomes "1". String fields go into the map as given.
     */
    public String updateUserInfo(
            String _name
            , int _gender
            , String _birthday
            , int _live
            , int _hometown
            , int _height
            , float _weight
            , int _blood
            , String _description
            , int _marry
            , int _edu
            , int _industry
            , int _occupation
            , int _position
            , int _title
            , String _portait
            , int _nationalist
            , int _car
            , int _house
            , int _incoming
            , int _finding
            , String _idno
    ) {
        Map<String, String> Params = new HashMap<String, String>();
        Params.put("u", "user");
        Params.put("s", "userinfo");
        Params.put("name", _name);
        Params.put("gender", String.valueOf(_gender));
        Params.put("birthday", _birthday);
        Params.put("live", String.valueOf(_live));
        Params.put("hometown", String.valueOf(_hometown));
        Params.put("height", String.valueOf(_height));
        Params.put("weight", String.valueOf(_weight));
        Params.put("blood", String.valueOf(_blood));
        Params.put("description", _description);
        Params.put("marry", String.valueOf(_marry));
        Params.put("edu", String.valueOf(_edu));
        Params.put("industry", String.valueOf(_industry));
        Params.put("occupation", String.valueOf(_occupation));
        Params.put("position", String.valueOf(_position));
        Params.put("title", String.valueOf(_title));
        Params.put("portait", _portait);
        Params.put("nationalist", String.valueOf(_nationalist));
        Params.put("car", String.valueOf(_car));
        Params.put("house", String.valueOf(_house));
        Params.put("incoming", String.valueOf(_incoming));
        Params.put("finding", String.valueOf(_finding));
        Params.put("idno", String.valueOf(_idno));
        return post(this.homeURL, Params, this.encoding);
    }

    /**
     * Ranges are sent as two separate values, for example minage 25 and maxage 35 become "25" and
     * "35". No check that min is at most max happens here.
     */
    public String updateUserRequirement(
              int _incoming
            , int _car
            , int _house
            , int _minage
            , int _maxage
            , int _minheight
            , int _maxheight
            , int _edu
            , int _marry
            , String _description
            , int _must
    ) {
        Map<String, String> Params = new HashMap<String, String>();
        Params.put("u", "user");
        Params.put("s", "userrequirement");
        Params.put("incoming", String.valueOf(_incoming));
        Params.put("car", String.valueOf(_car));
        Params.put("house", String.valueOf(_house));
        Params.put("minage", String.valueOf(_minage));
        Params.put("maxage", String.valueOf(_maxage));
        Params.put("minheight", String.valueOf(_minheight));
        Params.put("maxheight", String.valueOf(_maxheight));
        Params.put("edu", String.valueOf(_edu));
        Params.put("marry", String.valueOf(_marry));
        Params.put("description", _description);
        Params.put("must", String.valueOf(_must));
        return post(this.homeURL, Params, this.encoding);
    }

    public void setOnIdVerifyUploadCallBack(IdVerifyUploadCallBack _idVerifyUploadCallBack) {
        this.idVerifyUploadCallBack = _idVerifyUploadCallBack;
    }

    /**
     * Follows the same flow as uploadLogo but also sends idno and realname, and reports through
     * idVerifyUploadCallBack. An empty path or a missing file sends nothing.
     */
    public void uploadIddVerify(String _filePath, String _realName, String _idno) {
        File UpFile = new File(_filePath);
        if (!_filePath.equals("") && UpFile.exists()) {
            try {
                RequestParams Params = new RequestParams();
                Params.put("u", "user");
                Params.put("s", "uploadidverify");
                // As in uploadLogo, a FileNotFoundException here is caught below and cancels the
                // request.
                Params.put("upfile", UpFile);
                Params.put("idno", _idno);
                Params.put("realname", _realName);
                AsyncHttpClient AsyncHttpClientObj = new AsyncHttpClient();
                // The fresh client needs the session cookie attached explicitly.
                AsyncHttpClientObj.addHeader("Cookie", Setting.getCookie());
                AsyncHttpClientObj.post(this.homeURL, Params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Transport failure reports -100 with an empty photo.
                        if (idVerifyUploadCallBack != null) {
                            idVerifyUploadCallBack.onIdVerifyUplodSuccess(-100, new UserPhoto());
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (Functions.isJson(responseString)) {
                            try {
                                UserPhoto _idVerifyPhoto = new UserPhoto();
                                JSONTokener JsonParser = new JSONTokener(responseString);
                                JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                                // A missing "result" key throws and ends in the catch below
                                // without a callback.
                                int _result = JSONObj.getInt("result");
                                if (_result == 1) {
                                    Gson gson = new Gson();
                                    String dataString = JSONObj.getString("data");
                                    if (Functions.isJson(dataString)) {
                                        _idVerifyPhoto = gson.fromJson(dataString, UserPhoto.class);
                                        final DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
                                        // The photo is stored before "idverify" is read; a missing
                                        // key throws after this save and skips the callback.
                                        dbUserPhoto.newUserPhoto(_idVerifyPhoto);
                                        String idverifyString = JSONObj.getString("idverify");
                                        if (Functions.isJson(idverifyString)) {
                                            IdVerify _idVerify = gson.fromJson(idverifyString, IdVerify.class);
                                            final DBIdVerify dbIdVerify = new DBIdVerify(Setting.getDB(context));
                                            // The verification record is stored only when
                                            // "idverify" parses as JSON.
                                            dbIdVerify.newIdVerify(_idVerify);
                                        }
                                    }
                                }
                                // Called with the parsed result for every reply that reached this
                                // point, including non-1 results.
                                if (idVerifyUploadCallBack != null) {
                                    idVerifyUploadCallBack.onIdVerifyUplodSuccess(_result, _idVerifyPhoto);
                                }
                            } catch (JSONException e) {
                                // Parse errors are only printed; no callback is made.
                                e.printStackTrace();
                            }
                        } else {
                            if (idVerifyUploadCallBack != null) {
                                idVerifyUploadCallBack.onIdVerifyUplodSuccess(-100, new UserPhoto());
                            }
                        }
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends only the action fields; the server identifies the user, presumably from the session.
     */
    public String getIdVerify() {
        Map<String, String> Params = new HashMap<String, String>();
        Params.put("u", "user");
        Params.put("s", "getidverify");
        return post(this.homeURL, Params, this.encoding);
    }

    public String verifyIdNo(String _idno) {
        Map<String, String> Params = new HashMap<String, String>();
        Params.put("u", "user");
        Params.put("s", "verifyidno");
        Params.put("idno", _idno);
        return post(this.homeURL, Params, this.encoding);
    }

    public String feedback(String _content) {
        Map<String, String> Params = new HashMap<String, String>();
        Params.put("u", "user");
        Params.put("s", "feedback");
        Params.put("content", _content);
        return post(this.homeURL, Params, this.encoding);
    }

    /**
     * Mobile and captcha go together in one request; the captcha is not checked on the client.
     */
    public String updateMobile(String _mobile, String _captcha) {
        Map<String, String> Params = new HashMap<String, String>();
        Params.put("u", "user");
        Params.put("s", "updatemobile");
        Params.put("mobile", _mobile);
        Params.put("captcha", _captcha);
        return post(this.homeURL, Params, this.encoding);
    }

    public String updateEmail(String _email, String _captcha) {
        Map<String, String> Params = new HashMap<String, String>();
        Params.put("u", "user");
        Params.put("s", "updateemail");
        Params.put("email", _email);
        Params.put("captcha", _captcha);
        return post(this.homeURL, Params, this.encoding);
    }

    /**
     * Sends the current password as "passwd" and the replacement as "new", both unchanged.
     */
    public String updatePasswd(String _passwd, String _new) {
        Map<String, String> Params = new HashMap<String, String>();
        Params.put("u", "user");
        Params.put("s", "updatepasswd");
        Params.put("passwd", _passwd);
        Params.put("new", _new);
        return post(this.homeURL, Params, this.encoding);
    }

    public String contact(String _content) {
        Map<String, String> Params = new HashMap<String, String>();
        Params.put("u", "user");
        Params.put("s", "contact");
        Params.put("content", _content);
        return post(this.homeURL, Params, this.encoding);
    }

    /**
     * The flag is sent as decimal text, for example 1 becomes "1".
     */
    public String lockfriend(int _lockfriend) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "user");
        params.put("s", "lockfriend");
        params.put("lockfriend", String.valueOf(_lockfriend));
        return post(this.homeURL, params, this.encoding);
    }

    /**
     * Coordinates are sent as Java double text, for example 31.5 becomes "31.5"; locationdesc is
     * sent as given.
     */
    public String online(int _locationid, double _latitude, double _longitude, String _locationDesc) {
        Map<String, String> Params = new HashMap<String, String>();
        Params.put("u", "user");
        Params.put("s", "online");
        Params.put("locationid", String.valueOf(_locationid));
        Params.put("latitude", String.valueOf(_latitude));
        Params.put("longitude", String.valueOf(_longitude));
        Params.put("locationdesc", _locationDesc);
        return post(this.homeURL, Params, this.encoding);
    }

    /**
     * The time bounds are passed through as strings. begin and offset go as decimal text, for
     * example 0 and 20 become "0" and "20".
     */
    public String getVisitList(String _beginTime, String _endTime, int _begin, int _offset) {
        Map<String, String> Params = new HashMap<String, String>();
        Params.put("u", "user");
        Params.put("s", "getvisitlist");
        Params.put("begintime", _beginTime);
        Params.put("endtime", _endTime);
        Params.put("begin", String.valueOf(_begin));
        Params.put("offset", String.valueOf(_offset));
        return post(this.homeURL, Params, this.encoding);
    }

    public String shareToEmail(String _email) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "user");
        params.put("s", "sharetoemail");
        params.put("email", _email);
        return post(this.homeURL, params, this.encoding);
    }

    /**
     * type is sent as decimal text; name and val are passed through unchanged.
     */
    public String shareTo(int _type, String _name, String _val) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "user");
        params.put("s", "shareto");
        params.put("type", String.valueOf(_type));
        params.put("name", _name);
        params.put("val", _val);
        return post(this.homeURL, params, this.encoding);
    }

    /**
     * Sends the action "topverifyidno" with the id as decimal text.
     */
    public String topIdVerifyEmail(int _id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "user");
        params.put("s", "topverifyidno");
        params.put("id", String.valueOf(_id));
        return post(this.homeURL, params, this.encoding);
    }

    /**
     * The value travels under the key "isopenverify", not the method's name.
     */
    public String isVerifyOpen(int _isVerifyOpen) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "user");
        params.put("s", "isverifyopen");
        params.put("isopenverify", String.valueOf(_isVerifyOpen));
        return post(this.homeURL, params, this.encoding);
    }

    public String verifyView(int _id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "user");
        params.put("s", "verifyview");
        params.put("id", String.valueOf(_id));
        return post(this.homeURL, params, this.encoding);
    }
}
