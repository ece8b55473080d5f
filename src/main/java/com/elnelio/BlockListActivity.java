/*
 * Shows the signed-in user's block list on the single page of a ViewPager, and lets the user load
 * more rows, open a blocked user's profile or unblock someone. BlockListFragment copies rows from
 * the local database into blockLists, and BlockListAdapter draws them. Server syncs through
 * SyncFans record their time bounds in dbDataSyncInfo, then post to handlers that reload from the
 * database on the main thread. On creation the fragment requests recent entries and posts
 * InitHandler at once; scrolling near the end widens the load window and, until the server returns
 * a short page, fetches older entries.
 */
package com.elnelio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.BlockList;
import com.elnelio.data.DBBlockList;
import com.elnelio.data.DBDataSyncInfo;
import com.elnelio.data.DBUserAccount;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.DataSyncInfo;
import com.elnelio.data.StaticParameters;
import com.elnelio.data.UserInfo;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;
import com.elnelio.widget.TabFragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockListActivity extends ActionBarActivity {

	/**
	 * Shared by the activity and every handler. The scroll and remove paths show it and each
	 * handler hides it when done. Because it is static, it points at the bar of the most recently
	 * created activity.
	 */
	static  ProgressBar progressBar = null;
	
	private static DBUserAccount dbUserAccount = null;
	private static DBUserInfo dbUserInfo = null;
	private static DBBlockList dbBlockList = null;
	static  DBDataSyncInfo dbDataSyncInfo = null;
	/**
	 * Creates each database wrapper on first use and rebuilds any whose isDBOK() reports false.
	 * The database reads in this file call it first so they never use a missing wrapper.
	 */
	static void initDB(Context context) {
		if (dbUserAccount == null || !dbUserAccount.isDBOK()) {
			dbUserAccount = new DBUserAccount(Setting.getDB(context));
		}
		if (dbUserInfo == null || !dbUserInfo.isDBOK()) {
			dbUserInfo = new DBUserInfo(Setting.getDB(context));
		}
		if (dbBlockList == null || !dbBlockList.isDBOK()) {
			dbBlockList = new DBBlockList(Setting.getDB(context));
		}
		if (dbDataSyncInfo == null || !dbDataSyncInfo.isDBOK()) {
			dbDataSyncInfo = new DBDataSyncInfo(Setting.getDB(context));
		}
	}
	
	private ViewPager viewPager = null;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	/**
	 * The pager's only page.
	 */
	private BlockListFragment blockListFragment = new BlockListFragment();
	private ImageView thumbImageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block_list);

		getSupportActionBar().hide();
		
		viewPager = (ViewPager)findViewById(R.id.blocklist_activity_viewpager);
		thumbImageView = (ImageView) findViewById(R.id.blocklist_activity_avatar);
		progressBar = (ProgressBar) findViewById(R.id.blocklist_activity_progress);
		Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_blocklist, thumbImageView, Setting.displayImageOptionsForTopThumb);
    	
		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		tabFragmentPagerAdapter.getFragments().add(blockListFragment);
		viewPager.setAdapter(tabFragmentPagerAdapter);

		// Only onPageSelected does anything. It calls updateTab with false, which leaves the pager
		// where the user moved it.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		    @Override
		    public void onPageScrollStateChanged(int arg0) {
		    }
		 
		    @Override
		    public void onPageScrolled(int arg0, float arg1, int arg2) {
		    }
		 
		    @Override
		    public void onPageSelected(int index) {
		    	updateTab(index, false);
		    }});
		
		// Opens the page named by the "tab" extra, defaulting to 0; with one fragment, 0 is the
		// only page index.
		updateTab(this.getIntent().getIntExtra("tab", 0), true);
	}
	
	/**
	 * Moves the pager only when isSwitchPage is true, so the call from onPageSelected does not
	 * re-select the page already shown.
	 */
	private void updateTab(int tab, boolean isSwitchPage) {
		if (isSwitchPage) {
			viewPager.setCurrentItem(tab);
		}
	}

	public static class BlockListFragment extends Fragment {
		private ListView listView = null;
		private TextView notFoundTextView = null;
	
		/**
		 * One map per blocked user, with keys userprimid, name, avatar, gender, birthday, height
		 * and createtime. loadList replaces this list object when it starts at row 0, so code must
		 * read the field each time rather than keep a reference.
		 */
		List<Map<String,Object>> blockLists = new ArrayList<Map<String,Object>>();
	
		/**
		 * The handlers hold the fragment only weakly and are created with it on the main thread,
		 * so their messages are handled there.
		 */
		private InitHandler initHandler = new InitHandler(this);
		LoadListHandler loadListHandler = new LoadListHandler(this);
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
	
			View rootView = inflater.inflate(R.layout.fragment_block_list, container, false);
			listView = (ListView) rootView.findViewById(R.id.blocklist_fragment_list);
			notFoundTextView = (TextView) rootView.findViewById(R.id.blocklist_fragment_notfound);
		    listView.setAdapter(blockListAdapter);
		    // notFoundTextView is shown in place of the list while blockLists is empty.
		    listView.setEmptyView(notFoundTextView);

		    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
		    	
		    	// Its messages carry the sync result as what and the reload start row as obj.
		    	SyncHandler syncHandler = new SyncHandler(BlockListFragment.this);
		    	int countNums = 0;
		    	
	            @Override
	            public void onScrollStateChanged(AbsListView view,
	                    int scrollState) {
	                // Fires when scrolling stops within two rows of the end. countNums is assigned
	                // only in the idle state because && short-circuits. Example: with 100 rows, a
	                // last visible position of 98 gives 100 >= 100, so loading starts with
	                // countNums 100.
	                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
	                        && view.getLastVisiblePosition() + 2 >= (countNums=view.getCount())
	                        ) {
	                	
	                	if (isNoMoreData) {
	                		Toast.makeText(getActivity(), "没有更多的黑名单了", Toast.LENGTH_LONG).show();
	                	} else {
	                		progressBar.setVisibility(View.VISIBLE);
	                		// Reloads from the local database at once with a window of offset +
	                		// countNums rows, e.g. 100 + 100 = 200, before any server data
	                		// arrives.
	                		loadListHandler.obtainMessage(countNums).sendToTarget();
	                		
	                		// Older entries are fetched from the server only until a short page
	                		// has set isSyncAll.
	                		if (!isSyncAll) {
		                		//load data from server and store them as local cache
		                		initDB(getActivity());
		                		DataSyncInfo dataSyncInfo = dbDataSyncInfo.getInfoByName(Setting.userAccount.primid, StaticParameters.syncBlockList);
		                		SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, getActivity());
		                		// Passes the stored begintime as the second time argument with an
		                		// empty first one, the reverse of the initial request, and asks
		                		// for up to offset rows.
		                		syncFans.getBlockList("", dataSyncInfo.begintime, 0, offset);
		                		syncFans.setOnGetBlockListCallBack(new SyncFans.GetBlockListCallBack() {
			        			    private int nums = 0;
			        			    // Captures countNums when the callback is built, so a later
			        			    // scroll that changes countNums does not change which window
			        			    // this result reloads.
			        			    private final int startRow = countNums;
									@Override
									public void OnGetBlockListCallBack(int result,
											List<BlockList> blockLists) {
			        					if(result == 1) {
				    		        	   nums = blockLists.size();
				        			       if (nums > 0) {
				        			    	   // Records the update times at both ends of the batch
				        			    	   // and whether the batch was shorter than offset.
				        			    	   dbDataSyncInfo.setInfo(Setting.userAccount.primid,
				        			    			   StaticParameters.syncBlockList,
				        			    			   blockLists.get(nums-1).updatetime,
				        			    			   blockLists.get(0).updatetime,
				        			    			   nums<offset
				        			    			   );
				        			       }
				        			       
				        			       // A page shorter than offset stops later scrolls from
				        			       // fetching, and lets LoadListHandler set isNoMoreData
				        			       // once a local load also comes up short.
				        			       if (nums < offset) {
				        			    	   isSyncAll = true;
				        			       }
			        			       }

			        			       // Sent for every result. On 1, SyncHandler reloads using
			        			       // startRow; on -100 it shows a network error.
			        			       syncHandler.obtainMessage(result, startRow).sendToTarget();
									}
								});
	                		}
	                	}
	                }            
	            }
	    
	            @Override
	            public void onScroll(AbsListView view, int firstVisibleItem,
	                    int visibleItemCount, int totalItemCount) {
	                
	            }
	        });

			//load data from server and store them as local cache
    		initDB(getActivity());
    		DataSyncInfo dataSyncInfo = dbDataSyncInfo.getInfoByName(Setting.userAccount.primid, StaticParameters.syncBlockList);
    		SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, getActivity());
    		// Asks for rows relative to the stored endtime, up to offset of them.
    		syncFans.getBlockList(dataSyncInfo.endtime, "", 0, offset);//get recent
    		syncFans.setOnGetBlockListCallBack(new SyncFans.GetBlockListCallBack() {
			    private int nums = 0;
				private SyncHandler syncHandler = new SyncHandler(BlockListFragment.this);
				@Override
				public void OnGetBlockListCallBack(int result,
						List<BlockList> blockLists) {
					if(result == 1) {
			    	   nums = blockLists.size();
				       if (nums > 0) {
				    	   dbDataSyncInfo.setInfo(Setting.userAccount.primid,
				    			   StaticParameters.syncBlockList,
				    			   blockLists.get(nums-1).updatetime,
				    			   blockLists.get(0).updatetime,
				    			   nums<offset
				    			   );
				       }

    			       // Sent only for result 1, so a failed initial sync posts nothing and shows
    			       // no toast. Start row 0 makes the reload window exactly offset rows.
    			       syncHandler.obtainMessage(result, 0).sendToTarget();
					}
				}
			});

		    // Posted right away, so the first screen comes from the local cache while the sync is
		    // still running.
		    initHandler.obtainMessage().sendToTarget();
		    return rootView;
		}
	
		/**
		 * Resets both paging flags and loads the first window. It runs once per onCreateView, and
		 * again when unblocking empties the list.
		 */
		private static class InitHandler extends Handler {
			private WeakReference<BlockListFragment> blockListFragment = null;
			
			private BlockListFragment theBlockListFragment = null;
			
			public InitHandler(BlockListFragment blockListFragment) {
				this.blockListFragment = new WeakReference<BlockListFragment>(blockListFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theBlockListFragment = blockListFragment.get();
				// Drops the message if the fragment was collected or its activity is gone or
				// finishing, since the work needs getActivity().
				if (theBlockListFragment == null || theBlockListFragment.getActivity() == null || theBlockListFragment.getActivity().isFinishing()) {
					return;
				}
				
				theBlockListFragment.isSyncAll=false;
				theBlockListFragment.isNoMoreData=false;
				
				// Queued rather than called, so the load runs as a later message on the same
				// thread.
				theBlockListFragment.loadListHandler.obtainMessage(0).sendToTarget();
	
				progressBar.setVisibility(View.GONE);
			}
		}
		
		/* load data from local db and refresh display */
		static class LoadListHandler extends Handler {
			private WeakReference<BlockListFragment> blockListFragment = null;
			
			private BlockListFragment theBlockListFragment = null;
			
			public LoadListHandler(BlockListFragment blockListFragment) {
				this.blockListFragment = new WeakReference<BlockListFragment>(blockListFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theBlockListFragment = blockListFragment.get();
				if (theBlockListFragment == null || theBlockListFragment.getActivity() == null || theBlockListFragment.getActivity().isFinishing()) {
					return;
				}
	
				//load data from local db and refresh display
				initDB(theBlockListFragment.getActivity());
				// Always starts at row 0, so the whole list is rebuilt, including rows already
				// shown.
				theBlockListFragment.loadList(0, theBlockListFragment.offset+msg.what);
				// Marks the end only when the database returned fewer rows than asked and the
				// server has no older page; e.g. asking for 200 and getting 150 after a short
				// server page. Before that, a short result just means older rows have not been
				// fetched yet.
				if (theBlockListFragment.blockLists.size() < theBlockListFragment.offset+msg.what && theBlockListFragment.isSyncAll) {
					theBlockListFragment.isNoMoreData = true;
				}
				
				theBlockListFragment.blockListAdapter.notifyDataSetChanged();
				
				progressBar.setVisibility(View.GONE);
			}
		}

		/**
		 * Turns a server sync result into a local reload (result 1) or a network-error toast
		 * (-100).
		 */
		static class SyncHandler extends Handler {
			private WeakReference<BlockListFragment> blockListFragment = null;
			
			private BlockListFragment theBlockListFragment = null;
			
			public SyncHandler(BlockListFragment blockListFragment) {
				this.blockListFragment = new WeakReference<BlockListFragment>(blockListFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theBlockListFragment = blockListFragment.get();
				if (theBlockListFragment == null || theBlockListFragment.getActivity() == null || theBlockListFragment.getActivity().isFinishing()) {
					return;
				}

	            if(msg.what == 1) {
	            	// obj holds the start row as an Integer, unboxed by the cast.
	            	theBlockListFragment.loadListHandler.obtainMessage((int)msg.obj).sendToTarget();
	            } else if (msg.what == -100) {
					Toast.makeText(theBlockListFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
	            }
	            
				// Hidden for every result, including results other than 1 and -100, which show no
				// message.
				progressBar.setVisibility(View.GONE);
			}
		}
		
		/* load data from local db */
		int offset = 100;
	    /**
	     * Set once the server returns a page shorter than offset; cleared by InitHandler.
	     */
	    boolean isSyncAll = false;
	    /**
	     * Set once further loading cannot add rows; a scroll to the end then only shows a toast.
	     */
	    boolean isNoMoreData = false;
		/**
		 * Reads up to offset rows from begin in the block list table for the signed-in user, then
		 * fills each row's name, avatar and profile fields from the user tables. The parameter
		 * offset hides the field of the same name. A begin of 0 or less replaces the list; a
		 * positive begin appends to it.
		 */
		private void loadList(int begin, int offset) {
			if (begin <= 0) {
				blockLists = new ArrayList<Map<String,Object>>();
			}
	
			initDB(getActivity());
	    	List<BlockList> listBlockLists = dbBlockList.getList(Setting.userAccount.primid, begin, offset, 1);
	        for (BlockList blockList : listBlockLists) {
	        	Map<String,Object> map = new HashMap<String,Object>();
	        	map.put("userprimid", blockList.blockuserprimid);
	        	map.put("name", dbUserInfo.getUserName(blockList.blockuserprimid));
	        	map.put("avatar", dbUserInfo.getUserAvatar(blockList.blockuserprimid, 3));
	        	UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(blockList.blockuserprimid);
	        	map.put("gender", userInfo.gender);
	        	map.put("birthday", userInfo.birthday);
	        	map.put("height", userInfo.height);
	        	map.put("createtime", blockList.createtime);
	    
	        	blockLists.add(map);
	        }
		}

		private BlockListAdapter blockListAdapter = new BlockListAdapter();
		
        /**
         * Reads the blockLists field on each call, so it sees the list that loadList swapped in.
         */
        class BlockListAdapter extends BaseAdapter {
        	
        	/**
        	 * Views of the row bound most recently; every getView call reassigns them, and they
        	 * are not kept per row.
        	 */
        	private LinearLayout linearLayout = null;
        	private ImageView thumbImageView = null;
        	private TextView nameTextView = null;
        	private TextView descriptionTextView = null;
        	private TextView createtimeTextView = null;

        	@Override
			public int getCount() {
				return blockLists.size();
			}

			@Override
			public Object getItem(int position) {
				return blockLists.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
		    public View getView(final int position, View convertView, ViewGroup parent) {
				//show the original information about this blocklist
				if (convertView == null) {
		        	// Reuses a recycled row when one is given and inflates a new one only when
		        	// convertView is null.
		        	convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_privacy_block_list, parent, false);
		        }
		        
				linearLayout = (LinearLayout) convertView.findViewById(R.id.privacyblocklist_layout_outline);
		        thumbImageView = (ImageView) convertView.findViewById(R.id.privacyblocklist_layout_thumb);
		        nameTextView = (TextView) convertView.findViewById(R.id.privacyblocklist_layout_name);
		        descriptionTextView = (TextView) convertView.findViewById(R.id.privacyblocklist_layout_description);
		        createtimeTextView = (TextView) convertView.findViewById(R.id.privacyblocklist_layout_createtime);
		        
		        Setting.imageLoader.displayImage(blockLists.get(position).get("avatar").toString(), thumbImageView, Setting.displayImageOptions);
		        nameTextView.setText(blockLists.get(position).get("name").toString());
		        // Builds "gender,age岁/height". Gender and height must be stored as decimal integer
		        // text, or Integer.parseInt throws NumberFormatException.
		        descriptionTextView.setText(Functions.getGenderText(Integer.parseInt(blockLists.get(position).get("gender").toString()))	+ "," +
		        							Functions.getAgeByBirthday(blockLists.get(position).get("birthday").toString()) + "岁/" +
		        							Functions.getHeightString(Integer.parseInt(blockLists.get(position).get("height").toString())));
		        createtimeTextView.setText(Functions.getShortDay(blockLists.get(position).get("createtime").toString(), true));
		        
		        linearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//open the blocked user's profile
						Intent intent = new Intent(getActivity(), ProfileActivity.class);
						// ProfileActivity receives the blocked user's id as an int extra named
						// "id".
						intent.putExtra("id", Integer.parseInt(blockLists.get(position).get("userprimid").toString()));
						startActivity(intent);
					}
				});
		        
		        //if long click on the layout , show a selection dialog
		        linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
		        	// Holds the dialog from the latest long click so that the remove button can
		        	// dismiss it.
		        	Dialog dialog = null;
					@Override
					public boolean onLongClick(View v) {
						Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);//获取系统震动服务 
						vibrator.vibrate(100);//震动100ms
			
						dialog = new Dialog(getActivity());
						// Must come before setContentView, which Android requires for window
						// features.
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
						View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_privacy_block_list, null);
						dialog.setContentView(dialogView);
						dialog.show();

						TextView titleTextView = (TextView) dialogView.findViewById(R.id.privacyblocklist_layer_title);
						TextView removeTextView = (TextView) dialogView.findViewById(R.id.privacyblocklist_layer_remove);

						titleTextView.setText(blockLists.get(position).get("name").toString());
						
						removeTextView.setOnClickListener(new View.OnClickListener() {
							// Created on the main thread during the long click, so its posted
							// Runnable and its messages run there in the order sent.
							RemoveHandler removeHandler = new RemoveHandler(BlockListFragment.this);
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();

								progressBar.setVisibility(View.VISIBLE);
								
								//remove blocklists
								final Map<String,Object> item = blockLists.get(position);
								SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, getActivity());
		    	                // Asks the server to unblock the row's user on behalf of the
		    	                // signed-in user.
		    	                syncFans.removeBlock(Setting.userAccount.primid, Integer.parseInt(blockLists.get(position).get("userprimid").toString()));
								syncFans.setOnRemoveBlockCallBack(new SyncFans.RemoveBlockCallBack() {
									@Override
									public void OnRemoveBlockCallBack(int result) {
										if (result == 1) {
											// Removes the row captured when the request started.
											// The database copy is not touched here. The
											// list changes on the main thread, as its adapter
											// needs, before RemoveHandler reads it.
											removeHandler.post(new Runnable() {
												@Override
												public void run() {
													blockLists.remove(item);
												}
											});
										}

										// Sent for every result, so failures also reach
										// RemoveHandler, which shows a toast and hides the
										// progress bar.
										removeHandler.obtainMessage(result).sendToTarget();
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
        
        /**
         * Reports the unblock result and refreshes the list.
         */
        static class RemoveHandler extends Handler {
			private WeakReference<BlockListFragment> blockListFragment = null;
			
			private BlockListFragment theBlockListFragment = null;
			
			public RemoveHandler(BlockListFragment blockListFragment) {
				this.blockListFragment = new WeakReference<BlockListFragment>(blockListFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theBlockListFragment = blockListFragment.get();
				if (theBlockListFragment == null || theBlockListFragment.getActivity() == null || theBlockListFragment.getActivity().isFinishing()) {
					return;
				}

	            if(msg.what == 1) {
	            	Toast.makeText(theBlockListFragment.getActivity(), "成功解除黑名单 ", Toast.LENGTH_LONG).show();
	            	// When the last row is gone, InitHandler resets paging and reloads the first
	            	// window; otherwise the adapter just redraws the shorter list.
	            	if (theBlockListFragment.blockLists.size() <= 0) {
	            		theBlockListFragment.initHandler.obtainMessage().sendToTarget();
	            	} else {
	            		theBlockListFragment.blockListAdapter.notifyDataSetChanged();
	            	}
	            } else if(msg.what == -100) {
					Toast.makeText(theBlockListFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
	            } else {
					Toast.makeText(theBlockListFragment.getActivity(), "解除黑名单失败 ", Toast.LENGTH_LONG).show();
	            }
	            
				// Hidden for every result, matching the progress bar shown when the request
				// started.
				progressBar.setVisibility(View.GONE);
			}
		}
        
	}
}
