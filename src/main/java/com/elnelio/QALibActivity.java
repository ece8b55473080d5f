/*
 * Presents a question library in three swipeable pages: a ranked list, a per-category list and the
 * user's favorites. Rows are read from a local database and refreshed from a server when a stored
 * sync timestamp is old. Each fragment posts its work to its own Handler subclasses, which hold
 * the fragment weakly and do the database reload, adapter refresh and progress-bar toggling on the
 * looper that created them. The activity and its fragments share the static category id, progress
 * bar and database wrappers. Tapping a row returns its question id to the caller as RESULT_OK and
 * closes the screen.
 */
package com.elnelio;

import android.app.Activity;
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.DBDataSyncInfo;
import com.elnelio.data.DBQALibQuestion;
import com.elnelio.data.DBQALibType;
import com.elnelio.data.DataSyncInfo;
import com.elnelio.data.QALibQuestion;
import com.elnelio.data.QALibType;
import com.elnelio.data.StaticParameters;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncQA;
import com.elnelio.widget.TabFragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//问答标问题库
public class QALibActivity extends ActionBarActivity {
	private ImageView thumbImageView = null;
	private ViewPager viewPager = null;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	/**
	 * The three fragments are added to the pager in this order, so page 0 is the ranking, page 1
	 * the category list and page 2 the favorites; updateTab relies on these same indices.
	 */
	private TopFragment topFragment = new TopFragment();
	private TypeFragment typeFragment = new TypeFragment();
	private FavoriteFragment favoriteFragment = new FavoriteFragment();
	
	private TextView topTextView = null;
	private TextView typeTextView = null;
	private TextView favoriteTextView = null;
	/**
	 * Shows the current category name only while tab 1 is active and is blanked on the other tabs;
	 * clicking it opens the category picker dialog.
	 */
	private TextView typeSelectorTextView = null;
	/**
	 * Static so that the static nested fragments and their handlers can show and hide the busy
	 * indicator; it points at the view of the most recently created activity.
	 */
	static ProgressBar progressBar = null;

	//通用
	static int type = 0;
	
	//数据库
	private static DBQALibType dbQALibType = null;
	/**
	 * The database wrappers are static and shared by every fragment and handler; initDB creates
	 * them on demand, so call it before touching any of them.
	 */
	private static DBQALibQuestion dbQALibQuestion = null;
	/**
	 * Package-visible because the fragments read and write per-user sync records through it to
	 * decide when a server refresh is due.
	 */
	static DBDataSyncInfo dbDataSyncInfo = null;

	//公用方法
	static void initDB(Context context){
		// Each wrapper is rebuilt only when it is null or its isDBOK check fails, so repeated
		// calls are cheap and callers invoke this before every query.
		if(dbQALibType == null || ! dbQALibType.isDBOK()){
			dbQALibType = new DBQALibType(Setting.getDB(context));
		}
		if(dbQALibQuestion == null || ! dbQALibQuestion.isDBOK()){
			dbQALibQuestion = new DBQALibQuestion(Setting.getDB(context));
		}
		if(dbDataSyncInfo == null || ! dbDataSyncInfo.isDBOK()){
			dbDataSyncInfo = new DBDataSyncInfo(Setting.getDB(context));
		}		
	}
	
	/**
	 * Binds the views, builds the three-page pager, wires the tab labels and the category picker,
	 * and finally selects the start tab named by the intent's "tab" extra.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa_lib);
		getSupportActionBar().hide(); 
		
		thumbImageView = (ImageView)findViewById(R.id.qalib_activity_avatar);
		viewPager = (ViewPager)findViewById(R.id.qalib_activity_viewpager);
		progressBar = (ProgressBar)findViewById(R.id.qalib_activity_progress);
		topTextView = (TextView)findViewById(R.id.qalib_activity_top);
		typeTextView = (TextView)findViewById(R.id.qalib_activity_type);
		favoriteTextView = (TextView)findViewById(R.id.qalib_activity_favorite);
		typeSelectorTextView = (TextView)findViewById(R.id.qalib_activity_typeselector);

		Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_qa, thumbImageView, Setting.displayImageOptionsForTopThumb);
		
		// The adapter's fragment list is filled in place; the order of the adds fixes each page's
		// position.
		tabFragmentPagerAdapter  = new TabFragmentPagerAdapter(getSupportFragmentManager());
		tabFragmentPagerAdapter.getFragments().add(topFragment);
		tabFragmentPagerAdapter.getFragments().add(typeFragment);
		tabFragmentPagerAdapter.getFragments().add(favoriteFragment);

		viewPager.setAdapter(tabFragmentPagerAdapter);
		// Swiping fires onPageSelected, which only restyles the tabs; it passes false because the
		// pager has already moved.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(final int position) {
				// Passing true here would ask the pager to move to the page it is already on.
				updateTab(position, false);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
		// Tab label clicks pass true so the pager moves. The resulting onPageSelected then calls
		// updateTab again with false, which only repeats the styling.
		topTextView.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				updateTab(0, true);
			}
		});
		
		typeTextView.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				updateTab(1, true);
			}
		});
		
		favoriteTextView.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				updateTab(2, true);
			}
		});
		
		// The dialog, grid and type list live as fields of this listener so that the nested
		// TypeAdapter and its row click handlers can reach them.
		typeSelectorTextView.setOnClickListener(new View.OnClickListener() {
			private Dialog dialog = null;
			private GridView gridView = null;
			private List<QALibType> qaLibTypes = new ArrayList<>();
			
			@Override
			public void onClick(View v) {
				// A fresh dialog is built on every click, and the list is re-read from the
				// database each time, so categories added by a sync appear the next time the
				// picker opens.
				dialog = new Dialog(QALibActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View dialogView = LayoutInflater.from(QALibActivity.this).inflate(R.layout.layer_qalib_type, null);			 
				dialog.setContentView(dialogView);
				dialog.show();
				
				gridView = (GridView)dialogView.findViewById(R.id.qalibtype_layer_list);
				initDB(QALibActivity.this);

				qaLibTypes = dbQALibType.getList();
				
				gridView.setAdapter(new TypeAdapter());
			}
			
			//分类列表适配器
			class TypeAdapter extends BaseAdapter{
				/**
				 * One field is reused for every row; it is valid only during a single getView
				 * call.
				 */
				private TextView typeTextView = null;
				
				@Override
				public int getCount() {
					return qaLibTypes.size();
				}

				@Override
				public Object getItem(int arg0) {
					return qaLibTypes.get(arg0);
				}

				@Override
				public long getItemId(int arg0) {
					return arg0;
				}

				@Override
				public View getView(final int position, View convertView, ViewGroup arg2) {
					// Recycled row views are inflated only when convertView is null; the text and
					// click listener are set on every call so a reused row never keeps the
					// previous category.
					if(convertView == null){
						convertView = getLayoutInflater().inflate(R.layout.layer_qalib_type_item, arg2, false);
					}
					
					typeTextView = (TextView)convertView.findViewById(R.id.qalibtypeitem_layer_item);
					typeTextView.setText(qaLibTypes.get(position).name);
					typeTextView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Picking a category closes the dialog and stores its primid in the
							// static type. It then updates the tab 1 label without moving the
							// pager and posts TypeFragment's InitHandler, which resets paging and
							// reloads the list for the new category.
							dialog.dismiss();
							type = qaLibTypes.get(position).primid;
							updateTab(1, false);
							typeFragment.initHandler.obtainMessage().sendToTarget();
						}
					});	
					
					return convertView;
				}
			}
		});
		
		// The start tab comes from the intent extra "tab"; when it is absent the ranking tab (0)
		// is used, and passing true moves the pager there.
		updateTab(getIntent().getIntExtra("tab", 0), true);
	}
	
	//改变选项卡
	private void updateTab(int tab, boolean isSwitchPage){
		// Tab 1 styles the category tab, tab 2 the favorites tab, and any other value, including 0
		// or an out-of-range number, falls to the ranking style. The active label is black (0,0,0)
		// and the others gray (153,153,153).
		if(tab == 1){
			topTextView.setTextColor(Color.rgb(153,153,153));
			typeTextView.setTextColor(Color.rgb(0,0,0));
			favoriteTextView.setTextColor(Color.rgb(153,153,153));
			
			String typeName = "";
			// A type of 0 or less means no category is chosen, so no lookup is made and the label
			// falls back to the fixed default below.
			if(type > 0){
				QALibActivity.initDB(QALibActivity.this);
				QALibType qaLibType = dbQALibType.getInfoArrByPrimid(type);
				typeName = qaLibType.name;
			}
			// The default also covers a positive type whose stored name is empty.
			if(Functions.isStringEmpty(typeName)){
				typeName = "\u5206\u7c7b";
			}
			typeSelectorTextView.setText(typeName);
			
		}else if(tab == 2){
			topTextView.setTextColor(Color.rgb(153,153,153));
			typeTextView.setTextColor(Color.rgb(153,153,153));
			favoriteTextView.setTextColor(Color.rgb(0,0,0));
			typeSelectorTextView.setText("");
		}else{
			topTextView.setTextColor(Color.rgb(0,0,0));
			typeTextView.setTextColor(Color.rgb(153,153,153));
			favoriteTextView.setTextColor(Color.rgb(153,153,153));
			typeSelectorTextView.setText("");
		}
		// Only clicks and the start-up call move the pager; page-change callbacks pass false.
		if(isSwitchPage){
			viewPager.setCurrentItem(tab);
		}
	}

	//排行
	public static class TopFragment extends Fragment{
		private ListView listView = null;
		private TextView notFoundTextView = null;

		/**
		 * loadList replaces this list object outright; the adapter always reads the field, so
		 * notifyDataSetChanged after a reload shows the new rows.
		 */
		List<QALibQuestion> qaLibQuestions = new ArrayList<>();
		private QALibAdapter qaLibAdapter = new QALibAdapter();
		/**
		 * Messages sent to this handler reload the ranking from the database on the main thread;
		 * it is used for the first load and after a sync or a new favorite.
		 */
		InitHandler initHandler = new InitHandler(this);
		
		//数据库扩展方法
		private void loadList(int begin, int offset){
			// The list is reassigned to the query result in either branch, so callers see only the
			// rows getList returns for the given begin and offset; the 0 and 2 arguments are fixed
			// for this tab.
			if(begin <= 0){
				qaLibQuestions = new ArrayList<>();
			}
			
			QALibActivity.initDB(getActivity());
			qaLibQuestions = dbQALibQuestion.getList(0, begin, offset, 2);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflate the layout for this fragment
			View rootView = inflater.inflate(R.layout.fragment_qalib_top, container, false);
			
			listView = (ListView)rootView.findViewById(R.id.qalibtop_fragment_list);	
			notFoundTextView = (TextView)rootView.findViewById(R.id.qalibtop_fragment_notfound);

			//初始化ListView
			listView.setAdapter(qaLibAdapter);
			listView.setEmptyView(notFoundTextView);

			// The indicator stays visible until InitHandler has reloaded the list.
			QALibActivity.progressBar.setVisibility(View.VISIBLE);
			QALibActivity.initDB(getActivity());
			// The sync record is keyed by the logged-in user and the ranking sync name.
			DataSyncInfo dataSyncInfo = dbDataSyncInfo.getInfoByName(Setting.userAccount.primid, StaticParameters.syncQATop);
			// A server request is made only if the record's updatetime is more than one hour old
			// (60 * 60 * 1000 = 3,600,000 ms). For example, a record stamped 30 minutes ago causes
			// no request and only the local list is shown.
			if(System.currentTimeMillis() - Functions.getTimeByString(dataSyncInfo.updatetime) > 60 * 60 * 1000){
				SyncQA syncQA = new SyncQA(Setting.homeURL, Setting.encoding, getActivity());
				syncQA.topQALibQuestion();
				syncQA.setOnTopQALibQuestionCallBack(new SyncQA.TopQALibQuestionCallBack() {
					@Override
					public void OnTopQALibQuestionCallBack(int result, List<QALibQuestion> qaLibQuestions) {
						// Only a successful reply with at least one row stamps the record with the
						// current time in both time fields, restarting the one-hour window. The
						// rows passed in are not read here; the display comes from the database
						// reload that follows.
						if(result == 1 && ! qaLibQuestions.isEmpty()){
							dbDataSyncInfo.setInfo(Setting.userAccount.primid, StaticParameters.syncQATop, Functions.getDateTimeString(System.currentTimeMillis()), Functions.getDateTimeString(System.currentTimeMillis()), false);
						}
						// The result code becomes the message's what, but InitHandler does not
						// read it, so the list is reloaded after success and failure alike.
						initHandler.obtainMessage(result).sendToTarget();
					}
				});
			}
			
			//滚动条动作
	        listView.setOnScrollListener(new OnScrollListener() {	
				// The ranking has no paging; once scrolling stops with the last row visible (last
				// visible index + 1 >= count), only a toast is shown.
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
	                //滑至底部时提示
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() + 1 >= view.getCount()) {
	    				Toast.makeText(getActivity(), "没有找到更多的排行了" , Toast.LENGTH_LONG).show();
	                }
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {                
				}
			});
	        
	        // The first load is posted rather than run directly, so it happens after onCreateView
	        // returns and the adapter is attached.
	        initHandler.obtainMessage().sendToTarget();

			return rootView;
		}
		
		//初始化消息
		//（1）使用静态的Handler，对外部类不就行静态引用
		//（2）对Activity使用时候使用WeakReference所引用
		static class InitHandler extends Handler{
			/**
			 * The fragment is held only through a WeakReference so a queued message does not keep
			 * it alive; the strong field is refreshed from that reference on every message.
			 */
			private TopFragment theTopFragment = null;
			private WeakReference<TopFragment> untiedTomFragment = null;
			
			public InitHandler(TopFragment f){
				untiedTomFragment = new WeakReference<TopFragment>(f);      
			}

			@Override
	        public void handleMessage(Message message) {
				theTopFragment = untiedTomFragment.get();
				// Nothing is done if the fragment has been collected or detached or its activity
				// is finishing. Otherwise the first 50 ranked rows are loaded, the adapter
				// refreshed and the progress bar hidden.
				if(theTopFragment == null || theTopFragment.getActivity() == null || theTopFragment.getActivity().isFinishing()){
					return;
				}else{
					//加载排行
					theTopFragment.loadList(0, 50);
					
					//更新adapt
					theTopFragment.qaLibAdapter.notifyDataSetChanged();
						
					QALibActivity.progressBar.setVisibility(View.GONE);
				}
	        }

		}
		
		//消息处理传递
		//（1）使用静态的Handler，对外部类不就行静态引用
		//（2）对Activity使用时候使用WeakReference所引用
		static class FavoriteHandler extends Handler{
			/**
			 * Handles the reply to an add-favorite request from the ranking: what 1 means success,
			 * -100 a network error, and any other value a failure.
			 */
			private TopFragment theTopFragment = null;
			private WeakReference<TopFragment> untiedTomFragment = null;
			
			public FavoriteHandler(TopFragment f){
				untiedTomFragment = new WeakReference<TopFragment>(f);      
			}
			
			@Override
	        public void handleMessage(Message message) {
				theTopFragment = untiedTomFragment.get();
				if(theTopFragment == null || theTopFragment.getActivity() == null || theTopFragment.getActivity().isFinishing()){
					return;
				}else{
					if(message.what == 1){
						Toast.makeText(theTopFragment.getActivity(), "成功收藏" , Toast.LENGTH_LONG).show();
						// A successful add reloads the ranking list through InitHandler.
						theTopFragment.initHandler.obtainMessage().sendToTarget();
					}else if(message.what == -100){
						Toast.makeText(theTopFragment.getActivity(), "网络错误，请重试" , Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(theTopFragment.getActivity(), "收藏失败" , Toast.LENGTH_LONG).show();
					}
					QALibActivity.progressBar.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Adapter for the ranking rows; each row shows its 1-based rank and the question text.
		 */
		class QALibAdapter extends BaseAdapter{
			private LinearLayout linearLayout = null;
			private TextView topTextView = null;
			private TextView contentTextView = null;
			
			@Override
			public int getCount() {
				return qaLibQuestions.size();
			}

			@Override
			public Object getItem(int position) {
				return qaLibQuestions.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if(convertView == null){
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_qalibquestion_top, parent, false);
				}

				topTextView = (TextView)convertView.findViewById(R.id.qalibquestiontop_layout_top);
				contentTextView = (TextView)convertView.findViewById(R.id.qalibquestiontop_layout_content);
				linearLayout = (LinearLayout)convertView.findViewById(R.id.qalibquestiontop_layout_outline);
				
				// The rank is the list position plus one, so the first row shows 1 and the
				// fiftieth shows 50.
				topTextView.setText(String.valueOf(position + 1));
				contentTextView.setText(qaLibQuestions.get(position).content);
				linearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
	    				// The chosen question's primid goes back under the "id" extra with
	    				// RESULT_OK, and the activity closes.
	    				Intent intent=new Intent();
	    				intent.putExtra("id", qaLibQuestions.get(position).primid);
	    				getActivity().setResult(Activity.RESULT_OK, intent);
	    				getActivity().finish();
					}
				});
				
		        // A long press vibrates for 100 ms and opens a dialog whose single action adds the
		        // question to the favorites on the server.
		        linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
		        	 Dialog dialog;
					@Override
					public boolean onLongClick(View v) {
				        Vibrator vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				        vibrator.vibrate(100);
				        
				        dialog = new Dialog(getActivity());
				        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_qalibquestion_favorite_add, null);			 
				        dialog.setContentView(dialogView);
				        dialog.show();
				        
				        TextView delteTextView = (TextView)dialogView.findViewById(R.id.qalibquestionfavoriteadd_layer_favorite);
				        delteTextView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								QALibActivity.progressBar.setVisibility(View.VISIBLE);
								SyncQA syncQA = new SyncQA(Setting.homeURL, Setting.encoding, getActivity());
								// The server request is given the question's content text, not its
								// primid.
								syncQA.favoriteLib(qaLibQuestions.get(position).content);
								syncQA.setOnFavoriteLibQuestionCallBack(new SyncQA.FavoriteLibQuestionCallBack() {
									// The reply is forwarded through a handler created here on the
									// main thread, so the toast and reload run on that thread's
									// looper.
									private FavoriteHandler favoriteHandler = new FavoriteHandler(TopFragment.this);
									
									@Override
									public void OnFavoriteLibQuestionCallBack(int result, QALibQuestion qaLibQuestion) {
										favoriteHandler.obtainMessage(result).sendToTarget();
									}
								});
							}
						});

						// Returning true consumes the long press, so the normal click that would
						// return the question is not fired too.
						return true;
					}
				});

				return convertView;
			}
		}
	}
	
	//收藏
	public static class FavoriteFragment extends Fragment{
		private ListView listView = null;
		private TextView notFoundTextView = null;

		/**
		 * Holds the favorites window currently shown; LoadListHandler replaces it on every load.
		 */
		List<QALibQuestion> qaLibQuestions = new ArrayList<>();
		private QALibAdapter qaLibAdapter = new QALibAdapter();
		
		//数据库扩展方法
		private void loadList(int begin, int offset){
			// Each load queries the current user's favorites from row begin for up to offset rows;
			// the list is reassigned to the result in either branch.
			if(begin <= 0){
				qaLibQuestions = new ArrayList<>();
			}

			QALibActivity.initDB(getActivity());
			qaLibQuestions = dbQALibQuestion.getListByUserPrimid(Setting.userAccount.primid, begin, offset, 2);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflate the layout for this fragment
			View rootView = inflater.inflate(R.layout.fragment_qalib_favorite, container, false);
			
			listView = (ListView)rootView.findViewById(R.id.qalibfavorite_fragment_list);	
			notFoundTextView = (TextView)rootView.findViewById(R.id.qalibfavorite_fragment_notfound);

			//初始化ListView
			listView.setAdapter(qaLibAdapter);
			listView.setEmptyView(notFoundTextView);

			// The indicator stays visible until LoadListHandler or SyncHandler hides it.
			QALibActivity.progressBar.setVisibility(View.VISIBLE);

			//同步逻辑
			isSyncAll = false;

			//查找当前的更新信息
			QALibActivity.initDB(getActivity());
			// The sync record for favorites is keyed by the user and the favorites sync name; the
			// initial load is posted right after this check whatever its outcome.
			DataSyncInfo dataSyncInfo = dbDataSyncInfo.getInfoByName(Setting.userAccount.primid, StaticParameters.syncQAFavorite);
			
			// A forward sync starts only if updatetime is more than a day old (24 * 60 * 60 * 1000
			// = 86,400,000 ms).
			if(System.currentTimeMillis() - Functions.getTimeByString(dataSyncInfo.updatetime) > 24 * 60 * 60 * 1000){
				SyncQA syncQA = new SyncQA(Setting.homeURL, Setting.encoding, getActivity());
				// The stored endtime is passed as the first time argument with an empty second
				// one, and at most offset (100) rows are requested.
				syncQA.getQAFavoriteLibQuestionList(dataSyncInfo.endtime, "", 0, offset);
				syncQA.setOnGetQAFavoriteLibQuestionCallBack(new SyncQA.GetQAFavoriteLibQuestionCallBack() {
					private int nums = 0;
					@Override
					public void OnGetQAFavoriteLibQuestionCallBack(int result, List<QALibQuestion> qaLibQuestions) {
						if(result == 1){
							nums = qaLibQuestions.size();
							if(nums > 0){
								QALibActivity.initDB(getActivity());
								// The record receives the last row's and the first row's
								// updatetime plus a flag that is true when fewer than offset rows
								// came back. For example, 40 rows give true, 100 rows give false.
								dbDataSyncInfo.setInfo(Setting.userAccount.primid, StaticParameters.syncQAFavorite, qaLibQuestions.get(nums - 1).updatetime, qaLibQuestions.get(0).updatetime, nums < offset);
							}else{
								// An empty reply writes a record with fixed timestamps only when
								// none is stored yet (primid 0 or less); an existing record is
								// left as it is.
								if(dataSyncInfo.primid <= 0){
									dbDataSyncInfo.setInfo(Setting.userAccount.primid, StaticParameters.syncQAFavorite, "2010-01-01 00:00:00", "2010-01-01 00:00:00", false);
								}
							}
							
							// A short page (for example 40 < 100) means this pass reached the end
							// of the server's list; isSyncAll then stops further backward syncs on
							// scroll.
							if(nums < offset){
								isSyncAll = true;
							}
						}
						// Sent whatever the result; SyncHandler shows a network error toast for
						// non-1 codes and otherwise reloads the window starting from row 0.
						syncHandler.obtainMessage(result, Integer.valueOf(0)).sendToTarget();
					}
				});
			}
			
			//加载收藏
			initHandler.obtainMessage().sendToTarget();
			
			//滚动条动作
	        listView.setOnScrollListener(new OnScrollListener() {
				// countNums holds the item count seen at the last bottom-reach check; the
				// condition in onScrollStateChanged assigns it.
				int countNums = 0;
				// This listener owns a separate LoadListHandler tied to the same fragment, so its
				// loads behave like the fragment's own.
				LoadListHandler loadListHandler = new LoadListHandler(FavoriteFragment.this);
				
				// More rows load when scrolling stops with the last visible row within two of the
				// end. For example, with 100 items and last visible index 98, 98 + 2 >= 100
				// triggers.
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
	                //滑至底部时自动加载
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() + 2 >= (countNums = view.getCount()) ) {
						// isNoMoreData is set by LoadListHandler once the database returns a short
						// window after the server was fully synced.
						if(isNoMoreData){
		    				Toast.makeText(getActivity(), "没有找到更多的收藏了", Toast.LENGTH_LONG).show();
						}else{
							QALibActivity.progressBar.setVisibility(View.VISIBLE);
							// The larger window is loaded from the local database at once, before
							// any server reply, using the current count as the extra row count.
							loadListHandler.obtainMessage(countNums).sendToTarget();
							
							// A backward sync is requested only while an earlier reply has not
							// already returned a short page.
							if(! isSyncAll){
								DataSyncInfo dataSyncInfo = dbDataSyncInfo.getInfoByName(Setting.userAccount.primid, StaticParameters.syncQAFavorite);
								SyncQA syncQA = new SyncQA(Setting.homeURL, Setting.encoding, getActivity());
								// For scrolling, the stored begintime is passed as the second time
								// argument and the first is left empty.
								syncQA.getQAFavoriteLibQuestionList("", dataSyncInfo.begintime, 0, offset);
								syncQA.setOnGetQAFavoriteLibQuestionCallBack(new SyncQA.GetQAFavoriteLibQuestionCallBack() {
									private int nums = 0;
									// The count is copied when the callback is created, because
									// later scrolls overwrite countNums; the reply reloads the
									// window this scroll asked for.
									private final int startRow = countNums;
									@Override
									public void OnGetQAFavoriteLibQuestionCallBack(int result, List<QALibQuestion> qaLibQuestions) {
										if(result == 1){
											nums = qaLibQuestions.size();
											if(nums > 0){
												QALibActivity.initDB(getActivity());
												dbDataSyncInfo.setInfo(Setting.userAccount.primid, StaticParameters.syncQAFavorite, qaLibQuestions.get(nums - 1).updatetime, qaLibQuestions.get(0).updatetime, nums < offset ? true : false);
											}						
											if(nums < offset){
												isSyncAll = true;
											}
										}
										// Posted whatever the result, so a failed backward sync
										// shows no toast and just reloads the same window.
										loadListHandler.obtainMessage(startRow).sendToTarget();
									}
								});
							}
						}
	                }
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {                
				}
			});

			return rootView;
		}
		
		//同步当前的页面
		SyncHandler syncHandler = new SyncHandler(this);
		/**
		 * Turns a sync reply into a reload: on what 1 it forwards message.obj, the starting row
		 * count, to LoadListHandler; otherwise it shows a network error toast. It hides the
		 * progress bar in both cases.
		 */
		static class SyncHandler extends Handler{
			private FavoriteFragment theFavoriteFragment = null;
			private WeakReference<FavoriteFragment> untieFavoriteFragment = null;
			
			public SyncHandler(FavoriteFragment f){
				untieFavoriteFragment = new WeakReference<FavoriteFragment>(f);      
			}
			
			@Override
	        public void handleMessage(Message message) {
				theFavoriteFragment = untieFavoriteFragment.get();
				if(theFavoriteFragment == null || theFavoriteFragment.getActivity() == null || theFavoriteFragment.getActivity().isFinishing()){
					return;
				}else{
					if(message.what == 1){
						//继续显示
						theFavoriteFragment.loadListHandler.obtainMessage((Integer)message.obj).sendToTarget();
					}else{
						Toast.makeText(theFavoriteFragment.getActivity(), "网络错误，请重试" , Toast.LENGTH_LONG).show();
					}
					QALibActivity.progressBar.setVisibility(View.GONE);
				}
	        }
		}
		
		//初始化消息
		//（1）使用静态的Handler，对外部类不就行静态引用
		//（2）对Activity使用时候使用WeakReference所引用
		
		int offset = 100;
		/**
		 * offset is the page size, 100 rows, used both for server requests and for each load's
		 * window growth.
		 */
		private InitHandler initHandler = new InitHandler(this);
		
		/**
		 * isSyncAll becomes true once a server reply returns fewer than offset rows; isNoMoreData
		 * becomes true when, in addition, a database load returns a short window.
		 */
		boolean isSyncAll = false;
		boolean isNoMoreData = false;
		
		/**
		 * Resets both paging flags and posts a load with what 0, which fetches the first offset
		 * (100) rows from row 0.
		 */
		private static class InitHandler extends Handler{
			private FavoriteFragment theFavoriteFragment = null;
			private WeakReference<FavoriteFragment> favoriteFragment = null;
			
			public InitHandler(FavoriteFragment f){
				favoriteFragment = new WeakReference<FavoriteFragment>(f);      
			}

			@Override
	        public void handleMessage(Message message) {
				theFavoriteFragment = favoriteFragment.get();
				if(theFavoriteFragment == null || theFavoriteFragment.getActivity() == null || theFavoriteFragment.getActivity().isFinishing()){
					return;
				}else{
					//加载
					theFavoriteFragment.isNoMoreData = false;
					theFavoriteFragment.isSyncAll = false;
					theFavoriteFragment.loadListHandler.obtainMessage().sendToTarget();
				}
	        }

		}
		
		//页面加载
		private LoadListHandler loadListHandler = new LoadListHandler(this);
		/**
		 * Each load re-queries from row 0 for offset + what rows, replacing the whole window
		 * instead of appending. For example, with 100 rows shown, what is 100 and rows 0 to 199
		 * are requested.
		 */
		static class LoadListHandler extends Handler{
			private FavoriteFragment theFavoriteFragment = null;
			private WeakReference<FavoriteFragment> favoriteFragment = null;
			
			public LoadListHandler(FavoriteFragment f){
				favoriteFragment = new WeakReference<FavoriteFragment>(f);      
			}
			
			@Override
	        public void handleMessage(Message message) {
				theFavoriteFragment = favoriteFragment.get();
				if(theFavoriteFragment == null || theFavoriteFragment.getActivity() == null || theFavoriteFragment.getActivity().isFinishing()){
					return;
				}else{
					//加载问答库
					theFavoriteFragment.loadList(0, theFavoriteFragment.offset + message.what);
					
					// The end of the list is declared only when the database came back short (for
					// example 150 < 200) and the server has no more rows; a short window alone
					// still allows later syncs.
					if(theFavoriteFragment.qaLibQuestions.size() < theFavoriteFragment.offset + message.what && theFavoriteFragment.isSyncAll){
						theFavoriteFragment.isNoMoreData = true;
					}

					//数据刷新
					theFavoriteFragment.qaLibAdapter.notifyDataSetChanged();
					
					//忙碌显示
					QALibActivity.progressBar.setVisibility(View.GONE);
				}
	        }
		}
		
		//消息处理传递
		//（1）使用静态的Handler，对外部类不就行静态引用
		//（2）对Activity使用时候使用WeakReference所引用
		static class RemoveHandler extends Handler{
			/**
			 * Handles the reply to a remove-favorite request: what 1 means success, -100 a network
			 * error, and any other value a failure.
			 */
			private FavoriteFragment theFavoriteFragment = null;
			private WeakReference<FavoriteFragment> untiedFavoriteFragment = null;
			
			public RemoveHandler(FavoriteFragment f){
				untiedFavoriteFragment = new WeakReference<FavoriteFragment>(f);      
			}
			
			@Override
	        public void handleMessage(Message message) {
				theFavoriteFragment = untiedFavoriteFragment.get();
				if(theFavoriteFragment == null || theFavoriteFragment.getActivity() == null || theFavoriteFragment.getActivity().isFinishing()){
					return;
				}else{
					if(message.what == 1){
						// The row removed is the question object captured when the delete was
						// chosen, taken from message.obj, not the one at a list index.
						theFavoriteFragment.qaLibQuestions.remove(message.obj);
						theFavoriteFragment.qaLibAdapter.notifyDataSetChanged();
						// When the list is empty, InitHandler reloads from the DB and resets the
						// paging flags.
						if(theFavoriteFragment.qaLibQuestions.size() <= 0 ){
							theFavoriteFragment.initHandler.obtainMessage().sendToTarget();
						}
						Toast.makeText(theFavoriteFragment.getActivity(), "成功删除收藏" , Toast.LENGTH_LONG).show();
					}else if(message.what == -100){
						Toast.makeText(theFavoriteFragment.getActivity(), "网络错误，请重试" , Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(theFavoriteFragment.getActivity(), "删除失败" , Toast.LENGTH_LONG).show();
					}
					QALibActivity.progressBar.setVisibility(View.GONE);
				}
			}
		}

		//问答库适配器
		class QALibAdapter extends BaseAdapter{
			/**
			 * Adapter for the favorite rows; each row shows only the question text.
			 */
			private LinearLayout linearLayout = null;
			private TextView contentTextView = null;
			
			@Override
			public int getCount() {
				return qaLibQuestions.size();
			}

			@Override
			public Object getItem(int position) {
				return qaLibQuestions.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if(convertView == null){
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_qalibquestion_favorite, parent, false);
				}

				contentTextView = (TextView)convertView.findViewById(R.id.qalibquestionfavorite_layout_content);
				linearLayout = (LinearLayout)convertView.findViewById(R.id.qalibquestionfavorite_layout_outline);
				
				contentTextView.setText(qaLibQuestions.get(position).content);
				// A tap returns the question's primid as the "id" extra with RESULT_OK and closes
				// the activity.
				linearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
	    				Intent intent=new Intent();
	    				intent.putExtra("id", qaLibQuestions.get(position).primid);
	    				getActivity().setResult(Activity.RESULT_OK, intent);
	    				getActivity().finish();
					}
				});
				
				// A long press vibrates for 100 ms and opens a dialog whose action deletes this
				// favorite on the server.
				linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
					Dialog dialog;
					
				    @Override
				    public boolean onLongClick(View arg0) {
				        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				        vibrator.vibrate(100);
				        
				        dialog = new Dialog(getActivity());
				        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_qalibquestion_favorite, null);			 
				        dialog.setContentView(dialogView);
				        dialog.show();
				        
				        TextView delteTextView = (TextView)dialogView.findViewById(R.id.qalibquestionfavorite_layer_delete);
				        delteTextView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								QALibActivity.progressBar.setVisibility(View.VISIBLE);
								SyncQA syncQA = new SyncQA(Setting.homeURL, Setting.encoding, getActivity());
								// The question is captured before the request so the later removal
								// targets this object even if the list changes meanwhile.
								final QALibQuestion removedQuestion = qaLibQuestions.get(position);
								// The server delete is keyed by the question's primid.
								syncQA.removeFavoriteLib(removedQuestion.primid);
								syncQA.setOnRemoveFavoriteLibQuestionCallBack(new SyncQA.RemoveFavoriteLibQuestionCallBack() {
									private RemoveHandler removeHandler = new RemoveHandler(FavoriteFragment.this);
									
									@Override
									public void OnRemoveFavoriteLibQuestionCallBack(int result) {
										// The chosen row leaves the shown list only on success:
										// RemoveHandler takes it out on the main thread, then
										// refreshes or reloads.
										removeHandler.obtainMessage(result, position, 0, removedQuestion).sendToTarget();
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
	}
	
	//按分类
	public static class TypeFragment extends Fragment{
		
		private ListView listView = null;
		private TextView notFoundTextView = null;

		/**
		 * Each row is a map with the keys "primid", "type" (a category name) and "content";
		 * loadList replaces the whole list.
		 */
		List<Map<String, Object>> qaLibQuestionList = new ArrayList<>();
		private QALibAdapter qaLibAdapter = new QALibAdapter();
		
		//数据库扩展方法
		private void loadList(int type, int begin,int offset ){
			// The list is reassigned in either branch and then filled from the query, so it holds
			// only the rows from begin up to offset.
			if(begin <= 0){
				qaLibQuestionList = new ArrayList<>();
			}
			
			QALibActivity.initDB(getActivity());
			
			String libType = "";
			// With a category chosen, its name is looked up once and shared by every row.
			if(type > 0){
				QALibType qaLibType= dbQALibType.getInfoArrByPrimid(type);
				libType = qaLibType.name;
			}
			
			// Questions are queried for the given type, begin and offset; the final argument is
			// fixed at 1 for this tab.
			for (QALibQuestion qaLibQuestion : dbQALibQuestion.getList(type, begin, offset, 1)) {
				Map<String, Object> map=new HashMap<>();
				map.put("primid", qaLibQuestion.primid);
				
				// Without a category (type 0 or less), each row's own category name is looked up,
				// so mixed lists show a label per row.
				if(type <= 0){
					QALibType qaLibType = dbQALibType.getInfoArrByPrimid(qaLibQuestion.type);
					libType = qaLibType.name;
				}
				
				map.put("type", libType);
				map.put("content", qaLibQuestion.content);
				qaLibQuestionList.add(map);
			}
			
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflate the layout for this fragment
			View rootView = inflater.inflate(R.layout.fragment_qalib_type, container, false);
			
			listView = (ListView)rootView.findViewById(R.id.qalibtype_fragment_list);	
			notFoundTextView = (TextView)rootView.findViewById(R.id.qalibtype_fragment_notfound);

			//初始化ListView
			listView.setAdapter(qaLibAdapter);
			listView.setEmptyView(notFoundTextView);

			//滚动条动作
	        listView.setOnScrollListener(new OnScrollListener() {
				// countNums holds the item count seen at the last bottom-reach check; the
				// condition in onScrollStateChanged assigns it.
				int countNums = 0;
				private LoadListHandler loadListHandler = new LoadListHandler(TypeFragment.this);
				
				// This uses the same trigger as favorites: idle and the last visible row within
				// two of the end.
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
	                //滑至底部时自动加载
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() + 2 >= (countNums = view.getCount())) {
						if(isNoMoreData){
		    				Toast.makeText(getActivity(), "没有找到更多的问题了" , Toast.LENGTH_LONG).show();
						}else{
							QALibActivity.progressBar.setVisibility(View.VISIBLE);
							// The larger window is loaded from the local database at once, using
							// the current count as the extra row count.
							loadListHandler.obtainMessage(countNums).sendToTarget();
		                    
		                    // A backward sync runs only while no reply for this category has
		                    // returned a short page.
		                    if(! isSyncAll){
		                    	//查找当前的更新信息
		            			QALibActivity.initDB(getActivity());
		            			// Sync records here carry the category id as a string value, so
		            			// each category keeps its own times. For example, type 7 uses "7".
		            			DataSyncInfo dataSyncInfo = dbDataSyncInfo.getInfoByNameWithVal(Setting.userAccount.primid, StaticParameters.syncQAType, String.valueOf(QALibActivity.type));

		            			SyncQA syncQA = new SyncQA(Setting.homeURL, Setting.encoding, getActivity());
		            			// The category id is sent with an empty first time argument and
		            			// the stored begintime as the second, asking for at most offset
		            			// rows.
		            			syncQA.syncQALibQuestion(QALibActivity.type, "", dataSyncInfo.begintime, 0, offset);
		            			syncQA.setOnSyncQALibQuestionCallBack(new SyncQA.SyncQALibQuestionCallBack() {
		            				private int nums = 0;
		            				// The count is copied now because later scrolls overwrite
		            				// countNums.
		            				private final int startRow = countNums;
		            				@Override
		            				public void OnSyncQALibQuestionCallBack(int result, List<QALibQuestion> qaLibQuestions) {
		            					if(result == 1){
		            						nums = qaLibQuestions.size();
		            						if(nums > 0){
		    	            					QALibActivity.initDB(getActivity());
		    	            					// The record receives the last and first row
		    	            					// updatetime and a flag that is true when fewer than
		    	            					// offset rows came back.
		    	            					dbDataSyncInfo.setInfoWidthVal(Setting.userAccount.primid, StaticParameters.syncQAType, String.valueOf(QALibActivity.type), qaLibQuestions.get(nums - 1).updatetime, qaLibQuestions.get(0).updatetime, nums < offset ? true : false);
		    	            				}
		    	            				if(nums < offset){
		    	            					isSyncAll = true;
		    	            				}
		            					}
		    	            			// startRow goes along so that the reload after the
		    	            			// backward sync keeps the extended window.
		    	            			syncHandler.obtainMessage(result, Integer.valueOf(startRow)).sendToTarget();
		            				}
		            			});
		                    }
						}
	                }
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {                
				}
			});
	        
	        // The first load is posted so it runs after the view is returned; InitHandler also
	        // decides whether a forward sync is due.
	        initHandler.obtainMessage().sendToTarget();

			return rootView;
		}
		
		//同步当前的页面
		SyncHandler syncHandler = new SyncHandler(this);
		/**
		 * On what 1 it forwards message.obj, the starting row count, to LoadListHandler; otherwise
		 * it shows a network error toast. It hides the progress bar in both cases.
		 */
		static class SyncHandler extends Handler{
			private TypeFragment theTypeFragment = null;
			private WeakReference<TypeFragment> typeFragment = null;
			
			public SyncHandler(TypeFragment f){
				typeFragment = new WeakReference<TypeFragment>(f);      
			}
			
			@Override
	        public void handleMessage(Message message) {
				theTypeFragment = typeFragment.get();
				if(theTypeFragment == null || theTypeFragment.getActivity() == null || theTypeFragment.getActivity().isFinishing()){
					return;
				}else{
					if(message.what == 1){
						//继续显示
						theTypeFragment.loadListHandler.obtainMessage((Integer)message.obj).sendToTarget();
					}else{
						Toast.makeText(theTypeFragment.getActivity(), "网络错误，请重试" , Toast.LENGTH_LONG).show();
					}
					QALibActivity.progressBar.setVisibility(View.GONE);
				}
	        }
		}

				
		//初始化消息
		//（1）使用静态的Handler，对外部类不就行静态引用
		//（2）对Activity使用时候使用WeakReference所引用
		int offset = 100;
		/**
		 * offset is the page size, 100 rows, used for server requests and for each load's window
		 * growth.
		 */
		private InitHandler initHandler = new InitHandler(this);
		
		/**
		 * isSyncAll is set when a reply for the current category returns a short page;
		 * isNoMoreData when a database load is short as well. InitHandler clears both.
		 */
		boolean isSyncAll = false;
		boolean isNoMoreData = false;

		/**
		 * Runs at start-up, on a category change and after a favorite is added. It resets paging,
		 * posts a load with what equal to offset (so offset + offset, 200 rows, are requested),
		 * scrolls to the top and starts a forward sync when the category's record is stale.
		 */
		static class InitHandler extends Handler{
			TypeFragment theTypeFragment = null;
			private WeakReference<TypeFragment> typeFragment = null;
			
			public InitHandler(TypeFragment f){
				typeFragment = new WeakReference<TypeFragment>(f);      
			}

			@Override
	        public void handleMessage(Message message) {
				theTypeFragment = typeFragment.get();
				if(theTypeFragment == null || theTypeFragment.getActivity() == null || theTypeFragment.getActivity().isFinishing()){
					return;
				}else{
					theTypeFragment.isSyncAll = false;
					theTypeFragment.isNoMoreData = false;
					
					QALibActivity.progressBar.setVisibility(View.VISIBLE);
					
					//加载问答库
					QALibActivity.initDB(theTypeFragment.getActivity());
					
					//加载
					theTypeFragment.loadListHandler.obtainMessage(theTypeFragment.offset).sendToTarget();
					
					// The list is scrolled back to its first row so a new category starts at the
					// top.
					theTypeFragment.listView.setSelection(0);
					
					//查找当前的更新信息
	            	DataSyncInfo dataSyncInfo = dbDataSyncInfo.getInfoByNameWithVal(Setting.userAccount.primid, StaticParameters.syncQAType, String.valueOf(QALibActivity.type));

					//数据同步
	            		if(System.currentTimeMillis() - Functions.getTimeByString(dataSyncInfo.updatetime) > 24 * 60 * 60 * 1000){
	            			// The sync runs only if this category's updatetime is more than a day
	            			// old (86,400,000 ms); the stored endtime is passed as the first time
	            			// argument.
	            			SyncQA syncQA = new SyncQA(Setting.homeURL, Setting.encoding, theTypeFragment.getActivity());
	            			syncQA.syncQALibQuestion(QALibActivity.type, dataSyncInfo.endtime, "", 0, theTypeFragment.offset);
	            			syncQA.setOnSyncQALibQuestionCallBack(new SyncQA.SyncQALibQuestionCallBack() {
	            				private int nums = 0;
	            				@Override
	            				public void OnSyncQALibQuestionCallBack(int result, List<QALibQuestion> qaLibQuestions) {
	            					if(result == 1){
	            						nums = qaLibQuestions.size();
		            					if(nums > 0){
		            						// The record receives the last and first row
		            						// updatetime and a flag that is true when fewer than
		            						// offset rows came back.
		            						dbDataSyncInfo.setInfoWidthVal(Setting.userAccount.primid, StaticParameters.syncQAType, String.valueOf(QALibActivity.type), qaLibQuestions.get(nums - 1).updatetime, qaLibQuestions.get(0).updatetime, nums < theTypeFragment.offset);
		            					}else{
		            						// Unlike favorites, an empty reply always writes the
		            						// record with fixed timestamps, whether or not one
		            						// existed.
		            						dbDataSyncInfo.setInfoWidthVal(Setting.userAccount.primid, StaticParameters.syncQAType, String.valueOf(QALibActivity.type), "2010-01-01 00:00:00", "2010-01-01 00:00:00", false);
		            					}
	            						// A short page means the server has no older rows for this
	            						// category, so scrolling will not request more.
	            						if(nums < theTypeFragment.offset){
	            							theTypeFragment.isSyncAll = true;
	            						}
	            					}
	    	            			// The reply is posted with a starting count of 0, so on
	    	            			// success SyncHandler reloads the first offset (100) rows.
	    	            			theTypeFragment.syncHandler.obtainMessage(result, Integer.valueOf(0)).sendToTarget();
	            				}
	            			});
		            	}
						
					// The indicator is hidden once requests are dispatched; LoadListHandler and
					// SyncHandler hide it again when they finish.
					QALibActivity.progressBar.setVisibility(View.GONE);
				}
	        }
		}
		
		//消息处理传递
		//（1）使用静态的Handler，对外部类不就行静态引用
		//（2）对Activity使用时候使用WeakReference所引用
		static class FavoriteHandler extends Handler{
			/**
			 * Handles add-favorite replies from the category list: what 1 means success, -100 a
			 * network error, and any other value a failure.
			 */
			private TypeFragment theTypeFragment = null;
			private WeakReference<TypeFragment> typeFragment = null;
			
			public FavoriteHandler(TypeFragment f){
				typeFragment = new WeakReference<TypeFragment>(f);      
			}
			
			@Override
	        public void handleMessage(Message message) {
				theTypeFragment = typeFragment.get();
				if(theTypeFragment == null || theTypeFragment.getActivity() == null || theTypeFragment.getActivity().isFinishing()){
					return;
				}else{
					if(message.what == 1){
						Toast.makeText(theTypeFragment.getActivity(), "成功收藏" , Toast.LENGTH_LONG).show();
						// A successful add goes through InitHandler, so paging restarts and a sync
						// may run if the category's record is stale.
						theTypeFragment.initHandler.obtainMessage().sendToTarget();
					}else if(message.what == -100){
						Toast.makeText(theTypeFragment.getActivity(), "网络错误，请重试" , Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(theTypeFragment.getActivity(), "收藏失败" , Toast.LENGTH_LONG).show();
					}
					QALibActivity.progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		//问答库加载
		private LoadListHandler loadListHandler = new LoadListHandler(this);
		/**
		 * Each load re-queries the current category from row 0 for offset + what rows. A short
		 * result counts as the end only after the server is fully synced.
		 */
		static class LoadListHandler extends Handler{
			private TypeFragment theTypeFragment = null;
			private WeakReference<TypeFragment> typeFragment = null;
			
			public LoadListHandler(TypeFragment f){
				typeFragment = new WeakReference<TypeFragment>(f);      
			}
			
			@Override
	        public void handleMessage(Message message) {
				theTypeFragment = typeFragment.get();
				if(theTypeFragment == null || theTypeFragment.getActivity() == null || theTypeFragment.getActivity().isFinishing()){
					return;
				}else{
					//加载问答库
					theTypeFragment.loadList(QALibActivity.type, 0, theTypeFragment.offset + message.what);
					
					if(theTypeFragment.qaLibQuestionList.size() < theTypeFragment.offset + message.what && theTypeFragment.isSyncAll){
						theTypeFragment.isNoMoreData = true;
					}

					//数据刷新
					theTypeFragment.qaLibAdapter.notifyDataSetChanged();
					
					//忙碌显示
					QALibActivity.progressBar.setVisibility(View.GONE);
				}
	        }
		}

		//问答库适配器
		class QALibAdapter extends BaseAdapter{
			/**
			 * Adapter over the row maps; it reads values by key and converts them to strings.
			 */
			private LinearLayout linearLayout = null;
			private TextView typeTextView = null;
			private TextView contentTextView = null;
			
			@Override
			public int getCount() {
				return qaLibQuestionList.size();
			}

			@Override
			public Object getItem(int position) {
				return qaLibQuestionList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if(convertView == null){
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_qalibquestion_type, parent, false);
				}

				typeTextView = (TextView)convertView.findViewById(R.id.qalibquestiontype_layout_type);
				contentTextView = (TextView)convertView.findViewById(R.id.qalibquestiontype_layout_content);
				linearLayout = (LinearLayout)convertView.findViewById(R.id.qalibquestiontype_layout_outline);
				
				// The category label is hidden when the row's type name is empty and shown
				// otherwise, so recycled rows never keep an old label.
				if(Functions.isStringEmpty(qaLibQuestionList.get(position).get("type").toString())){
					typeTextView.setVisibility(View.GONE);
				}else{
					typeTextView.setVisibility(View.VISIBLE);
					typeTextView.setText(qaLibQuestionList.get(position).get("type").toString());
				}
				contentTextView.setText(qaLibQuestionList.get(position).get("content").toString());
				linearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
		    			Intent intent=new Intent();
		    			// The primid is stored as an Object in the map, so it goes through
		    			// toString and Functions.getInteger before being returned as the "id"
		    			// extra.
		    			intent.putExtra("id", Functions.getInteger(qaLibQuestionList.get(position).get("primid").toString()));
		    			getActivity().setResult(Activity.RESULT_OK, intent);
		    			getActivity().finish();
					}
				});
				
				// A long press vibrates for 100 ms and offers adding this question to the
				// favorites.
				linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
					 Dialog dialog;
					@Override
					public boolean onLongClick(View v) {
				        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				        vibrator.vibrate(100);
				        
				        dialog = new Dialog(getActivity());
				        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_qalibquestion_favorite_add, null);			 
				        dialog.setContentView(dialogView);
				        dialog.show();
				        
						TextView delteTextView = (TextView)dialogView.findViewById(R.id.qalibquestionfavoriteadd_layer_favorite);
						delteTextView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								QALibActivity.progressBar.setVisibility(View.VISIBLE);
									SyncQA syncQA = new SyncQA(Setting.homeURL, Setting.encoding, getActivity());
									// The favorite request is given the row's content text, as in
									// the ranking tab.
									syncQA.favoriteLib(qaLibQuestionList.get(position).get("content").toString());
									syncQA.setOnFavoriteLibQuestionCallBack(new SyncQA.FavoriteLibQuestionCallBack() {
										private FavoriteHandler favoriteHandler = new FavoriteHandler(TypeFragment.this);
										
										@Override
										public void OnFavoriteLibQuestionCallBack(int result, QALibQuestion qaLibQuestion) {
											favoriteHandler.obtainMessage(result).sendToTarget();
										}
									});
								}
						});

						// Returning true consumes the long press so the row's normal click does
						// not also fire.
						return true;
					}
				});

				return convertView;
			}
		}
	}
	
}
