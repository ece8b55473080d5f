/*
 * Sends account, captcha, server-time, crash-report, version-check and installation requests to a
 * server on background threads, and reports each outcome through a listener interface. Each
 * request method starts a new Thread that builds an IndexPage from the stored URL, encoding and
 * Context, makes one call on it, and checks the reply with Functions.isJson before parsing it with
 * JSONTokener. The reply's "result" goes to the matching callback, along with "resulttext",
 * "time", "primid" or version data, and a reply that is not JSON is reported as -100. Callbacks
 * run on the worker thread, and a JSONException is printed without any callback.
 */
package com.elnelio.sync;

import android.content.Context;

import com.elnelio.base.IndexPage;
import com.elnelio.data.DBVersion;
import com.elnelio.data.Version;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds at most one listener per request kind. A setter replaces the previous listener, and null
 * stops delivery for that kind.
 */
public class SyncIndex {

	public interface ServerTimeCallBack {

		/**
		 * result is the server's "result" or -100 for a non-JSON reply; verTime is the server's
		 * "time", or 0 with -100.
		 */
		void OnServerTimeCallBack(int result, long verTime);
		
	}

	public interface CrashContentCallBack {

		/**
		 * primid is the reply's "primid", or 0 when result is -100.
		 */
		void OnCrashContentCallBack(int result, int primid);

	}

	public interface GetLatestVersionCallBack {
		/**
		 * version is a default Version unless result is 1 with JSON "data". isNew is true only
		 * when that version had no local record and was just stored.
		 */
		void OnGetLatestVersionCallBack(int result, Version version, boolean isNew);
	}

	public interface SendSMSCaptchaCallBack {
		/**
		 * resulttext is the reply's "resulttext", "" when absent or when result is -100.
		 */
		void OnSendHSMSCaptchaCallBack(int result, String resultText);
	}
	
	public interface SendEmailCaptchaCallBack {
		void OnSendEmailCaptchaCallBack(int result, String resultText);
	}

	public interface SignupCallBack {
		void OnSignupCallBack(int result, String resultText);
	}

	public interface SigninCallBack {
		void OnSigninCallBack(int result, String resultText);
	}

	public interface SendSMSCaptchaForForgetPasswdCallBack {
		void OnSendHSMSCaptchaForForgetPasswdCallBack(int result, String resultText);
	}

	public interface SendEmailCaptchaForForgetPasswdCallBack {
		void OnSendEmailCaptchaForForgetPasswdCallBack(int result, String resultText );
	}

	public interface SigninByCaptchaCallBack {
		void OnSigninByCaptchaCallBack(int result, String resultText);
	}
	
	public interface InstallationCallBack {
		/**
		 * result defaults to 0 when the reply lacks "result", and is -100 for a non-JSON reply.
		 */
		public void onInstallationCallBack(int result);
	}


	private ServerTimeCallBack serverTimeCallBack = null;
	private CrashContentCallBack crashContentCallBack = null;
	private GetLatestVersionCallBack getLatestVersionCallBack = null;
	private SigninCallBack signinCallBack = null;
	private SendSMSCaptchaCallBack sendSMSCaptchaCallBack = null;
	private SendEmailCaptchaCallBack sendEmailCaptchaCallBack = null;
	private SignupCallBack signupCallBack = null;
	private SendSMSCaptchaForForgetPasswdCallBack sendSMSCaptchaForForgetPasswdCallBack = null;
	private SendEmailCaptchaForForgetPasswdCallBack sendEmailCaptchaForForgetPasswdCallBack = null;
	private SigninByCaptchaCallBack signinByCaptchaCallBack = null;

	public void setSigninCallBack(SigninCallBack signinCallBack) {
		this.signinCallBack = signinCallBack;
	}

	public void setSendSMSCaptchaCallBack(
			SendSMSCaptchaCallBack sendSMSCaptchaCallBack) {
		this.sendSMSCaptchaCallBack = sendSMSCaptchaCallBack;
	}

	public void setSendEmailCaptchaCallBack(SendEmailCaptchaCallBack sendEmailCaptchaCallBack) {
		this.sendEmailCaptchaCallBack = sendEmailCaptchaCallBack;
	}
	
	public void setSignupCallBack(SignupCallBack signupCallBack) {
		this.signupCallBack = signupCallBack;
	}

	public void setSendSMSCaptchaForForgetPasswdCallBack(
			SendSMSCaptchaForForgetPasswdCallBack sendSMSCaptchaForForgetPasswdCallBack) {
		this.sendSMSCaptchaForForgetPasswdCallBack = sendSMSCaptchaForForgetPasswdCallBack;
	}

	public void setSendEmailCaptchaForForgetPasswdCallBack(SendEmailCaptchaForForgetPasswdCallBack sendEmailCaptchaForForgetPasswdCallBack) {
		this.sendEmailCaptchaForForgetPasswdCallBack = sendEmailCaptchaForForgetPasswdCallBack;
	}

	public void setSigninByCaptchaCallBack(
			SigninByCaptchaCallBack signinByCaptchaCallBack) {
		this.signinByCaptchaCallBack = signinByCaptchaCallBack;
	}

	public void setServerTimeCallBack(ServerTimeCallBack serverTimeCallBack) {
		this.serverTimeCallBack = serverTimeCallBack;
	}

	public void setCrashContentCallBack(
			CrashContentCallBack crashContentCallBack) {
		this.crashContentCallBack = crashContentCallBack;
	}

	public void setGetLatestVersionCallBack(
			GetLatestVersionCallBack getLatestVersionCallBack) {
		this.getLatestVersionCallBack = getLatestVersionCallBack;
	}

	/**
	 * Field initializers run before this body, so initHttpTimeOut here re-stores the 30000
	 * defaults. Call it again after construction to store other values.
	 */
	public SyncIndex(String url, String enc, Context context) {
		indexURL = url;
		encoding = enc;
		this.context = context;
		initHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
	}

	public void initHttpTimeOut(int connectTimeOut, int responseTimeOut) {
		httpConnectTimeOut = connectTimeOut;
		httpResponseTimeOut = responseTimeOut;
	}

	private int httpConnectTimeOut = 30000;
	private int httpResponseTimeOut = 30000;

	/**
	 * Set once by the constructor and read by every worker thread to build its IndexPage.
	 */
	private String indexURL = "";
	private String encoding = "UTF-8";
	private Context context = null;

	/**
	 * Returns immediately; the outcome arrives later on sendSMSCaptchaCallBack. A reply without an
	 * int "result" throws JSONException, so no callback fires.
	 */
	public void sendHSMSCaptcha(final String mobile) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				IndexPage index = new IndexPage(indexURL, encoding, context);
				String str = index.sendHSMSCaptcha(mobile);
				if (Functions.isJson(str)) {
					try {
						JSONTokener JsonParser = new JSONTokener(str);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();
						// The listener field is read on the worker when the reply arrives, so a
						// listener set or cleared after the call still decides delivery.
						if( sendSMSCaptchaCallBack != null )
							sendSMSCaptchaCallBack.OnSendHSMSCaptchaCallBack(
								JSONObj.getInt("result"),
								JSONObj.optString("resulttext", ""));
					} catch (JSONException e) {
						// 转换异常
						e.printStackTrace();
					}
				} else {
					// -100 is this class's code for a reply that is missing or not JSON.
					if( sendSMSCaptchaCallBack != null )
						sendSMSCaptchaCallBack.OnSendHSMSCaptchaCallBack(-100, "");
				}

				// Sets the interrupt flag on the worker just before run returns; the thread ends
				// when run returns either way.
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	/**
	 * Same flow as sendHSMSCaptcha, reporting to sendEmailCaptchaCallBack.
	 */
	public void sendEmailCaptcha(final String email) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				IndexPage index = new IndexPage(indexURL, encoding, context);
				String str = index.sendEmailCaptcha(email);
				if (Functions.isJson(str)) {
					try {
						JSONTokener JsonParser = new JSONTokener(str);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();
						if( sendEmailCaptchaCallBack != null )
							sendEmailCaptchaCallBack.OnSendEmailCaptchaCallBack(
								JSONObj.getInt("result"),
								JSONObj.optString("resulttext", ""));
					} catch (JSONException e) {
						// 转换异常
						e.printStackTrace();
					}
				} else {
					if( sendEmailCaptchaCallBack != null )
						sendEmailCaptchaCallBack.OnSendEmailCaptchaCallBack(-100, "");
				}

				Thread.currentThread().interrupt();
			}
		}).start();
	}

	/**
	 * All five values go unchanged to IndexPage.signup, and the outcome goes to signupCallBack
	 * with the same -100 rule.
	 */
	public void signup(final String name, final String mobile,
			final String email, final String captcha, final String passwd) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				IndexPage index = new IndexPage(indexURL, encoding, context);
				String str = index.signup(name, mobile, email, captcha, passwd);
				if (Functions.isJson(str)) {
					try {
						JSONTokener JsonParser = new JSONTokener(str);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();
						if( signupCallBack != null )
							signupCallBack.OnSignupCallBack(JSONObj.getInt("result"),
								JSONObj.optString("resulttext", ""));
					} catch (JSONException e) {
						// 转换异常
						e.printStackTrace();
					}
				} else {
					if( signupCallBack != null )
						signupCallBack.OnSignupCallBack(-100, "");
				}

				Thread.currentThread().interrupt();
			}
		}).start();
	}

	/**
	 * Reports to signinCallBack; a JSON reply without "result" gives no callback.
	 */
	public void signin(final String loginId, final String passwd) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				IndexPage index = new IndexPage(indexURL, encoding, context);
				String str = index.signin(loginId, passwd);
				if (Functions.isJson(str)) {
					try {
						JSONTokener JsonParser = new JSONTokener(str);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();
						if( signinCallBack != null )
							signinCallBack.OnSigninCallBack(JSONObj.getInt("result"),
								JSONObj.optString("resulttext", ""));
					} catch (JSONException e) {
						// 转换异常
						e.printStackTrace();
					}
				} else {
					if( signinCallBack != null )
						signinCallBack.OnSigninCallBack(-100, "");
				}

				Thread.currentThread().interrupt();
			}
		}).start();
	}

	/**
	 * Password-recovery variant of sendHSMSCaptcha, reporting to
	 * sendSMSCaptchaForForgetPasswdCallBack.
	 */
	public void sendHSMSCaptchaForForgetPasswd(final String mobile) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				IndexPage index = new IndexPage(indexURL, encoding, context);
				String str = index.sendHSMSCaptchaForForgetPasswd(mobile);
				if (Functions.isJson(str)) {
					try {
						JSONTokener JsonParser = new JSONTokener(str);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();
						if( sendSMSCaptchaForForgetPasswdCallBack != null )
							sendSMSCaptchaForForgetPasswdCallBack
								.OnSendHSMSCaptchaForForgetPasswdCallBack(JSONObj
												.getInt("result"), JSONObj.optString(
														"resulttext", ""));
					} catch (JSONException e) {
						// 转换异常
						e.printStackTrace();
					}
				} else {
					if( sendSMSCaptchaForForgetPasswdCallBack != null )
						sendSMSCaptchaForForgetPasswdCallBack
							.OnSendHSMSCaptchaForForgetPasswdCallBack(-100, "");
				}

				Thread.currentThread().interrupt();
			}
		}).start();
	}

	/**
	 * Password-recovery variant of sendEmailCaptcha, reporting to
	 * sendEmailCaptchaForForgetPasswdCallBack.
	 */
	public void sendEmailCaptchaForForgetPasswd(final String email) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				IndexPage index = new IndexPage(indexURL, encoding, context);
				String str = index.sendEmailCaptchaForForgetPasswd(email);
				if (Functions.isJson(str)) {
					try {
						JSONTokener JsonParser = new JSONTokener(str);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();
						if( sendEmailCaptchaForForgetPasswdCallBack != null )
							sendEmailCaptchaForForgetPasswdCallBack
								.OnSendEmailCaptchaForForgetPasswdCallBack(JSONObj.getInt("result"),
										JSONObj.optString("resulttext", ""));
					} catch (JSONException e) {
						// 转换异常
						e.printStackTrace();
					}
				} else {
					if( sendEmailCaptchaForForgetPasswdCallBack != null )
						sendEmailCaptchaForForgetPasswdCallBack
							.OnSendEmailCaptchaForForgetPasswdCallBack(-100, "");
				}

				Thread.currentThread().interrupt();
			}
		}).start();
	}

	/**
	 * Captcha sign-in. Same parsing and -100 rule as signin, reporting to signinByCaptchaCallBack.
	 */
	public void signinByCaptcha(final String loginid, final String captcha) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				IndexPage index = new IndexPage(indexURL, encoding, context);
				String str = index.signinByCaptcha(loginid, captcha);
				if (Functions.isJson(str)) {
					try {
						JSONTokener JsonParser = new JSONTokener(str);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();
						if( signinByCaptchaCallBack != null )
							signinByCaptchaCallBack
								.OnSigninByCaptchaCallBack(JSONObj.getInt("result"),
									JSONObj.optString("resulttext", ""));
					} catch (JSONException e) {
						// 转换异常
						e.printStackTrace();
					}
				} else {
					if( signinByCaptchaCallBack != null )
						signinByCaptchaCallBack
							.OnSigninByCaptchaCallBack(-100, "");
				}

				Thread.currentThread().interrupt();
			}
		}).start();
	}

	/**
	 * Fetches the server time and reports it to serverTimeCallBack.
	 */
	public void serverTime() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				IndexPage index = new IndexPage(indexURL, encoding, context);
				String str = index.getServerTime();
				if(Functions.isJson(str)){
					try {
						JSONTokener JsonParser = new JSONTokener(str);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						// Both "result" and "time" are required. If either is missing,
						// JSONException skips the callback even when the other is present.
						if( serverTimeCallBack != null )
							serverTimeCallBack.OnServerTimeCallBack(JSONObj.getInt("result"), JSONObj.getLong("time"));
					} catch(JSONException e) {
						//转换异常
						e.printStackTrace();
					}
				}
				else{
					if( serverTimeCallBack != null )
						serverTimeCallBack.OnServerTimeCallBack(-100, 0);
				}
				
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	/**
	 * Uploads content and reports the server's "primid". Both "result" and "primid" must be ints,
	 * or no callback fires.
	 */
	public void crashContent(final String content) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				IndexPage index = new IndexPage(indexURL, encoding, context);
				String str = index.uploadCrashContent(content);
				if (Functions.isJson(str)) {
					try {
						JSONTokener JsonParser = new JSONTokener(str);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();
						if( crashContentCallBack != null )
							crashContentCallBack.OnCrashContentCallBack(
								JSONObj.getInt("result"),
								JSONObj.getInt("primid"));
					} catch (JSONException e) {
						// 转换异常
						e.printStackTrace();
					}
				} else {
					if( crashContentCallBack != null )
						crashContentCallBack.OnCrashContentCallBack(-100, 0);
				}

				Thread.currentThread().interrupt();
			}
		}).start();
	}

	/**
	 * Fetches the newest version and records it locally if unseen. The callback always receives a
	 * Version object, possibly default-constructed.
	 */
	public void getLatestVersion() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Version theVersion = new Version();
				String str = "";
				boolean isNew = false;
				IndexPage index = new IndexPage(indexURL, encoding, context);
				str = index.getLatestVersion();
				if (Functions.isJson(str)) {
					try {
						JSONTokener JsonParser = new JSONTokener(str);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();
						// Everything below, including the database write, runs only when a
						// listener is set. Without one, nothing is stored.
						if( getLatestVersionCallBack != null ) {
							int result = JSONObj.getInt("result");
							// Only result 1 reads "data". Any other result is passed on with the
							// default Version and isNew false.
							if( result == 1 ) {
								str = JSONObj.optString("data", "");
								if (Functions.isJson(str)) {
									Gson gson = new Gson();
									// Gson fills a Version from the "data" object's fields.
									theVersion = gson.fromJson(str, Version.class);

									DBVersion dbVersion = new DBVersion(Setting.getDB(context));
									// A version counts as already known when the lookup by its
									// primid returns a record with primid above zero.
									Version thisVersion = dbVersion.getInfoByPrimid(theVersion.primid);
									// Example: a reply with result 1 and data primid 7, with no
									// local record 7, gives isNew true, stores the version, and
									// calls back (1, version, true). A later identical reply finds
									// record 7 and calls back (1, version, false).
									if( thisVersion.primid <= 0 ) {
										isNew = true;
										// The download's content length is fetched before storing,
										// so the saved record carries the file size. This runs
										// only for new versions.
										theVersion.filesize = index.getDownloadContentLength(theVersion.downloadurl, context);
										dbVersion.newVersion(theVersion);
									}
								}
							}

							if( getLatestVersionCallBack != null )
								getLatestVersionCallBack.OnGetLatestVersionCallBack(result, theVersion, isNew);
						}
					} catch (JSONException e) {
						// 转换异常
						e.printStackTrace();
					}
				} else {
					// theVersion is still the default Version and isNew is false here.
					if( getLatestVersionCallBack != null )
						getLatestVersionCallBack.OnGetLatestVersionCallBack(-100, theVersion, isNew);
				}

				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	private InstallationCallBack installationCallBack = null;
	public void setInstallationCallBack(InstallationCallBack installationCallBack) {
		this.installationCallBack = installationCallBack;
	}

	/**
	 * Reports device and installation details. The ten values go unchanged to
	 * IndexPage.installation.
	 */
	public void install(final String model, final String sdk, final String ver,
			final String udid, final int tverstatus, final int usestatus,
			final int flag, final String src, final String operator, final String net) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				IndexPage index = new IndexPage(indexURL, encoding, context);
				String str = index.installation(model,sdk,ver,udid,tverstatus,usestatus,flag,src,operator,net);
				if(Functions.isJson(str)){
					try {
						JSONTokener JsonParser = new JSONTokener(str);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						if( installationCallBack != null ) {
							// optInt turns a missing or non-int "result" into 0 instead of
							// throwing, so this callback fires for any JSON object reply.
							int result = JSONObj.optInt("result", 0);
							installationCallBack.onInstallationCallBack(result);
						}
					} catch(JSONException e) {
						//转换异常
						e.printStackTrace();
					}
				}
				else{
					if( installationCallBack != null )
						installationCallBack.onInstallationCallBack(-100);
				}

				Thread.currentThread().interrupt();
			}
		}).start();
	}

}
