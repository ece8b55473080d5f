/*
 * Runs a one-to-one chat screen for the IM user id passed in the launching intent. A ViewPager
 * holds four static nested fragments: text chat, TiaoXi grid, push-to-talk voice and photo picker.
 * They share the conversation through static fields such as chatUserIM, id, dialog, isFriend and
 * isBlock. Each resume binds the IM service and registers a callback. Callbacks arrive on binder
 * threads and are handed to weak-reference Handler subclasses, which update the list, spinner and
 * status icons on the main thread. Outgoing items go through the service proxy and the database
 * helpers that initDB rebuilds; onPause unregisters the callback and unbinds.
 */
package com.elnelio;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.BXAudio;
import com.elnelio.data.BXPhoto;
import com.elnelio.data.DBAndroid;
import com.elnelio.data.DBBlockList;
import com.elnelio.data.DBFriend;
import com.elnelio.data.DBFriendRequest;
import com.elnelio.data.DBIMDialog;
import com.elnelio.data.DBIMMessage;
import com.elnelio.data.DBSysNofitication;
import com.elnelio.data.DBUserIM;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.Emotion;
import com.elnelio.data.Friend;
import com.elnelio.data.FriendRequest;
import com.elnelio.data.IMDialog;
import com.elnelio.data.IMMessage;
import com.elnelio.data.StaticParameters;
import com.elnelio.data.TiaoXi;
import com.elnelio.data.UserIM;
import com.elnelio.lib.ChatEmotion;
import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Env;
import com.elnelio.lib.FileUtils;
import com.elnelio.lib.Functions;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;
import com.elnelio.widget.TabFragmentPagerAdapter;
import com.elnelio.widget.audio.RecMicToMp3;
import com.elnelio.widget.gif.GifMovieView;
import com.elnelio.widget.gif.GifView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity handles back navigation, service binding and returned results. The four pages reach
 * the conversation through this class's static fields, not through fragment arguments.
 */
public class ChatActivity extends ActionBarActivity
{
	/**
	 * Static so the static nested fragments and handlers can switch pages. Each onCreate that gets
	 * past the id check reassigns it, so it refers to the pager of the last such screen.
	 */
	static ViewPager viewPager=null;
	/**
	 * One instance per process, not per activity. Every onCreate adds this same object to a fresh
	 * pager adapter, and the activity's handlers reach its list and handler through this field.
	 */
	static ChatFragment chatFragment=new ChatFragment();
	
	/**
	 * Also shared statically. PhotoFragment.onActivityResult and the activity's own
	 * onActivityResult insert new images through this field, not through the fragment instance
	 * that received the callback.
	 */
	private static PhotoFragment photoFragment=new PhotoFragment();
	/**
	 * Shown before asynchronous work such as sending, paging or approving, and hidden by the
	 * handler that receives the result.
	 */
	static ProgressBar progressBar=null;
	
	/**
	 * Database helpers shared by every page. initDB builds or rebuilds them, so code calls initDB
	 * before using one.
	 */
	private static DBUserInfo dbUserInfo=null;
	private static DBUserIM dbUserIM=null;
	private static DBSysNofitication dbSysNofitication=null;
	private static DBIMDialog dbIMDialog=null;
	private static DBAndroid dbAndroid=null;
	static DBIMMessage dbIMMessage=null;
	private static DBFriend dbFriend=null;
	private static DBFriendRequest dbFriendRequest=null;
	private static DBBlockList dbBlockList=null;
	
	/**
	 * Account id of the partner, copied from chatUserIM.parentid. A value of 0 or below means the
	 * account is unknown, which makes isFriend true and turns avatar taps into an unknown-user
	 * toast.
	 */
	static int id=0;
	/**
	 * IM user id from the intent's imuserid extra. It is passed to setUnNotification when the
	 * service connects, and compared without regard to case with the target of a forwarded
	 * message.
	 */
	static String imuserid="";
	/**
	 * Primary key of the conversation row, 0 until one exists. It is set in onCreate and then
	 * overwritten from each handled message whose dialog is above 0. It is used to page messages,
	 * find the draft and delete the conversation.
	 */
	private static int dialog=0;
	/**
	 * Partner record. onCreate replaces it with the database row, or fills in userid, usertype 1
	 * and the own service name when no row exists.
	 */
	static UserIM chatUserIM=new UserIM();
	static String chatUserName="";
	private static String chatThumb="";
	/**
	 * Gates sending of TiaoXi items and photos. onCreate seeds it from local data. The SyncFans
	 * friend check, friendship notices (messagetype 5) and a successful approve can change it
	 * while the screen is open.
	 */
	static boolean isFriend=false;
	/**
	 * Read once in onCreate. While it is true, TiaoXi and photo sends stop with a vibration and a
	 * toast.
	 */
	static boolean isBlock=false;
	
	/**
	 * Conversation snapshot loaded in onCreate before its new count is cleared. ChatFragment's
	 * InitHandler reads its newnums to size the first page.
	 */
	private static IMDialog imDialog=new IMDialog();
	/**
	 * The single shared player. playRawSound and playAudio both release the previous player first,
	 * so starting any sound stops the one before it.
	 */
	private static MediaPlayer mediaPlayer=null;
	/**
	 * Remote proxy, null until onServiceConnected and again after onServiceDisconnected. The send
	 * helpers and draft saving call it directly, so they need the binding to have completed.
	 */
	static IElneLioIMService iElneLioIMService=null;
	/**
	 * Created in onCreate. The TiaoXi page posts its own sent messages here, so they get the same
	 * notification-dot update as incoming ones before reaching the chat list.
	 */
	private static NewMessageHandler newMessageHandler=null;
	/**
	 * Shared converter between message content JSON and the BXAudio, BXPhoto, TiaoXi,
	 * FriendRequest and Friend objects used throughout the file.
	 */
	static Gson gson = new Gson();
	
	 /**
	  * Each helper is created when absent and recreated when isDBOK() reports false, so repeated
	  * calls only rebuild what is not ready. dbAndroid is the exception: it has no readiness
	  * check, is built from the context itself rather than from Setting.getDB, and is created only
	  * once.
	  */
	 static void initDB(Context context)
	 {
	     if(dbUserInfo==null || !dbUserInfo.isDBOK())
	    	 dbUserInfo=new DBUserInfo(Setting.getDB(context));
	     if(dbUserIM==null || !dbUserIM.isDBOK())
	         dbUserIM=new DBUserIM(Setting.getDB(context));
	     if(dbSysNofitication==null || !dbSysNofitication.isDBOK())
	         dbSysNofitication=new DBSysNofitication(Setting.getDB(context));
	     if(dbIMDialog==null || !dbIMDialog.isDBOK())
	         dbIMDialog=new DBIMDialog(Setting.getDB(context));
	     if(dbAndroid==null)
	         dbAndroid=new DBAndroid(context);
	     if(dbIMMessage==null || !dbIMMessage.isDBOK())
	         dbIMMessage=new DBIMMessage(Setting.getDB(context));
	     if(dbFriend==null || !dbFriend.isDBOK())
	         dbFriend=new DBFriend(Setting.getDB(context));
	     if(dbFriendRequest==null || !dbFriendRequest.isDBOK())
	         dbFriendRequest=new DBFriendRequest(Setting.getDB(context));
	     if(dbBlockList==null || !dbBlockList.isDBOK())
	         dbBlockList=new DBBlockList(Setting.getDB(context));
	 }
	
	/**
	 * Header views looked up in onCreate. The static handlers reach them through their weak
	 * reference to the activity.
	 */
	private ImageView avatarImageView=null;
	private TextView nameTextView=null;
	private TextView tipTextView=null;
	private ImageView newMessageImageView=null;
	private ImageView networkImageView=null;
	
	/**
	 * Undoes initService. While the proxy is still connected, it calls removeAllUnNotification and
	 * unregisters the callback so binder events stop reaching this screen, then it unbinds.
	 * Nulling the connection makes a repeated pause skip the block, and onResume builds a new one.
	 * Any playing sound is released too.
	 */
	@Override
	protected void onPause() 
	{
		if(elnelioIMServiceConnection!=null)
		{
			try 
			{
				if(iElneLioIMService!=null)
				{
					iElneLioIMService.removeAllUnNotification();
					iElneLioIMService.unregisterCallback(iElneLioIMServiceCallBack);
				}	
			} 
			catch (RemoteException e) 
			{
				e.printStackTrace();
			}
			unbindService(elnelioIMServiceConnection);
			elnelioIMServiceConnection=null;
		}
		closeMediaPlayer();
		super.onPause();
	}
	
	/**
	 * Binds again on every resume, pairing with the unbind in onPause. The proxy and the callback
	 * registration arrive later, in onServiceConnected.
	 */
	@Override
	protected void onResume() 
	{
		initService();
		super.onResume();
	}
	
	/**
	 * Back is used up step by step. It first stops a TiaoXi preview on page 1, then stops a
	 * playing voice message, then returns a non-chat page to the chat page, then hides the emotion
	 * grid. Only when none of these applies is unsent text saved as a draft and the key passed on
	 * to default handling. Other keys go straight to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// A playPos of -1 means no TiaoXi cell is animating. Resetting it and refreshing the
			// adapter pauses the cell that was animating.
			if(viewPager.getCurrentItem()==1 && tiaoXiFragment.playPos>=0)
			{
				tiaoXiFragment.playPos=-1;
				tiaoXiFragment.tiaoXiAdapter.notifyDataSetChanged();
			}
			else if(!Functions.isStringEmpty(chatFragment.playingChatId))
			{
				// Releasing the player alone would leave the row's red playing icon. Clearing
				// playingChatId and refreshing redraws the row.
				closeMediaPlayer();
				chatFragment.playingChatId="";
				chatFragment.chatAdapter.notifyDataSetChanged();
			}
			else if(viewPager.getCurrentItem()!=0)
			{
				// Moves the pager and recolours the tab labels in one call.
				this.updateTab(0, true);
			}
			else
			{
				if(chatFragment.emotionGridView.getVisibility()==View.VISIBLE)
				{
					chatFragment.emotionGridView.setVisibility(View.GONE);
					chatFragment.moreImageView.setBackgroundResource(R.drawable.chat_emotion_toggle_style);
					return true;
				}
				else
				{
					//autosave draft
					if(!Functions.isStringEmpty(chatFragment.contentEditText.getText().toString()))
					{
						// The draft is created through the service as a new message, and its send
						// field is set to 2. When the chat opens again, ChatFragment's InitHandler
						// fetches getDraftIMMessage for the dialog, restores the text into the
						// input and deletes that row.
						initDB(this);
						IMMessage imMessage;
						try 
						{
							imMessage = iElneLioIMService.iNewSendMessage(chatUserIM, IMFunctions.getMessage(chatFragment.contentEditText.getText().toString(), 1));
							dbIMMessage.updateSendById(imMessage.id, 2);
						} 
						catch (RemoteException e) 
						{
							e.printStackTrace();
						}
					}
				}
				// Lets the default back handling run.
				return super.onKeyDown(keyCode, event);
			}
		}
		else
			return super.onKeyDown(keyCode, event);
		// Reached by the first three back branches, which use up the key.
		return true;
	}
	
	/**
	 * Sends a local image to userIM through the service. It needs a thread with a Looper because
	 * of new Handler(), and onCreate must have set progressBar. The 300 ms delay lets the spinner
	 * show before the file copy. The outcome comes later through the callback's sendPhoto, whose
	 * handler hides the spinner; the validation failures below hide it directly.
	 */
	public static void sendPhoto(final UserIM userIM,final String photoPath,final Context context)
	{
		progressBar.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				// Rejects an empty path and a path whose file no longer exists, such as a gallery
				// entry removed since the grid was built.
				if(!photoPath.equals("") && new File(photoPath).exists())
				{
					// Checks the extension only, not the content. For example, IMG_1.JPG becomes
					// jpg and passes, while clip.webp fails with a vibration and a toast.
					String fileExt=FileUtils.getFileExt(photoPath).toLowerCase(Locale.CHINA).trim();
					if(!fileExt.equals("jpg") && !fileExt.equals("jpeg") && !fileExt.equals("bmp") && !fileExt.equals("gif") && !fileExt.equals("png"))
					{
						Vibrator myVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
				        myVibrator.vibrate(300); 
						Toast.makeText(context, "图片格式错误，请选择JPG/BMP/PNG/GIF图片", Toast.LENGTH_LONG).show();
						progressBar.setVisibility(View.GONE);
					}
					else
					{
						// The message points at a private copy named
						// <cacheDir><currentTimeMillis>.<ext>, so the sent item no longer depends
						// on the original file.
						String tmpPath=Env.getCacheDir(context)+System.currentTimeMillis()+"."+fileExt;
						FileUtils.copyFile(photoPath, tmpPath);
						BXPhoto bxPhoto=new BXPhoto();
						bxPhoto.localpath=tmpPath;
						try 
						{
							// Only localpath is filled in. The resulting JSON becomes the photo
							// message content, which the chat rows parse back into BXPhoto.
							iElneLioIMService.iSendPhoto(userIM, IMFunctions.getPhoto(gson.toJson(bxPhoto), 1));
						} 
						catch (RemoteException e) 
						{
							e.printStackTrace();
						}
					}
				}
				else
				{
					Vibrator myVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			        myVibrator.vibrate(300); 
					Toast.makeText(context, "图片文件错误", Toast.LENGTH_LONG).show();
					progressBar.setVisibility(View.GONE);
				}
			}
		}, 300);
	}
	
	/**
	 * Sends a recorded file together with its length in seconds, under the same threading and
	 * spinner rules as sendPhoto. A missing or zero-length file is deleted, reported with a
	 * vibration and a toast, and not sent.
	 */
	public static void sendAudio(final UserIM userIM,final String filePath,final int playTime,final Context context)
	{
		progressBar.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				File upFile=new File(filePath);
				if(upFile.exists() && upFile.length()>0)
				{
					BXAudio bxAudio=new BXAudio();
					bxAudio.localpath=filePath;
					bxAudio.playtime=playTime;
					try 
					{
						// The BXAudio JSON carries localpath and playtime; the rows show playtime
						// as N''.
						iElneLioIMService.iSendAudio(userIM, IMFunctions.getAudio(gson.toJson(bxAudio), 1));
					} 
					catch (RemoteException e) 
					{
						e.printStackTrace();
					}
				}
				else
				{
					upFile.delete();
					Vibrator myVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			        myVibrator.vibrate(300); 
					Toast.makeText(context, "发送失败，录音错误", Toast.LENGTH_LONG).show();
					progressBar.setVisibility(View.GONE);
				}
			}
		}, 300);
	}
	
	private TextView tiaoXiTextView=null;
	private TextView voiceTextView=null;
	private TextView photoTextView=null;
	private TextView deleteTextView=null;
	private TextView approveTextView=null;
	private TextView requestTextView=null;

	/**
	 * Reports the outcome of the approve request on the main thread. what 1 hides the approve
	 * button, -100 shows a network error, and anything else shows a generic failure. The weak
	 * reference lets a closed activity be collected, and the isFinishing check drops results that
	 * arrive after the screen has closed.
	 */
	private static class ApproveHandler extends Handler
	{
		private WeakReference<ChatActivity> chatActivity=null;
		private ChatActivity theChatActivity=null;
		public ApproveHandler(ChatActivity chatActivity)
		{
			this.chatActivity=new WeakReference<ChatActivity>(chatActivity);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			theChatActivity=this.chatActivity.get();
	        if(theChatActivity!=null && !theChatActivity.isFinishing())
	        {
	        	if(msg.what==1)
	        	{
	        		theChatActivity.approveTextView.setVisibility(View.GONE);
	        		Toast.makeText(theChatActivity, "成功通过好友请求", Toast.LENGTH_LONG).show();
	        	}
	        	else if(msg.what==-100)
	        		Toast.makeText(theChatActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
				else
					Toast.makeText(theChatActivity, "通过好友请求失败", Toast.LENGTH_LONG).show();	
				progressBar.setVisibility(View.GONE);
	        }
		}
	}
	
	/**
	 * Chooses between the approve and request buttons, since friendship may have changed. Both are
	 * hidden first. For a non-friend with usertype 1 and a known id, approve appears when a stored
	 * request from the partner to the own account exists; otherwise request appears. Friends,
	 * system users and unknown ids get neither button.
	 */
	private static class InitHandler extends Handler
	{
		private WeakReference<ChatActivity> chatActivity=null;
		private ChatActivity theChatActivity=null;
		public InitHandler(ChatActivity chatActivity)
		{
			this.chatActivity=new WeakReference<ChatActivity>(chatActivity);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			theChatActivity=this.chatActivity.get();
	        if(theChatActivity!=null && !theChatActivity.isFinishing())
	        {
	        	theChatActivity.approveTextView.setVisibility(View.GONE);
	        	theChatActivity.requestTextView.setVisibility(View.GONE);
	        	// Checks isFriend at run time rather than when the message was posted, so
	        	// friendship changes made by the caller just before posting are seen here.
	        	if(!isFriend && chatUserIM.usertype==1 && id>0)
	        	{
	        		initDB(theChatActivity);
	        		if(dbFriendRequest.isFriendRequestExist(id,Setting.userAccount.primid))
	        			theChatActivity.approveTextView.setVisibility(View.VISIBLE);
	        		else
	        			theChatActivity.requestTextView.setVisibility(View.VISIBLE);
	        	}
	        }
		}
	}
	
	/**
	 * Runs on the main thread for each message the service reports for this partner, and for each
	 * TiaoXi sent from the grid. While the chat page is showing, the IM notification count is
	 * reset to 0. The new-message dot then shows only if that count is still above 0.
	 */
	private static class NewMessageHandler extends Handler
	{
		private WeakReference<ChatActivity> chatActivity=null;
		private ChatActivity theChatActivity=null;
		
		public NewMessageHandler(ChatActivity chatActivity)
		{
			this.chatActivity=new WeakReference<ChatActivity>(chatActivity);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			theChatActivity=this.chatActivity.get();
	        if(theChatActivity!=null && !theChatActivity.isFinishing())
	        {
	        	initDB(theChatActivity);
	        	if(viewPager.getCurrentItem()==0)
	        		dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationIM, 0);
	        	if(dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.notificationIM)>0)
	        		theChatActivity.newMessageImageView.setVisibility(View.VISIBLE);
	        	else
	        		theChatActivity.newMessageImageView.setVisibility(View.GONE);
	        	// Always passes what 1, so the chat list treats the message as new whatever code
	        	// reached this handler.
	        	chatFragment.newMessageHandler.obtainMessage(1, msg.obj).sendToTarget();
	        }
		}
	}
	
	/**
	 * what 1 (connected) hides the connection-error icon. Any other value shows it, and tapping
	 * the icon shows a server-error toast.
	 */
	private static class IMConnectedHandler extends Handler
	{
		private WeakReference<ChatActivity> chatActivity=null;
		private ChatActivity theChatActivity=null;
		public IMConnectedHandler(ChatActivity chatActivity)
		{
			this.chatActivity=new WeakReference<ChatActivity>(chatActivity);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			theChatActivity=this.chatActivity.get();
	        if(theChatActivity!=null && !theChatActivity.isFinishing())
			{
				if(msg.what==1)
					theChatActivity.networkImageView.setVisibility(View.GONE);
				else
					theChatActivity.networkImageView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Receives the service's sendAudio result code as what. -100 shows a network toast and other
	 * negative codes show a failure toast. The code and message go on unchanged to ChatFragment's
	 * handler, which appends the message for what 1 and shows a toast for what 2.
	 */
	private static class SendAudioHandler extends Handler
	{
		private WeakReference<ChatActivity> chatActivity=null;
		private ChatActivity theChatActivity=null;
		public SendAudioHandler(ChatActivity chatActivity)
		{
			this.chatActivity=new WeakReference<ChatActivity>(chatActivity);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			theChatActivity=this.chatActivity.get();
	        if(theChatActivity!=null && !theChatActivity.isFinishing())
	        {
		        if(msg.what==-100) 
		        	Toast.makeText(theChatActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
				else if(msg.what<0)
					Toast.makeText(theChatActivity, "语言发送失败", Toast.LENGTH_LONG).show();	
				chatFragment.newMessageHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
				progressBar.setVisibility(View.GONE);
	        }
		}
	}
	
	/**
	 * Same routing as SendAudioHandler, applied to the photo send result, with a photo-specific
	 * failure toast.
	 */
	private static class SendPhotoHandler extends Handler
	{
		private WeakReference<ChatActivity> chatActivity=null;
		private ChatActivity theChatActivity=null;
		public SendPhotoHandler(ChatActivity chatActivity)
		{
			this.chatActivity=new WeakReference<ChatActivity>(chatActivity);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			theChatActivity=this.chatActivity.get();
	        if(theChatActivity!=null && !theChatActivity.isFinishing())
	        {
		        if(msg.what==-100) 
		        	Toast.makeText(theChatActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
				else if(msg.what<0)
					Toast.makeText(theChatActivity, "图片发送失败", Toast.LENGTH_LONG).show();	
				chatFragment.newMessageHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
				progressBar.setVisibility(View.GONE);
	        }
		}
	}
	
	/**
	 * Instance handlers built during construction on the main thread. Their no-argument Handler
	 * constructor ties them to the main looper, so callbacks on binder threads can post UI work to
	 * them.
	 */
	private InitHandler initHandler=new InitHandler(this);
	private IMConnectedHandler imConnectedHandler=new IMConnectedHandler(this);
	
	/**
	 * Created in onCreate, before onResume binds, so onServiceConnected has a callback to
	 * register.
	 */
	private IElneLioIMServiceCallBack iElneLioIMServiceCallBack=null;
	
	/**
	 * Releases and forgets the shared player. With no player it only sets the field to null, so
	 * every stop and error path can call it.
	 */
	static void closeMediaPlayer()
	{
		if(mediaPlayer!=null)
			mediaPlayer.release();
		mediaPlayer=null;
	}
	
	/**
	 * Plays a sound packaged as a raw resource named fileName. An unknown name makes getIdentifier
	 * return 0 and openRawResourceFd throw; the exception is printed and nothing plays. The
	 * listeners release the player once the sound ends or fails.
	 */
	static void playRawSound(String fileName,Context context)
	{
		closeMediaPlayer();
		mediaPlayer = new MediaPlayer();
    	mediaPlayer.setOnCompletionListener(new OnCompletionListener()
		{
			@Override public void onCompletion(MediaPlayer mp) 
			{
				closeMediaPlayer();
			}
		});
	    mediaPlayer.setOnErrorListener(new OnErrorListener()
		{		
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) 
			{
				closeMediaPlayer();
				return false;
			}
		});
		try 
		{
			// The descriptor points at the resource's region inside the package file, hence the
			// explicit offset and length. It can be closed once setDataSource returns.
			AssetFileDescriptor file = context.getResources().openRawResourceFd(context.getResources().getIdentifier(fileName, "raw", context.getPackageName()));
			mediaPlayer.setDataSource(file.getFileDescriptor(),file.getStartOffset(),file.getLength());
			file.close();
			mediaPlayer.setVolume(1, 1);
			// prepare() is synchronous, so the calling thread waits until the data is ready.
			mediaPlayer.prepare();
			mediaPlayer.start();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
	}
	
	/**
	 * The sound is chosen by the item's ogg field, used as a raw resource name.
	 */
	private static void playTiaoXi(TiaoXi tiaoxi,Context context)
	{
		playRawSound(tiaoxi.ogg, context);
	}
	
	/**
	 * Receives the outcome of playAudio: 1 when playback completed, -1 when it failed. Callers
	 * keep the row marked as playing for any value other than 1.
	 */
	public interface PlayedCallBack
	{
		void onPlayed(int result);
	}
    
	/**
	 * Plays a local audio file and reports through playedCallBack, which may be null. Setup errors
	 * such as a missing file are caught, the player is released and -1 is reported before this
	 * method returns. Completion (1) and playback errors (-1) are reported later from the player's
	 * listeners.
	 */
	static void playAudio(String fileName,Context context,final PlayedCallBack playedCallBack)
	{
		try
		{
			closeMediaPlayer();		
	    	mediaPlayer = new MediaPlayer();
	    	mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener()
			{				
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) 
				{
					closeMediaPlayer();
					if(playedCallBack!=null)
						playedCallBack.onPlayed(2);
				}
			});
	    	mediaPlayer.setOnCompletionListener(new OnCompletionListener()
			{
				@Override public void onCompletion(MediaPlayer mp) 
				{
					closeMediaPlayer();	
					if(playedCallBack!=null)
						playedCallBack.onPlayed(1);
				}
			});
		    mediaPlayer.setOnErrorListener(new OnErrorListener()
			{		
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) 
				{
					closeMediaPlayer();
					if(playedCallBack!=null)
						playedCallBack.onPlayed(-1);
					return false;
				}
			});
	    	FileInputStream fileInputStream = new FileInputStream(new File(fileName));
	    	// The player takes over the descriptor, so the stream can be closed right after
	    	// setDataSource.
	    	mediaPlayer.setDataSource(fileInputStream.getFD());
	    	fileInputStream.close();
	    	mediaPlayer.setVolume(1, 1);
	    	mediaPlayer.prepare();
	    	mediaPlayer.start();
		}
		catch(Exception e)
		{
			closeMediaPlayer();
			if(playedCallBack!=null)
				playedCallBack.onPlayed(-1);
			e.printStackTrace();
		}
	}
	
	/**
	 * Non-null only between initService and onPause. onPause uses it to tell whether there is
	 * anything to unbind.
	 */
	private ServiceConnection elnelioIMServiceConnection=null;
	
	/**
	 * Binds by action with an explicit package, because newer Android releases reject implicit
	 * intents for services. Once connected, it wraps the binder, cancels the notification with id
	 * 1, calls setUnNotification for this chat and registers the callback. A RemoteException there
	 * is printed and leaves the screen without live events.
	 */
	private void initService()
	{
    	elnelioIMServiceConnection=new ServiceConnection()
    	{
			@Override public void onServiceDisconnected(ComponentName name) 
			{
				iElneLioIMService=null;
			}
			@Override public void onServiceConnected(ComponentName name,IBinder service) 
			{
				try 
				{ 
					iElneLioIMService=IElneLioIMService.Stub.asInterface(service); 
					((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
					iElneLioIMService.setUnNotification(imuserid,1);
					iElneLioIMService.registerCallback(iElneLioIMServiceCallBack);
				} 
				catch (RemoteException e) { e.printStackTrace(); }
			}
    		
    	};
    	Intent startintent = new Intent("com.elnelio.IElneLioIMService").setPackage("com.elnelio");
    	bindService(startintent,elnelioIMServiceConnection,Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Validates the partner; derives friendship, block state, name and avatar; marks the
	 * conversation read; wires views and listeners; builds the pager; and finally posts
	 * InitHandler. The static fields set here are read by fragments and handlers that run later on
	 * the main thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		getSupportActionBar().hide();
		
		// An empty id, or the own id, ends the screen at once. Returning here leaves every static
		// field with its previous value.
		imuserid=this.getIntent().getStringExtra("imuserid");
		if(Functions.isStringEmpty(imuserid) || imuserid.equals(Setting.userIM.userid))
		{
			Toast.makeText(this, "无效聊天", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		initDB(this);
		// When no row exists (primid 0 or below), a minimal record is built so sending still has a
		// userid, usertype 1 and the own servicename.
		chatUserIM=dbUserIM.getInfoArrByUserId(imuserid);
		if(chatUserIM.primid<=0)
		{
			chatUserIM.userid=imuserid;
			chatUserIM.usertype=1;
			chatUserIM.servicename=Setting.userIM.servicename;
		}	
		id=chatUserIM.parentid;
		// System users (usertype 3), unknown accounts and relation 2 count as friends. Example:
		// usertype 1, id 42 and relation 1 give false; only the SyncFans check below, a friendship
		// notice or approving can turn it true.
		if(chatUserIM.usertype==3 || id<=0 || dbFriend.getRelation(Setting.userAccount.primid, id)==2)
			isFriend=true;
		else
			isFriend=false;
		
		// Only ordinary users with a known id are checked with the server. The callback sets
		// isFriend when both directions report isfriend 1 and clears it otherwise. A result other
		// than 1 leaves the local value.
		if(chatUserIM.usertype==1 && id>0)
		{
			SyncFans syncFans=new SyncFans(Setting.homeURL,Setting.encoding,this);
			syncFans.friend(id);
			syncFans.setOnFriendCallBack(new SyncFans.FriendCallBack()
			{
				@Override
				public void OnFriendCallBack(int result,Friend friend,Friend theFriend)
				{
					if(result==1)
					{
						if(friend.isfriend==1 && theFriend.isfriend==1)
							isFriend=true;
						else
							isFriend=false;
					}
				}
			});
		}
		isBlock=dbBlockList.isBlock(Setting.userAccount.primid, id);
		
		// Falls back to an id derived from the IM user id when no user name is stored.
		chatUserName=dbUserInfo.getUserName(id);
		if(Functions.isStringEmpty(chatUserName))
			chatUserName=IMFunctions.getIdByIMUserId(imuserid);
		chatThumb=dbUserInfo.getUserAvatar(id,3);
		
		// Opening the chat counts as reading it. For an existing dialog, message status and read
		// flags are updated and its new-message count is cleared. imDialog was loaded before the
		// clear, so its newnums still sizes the first page.
		imDialog=dbIMDialog.getInfoArr(Setting.userAccount.primid, 1, id, 1);
		dialog=imDialog.primid;
		if(dialog>0)
		{
			dbIMMessage.updateStatusByDialog(dialog, -1, 1);
			dbIMMessage.updateReadByDialog(dialog, 1);
			dbIMDialog.setEmptyNewNumsByPrimid(dialog);
		}
 
		avatarImageView=(ImageView)findViewById(R.id.chat_activity_avatar);
		nameTextView=(TextView)findViewById(R.id.chat_activity_name);
		viewPager=(ViewPager)findViewById(R.id.chat_activity_viewpager);
		progressBar=(ProgressBar)findViewById(R.id.chat_activity_progress);
		tiaoXiTextView=(TextView)findViewById(R.id.chat_activity_tiaoxi);
		voiceTextView=(TextView)findViewById(R.id.chat_activity_voice);
		photoTextView=(TextView)findViewById(R.id.chat_activity_photo);
		deleteTextView=(TextView)findViewById(R.id.chat_activity_delete);
		approveTextView=(TextView)findViewById(R.id.chat_activity_approve);
		requestTextView=(TextView)findViewById(R.id.chat_activity_request);
		newMessageImageView=(ImageView)findViewById(R.id.chat_activity_notification);
		networkImageView=(ImageView)findViewById(R.id.chat_activity_connecterror);
		tipTextView=(TextView)findViewById(R.id.chat_activity_tip);
		
		newMessageHandler=new NewMessageHandler(this);
		// Service callbacks run on binder threads, so UI changes are posted to handlers. The stub
		// is built here on the main thread, so its own send handlers are tied to the main looper
		// as well.
		iElneLioIMServiceCallBack=new IElneLioIMServiceCallBack.Stub()
		{
			private SendPhotoHandler sendPhotoHandler=new SendPhotoHandler(ChatActivity.this);
			private SendAudioHandler sendAudioHandler=new SendAudioHandler(ChatActivity.this);
			@Override
			public void networkStatus(boolean isConnected)throws RemoteException 
			{
				// 1 for connected and -1 otherwise, as IMConnectedHandler expects.
				imConnectedHandler.obtainMessage(isConnected?1:-1).sendToTarget();	
			}
			
			@Override
			public void newMessage(IMMessage imMessage) throws RemoteException 
			{
				// Only app-1 messages from this partner's account are handled; messages for other
				// conversations are ignored by this screen.
				if(imMessage.app==1 && imMessage.chatuserprimid==id)
				{
					Vibrator myVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	    	        myVibrator.vibrate(100); 
	    	        // A messagetype 5 notice changes friendship. Contenttype 4 (approved) sets isFriend,
	    	        // 2 (unfollowed) clears it. The init handler then redraws the approve and request buttons.
	    	        if(imMessage.messagetype==5)
	    	        {
	    	        	if(imMessage.contenttype==4)
		        			isFriend=true;
		        		else if(imMessage.contenttype==2)
		        			isFriend=false;
	    	        	initHandler.obtainMessage().sendToTarget();
	    	        }
	    	        // Adopts the message's dialog, so a conversation that had no row when the
	    	        // screen opened gets one. Its new count is cleared because the message is
	    	        // shown now.
	    	        dialog=imMessage.dialog;	
	    	        initDB(ChatActivity.this);
	    	        dbIMDialog.setEmptyNewNumsByPrimid(dialog);
					newMessageHandler.obtainMessage(1, imMessage).sendToTarget();
				}							
			}
			
			@Override
			public void syncUserInfoByIMUserId() throws RemoteException 
			{
				
			}
			
			@Override
			public void sendPhoto(int result, IMMessage imMessage)throws RemoteException 
			{
				// The service's result code becomes what, and SendPhotoHandler interprets it.
				sendPhotoHandler.obtainMessage(result, imMessage).sendToTarget();
			}
			
			@Override
			public void sendAudio(int result, IMMessage imMessage)throws RemoteException 
			{
				sendAudioHandler.obtainMessage(result, imMessage).sendToTarget();
			}
		};
		
		Setting.imageLoader.displayImage(chatThumb, avatarImageView,Setting.displayImageOptionsForTopThumb);
		nameTextView.setText(chatUserName);
		// Insertion order fixes the page indices used everywhere else: 0 chat, 1 TiaoXi, 2 voice,
		// 3 photo.
		tabFragmentPagerAdapter=new TabFragmentPagerAdapter(getSupportFragmentManager());
		tabFragmentPagerAdapter.getFragments().add(chatFragment);
		tabFragmentPagerAdapter.getFragments().add(tiaoXiFragment);
		tabFragmentPagerAdapter.getFragments().add(voiceFragment);
		tabFragmentPagerAdapter.getFragments().add(photoFragment);
		viewPager.setAdapter(tabFragmentPagerAdapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener()
		{		
			@Override public void onPageSelected(int position) 
			{
				// positive is false because the pager has already moved; passing true would set
				// the same page again.
				updateTab(position, false);
			}
			@Override public void onPageScrolled(int arg0, float arg1, int arg2) { }
			@Override public void onPageScrollStateChanged(int position) { }
		});
		avatarImageView.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				// When the screen was opened from a profile (fromprofile 1), finishing returns to
				// that profile instead of stacking another. Otherwise system accounts (usertype 3)
				// open ProfileSysActivity and other accounts open ProfileActivity.
				if(ChatActivity.this.getIntent().getIntExtra("fromprofile",0)==1)
					finish();
				else
				{
					if(id>0)
					{
						if(chatUserIM.usertype==3)
						{
							Intent intent=new Intent(ChatActivity.this,ProfileSysActivity.class);
							intent.putExtra("id",id);
							intent.putExtra("fromchat",1);
							startActivity(intent);
						}
						else
						{
							Intent intent=new Intent(ChatActivity.this,ProfileActivity.class);
							intent.putExtra("id",id);
							intent.putExtra("fromchat",1);
							startActivity(intent);
						}
					}
					else
						Toast.makeText(ChatActivity.this, "未知用户", Toast.LENGTH_LONG).show();
				}
			}
		});
		nameTextView.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				updateTab(0, true);
			}
		});
		tiaoXiTextView.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				updateTab(1, true);
			}
		});
		voiceTextView.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				updateTab(2, true);
			}
		});
		photoTextView.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				updateTab(3,true);
			}
		});
		// Deletion needs two taps within 2000 ms. The first tap vibrates, shows a confirmation
		// toast, records the time and turns the label black for two seconds. Example: taps at 0 ms
		// and 1500 ms delete; taps at 0 ms and 2500 ms only show the prompt again. lastClickTime
		// starts at 0, so a first tap always prompts.
		deleteTextView.setOnClickListener(new OnClickListener()
		{
			private long lastClickTime=0;
			private TextView thisTextView=null;
			@Override
			public void onClick(View v) 
			{
				if((System.currentTimeMillis()-lastClickTime)<=2000)
				{
					initDB(ChatActivity.this);
					IMDialog imDialog=ChatActivity.dbIMDialog.getInfoArrByPrimid(dialog);
					IMMessage imMessage;
					// Up to imDialog.nums messages are loaded so their audio and photo files can
					// be removed. The database deletes that follow do not depend on this list.
					List<IMMessage> imMessageList=ChatActivity.dbIMMessage.getListByDialog(dialog, 0, imDialog.nums, 1);
					for(int i=0;i<imMessageList.size();i++)
					{
						imMessage=imMessageList.get(i);
						// Content that is not JSON has no file to remove. messagetype 3 carries
						// BXAudio and messagetype 4 carries BXPhoto, each with a localpath.
						if(Functions.isJson(imMessage.content))
						{
							if(imMessage.messagetype==3)
							{
								BXAudio audio=gson.fromJson(imMessage.content,BXAudio.class);
								File file=new File(audio.localpath);
								file.delete();
							}
							else if(imMessage.messagetype==4)
							{
								BXPhoto photo=gson.fromJson(imMessage.content,BXPhoto.class);
								File file=new File(photo.localpath);
								file.delete();
							}
						}
					}
					ChatActivity.dbIMMessage.deleteByDialog(dialog);
					ChatActivity.dbIMDialog.deleteByPrimid(dialog);
					finish();
				}
				else
				{
					Vibrator myVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			        myVibrator.vibrate(300); 
			        lastClickTime=System.currentTimeMillis();
					Toast.makeText(ChatActivity.this, "再按一次删除该对话", Toast.LENGTH_LONG).show();
					thisTextView=(TextView)v;
					thisTextView.setTextColor(Color.rgb(0,0,0));
					new Handler().postDelayed(new Runnable()
					{@Override
					public void run() 
					{
						thisTextView.setTextColor(Color.rgb(153,153,153));
					}}, 2000);
				}
			}
		});
		networkImageView.setOnClickListener(new OnClickListener()
		{@Override
		public void onClick(View v)
		{
			Toast.makeText(ChatActivity.this, "连接服务器错误", Toast.LENGTH_LONG).show();
		}});
		requestTextView.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				// Hands the partner id to RequestActivity. The activity's onActivityResult reposts
				// InitHandler after that screen returns.
				Intent intent=new Intent(ChatActivity.this,RequestActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		// InitHandler offers approving only when a stored request exists. The spinner shows before
		// the network call. On result 1, the screen treats the partner as a friend and sends an
		// approval message whose content is the JSON of both directions' friend rows.
		// ApproveHandler then reports the result on the main thread, whatever it was.
		approveTextView.setOnClickListener(new OnClickListener()
		{			
			private ApproveHandler approveHandler=new ApproveHandler(ChatActivity.this);
			@Override
			public void onClick(View v) 
			{
				progressBar.setVisibility(View.VISIBLE);
				SyncFans syncFans=new SyncFans(Setting.homeURL,Setting.encoding,ChatActivity.this);
				syncFans.approve(Setting.userAccount.primid, id);
				syncFans.setOnApproveCallBack(new SyncFans.ApproveCallBack()
				{
					@Override
					public void OnApproveCallBack(int result, Friend friend,UserIM userIM)
					{
						if(result==1)
						{
							isFriend=true;
							List<Friend> friends=new ArrayList<Friend>();
							friends.add(dbFriend.getInfoArr(Setting.userAccount.primid,id));
							friends.add(dbFriend.getInfoArr(id,Setting.userAccount.primid));
							try {
								iElneLioIMService.iSendMessage(iElneLioIMService.iNewSendMessage(userIM, IMFunctions.getFansApprove(gson.toJson(friends))));
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						approveHandler.obtainMessage(result).sendToTarget();
					}
				});
			}
		});
		
		// Posted rather than called, so the approve/request choice runs after onCreate returns,
		// using the isFriend value derived above.
		initHandler.obtainMessage().sendToTarget();
	}
	
	private TabFragmentPagerAdapter tabFragmentPagerAdapter=null;
	
	/**
	 * Unlike chatFragment and photoFragment, these are created anew for each activity.
	 */
	private TiaoXiFragment tiaoXiFragment=new TiaoXiFragment();
	private VoiceFragment voiceFragment=new VoiceFragment();
	
	/**
	 * Grid of TiaoXi items from Setting.getTiaoXis(); tapping a cell sends that item to the
	 * partner.
	 */
	public static class TiaoXiFragment extends Fragment
    {
    	private GridView gridView=null;
    	
    	TiaoXiAdapter tiaoXiAdapter=new TiaoXiAdapter();
    	
    	/**
    	 * Index of the animating cell, or -1 for none. The back key resets it.
    	 */
    	int playPos=-1;
    	
    	class TiaoXiAdapter extends BaseAdapter
        {
        	List<TiaoXi> tiaoXiList=new ArrayList<TiaoXi>();
        	
        	public TiaoXiAdapter()
        	{
        		tiaoXiList=Setting.getTiaoXis();
        	}
        	
        	@Override
			public int getCount() 
			{
				return tiaoXiList.size();
			}
			@Override
			public Object getItem(int position) 
			{
				return tiaoXiList.get(position);
			}
			@Override
			public long getItemId(int position) 
			{
				return position;
			}
			/**
			 * Views are reused through convertView. API 13 and below use the GifView layout and
			 * newer ones use GifMovieView. Both load the raw resource named by the item's gif
			 * field, and only the cell at playPos animates.
			 */
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) 
			{	
				if(android.os.Build.VERSION.SDK_INT<=13)
				{
					if(convertView==null)
					{
						convertView=getActivity().getLayoutInflater().inflate(R.layout.layer_chat_tiaoxi_api_8, parent,false);	
					}
					GifView gifView=(GifView)convertView.findViewById(R.id.chattixoxi_layer_gif);
					gifView.setGif(getActivity().getResources().getIdentifier(tiaoXiList.get(position).gif, "raw", getActivity().getPackageName()),DisplayUtil.dip2px(getActivity(), 60),DisplayUtil.dip2px(getActivity(), 60));
					if(playPos==position)
					{
						gifView.play();
					}
					else
						gifView.stop();
					
					gifView.setOnClickListener(new OnClickListener()
					{
						@Override public void onClick(View v) 	
						{
							tiaoXi(tiaoXiList.get(position),imuserid);
						}
					});
				}
				else
				{
					if(convertView==null)
					{
						convertView=getActivity().getLayoutInflater().inflate(R.layout.layer_chat_tiaoxi, parent,false);
					}
					GifMovieView gifMovieView=(GifMovieView)convertView.findViewById(R.id.chattixoxi_layer_gif);
					gifMovieView.setMovieResource(getActivity().getResources().getIdentifier(tiaoXiList.get(position).gif, "raw", getActivity().getPackageName()));
					if(playPos==position)
					{
						gifMovieView.setPaused(false);
					}
					else
						gifMovieView.setPaused(true);
					
					gifMovieView.setOnClickListener(new OnClickListener()
					{
						@Override public void onClick(View v) 	
						{
							tiaoXi(tiaoXiList.get(position),imuserid);
						}
					});
				}
				return convertView;
			}
        }
    	
        /**
         * Sending needs a friend who is not blocked; otherwise a vibration and a toast explain the
         * refusal. On success it switches to the chat page, plays the item's sound locally, and
         * creates and sends the message through the service. It then posts the message to
         * ChatActivity's static newMessageHandler, which updates the dot and forwards it to the
         * chat list.
         */
        public void tiaoXi(TiaoXi tiaoXi,String toIMUserId)
        {
        	if(!isFriend)
        	{
        		Vibrator myVibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		        myVibrator.vibrate(300); 
        		Toast.makeText(getActivity(), "调戏失败，该用户只接收好友信息", Toast.LENGTH_LONG).show();
        	}
        	else if(isBlock)
        	{
        		Vibrator myVibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    	        myVibrator.vibrate(300); 
        		Toast.makeText(getActivity(), "发送失败，该用户在你的黑名单中", Toast.LENGTH_LONG).show();
        	}
        	else
        	{
        		viewPager.setCurrentItem(0);
	        	playTiaoXi(tiaoXi,getActivity());
	        	IMMessage imMessage;
				try {
					imMessage = ChatActivity.iElneLioIMService.iNewSendMessage(chatUserIM, IMFunctions.getTiaoXi(gson.toJson(tiaoXi), 1));
					ChatActivity.iElneLioIMService.iSendMessage(imMessage);
					newMessageHandler.obtainMessage(1, imMessage).sendToTarget();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
        	}
        }
      
        @Override
    	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) 
    	{
    		View rootView=inflater.inflate(R.layout.fragment_chat_tiaoxi, container,false);
    		gridView=(GridView)rootView.findViewById(R.id.chatke_fragment_list);
    		gridView.setAdapter(tiaoXiAdapter);
    		return rootView;
    	}
    }
	
	/**
	 * Push-to-talk page. Pressing the button starts RecMicToMp3 into the cache directory, and a
	 * one-second Timer counts playTime and shows it. Releasing sends the file through sendAudio
	 * unless fewer than two ticks have passed.
	 */
	public static class VoiceFragment extends Fragment
    {
    	private LinearLayout secondLinearLayout=null;
    	private TextView secondTextView=null;
    	private ImageView buttonImageView=null;
    	
		/**
		 * Non-null while a recording runs. The touch handler uses it to decide whether a press
		 * starts a recording and whether a release sends one.
		 */
		RecMicToMp3 recMicToMp3=null;
		/**
		 * Directory and file name of the current or last recording; joined, they give the path
		 * that is sent or deleted.
		 */
		String filePath="";
		String fileName="";
		
		/**
		 * Ticks counted by the Timer, incremented on the Timer's thread and read on the main
		 * thread when the button is released.
		 */
		int playTime=0;
		private Timer timer = null;
		
		TimerHandler timerHandler=new TimerHandler(this);
		RecordHandler recordHandler=new RecordHandler(this);
		
		/**
		 * Stops the recorder and clears the field, so the next press can start a new recording.
		 */
		final void stopRecord()
		{
			if(recMicToMp3!=null)
			{
				recMicToMp3.stop();
				recMicToMp3=null;
			}
		}
		
		/**
		 * Posts -1 so TimerHandler hides the seconds overlay, then cancels the timer. Nothing
		 * happens when no timer runs.
		 */
		final void stopTimer()
		{
			if(timer!=null)
			{
				timerHandler.obtainMessage(-1).sendToTarget();
				timer.cancel();
				timer.purge();
				timer=null;
			}
		}
    	
		/**
		 * Reacts to recorder states on the main thread. what 0 keeps the screen on, resets
		 * playTime and starts the timer. Any other value removes the keep-screen-on flag, and
		 * values 2 to 8 also stop recording and delete the file with a toast about the recording
		 * permission. The -1, -3 and 1 posted by the touch handler only clear the flag.
		 */
		static class RecordHandler extends Handler
		{
			private WeakReference<VoiceFragment> voiceFragment=null;
			VoiceFragment theVoiceFragment=null;
			
			public RecordHandler(VoiceFragment voiceFragment)
			{
				this.voiceFragment=new WeakReference<VoiceFragment>(voiceFragment);
			}
			
			@Override
			public void handleMessage(Message msg) 
			{
				theVoiceFragment=this.voiceFragment.get();
		        if(theVoiceFragment!=null && theVoiceFragment.getActivity()!=null && !theVoiceFragment.getActivity().isFinishing())
		        {
				if(msg.what==0)
					theVoiceFragment.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				else
					theVoiceFragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
				if(msg.what==0)//ready
				{
					theVoiceFragment.playTime=0;
					theVoiceFragment.timer = new Timer();
					// Starts with no delay and repeats every 1000 ms, so the first tick reports 1
					// at once and tick N arrives about N-1 seconds after the press.
					theVoiceFragment.timer.schedule(new TimerTask() 
				    { 
				      @Override 
				      public void run() 
				      {
				    	theVoiceFragment.playTime++;  
				    	theVoiceFragment.timerHandler.obtainMessage(theVoiceFragment.playTime).sendToTarget();
				      } 
				    }, 0, 1000);
				}
				else if(msg.what>=2 && msg.what<=8)//error
				{
					theVoiceFragment.stopTimer();
					theVoiceFragment.stopRecord();
					// A failed recording leaves no partial file behind.
					File upFile=new File(theVoiceFragment.filePath+theVoiceFragment.fileName);
			        upFile.delete();
					Toast.makeText(theVoiceFragment.getActivity(), "录音失败，请确认是否允许录音", Toast.LENGTH_LONG).show();
				}
		        }
			}
		}
		
		/**
		 * Draws the seconds overlay. A negative value hides it. For a tick, a button that is no
		 * longer pressed stops recording and the timer, which catches releases the touch listener
		 * missed. At 50 the text turns orange with a vibration, and values up to 1 reset it to
		 * white for a new recording. After three ticks the text reads 3''.
		 */
		static class TimerHandler extends Handler
		{
			private WeakReference<VoiceFragment> voiceFragment=null;
			private VoiceFragment theVoiceFragment=null;
			
			public TimerHandler(VoiceFragment voiceFragment)
			{
				this.voiceFragment=new WeakReference<VoiceFragment>(voiceFragment);
			}
			
			@Override
			public void handleMessage(Message msg) 
			{
				theVoiceFragment=this.voiceFragment.get();
		        if(theVoiceFragment!=null && theVoiceFragment.getActivity()!=null && !theVoiceFragment.getActivity().isFinishing())
		        {
					if(msg.what<0)
					{
						theVoiceFragment.secondTextView.setText("");	
						theVoiceFragment.secondLinearLayout.setVisibility(View.GONE);
					}
					else
					{
						if(!theVoiceFragment.buttonImageView.isPressed())
						{
							theVoiceFragment.stopRecord();
							theVoiceFragment.stopTimer();
						}
						if(msg.what==50)
						{
							theVoiceFragment.secondTextView.setTextColor(Color.rgb(255,98,7));
							Vibrator myVibrator = (Vibrator)theVoiceFragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
					        myVibrator.vibrate(300); 
						}
						if(msg.what<=1)
							theVoiceFragment.secondTextView.setTextColor(Color.rgb(255,255,255));
						theVoiceFragment.secondLinearLayout.setVisibility(View.VISIBLE);
						theVoiceFragment.secondTextView.setText(new StringBuilder().append(msg.what).append("''").toString());
					}
		        }
			}
		}

		@Override
    	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) 
    	{
			View rootView=inflater.inflate(R.layout.fragment_chat_voice, container,false);
			secondLinearLayout=(LinearLayout)rootView.findViewById(R.id.chat_voice_second_outline);
	        secondTextView=(TextView)rootView.findViewById(R.id.chat_voice_second);
	        buttonImageView=(ImageView)rootView.findViewById(R.id.chat_voice_button);
	        
	        // Returning true marks the long press as handled, so holding the button to record
	        // triggers nothing else.
	        buttonImageView.setOnLongClickListener(new OnLongClickListener()
	        {@Override
	        public boolean onLongClick(View v) {return true;}});
	        // Every branch returns false, so the ImageView still handles the event itself and
	        // keeps its pressed state up to date; TimerHandler checks that state on each tick.
	        buttonImageView.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					if(event.getAction()==MotionEvent.ACTION_UP)
					{
						// A release with no recording running only clears the keep-screen-on flag
						// through RecordHandler.
						if(recMicToMp3==null)
						{
							recordHandler.obtainMessage(1).sendToTarget();
							return false;
						}
						// Recordings below two ticks are discarded. Example: releasing after the
						// first tick (playTime 1) deletes the file with a too-short toast;
						// releasing after the second tick (playTime 2) sends it with playTime 2.
						if(playTime<2)
						{
							stopRecord();
							stopTimer();
							File upFile=new File(filePath+fileName);
					        upFile.delete();
							Toast.makeText(getActivity(), "录音太短", Toast.LENGTH_LONG).show();
							return false;
						}
						// The timer and recorder stop before sending, so the file is finished and
						// playTime no longer changes.
						stopTimer();
						stopRecord();
						sendAudio(chatUserIM, filePath+fileName, playTime, getActivity());
					}		
					else if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						// Without RECORD_AUDIO, the press only triggers the permission request
						// (code 0x01); the user must press again after granting.
						if(ContextCompat.checkSelfPermission(getActivity(),  android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
						{
							ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.RECORD_AUDIO},0x01);
							return false;
						}
						if(recMicToMp3!=null)
							return false;
						filePath=Env.getCacheDir(getActivity());
						// Each recording gets a new name from the current time plus
						// Setting.extension, so earlier recordings are not overwritten.
						fileName=new StringBuilder().append(System.currentTimeMillis()).append(Setting.extension).toString();
						try 
						{
							// Failures reported by the recorder and exceptions from starting it
							// take the same path: stop, delete the partial file and post -1.
							recMicToMp3=new RecMicToMp3(filePath,fileName,new RecMicToMp3.ErrorCallBack()
							{
								@Override
								public void onErrorCallBack(String result) 
								{
									stopRecord();
									stopTimer();
									File upFile=new File(filePath+fileName);
							        upFile.delete();
									recordHandler.obtainMessage(-1).sendToTarget();
								}
							});
							recMicToMp3.start();
							// what 0 starts the timer and keeps the screen on only after start()
							// has returned.
							recordHandler.obtainMessage(0).sendToTarget();
						} 
						catch (Exception e) 
						{
							stopRecord();
							stopTimer();
							File upFile=new File(filePath+fileName);
					        upFile.delete();
							recordHandler.obtainMessage(-1).sendToTarget();
						}
					}
					else
					{
						// Other actions, such as MOVE, leave a running recording alone. With no
						// recording running, they go through the stop path and post -3.
						if(recMicToMp3!=null)
							return false;
						stopRecord();
						stopTimer();
						File upFile=new File(filePath+fileName);
				        upFile.delete();
						recordHandler.obtainMessage(-3).sendToTarget();
					}
					return false;
				}
			});
    		return rootView;
    	}
    }
	
	/**
	 * Shows the selected page's label in black and greys the others, and sets the hint line for
	 * the voice and photo pages. Returning to chat clears the IM notification count and hides the
	 * dot if it was showing. positive also moves the pager; the page listener passes false.
	 */
	private void updateTab(int position,boolean positive)
	{
		if(position==1) //TiaoXi
		{
			nameTextView.setTextColor(Color.rgb(153,153,153));
			tiaoXiTextView.setTextColor(Color.rgb(0,0,0));
        	voiceTextView.setTextColor(Color.rgb(153,153,153));
        	photoTextView.setTextColor(Color.rgb(153,153,153));
        	tipTextView.setText("");
		}
		else if(position==2) //Voice
		{
			nameTextView.setTextColor(Color.rgb(153,153,153));
			tiaoXiTextView.setTextColor(Color.rgb(153,153,153));
			voiceTextView.setTextColor(Color.rgb(0,0,0));
			photoTextView.setTextColor(Color.rgb(153,153,153));
			tipTextView.setText("按住说话，松开发送");
		}
		else if(position==3) //Photo
		{
			nameTextView.setTextColor(Color.rgb(153,153,153));
			tiaoXiTextView.setTextColor(Color.rgb(153,153,153));
        	voiceTextView.setTextColor(Color.rgb(153,153,153));
        	photoTextView.setTextColor(Color.rgb(0,0,0));
        	tipTextView.setText("长按图片可浏览、编辑");
		}
		else //chat
		{
			nameTextView.setTextColor(Color.rgb(0,0,0));
			tiaoXiTextView.setTextColor(Color.rgb(153,153,153));
        	voiceTextView.setTextColor(Color.rgb(153,153,153));
        	photoTextView.setTextColor(Color.rgb(153,153,153));
        	tipTextView.setText("");
			if(newMessageImageView.getVisibility()==View.VISIBLE)
			{
				dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationIM, 0);
				newMessageImageView.setVisibility(View.GONE);
			}
		}
		if(positive)
			viewPager.setCurrentItem(position);
	}
	
	/**
	 * Message list page with a text input and an emotion grid. Its list, paging state and handlers
	 * live in this shared instance. Messages come from the database in pages, and new ones are
	 * appended through NewMessageHandler.
	 */
	public static class ChatFragment extends Fragment
    {
    	private ListView listView=null;
    	private TextView notFoundTextView=null;
    	ImageView moreImageView=null;
    	private ImageView sendImageView=null;
    	EditText contentEditText=null;
    	
    	GridView emotionGridView=null;
    	
    	/**
    	 * Held oldest first. Each loaded page is reversed and inserted at the front, and new
    	 * messages are added at the end.
    	 */
    	List<IMMessage> imMessageList=new ArrayList<IMMessage>();
    	/**
    	 * Id of the message whose voice or TiaoXi is playing, empty for none. Rows compare their
    	 * id with it to draw the red icon or the large animation.
    	 */
    	String playingChatId="";
    	/**
    	 * Set once a page returns fewer rows than were asked for, which blocks further loads until
    	 * InitHandler resets it.
    	 */
    	boolean noMoreData=false;
    	
    	/**
    	 * Page size for loading older messages, and the upper limit for the first page.
    	 */
    	private int offset=30;
    	
    	ChatAdapter chatAdapter=new ChatAdapter();
    	
    	private InitHandler initHandler=new InitHandler(this);
    	ScrollHandler scrollHandler=new ScrollHandler(this);
    	NewMessageHandler newMessageHandler=new NewMessageHandler(this);
    	
    	/**
    	 * Loads the next older page by reloading from the newest message with a larger count;
    	 * msg.what is the number of rows shown before. Example: with 30 shown it asks for 60. If
    	 * 60 come back, selection 29 puts the previous top row just below the new ones. If only 45
    	 * come back, noMoreData is set and the selection is 14.
    	 */
    	static class ScrollHandler extends Handler
    	{
    		private WeakReference<ChatFragment> chatFragment=null;
    		private ChatFragment theChatFragment=null;
    		
    		public ScrollHandler(ChatFragment chatFragment)
    		{
    			this.chatFragment=new WeakReference<ChatFragment>(chatFragment);
    		}
    		
    		@Override
    		public void handleMessage(Message msg) 
    		{
    			theChatFragment=this.chatFragment.get();
    	        if(theChatFragment!=null && theChatFragment.getActivity()!=null && !theChatFragment.getActivity().isFinishing())
    	        {
					theChatFragment.loadList(0,msg.what+theChatFragment.offset);
					theChatFragment.chatAdapter.notifyDataSetChanged();
					if(theChatFragment.imMessageList.size()<msg.what+theChatFragment.offset)
						theChatFragment.noMoreData=true;
					theChatFragment.listView.setSelection(theChatFragment.imMessageList.size()-msg.what-1);
					progressBar.setVisibility(View.GONE);
    	        }
    		}
    	}
    	
    	/**
    	 * Builds the first page, scrolls it to the bottom and restores any draft for the dialog.
    	 */
    	private static class InitHandler extends Handler
    	{
			private WeakReference<ChatFragment> chatFragment=null;
    		private ChatFragment theChatFragment=null;
    		
    		public InitHandler(ChatFragment chatFragment)
    		{
    			this.chatFragment=new WeakReference<ChatFragment>(chatFragment);
    		}
    		
    		@Override
    		public void handleMessage(Message msg) 
    		{
    			theChatFragment=this.chatFragment.get();
    	        if(theChatFragment!=null && theChatFragment.getActivity()!=null && !theChatFragment.getActivity().isFinishing())
    	        {
    	        	progressBar.setVisibility(View.VISIBLE);
    	    		theChatFragment.noMoreData=false;
    	    		// The first page holds max(5, imDialog.newnums), capped at offset. Example:
    	    		// newnums 12 loads 12, newnums 50 loads 30, and newnums 0 loads 5.
    	    		int loadNums=5;
    				if(imDialog.newnums>loadNums)
    					loadNums=imDialog.newnums;
    				if(loadNums>theChatFragment.offset)
    					loadNums=theChatFragment.offset;
					theChatFragment.loadList(0,loadNums);
					theChatFragment.chatAdapter.notifyDataSetChanged();
					theChatFragment.listView.setSelection(theChatFragment.listView.getAdapter().getCount()-1);
					// A draft found for the dialog fills the input with emotion spans and puts the
					// cursor at the end. The draft row is then deleted, so it is restored only
					// once.
					IMMessage imMessage=dbIMMessage.getDraftIMMessage(dialog);
					if(!Functions.isStringEmpty(imMessage.id))
					{
						theChatFragment.contentEditText.setText(ChatEmotion.formatWithEmotion(imMessage.content,Setting.getEmotions(),theChatFragment.getActivity(),Setting.getEmotionSize(theChatFragment.getActivity())));
						theChatFragment.contentEditText.setSelection(theChatFragment.contentEditText.getText().length());
						dbIMMessage.deleteById(imMessage.imuserid, imMessage.id);
					}
					else
						theChatFragment.contentEditText.setText("");
					progressBar.setVisibility(View.GONE);
    	        }
    		}
    	}
    	
    	/**
    	 * A begin of 0 or below starts a new list. The page returned for (dialog, begin, offset)
    	 * is reversed and placed before the existing items, so the list stays oldest first.
    	 */
    	private void loadList(int begin, int offset)
    	{
    		if(begin<=0)
    			imMessageList=new ArrayList<IMMessage>();
    		initDB(getActivity());
    		dbIMMessage.getListByDialog(dialog, begin, offset, 1);
    		List<IMMessage> imMessages=dbIMMessage.getListByDialog(dialog, begin, offset, 1);
			Collections.reverse(imMessages);
			imMessageList.addAll(0,imMessages);
    	}
    	
		@Override
    	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) 
    	{
    		View rootView=inflater.inflate(R.layout.fragment_chat, container,false);
    		listView=(ListView)rootView.findViewById(R.id.chat_fragment_list);
    		notFoundTextView=(TextView)rootView.findViewById(R.id.chat_fragment_notfound);
    		moreImageView=(ImageView)rootView.findViewById(R.id.chat_fragment_more);
    		sendImageView=(ImageView)rootView.findViewById(R.id.chat_fragment_send);
    		contentEditText=(EditText)rootView.findViewById(R.id.chat_fragment_message);
    		emotionGridView=(GridView)rootView.findViewById(R.id.chate_fragment_emotion);
    		
    		// Cleared so a recreated view does not show any row as playing.
    		playingChatId="";
    		listView.setAdapter(chatAdapter);
    		listView.setEmptyView(notFoundTextView);
    		listView.setOnScrollListener(new AbsListView.OnScrollListener()
    		{
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
					// Older messages load only on a fling that starts with the first row visible,
					// and only while more data may exist. The current row count is sent to
					// ScrollHandler.
					if(!noMoreData && scrollState==SCROLL_STATE_FLING && listView.getFirstVisiblePosition()==0)
					{
						progressBar.setVisibility(View.VISIBLE);
						scrollHandler.obtainMessage(listView.getAdapter().getCount()).sendToTarget();
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) 
				{
					
				}
			});
    		// Focus shows the keyboard and closes the emotion grid, so only one input panel is
    		// open at a time; losing focus hides the keyboard.
    		contentEditText.setOnFocusChangeListener(new OnFocusChangeListener()
    		{
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) 
    			{
    				if(hasFocus)
    				{
    					Functions.showKeyBoard(contentEditText, getActivity());
    					emotionGridView.setVisibility(View.GONE);
    					moreImageView.setBackgroundResource(R.drawable.chat_emotion_toggle_style);
    				}
    				else
    					Functions.hideKeyBoard(getActivity());
    			}
    		});
    		contentEditText.setOnClickListener(new OnClickListener()
    		{
				@Override
				public void onClick(View v)
				{
					emotionGridView.setVisibility(View.GONE);
					moreImageView.setBackgroundResource(R.drawable.chat_emotion_toggle_style);
				}
			});
    		// Toggles the emotion grid and its icon; opening the grid hides the keyboard.
    		moreImageView.setOnClickListener(new OnClickListener()
    		{			
    			@Override public void onClick(View v) 
    			{
    				if(emotionGridView.getVisibility()==View.VISIBLE)
    				{
    					emotionGridView.setVisibility(View.GONE);
    					moreImageView.setBackgroundResource(R.drawable.chat_emotion_toggle_style);
    				}
    				else
    				{
    					emotionGridView.setVisibility(View.VISIBLE);
    					moreImageView.setBackgroundResource(R.drawable.chat_emotion_toggle_style_select);
    					Functions.hideKeyBoard(getActivity());
    				}
    			}
    		});
    		sendImageView.setOnClickListener(new ChatActivity$ChatFragment$5(this));
    		EmotionAdapter emotionAdapter=new EmotionAdapter();
    		emotionGridView.setAdapter(emotionAdapter);
    		
    		// Posted so the first page loads after the views above are assigned.
    		initHandler.obtainMessage().sendToTarget();
    		return rootView;
    	}
		
		/**
		 * Grid of emotions from Setting.getEmotions(); tapping one inserts its token into the
		 * input.
		 */
		class EmotionAdapter extends BaseAdapter
		{
			final ChatFragment fragment = ChatFragment.this;
			private ImageView emotionImageView=null;
			
			List<Emotion> emotionList=new ArrayList<Emotion>();
			
			public EmotionAdapter()
			{
				emotionList=Setting.getEmotions();
			}
			
			@Override
			public int getCount() {
				return emotionList.size();
			}

			@Override
			public Object getItem(int position) {
				return emotionList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,ViewGroup parent) 
			{
				if(convertView==null)
						convertView=getActivity().getLayoutInflater().inflate(R.layout.layout_emotion, parent,false);
				emotionImageView=(ImageView)convertView.findViewById(R.id.emotion_layout_photo);		
				Setting.imageLoader.displayImage("drawable://"+emotionList.get(position).r,emotionImageView,Setting.displayImageOptionsWithoutDefault);
				emotionImageView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						// Out-of-range selection ends fall back to 0, and min/max put them in
						// order, so a backwards selection is replaced too. Example: text hi with
						// the cursor at 2 and emotion content smile becomes hi[smile]. The whole
						// text is then reformatted so the token shows as an image.
						int start=contentEditText.getSelectionStart();
						int end=contentEditText.getSelectionEnd();
						if(start<0 || start>contentEditText.getText().length())
							start=0;
						if(end<0 || end>contentEditText.getText().length())
							end=0;
						contentEditText.getText().replace(Math.min(start,end), Math.max(start, end), "["+Setting.getEmotions().get(position).content+"]");
						contentEditText.setText(ChatEmotion.formatWithEmotion(contentEditText.getText().toString(),Setting.getEmotions(),getActivity(),Setting.getEmotionSize(getActivity())));
					}
				});
				emotionImageView.setOnLongClickListener(new ChatActivity$ChatFragment$EmotionAdapter$2(this, position));
				return convertView;
			}
		}
    	
    	/**
    	 * Rows are disabled, so list selection does nothing and taps go to the inner views.
    	 */
    	class ChatAdapter extends BaseAdapter
        {
    		final ChatFragment chatFragment=ChatFragment.this;
    		final ChatFragment fragment=ChatFragment.this;
    		/**
    		 * The delete popup from the most recent long press on a TiaoXi row.
    		 */
    		Dialog dialog=null;
    		
    		@Override
			public int getCount() 
			{
				return imMessageList.size();
			}
			@Override
			public Object getItem(int position) 
			{
				return imMessageList.get(position);
			}
			@Override
			public long getItemId(int position) 
			{
				return position;
			}
			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}
			@Override
			public boolean isEnabled(int position) {
				return false;
			}
			
			/**
			 * Removes one message everywhere: its audio or photo file, its database row, one from
			 * the dialog's count (updateNumsByPrimid with -1), and finally its list entry. When
			 * the list becomes empty, a dialog whose count has reached 0 is deleted and
			 * InitHandler reloads; otherwise the list is redrawn.
			 */
			final void deleteIMMessage(int position)
			{
				initDB(getActivity());
				File file;
				if(imMessageList.get(position).messagetype==3)
				{
					file=new File(gson.fromJson(imMessageList.get(position).content, BXAudio.class).localpath);
	    	        file.delete();
				}
				else if(imMessageList.get(position).messagetype==4)
				{
					file=new File(gson.fromJson(imMessageList.get(position).content, BXPhoto.class).localpath);
	    	        file.delete();
				}
		        dbIMMessage.deleteById(Setting.userIM.userid, imMessageList.get(position).id);
		        dbIMDialog.updateNumsByPrimid(imMessageList.get(position).dialog, 0, -1, "");
		        imMessageList.remove(position);
		        if(imMessageList.size()<=0)
	        	{
		        	IMDialog imDialog=dbIMDialog.getInfoArrByPrimid(ChatActivity.dialog);
		        	if(imDialog.nums<=0)
		        		dbIMDialog.deleteByPrimid(ChatActivity.dialog);
		        	initHandler.obtainMessage().sendToTarget();
	        	}
		        else
		        	chatAdapter.notifyDataSetChanged();
			}
			/**
			 * A new row is inflated on every call instead of reusing convertView, so the time and
			 * content views added below never pile up on an old row. There are three kinds of row:
			 * notices (messagetype 5 and 6) as a centred line, type 1 as the partner's bubble, and
			 * anything else as the own bubble.
			 */
			@Override
			public View getView(final int position, View convertView,ViewGroup parent) 
			{						
				// The notice text depends on contenttype and on type, where 1 means the partner
				// acted. Example: messagetype 5, contenttype 3, type 1 and JSON content whose
				// content field is hi show the received-request text followed by [hi]. Unknown
				// combinations leave the text empty.
				if(imMessageList.get(position).messagetype==5 || imMessageList.get(position).messagetype==6)
				{
					convertView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_from_friend,null);
					TextView contentTextView=(TextView)convertView.findViewById(R.id.chatfromfriend_layout_text);
					TextView timeTextView=(TextView)convertView.findViewById(R.id.chatfromfriend_layout_time);
					timeTextView.setText(Functions.getShortDateTimeString(imMessageList.get(position).contenttime));
					String content="";
					if(imMessageList.get(position).messagetype==5)
					{
						if(imMessageList.get(position).contenttype==4)
						{
							if(imMessageList.get(position).type==1)
								content="通过你的好友请求";
							else
								content="通过好友请求";
						}
						else if(imMessageList.get(position).contenttype==3)
						{
							if(imMessageList.get(position).type==1)
								content="收到好友请求";
							else
								content="发送好友请求";
							if(!Functions.isStringEmpty(imMessageList.get(position).content) && Functions.isJson(imMessageList.get(position).content))
							{
								FriendRequest friendRequest=gson.fromJson(imMessageList.get(position).content,FriendRequest.class);
								if(!Functions.isStringEmpty(friendRequest.content))
									content+="["+friendRequest.content+"]";
							}
						}
						else if(imMessageList.get(position).contenttype==6)
						{
							if(imMessageList.get(position).type==1)
								content="拒绝你的好友请求";
							else
								content="拒绝好友请求";
						}
						else if(imMessageList.get(position).contenttype==7)
							content="失联";
						else if(imMessageList.get(position).contenttype==10)
						{
							if(imMessageList.get(position).type==1)
								content="锁定了你，双方锁定，两周不联系不会失联";
							else
								content="锁定好友，双方锁定，两周不联系不会失联";
						}
						else if(imMessageList.get(position).contenttype==11)
							content="解除锁定，两周不联系失联";
					}
					else if(imMessageList.get(position).messagetype==6)
					{
						if(imMessageList.get(position).contenttype==1)
						{
							if(imMessageList.get(position).type==1)
								content="查看了你的认证信息";
							else
								content="查看认证信息";
						}
					}
					contentTextView.setText(content);				
				}
				else if(imMessageList.get(position).type==1)
				{
					convertView=getActivity().getLayoutInflater().inflate(R.layout.layout_chat_from, parent,false);
					FromViewHolder fromViewHolder=new FromViewHolder();
					
					fromViewHolder.fromImageView=(ImageView)convertView.findViewById(R.id.chat_layout_fromthumb);
					fromViewHolder.fromTimeLinearLayout=(LinearLayout)convertView.findViewById(R.id.chat_layout_time);
					fromViewHolder.fromContentLinearLayout=(LinearLayout)convertView.findViewById(R.id.chat_layout_content);
					
					// Unread rows (read 0) get a highlighted time header. Other rows get a plain
					// header for the first row, or when substractTime reports more than 60 since
					// the previous row, so a burst of messages shares one header.
					if(imMessageList.get(position).read==0)
					{
						View fromTimeView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_time, null);
						TextView fromTimeTextView=(TextView)fromTimeView.findViewById(R.id.chattime_layout_time);
						fromTimeTextView.setText(Functions.getShortDateTimeString(imMessageList.get(position).contenttime));
						fromTimeTextView.setBackgroundResource(R.drawable.chat_time_new);
						fromViewHolder.fromTimeLinearLayout.addView(fromTimeView);
					}
					else if(position<=0 || Functions.substractTime(imMessageList.get(position).contenttime, imMessageList.get(position-1).contenttime)>60)
					{
						View fromTimeView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_time, null);
						TextView fromTimeTextView=(TextView)fromTimeView.findViewById(R.id.chattime_layout_time);
						fromTimeTextView.setText(Functions.getShortDateTimeString(imMessageList.get(position).contenttime));
						fromViewHolder.fromTimeLinearLayout.addView(fromTimeView);
					}
					
					Setting.imageLoader.displayImage(chatThumb, fromViewHolder.fromImageView,Setting.displayImageOptions);
					fromViewHolder.fromImageView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							if(id>0)
							{
								if(chatUserIM.usertype==3)
								{
									Intent intent=new Intent(getActivity(),ProfileSysActivity.class);
									intent.putExtra("id",id);
									intent.putExtra("fromchat",1);
									startActivity(intent);
								}
								else
								{
									Intent intent=new Intent(getActivity(),ProfileActivity.class);
									intent.putExtra("id",id);
									intent.putExtra("fromchat",1);
									startActivity(intent);
								}
							}
							else
								Toast.makeText(getActivity(), "未知用户", Toast.LENGTH_LONG).show();
						}
					});
					// TiaoXi rows have three states. The row matching playingChatId animates at
					// 120 dp and plays its sound. A row with status 1 animates at 120 dp without
					// sound. Anything else is a paused small thumbnail. Tapping a status-1 row
					// sets status 0 in memory only, so it shrinks until the list is reloaded.
					if(imMessageList.get(position).messagetype==2 && Functions.isJson(imMessageList.get(position).content))
					{	
						if(android.os.Build.VERSION.SDK_INT<=13)
						{
							final View fromTiaoXiView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_from_tiaoxi_api_13, null);
							GifView fromGifView=(GifView)fromTiaoXiView.findViewById(R.id.chatfromtixoxi_layout_tiaoxi);
							TiaoXi tiaoXi=gson.fromJson(imMessageList.get(position).content, TiaoXi.class);
							if(!tiaoXi.gif.equals(""))
							{
								if(playingChatId.equals(imMessageList.get(position).id))
								{
									fromGifView.setGif(getActivity().getResources().getIdentifier(tiaoXi.gif, "raw", getActivity().getPackageName()),DisplayUtil.dip2px(getActivity(), 120),DisplayUtil.dip2px(getActivity(), 120));
									fromGifView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 120),DisplayUtil.dip2px(getActivity(), 120)));
									fromGifView.play();
									
									playTiaoXi(tiaoXi,getActivity());
								}
								else if(imMessageList.get(position).status==1)
								{
									fromGifView.setGif(getActivity().getResources().getIdentifier(tiaoXi.gif, "raw", getActivity().getPackageName()),DisplayUtil.dip2px(getActivity(), 120),DisplayUtil.dip2px(getActivity(), 120));
									fromGifView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 120),DisplayUtil.dip2px(getActivity(), 120)));
									
									fromGifView.play();
								}
								else
								{
									fromGifView.setGif(getActivity().getResources().getIdentifier(tiaoXi.gif, "raw", getActivity().getPackageName()),DisplayUtil.dip2px(getActivity(), 60),DisplayUtil.dip2px(getActivity(), 60));
									fromGifView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 60),DisplayUtil.dip2px(getActivity(), 60)));
									
									fromGifView.pause();
								}
								fromViewHolder.fromContentLinearLayout.addView(fromTiaoXiView);
							}
							fromGifView.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									if(imMessageList.get(position).status==1)
									{
										imMessageList.get(position).status=0;
										chatAdapter.notifyDataSetChanged();
									}
								}
							});
							// A long press opens a one-item delete popup. It is placed at the
							// row's left edge on screen, a third of the way down the row.
							fromGifView.setOnLongClickListener(new OnLongClickListener()
							{
								@Override
								public boolean onLongClick(View v) 
								{
									initDB(getActivity());
									dialog = new Dialog(getActivity(), R.style.add_dialog);
									LinearLayout layerLinearLayout=new LinearLayout(getActivity());
									TextView deleteTextView =new TextView(getActivity());
									
									deleteTextView.setText("删除");
									deleteTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));	
									layerLinearLayout.addView(deleteTextView);
									layerLinearLayout.setBackgroundResource(R.drawable.dialog3);
									layerLinearLayout.setOrientation(LinearLayout.VERTICAL);
									dialog.setContentView(layerLinearLayout);
									dialog.setTitle(null);
									dialog.setCancelable(true);
									Window dialogWindow = dialog.getWindow();
									dialogWindow.setGravity(Gravity.TOP|Gravity.LEFT);
									WindowManager.LayoutParams lp = dialogWindow.getAttributes();
									int xy[]=new int[2];
									fromTiaoXiView.getLocationOnScreen(xy);
								    lp.x=xy[0];
								    lp.y=xy[1]+fromTiaoXiView.getHeight()/3;
									dialogWindow.setAttributes(lp);	
									deleteTextView.setOnClickListener(new OnClickListener()
									{
										@Override public void onClick(View v) 
										{
											dialog.dismiss();
											deleteIMMessage(position);
										}
									});	
									deleteTextView.setOnLongClickListener(new OnLongClickListener() {@Override public boolean onLongClick(View v) {return true;}});
									dialog.show();
									return true;
								}
							});
						}
						else
						{
							final View fromTiaoXiView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_from_tiaoxi, null);
							GifMovieView fromGifView=(GifMovieView)fromTiaoXiView.findViewById(R.id.chatfromtixoxi_layout_tiaoxi);
							TiaoXi tiaoXi=gson.fromJson(imMessageList.get(position).content, TiaoXi.class);
							if(!tiaoXi.gif.equals(""))
							{
								if(playingChatId.equals(imMessageList.get(position).id))
								{
									fromGifView.setMovieResource(getActivity().getResources().getIdentifier(tiaoXi.gif, "raw", getActivity().getPackageName()));
									fromGifView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 120),DisplayUtil.dip2px(getActivity(), 120)));
									fromGifView.setPaused(false);
									
									playTiaoXi(tiaoXi,getActivity());
								}
								else if(imMessageList.get(position).status==1)
								{
									fromGifView.setMovieResource(getActivity().getResources().getIdentifier(tiaoXi.gif, "raw", getActivity().getPackageName()));
									fromGifView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 120),DisplayUtil.dip2px(getActivity(), 120)));
									fromGifView.setPaused(false);
								}
								else
								{
									fromGifView.setMovieResource(getActivity().getResources().getIdentifier(tiaoXi.gif, "raw", getActivity().getPackageName()));
									fromGifView.setPaused(true);
								}
								fromViewHolder.fromContentLinearLayout.addView(fromTiaoXiView);
							}
							fromGifView.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									if(imMessageList.get(position).status==1)
									{
										imMessageList.get(position).status=0;
										chatAdapter.notifyDataSetChanged();
									}
								}
							});
							fromGifView.setOnLongClickListener(new OnLongClickListener()
							{
								@Override
								public boolean onLongClick(View v) 
								{
									initDB(getActivity());
									dialog = new Dialog(getActivity(), R.style.add_dialog);
									LinearLayout layerLinearLayout=new LinearLayout(getActivity());
									TextView deleteTextView =new TextView(getActivity());
									
									deleteTextView.setText("删除");
									deleteTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));	
									layerLinearLayout.addView(deleteTextView);
									layerLinearLayout.setBackgroundResource(R.drawable.dialog3);
									layerLinearLayout.setOrientation(LinearLayout.VERTICAL);
									dialog.setContentView(layerLinearLayout);
									dialog.setTitle(null);
									dialog.setCancelable(true);
									Window dialogWindow = dialog.getWindow();
									dialogWindow.setGravity(Gravity.TOP|Gravity.LEFT);
									WindowManager.LayoutParams lp = dialogWindow.getAttributes();
									int xy[]=new int[2];
									fromTiaoXiView.getLocationOnScreen(xy);
								    lp.x=xy[0];
								    lp.y=xy[1]+fromTiaoXiView.getHeight()/3;
									dialogWindow.setAttributes(lp);	
									deleteTextView.setOnClickListener(new OnClickListener()
									{
										@Override public void onClick(View v) 
										{
											dialog.dismiss();
											deleteIMMessage(position);
										}
									});	
									deleteTextView.setOnLongClickListener(new OnLongClickListener() {@Override public boolean onLongClick(View v) {return true;}});
									dialog.show();
									return true;
								}
							});
						}
					}
					else if(imMessageList.get(position).messagetype==3)
					{
						View audioView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_from_audio, null);
						TextView audioTextView=(TextView)audioView.findViewById(R.id.chatfromaudio_layout_audio);
						ImageView audioImageView=(ImageView)audioView.findViewById(R.id.chatfromaudio_layout_play);
						BXAudio audio=gson.fromJson(imMessageList.get(position).content, BXAudio.class);
						audioTextView.setText(new StringBuilder().append(audio.playtime).append("''").toString());
						// Icon priority: playing (red), then failed (read -1), then not yet heard
						// (read other than 1, including the 2 stored for new voice messages), then
						// the plain icon.
						if(imMessageList.get(position).id.equals(playingChatId))
							audioImageView.setBackgroundResource(R.drawable.play_left_red);
						else
							if(imMessageList.get(position).read==-1)
								audioImageView.setBackgroundResource(R.drawable.play_error);
							else
								if(imMessageList.get(position).read!=1)
									audioImageView.setBackgroundResource(R.drawable.notification);
								else
									audioImageView.setBackgroundResource(R.drawable.play_left);
						fromViewHolder.fromContentLinearLayout.addView(audioView);
						// Tapping marks the message heard: read -1 becomes 2, and any other value
						// except 1 becomes 1; the value is saved. The notification whose id is the
						// message id's hashCode is cancelled, then playAudio runs. When it reports
						// 1 the playing mark clears; otherwise the row stays marked.
						audioTextView.setOnClickListener(new OnClickListener()
				    	{
							BXAudio bxAudio=gson.fromJson(imMessageList.get(position).content, BXAudio.class);
				    		@Override
				    		public void onClick(View v) 
				    		{
				    			progressBar.setVisibility(View.VISIBLE);
				    			playingChatId=imMessageList.get(position).id;
				    			if(imMessageList.get(position).read==-1)
									imMessageList.get(position).read=2;
								else if(imMessageList.get(position).read!=1)
									imMessageList.get(position).read=1;
				    			dbIMMessage.updateReadById(playingChatId, imMessageList.get(position).read);
				    			chatAdapter.notifyDataSetChanged();
				    			int notificationId=playingChatId.hashCode();
				    	        ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
				    			playAudio(bxAudio.localpath,getActivity(),new PlayedCallBack(){@Override public void onPlayed(int result) 
				    			{
				    				if(result==1)
				    					playingChatId="";
				    				else
				    					playingChatId=imMessageList.get(position).id;
				    				chatAdapter.notifyDataSetChanged();
				    				progressBar.setVisibility(View.GONE);
				    			}});
				            }
				    	});
						audioTextView.setOnLongClickListener(new ChatActivity$ChatFragment$ChatAdapter$7(this, position));
					} 
					else if(imMessageList.get(position).messagetype==4)
					{
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_from_photo, null);
						ImageView photoImageView=(ImageView)photoView.findViewById(R.id.chatfromphoto_layout_photo);
						BXPhoto bxPhoto=gson.fromJson(imMessageList.get(position).content, BXPhoto.class);
						File photoFile=new File(bxPhoto.localpath);
						// Falls back to the default picture when the local file is missing or
						// empty.
						if(photoFile.exists() && photoFile.length()>0)
							Setting.imageLoader.displayImage("file://"+bxPhoto.localpath, photoImageView, Setting.displayImageOptions);
						else
							Setting.imageLoader.displayImage("drawable://" + R.drawable.chat_pic_defult, photoImageView, Setting.displayImageOptions);
						fromViewHolder.fromContentLinearLayout.addView(photoView);
						photoImageView.setOnClickListener(new OnClickListener()
				    	{
							BXPhoto bxPhoto=gson.fromJson(imMessageList.get(position).content, BXPhoto.class);
				    		@Override
				    		public void onClick(View v) 
				    		{
			    				final Dialog dialog = new Dialog(getActivity(), R.style.add_dialog);
			    				LayoutInflater optionLayoutInflater = getActivity().getLayoutInflater();
			    				View layerView = optionLayoutInflater.inflate(R.layout.layer_chat_option_photo,null);
			    				Button okButton= (Button) layerView.findViewById(R.id.option_photo_layer_btn_ok);
			    				File photoFile=new File(bxPhoto.localpath);
			    				if(photoFile.exists() && photoFile.length()>0)
									Setting.imageLoader.displayImage("file://"+bxPhoto.localpath, (ImageView)layerView.findViewById(R.id.option_photo_layer_photo), Setting.displayImageOptions);
								else
									Setting.imageLoader.displayImage("drawable://" + R.drawable.chat_pic_defult, (ImageView)layerView.findViewById(R.id.option_photo_layer_photo), Setting.displayImageOptions);
			    				dialog.setContentView(layerView);
			    				dialog.setTitle(null);
			    				dialog.setCancelable(true);
			    				Window dialogWindow = dialog.getWindow();
			    				dialogWindow.setWindowAnimations(R.style.option_dialog);
			    				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			    				lp.y=100;
				                // The dialog spans the full screen width, and its height follows
				                // the screen's aspect ratio. For a 1920 by 1080 screen with
				                // SCREEN_SCALE 3, 1000*1920/1080 is about 1778; divided by 3 that
				                // is about 593, which dipToPx converts to pixels.
				                lp.height=Functions.dipToPx((1000*Setting.SCREEN_HEIGHT/Setting.SCREEN_WIDTH)/Setting.SCREEN_SCALE, getActivity());
				                lp.width=Setting.SCREEN_WIDTH;   			            
				                lp.gravity=Gravity.CENTER_VERTICAL;
			                    dialogWindow.setAttributes(lp);
			                    dialog.show();
			                    okButton.setOnClickListener(new OnClickListener()
			                    {
									@Override public void onClick(View v) 
									{
										dialog.dismiss();
									}
								}); 
								okButton.setOnLongClickListener(new OnLongClickListener()
								{@Override public boolean onLongClick(View v) {return true;}});
								layerView.setOnLongClickListener(new OnLongClickListener()
								{@Override public boolean onLongClick(View v) {return true;}});
				            }
				    	});
						photoImageView.setOnLongClickListener(new ChatActivity$ChatFragment$ChatAdapter$9(this, position));
					}
					else
					{
						View textView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_from_text, null);
						TextView textTextView=(TextView)textView.findViewById(R.id.chatfromtext_layout_text);
						textTextView.setText(ChatEmotion.formatWithEmotion(imMessageList.get(position).content,Setting.getEmotions(),getActivity(),Setting.getEmotionSize(getActivity())));
						fromViewHolder.fromContentLinearLayout.addView(textView);
						textTextView.setOnClickListener(new ChatActivity$ChatFragment$ChatAdapter$10(this, position));
						textTextView.setOnLongClickListener(new ChatActivity$ChatFragment$ChatAdapter$11(this, position));
					}
				}
				else
				{
					// Own messages; an error icon marks rows whose send value is -100.
					convertView=getActivity().getLayoutInflater().inflate(R.layout.layout_chat_me, parent,false);
					MeViewHolder meViewHolder=new MeViewHolder();
					
					meViewHolder.imageView=(ImageView)convertView.findViewById(R.id.chatme_layout_methumb);
					meViewHolder.errorImageView=(ImageView)convertView.findViewById(R.id.chatme_layout_error);
					meViewHolder.timeLinearLayout=(LinearLayout)convertView.findViewById(R.id.chatme_layout_time);
					meViewHolder.contentLinearLayout=(LinearLayout)convertView.findViewById(R.id.chatme_layout_content);
					
					Setting.imageLoader.displayImage(Setting.getAvatar(1), meViewHolder.imageView,Setting.displayImageOptions);
					meViewHolder.imageView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							Intent intent = new Intent(getActivity(), ProfileActivity.class);
							intent.putExtra("id",Setting.userAccount.primid);
							intent.putExtra("fromchat",1);
							startActivity(intent);
						}
					});
					if(imMessageList.get(position).send==-100)
						meViewHolder.errorImageView.setVisibility(View.VISIBLE);
					else
						meViewHolder.errorImageView.setVisibility(View.GONE);
					
					if(imMessageList.get(position).read==0)
					{
						View meTimeView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_time, null);
						TextView meTimeTextView=(TextView)meTimeView.findViewById(R.id.chattime_layout_time);
						meTimeTextView.setText(Functions.getShortDateTimeString(imMessageList.get(position).contenttime));
						meTimeTextView.setBackgroundResource(R.drawable.chat_time_new);
						meViewHolder.timeLinearLayout.addView(meTimeView);
					}
					else if(position<=0 || Functions.substractTime(imMessageList.get(position).contenttime, imMessageList.get(position-1).contenttime)>60)
					{
						View meTimeView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_time, null);
						TextView meTimeTextView=(TextView)meTimeView.findViewById(R.id.chattime_layout_time);
						meTimeTextView.setText(Functions.getShortDateTimeString(imMessageList.get(position).contenttime));
						meViewHolder.timeLinearLayout.addView(meTimeView);
					}
					
					// Own TiaoXi rows use the same three display states and the same delete popup
					// as the partner's.
					if(imMessageList.get(position).messagetype==2 && Functions.isJson(imMessageList.get(position).content))
					{	
						if(android.os.Build.VERSION.SDK_INT<=13)
						{
							final View fromTiaoXiView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_from_tiaoxi_api_13, null);
							GifView fromGifView=(GifView)fromTiaoXiView.findViewById(R.id.chatfromtixoxi_layout_tiaoxi);
							TiaoXi tiaoXi=gson.fromJson(imMessageList.get(position).content, TiaoXi.class);
							if(!tiaoXi.gif.equals(""))
							{
								if(playingChatId.equals(imMessageList.get(position).id))
								{
									fromGifView.setGif(getActivity().getResources().getIdentifier(tiaoXi.gif, "raw", getActivity().getPackageName()),DisplayUtil.dip2px(getActivity(), 120),DisplayUtil.dip2px(getActivity(), 120));
									fromGifView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 120),DisplayUtil.dip2px(getActivity(), 120)));
									fromGifView.play();
									
									playTiaoXi(tiaoXi,getActivity());
								}
								else if(imMessageList.get(position).status==1)
								{
									fromGifView.setGif(getActivity().getResources().getIdentifier(tiaoXi.gif, "raw", getActivity().getPackageName()),DisplayUtil.dip2px(getActivity(), 120),DisplayUtil.dip2px(getActivity(), 120));
									fromGifView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 120),DisplayUtil.dip2px(getActivity(), 120)));
									
									fromGifView.play();
								}
								else
								{
									fromGifView.setGif(getActivity().getResources().getIdentifier(tiaoXi.gif, "raw", getActivity().getPackageName()),DisplayUtil.dip2px(getActivity(), 60),DisplayUtil.dip2px(getActivity(), 60));
									fromGifView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 60),DisplayUtil.dip2px(getActivity(), 60)));
									
									fromGifView.pause();
								}
								meViewHolder.contentLinearLayout.addView(fromTiaoXiView);
							}
							fromGifView.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									if(imMessageList.get(position).status==1)
									{
										imMessageList.get(position).status=0;
										chatAdapter.notifyDataSetChanged();
									}
								}
							});
							fromGifView.setOnLongClickListener(new OnLongClickListener()
							{
								@Override
								public boolean onLongClick(View v) 
								{
									initDB(getActivity());
									dialog = new Dialog(getActivity(), R.style.add_dialog);
									LinearLayout layerLinearLayout=new LinearLayout(getActivity());
									TextView deleteTextView =new TextView(getActivity());
									
									deleteTextView.setText("删除");
									deleteTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));	
									layerLinearLayout.addView(deleteTextView);
									layerLinearLayout.setBackgroundResource(R.drawable.dialog3);
									layerLinearLayout.setOrientation(LinearLayout.VERTICAL);
									dialog.setContentView(layerLinearLayout);
									dialog.setTitle(null);
									dialog.setCancelable(true);
									Window dialogWindow = dialog.getWindow();
									dialogWindow.setGravity(Gravity.TOP|Gravity.LEFT);
									WindowManager.LayoutParams lp = dialogWindow.getAttributes();
									int xy[]=new int[2];
									fromTiaoXiView.getLocationOnScreen(xy);
								    lp.x=xy[0];
								    lp.y=xy[1]+fromTiaoXiView.getHeight()/3;
									dialogWindow.setAttributes(lp);	
									deleteTextView.setOnClickListener(new OnClickListener()
									{
										@Override public void onClick(View v) 
										{
											dialog.dismiss();
											deleteIMMessage(position);
										}
									});	
									deleteTextView.setOnLongClickListener(new OnLongClickListener() {@Override public boolean onLongClick(View v) {return true;}});
									dialog.show();
									return true;
								}
							});
						}
						else
						{
							final View fromTiaoXiView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_from_tiaoxi, null);
							GifMovieView fromGifView=(GifMovieView)fromTiaoXiView.findViewById(R.id.chatfromtixoxi_layout_tiaoxi);
							TiaoXi tiaoXi=gson.fromJson(imMessageList.get(position).content, TiaoXi.class);
							if(!tiaoXi.gif.equals(""))
							{
								if(playingChatId.equals(imMessageList.get(position).id))
								{
									fromGifView.setMovieResource(getActivity().getResources().getIdentifier(tiaoXi.gif, "raw", getActivity().getPackageName()));
									fromGifView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 120),DisplayUtil.dip2px(getActivity(), 120)));
									fromGifView.setPaused(false);
									
									playTiaoXi(tiaoXi,getActivity());
								}
								else if(imMessageList.get(position).status==1)
								{
									fromGifView.setMovieResource(getActivity().getResources().getIdentifier(tiaoXi.gif, "raw", getActivity().getPackageName()));
									fromGifView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 120),DisplayUtil.dip2px(getActivity(), 120)));
									fromGifView.setPaused(false);
								}
								else
								{
									fromGifView.setMovieResource(getActivity().getResources().getIdentifier(tiaoXi.gif, "raw", getActivity().getPackageName()));
									fromGifView.setPaused(true);
								}
								meViewHolder.contentLinearLayout.addView(fromTiaoXiView);
							}
							fromGifView.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									if(imMessageList.get(position).status==1)
									{
										imMessageList.get(position).status=0;
										chatAdapter.notifyDataSetChanged();
									}
								}
							});
							fromGifView.setOnLongClickListener(new OnLongClickListener()
							{
								@Override
								public boolean onLongClick(View v) 
								{
									initDB(getActivity());
									dialog = new Dialog(getActivity(), R.style.add_dialog);
									LinearLayout layerLinearLayout=new LinearLayout(getActivity());
									TextView deleteTextView =new TextView(getActivity());
									
									deleteTextView.setText("删除");
									deleteTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));	
									layerLinearLayout.addView(deleteTextView);
									layerLinearLayout.setBackgroundResource(R.drawable.dialog3);
									layerLinearLayout.setOrientation(LinearLayout.VERTICAL);
									dialog.setContentView(layerLinearLayout);
									dialog.setTitle(null);
									dialog.setCancelable(true);
									Window dialogWindow = dialog.getWindow();
									dialogWindow.setGravity(Gravity.TOP|Gravity.LEFT);
									WindowManager.LayoutParams lp = dialogWindow.getAttributes();
									int xy[]=new int[2];
									fromTiaoXiView.getLocationOnScreen(xy);
								    lp.x=xy[0];
								    lp.y=xy[1]+fromTiaoXiView.getHeight()/3;
									dialogWindow.setAttributes(lp);	
									deleteTextView.setOnClickListener(new OnClickListener()
									{
										@Override public void onClick(View v) 
										{
											dialog.dismiss();
											deleteIMMessage(position);
										}
									});	
									deleteTextView.setOnLongClickListener(new OnLongClickListener() {@Override public boolean onLongClick(View v) {return true;}});
									dialog.show();
									return true;
								}
							});
						}
					}
					else if(imMessageList.get(position).messagetype==3)
					{
						View audioView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_me_audio, null);
						TextView audioTextView=(TextView)audioView.findViewById(R.id.chatmeaudio_layout_audio);
						ImageView audioImageView=(ImageView)audioView.findViewById(R.id.chatmeaudio_layout_play);
						BXAudio audio=gson.fromJson(imMessageList.get(position).content, BXAudio.class);
						audioTextView.setText(new StringBuilder().append(audio.playtime).append("''").toString());
						if(imMessageList.get(position).id.equals(playingChatId))
							audioImageView.setBackgroundResource(R.drawable.play_right_red);
						else
							if(imMessageList.get(position).read==-1)
								audioImageView.setBackgroundResource(R.drawable.play_error);
							else
								if(imMessageList.get(position).read!=1)
									audioImageView.setBackgroundResource(R.drawable.notification);
								else
									audioImageView.setBackgroundResource(R.drawable.play_right);
						meViewHolder.contentLinearLayout.addView(audioView);
						// Same heard-marking and playback flow as the partner's voice rows.
						audioTextView.setOnClickListener(new OnClickListener()
				    	{
							BXAudio bxAudio=gson.fromJson(imMessageList.get(position).content, BXAudio.class);
				    		@Override
				    		public void onClick(View v) 
				    		{
				    			progressBar.setVisibility(View.VISIBLE);
				    			playingChatId=imMessageList.get(position).id;
				    			if(imMessageList.get(position).read==-1)
									imMessageList.get(position).read=2;
								else if(imMessageList.get(position).read!=1)
									imMessageList.get(position).read=1;
				    			dbIMMessage.updateReadById(playingChatId, imMessageList.get(position).read);
				    			chatAdapter.notifyDataSetChanged();
				    			int notificationId=playingChatId.hashCode();
				    	        ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
				    			playAudio(bxAudio.localpath,getActivity(),new PlayedCallBack(){@Override public void onPlayed(int result) 
				    			{
				    				if(result==1)
				    					playingChatId="";
				    				else
				    					playingChatId=imMessageList.get(position).id;
				    				chatAdapter.notifyDataSetChanged();
				    				progressBar.setVisibility(View.GONE);
				    			}});
				             }
				    	});
						audioTextView.setOnLongClickListener(new AudioLongClickListener(this, position));
					} 
					else if(imMessageList.get(position).messagetype==4)
					{
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_me_photo, null);
						ImageView photoImageView=(ImageView)photoView.findViewById(R.id.chatmephoto_layout_photo);
						BXPhoto bxPhoto=gson.fromJson(imMessageList.get(position).content, BXPhoto.class);
						File photoFile=new File(bxPhoto.localpath);
						if(photoFile.exists() && photoFile.length()>0)
							Setting.imageLoader.displayImage("file://"+bxPhoto.localpath, photoImageView, Setting.displayImageOptions);
						else
							Setting.imageLoader.displayImage("drawable://" + R.drawable.chat_pic_defult, photoImageView, Setting.displayImageOptions);
						meViewHolder.contentLinearLayout.addView(photoView);
						photoImageView.setOnClickListener(new OnClickListener()
				    	{
							BXPhoto bxPhoto=gson.fromJson(imMessageList.get(position).content, BXPhoto.class);
				    		@Override
				    		public void onClick(View v) 
				    		{
			    				final Dialog dialog = new Dialog(getActivity(), R.style.add_dialog);
			    				LayoutInflater optionLayoutInflater = getActivity().getLayoutInflater();
			    				View layerView = optionLayoutInflater.inflate(R.layout.layer_chat_option_photo,null);
			    				Button okButton= (Button) layerView.findViewById(R.id.option_photo_layer_btn_ok);
			    				File photoFile=new File(bxPhoto.localpath);
			    				if(photoFile.exists() && photoFile.length()>0)
									Setting.imageLoader.displayImage("file://"+bxPhoto.localpath, (ImageView)layerView.findViewById(R.id.option_photo_layer_photo), Setting.displayImageOptions);
								else
									Setting.imageLoader.displayImage("drawable://" + R.drawable.chat_pic_defult, (ImageView)layerView.findViewById(R.id.option_photo_layer_photo), Setting.displayImageOptions);
			    				dialog.setContentView(layerView);
			    				dialog.setTitle(null);
			    				dialog.setCancelable(true);
			    				Window dialogWindow = dialog.getWindow();
			    				dialogWindow.setWindowAnimations(R.style.option_dialog);
			    				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			    				lp.y=100;
				                lp.height=Functions.dipToPx((1000*Setting.SCREEN_HEIGHT/Setting.SCREEN_WIDTH)/Setting.SCREEN_SCALE, getActivity());
				                lp.width=Setting.SCREEN_WIDTH;   			            
				                lp.gravity=Gravity.CENTER_VERTICAL;
			                    dialogWindow.setAttributes(lp);
			                    dialog.show();
			                    okButton.setOnClickListener(new OnClickListener()
			                    {
									@Override public void onClick(View v) 
									{
										dialog.dismiss();
									}
								}); 
								okButton.setOnLongClickListener(new OnLongClickListener()
								{@Override public boolean onLongClick(View v) {return true;}});
								layerView.setOnLongClickListener(new OnLongClickListener()
								{@Override public boolean onLongClick(View v) {return true;}});
				            }
				    	});
						photoImageView.setOnLongClickListener(new PhotoLongClickListener(this, position));
					}
					else
					{
						View textView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_me_text, null);
						TextView textTextView=(TextView)textView.findViewById(R.id.chatmetext_layout_text);
						textTextView.setText(ChatEmotion.formatWithEmotion(imMessageList.get(position).content,Setting.getEmotions(),getActivity(),Setting.getEmotionSize(getActivity())));
						meViewHolder.contentLinearLayout.addView(textView);
						textTextView.setOnClickListener(new LinkClickListener(this, position));
						textTextView.setOnLongClickListener(new ChatActivity$ChatFragment$ChatAdapter$22(this, position));
					}
				}
				return convertView;
			}
			
			/**
			 * Groups the partner row's views for this call only; it is not stored on the row.
			 */
			public final class FromViewHolder 
			{
				private ImageView fromImageView=null;
				private LinearLayout fromTimeLinearLayout=null;
				private LinearLayout fromContentLinearLayout=null;
			}
			
			public final class MeViewHolder 
			{
				private ImageView imageView=null;
				private ImageView errorImageView=null;
	        	private LinearLayout timeLinearLayout=null;
	        	private LinearLayout contentLinearLayout=null;
			}
			
			/**
			 * Lists span entries, each a map whose content key holds the text shown in the row.
			 */
			class SpanAdapter extends BaseAdapter
			{
				final ChatAdapter adapter=ChatAdapter.this;
				List<Map<String, String>> spans=new ArrayList<Map<String, String>>();
				
		        private TextView contentTextView=null;
		        
		        public SpanAdapter(List<Map<String, String>> theSpans)
		        {
		        	spans=theSpans;
		        }
		        
				@Override
				public int getCount() 
				{				
					return spans.size();
				}
				@Override
				public Object getItem(int position) 
				{
					return spans.get(position);
				}
				@Override
				public long getItemId(int position) 
				{
					return position;
				}
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) 
				{
					if(convertView==null)
						convertView=getActivity().getLayoutInflater().inflate(R.layout.layer_chat_option_span, parent,false);
					contentTextView = (TextView)convertView.findViewById(R.id.chatoptionspan_layer_content);
					contentTextView.setText(spans.get(position).get("content").toString());
					contentTextView.setOnClickListener(new ChatActivity$ChatFragment$ChatAdapter$SpanAdapter$1(this, position));
					return convertView;
				}
			}
        }
    	
    	/**
    	 * Applies a message result on the main thread; a message without an object is ignored
    	 * entirely. Any dialog above 0 becomes the current one. what 1 appends the message if its
    	 * invisible flag is 1 and makes a TiaoXi (messagetype 2) the playing row, so it animates
    	 * and sounds. It also stores read 2 for voice (shown as not yet heard) or read 1
    	 * otherwise, and status -1. what 2 shows a send-failure toast.
    	 */
    	static class  NewMessageHandler extends Handler
    	{
    		private WeakReference<ChatFragment> chatFragment=null;
    		private ChatFragment theChatFragment=null;
    		
    		public NewMessageHandler(ChatFragment chatFragment)
    		{
    			this.chatFragment=new WeakReference<ChatFragment>(chatFragment);
    		}
    		
    		@Override
    		public void handleMessage(Message msg) 
    		{
    			theChatFragment=this.chatFragment.get();
    	        if(theChatFragment!=null && theChatFragment.getActivity()!=null && !theChatFragment.getActivity().isFinishing() && msg.obj!=null)
    	        {
    	        	IMMessage imMessage=(IMMessage)msg.obj;
    	        	if(imMessage.dialog>0)
    	        		dialog=imMessage.dialog;
					if(msg.what==1) //new message
					{
						if(imMessage.messagetype==2)
		        			theChatFragment.playingChatId=imMessage.id;
		        		else
		        			theChatFragment.playingChatId="";
						if(imMessage.invisible==1)
						{
							theChatFragment.imMessageList.add(imMessage);
							theChatFragment.chatAdapter.notifyDataSetChanged();
							theChatFragment.listView.setSelection(theChatFragment.imMessageList.size()-1);
						}
		        		initDB(theChatFragment.getActivity());
		        		if(imMessage.messagetype==3)
		        			dbIMMessage.updateReadById(imMessage.id, 2);
		        		else
		        			dbIMMessage.updateReadById(imMessage.id, 1);
		        		dbIMMessage.updateStatusById(imMessage.id, -1);
					}
					else if(msg.what==2) //send error
						Toast.makeText(theChatFragment.getActivity(), "发送失败", Toast.LENGTH_LONG).show();	
					progressBar.setVisibility(View.GONE);
    	        }
    		}
    	}
    }
	
	/**
	 * Photo picker page. The first cell opens the camera and the rest are album images from
	 * dbAndroid. Tapping an image sends it if the partner is a friend who is not blocked.
	 */
	public static class PhotoFragment extends Fragment
    {
    	/**
    	 * Maps with a path key. Index 0 is the TAKE_PHOTO marker for the camera cell, so new
    	 * images are inserted at index 1.
    	 */
    	List<Map<String, String>> images=new ArrayList<Map<String, String>>();
    	private GridView gridView=null;
    	
    	/**
    	 * Target file of the last camera capture, read back in onActivityResult.
    	 */
    	String capturePath="";
    	
    	private PhotoAdapter photoAdapter=new PhotoAdapter();
    	
    	private void initImages()
    	{
    		images=new ArrayList<Map<String, String>>();
    		initDB(getActivity());
    		Map<String, String> map=new HashMap<String, String>();
    		map.put("path", "TAKE_PHOTO");
    		images.add(map);
    		images.addAll(dbAndroid.getAlbumImage());
    	}
    	
    	@Override
    	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) 
    	{
    		View rootView=inflater.inflate(R.layout.fragment_chat_photo, container,false);
    		gridView=(GridView)rootView.findViewById(R.id.chatphoto_fragment_lit);
    		initImages();
    		gridView.setAdapter(photoAdapter);
    		return rootView;
    	}
    	
    	class PhotoAdapter extends BaseAdapter
        {
        	final PhotoFragment fragment = PhotoFragment.this;
        	private ImageView photoImageView=null;
			@Override
			public int getCount() 
			{
				return images.size();
			}

			@Override
			public Object getItem(int position) 
			{
				return images.get(position);
			}

			@Override
			public long getItemId(int position) 
			{
				return position;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) 
			{
				if(convertView==null)
					convertView=getActivity().getLayoutInflater().inflate(R.layout.layout_chat_photo, parent,false);
				photoImageView=(ImageView)convertView.findViewById(R.id.chatphoto_layout_photo);
				// Position 0 shows the camera tile rather than a file.
				if(position==0)
					photoImageView.setImageDrawable(getResources().getDrawable(R.drawable.photoselector_takephoto_toggle_style));
				else
					Setting.imageLoader.displayImage("file://"+images.get(position).get("path").toString(), photoImageView, Setting.displayImageOptions);
				photoImageView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						if(position==0)
						{
							// The camera is launched only when external storage is mounted and
							// getCapturePath returns a non-empty directory. The file name is the
							// current time plus Setting.extension.
							String sdcardState = Environment.getExternalStorageState();
			            	if (Environment.MEDIA_MOUNTED.equals(sdcardState))
				                try 
				                {
				                	capturePath = Functions.getCapturePath(getActivity());
				                	if(!capturePath.equals(""))
				                	{
				                		capturePath+=System.currentTimeMillis()+Setting.extension;
				                    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
				                        // Started from the fragment, so the result returns to this
				                        // fragment's onActivityResult through the activity's super
				                        // call.
				                        startActivityForResult(intent,0x00);
				                	}
				                } 
				                catch (ActivityNotFoundException e) { e.printStackTrace(); }
						}
						else
						{
							if(!isFriend)
							{
								Vibrator myVibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
	    				        myVibrator.vibrate(300); 
	    						Toast.makeText(getActivity(), "发送失败，该用户只接收好友信息", Toast.LENGTH_LONG).show();
							}
							else if(isBlock)
	        				{
	        					Vibrator myVibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
	        			        myVibrator.vibrate(300); 
	        					Toast.makeText(getActivity(), "发送失败，该用户在你的黑名单中", Toast.LENGTH_LONG).show();
	        				}
	        				else
	        					sendPhoto(chatUserIM,images.get(position).get("path").toString(),getActivity());
						}
					}
				});
				photoImageView.setOnLongClickListener(new ChatActivity$PhotoFragment$PhotoAdapter$2(this, position));
				return convertView;
			}
        }
    	
    	@Override
    	public void onActivityResult(int requestCode, int resultCode, Intent data) 
    	{
    		// Any result other than 0 (RESULT_CANCELED) is taken as a capture. The friend and
    		// block checks run first, so a refused capture is not added. An accepted one is placed
    		// after the camera cell but not sent; the user taps it to send.
    		if(resultCode!=0)
			{
				if(!isFriend)
				{
					Vibrator myVibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			        myVibrator.vibrate(300); 
					Toast.makeText(getActivity(), "发送失败，该用户只接收好友信息", Toast.LENGTH_LONG).show();
				}
				else if(isBlock)
				{
					Vibrator myVibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			        myVibrator.vibrate(300); 
					Toast.makeText(getActivity(), "发送失败，该用户在你的黑名单中", Toast.LENGTH_LONG).show();
				}
				else
				{
	    			Map<String, String> map=new HashMap<String, String>();
	    			map.put("path", capturePath);
	    			photoFragment.images.add(1, map);
					photoFragment.photoAdapter.notifyDataSetChanged();
					photoFragment.gridView.setSelection(0);
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
    	}
    }
	
	/**
	 * super must run first so that results of requests started by fragments, such as the camera
	 * capture, reach those fragments. InitHandler is reposted after every result, so the approve
	 * and request buttons are recomputed whenever a screen returns.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		initHandler.obtainMessage().sendToTarget();
		// Request 300 returns an edited image path. It is added after the camera cell with a toast
		// saying the first image is the edited one.
		if(requestCode==300 && resultCode==RESULT_OK)
		{
			String path=data.getStringExtra("path");
			if(Functions.isStringEmpty(path))
				return;
			File file=new File(path);
			if(file.exists())
			{
				Map<String, String> map=new HashMap<String, String>();
    			map.put("path", path);
    			photoFragment.images.add(1, map);
				photoFragment.photoAdapter.notifyDataSetChanged();
				photoFragment.gridView.setSelection(0);
				Toast.makeText(this, "图片编辑成功，第一张图片是编辑后的图片", Toast.LENGTH_LONG).show();	
			}
		}
		else if(requestCode==100 && resultCode==RESULT_OK && data!=null)
		{
			String to=data.getStringExtra("to");
			String id=data.getStringExtra("id");
			if(Functions.isStringEmpty(to) || Functions.isStringEmpty(id))
			{
				Toast.makeText(this, "无效转发", Toast.LENGTH_LONG).show();
				return;
			}
			initDB(this);
			IMMessage imMessage=dbIMMessage.getInfoArrById(Setting.userAccount.primid, id);
			if(Functions.isStringEmpty(imMessage.id))
			{
				Toast.makeText(this, "无效转发", Toast.LENGTH_LONG).show();
				return;
			}
			UserIM forwardUserIM=dbUserIM.getInfoArrByUserId(to);
			// Voice and photo forwards resend the stored file, so a deleted file stops the forward
			// with a vibration and a toast.
			if(imMessage.messagetype==3 && Functions.isJson(imMessage.content))
			{
				BXAudio audio=gson.fromJson(imMessage.content, BXAudio.class);
				File file=new File(audio.localpath);
				if(!file.exists())
				{
					Vibrator myVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			        myVibrator.vibrate(300); 
					Toast.makeText(this, "转发失败，语言文件不存在", Toast.LENGTH_LONG).show();
					return;
				}
				progressBar.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(0);
				sendAudio(forwardUserIM, audio.localpath, audio.playtime, this);
			}
			else if(imMessage.messagetype==4 && Functions.isJson(imMessage.content))
			{
				BXPhoto photo=gson.fromJson(imMessage.content, BXPhoto.class);
				File file=new File(photo.localpath);
				if(!file.exists())
				{
					Vibrator myVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			        myVibrator.vibrate(300); 
					Toast.makeText(this, "转发失败，图片文件不存在", Toast.LENGTH_LONG).show();
					return;
				}
				// The copy's name ends in photo.ext, so sendPhoto's extension check reads an image
				// type; sendPhoto then makes its own cache copy.
				FileUtils.copyFile(photo.localpath,photo.localpath+"."+photo.ext);
				progressBar.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(0);
				sendPhoto(forwardUserIM,photo.localpath+"."+photo.ext,this);
			}
			else if(imMessage.messagetype==2)
			{
				try 
				{
					IMMessage newIMMessage=iElneLioIMService.iNewSendMessage(forwardUserIM, IMFunctions.getTiaoXi(imMessage.content, 1));
					iElneLioIMService.iSendMessage(newIMMessage);
					if(to.toLowerCase(Locale.CHINA).equals(imuserid.toLowerCase(Locale.CHINA)))
						chatFragment.newMessageHandler.obtainMessage(1, newIMMessage).sendToTarget();
				} 
				catch (RemoteException e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				try 
				{
					IMMessage newIMMessage=iElneLioIMService.iNewSendMessage(forwardUserIM, IMFunctions.getMessage(imMessage.content,1));
					iElneLioIMService.iSendMessage(newIMMessage);
					if(to.toLowerCase(Locale.CHINA).equals(imuserid.toLowerCase(Locale.CHINA)))
						chatFragment.newMessageHandler.obtainMessage(1, newIMMessage).sendToTarget();
				} 
				catch (RemoteException e) 
				{
					e.printStackTrace();
				}
			}	
			Toast.makeText(this, "转发成功", Toast.LENGTH_LONG).show();
			progressBar.setVisibility(View.GONE);
		}
	}
}
