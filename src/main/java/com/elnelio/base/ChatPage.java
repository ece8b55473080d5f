/*
 * Sends chat actions to one server URL. Text queries go through the inherited post, and downloads
 * go through the inherited downFile with the action carried in a query string. Photo and audio
 * uploads run as multipart posts on a background thread of their own. Every request names its
 * module in the u parameter and its action in the s parameter. Upload results come back only
 * through the callback set beforehand with the matching setter, and results with no callback set
 * are dropped.
 */
package com.elnelio.base;

import android.content.Context;

import com.elnelio.lib.HttpClient;
import com.elnelio.setting.Setting;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class ChatPage extends HttpClient {
	/**
	 * Both defaults are always replaced by the constructor.
	 */
	private String homeURL = "";
	private String encoding = "UTF8";

	/**
	 * homeURL is both the target of every post and the base that download URLs are built on, and
	 * encoding is passed to each post call.
	 */
	public ChatPage(String homeURL, String encoding, Context context) {
		super(context);
		this.homeURL = homeURL;
		this.encoding = encoding;
	}

	/**
	 * Returns the inherited post's result unchanged; nothing is parsed here.
	 */
	public String getUserInfoByIMUserId(String imUserId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "chat");
		params.put("s", "getuserinfobyimuserid");
		params.put("imuserid", imUserId);
		return post(homeURL, params, encoding);
	}

	public void downAudio(int chatlog_id, final String fileDir, String fileName) {
		// An id of zero or less makes the call do nothing, so no request is sent and no file is
		// written.
		if (chatlog_id > 0) {
			// For id 42 the URL ends in ?u=chat&s=downloadaudio&id=42. The query is joined with
			// '?', so homeURL is expected to carry no query of its own.
			final String url = homeURL + "?u=chat&s=downloadaudio&id="
					+ chatlog_id;
			downFile(url, fileDir, fileName);
		}

	}

	public void downPhoto(int chatlog_id, final String fileDir, String fileName) {

		// Same guard and URL shape as downAudio, with the downloadphoto action.
		if (chatlog_id > 0) {
			final String url = homeURL + "?u=chat&s=downloadphoto&id="
					+ chatlog_id;
			downFile(url, fileDir, fileName);
		}

	}

	/**
	 * Read by the upload thread only when the response arrives, so a callback set after
	 * photoUpload starts can still receive that result.
	 */
	PhotoUploadCallBack photoUploadCallBack = null;

	public void SetOnPhotoUploadSuccessCallBack(
			PhotoUploadCallBack photoUploadCallBack) {
		this.photoUploadCallBack = photoUploadCallBack;
	}

	public interface PhotoUploadCallBack {
		/**
		 * Called for both outcomes: state is 1 on success and -100 on failure, and result is the
		 * response text in each case.
		 */
		public void onPhotoUploadSuccess(int state, String result);
	}

	public void photoUpload(final File upFile, final int toUserPrimid,
			final String toIMId) {

		// A missing file returns silently, with no request and no callback.
		if (!upFile.exists()) {
			return;
		}

		// A separate thread is needed because SyncHttpClient blocks its caller until the handler
		// has run; photoUpload itself returns at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					RequestParams params = new RequestParams();
					params.put("u", "chat");
					params.put("s", "uploadphoto");
					params.put("to", String.valueOf(toUserPrimid));
					params.put("toimid", toIMId);
					params.put("upfile", upFile);

					SyncHttpClient client = new SyncHttpClient();
					// Each upload builds a new client, so the cookie from Setting is added to it
					// directly.
					client.addHeader("Cookie", Setting.getCookie());
					client.post(homeURL, params, new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {

							// Runs on the worker thread, so a callback that touches views must
							// hand off to the UI thread.
							if (photoUploadCallBack != null) {
								photoUploadCallBack.onPhotoUploadSuccess(-100,
										responseString);
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							if (photoUploadCallBack != null) {
								photoUploadCallBack.onPhotoUploadSuccess(1,
										responseString);
							}

						}
					});
				} catch (FileNotFoundException e) {
					// If the file can't be opened for the upload, the exception is only printed
					// and no callback fires.
					e.printStackTrace();
				}
				Thread.currentThread().interrupt();
			}
		}).start();

	}

	AudioUploadCallBack audioUploadCallBack = null;

	public void SetOnAudioUploadSuccessCallBack(
			AudioUploadCallBack audioUploadCallBack) {
		this.audioUploadCallBack = audioUploadCallBack;
	}

	public interface AudioUploadCallBack {
		public void onAudioUploadSuccess(int state, String result);
	}

	public void audioUpload(final File upFile, final int toUserPrimid,
			final String toIMId, final int playTime) {
		if (!upFile.exists()) {
			return;
		}
		// Follows the same thread, cookie and callback flow as photoUpload, but reports through
		// audioUploadCallBack.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					RequestParams params = new RequestParams();
					params.put("u", "chat");
					params.put("s", "uploadaudio");
					params.put("to", String.valueOf(toUserPrimid));
					params.put("toimid", toIMId);
					params.put("upfile", upFile);
					// playTime is sent as decimal text next to the file.
					params.put("playtime", String.valueOf(playTime));

					SyncHttpClient client = new SyncHttpClient();
					client.addHeader("Cookie", Setting.getCookie());
					client.post(homeURL, params, new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {

							if (audioUploadCallBack != null) {
								audioUploadCallBack.onAudioUploadSuccess(-100,
										responseString);
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							if (audioUploadCallBack != null) {
								audioUploadCallBack
										.onAudioUploadSuccess(1, responseString);
							}

						}
					});
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

}
