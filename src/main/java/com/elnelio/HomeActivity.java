/*
 * Hosts the app's main four-page screen (chats, share feed, friend lists and an explore menu) in a
 * ViewPager, and keeps its tab dots, badges and lists in step with a local database and two
 * background services. Each page reads the database through static DB helpers that initDB creates
 * lazily and re-creates when their database is no longer OK, so initDB must run before any helper
 * is used. Service callbacks, the IM callback stub and server request results do not touch views
 * directly. They post messages to small Handler subclasses that hold their activity or fragment
 * through a WeakReference, check that it is still attached and not finishing, re-query the
 * database and refresh the views. The two services are bound in onResume and unbound in onPause.
 * Some state is static and shared across instances: the progress bar, the DB helpers, the IM
 * service proxy, the share fragment, the activity InitHandler and gson.
 */
package com.elnelio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import com.elnelio.data.BXIMMessage;
import com.elnelio.data.DBDataSyncInfo;
import com.elnelio.data.DBFriend;
import com.elnelio.data.DBFriendRequest;
import com.elnelio.data.DBIMDialog;
import com.elnelio.data.DBIMMessage;
import com.elnelio.data.DBProfileVisit;
import com.elnelio.data.DBShare;
import com.elnelio.data.DBShareComment;
import com.elnelio.data.DBShareFeed;
import com.elnelio.data.DBShareLike;
import com.elnelio.data.DBSharePhoto;
import com.elnelio.data.DBSysNofitication;
import com.elnelio.data.DBUserAccount;
import com.elnelio.data.DBUserIM;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.DBVersion;
import com.elnelio.data.Emotion;
import com.elnelio.data.Friend;
import com.elnelio.data.FriendRequest;
import com.elnelio.data.IMDialog;
import com.elnelio.data.IMMessage;
import com.elnelio.data.ProfileVisit;
import com.elnelio.data.PromotionSubscription;
import com.elnelio.data.QAUser;
import com.elnelio.data.Share;
import com.elnelio.data.ShareComment;
import com.elnelio.data.ShareFeed;
import com.elnelio.data.ShareLike;
import com.elnelio.data.SharePhoto;
import com.elnelio.data.StaticParameters;
import com.elnelio.data.TiaoXi;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserIM;
import com.elnelio.data.UserInfo;
import com.elnelio.data.Version;
import com.elnelio.lib.ChatEmotion;
import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Env;
import com.elnelio.lib.FileUtils;
import com.elnelio.lib.Functions;
import com.elnelio.lib.IMFunctions;
import com.elnelio.lib.Network;
import com.elnelio.service.ElneLioIMService;
import com.elnelio.service.ElneLioService;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;
import com.elnelio.widget.HdrierListView;
import com.elnelio.widget.LauncherBadge;
import com.elnelio.widget.SharePhotoAttachment;
import com.elnelio.widget.TabFragmentPagerAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen activity. onCreate builds the pager and the header, onResume checks the login
 * state and binds the services, and onPause unbinds them and clears the launcher badge. Its static
 * fields are shared with the nested fragments, which reach the progress bar, the DB helpers and
 * gson without holding a reference to the activity.
 */
public class HomeActivity extends ActionBarActivity {
    /**
     * Turns the result code of a new-version download into UI. A positive code carries the
     * downloaded APK path in msg.obj and opens it for install. The codes -100, -1, -2 and -3 each
     * show their own toast, and any other code shows the generic update-failed toast.
     */
    private static class DownloadHandler extends Handler {
        /**
         * A weak reference, so messages still queued after the activity is destroyed do not keep
         * it in memory. The same pattern is used by every Handler in this class.
         */
        private WeakReference<HomeActivity> homeActivity = null;
        /**
         * Holds the activity dereferenced for the current message only. It is overwritten at the
         * start of each handleMessage, so it must not be read outside that call.
         */
        private HomeActivity theHomeActivity = null;

        public DownloadHandler(HomeActivity homeActivity) {
            this.homeActivity = new WeakReference<HomeActivity>(homeActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            theHomeActivity = this.homeActivity.get();
            // A cleared reference or a finishing activity drops the message silently, because
            // starting an activity or showing a toast on a dead context would fail or leak.
            if (theHomeActivity != null) {
                if (!theHomeActivity.isFinishing()) {
                    // Only a positive result means a finished download. The path comes from the
                    // newApkFilePath argument that the download callback passes as msg.obj.
                    if (msg.what > 0) {
                        String filePath = (String) msg.obj;
                        // A positive code with an empty path is still treated as a failure, so no
                        // install intent is built from an empty file path.
                        if (!Functions.isStringEmpty(filePath)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
                            theHomeActivity.startActivity(intent);
                        } else {
                            Toast.makeText(theHomeActivity, "更新版本失败", Toast.LENGTH_LONG).show();
                        }
                    } else if (msg.what == -100) {
                        Toast.makeText(theHomeActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -1) {
                        // A result of -1 means nothing newer exists. The toast includes the
                        // installed version name read through Env, for example "V2.3" followed by
                        // the up-to-date message.
                        Toast.makeText(theHomeActivity, "V" + Env.getVersionName(theHomeActivity) + "已是最新版本，无需升级", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -2) {
                        // A result of -2 reports that a download is already running, so a second
                        // request does not start another one.
                        Toast.makeText(theHomeActivity, "正在下载中...", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -3) {
                        Toast.makeText(theHomeActivity, "下载失败，下载文件错误", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theHomeActivity, "更新版本失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * The explore page: a fixed menu of rows that each open another screen, with number badges for
     * new QA items, promotions and privacy items. The badge counts come from dbSysNofitication and
     * are refreshed by eInitHandler when the page is created, when a child screen returns, and
     * from the activity's service callbacks.
     */
    public static class ExploreFragment extends Fragment {
        private LinearLayout shareLinearLayout = null;
        private LinearLayout qaLinearLayout = null;
        private LinearLayout promotionLinearLayout = null;
        private LinearLayout xLinearLayout = null;
        private LinearLayout startupLinearLayout = null;
        private LinearLayout privacyLinearLayout = null;
        private LinearLayout settingLinearLayout = null;
        private LinearLayout sysLinearLayout = null;

        private TextView qaAlertTextView = null;
        private TextView promotionNewNumsTextView = null;
        private TextView privacyTipTextView = null;

        /**
         * Package-visible so that the activity's service callbacks can post to it after a QA,
         * send-error or promotion sync and refresh the badges without going through the fragment's
         * lifecycle.
         */
        private InitHandler eInitHandler = new InitHandler(this);

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself; passing true would add it twice.
            View rootView = inflater.inflate(R.layout.fragment_home_explore, container, false);//关联布局文件

            // Every row and badge view is looked up once here and kept in fields so that
            // InitHandler can update the badges later without searching the tree again.
            shareLinearLayout = (LinearLayout) rootView.findViewById(R.id.homeexplore_fragment_share);
            xLinearLayout = (LinearLayout) rootView.findViewById(R.id.homeexplore_fragment_x);
            qaLinearLayout = (LinearLayout) rootView.findViewById(R.id.homeexplore_fragment_qa);
            promotionLinearLayout = (LinearLayout) rootView.findViewById(R.id.homeexplore_fragment_promotion);
            startupLinearLayout = (LinearLayout) rootView.findViewById(R.id.homeexplore_fragment_startup);
            privacyLinearLayout = (LinearLayout) rootView.findViewById(R.id.homeexplore_fragment_privacy);
            settingLinearLayout = (LinearLayout) rootView.findViewById(R.id.homeexplore_fragment_setting);
            sysLinearLayout = (LinearLayout) rootView.findViewById(R.id.homeexplore_fragment_sys);

            qaAlertTextView = (TextView) rootView.findViewById(R.id.homeexplore_fragment_qatip);
            privacyTipTextView = (TextView) rootView.findViewById(R.id.homeexplore_fragment_privacytip);
            promotionNewNumsTextView = (TextView) rootView.findViewById(R.id.homeexplore_fragment_promotionnewnums);

            shareLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ShareActivity.class);
                    startActivity(intent);
                }
            });
            xLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), XActivity.class);
                    startActivity(intent);
                }
            });
            qaLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), QAActivity.class);
                    // Started for a result with request code 1, so that returning from QA lands in
                    // this fragment's onActivityResult and the badge counts are re-read.
                    startActivityForResult(intent, 1);
                }
            });
            startupLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), StartUpActivity.class);
                    startActivity(intent);
                }
            });
            // The privacy row uses a listener class that receives this fragment, unlike the simple
            // rows, which use anonymous listeners that only start an activity.
            privacyLinearLayout.setOnClickListener(new ExplorePrivacyClickListener(this));
            settingLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                }
            });
            sysLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SysActivity.class);
                    startActivity(intent);
                }
            });
            // The promotion row also gets a listener class built with this fragment rather than an
            // inline intent.
            promotionLinearLayout.setOnClickListener(new ExplorePromotionClickListener(this));

            // The first badge refresh is posted rather than run inline, so it runs after
            // onCreateView has returned and the fragment has finished creating its view.
            eInitHandler.obtainMessage().sendToTarget();

            return rootView;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Request 1 is the QA, privacy or promotion screen. Returning also refreshes the activity's tab dots
            // through the static activity InitHandler.
            if (requestCode == 1) {
                initHandler.obtainMessage().sendToTarget();
            }

            // Any returning child screen refreshes this page's badges, whatever its request code,
            // because one of the counters may have been cleared there.
            eInitHandler.obtainMessage().sendToTarget();
        }

        /**
         * Reads three counters for the signed-in user from dbSysNofitication and shows each as a
         * capped number badge, hiding the badge when the count is zero or negative.
         */
        private static class InitHandler extends Handler {
            private WeakReference<ExploreFragment> exploreFragment = null;
            private ExploreFragment theExploreFragment = null;

            public InitHandler(ExploreFragment exploreFragment) {
                this.exploreFragment = new WeakReference<ExploreFragment>(exploreFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theExploreFragment = this.exploreFragment.get();
                if (theExploreFragment != null) {
                    // getActivity is null before attach and after detach, so a message that
                    // arrives then is skipped instead of touching views of a fragment that is not
                    // on screen.
                    if ((theExploreFragment.getActivity() == null) || theExploreFragment.getActivity().isFinishing()) {
                        return;
                    }

                    // Re-creates any DB helper that is missing or whose database is no longer OK
                    // before the counters are read, because this handler can run on its own, from
                    // a service callback.
                    initDB(theExploreFragment.getActivity());

                    // Counters are keyed by the user's primid plus a name constant, so each user
                    // on the device keeps separate badge numbers.
                    int qaNewNums = dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.syncQANew);
                    if (qaNewNums > 0) {
                        theExploreFragment.qaAlertTextView.setVisibility(View.VISIBLE);
                        // Counts above 100 are displayed as 99 to keep the badge short; for
                        // example, 150 new QA items show "99" and 7 show "7".
                        theExploreFragment.qaAlertTextView.setText(String.valueOf(qaNewNums > 100 ? 99 : qaNewNums));
                    } else {
                        theExploreFragment.qaAlertTextView.setVisibility(View.GONE);
                    }

                    int promotionNewNums = dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.notificationPromotionNewNums);
                    if (promotionNewNums > 0) {
                        theExploreFragment.promotionNewNumsTextView.setVisibility(View.VISIBLE);
                        theExploreFragment.promotionNewNumsTextView.setText(String.valueOf(promotionNewNums > 100 ? 99 : promotionNewNums));
                    } else {
                        theExploreFragment.promotionNewNumsTextView.setVisibility(View.GONE);
                    }

                    int privacyNewNums = dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.notificationExplorePrivacyNewNums);
                    if (privacyNewNums > 0) {
                        theExploreFragment.privacyTipTextView.setVisibility(View.VISIBLE);
                        theExploreFragment.privacyTipTextView.setText(String.valueOf(privacyNewNums > 100 ? 99 : privacyNewNums));
                    } else {
                        theExploreFragment.privacyTipTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The relations page: one list whose rows depend on type (friends, follows, fans, requests or
     * visitors), under a header with one entry per type, plus an A-to-Z index column for the
     * letter-sorted types. A header click sets type and posts inittHandler, which refreshes the
     * header counters, clears the new-item counter of the chosen type and posts LoadListHandler to
     * rebuild friendList from the database. Server actions on a row report through the small
     * result handlers below, each of which shows a toast and then reloads through inittHandler.
     */
    public static class FansFragment extends Fragment {
        ListView friendListView = null;
        /**
         * The rows of the current list, one map per person with the keys userprimid, name, avatar,
         * description and char. loadList replaces this field with a new list, and the adapter
         * reads the field on each call, so it always sees the latest list.
         */
        List<Map<String, Object>> friendList = new ArrayList<>();
        private FriendAdapter friendAdapter = new FriendAdapter();

        ListView indexListView = null;
        /**
         * Twenty-seven index letters: A to Z, then "#". The index touch handler converts a touch
         * position into a slot in this array, and IndexAdapter draws one cell per entry.
         */
        String[] indexs = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
        TextView indexCharTextView = null;

        int type = 0;//1好友 2关注 3粉丝 4审批 5访客

        /**
         * Page size: each load asks for offset plus the number of rows already loaded, starting
         * again from row 0.
         */
        private int offset = 100;
        /**
         * Set by LoadListHandler once a load returns fewer rows than requested (only when
         * isSyncAll is true), and reset by InittHandler whenever the list type is reloaded.
         */
        boolean isNoMoreData = false;
        /**
         * Gates the end-of-list check in LoadListHandler. InittHandler sets it to true when the
         * visitor list is opened.
         */
        boolean isSyncAll = false;

        private LinearLayout friendLinearLayout = null;
        private LinearLayout followLinearLayout = null;
        private LinearLayout fansLinearLayout = null;
        private LinearLayout requestLinearLayout = null;
        private LinearLayout visitLinearLayout = null;
        private LinearLayout elnelioLinearLayout = null;

        private TextView fansNewTextView = null;
        private TextView requestNewTextView = null;
        private TextView friendTipTextView = null;
        private TextView followTipTextView = null;
        private TextView fansTipTextView = null;
        private TextView requestTipTextView = null;
        private TextView viewedNewTextView = null;

        InittHandler inittHandler = new InittHandler(this);
        LoadListHandler loadListHandler = new LoadListHandler(this);

        /**
         * Rebuilds friendList for the current type from local tables. A begin of 0 or less starts
         * a new list; otherwise rows are appended. The callers shown here always pass begin 0 with
         * a growing count, so every load re-reads from the first row instead of fetching only the
         * next page.
         */
        private void loadList(int begin, int offset) {
            if (begin <= 0) {
                friendList = new ArrayList<Map<String, Object>>();
            }

            if (type == 2) {
                // For follows, the row's person is follow.userprimid; the fan and friend branches
                // use the fans field instead, because the other user sits in a different column of
                // the relation.
                List<Friend> follows = dbFriend.getFollowList(Setting.userAccount.primid, begin, offset, 1);
                for (Friend follow : follows) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("userprimid", follow.userprimid);

                    UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(follow.userprimid);
                    map.put("name", userInfo.username);
                    map.put("avatar", dbUserInfo.getUserAvatar(follow.userprimid, 3));
                    map.put("description", "");
                    // The user's sortkey becomes the row's "char". It drives both the letter
                    // section headers in FriendAdapter and the jump target of the index column.
                    map.put("char", userInfo.sortkey);
                    friendList.add(map);
                }
            } else if (type == 3) {
                List<Friend> fans = dbFriend.getFansList(Setting.userAccount.primid, begin, offset, 1);
                for (Friend fan : fans) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("userprimid", fan.fans);

                    UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(fan.fans);
                    map.put("name", userInfo.username);
                    map.put("avatar", dbUserInfo.getUserAvatar(fan.fans, 3));
                    map.put("char", userInfo.sortkey);

                    map.put("description", "");
                    friendList.add(map);
                }
            } else if (type == 4) {
                // Request rows take their description from the request's own content, so the
                // message the requester wrote shows under the name.
                List<FriendRequest> requests = dbFriendRequest.getListByRequest(Setting.userAccount.primid, 12, begin, offset);
                for (FriendRequest request : requests) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("userprimid", request.userprimid);

                    UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(request.userprimid);
                    map.put("name", userInfo.username);
                    map.put("avatar", dbUserInfo.getUserAvatar(request.userprimid, 3));
                    map.put("char", userInfo.sortkey);

                    map.put("description", request.content);
                    friendList.add(map);
                }
            } else if (type == 5) {
                // Visitors are listed per visit record. char is left empty because this list is
                // not grouped by letter, and the description shows the visitor's portait field.
                List<ProfileVisit> profileVisits = dbProfileVisit.getListByUserPrimid(Setting.userAccount.primid, begin, offset);
                for (ProfileVisit profileVisit : profileVisits) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("userprimid", profileVisit.visituserprimid);

                    UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(profileVisit.visituserprimid);
                    map.put("name", userInfo.username);
                    map.put("avatar", dbUserInfo.getUserAvatar(profileVisit.visituserprimid, 3));
                    map.put("char", "");
                    map.put("description", userInfo.portait);
                    friendList.add(map);
                }
            } else {
                // Any type not matched above, including the initial 0, loads the friend list, so
                // the page shows friends before a header entry is tapped.
                List<Friend> friends = dbFriend.getFriendList(Setting.userAccount.primid, begin, offset, 1);
                for (Friend friend : friends) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("userprimid", friend.fans);

                    UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(friend.fans);
                    map.put("name", userInfo.username);
                    map.put("avatar", dbUserInfo.getUserAvatar(friend.fans, 3));
                    map.put("char", userInfo.sortkey);
                    map.put("description", "");
                    friendList.add(map);
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_home_fans, container, false);//关联布局文件

            friendListView = (ListView) rootView.findViewById(R.id.homefanse_fragment_list);
            indexListView = (ListView) rootView.findViewById(R.id.homefanse_fragment_index);
            indexCharTextView = (TextView) rootView.findViewById(R.id.homefanse_fragment_indexchar);

            // The header is inflated without a parent and added as a non-selectable list header,
            // so the list rows start at position 1; the index jump below adds 1 for this reason.
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_homefans_header, null);

            friendLinearLayout = (LinearLayout) headerView.findViewById(R.id.homefans_layout_friend_outline);
            followLinearLayout = (LinearLayout) headerView.findViewById(R.id.homefans_layout_follow_outline);
            fansLinearLayout = (LinearLayout) headerView.findViewById(R.id.homefans_layout_fans_outline);
            requestLinearLayout = (LinearLayout) headerView.findViewById(R.id.homefans_layout_rquest_outline);
            visitLinearLayout = (LinearLayout) headerView.findViewById(R.id.homefans_layout_visit_outline);
            elnelioLinearLayout = (LinearLayout) headerView.findViewById(R.id.homefans_layout_elnelio_outline);

            fansNewTextView = (TextView) headerView.findViewById(R.id.homefans_layout_fansnewnums);
            requestNewTextView = (TextView) headerView.findViewById(R.id.homefans_layout_requestnewnums);
            friendTipTextView = (TextView) headerView.findViewById(R.id.homefans_layout_friendtip);
            followTipTextView = (TextView) headerView.findViewById(R.id.homefans_layout_followtip);
            fansTipTextView = (TextView) headerView.findViewById(R.id.homefans_layout_fanstip);
            requestTipTextView = (TextView) headerView.findViewById(R.id.homefans_layout_requesttip);
            viewedNewTextView = (TextView) headerView.findViewById(R.id.homefans_layout_viewednewnums);

            // The header is added before setAdapter, which older platform versions require.
            friendListView.addHeaderView(headerView, null, false);
            friendListView.setAdapter(friendAdapter);

            indexListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Maps the touch's y position to a letter slot: y divided by the column height
                    // times 27. For example, with a 540px column, a touch at y=100 gives
                    // 100/540*27 = 5, which is "F".
                    int touchIndex = (int) (event.getY() / indexListView.getHeight() * indexs.length);
                    // Clamping keeps the slot in 0..26 when a finger drags above or below the
                    // column, so indexs is never read out of range.
                    if (touchIndex < 0) {
                        touchIndex = 0;
                    } else if (touchIndex >= indexs.length) {
                        touchIndex = indexs.length - 1;
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // Lifting the finger hides the floating letter preview.
                            indexCharTextView.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            boolean isFound = false;
                            // Scans for the first row whose char equals the touched letter and
                            // scrolls it to the top. The list is already sorted by sortkey, so the
                            // first match starts that letter's section.
                            for (int j = 0; j < friendList.size(); j++) {
                                if (friendList.get(j).get("char").toString().equals(indexs[touchIndex])) {
                                    // j + 1 skips the header view, which takes list position 0
                                    // ahead of friendList's first row.
                                    friendListView.smoothScrollToPositionFromTop(j + 1, 0);
                                    isFound = true;
                                    break;
                                }
                            }

                            // The preview letter is shown only when a section exists for it, so
                            // touching an unused letter such as "Q" with no Q names shows nothing
                            // and does not scroll.
                            if (isFound) {
                                indexCharTextView.setText(indexs[touchIndex]);
                                indexCharTextView.setVisibility(View.VISIBLE);
                            } else {
                                indexCharTextView.setVisibility(View.GONE);
                            }
                            break;
                    }
                    // Returning true consumes every touch on the index column, so the column's own
                    // list never scrolls or registers item clicks.
                    return true;
                }
            });

            indexListView.setAdapter(new IndexAdapter());

            friendLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each header entry sets the type first, because InittHandler and loadList
                    // read it; then it shows the shared progress bar and posts a full reload from
                    // the first page.
                    type = 1;
                    progressBar.setVisibility(View.VISIBLE);
                    inittHandler.obtainMessage().sendToTarget();
                }
            });

            followLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    type = 2;
                    progressBar.setVisibility(View.VISIBLE);
                    inittHandler.obtainMessage().sendToTarget();
                }
            });

            fansLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    type = 3;
                    progressBar.setVisibility(View.VISIBLE);
                    inittHandler.obtainMessage().sendToTarget();
                }
            });

            requestLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    type = 4;
                    progressBar.setVisibility(View.VISIBLE);
                    inittHandler.obtainMessage().sendToTarget();
                }
            });

            visitLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    type = 5;
                    progressBar.setVisibility(View.VISIBLE);
                    inittHandler.obtainMessage().sendToTarget();
                }
            });

            // Loads more rows and fetches the friend list from the server when scrolling stops
            // at the end.
            friendListView.setOnScrollListener(new FansScrollListener(this));

            elnelioLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProfileSysActivity.class);
                    intent.putExtra("id", 10000);
                    startActivity(intent);
                }
            });

            // Initial load for the default type 0, which loadList treats as the friend list.
            inittHandler.obtainMessage().sendToTarget();

            return rootView;
        }

        /**
         * Reports the outcome of approving a friend request: 1 is success, -100 is a network error
         * and anything else is a failure. It always reloads the list through inittHandler and
         * hides the shared progress bar.
         */
        static class ApproveHandler extends Handler {
            private WeakReference<FansFragment> fansFragment = null;
            private FansFragment theFansFragment = null;

            public ApproveHandler(FansFragment fansFragment) {
                this.fansFragment = new WeakReference<FansFragment>(fansFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theFansFragment = this.fansFragment.get();
                if (theFansFragment != null) {
                    // The same attach check as the other handlers: a result that arrives after the
                    // fragment left its activity is dropped, and so is the list reload.
                    if ((theFansFragment.getActivity() == null) || theFansFragment.getActivity().isFinishing()) {
                        return;
                    }

                    if (msg.what == 1) {
                        Toast.makeText(theFansFragment.getActivity(), "成功通过好友请求", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(theFansFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theFansFragment.getActivity(), "通过好友请求失败", Toast.LENGTH_LONG).show();
                    }

                    theFansFragment.inittHandler.obtainMessage().sendToTarget();
                    // progressBar is a static field of the activity, shared by every page; any
                    // handler that finishes work hides it, whichever page showed it.
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Reports the outcome of blocking a user. On success it also re-initialises the static
         * shareFragment, so the feed is reloaded from the database along with this list.
         */
        static class BlockHandler extends Handler {
            private WeakReference<FansFragment> fansFragment = null;
            private FansFragment theFansFragment = null;

            public BlockHandler(FansFragment fansFragment) {
                this.fansFragment = new WeakReference<FansFragment>(fansFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theFansFragment = this.fansFragment.get();
                if (theFansFragment != null) {
                    if ((theFansFragment.getActivity() == null) || theFansFragment.getActivity().isFinishing()) {
                        return;
                    }

                    if (msg.what == 1) {
                        shareFragment.initHandler.obtainMessage().sendToTarget();

                        Toast.makeText(theFansFragment.getActivity(), "成功加入黑名单", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(theFansFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theFansFragment.getActivity(), "加入黑名单失败", Toast.LENGTH_LONG).show();
                    }

                    theFansFragment.inittHandler.obtainMessage().sendToTarget();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Reports the outcome of unfollowing. On success the share feed is re-initialised as well,
         * as in BlockHandler.
         */
        static class CancelHandler extends Handler {
            private WeakReference<FansFragment> fansFragment = null;
            private FansFragment theFansFragment = null;

            public CancelHandler(FansFragment fansFragment) {
                this.fansFragment = new WeakReference<FansFragment>(fansFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theFansFragment = this.fansFragment.get();
                if (theFansFragment != null) {
                    if ((theFansFragment.getActivity() == null) || theFansFragment.getActivity().isFinishing()) {
                        return;
                    }

                    if (msg.what == 1) {
                        shareFragment.initHandler.obtainMessage().sendToTarget();

                        Toast.makeText(theFansFragment.getActivity(), "成功取消关注", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(theFansFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theFansFragment.getActivity(), "取消关注失败", Toast.LENGTH_LONG).show();
                    }

                    theFansFragment.inittHandler.obtainMessage().sendToTarget();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Reports the outcome of deleting a visitor record. On success it redraws the current rows
         * if any remain and posts a full init if the list is empty; in every case it then posts a
         * full init again.
         */
        static class DeleteVisitHandler extends Handler {
            private WeakReference<FansFragment> fansFragment = null;
            private FansFragment theFansFragment = null;

            public DeleteVisitHandler(FansFragment fansFragment) {
                this.fansFragment = new WeakReference<FansFragment>(fansFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theFansFragment = this.fansFragment.get();
                if (theFansFragment != null) {
                    if ((theFansFragment.getActivity() == null) || theFansFragment.getActivity().isFinishing()) {
                        return;
                    }

                    if (msg.what == 1) {
                        // The check uses the rows already in memory; the deletion itself is not
                        // removed from friendList here, so the reload posted below is what drops
                        // the row.
                        if (theFansFragment.friendList.size() > 0) {
                            theFansFragment.friendAdapter.notifyDataSetChanged();
                        } else {
                            theFansFragment.inittHandler.obtainMessage().sendToTarget();
                        }

                        Toast.makeText(theFansFragment.getActivity(), "成功删除访客", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(theFansFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theFansFragment.getActivity(), "删除访客失败", Toast.LENGTH_LONG).show();
                    }

                    theFansFragment.inittHandler.obtainMessage().sendToTarget();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Reports the outcome of following a user and reloads the list through inittHandler.
         */
        static class FollowHandler extends Handler {
            private WeakReference<FansFragment> fansFragment = null;
            private FansFragment theFansFragment = null;

            public FollowHandler(FansFragment fansFragment) {
                this.fansFragment = new WeakReference<FansFragment>(fansFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theFansFragment = this.fansFragment.get();
                if (theFansFragment != null) {
                    if ((theFansFragment.getActivity() == null) || theFansFragment.getActivity().isFinishing()) {
                        return;
                    }

                    if (msg.what == 1) {
                        Toast.makeText(theFansFragment.getActivity(), "成功关注", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(theFansFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theFansFragment.getActivity(), "关注失败", Toast.LENGTH_LONG).show();
                    }

                    theFansFragment.inittHandler.obtainMessage().sendToTarget();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Binds friendList rows for the current type. The view fields are scratch slots reassigned
         * on every getView call, so after binding they hold the views of the row bound most
         * recently, not of any fixed row.
         */
        class FriendAdapter extends BaseAdapter {
            /**
             * Two references to the enclosing fragment; both point to the same instance.
             */
            final FansFragment fragment = FansFragment.this;
            final FansFragment fansFragment = FansFragment.this;
            private ImageView thumbImageView = null;
            private TextView nameTextView = null;
            private TextView descriptionTextView = null;
            private LinearLayout linearLayout = null;
            private TextView charTextView = null;
            private Button approveButton = null;

            @Override
            public int getCount() {
                return friendList.size();
            }

            @Override
            public Object getItem(int position) {
                return friendList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Recycled row views are reused, so every view below is reset for this row on each
                // call instead of only when inflated.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_home_fans, parent, false);
                }

                thumbImageView = (ImageView) convertView.findViewById(R.id.homefans_layout_thumb);
                nameTextView = (TextView) convertView.findViewById(R.id.homefans_layout_name);
                descriptionTextView = (TextView) convertView.findViewById(R.id.homefans_layout_description);
                charTextView = (TextView) convertView.findViewById(R.id.homefans_layout_char);
                linearLayout = (LinearLayout) convertView.findViewById(R.id.homefans_layout_outline);

                approveButton = (Button) convertView.findViewById(R.id.homefans_layout_approvebtn);

                // Avatars load asynchronously through the shared image loader with the shared
                // display options, so a recycled row can briefly show the previous avatar.
                Setting.imageLoader.displayImage(friendList.get(position).get("avatar").toString(), thumbImageView, Setting.displayImageOptions);
                nameTextView.setText(friendList.get(position).get("name").toString());
                descriptionTextView.setText(friendList.get(position).get("description").toString());

                // Fans, requests and visitors are not letter-sorted, so their rows never show a
                // section letter.
                if (type == 5 || type == 4 || type == 3) {
                    charTextView.setVisibility(View.GONE);
                } else {
                    // A letter header appears on the first row and wherever the char changes from
                    // the row before. For example, chars A, A, B give headers on rows 0 and 2. The
                    // position == 0 test comes first so position - 1 is never read at the top.
                    if ((position == 0) || (!friendList.get(position).get("char").toString().equals(friendList.get(position - 1).get("char").toString()))) {
                        charTextView.setVisibility(View.VISIBLE);
                        // An empty sortkey is shown under "#", matching the last entry of the
                        // index column.
                        if (friendList.get(position).get("char").toString().equals("")) {
                            charTextView.setText("#");
                        } else {
                            charTextView.setText(friendList.get(position).get("char").toString());
                        }
                    } else {
                        charTextView.setVisibility(View.GONE);
                    }
                }

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On the request list a tap first shows a toast; it opens the profile only
                        // when the approveButton field's view is not visible.
                        if (type == 4) {
                            Toast.makeText(getActivity(), "好友审批结束后才可以查看", Toast.LENGTH_LONG).show();

                            if (approveButton.getVisibility() == View.VISIBLE) {
                                return;
                            }
                        }

                        Intent intent = new Intent(getActivity(), ProfileActivity.class);
                        // The profile screen receives the row's userprimid parsed back to an int,
                        // because the map stores values as Objects.
                        intent.putExtra("id", Functions.getInteger(friendList.get(position).get("userprimid").toString()));

                        startActivity(intent);
                    }
                });

                // The row menu; its options depend on the list type.
                linearLayout.setOnLongClickListener(new HomeActivity$FansFragment$FriendAdapter$2(this, position));

                // The approve button is shown only on the request list; every other type hides it,
                // because the row layout is shared by all types.
                if (type != 4) {
                    approveButton.setVisibility(View.GONE);
                } else {
                    approveButton.setVisibility(View.VISIBLE);
                }

                approveButton.setOnClickListener(new View.OnClickListener() {
                    // Each approve listener owns its ApproveHandler, created during getView on the
                    // main thread, so the server callback's result is delivered on that thread.
                    private ApproveHandler approveHandler = new ApproveHandler(FansFragment.this);

                    @Override
                    public void onClick(View v) {
                        // Approves in place; ApproveHandler reports and reloads the list.
                        final int userPrimid = Functions.getInteger(friendList.get(position).get("userprimid").toString());
                        progressBar.setVisibility(View.VISIBLE);
                        // SyncFans talks to the server at Setting.homeURL with Setting.encoding;
                        // approve starts the request and reports through the callback registered
                        // next.
                        SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, getActivity());
                        syncFans.approve(Setting.userAccount.primid, userPrimid);
                        syncFans.setOnApproveCallBack(new SyncFans.ApproveCallBack() {
                            @Override
                            public void OnApproveCallBack(int result, Friend friend, UserIM userIM) {
                                if (result == 1) {
                                    List<Friend> friends = new ArrayList<Friend>();
                                    // Loads the relation in both directions, from this user to the
                                    // other and back, so the IM payload carries both Friend
                                    // records.
                                    friends.add(dbFriend.getInfoArr(Setting.userAccount.primid, userPrimid));
                                    friends.add(dbFriend.getInfoArr(userPrimid, Setting.userAccount.primid));
                                    try {
                                        // The pair is serialised with gson and sent to userIM as a
                                        // fans-approve IM message built by IMFunctions.
                                        // iElneLioIMService is the static proxy that is set when
                                        // the IM service connects. A RemoteException is printed,
                                        // and the UI result below is still posted.
                                        iElneLioIMService.iSendMessage(iElneLioIMService.iNewSendMessage(userIM, IMFunctions.getFansApprove(gson.toJson(friends))));
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The server result becomes msg.what, so ApproveHandler picks its
                                // toast from 1, -100 or another code.
                                approveHandler.obtainMessage(result).sendToTarget();
                            }
                        });
                    }
                });

                return convertView;
            }
        }

        /**
         * Reports the outcome of ignoring a friend request, then reloads the list and hides the
         * progress bar.
         */
        static class IgnoreHandler extends Handler {
            private WeakReference<FansFragment> fansFragment = null;
            private FansFragment theFansFragment = null;

            public IgnoreHandler(FansFragment fansFragment) {
                this.fansFragment = new WeakReference<FansFragment>(fansFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theFansFragment = this.fansFragment.get();
                if (theFansFragment != null) {
                    if ((theFansFragment.getActivity() == null) || theFansFragment.getActivity().isFinishing()) {
                        return;
                    }

                    if (msg.what == 1) {
                        Toast.makeText(theFansFragment.getActivity(), "成功忽略好友请求", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(theFansFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theFansFragment.getActivity(), "忽略好友请求失败", Toast.LENGTH_LONG).show();
                    }

                    theFansFragment.inittHandler.obtainMessage().sendToTarget();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Draws the static index column, one text cell per entry of indexs; touches are handled by
         * the list's touch listener, not by this adapter.
         */
        class IndexAdapter extends BaseAdapter {
            private TextView indexTextView = null;

            @Override
            public int getCount() {
                return indexs.length;
            }

            @Override
            public Object getItem(int position) {
                return indexs[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layer_home_index, parent, false);
                }

                indexTextView = (TextView) convertView.findViewById(R.id.homeindex_layer_index);
                indexTextView.setText(indexs[position]);

                return convertView;
            }
        }

        /**
         * Refreshes the relation header for the current type and then reloads the list. It shows
         * the new-fans and new-requests badges, shows the count tip of the selected type, zeroes
         * the "new" counter of the tab being viewed, sets the friend tip text and shows the index
         * column only for letter-sorted types.
         */
        static class InittHandler extends Handler {
            private WeakReference<FansFragment> fansFragment = null;
            private FansFragment theFansFragment = null;

            public InittHandler(FansFragment fansFragment) {
                this.fansFragment = new WeakReference<FansFragment>(fansFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theFansFragment = this.fansFragment.get();
                if (theFansFragment != null) {
                    if ((theFansFragment.getActivity() == null) || theFansFragment.getActivity().isFinishing()) {
                        return;
                    }

                    // The fans and requests badges are set here first; the type-specific blocks
                    // below may then clear them when their tab is the one being viewed.
                    int fansNew = dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.notificationFansNew);
                    if (fansNew > 0) {
                        theFansFragment.fansNewTextView.setText(String.valueOf(fansNew > 100 ? 99 : fansNew));
                        theFansFragment.fansNewTextView.setVisibility(View.VISIBLE);
                    } else {
                        theFansFragment.fansNewTextView.setVisibility(View.GONE);
                    }

                    int requestNew = dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.notificationRequestNew);
                    if (requestNew > 0) {
                        theFansFragment.requestNewTextView.setText(String.valueOf(requestNew > 100 ? 99 : requestNew));
                        theFansFragment.requestNewTextView.setVisibility(View.VISIBLE);
                    } else {
                        theFansFragment.requestNewTextView.setVisibility(View.GONE);
                    }

                    // The follow tip shows the account's follow count only while the follow list
                    // is open; other types hide it.
                    if (theFansFragment.type == 2) {
                        theFansFragment.followTipTextView.setText(String.valueOf(Setting.userAccount.follownums));
                        theFansFragment.followTipTextView.setVisibility(View.VISIBLE);
                    } else {
                        theFansFragment.followTipTextView.setVisibility(View.GONE);
                    }

                    if (theFansFragment.type == 3) {
                        // Opening the fans list marks new fans as seen: the counter is set to 0 in
                        // the database and the badge is hidden, but only if the badge was showing.
                        if (theFansFragment.fansNewTextView.getVisibility() == View.VISIBLE) {
                            dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationFansNew, 0);
                            theFansFragment.fansNewTextView.setVisibility(View.GONE);
                        }
                        theFansFragment.fansTipTextView.setText(String.valueOf(Setting.userAccount.fansnums));
                        theFansFragment.fansTipTextView.setVisibility(View.VISIBLE);
                    } else {
                        // For other types the counter is read again and the badge shown if
                        // positive; there is no hide branch because the first block above already
                        // hid it when the count was zero.
                        int nums = dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.notificationFansNew);
                        if (nums > 0) {
                            theFansFragment.fansNewTextView.setText(String.valueOf(nums > 100 ? 99 : nums));
                            theFansFragment.fansNewTextView.setVisibility(View.VISIBLE);
                        }
                        theFansFragment.fansTipTextView.setVisibility(View.GONE);
                    }

                    if (theFansFragment.type == 4) {
                        // Opening the request list likewise zeroes the request counter and hides
                        // its badge.
                        if (theFansFragment.requestNewTextView.getVisibility() == View.VISIBLE) {
                            dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationRequestNew, 0);
                            theFansFragment.requestNewTextView.setVisibility(View.GONE);
                        }
                        // The request tip shows a count that DBFriendRequest computes from the
                        // user's primid and the fixed arguments 12 and -11.
                        theFansFragment.requestTipTextView.setText(String.valueOf(dbFriendRequest.getNumsByRequest(Setting.userAccount.primid, 12, -11)));
                        theFansFragment.requestTipTextView.setVisibility(View.VISIBLE);
                    } else {
                        int nums = dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.notificationRequestNew);
                        if (nums > 0) {
                            theFansFragment.requestNewTextView.setText(String.valueOf(nums > 100 ? 99 : nums));
                            theFansFragment.requestNewTextView.setVisibility(View.VISIBLE);
                        } else {
                            theFansFragment.requestNewTextView.setVisibility(View.GONE);
                        }
                        theFansFragment.requestTipTextView.setVisibility(View.GONE);
                    }

                    if (theFansFragment.type == 5) {
                        // The visitor list is the type that sets isSyncAll, which lets
                        // LoadListHandler mark the end of the list when a load comes back short.
                        theFansFragment.isSyncAll = true;

                        if (theFansFragment.viewedNewTextView.getVisibility() == View.VISIBLE) {
                            // Opening the visitor list zeroes the profile-visit counter and hides
                            // its badge; for other types the badge is re-read below.
                            dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationProfileVisitNewNums, 0);
                            theFansFragment.viewedNewTextView.setVisibility(View.GONE);
                        }
                    } else {
                        int nums = dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.notificationProfileVisitNewNums);
                        if (nums > 0) {
                            theFansFragment.viewedNewTextView.setText(String.valueOf(nums > 100 ? 99 : nums));
                            theFansFragment.viewedNewTextView.setVisibility(View.VISIBLE);
                        } else {
                            theFansFragment.viewedNewTextView.setVisibility(View.GONE);
                        }
                    }

                    // On the friend list the tip shows the friend count. Elsewhere it shows the
                    // lose-contact-after-two-weeks notice, unless the user's lockfriend setting is
                    // 1, in which case it is blank.
                    if (theFansFragment.type == 1) {
                        theFansFragment.friendTipTextView.setText(String.valueOf(Setting.userAccount.friendnums));
                    } else {
                        if (Setting.userInfo.lockfriend != 1) {
                            theFansFragment.friendTipTextView.setText("两周不联系将失联");
                        } else {
                            theFansFragment.friendTipTextView.setText("");
                        }
                    }

                    // Fans, requests and visitors are unsorted, so the index column is hidden for
                    // them and shown for friends and follows.
                    if (theFansFragment.type == 3 || theFansFragment.type == 4 || theFansFragment.type == 5) {
                        theFansFragment.indexListView.setVisibility(View.GONE);
                    } else {
                        theFansFragment.indexListView.setVisibility(View.VISIBLE);
                    }

                    // End-of-data is reset before the new type loads; otherwise a short previous
                    // list would block loading more rows in the new one.
                    theFansFragment.isNoMoreData = false;
                    theFansFragment.loadListHandler.obtainMessage(0).sendToTarget();
                }
            }
        }

        /**
         * Loads the list from row 0 with a count of offset + msg.what, where msg.what is the
         * number of rows already shown. For example, the first load (what 0) asks for 100 rows,
         * and a later load with 100 rows shown asks for 200.
         */
        static class LoadListHandler extends Handler {
            private WeakReference<FansFragment> fansFragment = null;
            private FansFragment theFansFragment = null;

            public LoadListHandler(FansFragment fansFragment) {
                this.fansFragment = new WeakReference<FansFragment>(fansFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theFansFragment = this.fansFragment.get();
                if (theFansFragment != null) {
                    if ((theFansFragment.getActivity() == null) || theFansFragment.getActivity().isFinishing()) {
                        return;
                    }

                    theFansFragment.loadList(0, theFansFragment.offset + msg.what);
                    // A short result means the table is exhausted, but it only counts as the end
                    // when isSyncAll is set; otherwise more rows may still arrive from the server.
                    if ((theFansFragment.friendList.size() < theFansFragment.offset + msg.what) && theFansFragment.isSyncAll) {
                        theFansFragment.isNoMoreData = true;
                    }

                    // The adapter is notified after friendList is replaced, because getCount and
                    // getView read the field directly.
                    theFansFragment.friendAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Reports the outcome of changing the lose-contact lock. Success shows no toast, because
         * the refreshed friend tip already reflects the new setting.
         */
        static class LockFriendHandler extends Handler {
            private WeakReference<FansFragment> fansFragment = null;
            private FansFragment theFansFragment = null;

            public LockFriendHandler(FansFragment fansFragment) {
                this.fansFragment = new WeakReference<FansFragment>(fansFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theFansFragment = this.fansFragment.get();
                if (theFansFragment != null) {
                    if ((theFansFragment.getActivity() == null) || theFansFragment.getActivity().isFinishing()) {
                        return;
                    }

                    if (msg.what != 1) {
                        if (msg.what == -100) {
                            Toast.makeText(theFansFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(theFansFragment.getActivity(), "设置失联失败", Toast.LENGTH_LONG).show();
                        }
                    }

                    theFansFragment.inittHandler.obtainMessage().sendToTarget();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Reports the outcome of refusing a friend request, then reloads the list and hides the
         * progress bar.
         */
        static class RefuseHandler extends Handler {
            private WeakReference<FansFragment> fansFragment = null;
            private FansFragment theFansFragment = null;

            public RefuseHandler(FansFragment fansFragment) {
                this.fansFragment = new WeakReference<FansFragment>(fansFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theFansFragment = this.fansFragment.get();
                if (theFansFragment != null) {
                    if ((theFansFragment.getActivity() == null) || theFansFragment.getActivity().isFinishing()) {
                        return;
                    }

                    if (msg.what == 1) {
                        Toast.makeText(theFansFragment.getActivity(), "成功拒绝好友请求", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(theFansFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theFansFragment.getActivity(), "拒绝好友请求失败", Toast.LENGTH_LONG).show();
                    }

                    theFansFragment.inittHandler.obtainMessage().sendToTarget();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Reports the outcome of removing a fan, then reloads the list and hides the progress bar.
         */
        static class RemoveFansHandler extends Handler {
            private WeakReference<FansFragment> fansFragment = null;
            private FansFragment theFansFragment = null;

            public RemoveFansHandler(FansFragment fansFragment) {
                this.fansFragment = new WeakReference<FansFragment>(fansFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theFansFragment = this.fansFragment.get();
                if (theFansFragment != null) {
                    if ((theFansFragment.getActivity() == null) || theFansFragment.getActivity().isFinishing()) {
                        return;
                    }

                    if (msg.what == 1) {
                        Toast.makeText(theFansFragment.getActivity(), "成功删除粉丝", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(theFansFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theFansFragment.getActivity(), "删除粉丝失败", Toast.LENGTH_LONG).show();
                    }

                    theFansFragment.inittHandler.obtainMessage().sendToTarget();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Handles a server sync of the list. On success msg.obj carries an Integer row count that
         * is forwarded as msg.what to LoadListHandler; failures only show a toast. Either way the
         * progress bar is hidden.
         */
        static class SyncHandler extends Handler {
            private WeakReference<FansFragment> fansFragment = null;
            private FansFragment theFansFragment = null;

            public SyncHandler(FansFragment fansFragment) {
                this.fansFragment = new WeakReference<FansFragment>(fansFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theFansFragment = this.fansFragment.get();
                if (theFansFragment != null) {
                    if ((theFansFragment.getActivity() == null) || theFansFragment.getActivity().isFinishing()) {
                        return;
                    }

                    if (msg.what == 1) {
                        // (int) msg.obj unboxes the object, so the sender must put an Integer in
                        // obj; any other type would throw here.
                        theFansFragment.loadListHandler.obtainMessage((int) msg.obj).sendToTarget();
                    } else if (msg.what == -100) {
                        Toast.makeText(theFansFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theFansFragment.getActivity(), "获得好友列表失败 ", Toast.LENGTH_LONG).show();
                    }

                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Reports the outcome of marking a friend as lost contact, then reloads the list and hides
         * the progress bar.
         */
        static class UnIsFriendHandler extends Handler {
            private WeakReference<FansFragment> fansFragment = null;
            private FansFragment theFansFragment = null;

            public UnIsFriendHandler(FansFragment fansFragment) {
                this.fansFragment = new WeakReference<FansFragment>(fansFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theFansFragment = this.fansFragment.get();
                if (theFansFragment != null) {
                    if ((theFansFragment.getActivity() == null) || theFansFragment.getActivity().isFinishing()) {
                        return;
                    }

                    if (msg.what == 1) {
                        Toast.makeText(theFansFragment.getActivity(), "成功失联", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(theFansFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theFansFragment.getActivity(), "失联失败", Toast.LENGTH_LONG).show();
                    }

                    theFansFragment.inittHandler.obtainMessage().sendToTarget();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the connection-error icon in the header when msg.what is -1 and hides it otherwise;
     * the IM callback's networkStatus posts 1 or -1.
     */
    private static class IMConnectedHandler extends Handler {
        private WeakReference<HomeActivity> homeActivity = null;
        private HomeActivity theHomeActivity = null;

        public IMConnectedHandler(HomeActivity homeActivity) {
            this.homeActivity = new WeakReference<HomeActivity>(homeActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            theHomeActivity = this.homeActivity.get();
            if (theHomeActivity != null) {
                if (!theHomeActivity.isFinishing()) {
                    if (msg.what == -1) {
                        theHomeActivity.connectionErrorImageView.setVisibility(View.VISIBLE);
                    } else {
                        theHomeActivity.connectionErrorImageView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The chat page: one row per IM dialog of the signed-in user, with the latest message as a
     * preview. initHandler resets paging and posts LoadListHandler, which rebuilds imMessageList
     * from dbIMDialog and dbIMMessage; scrolling to the end asks for more.
     */
    public static class IMFragment extends Fragment {
        private ListView listView = null;
        private TextView notFoundTextView = null;

        IMAdapter imAdapter = new IMAdapter();
        /**
         * One map per dialog with the preview fields, display name, avatar, chat IM id, counts,
         * the dialog primid and parentid; IMAdapter reads the values back with toString.
         */
        List<Map<String, Object>> imMessageList = new ArrayList<>();

        InitHandler initHandler = new InitHandler(this);
        LoadListHandler loadListHandler = new LoadListHandler(this);

        private int offset = 100;
        boolean isNoMoreData = false;

        /**
         * Rebuilds the dialog list for the signed-in user; a begin of 0 or less starts a new list.
         * It calls initDB itself because it reads several helpers and can run on its own from a
         * handler.
         */
        private void loadList(int begin, int offset) {
            if (begin <= 0) {
                imMessageList = new ArrayList<>();
            }

            initDB(getActivity());

            List<IMDialog> dialogs = dbIMDialog.getListByUserPrimid(Setting.userAccount.primid, 1,
                    begin, offset, 1);

            for (IMDialog dialog : dialogs) {
                // Each dialog is paired with its latest message, which supplies the preview
                // content, type codes and read and send flags; the time shown is the dialog's
                // updatetime, not the message's.
                IMMessage imMessage = dbIMMessage.getLatestByDialog(dialog.primid);
                Map<String, Object> map = new HashMap<>();

                map.put("id", imMessage.id);
                map.put("content", imMessage.content);
                map.put("messagetype", imMessage.messagetype);
                map.put("contenttype", imMessage.contenttype);

                map.put("updatetime", dialog.updatetime);
                map.put("read", imMessage.read);
                map.put("send", imMessage.send);

                // The name falls back in three steps: the cached user name, then an id taken from
                // the message's chat IM user id, then the parentid itself. For example, with no
                // cached name and no chat id, parentid 10234 is shown as "10234".
                String name = dbUserInfo.getUserName(dialog.parentid);
                if (Functions.isStringEmpty(name)) {
                    name = IMFunctions.getIdByIMUserId(imMessage.chatimuserid);
                }

                if (Functions.isStringEmpty(name)) {
                    name = String.valueOf(dialog.parentid);
                }

                map.put("name", name);
                map.put("thumb", dbUserInfo.getUserAvatar(dialog.parentid, 3));//头像

                String chatIMUserId = imMessage.chatimuserid;
                // When the message has no chat IM id, it is resolved through the dialog partner's
                // account type and UserIM record, so the row still knows whom to chat with.
                if (Functions.isStringEmpty(chatIMUserId)) {
                    UserAccount userAccount = dbUserAccount.getInfoByPrimid(dialog.parentid);
                    UserIM userIM = dbUserIM.getInfoArr(userAccount.type, dialog.parentid);
                    chatIMUserId = userIM.userid;
                }

                map.put("chatimuserid", chatIMUserId);//im账号id

                // newnums drives the unread badge in IMAdapter; nums, dialog and parentid are
                // stored for the row listeners built with the adapter.
                map.put("newnums", dialog.newnums);//新消息数量
                map.put("nums", dialog.nums);//消息数量
                map.put("dialog", dialog.primid);//对话id
                map.put("parentid", dialog.parentid);//父id
                imMessageList.add(map);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_home_im, container, false);//关联布局文件

            listView = (ListView) rootView.findViewById(R.id.homeim_fragment_list);
            notFoundTextView = (TextView) rootView.findViewById(R.id.homeim_fragment_notfound);

            listView.setAdapter(imAdapter);
            // With the empty view set, the not-found text is shown automatically whenever the
            // adapter has no rows.
            listView.setEmptyView(notFoundTextView);

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Loads more when scrolling stops at the end, like the fans list; msg.what is
                    // the row count already loaded.
                    int totalItemCount = view.getCount();
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && (view.getLastVisiblePosition() >= totalItemCount - 1) && totalItemCount > 0) {
                        if (!isNoMoreData) {
                            progressBar.setVisibility(View.VISIBLE);
                            loadListHandler.obtainMessage(totalItemCount).sendToTarget();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            // The first load is posted rather than run inline, so it runs after the view has been
            // returned.
            initHandler.obtainMessage().sendToTarget();

            return rootView;
        }

        /**
         * Binds dialog rows: avatar, name, short date, unread badge and a one-line description
         * derived from the latest message's type codes. The view fields are reassigned for each
         * row bound.
         */
        class IMAdapter extends BaseAdapter {
            final IMFragment fragment = IMFragment.this;
            private LinearLayout outlineLinearLayout = null;
            private ImageView avatarImageView = null;
            private TextView notificationTextView = null;
            private TextView nameTextView = null;
            private TextView createtimeTextView = null;
            private TextView descriptionTextView = null;

            @Override
            public int getCount() {
                return imMessageList.size();
            }

            @Override
            public Object getItem(int position) {
                return imMessageList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {//这里是展示多个聊天框的样式
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_home_im, parent, false);
                }

                outlineLinearLayout = (LinearLayout) convertView.findViewById(R.id.homeim_layout_outline);
                avatarImageView = (ImageView) convertView.findViewById(R.id.homeim_layout_avatar);
                notificationTextView = (TextView) convertView.findViewById(R.id.homeim_layout_newnums);
                nameTextView = (TextView) convertView.findViewById(R.id.homeim_layout_name);
                createtimeTextView = (TextView) convertView.findViewById(R.id.homeim_layout_createtime);
                descriptionTextView = (TextView) convertView.findViewById(R.id.homeim_layout_description);
                // Click and long-click listeners are created per bind with this adapter and the
                // row position, so a recycled view always acts on the row it currently shows.
                outlineLinearLayout.setOnClickListener(new IMAdapterItemClickListener(this, position));
                outlineLinearLayout.setOnLongClickListener(new IMAdapterLongClickListener(this, position));

                // The unread count is parsed back from the map; counts above 100 show 99, for
                // example 250 becomes "99".
                int newNums = Functions.getInteger(imMessageList.get(position).get("newnums").toString());
                if (newNums > 0) {
                    notificationTextView.setVisibility(View.VISIBLE);
                    notificationTextView.setText(String.valueOf(newNums > 100 ? 99 : newNums));
                } else {
                    notificationTextView.setVisibility(View.GONE);
                }

                Setting.imageLoader.displayImage(imMessageList.get(position).get("thumb").toString(), avatarImageView, Setting.displayImageOptions);
                nameTextView.setText(imMessageList.get(position).get("name").toString());

                createtimeTextView.setText(Functions.getShortDay(imMessageList.get(position).get("updatetime").toString(), true));

                // The description starts empty and is filled by message type. Any type or code
                // pair not matched stays empty, and then the raw content is used further down.
                String description = "";
                // 根据消息类型生成描述
                try {
                    if (imMessageList.get(position).get("messagetype").toString().equals("3")) {
                        // Audio previews show the play time parsed from the JSON content with
                        // gson, for example a playtime of 12 gives a label ending in "[12'']".
                        description = "语言[" + gson.fromJson(imMessageList.get(position).get("content").toString(), BXAudio.class).playtime + "'']";
                    } else if (imMessageList.get(position).get("messagetype").toString().equals("4")) {
                        description = "图片";
                    } else if (imMessageList.get(position).get("messagetype").toString().equals("2")) {
                        // TiaoXi messages show the name parsed from their JSON content inside
                        // brackets.
                        description = "调戏[" + gson.fromJson(imMessageList.get(position).get("content").toString(), TiaoXi.class).name + "]";
                    } else if (imMessageList.get(position).get("messagetype").toString().equals("5")) {
                        // This check on contenttype 1 stands apart from the else-if chain that
                        // follows; 1 matches none of the later branches, so its text is kept.
                        if (imMessageList.get(position).get("contenttype").toString().equals("1")) {
                            description = "关注了你";
                        }

                        if (imMessageList.get(position).get("contenttype").toString().equals("2")) {
                            description = "取消关注";
                        } else if (imMessageList.get(position).get("contenttype").toString().equals("3")) {
                            description = "请求加为好友";

                            // Friend-request previews append the request's own message in
                            // brackets, but only when the content is JSON with a non-empty content
                            // field; otherwise only the fixed label is shown.
                            if (Functions.isJson(imMessageList.get(position).get("content").toString())) {
                                FriendRequest friendRequest = gson.fromJson(imMessageList.get(position).get("content").toString(), FriendRequest.class);
                                if (!Functions.isStringEmpty(friendRequest.content)) {
                                    description += "[" + friendRequest.content + "]";
                                }
                            }
                        } else if (imMessageList.get(position).get("contenttype").toString().equals("4")) {
                            description = "通过好友请求";
                        } else if (imMessageList.get(position).get("contenttype").toString().equals("5")) {
                            description = "忽略好友请求";
                        } else if (imMessageList.get(position).get("contenttype").toString().equals("6")) {
                            description = "拒绝好友请求";
                        } else if (imMessageList.get(position).get("contenttype").toString().equals("7")) {
                            description = "失联";
                        } else if (imMessageList.get(position).get("contenttype").toString().equals("8")) {
                            description = "删除粉丝";
                        } else if (imMessageList.get(position).get("contenttype").toString().equals("10")) {
                            description = "锁定好友";
                        } else if (imMessageList.get(position).get("contenttype").toString().equals("11")) {
                            description = "解除锁定";
                        }
                    } else if (imMessageList.get(position).get("messagetype").toString().equals("6")) {
                        if (imMessageList.get(position).get("contenttype").toString().equals("1")) {
                            description = "查看认证信息";
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                // When no label was produced and the row has a message id, the preview falls back
                // to the raw message content.
                if (!Functions.isStringEmpty(imMessageList.get(position).get("id").toString()) &&
                        Functions.isStringEmpty(description)) {
                    description = imMessageList.get(position).get("content").toString();
                }

                // A send value of "2" marks a draft: the text gets a draft prefix and a darker
                // colour (0x333333) instead of the usual grey (0x999999).
                if (imMessageList.get(position).get("send").toString().equals("2")) {
                    description = "[草稿]" + description;
                    descriptionTextView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
                } else {
                    descriptionTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                }

                // Emotion keys in the preview are replaced by emotion images sized by
                // Setting.getEmotionSize, so stored emotion key text shows as images.
                descriptionTextView.setText(ChatEmotion.formatWithEmotion(description, Setting.getEmotions(), getActivity(), Setting.getEmotionSize(getActivity())));

                return convertView;
            }
        }

        /**
         * Resets the end-of-list flag and posts a first-page load (what 0); every refresh of the
         * chat page from the activity or the IM callback goes through here.
         */
        static class InitHandler extends Handler {
            private WeakReference<IMFragment> imFragment = null;
            private IMFragment theIMFragment = null;

            public InitHandler(IMFragment imFragment) {
                this.imFragment = new WeakReference<IMFragment>(imFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theIMFragment = this.imFragment.get();
                if (theIMFragment != null) {
                    if ((theIMFragment.getActivity() == null) || theIMFragment.getActivity().isFinishing()) {
                        return;
                    }

                    theIMFragment.isNoMoreData = false;
                    theIMFragment.loadListHandler.obtainMessage(0).sendToTarget();
                }
            }
        }

        /**
         * Loads the dialogs from row 0 with a count of offset + msg.what, then notifies the
         * adapter and hides the progress bar.
         */
        static class LoadListHandler extends Handler {
            private WeakReference<IMFragment> imFragment = null;
            private IMFragment theIMFragment = null;

            public LoadListHandler(IMFragment imFragment) {
                this.imFragment = new WeakReference<IMFragment>(imFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theIMFragment = this.imFragment.get();
                if (theIMFragment != null) {
                    if ((theIMFragment.getActivity() == null) || theIMFragment.getActivity().isFinishing()) {
                        return;
                    }

                    theIMFragment.loadList(0, theIMFragment.offset + msg.what);
                    // Unlike the fans and share lists, a short result here always marks the end,
                    // with no isSyncAll condition.
                    if (theIMFragment.imMessageList.size() < theIMFragment.offset + msg.what) {
                        theIMFragment.isNoMoreData = true;
                    }

                    theIMFragment.imAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Refreshes the activity header: one dot per tab and the user's avatar, name, id and
     * description. For each tab, a positive counter shows the dot unless that tab is the current
     * page; on the current page the counter is zeroed instead, since the user is already looking
     * at it.
     */
    private static class InitHandler extends Handler {
        private WeakReference<HomeActivity> homeActivity = null;
        private HomeActivity theHomeActivity = null;

        public InitHandler(HomeActivity homeActivity) {
            this.homeActivity = new WeakReference<HomeActivity>(homeActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            theHomeActivity = this.homeActivity.get();
            if (theHomeActivity != null) {
                if (!theHomeActivity.isFinishing()) {
                    initDB(theHomeActivity);
                    // For example, with 3 unread IM events while page 0 is open, the counter is
                    // set to 0 and no dot is shown; the same 3 while page 2 is open shows the IM
                    // dot.
                    if (dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.notificationIM) > 0) {
                        if (theHomeActivity.viewPager.getCurrentItem() != 0) {
                            theHomeActivity.imNotificationImageView.setVisibility(View.VISIBLE);
                        } else {
                            dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationIM, 0);
                        }
                    } else {
                        theHomeActivity.imNotificationImageView.setVisibility(View.GONE);
                    }

                    if (dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.notificationFeed) > 0) {
                        if (theHomeActivity.viewPager.getCurrentItem() != 1) {
                            theHomeActivity.feedNotificationImageView.setVisibility(View.VISIBLE);
                        } else {
                            dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationFeed, 0);
                        }
                    } else {
                        theHomeActivity.feedNotificationImageView.setVisibility(View.GONE);
                    }

                    if (dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.notificationFans) > 0) {
                        if (theHomeActivity.viewPager.getCurrentItem() != 2) {
                            theHomeActivity.fansNotificationImageView.setVisibility(View.VISIBLE);
                        } else {
                            dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationFans, 0);
                        }
                    } else {
                        theHomeActivity.fansNotificationImageView.setVisibility(View.GONE);
                    }

                    if (dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.notificationElnelio) > 0) {
                        if (theHomeActivity.viewPager.getCurrentItem() != 3) {
                            theHomeActivity.elnelioNotificationImageView.setVisibility(View.VISIBLE);
                        } else {
                            dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationElnelio, 0);
                        }
                    } else {
                        theHomeActivity.elnelioNotificationImageView.setVisibility(View.GONE);
                    }

                    // The header avatar, name, id and description come from the global Setting
                    // user data, so they change after Setting is updated and this handler runs
                    // again.
                    Setting.imageLoader.displayImage(Setting.getAvatar(3),
                            theHomeActivity.thumbImageView, Setting.displayImageOptionsForTopThumb);
                    theHomeActivity.nameTextView.setText(Setting.userInfo.username);
                    theHomeActivity.idTextView.setText(String.valueOf(Setting.userAccount.primid));
                    theHomeActivity.descriptionTextView.setText(Setting.userInfo.description);
                    // The notification icon is shown when notifications are switched off in
                    // Setting or the current time falls outside the notification window; the icon
                    // opens SysActivity.
                    if ((!Setting.isNotificationByTime(false)) || (!Setting.getNotification())) {
                        theHomeActivity.notificationImageView.setVisibility(View.VISIBLE);
                    } else {
                        theHomeActivity.notificationImageView.setVisibility(View.GONE);
                    }

                }
            }
        }
    }

    /**
     * Runs after a new IM message arrives: it updates the IM and fans tab dots with the same
     * show-or-zero rule as InitHandler, then refreshes the fans and chat pages so both lists show
     * the change.
     */
    private static class NewIMHandler extends Handler {
        private WeakReference<HomeActivity> homeActivity = null;
        private HomeActivity theHomeActivity = null;

        public NewIMHandler(HomeActivity homeActivity) {
            this.homeActivity = new WeakReference<HomeActivity>(homeActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            theHomeActivity = this.homeActivity.get();
            if (theHomeActivity != null) {
                if (!theHomeActivity.isFinishing()) {
                    // The IM callback that posts this message runs outside the UI, so the database
                    // helpers are checked again here before they are read.
                    initDB(theHomeActivity);

                    if (dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.notificationIM) > 0) {
                        if (theHomeActivity.viewPager.getCurrentItem() != 0) {
                            theHomeActivity.imNotificationImageView.setVisibility(View.VISIBLE);
                        } else {
                            dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationIM, 0);
                        }
                    } else {
                        theHomeActivity.imNotificationImageView.setVisibility(View.GONE);
                    }

                    if (dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.notificationFans) > 0) {
                        if (theHomeActivity.viewPager.getCurrentItem() != 2) {
                            theHomeActivity.fansNotificationImageView.setVisibility(View.VISIBLE);
                        } else {
                            dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationFans, 0);
                        }
                    } else {
                        theHomeActivity.fansNotificationImageView.setVisibility(View.GONE);
                    }

                    theHomeActivity.fansFragment.inittHandler.obtainMessage().sendToTarget();
                    theHomeActivity.imFragment.initHandler.obtainMessage().sendToTarget();
                }

            }
        }
    }

    /**
     * The share feed page. Each row combines a feed entry with its share, photos, up to five
     * comments and up to ten likes, built into parallel lists by loadList. A bottom bar lets the
     * user type a comment with emotions; the result handlers below report server actions and
     * reload the same number of rows so the scroll position keeps its content.
     */
    public static class ShareFragment extends Fragment {
        /**
         * Static, so all instances share it. Set from the DB on init and zeroed when everything
         * is marked read.
         */
        static int newNums = 0;
        ListView listView = null;
        private TextView notFoundTextView = null;

        /**
         * Five parallel lists indexed by feed row: shares, sharePhotos, shareComments and
         * shareLikes get one entry per feed in the same order, and shareFeeds gets the whole batch
         * at the end, so all five always have equal size and ShareAdapter can index them with one
         * position.
         */
        List<ShareFeed> shareFeeds = new ArrayList<ShareFeed>();
        List<Share> shares = new ArrayList<Share>();
        List<List<SharePhoto>> sharePhotos = new ArrayList<List<SharePhoto>>();
        List<List<Map<String, Object>>> shareComments = new ArrayList<List<Map<String, Object>>>();
        List<SpannableStringBuilder> shareLikes = new ArrayList<SpannableStringBuilder>();


        ShareAdapter shareAdapter = new ShareAdapter();

        private InitHandler initHandler = new InitHandler(this);
        LoadListHandler loadListHandler = new LoadListHandler(this);
        SyncHandler syncHandler = new SyncHandler(this);
        NewNumsHandler newNumsHandler = new NewNumsHandler(this);

        /**
         * Page size for feed loads, used as offset + rows shown, as in the other lists.
         */
        int offset = 100;
        /**
         * Width available for a share's photo grid: the screen width minus 70dp, computed in
         * onCreateView. For example, on a 1080px-wide screen where 70dp converts to 210px, the
         * frame is 870px.
         */
        private static int imgFrameWidth = 0;

        /**
         * Feed row the comment box writes to; -1 means no row is targeted. It is set when a
         * comment is tapped and reset after a comment succeeds.
         */
        int commentPos = -1;
        /**
         * userprimid of the comment author being replied to, taken when a comment line is tapped.
         */
        int at = 0;
        /**
         * Reset to false by InitHandler; LoadListHandler marks the end of the feed only while it
         * is true.
         */
        boolean isSyncAll = false;
        boolean isNoMoreData = false;

        /**
         * The comment bar, emotion toggle, input, emotion grid and admin menu views are
         * package-visible so the activity's back-key handling and updateTab can close them.
         */
        LinearLayout shareCommentLinearLayout = null;
        ImageView moreImageView = null;
        EditText contentEditText = null;
        private ImageView sendImageView = null;
        GridView emotionGridView = null;
        TextView newNumsTextView = null;
        private TextView sendErrorNumsTextView = null;

        LinearLayout adminLinearLayout = null;
        TextView deleteTextView = null;
        TextView likeTextView = null;
        TextView commentTextView = null;
        TextView viewTextView = null;

        /**
         * Rebuilds the feed from row 0 (when begin is 0 or less) for the signed-in user. For each
         * feed entry it loads the share, all of its photos, at most 5 comments and at most 10
         * likes, and turns the comments and likes into clickable styled text ready for the
         * adapter.
         */
        private void loadList(int begin, int offset) {
            if (begin <= 0) {
                shareFeeds = new ArrayList<ShareFeed>();
                shares = new ArrayList<Share>();
                sharePhotos = new ArrayList<List<SharePhoto>>();
                shareComments = new ArrayList<List<Map<String, Object>>>();
                shareLikes = new ArrayList<SpannableStringBuilder>();
            }

            initDB(getActivity());

            List<ShareFeed> shareFeedList = dbShareFeed.getListByUserPrimid(Setting.userAccount.primid,
                    begin, offset, 1);

            for (ShareFeed shareFeed : shareFeedList) {
                Share share = dbShare.getInfoByPrimid(shareFeed.shareprimid);
                shares.add(share);
                // Photos are read from row 0 up to the share's photonums, so the count stored on
                // the share limits how many are shown.
                sharePhotos.add(dbSharePhoto.getListBySharePrimid(share.primid, 0, share.photonums));

                List<ShareComment> shareCommentList = new ArrayList<ShareComment>();
                List<ShareLike> shareLikeList = new ArrayList<ShareLike>();

                // On the user's own share every comment and like is shown; on someone else's share
                // the DB helpers are queried with both the viewer's and the author's ids, so only
                // a subset chosen by those helpers is listed.
                if (share.userprimid == Setting.userAccount.primid) {
                    shareCommentList = dbShareComment.getListBySharePrimid(share.primid, 0, 5);
                    shareLikeList = dbShareLike.getListBySharePrimid(share.primid, 0, 10);
                } else {
                    shareCommentList = dbShareComment.getListByUserPrimid(Setting.userAccount.primid, share.userprimid,
                            share.primid, 0, 5);
                    shareLikeList = dbShareLike.getListByUserPrimid(Setting.userAccount.primid, share.userprimid,
                            share.primid, 0, 10);
                }

                List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();

                for (final ShareComment shareComment : shareCommentList) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("primid", shareComment.primid);
                    map.put("userprimid", shareComment.userprimid);
                    String userName = dbUserInfo.getUserName(shareComment.userprimid);
                    map.put("username", userName);
                    map.put("atuserprimid", shareComment.atuserprimid);
                    String atUserName = dbUserInfo.getUserName(shareComment.atuserprimid);
                    map.put("atusername", atUserName);

                    SpannableStringBuilder commentSpannableStringBuilder = new SpannableStringBuilder();

                    // A reply gets no trailing space because " 回复 " follows directly; a plain
                    // comment gets one space before the content. For example, "Ann hello" versus
                    // "Ann 回复 Bob hello".
                    userName += (shareComment.atuserprimid > 0 ? "" : " ");
                    SpannableString userNameSpannableString = new SpannableString(userName);
                    // Tapping the author's name opens their profile; updateDrawState gives the
                    // name a fixed blue (0x36648b) with no underline instead of the default link
                    // style.
                    userNameSpannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(getActivity(), ProfileActivity.class);
                            intent.putExtra("id", shareComment.userprimid);

                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Color.rgb(0x36, 0x64, 0x8b));
                            ds.setUnderlineText(false);
                        }
                    }, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    commentSpannableStringBuilder.append(userNameSpannableString);

                    if (shareComment.atuserprimid > 0) {
                        commentSpannableStringBuilder.append(" 回复 ");

                        atUserName += " ";
                        SpannableString atUserNameSpannableString = new SpannableString(atUserName);
                        atUserNameSpannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                intent.putExtra("id", shareComment.atuserprimid);

                                startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(Color.rgb(0x36, 0x64, 0x8b));
                                ds.setUnderlineText(false);
                            }
                        }, 0, atUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        commentSpannableStringBuilder.append(atUserNameSpannableString);
                    }

                    String content = "";
                    // Comments with contenttype 1 and messagetype 1 may store JSON; the text is
                    // taken from its content field. Anything else, or an empty result, falls back
                    // to the raw content.
                    if (shareComment.contenttype == 1 && shareComment.messagetype == 1) {
                        if (Functions.isJson(shareComment.content)) {
                            content = gson.fromJson(shareComment.content, BXIMMessage.class).content;
                        }
                    }

                    if (Functions.isStringEmpty(content)) {
                        content = shareComment.content;
                    }

                    // Comment emotions are sized at 13dp, smaller than the feed text's emotion
                    // size, to match the comment lines.
                    commentSpannableStringBuilder.append(ChatEmotion.formatWithEmotion(content, Setting.getEmotions(), getActivity(), DisplayUtil.dip2px(getActivity(), 13.0F)));

                    // The map stores a SpannableStringBuilder under "content"; CommentAdapter
                    // casts it back, so it must keep that type.
                    map.put("content", commentSpannableStringBuilder);
                    comments.add(map);
                }

                shareComments.add(comments);

                SpannableStringBuilder likeSpannableStringBuilder = new SpannableStringBuilder();

                for (final ShareLike shareLike : shareLikeList) {
                    // Likers are joined with commas. The first liker is preceded by a two-space
                    // string whose first character is replaced by an 18dp like icon; for example,
                    // three likers give [icon] Ann,Bob,Cid.
                    if (likeSpannableStringBuilder.length() > 0) {
                        likeSpannableStringBuilder.append(",");
                    } else {
                        SpannableString spannableString = new SpannableString("  ");
                        // The icon is decoded and scaled once for each share that has likes, each
                        // time loadList runs.
                        Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.like_click);
                        bitmap = Bitmap.createScaledBitmap(bitmap, DisplayUtil.dip2px(getActivity(), 18.0F), DisplayUtil.dip2px(getActivity(), 18.0F), true);
                        ImageSpan imageSpan = new ImageSpan(getActivity(), bitmap);
                        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        likeSpannableStringBuilder.append(spannableString);
                    }

                    String userName = dbUserInfo.getUserName(shareLike.userprimid);
                    SpannableString likeSpannableString = new SpannableString(userName);
                    // Each liker's name opens their profile on tap, in the same blue as the
                    // comment names.
                    likeSpannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(getActivity(), ProfileActivity.class);
                            intent.putExtra("id", shareLike.userprimid);

                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Color.rgb(0x36, 0x64, 0x8b));
                            ds.setUnderlineText(false);
                        }
                    }, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    likeSpannableStringBuilder.append(likeSpannableString);
                }

                shareLikes.add(likeSpannableStringBuilder);
            }

            // Feed entries are appended after the loop, so shareFeeds grows by the same count as
            // the per-row lists.
            shareFeeds.addAll(shareFeedList);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_home_share, container, false);//关联布局文件

            listView = (ListView) rootView.findViewById(R.id.homeshare_fragment_list);
            notFoundTextView = (TextView) rootView.findViewById(R.id.homeshare_fragment_notfound);

            shareCommentLinearLayout = (LinearLayout) rootView.findViewById(R.id.homeshare_fragment_comment_outline);
            moreImageView = (ImageView) rootView.findViewById(R.id.homeshare_fragment_more);
            contentEditText = (EditText) rootView.findViewById(R.id.homeshare_fragment_content);
            sendImageView = (ImageView) rootView.findViewById(R.id.homeshare_fragment_send);
            emotionGridView = (GridView) rootView.findViewById(R.id.homeshare_fragment_emotion_list);
            newNumsTextView = (TextView) rootView.findViewById(R.id.homeshare_fragment_newnums);
            adminLinearLayout = (LinearLayout) rootView.findViewById(R.id.homeshare_fragment_more_outline);
            deleteTextView = (TextView) rootView.findViewById(R.id.homeshare_fragment_admindelete);
            likeTextView = (TextView) rootView.findViewById(R.id.homeshare_fragment_adminlike);
            commentTextView = (TextView) rootView.findViewById(R.id.homeshare_fragment_admincomment);
            viewTextView = (TextView) rootView.findViewById(R.id.homeshare_fragment_adminview);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The photo frame width is computed from the current screen, so it follows the device
            // width and orientation at the time the view is created.
            imgFrameWidth = displayMetrics.widthPixels - DisplayUtil.dip2px(getActivity(), 70f);

            // A header that shows the count of shares that failed to send; it is added as a
            // non-selectable header, so feed rows start at list position 1.
            View sendErrorHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_homeshare_senderror_header, null);
            sendErrorNumsTextView = (TextView) sendErrorHeaderView.findViewById(R.id.homesharesenderrorheader_fragment_errornums);
            listView.addHeaderView(sendErrorHeaderView, null, false);

            sendErrorNumsTextView.setOnClickListener(new ShareSendErrorClickListener(this));

            listView.setAdapter(shareAdapter);
            // Scroll handling, including loading more rows, is done by a listener built with this
            // fragment.
            listView.setOnScrollListener(new ShareFeedScrollListener(this));

            // The toggle swaps between the emotion grid and the keyboard icon: showing the grid
            // sets the keyboard background, and hiding it restores the emotion background.
            moreImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (emotionGridView.getVisibility() == View.VISIBLE) {
                        moreImageView.setBackgroundResource(R.drawable.chat_emotion_toggle_style);

                        emotionGridView.setVisibility(View.GONE);
                    } else {
                        moreImageView.setBackgroundResource(R.drawable.chat_keyboard_toggle_style);

                        emotionGridView.setVisibility(View.VISIBLE);
                    }
                }
            });

            sendImageView.setOnClickListener(new SendCommentListener(this));

            // A short tap and a long press on the new-items badge use separate listeners built
            // with this fragment.
            newNumsTextView.setOnClickListener(new NewNumsToastListener(this));
            newNumsTextView.setOnLongClickListener(new MarkAllReadListener(this));

            emotionGridView.setAdapter(new EmotionAdapter());

            // The first load is posted so that it runs after the view has been returned.
            initHandler.obtainMessage().sendToTarget();

            return rootView;
        }

        /**
         * Request code 1 returning to this fragment triggers a full feed re-init.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1) {
                initHandler.obtainMessage().sendToTarget();
            }
        }

        /**
         * Reports the outcome of posting a comment. Success resets the comment bar (target row,
         * text, emotion grid) and reloads as many rows as are loaded now. -1 means the share was
         * deleted, and -100 is a network error.
         */
        static class CommentHandler extends Handler {
            private WeakReference<ShareFragment> shareFragment = null;
            private ShareFragment theShareFragment = null;

            public CommentHandler(ShareFragment shareFragment) {
                this.shareFragment = new WeakReference<ShareFragment>(shareFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theShareFragment = this.shareFragment.get();
                if (theShareFragment != null) {
                    if ((theShareFragment.getActivity() == null) || theShareFragment.getActivity().isFinishing()) {
                        return;
                    }

                    if (msg.what == 1) {
                        Toast.makeText(theShareFragment.getActivity(), "成功评论", Toast.LENGTH_LONG).show();

                        theShareFragment.commentPos = -1;
                        theShareFragment.contentEditText.setText("");
                        theShareFragment.emotionGridView.setVisibility(View.GONE);
                        theShareFragment.shareCommentLinearLayout.setVisibility(View.GONE);
                        // Reloading shares.size() rows rebuilds the same depth of list, so the new
                        // comment appears without dropping rows the user has already scrolled
                        // past.
                        theShareFragment.loadList(0, theShareFragment.shares.size());
                        theShareFragment.shareAdapter.notifyDataSetChanged();
                    } else if (msg.what == -1) {
                        Toast.makeText(theShareFragment.getActivity(), "简报已经删除了", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(theShareFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theShareFragment.getActivity(), "评论失败", Toast.LENGTH_LONG).show();
                    }

                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Reports the outcome of deleting a comment. Codes 1, -1 and -2 are all treated as success
         * and reload the loaded rows; -100 is a network error and any other code is a failure.
         */
        static class DeleteCommentHandler extends Handler {
            private WeakReference<ShareFragment> shareFragment = null;
            private ShareFragment theShareFragment = null;

            public DeleteCommentHandler(ShareFragment shareFragment) {
                this.shareFragment = new WeakReference<ShareFragment>(shareFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theShareFragment = this.shareFragment.get();
                if (theShareFragment != null) {
                    if ((theShareFragment.getActivity() == null) || theShareFragment.getActivity().isFinishing()) {
                        return;
                    }

                    if (msg.what == 1 || msg.what == -1 || msg.what == -2) {
                        Toast.makeText(theShareFragment.getActivity(), "成功删除评论", Toast.LENGTH_LONG).show();

                        theShareFragment.loadList(0, theShareFragment.shares.size());
                        theShareFragment.shareAdapter.notifyDataSetChanged();
                    } else if (msg.what == -100) {
                        Toast.makeText(theShareFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theShareFragment.getActivity(), "删除失败", Toast.LENGTH_LONG).show();
                    }

                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Reports the outcome of deleting a share. 1 and -1 count as success: an empty feed gets a
         * full re-init, and a non-empty one reloads the loaded rows.
         */
        static class DeleteHandler extends Handler {
            private WeakReference<ShareFragment> shareFragment = null;
            private ShareFragment theShareFragment = null;

            public DeleteHandler(ShareFragment shareFragment) {
                this.shareFragment = new WeakReference<ShareFragment>(shareFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theShareFragment = this.shareFragment.get();
                if (theShareFragment != null) {
                    if ((theShareFragment.getActivity() == null) || theShareFragment.getActivity().isFinishing()) {
                        return;
                    }

                    if (msg.what == 1 || msg.what == -1) {
                        // This size is that of the list before the reload, so the full re-init is
                        // used only when the feed was already empty.
                        if (theShareFragment.shareFeeds.size() <= 0) {
                            theShareFragment.initHandler.obtainMessage().sendToTarget();
                        } else {
                            theShareFragment.loadList(0, theShareFragment.shares.size());
                            theShareFragment.shareAdapter.notifyDataSetChanged();
                        }

                        Toast.makeText(theShareFragment.getActivity(), "成功删除简报", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(theShareFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                    } else if (msg.what != -1) {
                        Toast.makeText(theShareFragment.getActivity(), "删除简报失败", Toast.LENGTH_LONG).show();
                    }

                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Supplies the emotion grid from Setting.getEmotions. A tap inserts the emotion at the
         * cursor of contentEditText, and the last cell acts as the delete key.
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
                    @Override
                    public void onClick(View v) {
                        EditText editText = contentEditText;
                        // Inserts at the selection start. The emotion is first added as key text
                        // and then converted to its formatted span in place, so the stored text
                        // keeps the key.
                        int index = editText.getSelectionStart();
                        Editable editable = editText.getText();
                        if (position < (emotionList.size() - 1)) {
                            // Inserts the emotion's key text at the cursor, then replaces
                            // that same range with its formatted image span. The insert must come
                            // first so the replaced range exists.
                            editable.insert(index, emotionList.get(position).key);
                            editable.replace(index, index + emotionList.get(position).key.length(),
                                    ChatEmotion.formatWithEmotion(String.valueOf(editable.subSequence(index, index + emotionList.get(position).key.length())),
                                            Setting.getEmotions(), getActivity(), Setting.getEmotionSize(getActivity())));
                        } else if (index >= 1) {
                            // 最后一个为删除键
                            editable.delete(index - 1, index);
                        }
                    }
                });

                emotionImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        EditText editText = contentEditText;
                        // Long press inserts the same way as a click, but skips the delete key and
                        // emotions without a key. The press is always consumed.
                        if ((position < (emotionList.size() - 1)) && (!Functions.isStringEmpty(emotionList.get(position).key))) {
                            Editable editable = editText.getText();
                            int index = editText.getSelectionStart();
                            editable.insert(index, emotionList.get(position).key);
                            editable.replace(index, index + emotionList.get(position).key.length(),
                                    ChatEmotion.formatWithEmotion(String.valueOf(editable.subSequence(index, index + emotionList.get(position).key.length())),
                                            Setting.getEmotions(), getActivity(), Setting.getEmotionSize(getActivity())));
                            return true;
                        }

                        return true;
                    }
                });

                return convertView;
            }
        }

        /**
         * Rebuilds the feed page: it resets both paging flags, shows or hides the send-error
         * header, reads the new-items count into the static newNums, posts NewNumsHandler and then
         * posts a first-page load.
         */
        private static class InitHandler extends Handler {
            private WeakReference<ShareFragment> shareFragment = null;
            private ShareFragment theShareFragment = null;

            public InitHandler(ShareFragment shareFragment) {
                this.shareFragment = new WeakReference<ShareFragment>(shareFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theShareFragment = this.shareFragment.get();
                if (theShareFragment != null) {
                    if ((theShareFragment.getActivity() == null) || theShareFragment.getActivity().isFinishing()) {
                        return;
                    }

                    theShareFragment.isSyncAll = false;
                    theShareFragment.isNoMoreData = false;

                    initDB(theShareFragment.getActivity());

                    int sendErrorNums = dbShare.getSendErrorNums(Setting.userAccount.primid);
                    if (sendErrorNums > 0) {
                        // The header text is the error count followed by a label; for example, 3
                        // failed sends show as "3条简报发送错误".
                        theShareFragment.sendErrorNumsTextView.setText(String.valueOf(sendErrorNums) + "条简报发送错误");
                        theShareFragment.sendErrorNumsTextView.setVisibility(View.VISIBLE);
                    } else {
                        theShareFragment.sendErrorNumsTextView.setVisibility(View.GONE);
                        // The not-found empty view is attached only in the no-errors branch.
                        theShareFragment.listView.setEmptyView(theShareFragment.notFoundTextView);
                    }

                    // newNums is static, so the value is shared by every ShareFragment instance
                    // and NewNumsHandler reads the latest one.
                    newNums = dbShareFeed.getNewNums(Setting.userAccount.primid);//获得新的简报数量
                    theShareFragment.newNumsHandler.obtainMessage().sendToTarget();

                    theShareFragment.loadListHandler.obtainMessage(0).sendToTarget();
                }
            }
        }

        /**
         * Reports the outcome of liking or unliking a share; msg.obj is the share's Integer
         * primid. Because the request toggles, the toast text is chosen by asking the database
         * whether the user likes the share now.
         */
        static class LikeHandler extends Handler {
            private WeakReference<ShareFragment> shareFragment = null;
            private ShareFragment theShareFragment = null;

            public LikeHandler(ShareFragment shareFragment) {
                this.shareFragment = new WeakReference<ShareFragment>(shareFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theShareFragment = this.shareFragment.get();
                if (theShareFragment != null) {
                    if ((theShareFragment.getActivity() == null) || theShareFragment.getActivity().isFinishing()) {
                        return;
                    }

                    if (msg.what == 1) {
                        // After a successful toggle, liked-now means a like was added and
                        // not-liked means it was removed.
                        if (dbShareLike.isLike(Setting.userAccount.primid, (Integer) msg.obj)) {
                            Toast.makeText(theShareFragment.getActivity(), "成功+赞", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(theShareFragment.getActivity(), "成功-赞", Toast.LENGTH_LONG).show();
                        }

                        theShareFragment.loadList(0, theShareFragment.shares.size());
                        theShareFragment.shareAdapter.notifyDataSetChanged();
                    } else if (msg.what == -1) {
                        Toast.makeText(theShareFragment.getActivity(), "简报已经被删除了", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(theShareFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                    } else if (dbShareLike.isLike(Setting.userAccount.primid, (Integer) msg.obj)) {
                        Toast.makeText(theShareFragment.getActivity(), "-赞失败", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theShareFragment.getActivity(), "+赞失败", Toast.LENGTH_LONG).show();
                    }

                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Loads offset + msg.what feed rows from the first row, notifies the adapter, and marks
         * the end only if fewer rows came back and isSyncAll is set.
         */
        static class LoadListHandler extends Handler {
            private WeakReference<ShareFragment> shareFragment = null;
            private ShareFragment theShareFragment = null;

            public LoadListHandler(ShareFragment shareFragment) {
                this.shareFragment = new WeakReference<ShareFragment>(shareFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theShareFragment = this.shareFragment.get();
                if (theShareFragment != null) {
                    if ((theShareFragment.getActivity() == null) || theShareFragment.getActivity().isFinishing()) {
                        return;
                    }

                    theShareFragment.loadList(0, theShareFragment.offset + msg.what);
                    theShareFragment.shareAdapter.notifyDataSetChanged();

                    if ((theShareFragment.shareFeeds.size() < theShareFragment.offset + msg.what) && theShareFragment.isSyncAll) {
                        theShareFragment.isNoMoreData = true;
                    }

                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Shows the new-items badge from the static newNums; here 100 or more is displayed as 99.
         */
        static class NewNumsHandler extends Handler {
            private WeakReference<ShareFragment> shareFragment = null;
            private ShareFragment theShareFragment = null;

            public NewNumsHandler(ShareFragment shareFragment) {
                this.shareFragment = new WeakReference<ShareFragment>(shareFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theShareFragment = this.shareFragment.get();
                if (theShareFragment != null) {
                    if ((theShareFragment.getActivity() == null) || theShareFragment.getActivity().isFinishing()) {
                        return;
                    }

                    if (newNums > 0) {
                        theShareFragment.newNumsTextView.setText(String.valueOf(newNums >= 100 ? 99 : newNums));
                        theShareFragment.newNumsTextView.setVisibility(View.VISIBLE);
                    } else {
                        theShareFragment.newNumsTextView.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Binds one feed row from the parallel lists at the same position. isEnabled returns false
         * for every row, so rows are not selectable as list items and only their child views react
         * to taps.
         */
        class ShareAdapter extends BaseAdapter {
            final ShareFragment shareFragment = ShareFragment.this;
            ImageView avatarImageView = null;
            private ImageView notificationImageView = null;
            private TextView nameTextView = null;
            private TextView contentTextView = null;
            private TextView timeTextView = null;
            private TextView moreTextView = null;
            private LinearLayout photoLinearLayout = null;
            private LinearLayout commentLinearLayout = null;
            private TextView shareLikeTextView = null;
            private View lineView = null;
            private HdrierListView commentListView = null;

            @Override
            public int getCount() {
                return shareFeeds.size();
            }

            @Override
            public Object getItem(int position) {
                return shareFeeds.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean isEnabled(int position) {
                return false;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_home_share, parent, false);
                }

                avatarImageView = (ImageView) convertView.findViewById(R.id.homeshare_layout_avatar);
                notificationImageView = (ImageView) convertView.findViewById(R.id.homeshare_layout_notification);
                nameTextView = (TextView) convertView.findViewById(R.id.homeshare_layout_name);
                contentTextView = (TextView) convertView.findViewById(R.id.homeshare_layout_content);
                timeTextView = (TextView) convertView.findViewById(R.id.homeshare_layout_time);
                moreTextView = (TextView) convertView.findViewById(R.id.homeshare_layout_more);
                photoLinearLayout = (LinearLayout) convertView.findViewById(R.id.homeshare_layout_photos);
                commentLinearLayout = (LinearLayout) convertView.findViewById(R.id.homeshare_layout_comment_outline);
                commentListView = (HdrierListView) convertView.findViewById(R.id.homeshare_layout_comments);
                lineView = convertView.findViewById(R.id.homeshare_layout_like_line);
                shareLikeTextView = (TextView) convertView.findViewById(R.id.homeshare_layout_like);
                // Called on every bind because the avatar and name lookups below use the static DB
                // helpers.
                initDB(getActivity());

                // The dot marks feed entries whose newnums is positive.
                if (shareFeeds.get(position).newnums > 0) {
                    notificationImageView.setVisibility(View.VISIBLE);
                } else {
                    notificationImageView.setVisibility(View.GONE);
                }

                Setting.imageLoader.displayImage(dbUserInfo.getUserAvatar(shares.get(position).userprimid, 3),
                        avatarImageView, Setting.displayImageOptions);
                nameTextView.setText(dbUserInfo.getUserName(shares.get(position).userprimid));

                String content = "";
                // The same unwrapping rule as for comments: type 1/1 JSON yields its content
                // field, otherwise the raw content is shown.
                if (shares.get(position).messagetype == 1 && shares.get(position).contenttype == 1) {
                    if (Functions.isJson(shares.get(position).content)) {
                        content = gson.fromJson(shares.get(position).content, BXIMMessage.class).content;
                    } else {
                        content = shares.get(position).content;
                    }
                } else {
                    content = shares.get(position).content;
                }

                // Shares with no text hide the text view, so photo-only shares leave no blank
                // line.
                if (Functions.isStringEmpty(content)) {
                    contentTextView.setVisibility(View.GONE);
                } else {
                    contentTextView.setText(ChatEmotion.formatWithEmotion(content, Setting.getEmotions(), getActivity(), Setting.getEmotionSize(getActivity())));
                    contentTextView.setVisibility(View.VISIBLE);
                }

                timeTextView.setText(Functions.getShortDay(shares.get(position).createtime, true));

                // Recycled rows may still hold another share's photos, so the container is cleared
                // before any photos are added.
                photoLinearLayout.removeAllViews();
                if (!sharePhotos.get(position).isEmpty()) {
                    SharePhotoAttachment sharePhotoAttachment = new SharePhotoAttachment(getActivity(), imgFrameWidth, false);
                    List<String> thumbs = new ArrayList<String>();
                    List<String> photos = new ArrayList<String>();
                    // Thumbnails and full images are passed in matching order, so index i of both
                    // lists refers to the same photo.
                    for (SharePhoto sharePhoto : sharePhotos.get(position)) {
                        thumbs.add(sharePhoto.thumbpath);
                        photos.add(sharePhoto.encodepath);
                    }

                    if (!thumbs.isEmpty() && !photos.isEmpty()) {
                        photoLinearLayout.addView(sharePhotoAttachment.getView(thumbs, photos, content));
                    }
                }

                avatarImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping one's own avatar does nothing; other users' avatars open their
                        // profile.
                        if (shares.get(position).userprimid != Setting.userAccount.primid) {
                            Intent intent = new Intent(getActivity(), ProfileActivity.class);
                            intent.putExtra("id", shares.get(position).userprimid);

                            startActivity(intent);
                        }
                    }
                });

                nameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        avatarImageView.performClick();
                    }
                });

                // The admin menu for a row is opened by a listener that holds this adapter and the
                // row position.
                moreTextView.setOnClickListener(new ShowAdminMenuListener(this, position));

                // The block for likes and comments is hidden entirely when both are empty;
                // otherwise each part and the divider line is shown only when it has content.
                if (shareLikes.get(position).length() <= 0 && shareComments.get(position).isEmpty()) {
                    commentLinearLayout.setVisibility(View.GONE);
                } else {
                    commentLinearLayout.setVisibility(View.VISIBLE);
                    if (shareLikes.get(position).length() <= 0) {
                        shareLikeTextView.setVisibility(View.GONE);
                        lineView.setVisibility(View.GONE);
                    } else {
                        shareLikeTextView.setVisibility(View.VISIBLE);
                        lineView.setVisibility(View.VISIBLE);
                        shareLikeTextView.setText(shareLikes.get(position));
                        // LinkMovementMethod is what delivers taps to the ClickableSpans in the
                        // like line; without it the names would not react.
                        shareLikeTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                    if (!shareComments.get(position).isEmpty()) {
                        // A new CommentAdapter is created on each bind with this row's comments
                        // and position, so a recycled row never shows another share's comments.
                        commentListView.setAdapter(new CommentAdapter(shareComments.get(position), position));
                        commentListView.setVisibility(View.VISIBLE);
                    } else {
                        commentListView.setVisibility(View.GONE);
                    }
                }

                return convertView;
            }

            //comment adapter
            class CommentAdapter extends BaseAdapter {
                final ShareAdapter adapter = ShareAdapter.this;
                final ShareAdapter shareAdapter = ShareAdapter.this;
                private TextView contentTextView = null;

                /**
                 * The comments of one share plus that share's feed position, used to point the
                 * comment box at the right row.
                 */
                List<Map<String, Object>> shareComments = new ArrayList<Map<String, Object>>();
                int sharePosition = 0;

                public CommentAdapter(List<Map<String, Object>> shareComments, int sharePosition) {
                    this.shareComments = shareComments;
                    this.sharePosition = sharePosition;
                }

                @Override
                public int getCount() {
                    return shareComments.size();
                }

                @Override
                public Object getItem(int position) {
                    return shareComments.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_share_comments, parent, false);
                    }

                    contentTextView = (TextView) convertView.findViewById(R.id.sharecomments_layout_content);
                    // The cast relies on loadList storing a SpannableStringBuilder under
                    // "content".
                    contentTextView.setText((SpannableStringBuilder) shareComments.get(position).get("content"));
                    contentTextView.setMovementMethod(LinkMovementMethod.getInstance());

                    contentTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a comment starts a reply: it targets this share row, sets at
                            // to the comment author, clears the input, closes the admin menu,
                            // shows the comment bar and forces the keyboard open.
                            commentPos = sharePosition;

                            contentEditText.setText("");
                            at = Functions.getInteger(shareComments.get(position).get("userprimid").toString());

                            adminLinearLayout.setVisibility(View.GONE);
                            shareCommentLinearLayout.setVisibility(View.VISIBLE);
                            contentEditText.requestFocus();

                            InputMethodManager manager = ((InputMethodManager) contentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                            // SHOW_FORCED opens the soft keyboard even though the user did not tap
                            // the text field.
                            manager.showSoftInput(contentEditText, InputMethodManager.SHOW_FORCED);
                        }
                    });

                    // A long press uses a listener built with this adapter and the comment
                    // position.
                    contentTextView.setOnLongClickListener(new CommentLongClickListener(this, position));

                    return convertView;
                }
            }
        }

        /**
         * Handles a server sync of the feed. On success msg.obj is an Integer row count forwarded
         * as msg.what to LoadListHandler; otherwise a network toast is shown. The progress bar is
         * hidden either way.
         */
        static class SyncHandler extends Handler {
            private WeakReference<ShareFragment> shareFragment = null;
            private ShareFragment theShareFragment = null;

            public SyncHandler(ShareFragment shareFragment) {
                this.shareFragment = new WeakReference<ShareFragment>(shareFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theShareFragment = this.shareFragment.get();
                if (theShareFragment != null) {
                    if ((theShareFragment.getActivity() == null) || theShareFragment.getActivity().isFinishing()) {
                        return;
                    }

                    if (msg.what == 1) {
                        theShareFragment.loadListHandler.obtainMessage((int) msg.obj).sendToTarget();
                    } else if (msg.what == -100) {
                        Toast.makeText(theShareFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theShareFragment.getActivity(), "网络错误", Toast.LENGTH_LONG).show();
                    }

                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * After the service syncs the user, a primid of 0 or less means the login is no longer valid,
     * so it shows a toast, opens IndexActivity and finishes this activity.
     */
    private static class SyncUserHandler extends Handler {
        private WeakReference<HomeActivity> homeActivity = null;
        private HomeActivity theHomeActivity = null;

        public SyncUserHandler(HomeActivity homeActivity) {
            this.homeActivity = new WeakReference<HomeActivity>(homeActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            theHomeActivity = this.homeActivity.get();
            if (theHomeActivity != null) {
                if (!theHomeActivity.isFinishing()) {
                    if (Setting.userAccount.primid <= 0) {
                        Toast.makeText(theHomeActivity, "登录状态异常，请重新登录", Toast.LENGTH_LONG).show();
                        theHomeActivity.startActivity(new Intent(theHomeActivity, IndexActivity.class));
                        theHomeActivity.finish();
                    }
                }
            }
        }
    }

    /**
     * Receives the service's place result; 1 returns without action, and any other value may show
     * the no-location dialog.
     */
    static class PlaceHandler extends Handler {
        private WeakReference<HomeActivity> homeActivity = null;
        /**
         * Package-visible and set in handleMessage; noLocationDialog reads it, so the dialog is
         * shown only after this field has been set.
         */
        HomeActivity theHomeActivity = null;

        public PlaceHandler(HomeActivity homeActivity) {
            this.homeActivity = new WeakReference<HomeActivity>(homeActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            theHomeActivity = this.homeActivity.get();
            if (theHomeActivity != null) {
                if (!theHomeActivity.isFinishing()) {
                    if (msg.what == 1) {
                        return;
                    }

                    initDB(theHomeActivity);

                    // The alertNoLocation counter limits the prompt: with values 0, 1 and 2 the
                    // dialog shows, and once it reaches 3 it no longer appears.
                    if (dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.alertNoLocation) < 3) {//提示三次之内
                        noLocationDialog();
                    }
                }
            }
        }

        private void noLocationDialog() {
            final Dialog dialog = new Dialog(theHomeActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View dialogView = LayoutInflater.from(theHomeActivity)
                    .inflate(R.layout.layer_notopenlocation, null);//前者是布局文件，后者是父布局
            dialog.setContentView(dialogView);

            // The dialog is shown before its buttons are wired; both buttons only dismiss it or
            // start settings, so the order does not change what they do.
            dialog.show();

            Button cancelButton = (Button) dialogView.findViewById(R.id.notopenlocation_layer_cancel);
            Button setonButton = (Button) dialogView.findViewById(R.id.notopenlocation_layer_seton);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            setonButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system location source settings screen.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    theHomeActivity.startActivity(intent);
                    dialog.dismiss();
                }
            });

            // The counter is increased on every dismissal, whether by cancel, by opening settings
            // or by back, so each showing counts as one prompt.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.alertNoLocation,
                            dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.alertNoLocation) + 1);
                }
            });
        }
    }

    /**
     * A single static instance used as the pager's feed page and reached by BlockHandler,
     * CancelHandler, the service callbacks and the back-key handling.
     */
    private static ShareFragment shareFragment = new ShareFragment();
    /**
     * Shared by every page's handlers and assigned in onCreate; handlers show and hide this one
     * bar.
     */
    static ProgressBar progressBar = null;

    /**
     * DB helpers shared by the activity and every nested class; use them only after
     * initDB(context).
     */
    static DBIMDialog dbIMDialog = null;
    static DBIMMessage dbIMMessage = null;
    static DBUserInfo dbUserInfo = null;
    static DBUserIM dbUserIM = null;
    static DBSysNofitication dbSysNofitication = null;
    static DBFriend dbFriend = null;
    private static DBFriendRequest dbFriendRequest = null;
    static DBUserAccount dbUserAccount = null;
    private static DBShare dbShare = null;
    private static DBShareComment dbShareComment = null;
    static DBShareLike dbShareLike = null;
    private static DBSharePhoto dbSharePhoto = null;
    static DBShareFeed dbShareFeed = null;
    static DBDataSyncInfo dbDataSyncInfo = null;
    private static DBProfileVisit dbProfileVisit = null;
    private static DBVersion dbVersion = null;

    /**
     * Proxy to the IM service, set in onServiceConnected; it stays null until the IM service
     * binds, and the approve callback uses it to send IM messages.
     */
    static IElneLioIMService iElneLioIMService = null;
    /**
     * Local service instance, set when the service connects; null before that, so code that calls
     * it must run after binding.
     */
    private static ElneLioService elneLioService = null;

    /**
     * Static so that ExploreFragment and the service callbacks can post to it; onCreate replaces
     * it with a handler for the new activity.
     */
    private static InitHandler initHandler = null;

    /**
     * Creates each DB helper if it is null or its database reports not OK, using
     * Setting.getDB(context). Helpers that are fine are kept, so repeated calls are cheap and
     * every caller runs it before reading.
     */
    static void initDB(Context context) {
        if (dbIMDialog == null || !dbIMDialog.isDBOK()) {
            dbIMDialog = new DBIMDialog(Setting.getDB(context));
        }
        if (dbIMMessage == null || !dbIMMessage.isDBOK()) {
            dbIMMessage = new DBIMMessage(Setting.getDB(context));
        }
        if (dbUserInfo == null || !dbUserInfo.isDBOK()) {
            dbUserInfo = new DBUserInfo(Setting.getDB(context));
        }
        if (dbUserIM == null || !dbUserIM.isDBOK()) {
            dbUserIM = new DBUserIM(Setting.getDB(context));
        }
        if (dbSysNofitication == null || !dbSysNofitication.isDBOK()) {
            dbSysNofitication = new DBSysNofitication(Setting.getDB(context));
        }
        if (dbFriend == null || !dbFriend.isDBOK()) {
            dbFriend = new DBFriend(Setting.getDB(context));
        }
        if (dbFriendRequest == null || !dbFriendRequest.isDBOK()) {
            dbFriendRequest = new DBFriendRequest(Setting.getDB(context));
        }
        if (dbUserAccount == null || !dbUserAccount.isDBOK()) {
            dbUserAccount = new DBUserAccount(Setting.getDB(context));
        }
        if (dbShare == null || !dbShare.isDBOK()) {
            dbShare = new DBShare(Setting.getDB(context));
        }
        if (dbShareComment == null || !dbShareComment.isDBOK()) {
            dbShareComment = new DBShareComment(Setting.getDB(context));
        }
        if (dbShareLike == null || !dbShareLike.isDBOK()) {
            dbShareLike = new DBShareLike(Setting.getDB(context));
        }
        if (dbSharePhoto == null || !dbSharePhoto.isDBOK()) {
            dbSharePhoto = new DBSharePhoto(Setting.getDB(context));
        }
        if (dbShareFeed == null || !dbShareFeed.isDBOK()) {
            dbShareFeed = new DBShareFeed(Setting.getDB(context));
        }
        if (dbDataSyncInfo == null || !dbDataSyncInfo.isDBOK()) {
            dbDataSyncInfo = new DBDataSyncInfo(Setting.getDB(context));
        }
        if (dbProfileVisit == null || !dbProfileVisit.isDBOK()) {
            dbProfileVisit = new DBProfileVisit(Setting.getDB(context));
        }
        if (dbVersion == null || !dbVersion.isDBOK()) {
            dbVersion = new DBVersion(Setting.getDB(context));
        }
    }

    /**
     * One shared Gson instance, used by the list adapters and the approve callback.
     */
    static Gson gson = new Gson();

    /**
     * Back closes the open feed overlays one at a time: the admin menu first, then the emotion
     * grid, then the comment bar, each consuming the key. With none open it falls through to the
     * default back handling.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shareFragment.adminLinearLayout.getVisibility() == View.VISIBLE) {
                shareFragment.adminLinearLayout.setVisibility(View.GONE);

                return true;
            }

            if (shareFragment.emotionGridView.getVisibility() == View.VISIBLE) {
                shareFragment.emotionGridView.setVisibility(View.GONE);
                shareFragment.moreImageView.setBackgroundResource(R.drawable.chat_emotion_toggle_style);

                return true;
            }

            if (shareFragment.shareCommentLinearLayout.getVisibility() == View.VISIBLE) {
                shareFragment.shareCommentLinearLayout.setVisibility(View.GONE);

                return true;
            }

            // On Wi-Fi, back also asks the bound service to download a new version, unless the
            // download notification setting is 1 or the service has not connected yet.
            if (Network.getNetworkInfo(this).equals("WIFI")) {
                if (Setting.getDownloadNewVersionNotification() != 1) {
                    if (elneLioService != null) {
                        elneLioService.downloadNewVersion(true, false);
                    }
                }

                return super.onKeyDown(keyCode, event);
            }

            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the badge counter and the launcher badge, records this activity in
     * Setting.instanceBundle, and releases both services. The IM callback is unregistered before
     * unbinding, and each connection is nulled after unbind so a second onPause does not unbind it
     * again.
     */
    @Override
    protected void onPause() {
        initDB(this);
        dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationShortcutBadgerNums, 0);
        LauncherBadge.setBadgeCount(this, "", "", null, 0);

        Setting.instanceBundle = new Bundle();
        Setting.instanceBundle.putString("ACTIVITY", "HomeActivity");

        if (elnelioIMServiceConnection != null) {
            try {
                if (iElneLioIMService != null) {
                    // Unregistering first stops the service from calling a stub whose activity is
                    // paused; a RemoteException is printed and the unbind still happens.
                    iElneLioIMService.unregisterCallback(iElneLioIMServiceCallBack);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            unbindService(elnelioIMServiceConnection);
            elnelioIMServiceConnection = null;
        }

        if (elnelioServiceConnection != null) {
            unbindService(elnelioServiceConnection);
            elnelioServiceConnection = null;
        }

        super.onPause();
    }

    /**
     * Sends the user elsewhere when the account is not usable: no login goes to IndexActivity,
     * status 0 goes to InitUserInfoActivity, and a negative status goes to AccountErrorActivity
     * with a toast. Otherwise it binds the services and refreshes the chat and relation pages.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Setting.userAccount.primid <= 0) {
            startActivity(new Intent(this, IndexActivity.class));
            finish();
        } else {
            if (Setting.userAccount.status == 0) {
                startActivity(new Intent(this, InitUserInfoActivity.class));
                finish();
            } else if (Setting.userAccount.status < 0) {
                Toast.makeText(this, "账户状态异常", Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, AccountErrorActivity.class));
                finish();
            } else {
                // Binding here pairs with the unbinding in onPause, so each resume creates fresh
                // connections.
                initService();

                imFragment.initHandler.obtainMessage().sendToTarget();
                fansFragment.inittHandler.obtainMessage().sendToTarget();
            }
        }

    }

    private ServiceConnection elnelioIMServiceConnection = null;
    private ServiceConnection elnelioServiceConnection = null;

    /**
     * Binds and starts the main service and the IM service. When the main service connects, its
     * sync callbacks are wired so that each result of 1 with a non-empty list posts to the
     * handlers of the affected pages and of the tab dots; the IM connection registers the
     * activity's IM callback.
     */
    private void initService() {
        elnelioServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is cast to the service's local binder class, which works when the
                // service runs in this process.
                elneLioService = ((ElneLioService.ElneLioServiceBinder) service).getService();
                elneLioService.setOnServiceSyncFriendCallBack(new ElneLioService.ServiceSyncFriendCallBack() {
                    @Override
                    public void onServiceSyncFriendCallBack(int result, List<Friend> friends) {
                        // Friend and request syncs refresh the relation page only when the result
                        // is 1 and something arrived.
                        if (result == 1) {
                            if (friends.size() > 0) {
                                fansFragment.inittHandler.obtainMessage().sendToTarget();
                            }
                        }
                    }
                });

                elneLioService.setOnServiceSyncFriendRequestCallBack(new ElneLioService.ServiceSyncFriendRequestCallBack() {
                    @Override
                    public void onServiceSyncFriendRequestCallBack(int result, List<FriendRequest> friendRequests, List<FriendRequest> newFriendRequests) {
                        if (result == 1) {
                            if (friendRequests.size() > 0) {
                                fansFragment.inittHandler.obtainMessage().sendToTarget();
                            }
                        }
                    }
                });

                elneLioService.setOnServiceSyncQACallBack(new ElneLioService.ServiceSyncQACallBack() {
                    @Override
                    public void onServiceSyncQACallBack(int result, List<QAUser> users, List<QAUser> newNumsQAUsers) {
                        if (result == 1) {
                            if (newNumsQAUsers.size() > 0) {
                                // A QA sync with new QA users refreshes the tab dots and the
                                // explore badges.
                                initHandler.obtainMessage().sendToTarget();

                                exploreFragment.eInitHandler.obtainMessage().sendToTarget();
                            }
                        }
                    }
                });

                elneLioService.setOnServiceSyncShareFeedCallBack(new ElneLioService.ServiceSyncShareFeedCallBack() {
                    @Override
                    public void onServiceSyncShareFeedCallBack(int result, List<ShareFeed> shareFeeds) {
                        if (result == 1) {
                            if (shareFeeds.size() > 0) {
                                initHandler.obtainMessage().sendToTarget();
                                // A feed sync with new entries refreshes the tab dots and
                                // re-initialises the feed.
                                shareFragment.initHandler.obtainMessage().sendToTarget();
                            }
                        }
                    }
                });

                elneLioService.setOnServiceGetShareSendErrorListCallBack(new ElneLioService.ServiceGetShareSendErrorListCallBack() {
                    @Override
                    public void onServiceGetShareSendErrorListCallBack(int result, List<Share> shares) {
                        if (result == 1) {
                            if (shares.size() > 0) {
                                initHandler.obtainMessage().sendToTarget();
                                exploreFragment.eInitHandler.obtainMessage().sendToTarget();
                            }
                        }
                    }
                });

                elneLioService.setOnServiceSyncProfileVisitCallBack(new ElneLioService.ServiceSyncProfileVisitCallBack() {
                    @Override
                    public void onServiceSyncProfileVisitCallBack(int result, List<ProfileVisit> profileVisits, List<ProfileVisit> newProfileVisits) {
                        if (result == 1) {
                            if (newProfileVisits.size() > 0) {
                                initHandler.obtainMessage().sendToTarget();
                                fansFragment.inittHandler.obtainMessage().sendToTarget();
                            }
                        }
                    }
                });

                elneLioService.setOnPlaceCallBack(new ElneLioService.PlaceCallBack() {
                    // Created while the connection callback runs on the main thread, so place
                    // results are handled there.
                    private PlaceHandler placeHandler = new PlaceHandler(HomeActivity.this);

                    @Override
                    public void onPlaceCallBack(int result) {
                        placeHandler.obtainMessage(result).sendToTarget();
                    }
                });

                elneLioService.setOnServiceSyncPromotionCallBack(new ElneLioService.ServiceSyncPromotionCallBack() {
                    @Override
                    public void onServiceSyncPromotionCallBack(int result, List<PromotionSubscription> subscriptions, List<PromotionSubscription> newPromotionSubscriptions) {
                        if (result == 1) {
                            if (newPromotionSubscriptions.size() > 0) {
                                initHandler.obtainMessage().sendToTarget();
                                exploreFragment.eInitHandler.obtainMessage().sendToTarget();
                            }
                        }
                    }
                });

                elneLioService.setOnServiceSyncUserCallBack(new ElneLioService.ServiceSyncUserCallBack() {
                    private SyncUserHandler syncUserHandler = new SyncUserHandler(HomeActivity.this);

                    @Override
                    public void onServiceSyncUserCallBack(int result) {
                        // Every user sync refreshes the relation page, then SyncUserHandler checks
                        // whether the login is still valid.
                        fansFragment.inittHandler.obtainMessage().sendToTarget();
                        syncUserHandler.obtainMessage(result).sendToTarget();
                    }
                });
            }
        };

        // The service is bound and also started, so it keeps running after onPause unbinds.
        bindService(new Intent(this, ElneLioService.class), elnelioServiceConnection, Context.BIND_AUTO_CREATE);
        startService(new Intent(this, ElneLioService.class));

        elnelioIMServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    // asInterface turns the binder into the IM interface; registering the callback
                    // right away lets new messages reach the activity.
                    iElneLioIMService = IElneLioIMService.Stub.asInterface(service);
                    iElneLioIMService.registerCallback(iElneLioIMServiceCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        // The IM service is bound through an action intent restricted to this package, as required
        // for service intents on newer platform versions.
        bindService(new Intent("com.elnelio.IElneLioIMService").setPackage("com.elnelio"), elnelioIMServiceConnection, Context.BIND_AUTO_CREATE);
        startService(new Intent(this, ElneLioIMService.class));
    }

    private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;

    private ViewPager viewPager = null;

    private TextView imTextView = null;
    private TextView feedTextView = null;
    private TextView fansTextView = null;
    private TextView elnelioTextView = null;

    private ImageView findImageView = null;
    private ImageView connectionErrorImageView = null;

    /**
     * Per-activity page instances, unlike the static shareFragment; the pager order in onCreate
     * makes them pages 0, 2 and 3.
     */
    private IMFragment imFragment = new IMFragment();
    private FansFragment fansFragment = new FansFragment();
    private ExploreFragment exploreFragment = new ExploreFragment();

    private ImageView imNotificationImageView = null;
    private ImageView notificationImageView = null;
    private ImageView feedNotificationImageView = null;
    private ImageView fansNotificationImageView = null;
    private ImageView elnelioNotificationImageView = null;

    /**
     * Tab index 0 is chats, 1 the feed, 2 relations and 3 explore. It colours the chosen label
     * black and the others grey, zeroes that tab's dot counter if the dot was showing, closes the
     * feed overlays when leaving the feed, and switches page when isSwitchPage is true.
     */
    private void updateTab(int tab, boolean isSwitchPage) {
        initDB(this);

        if (tab == 1) {
            imTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            feedTextView.setTextColor(Color.rgb(0x00, 0x00, 0x00));
            fansTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            elnelioTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));

            if (feedNotificationImageView.getVisibility() == View.VISIBLE) {
                dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationFeed, 0);
                feedNotificationImageView.setVisibility(View.GONE);
            }
        } else if (tab == 2) {
            imTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            feedTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            fansTextView.setTextColor(Color.rgb(0x00, 0x00, 0x00));
            elnelioTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));

            if (fansNotificationImageView.getVisibility() == View.VISIBLE) {
                dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationFans, 0);
                fansNotificationImageView.setVisibility(View.GONE);
            }
        } else if (tab == 3) {
            imTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            feedTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            fansTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            elnelioTextView.setTextColor(Color.rgb(0x00, 0x00, 0x00));

            if (elnelioNotificationImageView.getVisibility() == View.VISIBLE) {
                dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationElnelio, 0);
                elnelioNotificationImageView.setVisibility(View.GONE);
            }
        } else {
            imTextView.setTextColor(Color.rgb(0x00, 0x00, 0x00));
            feedTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            fansTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            elnelioTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));

            if (imNotificationImageView.getVisibility() == View.VISIBLE) {
                dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationIM, 0);
                imNotificationImageView.setVisibility(View.GONE);
            }
        }

        // onPageSelected runs after the pager has already moved, so this check is true only when a
        // label click leaves the feed while page 1 is still current.
        if (viewPager.getCurrentItem() == 1 && tab != 1) {
            if (shareFragment.adminLinearLayout.getVisibility() == View.VISIBLE) {
                shareFragment.adminLinearLayout.setVisibility(View.GONE);
            }

            if (shareFragment.shareCommentLinearLayout.getVisibility() == View.VISIBLE) {
                shareFragment.shareCommentLinearLayout.setVisibility(View.GONE);
            }

            if (shareFragment.emotionGridView.getVisibility() == View.VISIBLE) {
                shareFragment.emotionGridView.setVisibility(View.GONE);
            }
        }

        // Label clicks pass true; onPageSelected passes false, because the page has already
        // changed. For example, tapping the fans label calls updateTab(2, true), and then
        // onPageSelected(2) calls updateTab(2, false).
        if(isSwitchPage) viewPager.setCurrentItem(tab);
    }

    /**
     * Asks whether to download the new version now. Download dismisses the dialog, starts the
     * service download and registers a callback that forwards the result code and new APK path to
     * a DownloadHandler.
     */
    private void newVersionDownloadDialog() {//ordinary dialog

        final Dialog dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.layer_home_newversion, null);
        dialog.setContentView(dialogView);

        dialog.show();

        Button laterButton = (Button) dialogView.findViewById(R.id.newversionhome_layer_later);
        Button downloadButton = (Button) dialogView.findViewById(R.id.newversionhome_layer_download);

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Toast.makeText(HomeActivity.this, "正在启动下载...", Toast.LENGTH_LONG).show();
                // elneLioService is non-null only once the service connection has come up.
                elneLioService.downloadNewVersion(false, true);

                elneLioService.setOnDownloadNewVersionCallBack(new ElneLioService.DownloadNewVersionCallBack() {
                    private DownloadHandler downloadHandler = new DownloadHandler(HomeActivity.this);

                    @Override
                    public void onDownloadNewVersionCallBack(int result, String newApkFilePath, String filePath) {
                        // The result becomes msg.what and the new APK path msg.obj, matching what
                        // DownloadHandler expects; the filePath argument is not used.
                        downloadHandler.obtainMessage(result, newApkFilePath).sendToTarget();
                    }
                });
            }
        });
    }

    private void installNewVersionDialog(final String apkFilePath) {//ordinary dialog
        final Dialog dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.layer_home_newversion_install, null);
        dialog.setContentView(dialogView);

        dialog.show();

        Button laterButton = (Button) dialogView.findViewById(R.id.newversioninstallhome_layer_later);
        Button installButton = (Button) dialogView.findViewById(R.id.newversioninstallhome_layer_install);

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + apkFilePath), "application/vnd.android.package-archive");
                startActivity(intent);
            }
        });
    }

    /**
     * Sets up the header and tab views, the IM callback stub, the four-page pager and the click
     * handlers, then checks for a new version in dbVersion. It finishes by refreshing the header
     * dots and selecting the chat tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getSupportActionBar().hide();

        thumbImageView = (ImageView) findViewById(R.id.home_activity_avatar);
        nameTextView = (TextView) findViewById(R.id.home_activity_name);
        idTextView = (TextView) findViewById(R.id.home_activity_id);
        descriptionTextView = (TextView) findViewById(R.id.home_activity_description);

        viewPager = (ViewPager) findViewById(R.id.home_activity_viewpager);

        imTextView = (TextView) findViewById(R.id.home_activity_im);
        feedTextView = (TextView) findViewById(R.id.home_activity_feed);
        fansTextView = (TextView) findViewById(R.id.home_activity_fans);
        elnelioTextView = (TextView) findViewById(R.id.home_activity_elnelio);
        // The static progressBar is reassigned here, so every page's handlers use the bar of the
        // latest activity.
        progressBar = (ProgressBar) findViewById(R.id.home_activity_progress);
        findImageView = (ImageView) findViewById(R.id.home_activity_find);
        connectionErrorImageView = (ImageView) findViewById(R.id.home_activity_im_connecterror);

        imNotificationImageView = (ImageView) findViewById(R.id.home_activity_im_notification);
        notificationImageView = (ImageView) findViewById(R.id.home_activity_notify);
        feedNotificationImageView = (ImageView) findViewById(R.id.home_activity_feed_notification);
        fansNotificationImageView = (ImageView) findViewById(R.id.home_activity_fans_notification);
        elnelioNotificationImageView = (ImageView) findViewById(R.id.home_activity_elnelio_notification);

        // A new handler bound to this activity replaces any earlier static one before any service
        // callback can post to it.
        initHandler = new InitHandler(this);

        // IM service callbacks only post to handlers, so the views are updated on the main thread.
        iElneLioIMServiceCallBack = new IElneLioIMServiceCallBack.Stub() {
            @Override
            public void newMessage(IMMessage message) throws RemoteException {
                // A message of type 5 first reloads the login data through Setting before the
                // pages are refreshed.
                if (message.messagetype == 5) {
                    Setting.getLoginData();
                }

                newIMHandler.obtainMessage().sendToTarget();
            }

            @Override
            public void syncUserInfoByIMUserId() throws RemoteException {
                imFragment.initHandler.obtainMessage().sendToTarget();
            }

            @Override
            public void networkStatus(boolean isConnected) throws RemoteException {
                // The connection state is turned into 1 or -1, the codes IMConnectedHandler
                // checks.
                imConnectedHandler.obtainMessage(isConnected ? 1 : -1).sendToTarget();
            }

            @Override
            public void sendAudio(int result, IMMessage message) throws RemoteException {
            }

            @Override
            public void sendPhoto(int stage, IMMessage message) throws RemoteException {
            }
        };

        thumbImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
            }
        });

        nameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thumbImageView.performClick();
            }
        });

        // Insertion order sets the page indices: 0 chats, 1 feed, 2 relations, 3 explore, matching
        // updateTab and InitHandler.
        tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        tabFragmentPagerAdapter.getFragments().add(imFragment);
        tabFragmentPagerAdapter.getFragments().add(shareFragment);
        tabFragmentPagerAdapter.getFragments().add(fansFragment);
        tabFragmentPagerAdapter.getFragments().add(exploreFragment);
        viewPager.setAdapter(tabFragmentPagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTab(position, false);
            }
        });

        imTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTab(0, true);
            }
        });

        feedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the feed label while the feed is showing scrolls it to the top instead
                // of switching pages.
                if (viewPager.getCurrentItem() == 1) {
                    shareFragment.listView.setSelection(0);
                } else {
                    updateTab(1, true);
                }
            }
        });

        fansTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTab(2, true);
            }
        });

        elnelioTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTab(3, true);
            }
        });

        findImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, SearchActivity.class));
            }
        });

        connectionErrorImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(HomeActivity.this, "连接服务器错误，请检查网络状况", Toast.LENGTH_LONG).show();
            }
        });

        notificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle clicks for notificationImageView
                Intent intent = new Intent(HomeActivity.this, SysActivity.class);
                // Opens SysActivity with tab 1 and request code 100, which onActivityResult uses
                // to refresh the header.
                intent.putExtra("tab", 1);

                startActivityForResult(intent, 100);
            }
        });

        //update new version
        initDB(this);

        // A newer internal version prompts the user. If its APK finished downloading and the file
        // still exists, the install dialog is shown; otherwise, if the last download update is
        // more than 5 seconds old and the download notification setting is 1, the download dialog
        // is shown.
        Version version = dbVersion.getLatestInfo();
        if (version.internalversion > Setting.getInstallVersion()) {
            // Install is offered only when downloadfinish is 1 and the saved path ends in apk; if
            // the file has since been deleted, no dialog appears.
            if (version.downloadfinish == 1 && FileUtils.getFileExt(version.downloadsavepath).equals("apk")) {
                File newVersionAPKFile = new File(version.downloadsavepath);
                if (newVersionAPKFile.exists()) {
                    installNewVersionDialog(version.downloadsavepath);
                }
            } else if (System.currentTimeMillis() - Functions.getTimeByString(version.downloadupdatetime) > 5000L
                    && Setting.getDownloadNewVersionNotification() == 1) {
                newVersionDownloadDialog();
            }
        }
        // The header refresh is queued, and updateTab(0, true) selects the chat tab and clears its
        // dot.
        initHandler.obtainMessage().sendToTarget();
        updateTab(0, true);
    }

    private ImageView thumbImageView = null;
    private TextView nameTextView = null;
    private TextView idTextView = null;
    private TextView descriptionTextView = null;

    /**
     * Created in onCreate so it exists before onResume binds the IM service and registers it.
     */
    private IElneLioIMServiceCallBack.Stub iElneLioIMServiceCallBack = null;
    /**
     * Both handlers are created with the activity instance, on the thread that constructs it.
     */
    private IMConnectedHandler imConnectedHandler = new IMConnectedHandler(this);
    private NewIMHandler newIMHandler = new NewIMHandler(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 (SysActivity) refreshes the header and tab dots.
        if (requestCode == 100) {
            initHandler.obtainMessage().sendToTarget();
        }
    }
}
