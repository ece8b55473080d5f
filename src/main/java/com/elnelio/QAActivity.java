/*
 * Shows one user's questions and answers on a two-page pager: page 0 lists the Q&A threads held in
 * the local database, and page 1 writes a new question to the shown user. The shown user's primid
 * sits in the static id. The header, the list query, the long-press menu and the send action all
 * read it, and results from the friend selector or a question screen replace it. The list is only
 * rebuilt from local tables by loadList, through LoadListHandler, while SyncQA calls run server
 * actions and post their result codes to small Handler classes. Those handlers update the list,
 * show toasts and hide the shared progress bar. initDB has to run before a static table wrapper is
 * used, and it is called again before most reads.
 */
package com.elnelio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.DBDataSyncInfo;
import com.elnelio.data.DBQA;
import com.elnelio.data.DBQALibQuestion;
import com.elnelio.data.DBQAUser;
import com.elnelio.data.DBSysNofitication;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.DataSyncInfo;
import com.elnelio.data.Emotion;
import com.elnelio.data.QA;
import com.elnelio.data.QALibQuestion;
import com.elnelio.data.QAUser;
import com.elnelio.data.StaticParameters;
import com.elnelio.data.UserInfo;
import com.elnelio.lib.ChatEmotion;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncQA;
import com.elnelio.widget.TabFragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the header (avatar and name, or the Q&A title for one's own list), two tab labels, a hint
 * bar and the pager. The key handler and updateTab keep the tab colours and the pager page in
 * step.
 */
public class QAActivity extends ActionBarActivity {
	
	/**
	 * The pager, both fragments, the progress bar and the handlers are static, so the nested
	 * fragments and their handlers reach them without a reference to the activity. Each
	 * QAActivity sets them to its own in onCreate, and again in onRestart after another one has
	 * taken them.
	 */
	private static ViewPager viewPager = null;
	/**
	 * The field initializers only keep these non-null before the first onCreate, which puts this
	 * screen's own pages in their place.
	 */
	private static QuestionFragment questionFragment = new QuestionFragment();
	private static AskFragment askFragment = new AskFragment();
	
	static ProgressBar progressBar = null;
	
	/**
	 * primid of the user whose Q&A is shown, defaulting to the signed-in account's primid. The
	 * list query, header, menu and send action compare it to that account to pick the own-list
	 * behaviour.
	 */
	static int id = 0;

	/**
	 * Table wrappers on the local database, built and rebuilt by initDB, and null until its first
	 * call.
	 */
	private static DBUserInfo dbUserInfo = null;
	static DBSysNofitication dbSysNofitication = null;
	private static DBQALibQuestion dbQALibQuestion = null;
	static DBQAUser dbQAUser = null;
	static DBQA dbQA = null;
	static DBDataSyncInfo dbDataSyncInfo = null;
	
	/**
	 * Header and hint-bar handlers bound weakly to the current QAActivity, so the static fragments
	 * and delayed runnables can reach it.
	 */
	private static InitHandler initHandler = null;
	static ShowHandler showHandler = null;
	static HideHandler hideHandler = null;
	
	/**
	 * Passed unchanged as an argument to SyncQA.getList and SyncQA.newQA.
	 */
	static int nums = 50;
	
	private ImageView thumbImageView = null;
	private TextView nameTextView = null;
	
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	
	private TextView questionTextView = null;
	private TextView askTextView = null;
	
	private TextView alertTextView = null;
	
	/**
	 * Time of the last back-press warning about a non-empty draft. A second back within 2000 ms of
	 * it lets the screen close.
	 */
	private long lastExitTime = 0L;
	
	/** id as this screen left it, put back in onRestart. */
	private int shownId = 0;

	/**
	 * Page 0 is a ListView of Q&A rows built from local tables, with a long-press menu of server
	 * actions and paging when scrolling reaches the end. The rows live in questions, which only
	 * loadList and removeQuestion change, both called from handlers.
	 */
	public static class QuestionFragment extends Fragment {

		private ListView listView = null;
		private TextView notFoundTextView = null;
		
		/**
		 * One map per row, with the keys primid, userprimid, avatar, name, newnums, updatetime and
		 * content, all as strings. loadList swaps in a new list when it starts from row 0.
		 */
		List<Map<String, String>> questions = new ArrayList<Map<String, String>>();
		private QuestionAdapter questionAdapter = new QuestionAdapter();
		
		/**
		 * Rows per page: the base row limit of a local reload and the page size asked of the
		 * server. A server page shorter than this sets isSyncAll.
		 */
		int offset = 100;
		
		/**
		 * Set once a server page came back shorter than offset. After that, scrolling only reloads
		 * locally and does not call the server.
		 */
		boolean isSyncAll = false;
		/**
		 * Set by LoadListHandler when the local reload returned fewer rows than its limit.
		 * Scrolling then only shows a toast.
		 */
		boolean isNoMoreData = false;
		
		/**
		 * Both handlers hold the fragment weakly, so queued messages do not keep it alive.
		 */
		private InitHandler qInitHandler = new InitHandler(QuestionFragment.this);
		LoadListHandler loadListHandler = new LoadListHandler(QuestionFragment.this);
		
		/**
		 * Result of a delete. On success it removes the row of Q&A arg1, and it always hides the
		 * shared progress bar.
		 */
		static class DeleteHandler extends Handler {
			
			private QuestionFragment theQuestionFragment = null; 
			private WeakReference<QuestionFragment> questionFragment = null;

			public DeleteHandler(QuestionFragment questionFragment) {
				this.questionFragment = new WeakReference<QuestionFragment>(questionFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				
				theQuestionFragment = questionFragment.get();
				if (theQuestionFragment == null || theQuestionFragment.getActivity() == null || theQuestionFragment.getActivity().isFinishing()) return;
				
				if (msg.what == 1) {
					theQuestionFragment.removeQuestion(msg.arg1);
					theQuestionFragment.questionAdapter.notifyDataSetChanged();
					// An emptied list is reloaded, so later rows can fill the page or the empty
					// view can show.
					if (theQuestionFragment.questions.size() <= 0) {
						theQuestionFragment.loadListHandler.obtainMessage(0).sendToTarget();
					}
					Toast.makeText(theQuestionFragment.getActivity(), "成功删除问答", Toast.LENGTH_LONG).show();
				} else if (msg.what == -100) {
					Toast.makeText(theQuestionFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theQuestionFragment.getActivity(), "删除问答失败", Toast.LENGTH_LONG).show();
				}
				QAActivity.progressBar.setVisibility(View.GONE);
				
			}
		}
		
		/**
		 * Result of an unfollow, handled like a delete: on success the row of Q&A arg1 goes, and
		 * an emptied list is reloaded.
		 */
		static class UnFollowHandler extends Handler {
			
			private QuestionFragment theQuestionFragment = null; 
			private WeakReference<QuestionFragment> questionFragment = null;

			public UnFollowHandler(QuestionFragment questionFragment) {
				this.questionFragment = new WeakReference<QuestionFragment>(questionFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				
				theQuestionFragment = questionFragment.get();
				if (theQuestionFragment == null || theQuestionFragment.getActivity() == null || theQuestionFragment.getActivity().isFinishing()) return;
				
				if (msg.what == 1) {
					theQuestionFragment.removeQuestion(msg.arg1);
					theQuestionFragment.questionAdapter.notifyDataSetChanged();
					if (theQuestionFragment.questions.size() <= 0) {
						theQuestionFragment.loadListHandler.obtainMessage(0).sendToTarget();
					}
					Toast.makeText(theQuestionFragment.getActivity(), "成功取消关注", Toast.LENGTH_LONG).show();
				} else if (msg.what == -100) {
					Toast.makeText(theQuestionFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theQuestionFragment.getActivity(), "取消关注失败", Toast.LENGTH_LONG).show();
				}
				QAActivity.progressBar.setVisibility(View.GONE);
				
			}
		}
		
		/**
		 * Result of removing a Q&A from one's own notification list. On success the row of Q&A
		 * arg1 is dropped the same way.
		 */
		static class HideHandler extends Handler {
			
			private QuestionFragment theQuestionFragment = null; 
			private WeakReference<QuestionFragment> questionFragment = null;

			public HideHandler(QuestionFragment questionFragment) {
				this.questionFragment = new WeakReference<QuestionFragment>(questionFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				
				theQuestionFragment = questionFragment.get();
				if (theQuestionFragment == null || theQuestionFragment.getActivity() == null || theQuestionFragment.getActivity().isFinishing()) return;
				
				if (msg.what == 1) {
					theQuestionFragment.removeQuestion(msg.arg1);
					theQuestionFragment.questionAdapter.notifyDataSetChanged();
					if (theQuestionFragment.questions.size() <= 0) {
						theQuestionFragment.loadListHandler.obtainMessage(0).sendToTarget();
					}
					Toast.makeText(theQuestionFragment.getActivity(), "成功删除提醒", Toast.LENGTH_LONG).show();
				} else if (msg.what == -100) {
					Toast.makeText(theQuestionFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theQuestionFragment.getActivity(), "删除提醒失败", Toast.LENGTH_LONG).show();
				}
				QAActivity.progressBar.setVisibility(View.GONE);
				
			}
		}

		/**
		 * Result of moving a Q&A to the top. On success the whole list is reloaded instead of one
		 * row being edited, since the row order changes.
		 */
		static class TopHandler extends Handler {
			
			private QuestionFragment theQuestionFragment = null; 
			private WeakReference<QuestionFragment> questionFragment = null;

			public TopHandler(QuestionFragment questionFragment) {
				this.questionFragment = new WeakReference<QuestionFragment>(questionFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				
				theQuestionFragment = questionFragment.get();
				if (theQuestionFragment == null || theQuestionFragment.getActivity() == null || theQuestionFragment.getActivity().isFinishing()) return;
				
				if (msg.what == 1) {
					theQuestionFragment.loadListHandler.obtainMessage(0).sendToTarget();
					Toast.makeText(theQuestionFragment.getActivity(), "成功置顶问答", Toast.LENGTH_LONG).show();
				} else if (msg.what == -100) {
					Toast.makeText(theQuestionFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theQuestionFragment.getActivity(), "置顶问答失败", Toast.LENGTH_LONG).show();
				}
				QAActivity.progressBar.setVisibility(View.GONE);
				
			}
			
		}
		
		/**
		 * Result of saving a question's text to the library. Only a toast and hiding the progress
		 * bar follow; the list is left as it is.
		 */
		static class FavoriteHandler extends Handler {
			
			private QuestionFragment theQuestionFragment = null; 
			private WeakReference<QuestionFragment> questionFragment = null;

			public FavoriteHandler(QuestionFragment questionFragment) {
				this.questionFragment = new WeakReference<QuestionFragment>(questionFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				
				theQuestionFragment = questionFragment.get();
				if (theQuestionFragment == null || theQuestionFragment.getActivity() == null || theQuestionFragment.getActivity().isFinishing()) return;
				
				if (msg.what == 1) {
					Toast.makeText(theQuestionFragment.getActivity(), "成功收藏", Toast.LENGTH_LONG).show();
				} else if (msg.what == -100) {
					Toast.makeText(theQuestionFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theQuestionFragment.getActivity(), "收藏失败", Toast.LENGTH_LONG).show();
				}
				QAActivity.progressBar.setVisibility(View.GONE);
				
			}
			
		}
		
		/**
		 * Rebuilds the list from the local DB. The row count in msg.obj, if any, is added to offset
		 * to get the row limit. With no obj it loads 100 rows, and if only 80 come back isNoMoreData
		 * is set so scrolling stops asking for more.
		 */
		static class LoadListHandler extends Handler {
			
			private QuestionFragment theQuestionFragment = null; 
			private WeakReference<QuestionFragment> questionFragment = null;

			public LoadListHandler(QuestionFragment questionFragment) {
				this.questionFragment = new WeakReference<QuestionFragment>(questionFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				
				theQuestionFragment = questionFragment.get();
				if (theQuestionFragment == null || theQuestionFragment.getActivity() == null || theQuestionFragment.getActivity().isFinishing()) return;
					
				// msg.what is not read. Example: a scroll with 100 rows shown sends obj 100, so
				// limit = 100 + 100 = 200; if 150 rows come back, isNoMoreData is set.
				int limit = theQuestionFragment.offset + ((msg.obj instanceof Integer) ? (Integer) msg.obj : 0);
				theQuestionFragment.loadList(0, limit);
				theQuestionFragment.isNoMoreData = theQuestionFragment.questions.size() < limit;
				theQuestionFragment.questionAdapter.notifyDataSetChanged();
				
				QAActivity.progressBar.setVisibility(View.GONE);
				
			}
			
		}
		
		/**
		 * Starts a fresh view of the list. It clears both paging flags and shows the local rows at
		 * once, then asks the server for a page, passing the stored sync endtime, and reloads
		 * again when the answer comes.
		 */
		static class InitHandler extends Handler {
			
			QuestionFragment theQuestionFragment = null;
			private WeakReference<QuestionFragment> questionFragment = null;

			public InitHandler(QuestionFragment questionFragment) {
				this.questionFragment = new WeakReference<QuestionFragment>(questionFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				
				theQuestionFragment = questionFragment.get();
				if (theQuestionFragment == null || theQuestionFragment.getActivity() == null || theQuestionFragment.getActivity().isFinishing()) return;
				
				// The first LoadListHandler message hides the bar again once the local rows are
				// in.
				QAActivity.progressBar.setVisibility(View.VISIBLE);
				
				theQuestionFragment.isSyncAll = false;
				theQuestionFragment.isNoMoreData = false;
				theQuestionFragment.loadListHandler.obtainMessage(0).sendToTarget();
				
				QAActivity.initDB(theQuestionFragment.getActivity());
				
				// The sync window is stored per account, per sync name and per shown user id.
				DataSyncInfo dataSyncInfo = QAActivity.dbDataSyncInfo.getInfoByNameWithVal(Setting.userAccount.primid, StaticParameters.syncQA, String.valueOf(QAActivity.id));
				
				SyncQA syncQA = new SyncQA(Setting.homeURL, Setting.encoding, theQuestionFragment.getActivity());
				syncQA.getList(QAActivity.id, dataSyncInfo.endtime, "", QAActivity.nums, 0, theQuestionFragment.offset);
				syncQA.setOnGetListCallBack(new SyncQA.GetListCallBack() {

					private int nums = 0;
					
					@Override
					public void OnGetListCallBack(int result,final List<QAUser> qaUsers,final List<QAUser> newNumsQAUsers) {
						
						if (result == 1) {
							nums = qaUsers.size();
							if (nums > 0) {
								// The updatetime of the last and first returned rows go in as the
								// window's two ends, together with whether this page was shorter
								// than offset.
								QAActivity.dbDataSyncInfo.setInfoWidthVal(Setting.userAccount.primid, StaticParameters.syncQA, String.valueOf(QAActivity.id), qaUsers.get(nums - 1).updatetime, qaUsers.get(0).updatetime, (nums < theQuestionFragment.offset) ? true : false);
							}
							if (nums < theQuestionFragment.offset) {
								theQuestionFragment.isSyncAll = true;
							}
						}
						
						// Reloads on any result code, which also hides the progress bar shown
						// above.
						theQuestionFragment.loadListHandler.obtainMessage(0).sendToTarget();
						
					}
				});
				
			}
			
		}
		
		/**
		 * Drops the row of Q&A primid. A reload may have dropped it already, so it is found by its
		 * primid, not by the position it was bound at.
		 */
		void removeQuestion(int primid) {
			for (int i = 0; i < questions.size(); i++) {
				if (Functions.getInteger(questions.get(i).get("primid")) == primid) {
					questions.remove(i);
					return;
				}
			}
		}
		
		/**
		 * Fills questions with up to offset rows of the shown user's list, starting at row begin.
		 * LoadListHandler always passes 0, so each reload replaces the rows instead of adding to
		 * them.
		 */
		private void loadList(int begin, int offset) {
			
			if (begin <= 0) {
				questions = new ArrayList<Map<String, String>>();
			}
			
			QAActivity.initDB(getActivity());
			List<QAUser> qaUsers = QAActivity.dbQAUser.getListByUserPrimid(QAActivity.id, (QAActivity.id == Setting.userAccount.primid), begin, offset, 1);
			
			for (QAUser qaUser : qaUsers) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("primid", String.valueOf(qaUser.qaprimid));
				QA qa = QAActivity.dbQA.getInfoByPrimid(qaUser.qaprimid);
				// Each row shows the other party: qa.userprimid, unless that is the shown user, in
				// which case qa.askuserprimid.
				int userPrimid = qa.userprimid;
				if (userPrimid == QAActivity.id) {
					userPrimid = qa.askuserprimid;
				}
				map.put("userprimid", String.valueOf(userPrimid));
				map.put("avatar", QAActivity.dbUserInfo.getUserAvatar(userPrimid, 3));
				map.put("name", QAActivity.dbUserInfo.getUserName(userPrimid));
				// New-answer counts are kept only on one's own list. Other users' lists store 0,
				// which hides the badge.
				if (QAActivity.id == Setting.userAccount.primid) {
					map.put("newnums", String.valueOf(qaUser.newnums));
				} else {
					map.put("newnums", "0");
				}
				map.put("updatetime", qaUser.updatetime);
				map.put("content", qa.content);
				questions.add(map);
			}
			
		}

		public QuestionFragment() {
			
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_qa, container, false);
			
			listView = (ListView) rootView.findViewById(R.id.qa_fragment_list);
			notFoundTextView = (TextView) rootView.findViewById(R.id.qa_fragment_notfound);
			
			listView.setAdapter(questionAdapter);
			listView.setEmptyView(notFoundTextView);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				int countNums = 0;
				
				private LoadListHandler loadListHandler = new LoadListHandler(QuestionFragment.this);
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Fires when scrolling stops within two rows of the end. For example, with 100
					// rows a last visible position of 98 gives 98 + 2 >= 100. The row count is
					// kept in countNums.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (view.getLastVisiblePosition() + 2 >= (countNums = view.getCount()))) {
						if (isNoMoreData) {
							Toast.makeText(getActivity(), "没有找到更多的问答了", Toast.LENGTH_LONG).show();
						} else {
							QAActivity.progressBar.setVisibility(View.VISIBLE);
							// The local reload runs at once. countNums rides in obj and raises
							// the limit to countNums + offset rows.
							loadListHandler.obtainMessage(1, countNums).sendToTarget();
							// The server is asked only until it has returned a short page.
							if (!isSyncAll) {
								QAActivity.initDB(getActivity());
								DataSyncInfo dataSyncInfo = QAActivity.dbDataSyncInfo.getInfoByNameWithVal(Setting.userAccount.primid, StaticParameters.syncQA, String.valueOf(QAActivity.id));
								SyncQA syncQA = new SyncQA(Setting.homeURL, Setting.encoding, getActivity());
								// Here the stored begintime goes in the third argument and the
								// second is empty, the reverse of InitHandler's call.
								syncQA.getList(QAActivity.id, "", dataSyncInfo.begintime, QAActivity.nums, 0, offset);
								syncQA.setOnGetListCallBack(new SyncQA.GetListCallBack() {

									private int nums = 0;
									private final int startRow = countNums;
									
									@Override
									public void OnGetListCallBack(int result,final List<QAUser> qaUsers,final List<QAUser> newNumsQAUsers) {
										
										if (result == 1) {
											nums = qaUsers.size();
											if (nums > 0) {
												QAActivity.dbDataSyncInfo.setInfoWidthVal(Setting.userAccount.primid, StaticParameters.syncQA, String.valueOf(QAActivity.id), qaUsers.get(nums - 1).updatetime, qaUsers.get(0).updatetime, (nums < offset) ? true : false);
											}
											if (nums < offset) {
												isSyncAll = true;
											}
										}
										// The SyncQA result code becomes msg.what, and
										// LoadListHandler adds startRow to the row limit.
										loadListHandler.obtainMessage(result, startRow).sendToTarget();
										
									}
								});
							}
						}
					}
				}
					
			});
			
			// Runs on every rebuild of the page's view, so each rebuild reloads the rows and syncs
			// again.
			qInitHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		/**
		 * Binds each row map to layout_qaquestion. A tap opens the thread, and a long press opens
		 * the action menu.
		 */
		class QuestionAdapter extends BaseAdapter {
			
			private LinearLayout linearLayout = null;
			private ImageView avatarImageView = null;
			private TextView newNumsTextView = null;
			private TextView nameTextView = null;
			private TextView timeTextView = null;
			private TextView descriptionTextView = null;
			
			@Override
			public int getCount() {
				return questions.size();
			}

			@Override
			public Object getItem(int position) {
				return questions.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * Views are looked up on every bind. The listeners capture position, and the
			 * long-press menu reads its row from questions at the moment of the press.
			 */
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_qaquestion, parent, false);
				}
				
				linearLayout = (LinearLayout) convertView.findViewById(R.id.qaquestion_layout_outline);
				avatarImageView = (ImageView) convertView.findViewById(R.id.qaquestion_layout_avatar);
				newNumsTextView = (TextView) convertView.findViewById(R.id.qaquestion_layout_newnums);
				nameTextView = (TextView) convertView.findViewById(R.id.qaquestion_layout_name);
				timeTextView = (TextView) convertView.findViewById(R.id.qaquestion_layout_time);
				descriptionTextView = (TextView) convertView.findViewById(R.id.qaquestion_layout_description);
				
				Setting.imageLoader.displayImage(questions.get(position).get("avatar").toString(), avatarImageView, Setting.displayImageOptions);
				nameTextView.setText(questions.get(position).get("name").toString());
				timeTextView.setText(Functions.getShortDay(questions.get(position).get("updatetime").toString(), true));
				descriptionTextView.setText(ChatEmotion.formatWithEmotion(questions.get(position).get("content").toString(), Setting.getEmotions(), getActivity(), 18));

				// The badge shows only for a count above 0, so the "0" stored for other users'
				// lists hides it.
				if (Functions.getInteger(questions.get(position).get("newnums").toString()) > 0) {
					newNumsTextView.setText(questions.get(position).get("newnums").toString());
					newNumsTextView.setVisibility(View.VISIBLE);
				} else {
					newNumsTextView.setVisibility(View.GONE);
				}
				
				linearLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), QAQuestionActivity.class);
						intent.putExtra("id", Functions.getInteger(questions.get(position).get("primid").toString()));
						// Request code 1. The thread screen's result comes back to this fragment's
						// onActivityResult.
						startActivityForResult(intent, 1);
					}
				});
				
				linearLayout.setOnLongClickListener(new View.OnLongClickListener() {

					private Dialog dialog = null;
					
					@Override
					public boolean onLongClick(View v) {
						
						// A 100 ms buzz confirms the long press before the menu dialog opens.
						Vibrator vibrator = (Vibrator) getActivity().getSystemService(VIBRATOR_SERVICE);
						vibrator.vibrate(100);
							
						dialog = new Dialog(getActivity());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						View dialogView = inflater.inflate(R.layout.layer_qa, null);
						
						dialog.setContentView(dialogView);
						dialog.show();
						
						TextView topTextView = (TextView) dialogView.findViewById(R.id.qa_layer_top);
						TextView unFollowTextView = (TextView) dialogView.findViewById(R.id.qa_layer_unfollow);
						TextView deleteMessageTextView = (TextView) dialogView.findViewById(R.id.qa_layer_deletemessage);
						TextView deleteTextView = (TextView) dialogView.findViewById(R.id.qa_layer_delete);
						TextView favoriteTextView = (TextView) dialogView.findViewById(R.id.qa_layer_favorite);
						
						// The pressed row is taken once: a reload while the menu is open may move
						// another Q&A to this position.
						final Map<String, String> question = questions.get(position);
						// The Q&A record is read from dbQA so both of its user fields can be
						// checked against the account.
						QA qa = QAActivity.dbQA.getInfoByPrimid(Functions.getInteger(question.get("primid").toString()));
						// A user who is either of the Q&A's two users may delete it. Anyone else
						// sees unfollow, and only if dbQAUser reports that they follow it.
						if (qa.userprimid == Setting.userAccount.primid || qa.askuserprimid == Setting.userAccount.primid) {
							deleteTextView.setVisibility(View.VISIBLE);
							unFollowTextView.setVisibility(View.GONE);
						} else {
							deleteTextView.setVisibility(View.GONE);
							if (QAActivity.dbQAUser.isFollow(Setting.userAccount.primid, Functions.getInteger(question.get("primid").toString()))) {
								unFollowTextView.setVisibility(View.VISIBLE);
							} else {
								unFollowTextView.setVisibility(View.GONE);
							}
						}
						
						// Top and notification removal apply only to one's own list. Top is hidden
						// for the first row, which is already at the top.
						if (QAActivity.id == Setting.userAccount.primid) {
							deleteMessageTextView.setVisibility(View.VISIBLE);
							if (position == 0) {
								topTextView.setVisibility(View.GONE);
							} else {
								topTextView.setVisibility(View.VISIBLE);
							}
						} else {
							deleteMessageTextView.setVisibility(View.GONE);
							topTextView.setVisibility(View.GONE);
						}
						
						topTextView.setOnClickListener(new View.OnClickListener() {
							
							private TopHandler topHandler = new TopHandler(QuestionFragment.this);
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								QAActivity.progressBar.setVisibility(View.VISIBLE);
								
								SyncQA syncQA = new SyncQA(Setting.homeURL, Setting.encoding, getActivity());
								// The server only gets the primid. TopHandler reloads the whole
								// list on success.
								syncQA.top(Functions.getInteger(question.get("primid").toString()));
								syncQA.setOnTopCallBack(new SyncQA.TopCallBack() {
									
									@Override
									public void OnTopCallBack(int result, QAUser qaUser) {
										topHandler.obtainMessage(result).sendToTarget();
									}
									
								});
							}
						});
						
						unFollowTextView.setOnClickListener(new View.OnClickListener() {
							
							private UnFollowHandler unFollowHandler = new UnFollowHandler(QuestionFragment.this);
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								QAActivity.progressBar.setVisibility(View.VISIBLE);
								
								QAActivity.initDB(getActivity());
								
								final int qaPrimid = Functions.getInteger(question.get("primid").toString());
								QA qa = QAActivity.dbQA.getInfoByPrimid(qaPrimid);
								
								SyncQA syncQA = new SyncQA(Setting.homeURL, Setting.encoding, getActivity());
								// The Q&A's user primid comes from dbQA. UnFollowHandler treats
								// success as the row leaving the list.
								syncQA.follow(Setting.userAccount.primid, qaPrimid, qa.userprimid);
								syncQA.setOnFollowCallBack(new SyncQA.FollowCallBack() {
									
									@Override
									public void OnFollowCallBack(int result, QAUser qaUser) {
										
										// The handler removes the row on the main thread,
										// where the list adapter reads it.
										unFollowHandler.obtainMessage(result, qaPrimid, 0).sendToTarget();
									}
								});
								
							}
						});
						
						deleteMessageTextView.setOnClickListener(new View.OnClickListener() {
							
							private HideHandler hideHandler = new HideHandler(QuestionFragment.this);
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								QAActivity.progressBar.setVisibility(View.VISIBLE);
								
								SyncQA syncQA = new SyncQA(Setting.homeURL, Setting.encoding, getActivity());
								final int qaPrimid = Functions.getInteger(question.get("primid").toString());
								syncQA.unNotification(qaPrimid);
								syncQA.setOnUnNotificationCallBack(new SyncQA.UnNotificationCallBack() {
									
									@Override
									public void OnUnNotificationCallBack(int result, QAUser qaUser) {
										
										hideHandler.obtainMessage(result, qaPrimid, 0).sendToTarget();
										
									}
								});
								
							}
						});
						
						deleteTextView.setOnClickListener(new View.OnClickListener() {
							
							private DeleteHandler deleteHandler = new DeleteHandler(QuestionFragment.this);
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								QAActivity.progressBar.setVisibility(View.VISIBLE);
								
								SyncQA syncQA = new SyncQA(Setting.homeURL, Setting.encoding, getActivity());
								final int qaPrimid = Functions.getInteger(question.get("primid").toString());
								syncQA.delete(qaPrimid);
								syncQA.setOnDeleteCallBack(new SyncQA.DeleteCallBack() {
									
									@Override
									public void OnDeleteCallBack(int result) {
										
										deleteHandler.obtainMessage(result, qaPrimid, 0).sendToTarget();
									}
								});
								
							}
						});
						
						favoriteTextView.setOnClickListener(new View.OnClickListener() {
							
							private FavoriteHandler favoriteHandler = new FavoriteHandler(QuestionFragment.this);
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								QAActivity.progressBar.setVisibility(View.VISIBLE);
								
								SyncQA syncQA = new SyncQA(Setting.homeURL, Setting.encoding, getActivity());
								// Only the question's text is sent to be saved in the library.
								syncQA.favoriteLib(question.get("content").toString());
								syncQA.setOnFavoriteLibQuestionCallBack(new SyncQA.FavoriteLibQuestionCallBack() {
									
									@Override
									public void OnFavoriteLibQuestionCallBack(int result, QALibQuestion qaLibQuestion) {
										favoriteHandler.obtainMessage(result).sendToTarget();
									}
								});
								
							}
						});
						
						return true;
					}
					
				});
				
				return convertView;
			}
			
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			// Request 1 is the thread screen. Its result can switch the shown user and prefill the
			// ask page, after which the view jumps to page 1.
			if (resultCode == RESULT_OK && requestCode == 1) {
				QAActivity.id = data.getIntExtra("id", Setting.userAccount.primid);
				
				String content = data.getStringExtra("content");
				if (!Functions.isStringEmpty(content)) {
					askFragment.contentEditText.setText(content);
				}
				
				initHandler.obtainMessage().sendToTarget();
				qInitHandler.obtainMessage().sendToTarget();
				QAActivity.viewPager.setCurrentItem(1);
			}
			
			// Reloads after every return, whatever the request or result code.
			loadListHandler.obtainMessage(0).sendToTarget();
			
		}

	}

	/**
	 * Page 1 writes a question to the shown user, limited to 200 characters. It has an emotion
	 * panel that inserts emotion keys at the cursor and a picker for library questions. Sending
	 * goes through SyncQA.newQA, and NewQAHandler handles the answer.
	 */
	public static class AskFragment extends Fragment {
		
		ImageView emotionImageView = null;
		private ImageView moreImageView = null;
		private ImageView sendImageView = null;
		
		private ImageView toggleEmotionImageView = null;
		private ImageView deleteImageView = null;
		
		LinearLayout emotionLinearLayout = null;
		
		private GridView emotionGridView = null;
		
		TextView leftNumsTextView = null;
		EditText contentEditText = null;
		
		/**
		 * primid of the library question picked in QALibActivity, 0 if none. It is sent along with
		 * the question.
		 */
		int libQuestionId = 0;
		
		public AskFragment() {
			
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_qa_new, container, false);
			
			emotionImageView = (ImageView) rootView.findViewById(R.id.qanew_fragment_emotionbtn);
			moreImageView = (ImageView) rootView.findViewById(R.id.qanew_fragment_morebtn);
			sendImageView = (ImageView) rootView.findViewById(R.id.qanew_fragment_okbtn);
			
			emotionLinearLayout = (LinearLayout) rootView.findViewById(R.id.qanew_fragment_emotion_outline);
			
			toggleEmotionImageView = (ImageView) rootView.findViewById(R.id.qanew_fragment_emotion_toggle);
			deleteImageView = (ImageView) rootView.findViewById(R.id.qanew_fragment_emotion_delete);
			
			emotionGridView = (GridView) rootView.findViewById(R.id.qanew_fragment_emotion_list);
			
			leftNumsTextView = (TextView) rootView.findViewById(R.id.share_fragment_leftnums);
			contentEditText = (EditText) rootView.findViewById(R.id.qanew_fragment_content);
			
			// Toggles the emotion panel and swaps the button's background to match its state.
			emotionImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (emotionLinearLayout.getVisibility() == View.VISIBLE) {
						emotionLinearLayout.setVisibility(View.GONE);
						emotionImageView.setBackgroundResource(R.drawable.chat_emotion_toggle_style);
					} else {
						emotionLinearLayout.setVisibility(View.VISIBLE);
						emotionImageView.setBackgroundResource(R.drawable.chat_emotion_vertical_button_style);
					}
				}
			});
			
			toggleEmotionImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					emotionLinearLayout.setVisibility(View.GONE);
					emotionImageView.setBackgroundResource(R.drawable.chat_emotion_toggle_style);
				}
			});
			
			deleteImageView.setOnClickListener(new View.OnClickListener() {
				
				private String content = "";
				
				@Override
				public void onClick(View arg0) {
					content = contentEditText.getText().toString();
					if (content.equals("")) {
						contentEditText.requestFocus();
					} else {
						// The cursor keeps its distance from the end. Example: with 10 characters,
						// the cursor at 6 and 8 left after the delete, it moves to 8 - (10 - 6) =
						// 4.
						int pos = contentEditText.getSelectionStart();
						SpannableString spannableString = new SpannableString(content);
						int oldLength = spannableString.length();
						
						contentEditText.setText(ChatEmotion.formatWithEmotion(ChatEmotion.deleteContent(content, pos, Setting.getEmotions()), Setting.getEmotions(), getActivity(), Setting.getEmotionSize(getActivity())));
						SpannableString spannableString1 = new SpannableString(contentEditText.getText().toString());
						contentEditText.setSelection(spannableString1.length() - (oldLength - pos));
					}
				}
			});
			
			contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				private int length = 0;
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					length = contentEditText.getText().toString().length();
					// The counter shows the characters left out of 200, and only while the field
					// has focus and some remain.
					if (hasFocus && 200 - length > 0) {
						leftNumsTextView.setText(String.valueOf(200 - length));
					} else {
						leftNumsTextView.setText("");
					}
				}
			});
			
			contentEditText.addTextChangedListener(new TextWatcher() {
				
				private int length = 0;
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					length = contentEditText.getText().toString().length();
					if (length <= 0) {
						leftNumsTextView.setText("");
					} else if (length > 200) {
						contentEditText.setText(contentEditText.getText().toString().substring(0, 200));
						leftNumsTextView.setText("0");
					} else {
						leftNumsTextView.setText(String.valueOf(200 - length));
					}
				}
			});
			
			moreImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Request 1 here goes to QALibActivity. The picked question comes back in this
					// fragment's onActivityResult.
					startActivityForResult(new Intent(getActivity(), QALibActivity.class), 1);
				}
			});
			
			emotionGridView.setAdapter(new EmotionAdapter());
			
			sendImageView.setOnClickListener(new View.OnClickListener() {
				
				private String content = "";
				
				@Override
				public void onClick(View v) {
					// One's own list has no one to ask. The hint bar shows for 5 s, then hides,
					// and updateInfo is called with 1 for alertQA.
					if (Setting.userAccount.primid == QAActivity.id) {
						Toast.makeText(getActivity(), "不能向自己提问，请选择要提问的对象", Toast.LENGTH_LONG).show();
						
						QAActivity.showHandler.obtainMessage().sendToTarget();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								QAActivity.hideHandler.obtainMessage().sendToTarget();
								QAActivity.dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.alertQA, 1);
							}
						}, 5000);
					} else {
						// The trimmed text must not be empty, and the trimmed text is what gets
						// sent.
						content = contentEditText.getText().toString().trim();
						if (Functions.isStringEmpty(content)) {
							Toast.makeText(getActivity(), "请编辑问题内容", Toast.LENGTH_LONG).show();
							contentEditText.requestFocus();
						} else {
							
							QAActivity.progressBar.setVisibility(View.VISIBLE);
							
							final NewQAHandler newQAHandler = new NewQAHandler(AskFragment.this);
							
							SyncQA syncQA = new SyncQA(Setting.homeURL, Setting.encoding, getActivity());
							syncQA.newQA(QAActivity.id, content, libQuestionId, QAActivity.nums);
							syncQA.setOnNewQACallBack(new SyncQA.NewQACallBack() {
								
								@Override
								public void OnNewQACallBack(int result,final QA qa) {
									// The new Q&A's primid rides in obj for NewQAHandler.
									newQAHandler.obtainMessage(result, qa.primid).sendToTarget();
								}
							});
							
						}
					}
				}
			});
			
			return rootView;
		}
		
		static class NewQAHandler extends Handler {
			
			private AskFragment theAskFragment = null;
			private WeakReference<AskFragment> askFragment = null;

			public NewQAHandler(AskFragment askFragment) {
				this.askFragment = new WeakReference<AskFragment>(askFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				
				theAskFragment = askFragment.get();
				if (theAskFragment == null || theAskFragment.getActivity() == null || theAskFragment.getActivity().isFinishing()) return;
				
				// On success the new thread opens, the draft is cleared, and page 0 reloads
				// through the static questionFragment.
				if (msg.what == 1) {
					Intent intent = new Intent(theAskFragment.getActivity(), QAQuestionActivity.class);
					intent.putExtra("id", (int) msg.obj);
					theAskFragment.startActivity(intent);
					
					theAskFragment.contentEditText.setText("");
					QAActivity.questionFragment.loadListHandler.obtainMessage(0).sendToTarget();
					
					Toast.makeText(theAskFragment.getActivity(), "成功提问", Toast.LENGTH_LONG).show();
				} else if (msg.what == -100) {
					Toast.makeText(theAskFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theAskFragment.getActivity(), "提问失败", Toast.LENGTH_LONG).show();
				}
				QAActivity.progressBar.setVisibility(View.GONE);
				
			}
			
		}
		
		/**
		 * Grid of the emotions from Setting.getEmotions. A tap inserts the emotion's key at the
		 * cursor, and a long press shows its content text in a toast.
		 */
		class EmotionAdapter extends BaseAdapter {
			
			private ImageView emotionImageView = null;
			List<Emotion> emotionList = new ArrayList<Emotion>();
			
			public EmotionAdapter() {
				emotionList = Setting.getEmotions();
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
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_emotion, parent, false);
				}
				
				emotionImageView = (ImageView) convertView.findViewById(R.id.emotion_layout_photo);
				Setting.imageLoader.displayImage("drawable://" + emotionList.get(position).r, emotionImageView, Setting.displayImageOptionsWithoutDefault);
				
				emotionImageView.setOnClickListener(new View.OnClickListener() {
					
					private String content = "";
					private int pos = 0;
					private int length = 0;
					
					@Override
					public void onClick(View arg0) {
						content = contentEditText.getText().toString();
						// With the cursor at the end, the formatted key is appended. Otherwise the
						// whole text is rebuilt around the key and formatted again.
						if ((length = content.length()) == (pos = contentEditText.getSelectionStart())) {
							
							contentEditText.append(ChatEmotion.formatWithEmotion(emotionList.get(position).key, emotionList, getActivity(), Setting.getEmotionSize(getActivity())));
							contentEditText.setSelection(contentEditText.getText().length());

						} else {
							String newContent = new StringBuilder(content.substring(0, pos)).append(emotionList.get(position).key).append(content.substring(pos, content.length())).toString();
							contentEditText.setText(ChatEmotion.formatWithEmotion(newContent, emotionList, getActivity(), Setting.getEmotionSize(getActivity())));
							// Leaves the cursor just after the key. Example: content abcd with the
							// cursor at 2 and a 3-character key gives 7 characters, so the cursor
							// goes to 7 - (4 - 2) = 5.
							contentEditText.setSelection(newContent.length() - (length - pos));
						}
					}
				});
				
				emotionImageView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						Toast.makeText(getActivity(), emotionList.get(position).content, Toast.LENGTH_LONG).show();
						return true;
					}
				});
				
				return convertView;
			}
			
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			if (resultCode == RESULT_OK && requestCode == 1) {
				QAActivity.initDB(getActivity());
				
				libQuestionId = data.getIntExtra("id", 0);
				// An id of 0 or less means nothing was picked, and the draft is left alone.
				if (libQuestionId > 0) {
					QALibQuestion qaLibQuestion = QAActivity.dbQALibQuestion.getInfoByPrimid(libQuestionId);
					
					contentEditText.setText(qaLibQuestion.content);
					contentEditText.setSelection(contentEditText.getText().length());
				}
			}
			
		}

	}

	/**
	 * Builds each wrapper on Setting.getDB(context) when it is null or isDBOK returns false, and
	 * keeps it otherwise, so callers may run this before any read.
	 */
	static void initDB(Context context) {

		if (QAActivity.dbUserInfo == null || !QAActivity.dbUserInfo.isDBOK()) QAActivity.dbUserInfo = new DBUserInfo(Setting.getDB(context));
		if (QAActivity.dbSysNofitication == null || !QAActivity.dbSysNofitication.isDBOK()) QAActivity.dbSysNofitication = new DBSysNofitication(Setting.getDB(context));
		if (QAActivity.dbQALibQuestion == null || !QAActivity.dbQALibQuestion.isDBOK()) QAActivity.dbQALibQuestion = new DBQALibQuestion(Setting.getDB(context));
		if (QAActivity.dbQAUser == null || !QAActivity.dbQAUser.isDBOK()) QAActivity.dbQAUser = new DBQAUser(Setting.getDB(context));
		if (QAActivity.dbQA == null || !QAActivity.dbQA.isDBOK()) QAActivity.dbQA = new DBQA(Setting.getDB(context));
		if (QAActivity.dbDataSyncInfo == null || !QAActivity.dbDataSyncInfo.isDBOK()) QAActivity.dbDataSyncInfo = new DBDataSyncInfo(Setting.getDB(context));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa);
		
		getSupportActionBar().hide();
		
		// Without an id extra, the signed-in account's own Q&A list is shown.
		id = getIntent().getIntExtra("id", Setting.userAccount.primid);
		
		thumbImageView = (ImageView) findViewById(R.id.qa_activity_avatar);
		nameTextView = (TextView) findViewById(R.id.qa_activity_name);
		
		viewPager = (ViewPager) findViewById(R.id.qa_activity_viewpager);
		progressBar = (ProgressBar) findViewById(R.id.qa_activity_progress);
		
		questionTextView = (TextView) findViewById(R.id.qa_activity_question);
		askTextView = (TextView) findViewById(R.id.qa_activity_ask);
		
		alertTextView = (TextView) findViewById(R.id.qa_activity_alert);
		
		initHandler = new InitHandler(this);
		showHandler = new ShowHandler(this);
		hideHandler = new HideHandler(this);
		
		// This screen's own pages: the ones the system kept over a restart, else new ones.
		questionFragment = new QuestionFragment();
		askFragment = new AskFragment();
		if (savedInstanceState != null) {
			// After a restart the fragment manager already holds the pages it restored. Reusing
			// them makes the static fields point at the pages the pager shows.
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment instanceof QuestionFragment) questionFragment = (QuestionFragment) fragment;
				if (fragment instanceof AskFragment) askFragment = (AskFragment) fragment;
			}
		}
		
		// Page 0 holds the list and page 1 the ask form, in the order they are added.
		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		tabFragmentPagerAdapter.getFragments().add(questionFragment);
		tabFragmentPagerAdapter.getFragments().add(askFragment);
		
		viewPager.setAdapter(tabFragmentPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// The pager has already moved, so only the tab colours change.
				updateTab(arg0, false);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
		});
		
		questionTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateTab(0, true);
			}
		});
		
		askTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateTab(1, true);
			}
		});
		
		// Tapping the header avatar hides the hint and opens a friend selector. The chosen user's
		// id comes back to onActivityResult with request 1.
		thumbImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				QAActivity.initDB(QAActivity.this);
				QAActivity.hideHandler.obtainMessage().sendToTarget();
				// Passes 3 for the hint's alertQA entry, the value onCreate compares against
				// before it shows the hint.
				QAActivity.dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.alertQA, 3);
				
				Intent intent = new Intent(QAActivity.this, FriendSelectorActivity.class);
				intent.putExtra("friend", 1);
				intent.putExtra("fans", 1);
				intent.putExtra("follow", 1);
				intent.putExtra("me", 1);
				intent.putExtra("tab", 1);
				
				startActivityForResult(intent, 1);
			}
		});
		
		QAActivity.initDB(this);
		// While the stored alertQA number is below 3, the hint bar shows for 5 s, then hides, and
		// updateInfo is called with 1.
		if (QAActivity.dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.alertQA) < 3) {
			
			QAActivity.showHandler.obtainMessage().sendToTarget();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					QAActivity.hideHandler.obtainMessage().sendToTarget();
					QAActivity.dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.alertQA, 1);
				}
			}, 5000);
			
		}
		
		QAActivity.dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.syncQANew, 0);
		
		// Fills the header. The list loads itself from the fragment's onCreateView.
		initHandler.obtainMessage().sendToTarget();
		
		// Opens on the page given by the tab extra, or page 0 if it is absent.
		updateTab(getIntent().getIntExtra("tab", 0), true);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		shownId = id;
	}
	
	// Another QAActivity opened meanwhile took the shared fields: this one's own come back before
	// any result arrives.
	@Override
	protected void onRestart() {
		super.onRestart();
		id = shownId;
		viewPager = (ViewPager) findViewById(R.id.qa_activity_viewpager);
		progressBar = (ProgressBar) findViewById(R.id.qa_activity_progress);
		questionFragment = (QuestionFragment) tabFragmentPagerAdapter.getItem(0);
		askFragment = (AskFragment) tabFragmentPagerAdapter.getItem(1);
		initHandler = new InitHandler(this);
		showHandler = new ShowHandler(this);
		hideHandler = new HideHandler(this);
	}
	
	/**
	 * Fills the header from id: the fixed Q&A thumb and title for one's own list, or else the
	 * shown user's avatar and name from dbUserInfo.
	 */
	private static class InitHandler extends Handler {
		
		private QAActivity theQAActivity = null; 
		private WeakReference<QAActivity> qaActivity = null;

		public InitHandler(QAActivity qaActivity) {
			this.qaActivity = new WeakReference<QAActivity>(qaActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			
			theQAActivity = qaActivity.get();
			if (theQAActivity == null || theQAActivity.isFinishing()) return;
			
			QAActivity.initDB(theQAActivity);
			
			if (QAActivity.id == Setting.userAccount.primid) {
				Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_qa, theQAActivity.thumbImageView, Setting.displayImageOptionsForTopThumb);
				theQAActivity.nameTextView.setText("问答");
			} else {
				Setting.imageLoader.displayImage(QAActivity.dbUserInfo.getUserAvatar(QAActivity.id, 3) , theQAActivity.thumbImageView, Setting.displayImageOptionsForTopThumb);
				UserInfo userInfo = QAActivity.dbUserInfo.getInfoByUserPrimid(QAActivity.id);
				theQAActivity.nameTextView.setText(userInfo.username);
			}
			
		}

	}
	
	/**
	 * Shows and hides the hint bar. They are posted through handlers, so fragments and delayed
	 * runnables reach the current activity.
	 */
	static class ShowHandler extends Handler {
		
		private QAActivity theQAActivity = null; 
		private WeakReference<QAActivity> qaActivity = null;

		public ShowHandler(QAActivity qaActivity) {
			this.qaActivity = new WeakReference<QAActivity>(qaActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			
			theQAActivity = qaActivity.get();
			if (theQAActivity == null || theQAActivity.isFinishing()) return;
			
			theQAActivity.alertTextView.setVisibility(View.VISIBLE);
			
		}

	}
	
	static class HideHandler extends Handler {
		
		private QAActivity theQAActivity = null; 
		private WeakReference<QAActivity> qaActivity = null;

		public HideHandler(QAActivity qaActivity) {
			this.qaActivity = new WeakReference<QAActivity>(qaActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			
			theQAActivity = qaActivity.get();
			if (theQAActivity == null || theQAActivity.isFinishing()) return;
			
			theQAActivity.alertTextView.setVisibility(View.GONE);
			
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back handles, in order: the hint bar, the emotion panel, a non-empty draft (with a
		// warning), then page 1 going back to page 0. Example: with a draft, back at 0 s warns;
		// back at 1.5 s falls through to the default handling and leaves; back at 3 s would warn
		// again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (alertTextView.getVisibility() == View.VISIBLE) {
				alertTextView.setVisibility(View.GONE);
				QAActivity.initDB(this);
				QAActivity.dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.alertQA, 1);
			} else if (askFragment.emotionLinearLayout.getVisibility() == View.VISIBLE) {
				askFragment.emotionLinearLayout.setVisibility(View.GONE);
				askFragment.emotionImageView.setBackgroundResource(R.drawable.chat_emotion_toggle_style);
			} else if (System.currentTimeMillis() - lastExitTime > 2000
					&& !Functions.isStringEmpty(askFragment.contentEditText.getText().toString())) {
				lastExitTime = System.currentTimeMillis();
				viewPager.setCurrentItem(1);
				Toast.makeText(this, "再按一次放弃提问", Toast.LENGTH_LONG).show();
			} else if (viewPager.getCurrentItem() != 0 && Functions.isStringEmpty(askFragment.contentEditText.getText().toString())) {
				// With an empty draft on page 1, back returns to the list instead of leaving.
				viewPager.setCurrentItem(0);
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu acts as a tap on the header avatar, then gets the default handling.
			thumbImageView.performClick();
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		
		return true;
		
	}
	
	/**
	 * view is 0 or 1: the active label turns black and the other grey. isSwitchPage is false when
	 * the pager itself reported the change.
	 */
	private void updateTab(int view, boolean isSwitchPage) {
		if (view == 1) {
			questionTextView.setTextColor(Color.rgb(153, 153, 153));
			askTextView.setTextColor(Color.rgb(0, 0, 0));
		} else {
			questionTextView.setTextColor(Color.rgb(0, 0, 0));
			askTextView.setTextColor(Color.rgb(153, 153, 153));
		}
		
		if (isSwitchPage) {
			viewPager.setCurrentItem(view);
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result from the friend selector. The chosen id replaces the shown user, then the header
		// and the list are rebuilt.
		if (resultCode == RESULT_OK && requestCode == 1) {
			QAActivity.id = data.getIntExtra("id", Setting.userAccount.primid);
			initHandler.obtainMessage().sendToTarget();
			questionFragment.qInitHandler.obtainMessage().sendToTarget();
		}
		
	}

}
