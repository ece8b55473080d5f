/*
 * Shows one question thread, chosen by the "id" intent extra, on four pager tabs: the answer
 * dialogue, comments, followers and likes. onCreate reads the thread from local tables and asks
 * SyncQA for fresh data. The qaInfo callback sets each tab's paging cursor, then posts to every
 * fragment's InitHandler, so each list is rebuilt from the local database rather than from the
 * callback's lists. The activity and its fragments share state through static fields (id, qa, the
 * table helpers, the progress bar, the pager and the tab fragments), which the nested static
 * handlers read, so onCreate must set them before any message arrives. SyncQA callbacks only post
 * result codes to handlers that hold their target weakly and do nothing once it is gone or
 * finishing.
 */
package com.elnelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.BXIMMessage;
import com.elnelio.data.DBQA;
import com.elnelio.data.DBQAAnswer;
import com.elnelio.data.DBQAAskUser;
import com.elnelio.data.DBQAComment;
import com.elnelio.data.DBQALikeUser;
import com.elnelio.data.DBQAUser;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.Emotion;
import com.elnelio.data.QA;
import com.elnelio.data.QAAnswer;
import com.elnelio.data.QAComment;
import com.elnelio.data.QALikeUser;
import com.elnelio.data.QAUser;
import com.elnelio.data.UserInfo;
import com.elnelio.lib.ChatEmotion;
import com.elnelio.lib.Functions;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncQA;
import com.elnelio.widget.TabFragmentPagerAdapter;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QAQuestionActivity extends ActionBarActivity {
	/**
	 * Static so the nested static handlers can read the current page and switch tabs. It is
	 * replaced on every onCreate and onRestart.
	 */
	private static ViewPager viewPager = null;
	/**
	 * The three list tabs are held statically so the activity's handlers and
	 * QuestionFragment.CommentHandler can post reloads to them. onCreate and onRestart replace
	 * them with the instances in this screen's pager.
	 */
	private static CommentFragment commentFragment = new CommentFragment();
	private static UsersFragment	usersFragment = new UsersFragment();
	private static LikeFragment likeFragment = new LikeFragment();
	/**
	 * The one progress bar for the whole screen: each network action shows it, and the handler
	 * that gets the result hides it.
	 */
	static ProgressBar	progressBar = null;
	
	/**
	 * Primid of the displayed question. Every loadList and sync call reads it, and onCreate and
	 * onRestart reset it from this activity's own intent.
	 */
	static int id = 0;
	
	/**
	 * Table helpers shared by the activity and all fragments. initDB rebuilds any that is null or
	 * reports a bad database, so call it before using them from a path that may run after the
	 * database changed.
	 */
	private static DBQA dbQA = null;
	static DBUserInfo dbUserInfo = null;
	private static DBQAAnswer dbQAAnswer = null;
	private static DBQAUser	dbQAUser = null;
	private static DBQAAskUser dbQAAskUser = null;
	private static DBQAComment dbQAComment = null;
	private static DBQALikeUser dbQALikeUser = null;
	
	/**
	 * The displayed question. onCreate reads it from the local table, and a successful qaInfo sync
	 * replaces it with the server copy. Its userprimid (owner) and askuserprimid (asker) decide
	 * labels, hints and which buttons appear.
	 */
	static QA qa = new QA();
	/**
	 * The viewer's per-question row, with the unread counters newnums, newcommentnums,
	 * newfollownums and newlikenums. Opening the screen or a tab clears the matching counter and
	 * writes the row back.
	 */
	private static QAUser theQAUser = new QAUser();
	
	/**
	 * Page size for every sync request. A page with fewer rows than this marks that list as fully
	 * synced.
	 */
	static int nums = 50;
	
	private ImageView thumbImageView = null;
	private TextView nameTextView = null;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	/**
	 * Kept per instance, unlike the other tab fragments. onKeyDown uses it to reach the emotion
	 * grid.
	 */
	private QuestionFragment questionFragment = new QuestionFragment();
	private TextView commentTextView = null;
	private TextView usersTextView = null;
	private TextView likeTextView = null;
	private TextView questionTextView = null;
	private ImageView likeImageView = null;
	private ImageView followImageView = null;
	/**
	 * Badges that updateTab shows only while the matching unread counter in theQAUser is above
	 * zero.
	 */
	private TextView newCommentNumsTextView = null;
	private TextView newFollowNumsTextView = null;
	private TextView newLikeNumsTextView = null;
	
	/**
	 * Each helper is rebuilt separately, so one failing helper does not reset the others. All of
	 * them wrap the same Setting.getDB(context) handle.
	 */
	private static void initDB(Context context){
		if(null == dbQA || !dbQA.isDBOK())dbQA = new DBQA(Setting.getDB(context));
		if(null == dbUserInfo || !dbUserInfo.isDBOK())dbUserInfo = new DBUserInfo(Setting.getDB(context));
		if(null == dbQAAnswer || !dbQAAnswer.isDBOK())dbQAAnswer = new DBQAAnswer(Setting.getDB(context));
		if(null == dbQAUser || !dbQAUser.isDBOK())dbQAUser = new DBQAUser(Setting.getDB(context));
		if(null == dbQAAskUser || !dbQAAskUser.isDBOK())dbQAAskUser = new DBQAAskUser(Setting.getDB(context));
		if(null == dbQAComment || !dbQAComment.isDBOK())dbQAComment = new DBQAComment(Setting.getDB(context));
		if(null == dbQALikeUser || !dbQALikeUser.isDBOK())dbQALikeUser = new DBQALikeUser(Setting.getDB(context));
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// The back key is used up in stages: first it returns to the question tab, then it closes
		// an open emotion grid, and only after that does the default action run.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(this.viewPager.getCurrentItem()!=0){
				this.viewPager.setCurrentItem(0);
				return true;
			}
			
			if(this.questionFragment.gridView.getVisibility()==View.VISIBLE){
				this.questionFragment.gridView.setVisibility(View.GONE);
				// The toggle icon goes back to the emotion style so it matches the hidden grid, as
				// in QuestionFragment's moreImageView click handler.
				this.questionFragment.moreImageView.setBackgroundResource(R.drawable.chat_emotion_toggle_style);
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	// Another QA screen opened meanwhile took the shared id, records, views and pages: this one's
	// come back before any result arrives.
	@Override
	protected void onRestart(){
		super.onRestart();
		// This reads this activity's own intent, not the one of the screen that overwrote the
		// statics, so the shared id, qa and theQAUser point at this thread again.
		id = this.getIntent().getIntExtra("id", 0);
		initDB(this);
		qa = this.dbQA.getInfoByPrimid(id);
		theQAUser = dbQAUser.getInfo(Setting.userAccount.primid, id);
		viewPager = (ViewPager) this.findViewById(R.id.qaquestion_activity_viewpager);
		progressBar = (ProgressBar) this.findViewById(R.id.qaquestion_activity_progress);
		// Indices 1 to 3 are the tab order that onCreate added to the adapter: question, comment,
		// users, like.
		commentFragment = (CommentFragment) tabFragmentPagerAdapter.getItem(1);
		usersFragment = (UsersFragment) tabFragmentPagerAdapter.getItem(2);
		likeFragment = (LikeFragment) tabFragmentPagerAdapter.getItem(3);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa_question);
		getSupportActionBar().hide();
		
		// A missing extra gives 0, which fails the id<=0 check, so the screen shows a toast and
		// finishes without setting anything else up.
		id = this.getIntent().getIntExtra("id", 0);
		
		if(id<=0){
			Toast.makeText(this, "无效访问", Toast.LENGTH_LONG).show();
			this.finish();
		}else{
			initDB(this);
			qa = this.dbQA.getInfoByPrimid(id);
			// getInfoByPrimid gives back a row whose primid is not positive when the thread is not
			// stored locally, which is treated the same way as a bad id.
			if(qa.primid<=0){
				Toast.makeText(this, "无效访问", Toast.LENGTH_LONG).show();
				this.finish();
			}else{
				thumbImageView = (ImageView) this.findViewById(R.id.qaquestion_activity_avatar);
				nameTextView = (TextView) this.findViewById(R.id.qaquestion_activity_name);
				viewPager = (ViewPager) this.findViewById(R.id.qaquestion_activity_viewpager);
				progressBar = (ProgressBar) this.findViewById(R.id.qaquestion_activity_progress);
				
				commentTextView = (TextView) this.findViewById(R.id.qaquestion_activity_comment);
				likeTextView = (TextView) this.findViewById(R.id.qaquestion_activity_like);
				questionTextView = (TextView) this.findViewById(R.id.qaquestion_activity_question);
				usersTextView = (TextView) this.findViewById(R.id.qaquestion_activity_users);
				likeImageView = (ImageView) this.findViewById(R.id.qaquestion_activity_likeicon);
				followImageView = (ImageView) this.findViewById(R.id.qaquestion_activity_follow);
				
				newCommentNumsTextView = (TextView) this.findViewById(R.id.qaquestion_activity_newcommentnums);
				newFollowNumsTextView = (TextView) this.findViewById(R.id.qaquestion_activity_newfollownums);
				newLikeNumsTextView = (TextView) this.findViewById(R.id.qaquestion_activity_newlikenums);
				
				theQAUser = dbQAUser.getInfo(Setting.userAccount.primid, id);
				
				// Opening the thread counts as reading it, so the overall unread counter is
				// cleared and saved. The write is skipped when the counter is already zero.
				if(theQAUser.newnums>0){
					theQAUser.newnums = 0;
					dbQAUser.updateInfo(theQAUser);
				}
				
				Setting.imageLoader.displayImage(this.dbUserInfo.getUserAvatar(qa.userprimid, 3), this.thumbImageView, Setting.displayImageOptionsForTopThumb);
				this.nameTextView.setText(this.dbUserInfo.getUserName(qa.userprimid));
				
				// This screen's own pages: the ones the system kept over a restart, else new ones.
				commentFragment = new CommentFragment();
				usersFragment = new UsersFragment();
				likeFragment = new LikeFragment();
				// After the system restores the activity, its FragmentManager already holds the
				// old tab fragments. Reusing them keeps the statics and the adapter pointing at
				// the fragments that are really attached, instead of at new ones nobody shows.
				if(savedInstanceState != null){
					for(Fragment fragment : getSupportFragmentManager().getFragments()){
						if(fragment instanceof QuestionFragment) questionFragment = (QuestionFragment) fragment;
						if(fragment instanceof CommentFragment) commentFragment = (CommentFragment) fragment;
						if(fragment instanceof UsersFragment) usersFragment = (UsersFragment) fragment;
						if(fragment instanceof LikeFragment) likeFragment = (LikeFragment) fragment;
					}
				}
				
				// The order of these four adds fixes the tab indices that updateTab, onKeyDown and
				// onRestart use: 0 question, 1 comments, 2 followers, 3 likes.
				tabFragmentPagerAdapter = new TabFragmentPagerAdapter(this.getSupportFragmentManager());
				tabFragmentPagerAdapter.getFragments().add(questionFragment);
				tabFragmentPagerAdapter.getFragments().add(commentFragment);
				tabFragmentPagerAdapter.getFragments().add(usersFragment);
				tabFragmentPagerAdapter.getFragments().add(likeFragment);
				
				viewPager.setAdapter(tabFragmentPagerAdapter);
				viewPager.setOnPageChangeListener(new OnPageChangeListener(){

					@Override
					public void onPageScrollStateChanged(int arg0) {
						
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						
					}

					@Override
					public void onPageSelected(int pos) {
						// false because the pager has already moved. updateTab then only restyles
						// the headers, buttons and badges and clears the unread counter for that
						// tab.
						updateTab(pos,false);
					}
				});
				
				thumbImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Request code 1 links this to onActivityResult, which passes a RESULT_OK
						// from the profile screen back to this screen's own caller.
						Intent intent = new Intent(QAQuestionActivity.this,ProfileActivity.class);
						intent.putExtra("id", qa.userprimid);
						intent.putExtra("fromqa", 1);
						startActivityForResult(intent, 1);
					}
				});
				
				nameTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Each header label selects its tab through updateTab with isSwitchPage
						// true, so the headers and the pager stay in step.
						updateTab(0,true);
					}
				});
				
				commentTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						updateTab(1,true);
					}
				});
				
				usersTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						updateTab(2,true);
					}
				});
				
				likeTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						updateTab(3,true);
					}
				});
				
				// The button hands the caller the other party's id. A viewer who is not the owner
				// gets the owner's id; the owner gets the asker's id. Either way the screen then
				// closes with RESULT_OK.
				if(qa.userprimid!=Setting.userAccount.primid){
					questionTextView.setText("提问");
					
					questionTextView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.putExtra("id", qa.userprimid);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					});
				}else{
					questionTextView.setText("反问");
					
					questionTextView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.putExtra("id", qa.askuserprimid);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					});
				}
				
				likeImageView.setOnClickListener(new OnClickListener() {
					// One handler per listener, built while onCreate runs, so every like result is
					// sent to this activity through a weak reference.
					private LikeHandler likeHandler = new LikeHandler(QAQuestionActivity.this);
					
					@Override
					public void onClick(View v) {
						// The bar stays visible until LikeHandler gets a result code, whatever the
						// outcome.
						progressBar.setVisibility(View.VISIBLE);
						
						SyncQA syncQA = new SyncQA(Setting.homeURL,Setting.encoding,QAQuestionActivity.this);
						// Arguments are the viewer, this question and its owner. The outcome comes
						// only as a result code, which LikeHandler turns into a toast and a UI
						// refresh; the QALikeUser argument is not used.
						syncQA.like(Setting.userAccount.primid, id, qa.userprimid);
						syncQA.setOnLikeCallBack(new SyncQA.LikeCallBack(){

							@Override
							public void OnLikeCallBack(int result, QALikeUser qaLikeUser) {
								likeHandler.obtainMessage(result).sendToTarget();
							}
							
						});
					}
				});
				
				followImageView.setOnClickListener(new OnClickListener() {
					private FollowHandler followHandler = new FollowHandler(QAQuestionActivity.this);
					
					@Override
					public void onClick(View v) {
						// Same flow as the like button, but the result goes to FollowHandler and
						// the QAUser argument is ignored.
						progressBar.setVisibility(View.VISIBLE);
						
						SyncQA syncQA = new SyncQA(Setting.homeURL,Setting.encoding,QAQuestionActivity.this);
						syncQA.follow(Setting.userAccount.primid, id, qa.userprimid);
						syncQA.setOnFollowCallBack(new SyncQA.FollowCallBack(){

							@Override
							public void OnFollowCallBack(int result, QAUser qaUser) {
								followHandler.obtainMessage(result).sendToTarget();
							}
							
						});
					}
				});
				
				progressBar.setVisibility(View.VISIBLE);
				
				// The three list tabs start a fresh sync: not all synced, no cursor, and a 100-row
				// load window. The question tab keeps its field values (offset 50).
				commentFragment.isSyncAll = usersFragment.isSyncAll = likeFragment.isSyncAll = false;
				commentFragment.syncEndTime = usersFragment.syncEndTime = likeFragment.syncEndTime = "";
				commentFragment.offset = usersFragment.offset = likeFragment.offset = 100;
				SyncQA syncQA = new SyncQA(Setting.homeURL,Setting.encoding,this);
				// Asks for the question together with the first page, up to nums rows, of answers,
				// comments, followers and likes. The callback only updates the question and the
				// paging state; the rows themselves are read later from the local tables.
				syncQA.qaInfo(id, nums, qa.userprimid);
				syncQA.setOnQAInfoCallBack(new SyncQA.QAInfoCallBack(){
					private int answerNums = 0;
					private int commentNums = 0;
					private int usersNums = 0;
					private int likeNums = 0;
					
					private SyncHandler syncHandler = new SyncHandler(QAQuestionActivity.this);
					
					@Override
					public void OnQAInfoCallBack(int result, QA theQA,
							List<QAAnswer> qaAnswers, List<QAComment> qaComments,
							List<QAUser> qaUsers, List<QALikeUser> qaLikeUsers) {
						
						// Only result 1 updates the question and the cursors. For example, 50
						// answers (equal to nums) leave isSyncAll false, so scrolling to the top
						// asks for more. 20 answers set it true. The cursor is always the
						// updatetime of the last row in the page.
						if(result == 1){
							qa = theQA;
							
							// a page shorter than nums means everything has been synced
							if((answerNums=qaAnswers.size())>0){
								if(answerNums<nums)questionFragment.isSyncAll = true;
								questionFragment.syncEndTime = qaAnswers.get(answerNums-1).updatetime;
							}
							
							if((commentNums=qaComments.size())>0){
								if(commentNums<nums)commentFragment.isSyncAll = true;
								commentFragment.syncEndTime = qaComments.get(commentNums-1).updatetime;
							}
							
							if((usersNums=qaUsers.size())>0){
								if(usersNums<nums)usersFragment.isSyncAll = true;
								usersFragment.syncEndTime = qaUsers.get(usersNums-1).updatetime;
							}
							
							if((likeNums=qaLikeUsers.size())>0){
								if(likeNums<nums)likeFragment.isSyncAll = true;
								likeFragment.syncEndTime = qaLikeUsers.get(likeNums-1).updatetime;
							}
						}
						
						// SyncHandler reacts only to -2. The four init posts below run for every
						// result, so each tab reloads from the local tables even after a failed
						// sync.
						syncHandler.obtainMessage(result).sendToTarget();
						
						questionFragment.initHandler.obtainMessage().sendToTarget();
						commentFragment.initHandler.obtainMessage().sendToTarget();
						usersFragment.initHandler.obtainMessage().sendToTarget();
						likeFragment.initHandler.obtainMessage().sendToTarget();
					}
					
				});
				
				// Starts on the tab given by the "tab" extra, 0 by default. This also sets the
				// header colours and badges for the first time.
				updateTab(this.getIntent().getIntExtra("tab", 0),true);
			}
		}
	}
	
	/**
	 * Sets up the header bar for a tab index: the selected label is black and the others grey, and
	 * only the like or follow button that belongs to that tab is shown. Opening tabs 1 to 3 clears
	 * and saves the matching unread counter. Any index other than 1, 2 or 3, 0 included, is
	 * treated as the question tab.
	 */
	private void updateTab(int tab,boolean isSwitchPage){
		initDB(this);
		
		if(tab==1){
			nameTextView.setTextColor(Color.rgb(153, 153, 153));
			commentTextView.setTextColor(Color.rgb(0, 0, 0));
			usersTextView.setTextColor(Color.rgb(153, 153, 153));
			likeTextView.setTextColor(Color.rgb(153, 153, 153));
			
			likeImageView.setVisibility(View.GONE);
			followImageView.setVisibility(View.GONE);
			
			// The counter is cleared before the badges are refreshed further down, so the badge
			// for the tab just opened is hidden straight away.
			if(theQAUser.newcommentnums>0){
				theQAUser.newcommentnums = 0;
				dbQAUser.updateInfo(theQAUser);
			}
		}else if(tab==2){
			nameTextView.setTextColor(Color.rgb(153, 153, 153));
			commentTextView.setTextColor(Color.rgb(153, 153, 153));
			usersTextView.setTextColor(Color.rgb(0, 0, 0));
			likeTextView.setTextColor(Color.rgb(153, 153, 153));
			
			// Following is offered only to someone who is neither the owner nor the asker. The
			// icon shows the current follow state in the local table.
			if(qa.userprimid!=Setting.userAccount.primid && qa.askuserprimid!=Setting.userAccount.primid){
				if(dbQAUser.isFollow(Setting.userAccount.primid, id)){
					followImageView.setBackgroundResource(R.drawable.qa_follow_click);
				}else{
					followImageView.setBackgroundResource(R.drawable.qa_follow_toggle_style);
				}
				followImageView.setVisibility(View.VISIBLE);
			}else{
				followImageView.setVisibility(View.GONE);
			}
			
			likeImageView.setVisibility(View.GONE);
			
			if(theQAUser.newfollownums>0){
				theQAUser.newfollownums = 0;
				dbQAUser.updateInfo(theQAUser);
			}
		}else if(tab==3){
			nameTextView.setTextColor(Color.rgb(153, 153, 153));
			commentTextView.setTextColor(Color.rgb(153, 153, 153));
			usersTextView.setTextColor(Color.rgb(153, 153, 153));
			likeTextView.setTextColor(Color.rgb(0, 0, 0));
			
			followImageView.setVisibility(View.GONE);
			
			// The like icon always shows the like state stored locally at the moment of the call.
			// LikeHandler calls this method again after a like so the icon catches up.
			if(dbQALikeUser.isLike(Setting.userAccount.primid, id)){
				likeImageView.setBackgroundResource(R.drawable.like_click);
			}else{
				likeImageView.setBackgroundResource(R.drawable.like_toggle);
			}
			likeImageView.setVisibility(View.VISIBLE);
			
			if(theQAUser.newlikenums>0){
				theQAUser.newlikenums = 0;
				dbQAUser.updateInfo(theQAUser);
			}
		}else{
			nameTextView.setTextColor(Color.rgb(0, 0, 0));
			commentTextView.setTextColor(Color.rgb(153, 153, 153));
			usersTextView.setTextColor(Color.rgb(153, 153, 153));
			likeTextView.setTextColor(Color.rgb(153, 153, 153));
			
			likeImageView.setVisibility(View.GONE);
			followImageView.setVisibility(View.GONE);
		}
		
		// Badges are set from the counters after any clearing above. For example, on tab 1 with
		// newcommentnums 3 and newlikenums 2, the comment badge is hidden and the like badge
		// stays.
		if(theQAUser.newcommentnums>0)newCommentNumsTextView.setVisibility(View.VISIBLE);
		else newCommentNumsTextView.setVisibility(View.GONE);
		
		if(theQAUser.newfollownums>0)newFollowNumsTextView.setVisibility(View.VISIBLE);
		else newFollowNumsTextView.setVisibility(View.GONE);
		
		if(theQAUser.newlikenums>0)newLikeNumsTextView.setVisibility(View.VISIBLE);
		else newLikeNumsTextView.setVisibility(View.GONE);
		
		// Callers that already moved the pager, such as the page listener and the result handlers,
		// pass false so the page is not set again.
		if(isSwitchPage)viewPager.setCurrentItem(tab);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			Intent intent = new Intent();
			intent.putExtra("id", data.getIntExtra("id", Setting.userAccount.primid));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Gets the qaInfo result code. Only -2 is acted on: the user is told and the screen closes.
	 * The weak reference lets a late message do nothing once the activity is collected or
	 * finishing.
	 */
	private static class SyncHandler extends Handler{
		private WeakReference<QAQuestionActivity> qaQuestionActivity = null;
		private QAQuestionActivity theQAQuestionActivity = null;
		
		public SyncHandler(QAQuestionActivity qaQuestionActivity){
			this.qaQuestionActivity = new WeakReference<QAQuestionActivity>(qaQuestionActivity);
		}
		
		@Override
		public void handleMessage(Message msg){
			theQAQuestionActivity = qaQuestionActivity.get();
			if(null != theQAQuestionActivity && !theQAQuestionActivity.isFinishing()){
				if(msg.what == -2){
					Toast.makeText(theQAQuestionActivity, "问答已删除", Toast.LENGTH_LONG).show();
					theQAQuestionActivity.finish();
				}
			}
		}
	}
	
	/**
	 * Gets the like result code. On 1 the toast is picked from the local like state after the
	 * call, the like list reloads and the header is refreshed in place. -100 and every other code
	 * only show an error toast.
	 */
	private static class LikeHandler extends Handler{
		private WeakReference<QAQuestionActivity> qaQuestionActivity = null;
		private QAQuestionActivity theQAQuestionActivity = null;
		
		public LikeHandler(QAQuestionActivity qaQuestionActivity){
			this.qaQuestionActivity = new WeakReference<QAQuestionActivity>(qaQuestionActivity);
		}
		
		@Override
		public void handleMessage(Message msg){
			theQAQuestionActivity = qaQuestionActivity.get();
			if(null != theQAQuestionActivity && !theQAQuestionActivity.isFinishing()){
				if(msg.what == 1){
					// The static helpers may have been rebuilt or left stale while the request was
					// running, so they are checked before reading.
					initDB(theQAQuestionActivity);
					if(dbQALikeUser.isLike(Setting.userAccount.primid, id)){
						Toast.makeText(theQAQuestionActivity, "+赞", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(theQAQuestionActivity, "-赞", Toast.LENGTH_LONG).show();
					}
					
					likeFragment.initHandler.obtainMessage().sendToTarget();
					// Refreshes the like icon and badges for whatever page is showing now, without
					// moving the pager.
					theQAQuestionActivity.updateTab(viewPager.getCurrentItem(), false);
				}else if(msg.what == -100){
					Toast.makeText(theQAQuestionActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(theQAQuestionActivity, "赞失败", Toast.LENGTH_LONG).show();
				}
				
				// This runs in every branch, but only while the activity is alive. If it has gone,
				// nothing else needs the bar.
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Mirrors LikeHandler for follow results: on 1 the toast follows the local follow state, the
	 * followers list reloads and the header is refreshed.
	 */
	private static class FollowHandler extends Handler{
		private WeakReference<QAQuestionActivity> qaQuestionActivity = null;
		private QAQuestionActivity theQAQuestionActivity = null;
		
		public FollowHandler(QAQuestionActivity qaQuestionActivity){
			this.qaQuestionActivity = new WeakReference<QAQuestionActivity>(qaQuestionActivity);
		}
		
		@Override
		public void handleMessage(Message msg){
			theQAQuestionActivity = qaQuestionActivity.get();
			if(null != theQAQuestionActivity && !theQAQuestionActivity.isFinishing()){
				if(msg.what == 1){
					initDB(theQAQuestionActivity);
					if(dbQAUser.isFollow(Setting.userAccount.primid, id)){
						Toast.makeText(theQAQuestionActivity, "成功关注", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(theQAQuestionActivity, "取消关注，问答有新消息时不会提醒", Toast.LENGTH_LONG).show();
					}
					
					usersFragment.initHandler.obtainMessage().sendToTarget();
					theQAQuestionActivity.updateTab(viewPager.getCurrentItem(), false);
				}else if(msg.what == -100){
					Toast.makeText(theQAQuestionActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(theQAQuestionActivity, "关注失败", Toast.LENGTH_LONG).show();
				}
				
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Answer tab: a list of dialogue rows read from the local answer table, a text box with an
	 * emotion grid, and a sync of more answers when the list is scrolled to its top and comes to
	 * rest. Each network result arrives at one of its static handlers, which rebuild dialogList
	 * from the database and refresh the adapter.
	 */
	public static class QuestionFragment extends Fragment {
		private ListView listView = null;
		private TextView notFoundTextView = null;
		ImageView moreImageView = null;
		EditText contentEditText = null;
		private ImageView sendImageView = null;
		GridView gridView = null;

		/**
		 * Each row is a string map with primid, from ("1" or "2"), type, userprimid, username,
		 * avatar, content, createtime and updatetime. DialogAdapter reads these keys by name.
		 */
		List<Map<String, String>> dialogList = new ArrayList<Map<String, String>>();
		private DialogAdapter dialogAdapter = new DialogAdapter();
		
		/**
		 * Number of rows loaded after a sync, widened by each synced page. The first load shows only
		 * five rows.
		 */
		int offset = 50;
		
		private InitHandler initHandler = new InitHandler(this);
		
		/**
		 * Text added to the result intent when a request-code-2 result comes back, so the caller
		 * gets both the id and this text.
		 */
		String askContent = "";
		
		/**
		 * Sync cursor: updatetime of the last row of the latest page, sent to answerList so the
		 * next page carries on from there. isSyncAll stops further requests once a page comes back
		 * short.
		 */
		String syncEndTime = "";
		boolean isSyncAll = false;
		
		/**
		 * begin<=0 starts a new list; any other begin appends to the current one. The rows the
		 * table returns are reversed before they are added, so they appear in the opposite order.
		 * Callers then scroll to the end of the list.
		 */
		private void loadList(int begin,int offset){
			initDB(this.getActivity());
			
			if(begin<=0)dialogList = new ArrayList<Map<String, String>>();
			
			// The last argument, 1, is passed through to the table helper as it is.
			List<QAAnswer> answerList = dbQAAnswer.getListByQAPrimid(QAQuestionActivity.id, begin, offset, 1);
			if(!answerList.isEmpty()){
				Collections.reverse(answerList);
				for(QAAnswer answer : answerList){
					Map<String, String> list = new HashMap<String, String>();
					
					list.put("primid", String.valueOf(answer.primid));
					// "2" marks answers written by the owner of the question
					if(answer.userprimid == qa.userprimid)list.put("from", "2");
					else list.put("from", "1");
					list.put("type", String.valueOf(answer.type));
					list.put("userprimid", String.valueOf(answer.userprimid));
					list.put("username", dbUserInfo.getUserName(answer.userprimid));
					list.put("avatar", dbUserInfo.getUserAvatar(answer.userprimid,3));
					list.put("content", answer.content);
					list.put("createtime", answer.createtime);
					list.put("updatetime", answer.updatetime);
					
					dialogList.add(list);
				}
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_qaquestion, container, false);
			listView = (ListView) rootView.findViewById(R.id.qaquestion_fragment_list);
			notFoundTextView = (TextView) rootView.findViewById(R.id.qaquestion_fragment_notfound);
			moreImageView = (ImageView) rootView.findViewById(R.id.qaquestion_fragment_more);
			contentEditText = (EditText) rootView.findViewById(R.id.qaquestion_fragment_message);
			sendImageView = (ImageView) rootView.findViewById(R.id.qaquestion_fragment_send);
			gridView = (GridView) rootView.findViewById(R.id.qaquestion_fragment_emotion);
			
			listView.setAdapter(dialogAdapter);
			listView.setEmptyView(notFoundTextView);
			gridView.setAdapter(new EmotionAdapter());
			
			// Participants (owner or asker) get one hint and everyone else another. The same test
			// decides in updateTab whether the follow button appears.
			if(qa.userprimid!=Setting.userAccount.primid && qa.askuserprimid!=Setting.userAccount.primid){
				contentEditText.setHint("编辑评论内容...");
			}else{
				contentEditText.setHint("编辑对答内容...");
			}
			
			moreImageView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Opening the grid first closes the soft keyboard so the two don't overlap.
					// Closing the grid only swaps the icon back.
					if(gridView.getVisibility()==View.GONE){
						Functions.closeSoftKeyboard(QuestionFragment.this.getActivity());
						gridView.setVisibility(View.VISIBLE);
						moreImageView.setBackgroundResource(R.drawable.chat_keyboard_toggle_style);
					}else{
						gridView.setVisibility(View.GONE);
						moreImageView.setBackgroundResource(R.drawable.chat_emotion_toggle_style);
					}

					// Moves the cursor to the end of the text, so an emotion picked next is added
					// after what was typed.
					Selection.setSelection(contentEditText.getText(), contentEditText.getText().length());
				}
			});
			
			sendImageView.setOnClickListener(new QuestionSendClickListener(this));
			
			listView.setOnScrollListener(new OnScrollListener(){

				@Override
				public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {
					
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// A sync starts only when scrolling stops with the first row showing and
					// earlier pages did not come back short. With 30 answers and nums 50,
					// isSyncAll becomes true and later scrolls make no requests.
					if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
						if(view.getFirstVisiblePosition()==0){
							if(!isSyncAll){
								progressBar.setVisibility(View.VISIBLE);
								
								SyncQA syncQA = new SyncQA(Setting.homeURL,Setting.encoding,QuestionFragment.this.getActivity());
								// The request carries the current cursor. The callback moves
								// syncEndTime forward before posting, so a later scroll asks for
								// the following page.
								syncQA.answerList(id, "", syncEndTime, qa.userprimid, 0, nums);
								syncQA.setOnAnswerListCallBack(new SyncQA.AnswerListCallBack(){
									private SyncHandler syncHandler = new SyncHandler(QuestionFragment.this);
									
									@Override
									public void OnAnswerListCallBack(int result, List<QAAnswer> qaAnswers) {
										// On success the page size goes into msg.obj, and
										// SyncHandler widens offset by that size. A failure only
										// sends the code, so offset stays the same.
										if(result==1){
											int size = qaAnswers.size();
											if(size>0){
												syncEndTime = qaAnswers.get(size-1).updatetime;
												if(size<nums)isSyncAll=true;
											}
											
											syncHandler.obtainMessage(result,size).sendToTarget();
										}else{
											syncHandler.obtainMessage(result).sendToTarget();
										}
									}
									
								});
							}
						}
					}
				}
			});
			
			// The first fill is posted instead of run now, so loadList runs after onCreateView has
			// returned the view and listView is set.
			initHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			if(resultCode==Activity.RESULT_OK){
				if(requestCode == 1){
					Intent intent = new Intent();
					intent.putExtra("id", data.getIntExtra("id", Setting.userAccount.primid));
					this.getActivity().setResult(Activity.RESULT_OK, intent);
					this.getActivity().finish();
				}else if(requestCode == 2){
					Intent intent = new Intent();
					intent.putExtra("id", data.getIntExtra("id", Setting.userAccount.primid));
					intent.putExtra("content", this.askContent);
					this.getActivity().setResult(Activity.RESULT_OK, intent);
					this.getActivity().finish();
				}
			}
		}
		
		/**
		 * msg.what is how many rows to load beyond offset; offset itself does not change. For
		 * example, offset 50 and what 10 load 60 rows. When 60 come back, the selection goes to
		 * index 49, just above the added rows.
		 */
		static class LoadListHandler extends Handler{
			private WeakReference<QuestionFragment> questionFragment = null;
			private QuestionFragment theQuestionFragment = null;
			
			public LoadListHandler(QuestionFragment questionFragment){
				this.questionFragment = new WeakReference<QuestionFragment>(questionFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theQuestionFragment = questionFragment.get();
				if(null != theQuestionFragment && null != theQuestionFragment.getActivity() && !theQuestionFragment.getActivity().isFinishing()){
					theQuestionFragment.loadList(0, theQuestionFragment.offset+msg.what);
					theQuestionFragment.dialogAdapter.notifyDataSetChanged();
					theQuestionFragment.listView.setSelection(theQuestionFragment.dialogList.size()-msg.what-1);
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * On success the text box is cleared, the comment tab reloads and the pager jumps to it,
		 * so the new comment shows. Any failure keeps the text for another try.
		 */
		static class CommentHandler extends Handler{
			private WeakReference<QuestionFragment> questionFragment = null;
			private QuestionFragment theQuestionFragment = null;
			
			public CommentHandler(QuestionFragment questionFragment){
				this.questionFragment = new WeakReference<QuestionFragment>(questionFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theQuestionFragment = questionFragment.get();
				if(null != theQuestionFragment && null != theQuestionFragment.getActivity() && !theQuestionFragment.getActivity().isFinishing()){
					if(msg.what == 1){
						theQuestionFragment.contentEditText.setText("");
						commentFragment.initHandler.obtainMessage().sendToTarget();
						viewPager.setCurrentItem(1);
					}else if(msg.what == -100){
						Toast.makeText(theQuestionFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(theQuestionFragment.getActivity(), "评论失败", Toast.LENGTH_LONG).show();
					}
					
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * On success msg.obj must be a row map with the keys DialogAdapter reads. It is added at
		 * the end and the list scrolls to it, without reading the table again.
		 */
		static class AnswerHandler extends Handler{
			private WeakReference<QuestionFragment> questionFragment = null;
			private QuestionFragment theQuestionFragment = null;
			
			public AnswerHandler(QuestionFragment questionFragment){
				this.questionFragment = new WeakReference<QuestionFragment>(questionFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theQuestionFragment = questionFragment.get();
				if(null != theQuestionFragment && null != theQuestionFragment.getActivity() && !theQuestionFragment.getActivity().isFinishing()){
					if(msg.what == 1){
						theQuestionFragment.dialogList.add((Map<String, String>) msg.obj);
						theQuestionFragment.contentEditText.setText("");
						theQuestionFragment.dialogAdapter.notifyDataSetChanged();
						theQuestionFragment.listView.setSelection(theQuestionFragment.listView.getAdapter().getCount()-1);
					}else if(msg.what == -100){
						Toast.makeText(theQuestionFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(theQuestionFragment.getActivity(), "发送失败", Toast.LENGTH_LONG).show();
					}
					
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * On success offset grows by the page size and the whole window is reloaded from the
		 * table. For example, offset 50 plus a page of 50 reloads 100 rows. A failure leaves
		 * offset and the list as they were.
		 */
		static class SyncHandler extends Handler{
			private WeakReference<QuestionFragment> questionFragment = null;
			private QuestionFragment theQuestionFragment = null;
			
			public SyncHandler(QuestionFragment questionFragment){
				this.questionFragment = new WeakReference<QuestionFragment>(questionFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theQuestionFragment = questionFragment.get();
				if(null != theQuestionFragment && null != theQuestionFragment.getActivity() && !theQuestionFragment.getActivity().isFinishing()){
					if(msg.what == 1){
						theQuestionFragment.loadList(0, theQuestionFragment.offset+=(Integer)msg.obj);
						theQuestionFragment.dialogAdapter.notifyDataSetChanged();
					}else if(msg.what == -100){
						Toast.makeText(theQuestionFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(theQuestionFragment.getActivity(), "加载对话失败", Toast.LENGTH_LONG).show();
					}
					
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * msg.obj must be the row map that was removed. It is matched by map equality. Once the
		 * list is empty, InitHandler reloads from the table so the empty view or the remaining
		 * rows are correct.
		 */
		static class DeleteAnswerHandler extends Handler{
			private WeakReference<QuestionFragment> questionFragment = null;
			private QuestionFragment theQuestionFragment = null;
			
			public DeleteAnswerHandler(QuestionFragment questionFragment){
				this.questionFragment = new WeakReference<QuestionFragment>(questionFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theQuestionFragment = questionFragment.get();
				if(null != theQuestionFragment && null != theQuestionFragment.getActivity() && !theQuestionFragment.getActivity().isFinishing()){
					if(msg.what == 1){
						theQuestionFragment.dialogList.remove(msg.obj);
						theQuestionFragment.dialogAdapter.notifyDataSetChanged();
						if(theQuestionFragment.dialogList.size()<=0)theQuestionFragment.initHandler.obtainMessage().sendToTarget();
						
						Toast.makeText(theQuestionFragment.getActivity(), "成功删除", Toast.LENGTH_LONG).show();
					}else if(msg.what == -100){
						Toast.makeText(theQuestionFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(theQuestionFragment.getActivity(), "删除失败", Toast.LENGTH_LONG).show();
					}
					
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Shows only the outcome of a favourite request. No list or view changes.
		 */
		static class FavoriteHandler extends Handler{
			private WeakReference<QuestionFragment> questionFragment = null;
			private QuestionFragment theQuestionFragment = null;
			
			public FavoriteHandler(QuestionFragment questionFragment){
				this.questionFragment = new WeakReference<QuestionFragment>(questionFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theQuestionFragment = questionFragment.get();
				if(null != theQuestionFragment && null != theQuestionFragment.getActivity() && !theQuestionFragment.getActivity().isFinishing()){
					if(msg.what == 1){
						Toast.makeText(theQuestionFragment.getActivity(), "成功收藏", Toast.LENGTH_LONG).show();
					}else if(msg.what == -100){
						Toast.makeText(theQuestionFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(theQuestionFragment.getActivity(), "收藏失败", Toast.LENGTH_LONG).show();
					}
					
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * The first fill shows only 5 rows, not offset rows, and scrolls to the last one. Later
		 * syncs reload offset rows plus the page size. An empty list sets selection -1 and shows
		 * the empty view.
		 */
		private static class InitHandler extends Handler{
			private WeakReference<QuestionFragment> questionFragment = null;
			private QuestionFragment theQuestionFragment = null;
			
			public InitHandler(QuestionFragment questionFragment){
				this.questionFragment = new WeakReference<QuestionFragment>(questionFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theQuestionFragment = questionFragment.get();
				if(null != theQuestionFragment && null != theQuestionFragment.getActivity() && !theQuestionFragment.getActivity().isFinishing()){
					theQuestionFragment.loadList(0, 5);
					theQuestionFragment.dialogAdapter.notifyDataSetChanged();
					theQuestionFragment.listView.setSelection(theQuestionFragment.dialogList.size()-1);
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Rows are not clickable as list items (isEnabled is false), so only the avatar and
		 * content listeners respond. from "1" uses the layout for other users' answers; any other
		 * value uses the layout for the owner's answers. Each call inflates a new view, and
		 * convertView is not reused.
		 */
		class DialogAdapter extends BaseAdapter{
			final QuestionFragment fragment = QuestionFragment.this;
			
			@Override
			public int getCount() {
				return dialogList.size();
			}

			@Override
			public Object getItem(int position) {
				return dialogList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public boolean areAllItemsEnabled(){
				return false;
			}
			
			@Override
			public boolean isEnabled(int position){
				return false;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent){
				View view = null;
				if(dialogList.get(position).get("from").toString().equals("1")){
					view = LayoutInflater.from(QuestionFragment.this.getActivity()).inflate(R.layout.layout_qa_dialog, null);
					
					TextView timeTextView = (TextView) view.findViewById(R.id.qadialog_layout_time);
					ImageView avatarImageView = (ImageView) view.findViewById(R.id.qadialog_layout_fromthumb);
					TextView contentTextView = (TextView) view.findViewById(R.id.qadialog_layout_content);
					
					timeTextView.setText(dialogList.get(position).get("username").toString()+" "+Functions.getShortDateTimeString(dialogList.get(position).get("createtime").toString()));
					Setting.imageLoader.displayImage(dialogList.get(position).get("avatar").toString(), avatarImageView, Setting.displayImageOptions);
					
					Gson gson = new Gson();
					// Content may be a JSON message, in which case only its content field is
					// shown, or plain text. In both cases emotion keys are drawn as images at the
					// size from Setting.
					if(Functions.isJson(dialogList.get(position).get("content").toString())){
						BXIMMessage message = gson.fromJson(dialogList.get(position).get("content").toString(), BXIMMessage.class);
						contentTextView.setText(ChatEmotion.formatWithEmotion(message.content, Setting.getEmotions(), QuestionFragment.this.getActivity(), Setting.getEmotionSize(QuestionFragment.this.getActivity())));
					}else{
						contentTextView.setText(ChatEmotion.formatWithEmotion(dialogList.get(position).get("content").toString(), Setting.getEmotions(), QuestionFragment.this.getActivity(), Setting.getEmotionSize(QuestionFragment.this.getActivity())));
					}
					
					avatarImageView.setOnClickListener(new DialogProfileClickListener(QuestionFragment.this));
					
					contentTextView.setOnLongClickListener(new QAQuestionActivity$QuestionFragment$DialogAdapter$2(this, position));
				}else{
					view = LayoutInflater.from(QuestionFragment.this.getActivity()).inflate(R.layout.layout_qa_dialog_asked, null);
					
					TextView timeTextView = (TextView) view.findViewById(R.id.qadialogasked_layout_time);
					ImageView avatarImageView = (ImageView) view.findViewById(R.id.qadialogasked_layout_methumb);
					TextView contentTextView = (TextView) view.findViewById(R.id.qadialogasked_layout_content);
					
					timeTextView.setText(dialogList.get(position).get("username").toString()+" "+Functions.getShortDateTimeString(dialogList.get(position).get("createtime").toString()));
					Setting.imageLoader.displayImage(dialogList.get(position).get("avatar").toString(), avatarImageView, Setting.displayImageOptions);
					
					Gson gson = new Gson();
					if(Functions.isJson(dialogList.get(position).get("content").toString())){
						BXIMMessage message = gson.fromJson(dialogList.get(position).get("content").toString(), BXIMMessage.class);
						contentTextView.setText(ChatEmotion.formatWithEmotion(message.content, Setting.getEmotions(), QuestionFragment.this.getActivity(), Setting.getEmotionSize(QuestionFragment.this.getActivity())));
					}else{
						contentTextView.setText(ChatEmotion.formatWithEmotion(dialogList.get(position).get("content").toString(), Setting.getEmotions(), QuestionFragment.this.getActivity(), Setting.getEmotionSize(QuestionFragment.this.getActivity())));
					}
					
					avatarImageView.setOnClickListener(new QAQuestionActivity$QuestionFragment$DialogAdapter$3(this));
					
					contentTextView.setOnLongClickListener(new QAQuestionActivity$QuestionFragment$DialogAdapter$4(this, position));
				}
				
				return view;
			}
		}
		
		/**
		 * Grid of the emotions from Setting.getEmotions. Tapping one puts its key text into the
		 * text box, and DialogAdapter later draws that key as an image. convertView is reused, but
		 * the listeners are set again on each call for the current position.
		 */
		class EmotionAdapter extends BaseAdapter{
			final QuestionFragment fragment = QuestionFragment.this;
			private ImageView emotionImageView = null;
			
			List<Emotion> emotionList = new ArrayList<Emotion>();
			
			public EmotionAdapter(){
				emotionList = Setting.getEmotions();
			}

			@Override
			public int getCount() {
				return emotionList.size();
			}

			@Override
			public Object getItem(int arg0) {
				return emotionList.get(arg0);
			}

			@Override
			public long getItemId(int arg0) {
				return arg0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if(convertView==null)convertView=QuestionFragment.this.getActivity().getLayoutInflater().inflate(R.layout.layout_emotion, parent, false);
				
				emotionImageView = (ImageView) convertView.findViewById(R.id.emotion_layout_photo);
				Setting.imageLoader.displayImage("drawable://" + emotionList.get(position).r, emotionImageView, Setting.displayImageOptionsWithoutDefault);
				
				emotionImageView.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
						// When start and end are equal (no range selected), the key is inserted at
						// the cursor. Otherwise it replaces the selected text.
						if(contentEditText.getSelectionStart()==-1 || contentEditText.getSelectionStart()==contentEditText.getSelectionEnd()){
							contentEditText.getEditableText().insert(contentEditText.getSelectionStart(), emotionList.get(position).key);
						}else{
							contentEditText.getEditableText().replace(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd(), emotionList.get(position).key);
						}
					}
					
				});
				
				emotionImageView.setOnLongClickListener(new QAQuestionActivity$QuestionFragment$EmotionAdapter$2(this, position));
				
				return convertView;
			}
		}
	}
	
	/**
	 * Comment tab: comments from the local table, each with the commenter's profile details.
	 * Tapping a row expands it. It syncs more when the list comes to rest at its top, and reloads
	 * through InitHandler when the activity or QuestionFragment.CommentHandler posts to it.
	 */
	public static class CommentFragment extends Fragment {
		private ListView listView = null;
		private TextView notFoundTextView = null;

		List<Map<String, String>> commentList = new ArrayList<Map<String, String>>();
		CommentAdapter	commentAdapter = new CommentAdapter();
		
		/**
		 * Load window: how many rows loadList reads. It starts at 100 and grows by each synced
		 * page.
		 */
		int offset = 100;
		
		private InitHandler initHandler = new InitHandler(this);
		
		// position of the expanded comment, -1 when none
		int pos = -1;
		
		String syncEndTime = "";
		boolean isSyncAll = false;
		
		/**
		 * No initDB here, so this depends on the helpers the activity already set up. Each row
		 * also stores gender, birthday and height for the expanded description, which costs one
		 * user lookup per comment.
		 */
		private void loadList(int begin,int offset){
			if(begin<=0)commentList = new ArrayList<Map<String, String>>();
			
			List<QAComment> theQAComments = dbQAComment.getListByQAPrimid(id, begin, offset, 1);
			for(QAComment qaComment : theQAComments){
				Map<String, String> list = new HashMap<String, String>();
				
				list.put("primid", String.valueOf(qaComment.primid));
				list.put("userprimid", String.valueOf(qaComment.userprimid));
				list.put("username", dbUserInfo.getUserName(qaComment.userprimid));
				list.put("avatar", dbUserInfo.getUserAvatar(qaComment.userprimid,3));
				UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(qaComment.userprimid);
				list.put("gender", String.valueOf(userInfo.gender));
				list.put("birthday", userInfo.birthday);
				list.put("height", String.valueOf(userInfo.height));
				list.put("content", qaComment.content);
				list.put("createtime", qaComment.createtime);
				
				commentList.add(list);
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_qaquestion_comment, container, false);
			listView = (ListView) rootView.findViewById(R.id.qaquestioncomment_fragment_list);
			notFoundTextView = (TextView) rootView.findViewById(R.id.qaquestioncomment_fragment_notfound);
			
			// A new view starts with every row collapsed, even if this fragment instance survived.
			pos = -1;
			listView.setAdapter(commentAdapter);
			listView.setEmptyView(notFoundTextView);
			
			listView.setOnScrollListener(new OnScrollListener(){

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
						if(view.getFirstVisiblePosition()==0){
							if(!isSyncAll){
								progressBar.setVisibility(View.VISIBLE);
								
								SyncQA syncQA = new SyncQA(Setting.homeURL,Setting.encoding,CommentFragment.this.getActivity());
								// The cursor and nums are passed as in the other tabs. The
								// callback updates syncEndTime and isSyncAll before posting, so
								// requests follow each other.
								syncQA.commentList(id, "", syncEndTime, qa.userprimid, nums, 0, nums);
								syncQA.setOnCommentListCallBack(new SyncQA.CommentListCallBack(){
									private SyncHandler syncHandler = new SyncHandler(CommentFragment.this);
									
									@Override
									public void OnCommentListCallBack(int result, List<QAComment> qaAnswers) {
										if(result==1){
											int size = qaAnswers.size();
											if(size>0){
												syncEndTime = qaAnswers.get(size-1).updatetime;
												if(size<nums)isSyncAll=true;
											}
											
											syncHandler.obtainMessage(result,size).sendToTarget();
										}else{
											syncHandler.obtainMessage(result).sendToTarget();
										}
									}
									
								});
							}
						}
					}
				}

				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
					
				}
				
			});
			
			initHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			if (resultCode == Activity.RESULT_OK && requestCode == 1) {
				Intent intent = new Intent();
				intent.putExtra("id", data.getIntExtra("id", Setting.userAccount.primid));
				this.getActivity().setResult(Activity.RESULT_OK, intent);
				this.getActivity().finish();
			}
		}
		
		static class SyncHandler extends Handler{
			private WeakReference<CommentFragment> commentFragment = null;
			private CommentFragment theCommentFragment = null;
			
			public SyncHandler(CommentFragment commentFragment){
				this.commentFragment = new WeakReference<CommentFragment>(commentFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theCommentFragment = commentFragment.get();
				if(null != theCommentFragment && null != theCommentFragment.getActivity() && !theCommentFragment.getActivity().isFinishing()){
					if(msg.what == 1){
						// offset grows by the page size before the reload. For example, 100 plus a
						// page of 50 reads up to 150 comments.
						theCommentFragment.loadList(0, theCommentFragment.offset+=(Integer)msg.obj);
						theCommentFragment.commentAdapter.notifyDataSetChanged();
					}else if(msg.what == -100){
						Toast.makeText(theCommentFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(theCommentFragment.getActivity(), "加载对话失败", Toast.LENGTH_LONG).show();
					}
					
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Handles the result of deleting a comment. On success it reloads as many rows as were
		 * shown before, so the deleted comment disappears without making the window bigger.
		 */
		static class CommentHandler extends Handler{
			private WeakReference<CommentFragment> commentFragment = null;
			private CommentFragment theCommentFragment = null;
			
			public CommentHandler(CommentFragment commentFragment){
				this.commentFragment = new WeakReference<CommentFragment>(commentFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theCommentFragment = commentFragment.get();
				if(null != theCommentFragment && null != theCommentFragment.getActivity() && !theCommentFragment.getActivity().isFinishing()){
					if(msg.what == 1){
						theCommentFragment.loadList(0, theCommentFragment.commentList.size());
						theCommentFragment.commentAdapter.notifyDataSetChanged();
						Toast.makeText(theCommentFragment.getActivity(), "成功删除评论", Toast.LENGTH_LONG).show();
					}else if(msg.what == -100){
						Toast.makeText(theCommentFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(theCommentFragment.getActivity(), "删除评论失败", Toast.LENGTH_LONG).show();
					}
					
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		private static class InitHandler extends Handler{
			private WeakReference<CommentFragment> commentFragment = null;
			private CommentFragment theCommentFragment = null;
			
			public InitHandler(CommentFragment commentFragment){
				this.commentFragment = new WeakReference<CommentFragment>(commentFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theCommentFragment = commentFragment.get();
				if(null != theCommentFragment && null != theCommentFragment.getActivity() && !theCommentFragment.getActivity().isFinishing()){
					// Reads offset rows and does not scroll, unlike the question tab, which starts
					// with 5 rows and scrolls to the end.
					theCommentFragment.loadList(0, theCommentFragment.offset);
					theCommentFragment.commentAdapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Same rule as the question tab: read offset plus msg.what rows, then select the row just
		 * above the msg.what extra ones.
		 */
		static class LoadListHandler extends Handler{
			private WeakReference<CommentFragment> commentFragment = null;
			private CommentFragment theCommentFragment = null;
			
			public LoadListHandler(CommentFragment commentFragment){
				this.commentFragment = new WeakReference<CommentFragment>(commentFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theCommentFragment = commentFragment.get();
				if(null != theCommentFragment && null != theCommentFragment.getActivity() && !theCommentFragment.getActivity().isFinishing()){
					theCommentFragment.loadList(0, theCommentFragment.offset+msg.what);
					theCommentFragment.commentAdapter.notifyDataSetChanged();
					theCommentFragment.listView.setSelection(theCommentFragment.commentList.size()-msg.what-1);
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * The view fields belong to the adapter, not to each row. Every getView assigns them again
		 * from convertView before use, so they only hold the row being bound at that moment.
		 */
		class CommentAdapter extends BaseAdapter{
			
			@Override
			public int getCount() {
				return commentList.size();
			}

			@Override
			public Object getItem(int position) {
				return commentList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if(convertView==null)convertView=CommentFragment.this.getActivity().getLayoutInflater().inflate(R.layout.layout_qaquestion_comment, parent, false);
				
				linearLayout = (LinearLayout) convertView.findViewById(R.id.qaquestioncomment_layout_outline);
				thumbImageView = (ImageView) convertView.findViewById(R.id.qaquestioncomment_layout_thumb);
				nameTextView = (TextView) convertView.findViewById(R.id.qaquestioncomment_layout_name);
				descriptionTextView = (TextView) convertView.findViewById(R.id.qaquestioncomment_layout_description);
				contentTextView = (TextView) convertView.findViewById(R.id.qaquestioncomment_layout_content);
				createtimeTextView = (TextView) convertView.findViewById(R.id.qaquestioncomment_layout_createtime);
				
				Setting.imageLoader.displayImage(commentList.get(position).get("avatar").toString(), thumbImageView, Setting.displayImageOptions);
				nameTextView.setText(commentList.get(position).get("username").toString());
				contentTextView.setText(ChatEmotion.formatWithEmotion(commentList.get(position).get("content").toString(),Setting.getEmotions(),CommentFragment.this.getActivity(),Setting.getEmotionSize(CommentFragment.this.getActivity())));
				// Only the row at pos shows the full short date-time and a gender, age and height
				// line. The others show a short day and no description. So expanding a row shows
				// more about the commenter.
				if(pos==position){
					createtimeTextView.setText(Functions.getShortDateTimeString(commentList.get(position).get("createtime").toString()));
					descriptionTextView.setText(
							Functions.getGenderText(Functions.getInteger(commentList.get(position).get("gender").toString()))+","+Functions.getAgeByBirthday(commentList.get(position).get("birthday").toString())+"岁"+Functions.getHeightString(Functions.getInteger(commentList.get(position).get("height").toString()))
							);
				}else{
					createtimeTextView.setText(Functions.getShortDay(commentList.get(position).get("createtime").toString(), true));
					descriptionTextView.setText("");
				}
				
				thumbImageView.setOnClickListener(new CommentProfileClickListener(CommentFragment.this, position));
				
				nameTextView.setOnClickListener(new CommentThumbClickListener(this));
				
				linearLayout.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// Tapping the expanded row again collapses it. Tapping another row moves
						// the expansion, so at most one row is open.
						if(pos==position)pos = -1;
						else pos = position;
						commentAdapter.notifyDataSetChanged();
					}
				});
				
				linearLayout.setOnLongClickListener(new CommentItemLongClickListener(CommentFragment.this, position));
				
				return convertView;
			}
			
			private LinearLayout linearLayout = null;
			ImageView thumbImageView = null;
			private TextView nameTextView = null;
			private TextView descriptionTextView = null;
			private TextView contentTextView = null;
			private TextView createtimeTextView = null;
		}
	}

	/**
	 * Followers tab: users who follow this question, read from the local table. Each row shows the
	 * avatar, name and a gender, age and height line. Paging works as in the comment tab, through
	 * followList and the same cursor and short-page rule.
	 */
	public static class UsersFragment extends Fragment {
		private ListView listView = null;
		private TextView notFoundTextView = null;
		
		List<Map<String, String>> userList = new ArrayList<Map<String, String>>();
		private UsersAdapter	usersAdapter = new UsersAdapter();
		/**
		 * Load window for the followers list. It starts at 100 and grows by each synced page.
		 */
		int offset = 100;
		private InitHandler initHandler = new InitHandler(this);
		
		String syncEndTime = "";
		boolean isSyncAll = false;
		
		/**
		 * Builds the rows from getFollowListByQAPrimid. There is one user lookup for the details
		 * and two more for name and avatar.
		 */
		private void loadList(int begin,int offset){
			if(begin<=0)userList = new ArrayList<Map<String, String>>();
			
			List<QAUser> theQAUsers = dbQAUser.getFollowListByQAPrimid(id, begin, offset, 1);
			for(QAUser qaUser : theQAUsers){
				Map<String, String> list = new HashMap<String, String>();
				
				list.put("primid", String.valueOf(qaUser.primid));
				list.put("userprimid", String.valueOf(qaUser.userprimid));
				list.put("username", dbUserInfo.getUserName(qaUser.userprimid));
				list.put("avatar", dbUserInfo.getUserAvatar(qaUser.userprimid,3));
				UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(qaUser.userprimid);
				list.put("gender", String.valueOf(userInfo.gender));
				list.put("birthday", userInfo.birthday);
				list.put("height", String.valueOf(userInfo.height));
				
				userList.add(list);
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_qaquestion_users, container, false);
			listView = (ListView) rootView.findViewById(R.id.qaquestionusers_fragment_list);
			notFoundTextView = (TextView) rootView.findViewById(R.id.qaquestionusers_fragment_notfound);
			
			listView.setAdapter(usersAdapter);
			listView.setEmptyView(notFoundTextView);
			
			listView.setOnScrollListener(new OnScrollListener(){

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
						if(view.getFirstVisiblePosition()==0){
							if(!isSyncAll){
								progressBar.setVisibility(View.VISIBLE);
								
								SyncQA syncQA = new SyncQA(Setting.homeURL,Setting.encoding,UsersFragment.this.getActivity());
								// Followers are paged through followList, with the same cursor and
								// short-page rule as the other tabs.
								syncQA.followList(id, "", syncEndTime, qa.userprimid, nums, 0, nums);
								syncQA.setOnFollowListCallBack(new SyncQA.FollowListCallBack(){
									private SyncHandler syncHandler = new SyncHandler(UsersFragment.this);
									
									@Override
									public void OnFollowListCallBack(int result, List<QAUser> qaUsers) {
										if(result==1){
											int size = qaUsers.size();
											if(size>0){
												syncEndTime = qaUsers.get(size-1).updatetime;
												if(size<nums)isSyncAll=true;
											}
											
											syncHandler.obtainMessage(result,size).sendToTarget();
										}else{
											syncHandler.obtainMessage(result).sendToTarget();
										}
									}
									
								});
							}
						}
					}
				}

				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
					
				}
				
			});
			
			initHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			if (resultCode == Activity.RESULT_OK && requestCode == 1) {
				Intent intent = new Intent();
				intent.putExtra("id", data.getIntExtra("id", Setting.userAccount.primid));
				this.getActivity().setResult(Activity.RESULT_OK, intent);
				this.getActivity().finish();
			}
		}
		
		static class LoadListHandler extends Handler{
			private WeakReference<UsersFragment> usersFragment = null;
			private UsersFragment theUsersFragment = null;
			
			public LoadListHandler(UsersFragment usersFragment){
				this.usersFragment = new WeakReference<UsersFragment>(usersFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theUsersFragment = usersFragment.get();
				if(null != theUsersFragment && null != theUsersFragment.getActivity() && !theUsersFragment.getActivity().isFinishing()){
					// Loads offset plus msg.what rows, then selects the row just above the added
					// ones.
					theUsersFragment.loadList(0, theUsersFragment.offset+msg.what);
					theUsersFragment.usersAdapter.notifyDataSetChanged();
					theUsersFragment.listView.setSelection(theUsersFragment.userList.size()-msg.what-1);
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		static class SyncHandler extends Handler{
			private WeakReference<UsersFragment> usersFragment = null;
			private UsersFragment theUsersFragment = null;
			
			public SyncHandler(UsersFragment usersFragment){
				this.usersFragment = new WeakReference<UsersFragment>(usersFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theUsersFragment = usersFragment.get();
				if(null != theUsersFragment && null != theUsersFragment.getActivity() && !theUsersFragment.getActivity().isFinishing()){
					if(msg.what == 1){
						// Widens the window by the page size and reloads it all. Failures show a
						// toast and leave the list as it was.
						theUsersFragment.loadList(0, theUsersFragment.offset+=(Integer)msg.obj);
						theUsersFragment.usersAdapter.notifyDataSetChanged();
					}else if(msg.what == -100){
						Toast.makeText(theUsersFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(theUsersFragment.getActivity(), "加载关注的人失败", Toast.LENGTH_LONG).show();
					}
					
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		private static class InitHandler extends Handler{
			private WeakReference<UsersFragment> usersFragment = null;
			private UsersFragment theUsersFragment = null;
			
			public InitHandler(UsersFragment usersFragment){
				this.usersFragment = new WeakReference<UsersFragment>(usersFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theUsersFragment = usersFragment.get();
				if(null != theUsersFragment && null != theUsersFragment.getActivity() && !theUsersFragment.getActivity().isFinishing()){
					// Initial and external refresh: read offset rows, with the activity's
					// FollowHandler as one trigger.
					theUsersFragment.loadList(0, theUsersFragment.offset);
					theUsersFragment.usersAdapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Unlike the comment rows, every follower row always shows its description, and tapping
		 * the whole row goes to UserItemClickListener with the position.
		 */
		class UsersAdapter extends BaseAdapter{
			
			@Override
			public int getCount() {
				return userList.size();
			}

			@Override
			public Object getItem(int position) {
				return userList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if(convertView==null)convertView=UsersFragment.this.getActivity().getLayoutInflater().inflate(R.layout.layout_qaquestion_follow, parent, false);
				
				linearLayout = (LinearLayout) convertView.findViewById(R.id.qaquestionfollow_layout_outline);
				thumbImageView = (ImageView) convertView.findViewById(R.id.qaquestionfollow_layout_thumb);
				nameTextView = (TextView) convertView.findViewById(R.id.qaquestionfollow_layout_name);
				descriptionTextView = (TextView) convertView.findViewById(R.id.qaquestionfollow_layout_description);
				
				Setting.imageLoader.displayImage(userList.get(position).get("avatar").toString(), thumbImageView, Setting.displayImageOptions);
				nameTextView.setText(userList.get(position).get("username").toString());
				descriptionTextView.setText(
						Functions.getGenderText(Functions.getInteger(userList.get(position).get("gender").toString()))+","+Functions.getAgeByBirthday(userList.get(position).get("birthday").toString())+"岁"+Functions.getHeightString(Functions.getInteger(userList.get(position).get("height").toString()))
						);
				
				linearLayout.setOnClickListener(new UserItemClickListener(UsersFragment.this, position));
				
				return convertView;
			}
			
			private LinearLayout linearLayout = null;
			private ImageView thumbImageView = null;
			private TextView nameTextView = null;
			private TextView descriptionTextView = null;
		}
	}
	
	/**
	 * Likes tab: users who liked this question, read from the local table. Its layout and paging
	 * are the same as the followers tab, it syncs through likeList, and the activity's LikeHandler
	 * posts to its InitHandler after a like changes.
	 */
	public static class LikeFragment extends Fragment {
		private ListView listView = null;
		private TextView notFoundTextView = null;
		
		List<Map<String, String>> likeList = new ArrayList<Map<String, String>>();
		private LikeAdapter likeAdapter = new LikeAdapter();
		/**
		 * Load window for the like list. It starts at 100 and grows by each synced page.
		 */
		int offset = 100;
		private InitHandler initHandler = new InitHandler(this);
		
		String syncEndTime = "";
		boolean isSyncAll = false;
		
		/**
		 * begin<=0 replaces the list. Rows keep the table's order (no reverse) and carry the
		 * profile fields the row description uses.
		 */
		private void loadList(int begin,int offset){
			if(begin<=0)likeList = new ArrayList<Map<String, String>>();
			
			List<QALikeUser> theQALikeUsers = dbQALikeUser.getListByQAPrimid(id, begin, offset, 1);
			for(QALikeUser qaLikeUser : theQALikeUsers){
				Map<String, String> list = new HashMap<String, String>();
				
				list.put("primid", String.valueOf(qaLikeUser.primid));
				list.put("userprimid", String.valueOf(qaLikeUser.userprimid));
				list.put("username", dbUserInfo.getUserName(qaLikeUser.userprimid));
				list.put("avatar", dbUserInfo.getUserAvatar(qaLikeUser.userprimid,3));
				UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(qaLikeUser.userprimid);
				list.put("gender", String.valueOf(userInfo.gender));
				list.put("birthday", userInfo.birthday);
				list.put("height", String.valueOf(userInfo.height));
				
				likeList.add(list);
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_qaquestion_like, container, false);
			listView = (ListView) rootView.findViewById(R.id.qaquestionlike_fragment_list);
			notFoundTextView = (TextView) rootView.findViewById(R.id.qaquestionlike_fragment_notfound);
			
			listView.setAdapter(likeAdapter);
			listView.setEmptyView(notFoundTextView);
			
			listView.setOnScrollListener(new OnScrollListener(){

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
						if(view.getFirstVisiblePosition()==0){
							if(!isSyncAll){
								progressBar.setVisibility(View.VISIBLE);
								
								SyncQA syncQA = new SyncQA(Setting.homeURL,Setting.encoding,LikeFragment.this.getActivity());
								// Likes are paged through likeList, with the same cursor and
								// short-page rule.
								syncQA.likeList(id, "", syncEndTime, qa.userprimid, nums, 0, nums);
								syncQA.setOnLikeListCallBack(new SyncQA.LikeListCallBack(){
									private SyncHandler syncHandler = new SyncHandler(LikeFragment.this);
									
									@Override
									public void OnLikeListCallBack(int result, List<QALikeUser> qaLikeUsers) {
										if(result==1){
											int size = qaLikeUsers.size();
											if(size>0){
												syncEndTime = qaLikeUsers.get(size-1).updatetime;
												if(size<nums)isSyncAll=true;
											}
											
											syncHandler.obtainMessage(result,size).sendToTarget();
										}else{
											syncHandler.obtainMessage(result).sendToTarget();
										}
									}
									
								});
							}
						}
					}
				}

				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
					
				}
				
			});
			
			initHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			if (resultCode == Activity.RESULT_OK && requestCode == 1) {
				Intent intent = new Intent();
				intent.putExtra("id", data.getIntExtra("id", Setting.userAccount.primid));
				this.getActivity().setResult(Activity.RESULT_OK, intent);
				this.getActivity().finish();
			}
		}
		
		static class LoadListHandler extends Handler{
			private WeakReference<LikeFragment> likeFragment = null;
			private LikeFragment theLikeFragment = null;
			
			public LoadListHandler(LikeFragment likeFragment){
				this.likeFragment = new WeakReference<LikeFragment>(likeFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theLikeFragment = likeFragment.get();
				if(null != theLikeFragment && null != theLikeFragment.getActivity() && !theLikeFragment.getActivity().isFinishing()){
					// Loads offset plus msg.what rows. For example, offset 100 and what 20 read
					// 120, and with 120 rows the selection goes to index 99.
					theLikeFragment.loadList(0, theLikeFragment.offset+msg.what);
					theLikeFragment.likeAdapter.notifyDataSetChanged();
					theLikeFragment.listView.setSelection(theLikeFragment.likeList.size()-msg.what-1);
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		static class SyncHandler extends Handler{
			private WeakReference<LikeFragment> likeFragment = null;
			private LikeFragment theLikeFragment = null;
			
			public SyncHandler(LikeFragment likeFragment){
				this.likeFragment = new WeakReference<LikeFragment>(likeFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theLikeFragment = likeFragment.get();
				if(null != theLikeFragment && null != theLikeFragment.getActivity() && !theLikeFragment.getActivity().isFinishing()){
					if(msg.what == 1){
						// offset += page size, then a full reload. For example, 100 plus 50 reads
						// up to 150 likes.
						theLikeFragment.loadList(0, theLikeFragment.offset+=(Integer)msg.obj);
						theLikeFragment.likeAdapter.notifyDataSetChanged();
					}else if(msg.what == -100){
						Toast.makeText(theLikeFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(theLikeFragment.getActivity(), "加载赞失败", Toast.LENGTH_LONG).show();
					}
					
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		private static class InitHandler extends Handler{
			private WeakReference<LikeFragment> likeFragment = null;
			private LikeFragment theLikeFragment = null;
			
			public InitHandler(LikeFragment likeFragment){
				this.likeFragment = new WeakReference<LikeFragment>(likeFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theLikeFragment = likeFragment.get();
				if(null != theLikeFragment && null != theLikeFragment.getActivity() && !theLikeFragment.getActivity().isFinishing()){
					// Reads offset rows. It runs on first display, after every qaInfo result, and
					// after each like result.
					theLikeFragment.loadList(0, theLikeFragment.offset);
					theLikeFragment.likeAdapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Each row shows the user's avatar, name and description, and tapping it goes to
		 * LikeProfileClickListener with that position. convertView is reused when the list offers
		 * one.
		 */
		class LikeAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				return likeList.size();
			}

			@Override
			public Object getItem(int position) {
				return likeList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if(convertView==null)convertView=LikeFragment.this.getActivity().getLayoutInflater().inflate(R.layout.layout_qaquestion_like, parent, false);
				
				linearLayout = (LinearLayout) convertView.findViewById(R.id.qaquestionlike_layout_outline);
				thumbImageView = (ImageView) convertView.findViewById(R.id.qaquestionlike_layout_thumb);
				nameTextView = (TextView) convertView.findViewById(R.id.qaquestionlike_layout_name);
				descriptionTextView = (TextView) convertView.findViewById(R.id.qaquestionlike_layout_description);
				
				Setting.imageLoader.displayImage(likeList.get(position).get("avatar").toString(), thumbImageView, Setting.displayImageOptions);
				nameTextView.setText(likeList.get(position).get("username").toString());
				descriptionTextView.setText(
						Functions.getGenderText(Functions.getInteger(likeList.get(position).get("gender").toString()))+","+Functions.getAgeByBirthday(likeList.get(position).get("birthday").toString())+"岁"+Functions.getHeightString(Functions.getInteger(likeList.get(position).get("height").toString()))
						);
				
				linearLayout.setOnClickListener(new LikeProfileClickListener(LikeFragment.this, position));
				
				return convertView;
			}
			
			private LinearLayout linearLayout = null;
			private ImageView thumbImageView = null;
			private TextView nameTextView = null;
			private TextView descriptionTextView = null;
		}
	}
}
