/*
 * Searches users by keyword. The search button asks the server, through SyncFans, for a first page
 * of results, and scrolling to the bottom asks for the next page starting at begin. Each server
 * callback posts a status message to LoadListHandler. On success the handler rebuilds resultList
 * from the local database through loadList and refreshes ResultAdapter; otherwise it shows an
 * error toast. searchId tags each request so that only responses to the latest search move begin
 * and isSyncAll. The database helpers and the progress bar are static so the static handler can
 * reach them, and ResultAdapter draws each map in resultList and opens a profile screen on tap.
 */
package com.elnelio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.DBCity;
import com.elnelio.data.DBUserAccount;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.DBUserPhoto;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserInfo;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends ActionBarActivity 
{
	/**
	 * Page size for both the server request and the local query; a page shorter than this marks
	 * the search as complete.
	 */
	private static int offset = 100;
	/**
	 * Static so the static LoadListHandler can hide it; reassigned on every onCreate.
	 */
	private static ProgressBar progressBar = null;
	/**
	 * Shared by all instances and rebuilt on demand by initDB.
	 */
	private static DBUserInfo dbUserInfo = null;
    private static DBUserPhoto dbUserPhoto = null;
    private static DBUserAccount dbUserAccount = null;
    private static DBCity dbCity = null;
	
	private ImageView avatarImageView = null;
	private EditText keyEditText = null;
	private ImageView searchImageView = null;
	private ListView resultListView = null;
	private TextView notFoundTextView = null;    
    
    /**
     * Replaced, not cleared, when loadList starts from row 0; ResultAdapter reads this field on
     * every call, so it sees the new list.
     */
    private List<Map<String,Object>> resultList = new ArrayList<Map<String,Object>>();
    private ResultAdapter resultAdapter = new ResultAdapter();
    private LoadListHandler loadListHandler = new LoadListHandler(this);
    
    /**
     * Set once a server page returns fewer than offset rows; the scroll listener then shows a
     * toast instead of requesting more.
     */
    private boolean isSyncAll = false;
    /**
     * Number of rows the server has returned for the current keyword, used as the start of the
     * next page request; reset to 0 on each button search.
     */
    private int begin = 0;
    private String keyword = "";
    /**
     * Incremented on each button search; callbacks compare their captured copy with it, so
     * responses to an older search leave begin and isSyncAll untouched.
     */
    private int searchId = 0;
    
    /**
     * Recreates any helper that is still null or whose isDBOK reports false, so loadList can use
     * all four afterwards.
     */
    private static void initDB(Context context)
    {
    	if(dbUserInfo == null || !dbUserInfo.isDBOK()) dbUserInfo = new DBUserInfo(Setting.getDB(context));
    	if(dbUserPhoto == null || !dbUserPhoto.isDBOK()) dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
    	if(dbCity == null || !dbCity.isDBOK()) dbCity = new DBCity(Setting.getDB(context));
    	if(dbUserAccount == null || !dbUserAccount.isDBOK()) dbUserAccount = new DBUserAccount(Setting.getDB(context));
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);  
        getSupportActionBar().hide();        
        avatarImageView = (ImageView) findViewById(R.id.search_activity_avatar);
        keyEditText = (EditText) findViewById(R.id.search_activity_key);
        searchImageView = (ImageView) findViewById(R.id.search_activity_searchbtn);
        resultListView = (ListView) findViewById(R.id.search_activity_list);
        notFoundTextView = (TextView) findViewById(R.id.search_activity_notfound);
        progressBar = (ProgressBar) findViewById(R.id.search_activity_progress);
        
    	Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_search, avatarImageView, Setting.displayImageOptionsForTopThumb);// 查找
        
        searchImageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				keyword = keyEditText.getText().toString().trim();				
				// A blank keyword, after trimming, only moves focus back to the field; otherwise
				// the paging state resets and a new searchId is taken before rows 0 to 99 are
				// requested.
				if (Functions.isStringEmpty(keyword)) 
				{
					keyEditText.requestFocus();
				}
				else {
					isSyncAll = false;
					begin = 0;
					final int mySearchId = ++searchId;
					SyncFans mySyncFans = new SyncFans(Setting.homeURL, Setting.encoding, SearchActivity.this);
					mySyncFans.search(keyword, 0, offset);					
					mySyncFans.setOnSearchCallBack(new SyncFans.SearchCallBack() {
			        	private int nums = 0;
						@Override
						public void OnSyncUserCallBack(int statusId,List<UserAccount> listUserTmp) 
						{
							// Only a successful response to the current search moves the paging
							// state. For example, a first page of 37 rows sets begin to 37 and
							// isSyncAll to true. The message is sent whatever the status.
							if(statusId == 1 && mySearchId == searchId)
							{
								nums = listUserTmp.size();
					            if(nums>0) begin += nums;
					            if(nums<offset) isSyncAll = true;									
							}
							// obtainMessage(what, obj) boxes 0 into msg.obj, which the handler
							// casts back to Integer as the row count already shown.
							loadListHandler.obtainMessage(statusId, 0).sendToTarget();
						}
					});						
	       		}
			}});
        

        //查找更多
		resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int countNums = 0;			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
	             switch (scrollState) 
	             {
		             case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		            	 countNums = view.getCount();	
		            	 // True when the last visible row is one of the final two; with 100 rows,
		            	 // last visible position 98 gives 99 >= 99.
		            	 if((view.getLastVisiblePosition()+1)>=(countNums-1) )//最后一个item的position为sum-1
		            	 {              
		                	 if(isSyncAll)
		                	 {
			                	 Toast.makeText(SearchActivity.this, "没有更多的结果了", Toast.LENGTH_LONG).show(); 
		                	 }
		                	 else 
		                	 {
		                		 progressBar.setVisibility(View.VISIBLE);
								 // Captured so the callback can tell whether a new button search
								 // started while this page was loading.
								 final int mySearchId = searchId;
								 final int myCountNums = countNums;
								 SyncFans mySyncFans = new SyncFans(Setting.homeURL, Setting.encoding, SearchActivity.this);
								 // Asks the server for the page after the rows already received;
								 // after a full first page, begin is 100 and rows 100 to 199 are
								 // requested.
								 mySyncFans.search(keyword, begin, offset);
								 mySyncFans.setOnSearchCallBack(new SyncFans.SearchCallBack() {
									private int nums = 0;
									@Override
									public void OnSyncUserCallBack(int statusId,List<UserAccount> listUserTmp) {
										 if(statusId == 1 && mySearchId == searchId)
										 {
											nums = listUserTmp.size();
											if(nums>0) begin += nums;		            
											if(nums<offset) isSyncAll=true;											
										 }
										// myCountNums is the row count when the scroll stopped. The
										// reload limit is offset plus this value, so earlier pages
										// stay in the list.
										loadListHandler.obtainMessage(statusId, myCountNums).sendToTarget();
									}
								});										
			            	 }
		            	 }
		            	 break;
		             case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://拖拽
		            	 
		            	 break;
		       		 case AbsListView.OnScrollListener.SCROLL_STATE_FLING://惯性
		            	 
		            	 break;
		             default:
		            	 break;
	             }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
			}
		});
		
		resultListView.setAdapter(resultAdapter); 
		resultListView.setEmptyView(notFoundTextView);// 空的时候显示
    }    
    
	//查找好友列表
    private void loadList(String condition,int begin, int offset)
    {
    	UserAccount myUserAccount = null;
    	Map<String,Object> map = null;
    	List<UserInfo> myListUsers = null;
		// Always true when called from the handler, which passes 0, so each reload builds a fresh
		// list rather than appending.
		if(begin<=0) resultList = new ArrayList<Map<String,Object>>();
		initDB(this);
		// Reads the local database, not the list the callback received, with begin as the start
		// row and offset as the row limit.
		myListUsers = dbUserInfo.search(condition, begin, offset, 1);
		myUserAccount = new UserAccount();
		for (UserInfo userTmp : myListUsers) 
		{
			// Each user becomes a map under the keys ResultAdapter reads; avatar, location and
			// account type are looked up separately for each user.
			map = new HashMap<String,Object>();			
			map.put("primid", userTmp.userprimid);	
			map.put("name", userTmp.username);
			map.put("gender",userTmp.gender);
			map.put("avatar",dbUserInfo.getUserAvatar(userTmp.userprimid, 3));	
			map.put("birthday",userTmp.birthday);
			map.put("finding",userTmp.finding);
			map.put("live",dbCity.getFullLocationString(userTmp.live));
			map.put("usertype",dbUserAccount.getInfoByPrimid(userTmp.userprimid).type);
			resultList.add(map);			
		}
    }
    
	/**
	 * Static and holding only a weak reference, so a pending message does not keep a closed
	 * activity alive; what carries the status and obj the row count.
	 */
	private static class LoadListHandler extends Handler 
	{
		private SearchActivity theSearchActivity = null;
		private WeakReference<SearchActivity> searchActivity = null; 
	    public LoadListHandler(SearchActivity mySearchActivity)
	    { 
	    	searchActivity = new WeakReference<SearchActivity>(mySearchActivity);
	    }
	    
		@Override
		public void handleMessage(Message msg) 
		{ 
		    theSearchActivity = searchActivity.get();
            if (theSearchActivity != null) 
            {
                // Messages are ignored, and the progress bar left as it is, while the activity is
                // finishing or the search field is blank.
                if(theSearchActivity.isFinishing()) 
                {
                } 
                else 
                {
    				String keyword = theSearchActivity.keyEditText.getText().toString().trim();				
    				if (Functions.isStringEmpty(keyword)) 
    				{
    				}
    				else {                 	
	            		 // A status of 1 means success and -100 a network error; any other value
	            		 // gives the generic failure toast.
	            		 if(msg.what == 1)
						 {		            			 
							// Reloads from row 0 rather than appending, asking for the rows
							// already shown plus one more page. For example, 100 rows on screen
							// gives a limit of 200, and a first search (obj 0) gives 100. The
							// keyword is the one last submitted with the search button.
							theSearchActivity.loadList(theSearchActivity.keyword, 0, offset + (Integer) msg.obj);
							theSearchActivity.resultAdapter.notifyDataSetChanged();
						 }
						 else if (msg.what == -100) 
						 {
							Toast.makeText(theSearchActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
						 }
						 else 
						 {
							Toast.makeText(theSearchActivity, "查找失败", Toast.LENGTH_LONG).show();
						 }
		            	 // Hidden after every handled status, so the bar shown by the scroll
		            	 // listener goes away on success and on failure alike.
		            	 progressBar.setVisibility(View.GONE);
    				}
                }
            }
		}
	}
	
	/**
	 * Draws one row per map in resultList; getItemId returns the position itself as the id.
	 */
	class ResultAdapter extends BaseAdapter 
	{
		private ImageView avatarImageView = null;
	    private TextView nameTextView = null;	    
	    private ImageView statusImageView = null;
	    private TextView descriptionTextView = null;
	    private LinearLayout linearLayout = null;
	    
	    public int getCount() 
	    {
	        return resultList.size();
	    }
	    public Object getItem(int arg0) 
	    {
	        return resultList.get(arg0);
	    }
	    public long getItemId(int arg0) 
	    {
	        return arg0;
	    }
	    public View getView(final int position, View convertView, ViewGroup parent) 
	    {
	    	// Reused rows keep their inflated layout, but their child views are looked up again on
	    	// every call; the adapter's view fields only point at the row bound last.
	    	if (convertView == null) 
	    	{
	    		convertView = getLayoutInflater().inflate(R.layout.layout_searchresult, parent, false);
	    	}
    		linearLayout =(LinearLayout)convertView.findViewById(R.id.searchresult_layout_outline);
	    	avatarImageView = (ImageView) convertView.findViewById(R.id.searchresult_layout_avatar);
	        nameTextView = (TextView) convertView.findViewById(R.id.searchresult_layout_name);
	        descriptionTextView = (TextView) convertView.findViewById(R.id.searchresult_layout_description);
	        statusImageView = (ImageView) convertView.findViewById(R.id.searchresult_layout_status);

	    	Setting.imageLoader.displayImage(resultList.get(position).get("avatar").toString(), avatarImageView, Setting.displayImageOptions);
	        nameTextView.setText(resultList.get(position).get("name").toString());
	        // Account type "3" rows get an empty description; other rows show gender, age in years
	        // and location, joined as gender text, comma, age, "岁", slash, location.
	        if (resultList.get(position).get("usertype").toString().equals("3")) 
	        {
		        descriptionTextView.setText("");
			}
	        else 
	        {
		        descriptionTextView.setText(Functions.getGenderText(Integer.parseInt(resultList.get(position).get("gender").toString())) + "," + Functions.getAgeByBirthday(resultList.get(position).get("birthday").toString()) + "岁" + "/" + resultList.get(position).get("live").toString());
			}
	        
	        // The finding icon appears only on rows that are not type "3" and whose finding value
	        // is "1"; otherwise it is hidden so a reused row does not keep an old icon.
	        if (!resultList.get(position).get("usertype").toString().equals("3") && resultList.get(position).get("finding").toString().equals("1")) 
	        {
		    	Setting.imageLoader.displayImage("drawable://" + R.drawable.status_finding, statusImageView, Setting.displayImageOptionsForTopThumb);
		    	statusImageView.setVisibility(View.VISIBLE);
			}
	        else
	        {
		    	statusImageView.setVisibility(View.GONE);
			}
	        
	        // A new listener is set on every bind, capturing this call's position, so a reused row
	        // opens the profile it now shows.
	        linearLayout.setOnClickListener(new View.OnClickListener() 
	        {
			    @Override
				public void onClick(View v) 
	            {
			    	// Type "3" accounts open ProfileSysActivity, all others ProfileActivity; both
			    	// get the row's primid, parsed by Functions.getInteger, as the "id" extra.
			    	if (resultList.get(position).get("usertype").toString().equals("3")) 
			    	{
						Intent intent = new Intent(SearchActivity.this, ProfileSysActivity.class);
						intent.putExtra("id", Functions.getInteger(resultList.get(position).get("primid").toString()));
						startActivity(intent);
					}
			    	else 
			    	{
						Intent intent = new Intent(SearchActivity.this, ProfileActivity.class);
						intent.putExtra("id", Functions.getInteger(resultList.get(position).get("primid").toString()));
						startActivity(intent);
					}
				}
			});
	        return convertView;
	    }
	}
}
