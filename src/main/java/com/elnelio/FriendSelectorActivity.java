/*
 * Presents a picker that lists users from the local database in up to three swipeable tabs, filled
 * by getFriendList, getFollowList and getFansList, and returns the tapped user's id to the caller
 * as the int extra id with RESULT_OK. onCreate reads intent extras that choose which tabs appear,
 * which tab opens first and whether the signed-in user's own row leads each list. It then fills
 * the pager adapter and wires header labels and swipes to updateTab, which keeps header colors and
 * the top thumbnail in step with the page. Each tab fragment posts its first load to a handler
 * after creating its view, and a scroll near the end posts a larger reload; both handlers rebuild
 * the row maps through loadList and hide the progress bar. Because the fragments are static nested
 * classes, the flag, database wrappers and progress bar they share live in static fields of the
 * activity.
 */
package com.elnelio;

import android.app.Activity;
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.DBFriend;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.Friend;
import com.elnelio.data.UserInfo;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.widget.TabFragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendSelectorActivity extends ActionBarActivity {
    /**
     * Static so the static nested fragments can read it inside loadList; the value 1 puts the
     * signed-in user's own row first in every list, and any other value leaves it out. Being
     * static, the value written by the most recent onCreate applies to the fragments of every
     * instance.
     */
    private static int isShowMe = 1;
    private ImageView thumbImageView = null;
    private ViewPager viewPager=null;
    private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
    /**
     * Created together with the activity, so the adapter positions and the equals checks in
     * updateTab refer to these exact instances.
     */
    private FriendFragment friendFragment = new FriendFragment();
    private FollowFragment followFragment = new FollowFragment();
    private FansFragment fansFragment = new FansFragment();
    /**
     * Each flag is overwritten from an intent extra in onCreate; only 1 adds the matching fragment
     * to the pager and shows its header label, any other value hides both.
     */
    private int isShowFriend = 1;
    private int isShowFollow = 1;
    private int isShowFans = 1;

    /**
     * Static so the static fragments can reach them through initDB; one pair of wrappers is shared
     * by every instance of the activity.
     */
    private static DBFriend dbFriend=null;
    private static DBUserInfo dbUserInfo=null;


    /**
     * Builds each wrapper on first use and builds a new one whenever isDBOK reports false, so
     * loadList calls it before every query instead of relying on an earlier call.
     */
    private static void initDB(Context context) {
        if (dbFriend == null || !dbFriend.isDBOK()) {dbFriend = new DBFriend(Setting.getDB(context));}
        if (dbUserInfo == null || !dbUserInfo.isDBOK()) {dbUserInfo = new DBUserInfo(Setting.getDB(context));}
    }

    /**
     * Header labels acting as tab buttons; updateTab colors the one for the selected fragment
     * black and the others gray.
     */
    private TextView friendTextView=null;
    private TextView followTextView=null;
    private TextView fansTextView=null;

    /**
     * Finishes the activity as soon as it leaves the foreground, so the selector is never resumed;
     * if no row was tapped before that, setResult was never called and the caller gets the
     * platform's default cancelled result.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_selector);
        getSupportActionBar().hide();

        // Missing extras default to 1, so a plain intent with no extras shows all three tabs and
        // the own row.
        this.isShowFriend=this.getIntent().getIntExtra("friend",1);
        this.isShowFollow=this.getIntent().getIntExtra("follow",1);
        this.isShowFans=this.getIntent().getIntExtra("fans",1);

        // Written through this but stored in the static field, so it changes what the fragments of
        // any instance put at the top of their lists.
        this.isShowMe=this.getIntent().getIntExtra("me",1);

        // Only the value 1 enables a tab, so for example friend=0, follow=2, fans=0 leaves no tab
        // at all; the activity then shows a toast and finishes, and the return keeps the view
        // lookups and adapter setup below from running.
        if (this.isShowFriend!=1 && this.isShowFollow!=1 && this.isShowFans!=1) {
            Toast.makeText(this,"无效访问",Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        this.thumbImageView = (ImageView)this.findViewById(R.id.friendselector_activity_avatar);
        this.viewPager = (ViewPager)this.findViewById(R.id.friendselector_activity_viewpager);
        // Assigns the static progressBar declared at the end of the class; this must happen before
        // any fragment's onCreateView runs, because each one shows this bar.
        this.progressBar = (ProgressBar) this.findViewById(R.id.friendselector_activity_progress);
        this.friendTextView=(TextView)this.findViewById(R.id.friendselector_activity_friend);
        this.followTextView=(TextView)this.findViewById(R.id.friendselector_activity_follow);
        this.fansTextView=(TextView)this.findViewById(R.id.friendselector_activity_fans);
        // The adapter starts empty; the fragments added below decide its count and the positions
        // that getFragmentPos and the tab extra refer to.
        this.tabFragmentPagerAdapter=new TabFragmentPagerAdapter(this.getSupportFragmentManager());


        // Fragments are added in the fixed order friend, follow, fans and hidden ones are skipped,
        // so positions shift: with follow hidden, fans sits at position 1 instead of 2.
        if (isShowFriend == 1) {
            tabFragmentPagerAdapter.getFragments().add(friendFragment);
            friendTextView.setVisibility(View.VISIBLE);
        } else {
            friendTextView.setVisibility(View.GONE);
        }
        if (isShowFollow == 1) {
            tabFragmentPagerAdapter.getFragments().add(followFragment);
            followTextView.setVisibility(View.VISIBLE);
        } else {
            followTextView.setVisibility(View.GONE);
        }
        if (isShowFans == 1) {
            tabFragmentPagerAdapter.getFragments().add(fansFragment);
            fansTextView.setVisibility(View.VISIBLE);
        } else {
            fansTextView.setVisibility(View.GONE);
        }

        this.viewPager.setAdapter(this.tabFragmentPagerAdapter);
        // A swipe has already moved the pager, so onPageSelected passes false and only the header
        // and thumbnail are restyled.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                updateTab(i,false);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // A label tap resolves its fragment's current position in the adapter and asks updateTab
        // to move the pager there; if the page actually changes, onPageSelected then calls
        // updateTab a second time with false.
        this.friendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTab(tabFragmentPagerAdapter.getFragmentPos(friendFragment),true);
            }
        });
        this.followTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTab(tabFragmentPagerAdapter.getFragmentPos(followFragment),true);
            }
        });
        this.fansTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTab(tabFragmentPagerAdapter.getFragmentPos(fansFragment),true);
            }
        });
        // tab selects the starting page by adapter position, not by kind; an out-of-range value
        // such as 5 with two visible tabs, or any negative value, falls back to the first page.
        int page=this.getIntent().getIntExtra("tab",0);
        page=(page >= tabFragmentPagerAdapter.getCount() || page < 0)? 0:page;
        // Passing true moves the pager to the clamped page and styles the header for it in one
        // step.
        this.updateTab(page,true);
    }
    /**
     * Restyles the header for the fragment at index and, only when isSwitchPage is true, moves the
     * pager to that index; it is called from onCreate, from label taps and from page changes.
     */
    private void updateTab(int index,boolean isSwitchPage) {
        // The fragment is compared against the three fields with equals; if it matches none of
        // them, colors and thumbnail stay as they were but the pager still moves when isSwitchPage
        // is true.
        Fragment SelectedFragment = tabFragmentPagerAdapter.getItem(index);
        if (SelectedFragment.equals(friendFragment)) {
            this.friendTextView.setTextColor(Color.rgb(0, 0, 0));
            this.followTextView.setTextColor(Color.rgb(153, 153, 153));
            this.fansTextView.setTextColor(Color.rgb(153, 153, 153));
            Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_friend, this.thumbImageView,Setting.displayImageOptionsForTopThumb);
        } else if (SelectedFragment.equals(followFragment)) {
            this.friendTextView.setTextColor(Color.rgb(153, 153, 153));
            this.followTextView.setTextColor(Color.rgb(0, 0, 0));
            this.fansTextView.setTextColor(Color.rgb(153, 153, 153));
            Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_follow, this.thumbImageView,Setting.displayImageOptionsForTopThumb);
        } else if (SelectedFragment.equals(fansFragment)) {
            this.friendTextView.setTextColor(Color.rgb(153, 153, 153));
            this.followTextView.setTextColor(Color.rgb(153, 153, 153));
            this.fansTextView.setTextColor(Color.rgb(0, 0, 0));
            Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_fans, this.thumbImageView,Setting.displayImageOptionsForTopThumb);
        }
        // Skipped for swipes, where the pager already shows this page.
        if (isSwitchPage) {
            this.viewPager.setCurrentItem(index);
        }
    }


    /**
     * Lists the accounts returned by getFansList for the signed-in user, optionally preceded by
     * the user's own row, and returns the tapped row's id to the activity's caller. All loading
     * runs on the thread of the fragment's handlers; a scroll near the end of the list reloads the
     * whole list with a larger limit rather than appending a page.
     */
    public static class FansFragment extends Fragment {
        /**
         * One map per row with the keys userprimid, name, avatar, gender, birthday, height, marry
         * and edu; the adapter reads only avatar, name and userprimid. loadList replaces the list
         * with a new one whenever begin is 0 or less.
         */
        List<Map<String, Object>> fansList = new ArrayList<Map<String, Object>>();
        private ListView listView = null;
        private TextView notFoundTextView = null;
        private FansAdapter fansAdapter = new FansAdapter();
        /**
         * Batch size: the first load requests 300 rows, and each scroll-triggered load requests
         * 300 more than the number of rows currently shown.
         */
        private int offset = 300;
        /**
         * Created when the fragment object is constructed, which happens while the activity's
         * fields are initialised, so this handler runs its messages on that thread's looper.
         */
        private InitHandler initHandler = new InitHandler(this);
        /**
         * Becomes true once a query returns fewer rows than requested; every reload from begin 0
         * first clears it and then sets it again by the same check.
         */
        boolean isSyncAll=false; //是否全部同步

        /**
         * Builds the row maps for this tab; when begin is 0 or less it starts from a fresh list,
         * adds the own row if isShowMe is 1, clears isSyncAll, and then appends one row for every
         * record the query returns.
         */
        private void loadList(int begin,int offset) {
            if (begin <=0) {
                fansList = new ArrayList<Map<String, Object>>();
                // The own row is filled from the Setting globals and, when present, always sits at
                // index 0; getView relies on that position to label it.
                if (isShowMe==1) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("userprimid", Setting.userAccount.primid);
                    item.put("name", Setting.userInfo.username);
                    item.put("avatar", Setting.getAvatar(3));
                    item.put("gender", Setting.userInfo.gender);
                    item.put("birthday", Setting.userInfo.birthday);
                    item.put("height", Setting.userInfo.height);
                    item.put("marry", Setting.userInfo.marry);
                    item.put("edu", Setting.userInfo.edu);
                    fansList.add(item);
                }
                this.isSyncAll=false;
            } else {
                begin--;
            }
            // Runs before each query so the static wrappers exist and are rebuilt if isDBOK
            // reported a failure since the last load.
            initDB(this.getActivity());
            // Passes the signed-in account id, begin and the requested count straight to the fans
            // query.
            List<Friend> list=dbFriend.getFansList(Setting.userAccount.primid,begin,offset,1);
            for (Friend user:list) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("userprimid", user.fans);
                // Each row's id comes from the fans field of the record, and the profile and
                // avatar are looked up by that id, with the same size argument 3 used for the own
                // row.
                UserInfo u = dbUserInfo.getInfoByUserPrimid(user.fans);
                item.put("name", u.username);
                item.put("avatar", dbUserInfo.getUserAvatar(user.fans, 3));
                item.put("gender", u.gender);
                item.put("birthday", u.birthday);
                item.put("height", u.height);
                item.put("marry", u.marry);
                item.put("edu", u.edu);
                fansList.add(item);
            }
            // Example: a reload asking for 601 rows that receives 450 sets isSyncAll; receiving
            // exactly 601 leaves it false so a later scroll can request more.
            if (list.size()<offset) this.isSyncAll=true;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_friendselector_fans, container, false);
            this.listView = (ListView) rootView.findViewById(R.id.friendselectorfans_fragment_list);
            this.notFoundTextView = (TextView) rootView.findViewById(R.id.friendselectorfans_fragment_notfound);
            // With no rows, including no own row, the list shows the not-found text instead.
            this.listView.setEmptyView(this.notFoundTextView);
            this.listView.setAdapter(this.fansAdapter);

            this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                // Row count captured when a load is triggered, the own row included; it travels to
                // LoadListHandler as the message object and sets the size of the next request.
                private int countNums = 0;

                // One handler per listener, holding the fragment only weakly, the same way
                // InitHandler does.
                private LoadListHandler loadListHandler = new LoadListHandler(FriendSelectorActivity.FansFragment.this);

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) { //滚动已经停止
                        // Triggers when the last visible position is within three of the row
                        // count: with 20 rows, stopping with position 17 visible gives 17 + 3 = 20
                        // and loads, while position 16 does not. The assignment also stores the
                        // count that the message below sends.
                        if (view.getLastVisiblePosition() + 3 >= (countNums = view.getCount())) {
                            // Once everything is loaded, the toast appears only when the very last
                            // row is visible; a stop one or two rows short still posts another
                            // reload.
                            if (FriendSelectorActivity.FansFragment.this.isSyncAll && view.getLastVisiblePosition() + 1 >= view.getCount()) {
                                Toast.makeText(FriendSelectorActivity.FansFragment.this.getActivity(), "没有更多粉丝了", Toast.LENGTH_LONG).show();
                            } else {
                                FriendSelectorActivity.progressBar.setVisibility(View.VISIBLE);
                                // The reload runs later when the looper handles the message, so
                                // the progress bar can be drawn before the query blocks.
                                this.loadListHandler.obtainMessage(1, Integer.valueOf(this.countNums)).sendToTarget();
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            // The first load is posted instead of run here, so the view is returned and attached
            // first; InitHandler hides the progress bar when it is done.
            FriendSelectorActivity.progressBar.setVisibility(View.VISIBLE);
            this.initHandler.obtainMessage().sendToTarget();
            return rootView;
        }
        /**
         * Binds fansList rows to layout_friendselector_fans views; it reads the list field at call
         * time, so it sees each new list that loadList assigns once notifyDataSetChanged is
         * called.
         */
        class FansAdapter extends BaseAdapter {
            /**
             * Overwritten on every getView call, so these fields only ever hold the views of the
             * row bound last.
             */
            private ImageView thumbImageView = null;
            private TextView nameTextView = null;
            private TextView descriptionTextView = null;
            private LinearLayout linearLayout = null;
            @Override
            public int getCount() {
                return FriendSelectorActivity.FansFragment.this.fansList.size();
            }
            @Override
            public Object getItem(int i) {
                return FriendSelectorActivity.FansFragment.this.fansList.get(i);
            }
            @Override
            public long getItemId(int i) {
                // The row's position doubles as its id.
                return i;
            }
            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                // A recycled view is reused as it is; only a missing one is inflated, and every
                // child view is looked up again below either way.
                if (view == null) {
                    view = FriendSelectorActivity.FansFragment.this.getActivity().getLayoutInflater().inflate(R.layout.layout_friendselector_fans, viewGroup, false);
                }
                this.thumbImageView = (ImageView) view.findViewById(R.id.friendselectorfans_layout_thumb);
                this.nameTextView = (TextView) view.findViewById(R.id.friendselectorfans_layout_name);
                this.descriptionTextView = (TextView) view.findViewById(R.id.friendselectorfans_layout_description);
                this.linearLayout = (LinearLayout) view.findViewById(R.id.friendselectorfans_layout_outline);
                Setting.imageLoader.displayImage(FriendSelectorActivity.FansFragment.this.fansList.get(position).get("avatar").toString(), this.thumbImageView, Setting.displayImageOptions);
                this.nameTextView.setText(FriendSelectorActivity.FansFragment.this.fansList.get(position).get("name").toString());
                // Shows the label 我 only for position 0 when that row's userprimid string equals
                // the signed-in account id, which is the own row added by loadList.
                if (position == 0 && FriendSelectorActivity.FansFragment.this.fansList.get(position).get("userprimid").toString().equals(String.valueOf(Setting.userAccount.primid))) {
                    this.descriptionTextView.setText("我");
                } else {
                    this.descriptionTextView.setText("");
                }
                // Each bind replaces the row's listener, so a recycled view always reports the
                // position it was last bound to. A tap sets RESULT_OK with the row's id under the
                // extra key id and finishes the host activity.
                this.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("id",Functions.getInteger(FriendSelectorActivity.FansFragment.this.fansList.get(position).get("userprimid").toString()));
                        FriendSelectorActivity.FansFragment.this.getActivity().setResult(Activity.RESULT_OK,intent);
                        FriendSelectorActivity.FansFragment.this.getActivity().finish();
                    }
                });
                return view;
            }
        }
        /**
         * Performs the first load for the fragment once the looper reaches the message posted in
         * onCreateView.
         */
        private static class InitHandler extends Handler {
            private FriendSelectorActivity.FansFragment theFansFragment = null;
            /**
             * A weak reference, so a queued message does not keep the fragment reachable after it
             * is gone.
             */
            private WeakReference<FriendSelectorActivity.FansFragment> fansFragment = null;
            public InitHandler(FriendSelectorActivity.FansFragment fansFragment) {
                this.fansFragment = new WeakReference<FriendSelectorActivity.FansFragment>(fansFragment);
            }
            @Override
            public  void handleMessage(Message msg) {
                theFansFragment=this.fansFragment.get();
                // Skips the load when the fragment was collected, is no longer attached, or its
                // activity is finishing, for example after onPause has called finish.
                if (theFansFragment==null||theFansFragment.getActivity()==null||theFansFragment.getActivity().isFinishing()) return;
                theFansFragment.loadList(0,theFansFragment.offset);
                theFansFragment.fansAdapter.notifyDataSetChanged();
                FriendSelectorActivity.progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Handles the scroll-triggered loads; the message object carries the row count taken in
         * onScrollStateChanged.
         */
        static class LoadListHandler extends Handler {
            private FriendSelectorActivity.FansFragment theFansFragment= null;
            private WeakReference<FriendSelectorActivity.FansFragment> fansFragment = null;
            public LoadListHandler(FriendSelectorActivity.FansFragment fansFragment) {
                this.fansFragment = new WeakReference<FriendSelectorActivity.FansFragment>(fansFragment);
            }
            @Override
            public  void handleMessage(Message msg) {
                theFansFragment=this.fansFragment.get();
                if (theFansFragment==null||theFansFragment.getActivity()==null||theFansFragment.getActivity().isFinishing()) return;
                // Rebuilds the whole list from position 0 instead of appending: with 301 rows
                // shown (300 plus the own row), the new request asks for 300 + 301 = 601 rows.
                theFansFragment.loadList(0,theFansFragment.offset+Integer.valueOf(msg.obj.toString()));
                theFansFragment.fansAdapter.notifyDataSetChanged();
                FriendSelectorActivity.progressBar.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Same structure as FansFragment, but its rows come from getFollowList and each row's id is
     * taken from the record's userprimid field.
     */
    public static class FollowFragment extends Fragment {
        /**
         * Row maps with the same keys as fansList; loadList replaces this list with a new one on
         * each reload from begin 0.
         */
        List<Map<String, Object>> followList = new ArrayList<Map<String, Object>>();
        private ListView listView = null;
        private TextView notFoundTextView = null;
        private FollowAdapter followAdapter = new FollowAdapter();
        private int offset = 300;
        private InitHandler initHandler = new InitHandler(this);
        boolean isSyncAll=false; //是否全部同步

        /**
         * Builds the rows for the follow tab: a fresh list with the optional own row when begin is
         * 0 or less, then one row for every record of the follow query.
         */
        private void loadList(int begin,int offset) {
            if (begin <=0) {
                followList = new ArrayList<Map<String, Object>>();
                if (isShowMe==1) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("userprimid", Setting.userAccount.primid);
                    item.put("name", Setting.userInfo.username);
                    item.put("avatar", Setting.getAvatar(3));
                    item.put("gender", Setting.userInfo.gender);
                    item.put("birthday", Setting.userInfo.birthday);
                    item.put("height", Setting.userInfo.height);
                    item.put("marry", Setting.userInfo.marry);
                    item.put("edu", Setting.userInfo.edu);
                    followList.add(item);
                }
                this.isSyncAll=false;
            } else {
                begin--;
            }
            initDB(this.getActivity());
            // Passes the signed-in account id, begin and the requested count straight to the
            // follow query.
            List<Friend> list=dbFriend.getFollowList(Setting.userAccount.primid,begin,offset,1);
            for (Friend user:list) {
                Map<String, Object> item = new HashMap<String, Object>();
                // Unlike the fans and friend tabs, the id here is read from userprimid, and the
                // profile and avatar are looked up by that id.
                item.put("userprimid", user.userprimid);
                UserInfo u = dbUserInfo.getInfoByUserPrimid(user.userprimid);
                item.put("name", u.username);
                item.put("avatar", dbUserInfo.getUserAvatar(user.userprimid, 3));
                item.put("gender", u.gender);
                item.put("birthday", u.birthday);
                item.put("height", u.height);
                item.put("marry", u.marry);
                item.put("edu", u.edu);
                followList.add(item);
            }
            // A short batch marks the list complete; for example 80 rows returned for a request of
            // 300 sets isSyncAll.
            if (list.size()<offset) this.isSyncAll=true;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_friendselector_follow, container, false);
            this.listView = (ListView) rootView.findViewById(R.id.friendselectorfollow_fragment_list);
            this.notFoundTextView = (TextView) rootView.findViewById(R.id.friendselectorfollow_fragment_notfound);
            this.listView.setEmptyView(this.notFoundTextView);
            this.listView.setAdapter(this.followAdapter);

            this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private int countNums = 0;

                private LoadListHandler loadListHandler = new LoadListHandler(FriendSelectorActivity.FollowFragment.this);

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) { //滚动已经停止
                        // Same trigger as in the fans tab: the load starts when the last visible
                        // position plus three reaches the current row count.
                        if (view.getLastVisiblePosition() + 3 >= (countNums = view.getCount())) {
                            if (FriendSelectorActivity.FollowFragment.this.isSyncAll && view.getLastVisiblePosition() + 1 >= view.getCount()) {
                                Toast.makeText(FriendSelectorActivity.FollowFragment.this.getActivity(), "没有更多关注了", Toast.LENGTH_LONG).show();
                            } else {
                                FriendSelectorActivity.progressBar.setVisibility(View.VISIBLE);
                                // The current count, own row included, goes to the handler, which
                                // requests offset plus that many rows.
                                this.loadListHandler.obtainMessage(1, Integer.valueOf(this.countNums)).sendToTarget();
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            // Shows the static progress bar before posting the first load; InitHandler hides it
            // after loadList returns.
            FriendSelectorActivity.progressBar.setVisibility(View.VISIBLE);
            this.initHandler.obtainMessage().sendToTarget();
            return rootView;
        }
        class FollowAdapter extends BaseAdapter {
            private ImageView thumbImageView = null;
            private TextView nameTextView = null;
            private TextView descriptionTextView = null;
            private LinearLayout linearLayout = null;
            @Override
            public int getCount() {
                return FriendSelectorActivity.FollowFragment.this.followList.size();
            }
            @Override
            public Object getItem(int i) {
                return FriendSelectorActivity.FollowFragment.this.followList.get(i);
            }
            @Override
            public long getItemId(int i) {
                return i;
            }
            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                if (view == null) {
                    view = FriendSelectorActivity.FollowFragment.this.getActivity().getLayoutInflater().inflate(R.layout.layout_friendselector_follow, viewGroup, false);
                }
                this.thumbImageView = (ImageView) view.findViewById(R.id.friendselectorfollow_layout_thumb);
                this.nameTextView = (TextView) view.findViewById(R.id.friendselectorfollow_layout_name);
                this.descriptionTextView = (TextView) view.findViewById(R.id.friendselectorfollow_layout_description);
                this.linearLayout = (LinearLayout) view.findViewById(R.id.friendselectorfollow_layout_outline);
                Setting.imageLoader.displayImage(FriendSelectorActivity.FollowFragment.this.followList.get(position).get("avatar").toString(), this.thumbImageView, Setting.displayImageOptions);
                this.nameTextView.setText(FriendSelectorActivity.FollowFragment.this.followList.get(position).get("name").toString());
                // The 我 label depends on the own row sitting at position 0, so it appears only
                // when isShowMe was 1 for the load.
                if (position == 0 && FriendSelectorActivity.FollowFragment.this.followList.get(position).get("userprimid").toString().equals(String.valueOf(Setting.userAccount.primid))) {
                    this.descriptionTextView.setText("我");
                } else {
                    this.descriptionTextView.setText("");
                }

                // A tap returns the row's id as the int extra id with RESULT_OK and finishes the
                // host activity.
                this.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("id",Functions.getInteger(FriendSelectorActivity.FollowFragment.this.followList.get(position).get("userprimid").toString()));
                        FriendSelectorActivity.FollowFragment.this.getActivity().setResult(Activity.RESULT_OK,intent);
                        FriendSelectorActivity.FollowFragment.this.getActivity().finish();
                    }
                });

                return view;
            }
        }
        private static class InitHandler extends Handler {
            private FriendSelectorActivity.FollowFragment theFollowFragment = null;
            private WeakReference<FriendSelectorActivity.FollowFragment> followFragment = null;
            public InitHandler(FriendSelectorActivity.FollowFragment followFragment) {
                this.followFragment = new WeakReference<FriendSelectorActivity.FollowFragment>(followFragment);
            }
            @Override
            public  void handleMessage(Message msg) {
                theFollowFragment=this.followFragment.get();
                // Returns without loading if the fragment was collected, is detached, or its
                // activity is finishing.
                if (theFollowFragment==null||theFollowFragment.getActivity()==null||theFollowFragment.getActivity().isFinishing()) return;
                theFollowFragment.loadList(0,theFollowFragment.offset);
                theFollowFragment.followAdapter.notifyDataSetChanged();
                FriendSelectorActivity.progressBar.setVisibility(View.GONE);
            }
        }
        static class LoadListHandler extends Handler {
            private FriendSelectorActivity.FollowFragment theFollowFragment= null;
            private WeakReference<FriendSelectorActivity.FollowFragment> followFragment = null;
            public LoadListHandler(FriendSelectorActivity.FollowFragment followFragment) {
                this.followFragment = new WeakReference<FriendSelectorActivity.FollowFragment>(followFragment);
            }
            @Override
            public  void handleMessage(Message msg) {
                theFollowFragment=this.followFragment.get();
                if (theFollowFragment==null||theFollowFragment.getActivity()==null||theFollowFragment.getActivity().isFinishing()) return;
                // Rebuilds from position 0 with a limit of 300 plus the rows already shown, so the
                // earlier rows are queried again together with the new ones.
                theFollowFragment.loadList(0,theFollowFragment.offset+Integer.valueOf(msg.obj.toString()));
                theFollowFragment.followAdapter.notifyDataSetChanged();
                FriendSelectorActivity.progressBar.setVisibility(View.GONE);
            }
        }
    }




    /**
     * Same structure as FansFragment, but its rows come from getFriendList; as in the fans tab,
     * each row's id is taken from the record's fans field.
     */
    public static class FriendFragment extends Fragment {
        private ListView listView = null;
        private TextView notFoundTextView = null;
        /**
         * Row maps with the same keys as the other tabs; replaced by a new list on each reload
         * from begin 0.
         */
        List<Map<String, Object>> friendList = new ArrayList<Map<String, Object>>();
        private FriendAdapter friendAdapter = new FriendAdapter();
        private int offset = 300;
        private InitHandler initHandler = new InitHandler(this);
        boolean isSyncAll=false; //是否全部同步
        /**
         * Builds the rows for the friend tab: a fresh list with the optional own row when begin is
         * 0 or less, then one row for every record of the friend query.
         */
        private void loadList(int begin,int offset) {
            if (begin <=0) {
                friendList = new ArrayList<Map<String, Object>>();
                if (isShowMe==1) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("userprimid", Setting.userAccount.primid);
                    item.put("name", Setting.userInfo.username);
                    item.put("avatar", Setting.getAvatar(3));
                    item.put("gender", Setting.userInfo.gender);
                    item.put("birthday", Setting.userInfo.birthday);
                    item.put("height", Setting.userInfo.height);
                    item.put("marry", Setting.userInfo.marry);
                    item.put("edu", Setting.userInfo.edu);
                    friendList.add(item);
                }
                this.isSyncAll=false;
            } else {
                begin--;
            }
            initDB(this.getActivity());
            // Passes the signed-in account id, begin and the requested count straight to the
            // friend query.
            List<Friend> list=dbFriend.getFriendList(Setting.userAccount.primid,begin,offset,1);
            for (Friend user:list) {
                Map<String, Object> item = new HashMap<String, Object>();
                // The id comes from the fans field of each record, and the profile and avatar are
                // looked up by that id with size argument 3.
                item.put("userprimid", user.fans);
                UserInfo u = dbUserInfo.getInfoByUserPrimid(user.fans);
                item.put("name", u.username);
                item.put("avatar", dbUserInfo.getUserAvatar(user.fans, 3));
                item.put("gender", u.gender);
                item.put("birthday", u.birthday);
                item.put("height", u.height);
                item.put("marry", u.marry);
                item.put("edu", u.edu);
                friendList.add(item);
            }
            // The list counts as complete once a query returns fewer rows than the count it was
            // given.
            if (list.size()<offset) this.isSyncAll=true;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_friendselector_friend, container, false);
            this.listView = (ListView) rootView.findViewById(R.id.friendselectorfriend_fragment_list);
            this.notFoundTextView = (TextView) rootView.findViewById(R.id.friendselectorfriend_fragment_notfound);
            this.listView.setEmptyView(this.notFoundTextView);
            this.listView.setAdapter(this.friendAdapter);

            this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private int countNums = 0;

                private LoadListHandler loadListHandler = new LoadListHandler(FriendSelectorActivity.FriendFragment.this);

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) { //滚动已经停止
                        // The load starts when the list stops within three rows of its end; for
                        // example 10 rows with position 7 visible gives 7 + 3 = 10.
                        if (view.getLastVisiblePosition() + 3 >= (countNums = view.getCount())) {
                            // When isSyncAll is set, the toast needs the very last row to be
                            // visible; otherwise another reload is posted.
                            if (FriendSelectorActivity.FriendFragment.this.isSyncAll && view.getLastVisiblePosition() + 1 >= view.getCount()) {
                                Toast.makeText(FriendSelectorActivity.FriendFragment.this.getActivity(), "没有更多好友了", Toast.LENGTH_LONG).show();
                            } else {
                                FriendSelectorActivity.progressBar.setVisibility(View.VISIBLE);
                                this.loadListHandler.obtainMessage(1, Integer.valueOf(this.countNums)).sendToTarget();
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            // The initial load is posted so it runs after the view is returned; the progress bar
            // stays visible until then.
            FriendSelectorActivity.progressBar.setVisibility(View.VISIBLE);
            this.initHandler.obtainMessage().sendToTarget();
            return rootView;
        }
        class FriendAdapter extends BaseAdapter {
            private ImageView thumbImageView = null;
            private TextView nameTextView = null;
            private TextView descriptionTextView = null;
            private LinearLayout linearLayout = null;
            @Override
            public int getCount() {
                return FriendSelectorActivity.FriendFragment.this.friendList.size();
            }
            @Override
            public Object getItem(int i) {
                return FriendSelectorActivity.FriendFragment.this.friendList.get(i);
            }
            @Override
            public long getItemId(int i) {
                return i;
            }
            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                if (view == null) {
                    view = FriendSelectorActivity.FriendFragment.this.getActivity().getLayoutInflater().inflate(R.layout.layout_friendselector_friend, viewGroup, false);
                }
                this.thumbImageView = (ImageView) view.findViewById(R.id.friendselectorfriend_layout_thumb);
                this.nameTextView = (TextView) view.findViewById(R.id.friendselectorfriend_layout_name);
                this.descriptionTextView = (TextView) view.findViewById(R.id.friendselectorfriend_layout_description);
                this.linearLayout = (LinearLayout) view.findViewById(R.id.friendselectorfriend_layout_outline);
                Setting.imageLoader.displayImage(FriendSelectorActivity.FriendFragment.this.friendList.get(position).get("avatar").toString(), this.thumbImageView, Setting.displayImageOptions);
                this.nameTextView.setText(FriendSelectorActivity.FriendFragment.this.friendList.get(position).get("name").toString());
                // Position 0 with the signed-in account id marks the own row with the label 我;
                // every other row's label is cleared, which also resets recycled views.
                if (position == 0 && FriendSelectorActivity.FriendFragment.this.friendList.get(position).get("userprimid").toString().equals(String.valueOf(Setting.userAccount.primid))) {
                    this.descriptionTextView.setText("我");
                } else {
                    this.descriptionTextView.setText("");
                }
                // A tap returns the row's id as the int extra id with RESULT_OK and finishes the
                // host activity.
                this.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("id",Functions.getInteger(FriendSelectorActivity.FriendFragment.this.friendList.get(position).get("userprimid").toString()));
                        FriendSelectorActivity.FriendFragment.this.getActivity().setResult(Activity.RESULT_OK,intent);
                        FriendSelectorActivity.FriendFragment.this.getActivity().finish();
                    }
                });

                return view;
            }
        }
        private static class InitHandler extends Handler {
            private FriendSelectorActivity.FriendFragment theFriendFragment = null;
            private WeakReference<FriendSelectorActivity.FriendFragment> friendFragment = null;
            public InitHandler(FriendSelectorActivity.FriendFragment friendFragment) {
                this.friendFragment = new WeakReference<FriendSelectorActivity.FriendFragment>(friendFragment);
            }
            @Override
            public  void handleMessage(Message msg) {
                theFriendFragment=this.friendFragment.get();
                // Skips the load when the fragment or its activity is gone or finishing.
                if (theFriendFragment==null||theFriendFragment.getActivity()==null||theFriendFragment.getActivity().isFinishing()) return;
                theFriendFragment.loadList(0,theFriendFragment.offset);
                theFriendFragment.friendAdapter.notifyDataSetChanged();
                FriendSelectorActivity.progressBar.setVisibility(View.GONE);
            }
        }

        static class LoadListHandler extends Handler {
            private FriendSelectorActivity.FriendFragment theFriendFragment= null;
            private WeakReference<FriendSelectorActivity.FriendFragment> friendFragment = null;
            public LoadListHandler(FriendSelectorActivity.FriendFragment friendFragment) {
                this.friendFragment = new WeakReference<FriendSelectorActivity.FriendFragment>(friendFragment);
            }
            @Override
            public  void handleMessage(Message msg) {
                theFriendFragment=this.friendFragment.get();
                if (theFriendFragment==null||theFriendFragment.getActivity()==null||theFriendFragment.getActivity().isFinishing()) return;
                // Reloads from position 0 with the larger limit and then refreshes the adapter and
                // hides the progress bar.
                theFriendFragment.loadList(0,theFriendFragment.offset+Integer.valueOf(msg.obj.toString()));
                theFriendFragment.friendAdapter.notifyDataSetChanged();
                FriendSelectorActivity.progressBar.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Static so the static fragments and their handlers can show and hide it; onCreate assigns it,
     * so it refers to the bar of the most recently created instance.
     */
    static ProgressBar progressBar = null;
}
