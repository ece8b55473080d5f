/*
 * Shows two pages of users dropping out of the current account's contacts: those due to lose
 * contact within 24 hours and those already lost. Each page is backed by a local database table
 * and refreshed from the server through SyncFans. The activity builds a ViewPager over the two
 * fragments, keeps the tab labels, tip text and unread badge in step with the selected page, and
 * zeroes the related notification counters. Each fragment's onCreateView starts a server sync and
 * posts an init message; the init handler resets paging flags and asks LoadListHandler to rebuild
 * the list from the database, and SyncHandler triggers another local reload when the server
 * answers. The database wrappers and the progress bar are static fields shared by the activity and
 * both fragments, so initDB must have run before any wrapper is used.
 */
package com.elnelio;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.elnelio.data.DBDataSyncInfo;
import com.elnelio.data.DBFriendLost;
import com.elnelio.data.DBSysNofitication;
import com.elnelio.data.DBUnIsFriend;
import com.elnelio.data.DBUserAccount;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.DataSyncInfo;
import com.elnelio.data.FriendLost;
import com.elnelio.data.StaticParameters;
import com.elnelio.data.UnIsFriend;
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

/**
 * 失联好友
 */
public class FriendLostActivity extends ActionBarActivity {
    /**
     * Static so the fragments' static handlers can reach it. It points at the bar of the most
     * recently created activity, and both fragments show and hide this same bar.
     */
    static ProgressBar progressBar = null;

    /**
     * Database wrappers shared by the activity and both fragments. Being static, they outlive a
     * single activity instance; initDB creates each one lazily and replaces it when its isDBOK
     * check fails.
     */
    private static DBUserAccount dbUserAccount = null;
    private static DBUserInfo dbUserInfo = null;
    private static DBFriendLost dbFriendLost = null;
    private static DBUnIsFriend dbUnIsFriend = null;
    static DBDataSyncInfo dbDataSyncInfo = null;
    private static DBSysNofitication dbSysNofitication = null;

    private ViewPager viewPager = null;
    private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
    /**
     * Both fragments are added to the pager adapter in this order, so page 0 is the coming list
     * and page 1 is the lost list; updateTab and the "tab" extra rely on those indexes.
     */
    private ComingFragment comingFragment = new ComingFragment();
    private BlockListFragment blockListFragment = new BlockListFragment();

    private ImageView thumbImageView = null;
    private TextView comingTextView = null;
    private ImageView friendLostImageView = null;
    private TextView friendLostTextView = null;
    private TextView tipTextView = null;

    /**
     * Refreshes the lost-tab badge from the stored unread count. It holds only a weak reference to
     * this activity, so a queued message does not keep a destroyed activity reachable.
     */
    private InitHandler initHandler = new InitHandler(this);

    /**
     * Can be called any number of times: only wrappers that are null or whose isDBOK returns false
     * are rebuilt over Setting.getDB. Callers therefore run it right before touching a static
     * wrapper instead of tracking whether it is ready.
     */
    private static void initDB(Context context) {
        if (null == dbUserAccount || !dbUserAccount.isDBOK()) {
            dbUserAccount = new DBUserAccount(Setting.getDB(context));
        }
        if (null == dbUserInfo || !dbUserInfo.isDBOK()) {
            dbUserInfo = new DBUserInfo(Setting.getDB(context));
        }
        if (null == dbFriendLost || !dbFriendLost.isDBOK()) {
            dbFriendLost = new DBFriendLost(Setting.getDB(context));
        }
        if (null == dbUnIsFriend || !dbUnIsFriend.isDBOK()) {
            dbUnIsFriend = new DBUnIsFriend(Setting.getDB(context));
        }
        if (null == dbDataSyncInfo || !dbDataSyncInfo.isDBOK()) {
            dbDataSyncInfo = new DBDataSyncInfo(Setting.getDB(context));
        }
        if (null == dbSysNofitication || !dbSysNofitication.isDBOK()) {
            dbSysNofitication = new DBSysNofitication(Setting.getDB(context));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_lost);

        getSupportActionBar().hide();

        viewPager = (ViewPager)findViewById(R.id.friendlost_activity_viewpager);
        thumbImageView = (ImageView)findViewById(R.id.friendlost_activity_avatar);
        progressBar = (ProgressBar)findViewById(R.id.friendlost_activity_progress);
        comingTextView = (TextView)findViewById(R.id.friendlost_activity_coming);
        friendLostImageView = (ImageView)findViewById(R.id.friendlost_activity_friendlost_notification);
        friendLostTextView = (TextView)findViewById(R.id.friendlost_activity_friendlost);
        tipTextView = (TextView)findViewById(R.id.friendlost_activity_tip);

        Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_friendlost, thumbImageView, Setting.displayImageOptionsForTopThumb);

        tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        tabFragmentPagerAdapter.getFragments().add(comingFragment);
        tabFragmentPagerAdapter.getFragments().add(blockListFragment);
        viewPager.setAdapter(tabFragmentPagerAdapter);
        // When the user swipes, the pager has already moved, so only labels, tip and badge are
        // updated and isSwitchPage is false.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTab(position, false);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(3);

        // Tapping a label must also move the pager, hence isSwitchPage is true. If the page
        // actually changes, the pager's onPageSelected then calls updateTab a second time with
        // false.
        comingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTab(0, true);
            }
        });

        friendLostTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTab(1, true);
            }
        });

        // initDB has to run first because the static wrappers may still be null on a first launch.
        // The privacy friend-lost counter is set to zero every time this screen is created.
        initDB(FriendLostActivity.this);
        dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationPrivacyFriendLostNewNums, 0);

        // The message is handled only after onCreate returns, so the badge refresh happens after
        // the initial updateTab call below.
        initHandler.obtainMessage().sendToTarget();

        Intent intent = getIntent();
        // The caller chooses the starting page with the "tab" extra; without it, page 0 (the
        // coming list) is shown.
        int tab = intent.getIntExtra("tab", 0);
        updateTab(tab, true);
    }

    /**
     * Any value other than 1 is treated as the coming page. For example, tab 0 paints the coming
     * label black, the lost label grey (153,153,153), and sets the within-24-hours tip.
     */
    private void updateTab(int tab, boolean isSwitchPage) {
        if (tab == 1) {
            comingTextView.setTextColor(Color.rgb(153, 153, 153));
            friendLostTextView.setTextColor(Color.rgb(0, 0, 0));
            tipTextView.setText("已经失联");

            // The visibility check limits the counter reset to once per visible badge, rather than
            // writing to the database on every visit to the tab.
            if (friendLostImageView.getVisibility() == View.VISIBLE) {
                friendLostImageView.setVisibility(View.GONE);

                initDB(FriendLostActivity.this);
                dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationFriendLostNewNums, 0);
            }
        }
        else {
            comingTextView.setTextColor(Color.rgb(0, 0, 0));
            friendLostTextView.setTextColor(Color.rgb(153, 153, 153));
            tipTextView.setText("将在24小时内失联");
        }

        if (isSwitchPage) {
            viewPager.setCurrentItem(tab);
        }
    }

    /**
     * Lists users due to lose contact, read from the UnIsFriend table. Server pages are requested
     * with the begin counter below.
     */
    public static class ComingFragment extends Fragment {
        private ListView listView = null;
        private TextView notFoundTextView = null;

        /**
         * Rows shown by the adapter. loadList replaces this list with a new one when begin is 0,
         * so the adapter reads the field on every call instead of keeping its own reference.
         */
        List<Map<String, Object>> friendLostList = new ArrayList<Map<String, Object>>();
        private BlockListAdapter blockListAdapter = new ComingFragment.BlockListAdapter();

        /**
         * Page size. The first local reload and every server request ask for this many rows.
         */
        int offset = 100;
        private InitHandler initHandler = new InitHandler(this);
        LoadListHandler loadListHandler = new LoadListHandler(this);
        /**
         * isSyncAll becomes true once a scroll-triggered server page comes back shorter than
         * offset. isNoMoreData follows when a later local reload also returns short. begin counts
         * the rows received from the server and is the start index of the next scroll-triggered
         * request.
         */
        boolean isSyncAll = false;
        boolean isNoMoreData = false;
        int begin = 0;

        /**
         * Resets paging state and requests the first local load. onCreateView posts it once per
         * view creation.
         */
        private static class InitHandler extends Handler {
            private WeakReference<FriendLostActivity.ComingFragment> comingFragment = null;
            private FriendLostActivity.ComingFragment theComingFragment = null;

            public InitHandler(FriendLostActivity.ComingFragment comingFragment) {
                this.comingFragment = new WeakReference<ComingFragment>(comingFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                // The weak reference lets a queued message find the fragment collected or
                // detached; in that case nothing is touched.
                theComingFragment = comingFragment.get();
                if (theComingFragment != null) {
                    if (null == theComingFragment.getActivity() || theComingFragment.getActivity().isFinishing()) {
                        return;
                    }
                }
                else {
                    return;
                }

                // A what of 0 means no rows are shown yet, so the reload asks for exactly offset
                // rows starting at index 0.
                theComingFragment.isSyncAll = false;
                theComingFragment.isNoMoreData = false;
                theComingFragment.begin = 0;
                theComingFragment.loadListHandler.obtainMessage(0).sendToTarget();
            }
        }

        /**
         * Rebuilds the whole list from the database. msg.what carries how many rows are already
         * shown and is added to offset.
         */
        static class LoadListHandler extends Handler {
            private WeakReference<FriendLostActivity.ComingFragment> comingFragment = null;
            private FriendLostActivity.ComingFragment theComingFragment = null;

            public LoadListHandler(FriendLostActivity.ComingFragment comingFragment) {
                this.comingFragment = new WeakReference<ComingFragment>(comingFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theComingFragment = comingFragment.get();
                if (theComingFragment != null) {
                    if (null == theComingFragment.getActivity() || theComingFragment.getActivity().isFinishing()) {
                        return;
                    }
                }
                else {
                    return;
                }

                // The list is always reloaded from index 0 rather than appended to. With 100 rows
                // shown and offset 100, this asks for rows 0 to 199, so rows a sync wrote in the
                // meantime are included.
                theComingFragment.loadList(0, theComingFragment.offset + msg.what);
                // A short result alone does not end paging; the server must also have reported its
                // last page. For example, 150 rows returned for 200 requested with isSyncAll true
                // sets isNoMoreData.
                if (theComingFragment.friendLostList.size() < theComingFragment.offset + msg.what && theComingFragment.isSyncAll) {
                    theComingFragment.isNoMoreData = true;
                }
                theComingFragment.blockListAdapter.notifyDataSetChanged();
                // Hides the shared bar that onCreateView or the scroll listener made visible.
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Every call shown passes begin 0, so the list is always replaced; a positive begin would
         * append to the current rows instead.
         */
        private void loadList(int begin, int offset) {
            if (begin <= 0) {
                friendLostList = new ArrayList<Map<String, Object>>();
            }

            initDB(getActivity());
            List<UnIsFriend> list = dbUnIsFriend.getList(Setting.userAccount.primid, begin, offset);
            Map<String, Object> map = null;
            for (UnIsFriend o : list) {
                map = new HashMap<String, Object>();
                map.put("userprimid", o.fans);
                map.put("name", dbUserInfo.getUserName(o.fans));
                map.put("avatar", dbUserInfo.getUserAvatar(o.fans, 3));
                // The result is dereferenced directly, so every fans id in the table needs a
                // matching user record.
                UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(o.fans);
                map.put("gender", userInfo.gender);
                map.put("birthday", userInfo.birthday);
                map.put("height", userInfo.height);
                // The adapter reads only the createtime key, so on this page the row date is the
                // expiry time.
                map.put("createtime", o.expiretime);
                friendLostList.add(map);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.fragment_friend_lost_coming, container, false);

            listView = (ListView)rootView.findViewById(R.id.friendlostcoming_fragment_list);
            notFoundTextView = (TextView)rootView.findViewById(R.id.friendlostcoming_fragment_notfound);

            listView.setAdapter(blockListAdapter);
            listView.setEmptyView(notFoundTextView);
            // Fires when scrolling stops with the last visible row within two of the end. With 100
            // rows, stopping with index 98 visible gives 98 + 2 >= 100 and triggers loading;
            // countNums keeps the count read in that test.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private int countNums = 0;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == 0 && (view.getLastVisiblePosition() + 2 >= (countNums = view.getCount()))) {
                        if (isNoMoreData) {
                            Toast.makeText(getActivity(), "没有更多的失联用户了", Toast.LENGTH_LONG).show();
                        }
                        else {
                            // The local reload is queued before the server request, so it first
                            // shows rows already in the database. A successful sync queues another
                            // reload through SyncHandler.
                            loadListHandler.obtainMessage(countNums).sendToTarget();
                            progressBar.setVisibility(View.VISIBLE);

                            // Once the server has returned a short page, no further requests are
                            // made; later scrolls only reload local rows.
                            if (!isSyncAll) {
                                SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, getActivity());
                                syncFans.unIsFriendList(begin, offset);
                                syncFans.setOnUnIsFriendListCallBack(new SyncFans.UnIsFriendListCallBack() {
                                    private final SyncHandler syncHandler = new SyncHandler(ComingFragment.this);
                                    private int nums = 0;

                                    @Override
                                    public void OnUnIsFriendListCallBack(int result, List<UnIsFriend> unIsFriends, List<UnIsFriend> newUnIsFriends, List<FriendLost> friendLosts) {
                                        if (1 == result) {
                                            nums = unIsFriends.size();
                                            if (nums > 0) {
                                                // begin advances by the number received, so the next
                                                // request starts after them. For example, 100 rows
                                                // received from begin 0 moves begin to 100.
                                                begin += nums;
                                            }

                                            // A page smaller than offset marks the server list as
                                            // exhausted.
                                            if (nums < offset) {
                                                isSyncAll = true;
                                            }
                                        }

                                        // The obj of 0 becomes the extra row count in SyncHandler,
                                        // so after a sync the list is rebuilt with the first
                                        // offset rows.
                                        syncHandler.obtainMessage(result, 0).sendToTarget();
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
            });

            initDB(getActivity());

            progressBar.setVisibility(View.VISIBLE);

            // Expired entries are removed from the local table before the first load, so they are
            // never listed.
            dbUnIsFriend.deleteExpire(Setting.userAccount.primid);
            SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, getActivity());
            // The first server request always starts at 0 and does not touch isSyncAll; only
            // scroll-triggered requests can mark the list complete.
            syncFans.unIsFriendList(0, offset);
            syncFans.setOnUnIsFriendListCallBack(new SyncFans.UnIsFriendListCallBack() {
                private SyncHandler syncHandler = new SyncHandler(ComingFragment.this);
                private int nums = 0;

                @Override
                public void OnUnIsFriendListCallBack(int result, List<UnIsFriend> unIsFriends, List<UnIsFriend> newUnIsFriends, List<FriendLost> friendLosts) {
                    if (1 == result) {
                        nums = unIsFriends.size();
                        if (nums > 0) {
                            begin += nums;
                        }
                    }

                    syncHandler.obtainMessage(result, 0).sendToTarget();
                }
            });

            // Posted after the sync is started. When it runs, InitHandler resets begin and both
            // flags, then a local load follows.
            initHandler.obtainMessage().sendToTarget();

            return rootView;
        }

        /**
         * Created inside callbacks built on the main thread, so sync results are handled there.
         * Result 1 queues a local reload using msg.obj as the extra row count, -100 shows a
         * network-error toast, and any other result is ignored.
         */
        static class SyncHandler extends Handler {
            private WeakReference<ComingFragment> comingFragment = null;
            private ComingFragment theComingFragment = null;

            public SyncHandler(ComingFragment comingFragment) {
                this.comingFragment = new WeakReference<ComingFragment>(comingFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theComingFragment = comingFragment.get();
                if (theComingFragment != null) {
                    if (null == theComingFragment.getActivity() || theComingFragment.getActivity().isFinishing()) {
                        return;
                    }
                }
                else {
                    return;
                }

                if (1 == msg.what) {
                    theComingFragment.loadListHandler.obtainMessage((int)msg.obj).sendToTarget();
                }
                else if (-100 == msg.what) {
                    Toast.makeText(theComingFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Renders each row from friendLostList, refilling reused convertViews. Views are looked up
         * on every call. Each row needs non-null avatar, name, createtime and userprimid values,
         * since toString is called on all of them.
         */
        class BlockListAdapter extends BaseAdapter {
            private LinearLayout linearLayout = null;
            private ImageView thumbImageView = null;
            private TextView nameTextView = null;
            private TextView descriptionTextView = null;
            private TextView createtimeTextView = null;

            @Override
            public int getCount() {
                return friendLostList.size();
            }

            @Override
            public Object getItem(int position) {
                return friendLostList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_privacy_friend_lost, parent, false);
                }

                linearLayout = (LinearLayout)convertView.findViewById(R.id.privacyfriendlost_layout_outline);
                thumbImageView = (ImageView)convertView.findViewById(R.id.privacyfriendlost_layout_thumb);
                nameTextView = (TextView)convertView.findViewById(R.id.privacyfriendlost_layout_name);
                descriptionTextView = (TextView)convertView.findViewById(R.id.privacyfriendlost_layout_description);
                createtimeTextView = (TextView)convertView.findViewById(R.id.privacyfriendlost_layout_createtime);

                Setting.imageLoader.displayImage(friendLostList.get(position).get("avatar").toString(), thumbImageView, Setting.displayImageOptions);
                nameTextView.setText(friendLostList.get(position).get("name").toString());
                descriptionTextView.setText("");
                // Functions.getShortDateTimeString formats the stored time string for display.
                createtimeTextView.setText(Functions.getShortDateTimeString(friendLostList.get(position).get("createtime").toString()));

                // The listener captures position and reads the row at that index when clicked.
                // userprimid must parse as an int, or parseInt throws.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ProfileActivity.class);
                        intent.putExtra("id", Integer.parseInt(friendLostList.get(position).get("userprimid").toString()));
                        startActivity(intent);
                    }
                });

                return convertView;
            }
        }
    }

    /**
     * Lists users already lost, read from the FriendLost table. Unlike the coming list, it pages
     * the server by stored sync times rather than a counter, and a long press lets the user remove
     * a row.
     */
    public static class BlockListFragment extends Fragment {
        private ListView listView = null;
        private TextView notFoundTextView = null;

        List<Map<String, Object>> friendLostList = new ArrayList<Map<String, Object>>();
        private BlockListAdapter blockListAdapter = new BlockListAdapter();

        /**
         * Page size for local reloads and server requests, as in ComingFragment; this fragment has
         * no begin counter.
         */
        int offset = 100;
        private InitHandler initHandler = new InitHandler(this);
        LoadListHandler loadListHandler = new LoadListHandler(this);
        boolean isSyncAll = false;
        boolean isNoMoreData = false;
        /**
         * Receives the result of a remove request on the main thread and updates the list.
         */
        DeleteHandler deleteHandler = new DeleteHandler(this);

        private static class InitHandler extends Handler {
            private WeakReference<BlockListFragment> blockListFragment = null;
            private BlockListFragment theBlockListFragment = null;

            public InitHandler(BlockListFragment blockListFragment) {
                this.blockListFragment = new WeakReference<BlockListFragment>(blockListFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theBlockListFragment = blockListFragment.get();
                if (theBlockListFragment != null) {
                    if (null == theBlockListFragment.getActivity() || theBlockListFragment.getActivity().isFinishing()) {
                        return;
                    }
                }
                else {
                    return;
                }

                // There is no server counter to reset here; what 0 asks for the first offset rows.
                theBlockListFragment.isSyncAll = false;
                theBlockListFragment.isNoMoreData = false;
                theBlockListFragment.loadListHandler.obtainMessage(0).sendToTarget();
            }
        }

        static class LoadListHandler extends Handler {
            private WeakReference<BlockListFragment> blockListFragment = null;
            private BlockListFragment theBlockListFragment = null;

            public LoadListHandler(BlockListFragment blockListFragment) {
                this.blockListFragment = new WeakReference<BlockListFragment>(blockListFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theBlockListFragment = blockListFragment.get();
                if (theBlockListFragment != null) {
                    if (null == theBlockListFragment.getActivity() || theBlockListFragment.getActivity().isFinishing()) {
                        return;
                    }
                }
                else {
                    return;
                }

                // Same full reload as in ComingFragment: with 200 rows shown, the query asks for
                // 300 rows from index 0.
                theBlockListFragment.loadList(0, theBlockListFragment.offset + msg.what);
                if (theBlockListFragment.friendLostList.size() < theBlockListFragment.offset + msg.what && theBlockListFragment.isSyncAll) {
                    theBlockListFragment.isNoMoreData = true;
                }
                theBlockListFragment.blockListAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Result 1 drops the row passed as msg.obj and refreshes the list. -100 shows a
         * network-error toast, and any other result shows a deletion-failed toast. The bar is
         * hidden whenever the fragment is still attached.
         */
        static class DeleteHandler extends Handler {
            private WeakReference<BlockListFragment> blockListFragment = null;
            private BlockListFragment theBlockListFragment = null;

            public DeleteHandler(BlockListFragment blockListFragment) {
                this.blockListFragment = new WeakReference<BlockListFragment>(blockListFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theBlockListFragment = blockListFragment.get();
                if (theBlockListFragment != null) {
                    if (null == theBlockListFragment.getActivity() || theBlockListFragment.getActivity().isFinishing()) {
                        return;
                    }
                }
                else {
                    return;
                }

                if (1 == msg.what) {
                    // remove(Object) matches by equals, and HashMap equality compares entries, so
                    // the row is found even if a reload replaced the list with new but equal maps.
                    // If nothing matches, the list is left unchanged.
                    theBlockListFragment.friendLostList.remove(msg.obj);
                    theBlockListFragment.blockListAdapter.notifyDataSetChanged();
                    Toast.makeText(theBlockListFragment.getActivity(), "成功删除", Toast.LENGTH_LONG).show();
                }
                else if (-100 == msg.what) {
                    Toast.makeText(theBlockListFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(theBlockListFragment.getActivity(), "删除失败", Toast.LENGTH_LONG).show();
                }

                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Same shape as ComingFragment.loadList, but reads FriendLost rows and also keeps each
         * record's primid.
         */
        private void loadList(int begin, int offset) {
            if (begin <= 0) {
                friendLostList = new ArrayList<Map<String, Object>>();
            }

            initDB(getActivity());
            List<FriendLost> list = dbFriendLost.getList(Setting.userAccount.primid, begin, offset, 1);
            Map<String, Object> map = null;
            for (FriendLost o : list) {
                map = new HashMap<String, Object>();
                // primid identifies the lost record itself and is what removeFriendLost receives;
                // userprimid is the other user's id, used to open the profile.
                map.put("primid", o.primid);
                map.put("userprimid", o.fans);
                map.put("name", dbUserInfo.getUserName(o.fans));
                map.put("avatar", dbUserInfo.getUserAvatar(o.fans, 3));

                UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(o.fans);
                map.put("gender", userInfo.gender);
                map.put("birthday", userInfo.birthday);
                map.put("height", userInfo.height);
                map.put("createtime", o.createtime);
                friendLostList.add(map);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.fragment_friend_lost, container, false);

            listView = (ListView)rootView.findViewById(R.id.friendlost_fragment_list);
            notFoundTextView = (TextView)rootView.findViewById(R.id.friendlost_fragment_notfound);

            listView.setAdapter(blockListAdapter);
            listView.setEmptyView(notFoundTextView);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private int countNums = 0;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Same end-of-list test as the coming list: idle scroll with the last visible
                    // index plus 2 reaching the row count.
                    if (scrollState == 0 && (view.getLastVisiblePosition() + 2 >= (countNums = view.getCount()))) {
                        if (isNoMoreData) {
                            Toast.makeText(getActivity(), "没有更多的失联用户了", Toast.LENGTH_LONG).show();
                        }
                        else {
                            loadListHandler.obtainMessage(countNums).sendToTarget();
                            progressBar.setVisibility(View.VISIBLE);

                            if (!isSyncAll) {
                                // dbDataSyncInfo is used here without calling initDB, so this
                                // relies on the activity's onCreate having created it.
                                DataSyncInfo dataSyncInfo = dbDataSyncInfo.getInfoByNameWithVal(Setting.userAccount.primid, StaticParameters.syncFriendLostList, String.valueOf(Setting.userAccount.primid));

                                SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, getActivity());
                                // Scroll requests pass the stored begintime as the fourth argument
                                // and an empty third; the first request does the reverse with
                                // endtime. The start index is always 0 and the size is offset.
                                syncFans.getFriendLostList(Setting.userAccount.primid, "", dataSyncInfo.begintime, 0, offset);
                                syncFans.setOnGetFriendLostListCallBack(new SyncFans.GetFriendLostListCallBack() {
                                    private int nums = 0;
                                    private final SyncHandler syncHandler = new SyncHandler(BlockListFragment.this);

                                    @Override
                                    public void OnGetFriendLostListCallBack(int result, List<FriendLost> friendLosts) {
                                        if (1 == result) {
                                            nums = friendLosts.size();
                                            if (nums > 0) {
                                                // Stores the updatetime of the last and first
                                                // returned rows under syncFriendLostList, along with
                                                // whether fewer than 500 rows came back. The next
                                                // request reads its times back from that record.
                                                dbDataSyncInfo.setInfo(Setting.userAccount.primid, StaticParameters.syncFriendLostList, friendLosts.get(nums - 1).updatetime, friendLosts.get(0).updatetime, nums < 500);
                                            }

                                            // A page shorter than offset stops further
                                            // scroll-triggered server requests.
                                            if (nums < offset) {
                                                isSyncAll = true;
                                            }
                                        }

                                        syncHandler.obtainMessage(result, 0).sendToTarget();
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
            });

            progressBar.setVisibility(View.VISIBLE);

            // Each view creation starts by asking the server from the stored endtime; this path
            // never sets isSyncAll.
            DataSyncInfo dataSyncInfo = dbDataSyncInfo.getInfoByNameWithVal(Setting.userAccount.primid, StaticParameters.syncFriendLostList, String.valueOf(Setting.userAccount.primid));

            SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, getActivity());
            syncFans.getFriendLostList(Setting.userAccount.primid, dataSyncInfo.endtime, "", 0, offset);
            syncFans.setOnGetFriendLostListCallBack(new SyncFans.GetFriendLostListCallBack() {
                private int nums = 0;
                private final SyncHandler syncHandler = new SyncHandler(BlockListFragment.this);

                @Override
                public void OnGetFriendLostListCallBack(int result, List<FriendLost> friendLosts) {
                    if (1 == result) {
                        nums = friendLosts.size();
                        if (nums > 0) {
                            dbDataSyncInfo.setInfo(Setting.userAccount.primid, StaticParameters.syncFriendLostList, friendLosts.get(nums - 1).updatetime, friendLosts.get(0).updatetime, nums < 500);
                        }
                    }

                    syncHandler.obtainMessage(result, 0).sendToTarget();
                }
            });

            // Posted after the sync starts: it resets the flags and shows the rows already stored,
            // and SyncHandler reloads again when the server answers.
            initHandler.obtainMessage().sendToTarget();

            return rootView;
        }

        /**
         * Same dispatch as ComingFragment.SyncHandler: result 1 queues a reload with msg.obj as
         * the extra row count, and -100 shows a network-error toast. The bar is left for
         * LoadListHandler to hide.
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
                if (theBlockListFragment != null) {
                    if (null == theBlockListFragment.getActivity() || theBlockListFragment.getActivity().isFinishing()) {
                        return;
                    }
                }
                else {
                    return;
                }

                if (1 == msg.what) {
                    theBlockListFragment.loadListHandler.obtainMessage((int)msg.obj).sendToTarget();
                }
                else if (-100 == msg.what) {
                    Toast.makeText(theBlockListFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Same row rendering as the coming list, plus a long-press dialog that deletes the lost
         * record on the server.
         */
        class BlockListAdapter extends BaseAdapter {
            private LinearLayout linearLayout = null;
            private ImageView thumbImageView = null;
            private TextView nameTextView = null;
            private TextView descriptionTextView = null;
            private TextView createtimeTextView = null;

            @Override
            public int getCount() {
                return friendLostList.size();
            }

            @Override
            public Object getItem(int position) {
                return friendLostList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_privacy_friend_lost, parent, false);
                }

                linearLayout = (LinearLayout)convertView.findViewById(R.id.privacyfriendlost_layout_outline);
                thumbImageView = (ImageView)convertView.findViewById(R.id.privacyfriendlost_layout_thumb);
                nameTextView = (TextView)convertView.findViewById(R.id.privacyfriendlost_layout_name);
                descriptionTextView = (TextView)convertView.findViewById(R.id.privacyfriendlost_layout_description);
                createtimeTextView = (TextView)convertView.findViewById(R.id.privacyfriendlost_layout_createtime);

                Setting.imageLoader.displayImage(friendLostList.get(position).get("avatar").toString(), thumbImageView, Setting.displayImageOptions);
                nameTextView.setText(friendLostList.get(position).get("name").toString());
                descriptionTextView.setText("");
                createtimeTextView.setText(Functions.getShortDateTimeString(friendLostList.get(position).get("createtime").toString()));

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ProfileActivity.class);
                        intent.putExtra("id", Integer.parseInt(friendLostList.get(position).get("userprimid").toString()));
                        startActivity(intent);
                    }
                });

                // Each long press builds a new dialog titled with the row's name. Returning true
                // consumes the event, so the click listener does not also open the profile.
                linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    private Dialog dialog = null;
                    private TextView titleTextView = null;
                    private TextView deleteTextView = null;

                    @Override
                    public boolean onLongClick(View v) {
                        dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_friendlost_list, null);
                        dialog.setContentView(dialogView);
                        dialog.show();

                        titleTextView = (TextView)dialogView.findViewById(R.id.privacyfriendlostlist_layer_title);
                        deleteTextView = (TextView)dialogView.findViewById(R.id.privacyfriendlostlist_layer_remove);

                        titleTextView.setText(friendLostList.get(position).get("name").toString());

                        deleteTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                progressBar.setVisibility(View.VISIBLE);

                                // The row map is captured now, so the callback hands DeleteHandler
                                // this exact entry rather than whatever sits at position when the
                                // answer arrives.
                                final Map<String, Object> item = friendLostList.get(position);
                                SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, getActivity());
                                // The server is given the record's primid, converted with
                                // Functions.getInteger.
                                syncFans.removeFriendLost(Functions.getInteger(item.get("primid").toString()));
                                syncFans.setOnRemoveFriendLostCallBack(new SyncFans.RemoveFriendLostCallBack() {
                                    @Override
                                    public void OnRemoveFriendLostCallBack(int result) {
                                        // On success DeleteHandler removes the row and refreshes the adapter on the main thread.
                                        deleteHandler.obtainMessage(result, position, 0, item).sendToTarget();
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

    /**
     * Handled on the main thread after onCreate returns. It shows or hides the lost-tab badge from
     * the stored unread count, and does nothing once the activity is collected or finishing.
     */
    private static class InitHandler extends Handler {
        private WeakReference<FriendLostActivity> friendLostActivity = null;
        private FriendLostActivity theFriendLostActivity = null;

        public InitHandler(FriendLostActivity friendLostActivity) {
            this.friendLostActivity = new WeakReference<FriendLostActivity>(friendLostActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            theFriendLostActivity = friendLostActivity.get();
            if (theFriendLostActivity == null || theFriendLostActivity.isFinishing()) {
                return;
            }

            // initDB runs again because a wrapper may have been replaced or reported a failed
            // isDBOK since onCreate.
            initDB(theFriendLostActivity);
            // show the badge on the lost tab while there are unread lost-friend notices
            if (dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.notificationFriendLostNewNums) > 0) {
                theFriendLostActivity.friendLostImageView.setVisibility(View.VISIBLE);
            }
            else {
                theFriendLostActivity.friendLostImageView.setVisibility(View.GONE);
            }
        }
    }
}
