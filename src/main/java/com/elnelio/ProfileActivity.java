/*
 * Shows one user's profile, chosen by the "id" intent extra and defaulting to the signed-in user,
 * as a header (avatar, name, status icon) over four swipeable tabs. initDB opens the database
 * helpers, initData loads that user's rows into static fields, and handlers posted to the main
 * looper copy those fields into views. Each network or service result reaches the UI through a
 * static Handler holding a weak reference, so a result that arrives after its screen is gone is
 * dropped. onCreate and onRestart must run initDB, set id, then call initData before any handler
 * runs. The IM service is bound in onResume and unbound in onPause.
 */
package com.elnelio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elnelio.base.HomePage;
import com.elnelio.data.BXIMMessage;
import com.elnelio.data.Credit;
import com.elnelio.data.CreditContent;
import com.elnelio.data.DBBlockList;
import com.elnelio.data.DBCity;
import com.elnelio.data.DBCredit;
import com.elnelio.data.DBDataSyncInfo;
import com.elnelio.data.DBFriend;
import com.elnelio.data.DBFriendLost;
import com.elnelio.data.DBFriendRequest;
import com.elnelio.data.DBShare;
import com.elnelio.data.DBSharePhoto;
import com.elnelio.data.DBUserAccount;
import com.elnelio.data.DBUserIM;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.DBUserPhoto;
import com.elnelio.data.DBUserRequirement;
import com.elnelio.data.DataSyncInfo;
import com.elnelio.data.Friend;
import com.elnelio.data.FriendRequest;
import com.elnelio.data.IMMessage;
import com.elnelio.data.Share;
import com.elnelio.data.SharePhoto;
import com.elnelio.data.StaticParameters;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserInfo;
import com.elnelio.data.UserPhoto;
import com.elnelio.data.UserRequirement;
import com.elnelio.lib.ChatEmotion;
import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Functions;
import com.elnelio.lib.Parameters;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;
import com.elnelio.sync.SyncShare;
import com.elnelio.widget.SharePhotoAttachment;
import com.elnelio.widget.TabFragmentPagerAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tab indices are fixed by the order fragments are added to the pager adapter: 0 about, 1 info, 2
 * feed, 3 credit. updateTab, the tab-label listeners and the "tab" intent extra all rely on that
 * numbering.
 */
public class ProfileActivity extends ActionBarActivity {

    /**
     * All profile state lives in static fields so the fragments and static handlers below can read
     * it without a reference to the activity. A second ProfileActivity started from the feed
     * replaces id and the loaded records, and onRestart puts this one's back. progressBar is shared
     * the same way and is shown and hidden by many handlers.
     */
    static ProgressBar progressBar = null;

    /**
     * Every query, sync call and own-profile check below keys on this primid. When it equals
     * Setting.userAccount.primid, the screen takes its own-profile branches: avatar replacement,
     * no relation buttons, no visit call.
     */
    static int id = 0;
    /**
     * Each helper starts null and is rebuilt by initDB whenever it is null or isDBOK reports
     * false. Code that may run after the database was reset therefore calls initDB before touching
     * a helper.
     */
    static DBUserAccount dbUserAccount = null;
    private static DBUserInfo dbUserInfo = null;
    private static DBUserRequirement dbUserRequirement = null;
    private static DBCredit dbCredit = null;
    private static DBUserPhoto dbUserPhoto = null;
    private static DBCity dbCity = null;
    static DBFriend dbFriend = null;
    private static DBFriendRequest dbFriendRequest = null;
    static DBUserIM dbUserIM = null;
    private static DBBlockList dbBlockList = null;
    private static DBFriendLost dbFriendLost = null;

    /**
     * These start as empty objects so nothing dereferences null before the first initData. After
     * that they hold whatever the DB getters return for the current id.
     */
    static UserAccount userAccount = new UserAccount();
    static UserInfo userInfo = new UserInfo();
    private static UserRequirement userRequirement = new UserRequirement();
    /**
     * Loaded only for other users' profiles. AboutFragment's InitHandler treats primid > 0 as a
     * pending request and then shows the approve, refuse and ignore buttons.
     */
    private static FriendRequest friendRequest = new FriendRequest();

    /**
     * Relation codes from dbFriend.getRelation, queried once in each argument order. They are
     * refreshed only when the profile is not the signed-in user's. AboutFragment and InfoFragment
     * branch on the values 1 and 2.
     */
    private static int follow = 0;
    private static int followed = 0;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null whenever no
     * live binding exists. onPause checks it before unregistering the callback.
     */
    static   IElneLioIMService iElneLioIMService = null;

    private static DBSharePhoto dbSharePhoto = null;
    private static DBShare dbShare = null;
    /**
     * FeedFragment reads the last sync end time for this user from it and passes that as the
     * starting point of the share sync request.
     */
    static DBDataSyncInfo dbDataSyncInfo = null;

    private ImageView thumbImageView = null;
    private TextView nameTextView = null;
    private ViewPager viewPager = null;

    private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;

    /**
     * Created together with the activity and kept as fields because the activity posts directly to
     * their handlers, after the IM message callback and after the user-info sync.
     */
    private AboutFragment aboutFragment = new AboutFragment();
    private FeedFragment feedFragment = new FeedFragment();
    private InfoFragment infoFragment = new InfoFragment();
    private CreditFragment creditFragment = new CreditFragment();

    private TextView aboutTextView = null;
    private TextView feedTextView = null;
    private TextView infoTextView = null;
    private TextView creditTextView = null;

    /**
     * Refreshes the header views. It is posted once from onCreate and again when the server
     * user-info sync succeeds.
     */
    private InitHandler initHandler = new InitHandler(this);
    /**
     * Non-null only between initService and the next onPause. onPause uses that to decide whether
     * an unbind is due, then clears it so a later pause does not unbind twice.
     */
    private ServiceConnection elnelioIMServiceConnection = null;
    /**
     * Built once in onCreate and registered with the service every time a connection is made, so a
     * re-bind after onResume reuses the same stub.
     */
    private IElneLioIMServiceCallBack.Stub iElneLioIMServiceCallBack = null;

    /**
     * Stays 0 until a visit callback stores the current time. Until then, every switch to a
     * non-about tab on another user's profile sends another visit request.
     */
    private long visitTime = 0;

    private ImageView statusImageView = null;

    /**
     * Each helper is checked on its own, so only missing or closed ones are replaced, and every
     * replacement wraps the same Setting.getDB(context) handle. It is cheap to call repeatedly,
     * which is why fragments, adapters and handlers call it before each DB access.
     */
    static  void initDB(Context context){
        if(dbUserAccount==null||!dbUserAccount.isDBOK()){
            dbUserAccount = new DBUserAccount(Setting.getDB(context));
        }
        if(dbUserInfo==null||!dbUserInfo.isDBOK()){
            dbUserInfo = new DBUserInfo(Setting.getDB(context));
        }
        if(dbUserRequirement==null||!dbUserRequirement.isDBOK()){
            dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
        }
        if(dbCredit==null||!dbCredit.isDBOK()){
            dbCredit = new DBCredit(Setting.getDB(context));
        }
        if(dbUserPhoto==null||!dbUserPhoto.isDBOK()){
            dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
        }
        if(dbCity==null||!dbCity.isDBOK()){
            dbCity = new DBCity(Setting.getDB(context));
        }
        if(dbFriend==null||!dbFriend.isDBOK()){
            dbFriend = new DBFriend(Setting.getDB(context));
        }
        if(dbFriendRequest==null||!dbFriendRequest.isDBOK()){
            dbFriendRequest = new DBFriendRequest(Setting.getDB(context));
        }
        if(dbUserIM==null||!dbUserIM.isDBOK()){
            dbUserIM = new DBUserIM(Setting.getDB(context));
        }
        if(dbBlockList==null||!dbBlockList.isDBOK()){
            dbBlockList = new DBBlockList(Setting.getDB(context));
        }
        if(dbFriendLost==null||!dbFriendLost.isDBOK()){
            dbFriendLost = new DBFriendLost(Setting.getDB(context));
        }
        if(dbSharePhoto==null||!dbSharePhoto.isDBOK()){
            dbSharePhoto = new DBSharePhoto(Setting.getDB(context));
        }
        if(dbShare==null||!dbShare.isDBOK()){
            dbShare = new DBShare(Setting.getDB(context));
        }
        if(dbDataSyncInfo==null||!dbDataSyncInfo.isDBOK()){
            dbDataSyncInfo = new DBDataSyncInfo(Setting.getDB(context));
        }
    }

    /**
     * Requires initDB to have run and id to be set. It replaces the static records with fresh DB
     * rows. It is called again after the IM message callback and after the server user-info sync
     * so that the posted handlers render the updated rows.
     */
    static void initData(){
        ProfileActivity.userAccount = ProfileActivity.dbUserAccount.getInfoByPrimid(ProfileActivity.id);
        ProfileActivity.userInfo = ProfileActivity.dbUserInfo.getInfoByUserPrimid(ProfileActivity.id);
        ProfileActivity.userRequirement = ProfileActivity.dbUserRequirement.getInfoByUserPrimid(ProfileActivity.id);
        // A user has no friend request or relation with themselves. For the own profile these
        // fields keep their previous values and the about tab hides every relation button anyway.
        if(ProfileActivity.id!=Setting.userAccount.primid) {
            ProfileActivity.friendRequest = ProfileActivity.dbFriendRequest.getInfoArr(ProfileActivity.id, Setting.userAccount.primid);
            // follow passes (viewed id, own id) and followed passes the reverse order. The two
            // values describe the relation in opposite directions, and swapping them would swap
            // the labels and buttons chosen in AboutFragment.
            ProfileActivity.follow = ProfileActivity.dbFriend.getRelation(ProfileActivity.id, Setting.userAccount.primid);
            ProfileActivity.followed = ProfileActivity.dbFriend.getRelation(Setting.userAccount.primid, ProfileActivity.id);
        }
    }

    /**
     * A new ServiceConnection is created on each call because onPause discards the old one. The
     * callback is registered from inside onServiceConnected, since the service interface is not
     * available until the binding completes.
     */
    private void initService(){
        elnelioIMServiceConnection = new ServiceConnection() {

            public void onServiceDisconnected(ComponentName name) {
                iElneLioIMService = null;
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    // registerCallback runs immediately after the interface is obtained, so IM
                    // events for this screen start as soon as the binding exists. A
                    // RemoteException is only printed, which leaves the service set but the
                    // callback unregistered.
                    iElneLioIMService = IElneLioIMService.Stub.asInterface(service);
                    iElneLioIMService.registerCallback(iElneLioIMServiceCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        // setPackage makes the intent explicit, which bindService requires on newer Android
        // versions for this kind of action intent. BIND_AUTO_CREATE starts the service if it is
        // not already running.
        bindService(new Intent("com.elnelio.IElneLioIMService").setPackage("com.elnelio"), elnelioIMServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        // The callback is unregistered before unbinding because the remote call needs the live
        // binder. A pause that follows a resume whose binding never connected skips the unregister
        // but still unbinds the connection.
        if (elnelioIMServiceConnection != null) {
            try {
                if (iElneLioIMService != null) {
                    iElneLioIMService.unregisterCallback(iElneLioIMServiceCallBack);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindService(elnelioIMServiceConnection);
            elnelioIMServiceConnection = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Binding here and unbinding in onPause limits IM callbacks to the time this screen is in
        // the foreground.
        initService();
        super.onResume();
    }

    // Runs before any result arrives, so the id and records are this screen's again by then.
    @Override
    protected void onRestart() {
        super.onRestart();
        // initDB runs again because helpers may have been closed while another screen was in
        // front. The id comes from this activity's own intent, so reloading restores this screen's
        // records rather than those of the profile opened last.
        initDB(this);
        ProfileActivity.id = this.getIntent().getIntExtra("id",Setting.userAccount.primid);
        initData();
        // progressBar is static, so another ProfileActivity may have pointed it at its own layout.
        // It is reassigned here so this screen's handlers show and hide the bar that is actually
        // visible.
        progressBar = (ProgressBar)this.findViewById(R.id.profile_activity_progress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().hide();
        // The database and static records are loaded before any view or fragment is wired, because
        // the handlers posted below read those static fields when they run.
        initDB(this);
        ProfileActivity.id = this.getIntent().getIntExtra("id",Setting.userAccount.primid);
        initData();
        thumbImageView = (ImageView)this.findViewById(R.id.profile_activity_avatar);
        statusImageView = (ImageView)this.findViewById(R.id.profile_activity_statusicon);
        nameTextView = (TextView)this.findViewById(R.id.profile_activity_name);
        viewPager = (ViewPager)this.findViewById(R.id.profile_activity_viewpager);
        progressBar = (ProgressBar)this.findViewById(R.id.profile_activity_progress);
        aboutTextView = (TextView)this.findViewById(R.id.profile_activity_about);
        feedTextView = (TextView)this.findViewById(R.id.profile_activity_feed);
        infoTextView = (TextView)this.findViewById(R.id.profile_activity_info);
        creditTextView = (TextView)this.findViewById(R.id.profile_activity_credit);
        // Reset explicitly because the field survives only within this instance. A fresh profile
        // screen should send its own visit on the first non-about tab.
        visitTime = 0;

        // AIDL callbacks arrive on a binder thread rather than the main thread. For that reason
        // the only UI work here is posting to the about fragment's handler, which runs on the main
        // looper.
        iElneLioIMServiceCallBack = new IElneLioIMServiceCallBack.Stub() {
            @Override
            public void newMessage(IMMessage imMessage) throws RemoteException {
                // Only messages with app 1, belonging to the chat with the viewed user and having
                // messagetype 5, are acted on. Those vibrate for 100 ms, reload the static records
                // and re-render the about tab so its labels and buttons follow the new relation
                // rows.
                if(imMessage.app == 1&&imMessage.chatuserprimid==ProfileActivity.id){
                    if(imMessage.messagetype==5) {
                        Vibrator vibrator = (Vibrator) ProfileActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(100);
                        ProfileActivity.initData();
                        ProfileActivity.this.aboutFragment.aboutInitHandler.obtainMessage().sendToTarget();
                    }
                }
            }

            // The remaining callback methods are required by the stub interface but need no
            // handling on this screen, so they are empty.
            @Override
            public void sendPhoto(int r, IMMessage imMessage) throws RemoteException {

            }

            @Override
            public void sendAudio(int r, IMMessage imMessage) throws RemoteException {

            }

            @Override
            public void networkStatus(boolean isConnected) throws RemoteException {

            }

            @Override
            public void syncUserInfoByIMUserId(){

            }
		};

        // The add order defines the tab index of each fragment. Reordering these lines would
        // require matching changes in updateTab and in every sender of the "tab" extra.
        tabFragmentPagerAdapter = new TabFragmentPagerAdapter(this.getSupportFragmentManager());
        tabFragmentPagerAdapter.getFragments().add(this.aboutFragment);
        tabFragmentPagerAdapter.getFragments().add(this.infoFragment);
        tabFragmentPagerAdapter.getFragments().add(this.feedFragment);
        tabFragmentPagerAdapter.getFragments().add(this.creditFragment);
        viewPager.setAdapter(tabFragmentPagerAdapter);

        //绑定viewPager的滑动事件
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Passes false because the pager is already on that page. Only the label colours
                // and the visit check are needed, and calling setCurrentItem again would be
                // redundant.
                updateTab(arg0, false);
            }
        });
        aboutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Label taps pass true so the pager moves. onPageSelected then calls updateTab a
                // second time with false, which only reapplies the same colours.
                updateTab(0, true);
            }
        });
        infoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTab(1, true);
            }
        });
        feedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTab(2, true);
            }
        });
        creditTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTab(3, true);
            }
        });
        thumbImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the own profile, the avatar tap starts the photo picker with request code 1,
                // which onActivityResult uploads. On another user's profile it opens the photo
                // viewer with single-entry path, thumb and name lists built from getUserAvatar
                // with 2 and 3 respectively.
                if(ProfileActivity.id==Setting.userAccount.primid){
                    Toast.makeText(ProfileActivity.this,"选择图片，设置头像",Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ProfileActivity.this, PhotoSelectorActivity.class);
                    startActivityForResult(intent, 1);
                }
                else{
                    Intent intent = new Intent(ProfileActivity.this, ViewPhotoActivity.class);
                    ArrayList<String> thePaths = new ArrayList<>();
                    ArrayList<String> theNames = new ArrayList<>();
                    ArrayList<String> theThumbs = new ArrayList<>();
                    initDB(ProfileActivity.this);
                    thePaths.add(ProfileActivity.dbUserInfo.getUserAvatar(ProfileActivity.id, 2));
                    theThumbs.add(ProfileActivity.dbUserInfo.getUserAvatar(ProfileActivity.id, 3));
                    theNames.add(ProfileActivity.userInfo.username);
                    intent.putStringArrayListExtra("path", thePaths);
                    intent.putStringArrayListExtra("thumb", theThumbs);
                    intent.putStringArrayListExtra("name", theNames);
                    startActivity(intent);
                }
            }
        });
        statusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ProfileActivity.userInfo.finding==1){
                    Toast.makeText(ProfileActivity.this,"单身",Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(ProfileActivity.this,"恋爱",Toast.LENGTH_LONG).show();
                }
            }
        });
        // Posted instead of called directly, so the header fill runs after onCreate returns, when
        // every view field is assigned.
        initHandler.obtainMessage().sendToTarget();
        //同步好友信息
        if(ProfileActivity.id!=Setting.userAccount.primid) {
            SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, ProfileActivity.this);
            syncFans.getUserInfo(ProfileActivity.id);
            syncFans.setOnGetUserInfoCallBack(new SyncFans.GetUserInfoCallBack() {
                @Override
                public void OnGetUserInfoCallBack(int i, UserAccount userAccount) {
                    if (i == 1) {
                        ProfileActivity.initData();
                        ProfileActivity.this.initHandler.obtainMessage().sendToTarget();
                        ProfileActivity.this.aboutFragment.aboutInitHandler.obtainMessage().sendToTarget();
                        ProfileActivity.this.infoFragment.initHandler.obtainMessage().sendToTarget();
                        ProfileActivity.this.creditFragment.initHandler.obtainMessage().sendToTarget();
                    }
                }
            });
        }
        // Opens the tab requested by the caller, defaulting to 0 (about). A nonzero value on
        // another user's profile also triggers the first visit request straight away.
        updateTab(this.getIntent().getIntExtra("tab", 0), true);
    }

    /**
     * The selected tab's label turns black (0,0,0) and the others grey (153,153,153). Any index
     * other than 1, 2 or 3 gets the about styling, so 0 and out-of-range values look alike. A
     * visit is sent only for a non-about tab, on another user's profile, while visitTime is still
     * 0. Example: the profile opens on tab 0 with no visit; swiping to tab 2 sends one; after its
     * callback, switching to 1 or 3 sends none.
     */
    private void updateTab(int i,boolean isSwitchPage){
        if(i==1){
            aboutTextView.setTextColor(Color.rgb(153, 153, 153));
            infoTextView.setTextColor(Color.rgb(0, 0, 0));
            feedTextView.setTextColor(Color.rgb(153, 153, 153));
            creditTextView.setTextColor(Color.rgb(153, 153, 153));
        }
        else if(i==2){
            aboutTextView.setTextColor(Color.rgb(153, 153, 153));
            infoTextView.setTextColor(Color.rgb(153, 153, 153));
            feedTextView.setTextColor(Color.rgb(0, 0, 0));
            creditTextView.setTextColor(Color.rgb(153, 153, 153));
        }
        else if(i==3){
            aboutTextView.setTextColor(Color.rgb(153, 153, 153));
            infoTextView.setTextColor(Color.rgb(153, 153, 153));
            feedTextView.setTextColor(Color.rgb(153, 153, 153));
            creditTextView.setTextColor(Color.rgb(0, 0, 0));
        }
        else{
            aboutTextView.setTextColor(Color.rgb(0, 0, 0));
            infoTextView.setTextColor(Color.rgb(153, 153, 153));
            feedTextView.setTextColor(Color.rgb(153, 153, 153));
            creditTextView.setTextColor(Color.rgb(153, 153, 153));
        }
        if(isSwitchPage) {
            viewPager.setCurrentItem(i);
        }
        if(i!=0&&visitTime<=0&&Setting.userAccount.primid!=ProfileActivity.id){
            SyncFans syncFans = new SyncFans(Setting.homeURL,Setting.encoding,ProfileActivity.this);
            syncFans.visit(ProfileActivity.id);
            syncFans.setOnVisitCallBack(new SyncFans.VisitCallBack() {
                @Override
                public void OnVisitCallBack(int r) {
                    // The timestamp is stored whatever r reports, so a failed visit also stops
                    // further visit requests from this screen.
                    visitTime = System.currentTimeMillis();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes only from the own-profile avatar tap. A cancelled picker returns a
        // result other than RESULT_OK and changes nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            List<String> paths = data.getStringArrayListExtra("paths");
            // Only the first selected path is used, and it must exist on disk. An empty list or a
            // missing file produces the error toast without any upload or progress bar.
            if (!paths.isEmpty()&&new File(paths.get(0).toString()).exists()) {
                progressBar.setVisibility(View.VISIBLE);
                HomePage homePage = new HomePage(Setting.homeURL, Setting.encoding, ProfileActivity.this);
                homePage.uploadLogo(paths.get(0).toString());
                homePage.setOnLogoUploadCallBack(new HomePage.LogoUploadCallBack() {
                    // The handler is created when this callback object is built on the main
                    // thread, so it is bound to the main looper and its avatar redraw runs there
                    // even if the upload result arrives on another thread.
                    private UploadAvatartHandler uploadAvatartHandler = new UploadAvatartHandler(ProfileActivity.this);
                    @Override
                    public void onLogoUplodSuccess(int result, UserPhoto userAvatar) {
                        if (result == 1) {
                            // On success the login data is reloaded before the handler message is
                            // sent, so the avatar lookup in UploadAvatartHandler reads the updated
                            // record.
                            Setting.getLoginData();
                        }
                        uploadAvatartHandler.obtainMessage(result).sendToTarget();
                    }
                });
            }
            else{
                Toast.makeText(ProfileActivity.this,"图片文件错误",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Renders the viewed user's account line, hometown, current location and description, and
     * chooses which relation actions to offer. Every action button has a listener constructed with
     * this fragment. Each matching result handler below toasts the outcome, re-enables its
     * buttons, re-posts aboutInitHandler so the button set follows the new relation, and hides the
     * shared progress bar.
     */
    public static class AboutFragment extends Fragment {

        private TextView accountTextView = null;
        private TextView liveTextView = null;
        private TextView hometownTextView = null;
        private TextView descriptionTextView = null;

        Button removeBlockButton = null;
        private Button chatButton = null;
        Button deleteButton = null;
        Button followButton = null;
        private Button requestButton = null;
        Button unIsFriendButton = null;
        Button cancelButton = null;
        Button approveButton = null;
        Button refuseButton = null;
        Button ignoreButton = null;

        private LinearLayout descriptionLinearLayout = null;

        /**
         * Created in a field initializer on the main thread, so it posts to the main looper. The
         * activity, the IM callback and every result handler post to it to re-render this tab.
         */
        private InitHandler aboutInitHandler = new InitHandler(this);

        public AboutFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_profile_about, container, false);
            accountTextView = (TextView)rootView.findViewById(R.id.profileabout_fragment_account);
            liveTextView = (TextView)rootView.findViewById(R.id.profileabout_fragment_live);
            hometownTextView = (TextView)rootView.findViewById(R.id.profileabout_fragment_hometown);
            descriptionTextView = (TextView)rootView.findViewById(R.id.profileabout_fragment_description);
            removeBlockButton = (Button)rootView.findViewById(R.id.profileabout_fragment_removeblock);
            chatButton = (Button)rootView.findViewById(R.id.profileabout_fragment_chat);
            followButton = (Button)rootView.findViewById(R.id.profileabout_fragment_follow);
            requestButton = (Button)rootView.findViewById(R.id.profileabout_fragment_request);
            unIsFriendButton = (Button)rootView.findViewById(R.id.profileabout_fragment_unisfriend);
            cancelButton = (Button)rootView.findViewById(R.id.profileabout_fragment_cancel);
            approveButton = (Button)rootView.findViewById(R.id.profileabout_fragment_approve);
            refuseButton = (Button)rootView.findViewById(R.id.profileabout_fragment_refuse);
            ignoreButton = (Button)rootView.findViewById(R.id.profileabout_fragment_ignore);
            deleteButton = (Button)rootView.findViewById(R.id.profileabout_fragment_delete);
            descriptionLinearLayout = (LinearLayout)rootView.findViewById(R.id.profileabout_fragment_descriptionoutline);
            // The description area and every action button get a listener holding this fragment.
            // The results of those actions come back through the static handler classes declared
            // below.
            descriptionLinearLayout.setOnClickListener(new DescriptionClickListener(this));
            removeBlockButton.setOnClickListener(new RemoveBlockClickListener(this));
            chatButton.setOnClickListener(new ChatClickListener(this));
            requestButton.setOnClickListener(new AddRequestClickListener(this));
            followButton.setOnClickListener(new FollowClickListener(this));
            cancelButton.setOnClickListener(new UnFollowClickListener(this));
            deleteButton.setOnClickListener(new RemoveFansClickListener(this));
            unIsFriendButton.setOnClickListener(new ProfileActivity$AboutFragment$8(this));
            ignoreButton.setOnClickListener(new ProfileActivity$AboutFragment$9(this));
            refuseButton.setOnClickListener(new RefuseClickListener(this));
            approveButton.setOnClickListener(new ApproveClickListener(this));
            // Posted rather than run inline so it runs after onCreateView returns, when every view
            // field has been assigned.
            aboutInitHandler.obtainMessage().sendToTarget();
            return rootView;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Request code 1 re-renders this tab when a screen started from here returns, whatever
            // the result code.
            if (requestCode == 1 ) {
                aboutInitHandler.obtainMessage().sendToTarget();
            }
        }

        /**
         * Result handler for removing a block. A what of 1 gives the success toast, -100 the
         * network toast and any other value the failure toast. In every case it re-enables the
         * button, re-renders the tab and hides the progress bar.
         */
        static class RemoveBlockHandler extends Handler {

            private AboutFragment theAboutFragment = null;
            private WeakReference<AboutFragment> aboutFragment = null;
            public RemoveBlockHandler(AboutFragment theAboutFragment){
                aboutFragment = new WeakReference<AboutFragment>(theAboutFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theAboutFragment = aboutFragment.get();
                // A cleared weak reference, a fragment no longer attached (getActivity null) or a
                // finishing activity means the message is dropped entirely. None of the toasts,
                // the button re-enable or the progress-bar hide run in that case.
                if(theAboutFragment != null&&theAboutFragment.getActivity() != null&& !theAboutFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        Toast.makeText(theAboutFragment.getActivity(), "成功解除黑名单", Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.what == -100) {
                            Toast.makeText(theAboutFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(theAboutFragment.getActivity(), "解除黑名单失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    theAboutFragment.removeBlockButton.setEnabled(true);
                    theAboutFragment.aboutInitHandler.obtainMessage().sendToTarget();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Same result pattern for the follow action. Only followButton is re-enabled, and the
         * refresh then swaps it for the buttons matching the new follow value.
         */
        static class FollowHandler extends Handler {

            private AboutFragment theAboutFragment = null;
            private WeakReference<AboutFragment> aboutFragment = null;
            public FollowHandler(AboutFragment theAboutFragment){
                aboutFragment = new WeakReference<AboutFragment>(theAboutFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theAboutFragment = aboutFragment.get();
                if(theAboutFragment != null&&theAboutFragment.getActivity() != null&& !theAboutFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        Toast.makeText(theAboutFragment.getActivity(), "成功关注，添加好友后可聊天", Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.what == -100) {
                            Toast.makeText(theAboutFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(theAboutFragment.getActivity(), "关注失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    theAboutFragment.followButton.setEnabled(true);
                    theAboutFragment.aboutInitHandler.obtainMessage().sendToTarget();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Same result pattern for removing this user as a follower. It re-enables deleteButton,
         * which is only shown when follow is neither 1 nor 2 and followed is 1.
         */
        static class RemoveFansHandler extends Handler {

            private AboutFragment theAboutFragment = null;
            private WeakReference<AboutFragment> aboutFragment = null;
            public RemoveFansHandler(AboutFragment theAboutFragment){
                aboutFragment = new WeakReference<AboutFragment>(theAboutFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theAboutFragment = aboutFragment.get();
                if(theAboutFragment != null&&theAboutFragment.getActivity() != null&& !theAboutFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        Toast.makeText(theAboutFragment.getActivity(), "成功删除粉丝", Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.what == -100) {
                            Toast.makeText(theAboutFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(theAboutFragment.getActivity(), "删除失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    theAboutFragment.deleteButton.setEnabled(true);
                    theAboutFragment.aboutInitHandler.obtainMessage().sendToTarget();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Same result pattern for the action behind cancelButton. That button is shown only while
         * follow is 1, beside requestButton.
         */
        static class UnFollowHandler extends Handler {

            private AboutFragment theAboutFragment = null;
            private WeakReference<AboutFragment> aboutFragment = null;

            public UnFollowHandler(AboutFragment aboutFragment){
                this.aboutFragment = new WeakReference<AboutFragment>(aboutFragment);
            }
            @Override
            public void handleMessage(Message msg) {
                theAboutFragment = aboutFragment.get();
                if(theAboutFragment != null&&theAboutFragment.getActivity() != null&& !theAboutFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        Toast.makeText(theAboutFragment.getActivity(), "成功取消关注", Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.what == -100) {
                            Toast.makeText(theAboutFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(theAboutFragment.getActivity(), "取消失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    theAboutFragment.cancelButton.setEnabled(true);
                    theAboutFragment.aboutInitHandler.obtainMessage().sendToTarget();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Same result pattern for the action behind unIsFriendButton. That button is shown only
         * when follow is 2, beside chatButton.
         */
        static class UnIsFriendHandler extends Handler {

            private AboutFragment theAboutFragment = null;
            private WeakReference<AboutFragment> aboutFragment = null;

            public UnIsFriendHandler(AboutFragment aboutFragment){
                this.aboutFragment = new WeakReference<AboutFragment>(aboutFragment);
            }
            @Override
            public void handleMessage(Message msg) {
                theAboutFragment = aboutFragment.get();
                if(theAboutFragment != null&&theAboutFragment.getActivity() != null&& !theAboutFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        Toast.makeText(theAboutFragment.getActivity(), "成功失联", Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.what == -100) {
                            Toast.makeText(theAboutFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(theAboutFragment.getActivity(), "失联失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    theAboutFragment.unIsFriendButton.setEnabled(true);
                    theAboutFragment.aboutInitHandler.obtainMessage().sendToTarget();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Approve, refuse and ignore are shown together for a pending request, so this handler and
         * the next two re-enable all three buttons whichever one was used.
         */
        static class ApproveHandler extends Handler {

            private AboutFragment theAboutFragment = null;
            private WeakReference<AboutFragment> aboutFragment = null;

            public ApproveHandler(AboutFragment aboutFragment){
                this.aboutFragment = new WeakReference<AboutFragment>(aboutFragment);
            }
            @Override
            public void handleMessage(Message msg) {
                theAboutFragment = aboutFragment.get();
                if(theAboutFragment != null&&theAboutFragment.getActivity() != null&& !theAboutFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        Toast.makeText(theAboutFragment.getActivity(), "成功通过好友请求", Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.what == -100) {
                            Toast.makeText(theAboutFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(theAboutFragment.getActivity(), "通过好友请求失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    theAboutFragment.approveButton.setEnabled(true);
                    theAboutFragment.ignoreButton.setEnabled(true);
                    theAboutFragment.refuseButton.setEnabled(true);
                    theAboutFragment.aboutInitHandler.obtainMessage().sendToTarget();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Same result pattern as ApproveHandler for the refuse action, with its own success and
         * failure toasts.
         */
        static class RefuseHandler extends Handler {

            private AboutFragment theAboutFragment = null;
            private WeakReference<AboutFragment> aboutFragment = null;

            public RefuseHandler(AboutFragment aboutFragment){
                this.aboutFragment = new WeakReference<AboutFragment>(aboutFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theAboutFragment = aboutFragment.get();
                if(theAboutFragment != null&&theAboutFragment.getActivity() != null&& !theAboutFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        Toast.makeText(theAboutFragment.getActivity(), "成功拒绝好友请求", Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.what == -100) {
                            Toast.makeText(theAboutFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(theAboutFragment.getActivity(), "拒绝好友请求失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    theAboutFragment.approveButton.setEnabled(true);
                    theAboutFragment.ignoreButton.setEnabled(true);
                    theAboutFragment.refuseButton.setEnabled(true);
                    theAboutFragment.aboutInitHandler.obtainMessage().sendToTarget();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Same result pattern as ApproveHandler for the ignore action, with its own success and
         * failure toasts.
         */
        static class IgnoreHandler extends Handler {

            private AboutFragment theAboutFragment = null;
            private WeakReference<AboutFragment> aboutFragment = null;

            public IgnoreHandler(AboutFragment aboutFragment){
                this.aboutFragment = new WeakReference<AboutFragment>(aboutFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theAboutFragment = aboutFragment.get();
                if(theAboutFragment != null&&theAboutFragment.getActivity() != null&& !theAboutFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        Toast.makeText(theAboutFragment.getActivity(), "成功忽略好友请求", Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.what == -100) {
                            Toast.makeText(theAboutFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(theAboutFragment.getActivity(), "忽略好友请求失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    theAboutFragment.approveButton.setEnabled(true);
                    theAboutFragment.ignoreButton.setEnabled(true);
                    theAboutFragment.refuseButton.setEnabled(true);
                    theAboutFragment.aboutInitHandler.obtainMessage().sendToTarget();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Rebuilds the whole about tab from the static records on every message, so any handler
         * can call it after a change without knowing which views are affected.
         */
        private static class InitHandler extends Handler {
            private AboutFragment theAboutFragment = null;
            private WeakReference<AboutFragment> aboutFragment = null;

            public InitHandler(AboutFragment aboutFragment){
                this.aboutFragment = new WeakReference<AboutFragment>(aboutFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theAboutFragment = aboutFragment.get();
                if (theAboutFragment != null && theAboutFragment.getActivity() != null && !theAboutFragment.getActivity().isFinishing()) {
                    // The account line is username, "/", primid, then at most one relation suffix:
                    // one for follow 2; for follow 1, one when followed is also 1 and another
                    // otherwise; for any other follow value, one only when followed is 1. Example:
                    // username "amy", primid 42, follow 0, followed 0 gives "amy/42" with no
                    // suffix.
                    String accountString = ProfileActivity.userInfo.username + "/" + ProfileActivity.userInfo.userprimid;
                    if (ProfileActivity.follow == 2) {
                        accountString += "/好友";
                    } else if (ProfileActivity.follow == 1) {
                        if (ProfileActivity.followed == 1) {
                            accountString += "/互粉";
                        } else {
                            accountString += "/关注";
                        }
                    } else {
                        if (ProfileActivity.followed == 1) {
                            accountString += "/粉丝";
                        }
                    }
                    theAboutFragment.accountTextView.setText(accountString);
                    // initDB runs before dbCity is used because this handler can run long after
                    // the activity opened the helpers.
                    ProfileActivity.initDB(theAboutFragment.getActivity());
                    String hometownString = "";
                    // nationalist is stored 1-based with 0 meaning unset, so 3 reads
                    // Parameters.getNationalist(2). For 0 the hometown shows only the city string
                    // with no leading part.
                    if (ProfileActivity.userInfo.nationalist > 0) {
                        hometownString = Parameters.getNationalist(ProfileActivity.userInfo.nationalist - 1) + "/";
                    }
                    hometownString += ProfileActivity.dbCity.getFullLocationString(ProfileActivity.userInfo.hometown);
                    theAboutFragment.hometownTextView.setText(hometownString);
                    theAboutFragment.liveTextView.setText(ProfileActivity.dbCity.getFullLocationString(ProfileActivity.userInfo.live));
                    if (Functions.isStringEmpty(ProfileActivity.userInfo.description)) {
                        theAboutFragment.descriptionTextView.setText("-");
                    } else {
                        theAboutFragment.descriptionTextView.setText(ProfileActivity.userInfo.description);
                    }
                    // All ten relation buttons are hidden first, so each render shows exactly the
                    // chosen set and never leaves buttons from an earlier state visible.
                    theAboutFragment.removeBlockButton.setVisibility(View.GONE);
                    theAboutFragment.chatButton.setVisibility(View.GONE);
                    theAboutFragment.followButton.setVisibility(View.GONE);
                    theAboutFragment.requestButton.setVisibility(View.GONE);
                    theAboutFragment.unIsFriendButton.setVisibility(View.GONE);
                    theAboutFragment.refuseButton.setVisibility(View.GONE);
                    theAboutFragment.approveButton.setVisibility(View.GONE);
                    theAboutFragment.cancelButton.setVisibility(View.GONE);
                    theAboutFragment.deleteButton.setVisibility(View.GONE);
                    theAboutFragment.ignoreButton.setVisibility(View.GONE);
                    // Decision order: own profile shows nothing; a block shows only removeBlock; a
                    // pending request (primid > 0) shows approve, refuse and ignore; follow 1
                    // shows request and cancel; follow 2 shows chat and unIsFriend; anything else
                    // shows follow, plus delete when followed is 1.
                    if (ProfileActivity.id != Setting.userAccount.primid) {
                        if (ProfileActivity.dbBlockList.isBlock(Setting.userAccount.primid, ProfileActivity.id)) {
                            theAboutFragment.removeBlockButton.setVisibility(View.VISIBLE);
                        } else {
                            if (ProfileActivity.friendRequest.primid > 0) {
                                theAboutFragment.approveButton.setVisibility(View.VISIBLE);
                                theAboutFragment.refuseButton.setVisibility(View.VISIBLE);
                                theAboutFragment.ignoreButton.setVisibility(View.VISIBLE);
                            } else {
                                if (ProfileActivity.follow == 1) {
                                    theAboutFragment.requestButton.setVisibility(View.VISIBLE);
                                    theAboutFragment.cancelButton.setVisibility(View.VISIBLE);
                                } else if (ProfileActivity.follow == 2) {
                                    theAboutFragment.chatButton.setVisibility(View.VISIBLE);
                                    theAboutFragment.unIsFriendButton.setVisibility(View.VISIBLE);
                                } else {
                                    theAboutFragment.followButton.setVisibility(View.VISIBLE);
                                    if (ProfileActivity.followed == 1) {
                                        theAboutFragment.deleteButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists the viewed user's shares from the local DB and starts a server sync of newer shares
     * when the view is created. SyncHandler receives the sync outcome and passes the count of new
     * rows to LoadListHandler, which reloads the list from DB. shares and sharePhotos are parallel
     * lists: entry i of sharePhotos holds the photos of entry i of shares.
     */
    public static class FeedFragment extends Fragment {

        /**
         * Static and overwritten on each onCreateView. It is the screen width in pixels minus 70
         * dp; for example, a 1080-pixel-wide screen where dip2px gives 210 for 70 dp yields 870
         * pixels for photo attachments.
         */
        private static int imgFrameWidth = 0;
        private ListView listView = null;
        List<Share> shares=new ArrayList<Share>();
        private List<List<SharePhoto>> sharePhotos = new ArrayList<List<SharePhoto>>();
        private ShareAdapter shareAdapter = new ShareAdapter();
        private TextView notFoundTextView = null;

        /**
         * Page size of 100, used for the sync request and as the base row count of every DB
         * reload.
         */
        int offset = 100;

        private InitHandler initHandler = new InitHandler(FeedFragment.this);
        LoadListHandler loadListHandler = new LoadListHandler(FeedFragment.this);
        SyncHandler syncHandler = new SyncHandler(FeedFragment.this);
        /**
         * Both flags are reset by InitHandler. isNoMoreData becomes true once a reload returns
         * fewer rows than it asked for.
         */
        boolean isSyncAll = false;
        boolean isNoMoreData = false;

        /**
         * When begin is 0 or less, both lists are replaced; otherwise rows are appended. Each
         * share's photos are fetched in the same loop, from row 0 up to its photonums, which keeps
         * the two lists index-aligned. Example: begin 0, offset 100 and 37 stored shares leave 37
         * entries in each list.
         */
        private void loadList(int begin,int offset){
            if(begin<=0){
                shares=new ArrayList<Share>();
                sharePhotos = new ArrayList<List<SharePhoto>>();
            }
            List<Share> shareList = ProfileActivity.dbShare.getListByUserPrimid(ProfileActivity.id,begin,offset);
            for(Share share:shareList){
                sharePhotos.add(ProfileActivity.dbSharePhoto.getListBySharePrimid(share.primid,0,share.photonums));
            }
            shares.addAll(shareList);
        }

        public FeedFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_profile_feed, container, false);
            notFoundTextView = (TextView)rootView.findViewById(R.id.profilefeed_fragment_notfound);
            listView = (ListView)rootView.findViewById(R.id.profilefeed_fragment_feed);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            imgFrameWidth = displayMetrics.widthPixels - DisplayUtil.dip2px(this.getActivity(), 70);
            listView.setAdapter(shareAdapter);
            listView.setEmptyView(notFoundTextView);
            ProfileActivity.initDB(this.getActivity());
            // The sync record is looked up by user id, the feed-user sync name and the id as a
            // string. Its endtime is sent as the point from which the server returns shares.
            DataSyncInfo dataSyncInfo = ProfileActivity.dbDataSyncInfo.getInfoByNameWithVal(ProfileActivity.id, StaticParameters.syncShareFeedUser, String.valueOf(ProfileActivity.id));
            SyncShare syncShare = new SyncShare(Setting.homeURL,Setting.encoding,this.getActivity());
            syncShare.getList(ProfileActivity.id, dataSyncInfo.endtime, "", 0, this.offset, 50);
            syncShare.setOnGetListCallBack(new ProfileActivity$FeedFragment$1(this));
            listView.setOnScrollListener(new ProfileActivity$FeedFragment$2(this));
            // The cached shares are loaded from DB right away, so the list is filled before the
            // network sync answers.
            initHandler.obtainMessage().sendToTarget();
            return rootView;
        }

        /**
         * The view fields hold the views of the row currently being bound and are reassigned on
         * every getView, so they are valid only during that call. Click listeners capture the
         * position instead of these fields.
         */
        class ShareAdapter extends BaseAdapter {
            final FeedFragment fragment = FeedFragment.this;
            private Gson gson = new Gson();
            ImageView avatarImageView = null;
            private TextView nameTextView = null;
            private TextView contentTextView = null;
            private TextView timeTextView = null;
            private TextView moreTextView = null;
            private LinearLayout photoLinearLayout = null;

            public ShareAdapter(){

            }

            @Override
            public int getCount(){
                return shares.size();
            }

            @Override
            public Object getItem(int position){
                return shares.get(position);
            }

            @Override
            public long getItemId(int position){
                return position;
            }

            /**
             * Rows are not clickable as a whole; only the avatar, name and "more" views react to taps.
             */
            @Override
            public boolean isEnabled(int position) {
                return false;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent){
                // Rows are recycled, so every part of a reused row is reset below, including
                // content visibility and the photo container, to avoid showing values from the row
                // it held before.
                if(convertView == null){
                    convertView = FeedFragment.this.getActivity().getLayoutInflater().inflate(R.layout.layout_profile_share, parent, false);
                }
                avatarImageView = (ImageView)convertView.findViewById(R.id.profileshare_layout_avatar);
                nameTextView = (TextView)convertView.findViewById(R.id.profileshare_layout_name);
                contentTextView = (TextView)convertView.findViewById(R.id.profileshare_layout_content);
                timeTextView = (TextView)convertView.findViewById(R.id.profileshare_layout_time);
                moreTextView = (TextView)convertView.findViewById(R.id.profileshare_layout_more);
                photoLinearLayout = (LinearLayout)convertView.findViewById(R.id.profileshare_layout_photos);
                ProfileActivity.initDB(FeedFragment.this.getActivity());
                Setting.imageLoader.displayImage(ProfileActivity.dbUserInfo.getUserAvatar(shares.get(position).userprimid, 3), avatarImageView, Setting.displayImageOptions);
                // Name and avatar are looked up per row by the share's own userprimid instead of
                // the profile's cached userInfo.
                UserInfo userInfo = ProfileActivity.dbUserInfo.getInfoByUserPrimid(shares.get(position).userprimid);
                nameTextView.setText(userInfo.username);

                String content = "";
                // For messagetype 1 with contenttype 1, content may be a JSON-encoded BXIMMessage
                // whose content field holds the text. Non-JSON text is used as-is. Example:
                // {"content":"hi"} shows hi, while plain hi also shows hi.
                if(shares.get(position).messagetype==1&&shares.get(position).contenttype==1) {
                    if (Functions.isJson(shares.get(position).content)) {
                        content = gson.fromJson(shares.get(position).content, BXIMMessage.class).content;
                    }
                    else{
                        content = shares.get(position).content;
                    }
                }
                else{
                    content = shares.get(position).content;
                }
                if(Functions.isStringEmpty(content)) {
                    contentTextView.setVisibility(View.GONE);
                }
                else {
                    contentTextView.setVisibility(View.VISIBLE);
                    // Emotion codes in the text are replaced by images sized at 18 dp. An empty
                    // text hides the view entirely, so no blank line is left in the row.
                    contentTextView.setText(ChatEmotion.formatWithEmotion(content, Setting.getEmotions(), FeedFragment.this.getActivity(), DisplayUtil.dip2px(FeedFragment.this.getActivity(), 18)));
                }
                timeTextView.setText(Functions.getShortDateTimeString(shares.get(position).createtime));

                // Cleared on every bind so a recycled row never keeps the previous share's photos.
                // A new attachment view is added only when this share has photos.
                photoLinearLayout.removeAllViews();
                if (!sharePhotos.get(position).isEmpty()) {
                    SharePhotoAttachment sharePhotoAttachment = new SharePhotoAttachment(FeedFragment.this.getActivity(),FeedFragment.imgFrameWidth,false);
                    List<String> thumbs = new ArrayList<String>();
                    List<String> photos = new ArrayList<String>();
                    ProfileActivity.initDB(FeedFragment.this.getActivity());
                    // Thumb and encoded paths are collected in the same order, so index i of both
                    // lists refers to one photo.
                    for (SharePhoto sharePhoto : sharePhotos.get(position)) {
                        thumbs.add(sharePhoto.thumbpath);
                        photos.add(sharePhoto.encodepath);
                    }
                    photoLinearLayout.addView(sharePhotoAttachment.getView(thumbs, photos, content));
                }

                avatarImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a new ProfileActivity for the share's author. That screen replaces
                        // the static profile fields, and this screen's onRestart reloads its own
                        // on return.
                        Intent intent = new Intent(FeedFragment.this.getActivity(), ProfileActivity.class);
                        intent.putExtra("id", shares.get(position).userprimid);
                        startActivity(intent);
                    }
                });
                nameTextView.setOnClickListener(new ProfileActivity$FeedFragment$ShareAdapter$2(this));
                moreTextView.setOnClickListener(new ProfileActivity$FeedFragment$ShareAdapter$3(this, position));
                return convertView;
            }
        }

        /**
         * msg.what is the number of newly synced rows, or 0 from InitHandler. The reload always
         * starts at row 0 and asks for offset + what rows, replacing both lists. Example: offset
         * 100 and 20 new rows ask for 120; if the DB returns 90, then 90 < 120 and isNoMoreData is
         * set.
         */
        static class LoadListHandler extends Handler {

            private FeedFragment theFeedFragment = null;
            private WeakReference<FeedFragment> feedFragment = null;

            public LoadListHandler(FeedFragment feedFragment){
                this.feedFragment = new WeakReference<FeedFragment>(feedFragment);
            }
            @Override
            public void handleMessage(Message msg) {
                theFeedFragment = feedFragment.get();
                if(theFeedFragment != null&&theFeedFragment.getActivity() != null&& !theFeedFragment.getActivity().isFinishing()) {
                    theFeedFragment.loadList(0, theFeedFragment.offset + msg.what);
                    if(theFeedFragment.shares.size()<theFeedFragment.offset+msg.what){
                        theFeedFragment.isNoMoreData = true;
                    }
                    theFeedFragment.shareAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * A what of 1 carries the new-row count as an Integer in obj, which becomes the what of
         * the LoadListHandler message. -100 gives the network toast and other values the
         * fetch-failure toast. This handler does not hide the progress bar itself.
         */
        static class SyncHandler extends Handler {

            private FeedFragment theFeedFragment = null;
            private WeakReference<FeedFragment> feedFragment = null;

            public SyncHandler(FeedFragment feedFragment){
                this.feedFragment = new WeakReference<FeedFragment>(feedFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theFeedFragment = feedFragment.get();
                if(theFeedFragment != null&&theFeedFragment.getActivity() != null&& !theFeedFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        theFeedFragment.loadListHandler.obtainMessage(((Integer) msg.obj).intValue()).sendToTarget();
                    } else {
                        if (msg.what == -100) {
                            Toast.makeText(theFeedFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(theFeedFragment.getActivity(), "获取简报失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }

        /**
         * Clears both paging flags and requests a plain reload of the first offset rows with no
         * extra count.
         */
        private static class InitHandler extends Handler {
            private FeedFragment theFeedFragment = null;
            private WeakReference<FeedFragment> feedFragment = null;

            public InitHandler(FeedFragment feedFragment){
                this.feedFragment = new WeakReference<FeedFragment>(feedFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theFeedFragment = feedFragment.get();
                if(theFeedFragment != null&&theFeedFragment.getActivity() != null&& !theFeedFragment.getActivity().isFinishing()) {
                    theFeedFragment.isSyncAll = false;
                    theFeedFragment.isNoMoreData = false;
                    theFeedFragment.loadListHandler.obtainMessage(0).sendToTarget();
                }
            }
        }
    }

    /**
     * Shows the viewed user's own attributes beside the partner requirements they set. The lock
     * toggle is shown only for a friend with follow 2 on another user's profile, and only when the
     * signed-in user's own lockfriend is not 1. LockFriendHandler reports the result of a toggle
     * tap.
     */
    public static class InfoFragment extends Fragment {
        ToggleButton lockToggleButton = null;

        private TextView mustTextView = null;
        private TextView heightTextView = null;
        private TextView requirementHeightTextView = null;
        private TextView ageTextView = null;
        private TextView requirementAgeTextView = null;
        private TextView marryTextView = null;
        private TextView requirementMarryTextView = null;
        private TextView eduTextView = null;
        private TextView requirementEduTextView = null;
        private TextView incomingTextView = null;
        private TextView requirementIncomingTextView = null;
        private TextView descriptionTextView = null;
        private Button qaButton = null;

        private InitHandler initHandler = new InitHandler(InfoFragment.this);

        public InfoFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_profile_info, container, false);
            lockToggleButton = (ToggleButton)rootView.findViewById(R.id.profileinfo_fragment_unisfriend_toggle);
            mustTextView = (TextView)rootView.findViewById(R.id.profileinfo_fragment_must);
            heightTextView = (TextView)rootView.findViewById(R.id.profileinfo_fragment_height);
            requirementHeightTextView = (TextView)rootView.findViewById(R.id.profileinfo_fragment_heighttagrequirement);
            ageTextView = (TextView)rootView.findViewById(R.id.profileinfo_fragment_age);
            requirementAgeTextView = (TextView)rootView.findViewById(R.id.profileinfo_fragment_agerequirement);
            marryTextView = (TextView)rootView.findViewById(R.id.profileinfo_fragment_marry);
            requirementMarryTextView = (TextView)rootView.findViewById(R.id.profileinfo_fragment_marryrequirement);
            eduTextView = (TextView)rootView.findViewById(R.id.profileinfo_fragment_edu);
            requirementEduTextView = (TextView)rootView.findViewById(R.id.profileinfo_fragment_edurequirement);
            incomingTextView = (TextView)rootView.findViewById(R.id.profileinfo_fragment_incoming);
            requirementIncomingTextView = (TextView)rootView.findViewById(R.id.profileinfo_fragment_incomingrequirement);
            descriptionTextView = (TextView)rootView.findViewById(R.id.profileinfo_fragment_description);
            qaButton = (Button)rootView.findViewById(R.id.profileinfo_fragment_qa);

            if(Setting.userInfo.lockfriend!=1&&ProfileActivity.id!=Setting.userAccount.primid&&ProfileActivity.follow==2){
                lockToggleButton.setVisibility(View.VISIBLE);
                Friend friend = ProfileActivity.dbFriend.getInfoArr(Setting.userAccount.primid,ProfileActivity.id);
                // The checked state is set in both branches so it always mirrors the stored
                // lockfriend value of the friend row for (own id, viewed id).
                if(friend.lockfriend==1){
                    lockToggleButton.setChecked(true);
                }
                else {
                    lockToggleButton.setChecked(false);
                }
                lockToggleButton.setOnClickListener(new ProfileActivity$InfoFragment$1(this));
            }
            else{
                lockToggleButton.setVisibility(View.GONE);
            }
            qaButton.setOnClickListener(new ProfileActivity$InfoFragment$2(this));
            initHandler.obtainMessage().sendToTarget();
            return rootView;
        }

        /**
         * The success toast is chosen by the toggle's checked state at the moment the result
         * arrives. -100 gives the network toast and any other value the failure toast. The
         * progress bar is hidden in every case where the message is handled.
         */
        static class LockFriendHandler extends Handler {

            private InfoFragment theInfoFragment = null;
            private WeakReference<InfoFragment> infoFragment = null;
            public LockFriendHandler(InfoFragment infoFragment){
                this.infoFragment = new WeakReference<InfoFragment>(infoFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theInfoFragment = infoFragment.get();
                if(theInfoFragment != null&&theInfoFragment.getActivity() != null&& !theInfoFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        if(theInfoFragment.lockToggleButton.isChecked()){
                            Toast.makeText(theInfoFragment.getActivity(), "锁定该好友，双方锁定，两周不联系也不会失联", Toast.LENGTH_LONG).show();
                        }
                        else{
                            Toast.makeText(theInfoFragment.getActivity(), "启用失联模式，两周不联系失联", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (msg.what == -100) {
                            Toast.makeText(theInfoFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(theInfoFragment.getActivity(), "设置失联失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Fills every text view from the static userInfo and userRequirement on each message.
         * Coded fields stored 1-based, where 0 means unset, are shifted by one before the
         * Parameters lookups.
         */
        private static class InitHandler extends Handler {
            private InfoFragment theInfoFragment = null;
            private WeakReference<InfoFragment> infoFragment = null;

            public InitHandler(InfoFragment infoFragment){
                this.infoFragment = new WeakReference<InfoFragment>(infoFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theInfoFragment = infoFragment.get();
                if (theInfoFragment != null && theInfoFragment.getActivity() != null && !theInfoFragment.getActivity().isFinishing()){
                    theInfoFragment.mustTextView.setText(Parameters.getMust(ProfileActivity.userRequirement.must));

                    String heightString = "";
                    // Height and weight appear only when positive and are joined by "/" only when
                    // both exist. Blood type is 1-based, so blood 2 reads
                    // Parameters.getBloodString(1).
                    if (ProfileActivity.userInfo.height > 0) {
                        heightString = Functions.getHeightString(ProfileActivity.userInfo.height);
                    }
                    if (ProfileActivity.userInfo.weight > 0) {
                        if (!Functions.isStringEmpty(heightString)) {
                            heightString += "/";
                        }
                        heightString += Functions.getWeightString(ProfileActivity.userInfo.weight);
                    }
                    if (ProfileActivity.userInfo.blood > 0) {
                        heightString += "/" + Parameters.getBloodString(ProfileActivity.userInfo.blood - 1);
                    }
                    theInfoFragment.heightTextView.setText(heightString);

                    String requirementHeight = "";
                    // Range rules: both bounds positive and equal give one value; both positive
                    // and different give "min-max"; only min gives ">min"; only max gives "<max";
                    // neither gives "-". Example: min 160, max 0 gives ">" followed by the height
                    // string for 160.
                    if (ProfileActivity.userRequirement.minheight > 0 && ProfileActivity.userRequirement.maxheight > 0) {
                        if (ProfileActivity.userRequirement.minheight == ProfileActivity.userRequirement.maxheight) {
                            requirementHeight = Functions.getHeightString(ProfileActivity.userRequirement.minheight);
                        } else {
                            requirementHeight = Functions.getHeightString(ProfileActivity.userRequirement.minheight) + "-" + Functions.getHeightString(ProfileActivity.userRequirement.maxheight);
                        }
                    } else if (ProfileActivity.userRequirement.minheight > 0 && ProfileActivity.userRequirement.maxheight <= 0) {
                        requirementHeight = ">" + Functions.getHeightString(ProfileActivity.userRequirement.minheight);
                    } else if (ProfileActivity.userRequirement.minheight <= 0 && ProfileActivity.userRequirement.maxheight > 0) {
                        requirementHeight = "<" + Functions.getHeightString(ProfileActivity.userRequirement.maxheight);
                    } else {
                        requirementHeight = "-";
                    }
                    theInfoFragment.requirementHeightTextView.setText(requirementHeight);

                    // Gender, age, zodiac animal and constellation are all derived from userInfo
                    // via Functions and Parameters; only the age is followed by the age unit
                    // character.
                    String basic = Functions.getGenderText(ProfileActivity.userInfo.gender) + "," + Functions.getAgeByBirthday(ProfileActivity.userInfo.birthday) + "岁/"
                            + Parameters.getAnimalSignById(Parameters.getAnimalSignIdByBirthday(ProfileActivity.userInfo.birthday)) + "/"
                            + Parameters.getConstellationString(Parameters.getConstellationIdByBirthday(ProfileActivity.userInfo.birthday));
                    theInfoFragment.ageTextView.setText(basic);

                    String requirementAge = "";
                    // Same range rules as height, with the age unit appended. Example: min 25 and
                    // max 30 give "25-30" plus the unit, and min 25 with max 0 gives ">25" plus
                    // the unit.
                    if (ProfileActivity.userRequirement.minage > 0 && ProfileActivity.userRequirement.maxage > 0) {
                        if (ProfileActivity.userRequirement.minage == ProfileActivity.userRequirement.maxage) {
                            requirementAge = ProfileActivity.userRequirement.minage+"岁";
                        } else {
                            requirementAge = ProfileActivity.userRequirement.minage + "-" + ProfileActivity.userRequirement.maxage+"岁";
                        }
                    } else if (ProfileActivity.userRequirement.minage > 0 && ProfileActivity.userRequirement.maxage <= 0) {
                        requirementAge = ">" + ProfileActivity.userRequirement.minage+"岁";
                    } else if (ProfileActivity.userRequirement.minage <= 0 && ProfileActivity.userRequirement.maxage > 0) {
                        requirementAge = "<" + ProfileActivity.userRequirement.maxage+"岁";
                    } else {
                        requirementAge = "-";
                    }
                    theInfoFragment.requirementAgeTextView.setText(requirementAge);

                    theInfoFragment.marryTextView.setText(Parameters.getMarryString(ProfileActivity.userInfo.marry));
                    // Only the value 1 gets a fixed text; every other requirement value shows "-".
                    if (ProfileActivity.userRequirement.marry == 1) {
                        theInfoFragment.requirementMarryTextView.setText("无");
                    } else {
                        theInfoFragment.requirementMarryTextView.setText("-");
                    }

                    if (ProfileActivity.userInfo.edu > 0) {
                        theInfoFragment.eduTextView.setText(Parameters.getEduString(ProfileActivity.userInfo.edu - 1));
                    } else {
                        theInfoFragment.eduTextView.setText("-");
                    }
                    // A requirement of 1 or less shows "-". A value of 9 shows the education name
                    // alone, and values 2 to 8 show the name with a suffix. Example: edu 4 reads
                    // Parameters.getEduString(3) and adds the suffix.
                    if (ProfileActivity.userRequirement.edu > 1) {
                        if(ProfileActivity.userRequirement.edu==9){
                            theInfoFragment.requirementEduTextView.setText(Parameters.getEduString(ProfileActivity.userRequirement.edu - 1));
                        }
                        else {
                            theInfoFragment.requirementEduTextView.setText(Parameters.getEduString(ProfileActivity.userRequirement.edu - 1)+"以上");
                        }
                    } else {
                        theInfoFragment.requirementEduTextView.setText("-");
                    }

                    // Income, house, car, position, title and occupation are appended in that
                    // order, each preceded by "/" only when something is already present. Example:
                    // incoming 3 and car 1 give the income string, "/" and the car text. With
                    // nothing set the view shows "-".
                    String workString = "";
                    if(ProfileActivity.userInfo.incoming>0){
                        workString = Functions.getIncomingString(ProfileActivity.userInfo.incoming);
                    }
                    if(ProfileActivity.userInfo.house==1){
                        if(!Functions.isStringEmpty(workString)){
                            workString += "/";
                        }
                        workString += "有房";
                    }
                    if(ProfileActivity.userInfo.car==1){
                        if(!Functions.isStringEmpty(workString)){
                            workString += "/";
                        }
                        workString += "有车";
                    }
                    if(ProfileActivity.userInfo.position>0){
                        if(!Functions.isStringEmpty(workString)){
                            workString += "/";
                        }
                        workString += Parameters.getPosition(ProfileActivity.userInfo.position-1);
                    }
                    if(ProfileActivity.userInfo.title>0){
                        if(!Functions.isStringEmpty(workString)){
                            workString += "/";
                        }
                        workString += Parameters.getTitle(ProfileActivity.userInfo.title-1);
                    }
                    if(ProfileActivity.userInfo.occupation>0){
                        if(!Functions.isStringEmpty(workString)){
                            workString += "/";
                        }
                        workString += Parameters.getOccupation(ProfileActivity.userInfo.occupation-1);
                    }
                    theInfoFragment.incomingTextView.setText(Functions.isStringEmpty(workString) ? "-" : workString);

                    String requireIncomingString = "";
                    // Unlike the user's own fields above, house and car requirements count for any
                    // positive value instead of exactly 1.
                    if(ProfileActivity.userRequirement.incoming>0){
                        requireIncomingString += Functions.getIncomingString(ProfileActivity.userRequirement.incoming);
                    }
                    if(ProfileActivity.userRequirement.house>0){
                        if(!Functions.isStringEmpty(requireIncomingString)){
                            requireIncomingString += "/";
                        }
                        requireIncomingString += "有房";
                    }
                    if(ProfileActivity.userRequirement.car>0){
                        if(!Functions.isStringEmpty(requireIncomingString)){
                            requireIncomingString += "/";
                        }
                        requireIncomingString += "有车";
                    }
                    theInfoFragment.requirementIncomingTextView.setText(Functions.isStringEmpty(requireIncomingString) ? "-" : requireIncomingString);

                    // The requirement description view is hidden, not blanked, when empty, so it
                    // takes no space in the layout.
                    if(!Functions.isStringEmpty(ProfileActivity.userRequirement.description)) {
                        theInfoFragment.descriptionTextView.setText(ProfileActivity.userRequirement.description);
                        theInfoFragment.descriptionTextView.setVisibility(View.VISIBLE);
                    }
                    else{
                        theInfoFragment.descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Shows a header with register date, an online and location line and an ID photo thumbnail,
     * above a list of credit records read from the local DB. Creating the view shows the progress
     * bar and asks the server for the credit list. SyncHandler forwards the server's new-row count
     * to LoadListHandler, which reloads the list from DB.
     */
    public static class CreditFragment extends Fragment {
        private ListView creditListView = null;
        private CreditAdapter creditAdapter = new CreditAdapter();
        List<Credit> credits = new ArrayList<Credit>();

        int offset = 100;

        private InitHandler initHandler = new InitHandler(CreditFragment.this);
        LoadListHandler loadListHandler = new LoadListHandler(CreditFragment.this);
        SyncHandler syncHandler = new SyncHandler(CreditFragment.this);
        LinearLayout idLinearLayout = null;
        private TextView registerTextView = null;
        private TextView onlineTextView = null;
        private ImageView idImageView = null;
        UserPhoto idUserPhoto = new UserPhoto();
        boolean isSyncAll = false;
        boolean isNoMoreData = false;
        String syncEndTime = "";

        /**
         * The list is replaced by the getList result for any begin value, and 1 is passed as the
         * last getList argument. initDB runs first because fragments can be recreated after the
         * helpers were closed.
         */
        private void loadList(int begin,int offset){
            if(begin<=0){
                credits=new ArrayList<Credit>();
            }
            ProfileActivity.initDB(CreditFragment.this.getActivity());
            credits = ProfileActivity.dbCredit.getList(ProfileActivity.id,begin,offset,1);
        }

        public CreditFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_profile_credit, container, false);
            // The ID photo row is looked up from userInfo.idphoto when the view is created.
            // InitHandler later displays its thumbpath in the header.
            idUserPhoto = ProfileActivity.dbUserPhoto.getInfoByPrimid(ProfileActivity.userInfo.idphoto);
            creditListView = (ListView)rootView.findViewById(R.id.profilecredit_fragment_list);
            View headerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_profile_credit_header, null);
            registerTextView = (TextView)headerView.findViewById(R.id.profileaboutcreditheader_fragment_register);
            onlineTextView = (TextView)headerView.findViewById(R.id.profileaboutcreditheader_fragment_online);
            idImageView = (ImageView)headerView.findViewById(R.id.profileaboutcreditheader_fragment_id);
            idLinearLayout = (LinearLayout)headerView.findViewById(R.id.profileaboutcreditheader_fragment_idoutline);
            // The header is added with isSelectable false, so it is not clickable. ListView shifts
            // positions reported to its own listeners by one, but the row click listener set in
            // getView uses adapter positions, which are unshifted.
            creditListView.addHeaderView(headerView, null, false);
            creditListView.setAdapter(creditAdapter);

            creditListView.setOnScrollListener(new ProfileActivity$CreditFragment$1(this));
            idLinearLayout.setOnClickListener(new ProfileActivity$CreditFragment$2(this));
            idImageView.setOnClickListener(new ProfileActivity$CreditFragment$3(this));
            // The bar is hidden again by SyncHandler when the server answers, or by
            // LoadListHandler after a reload.
            progressBar.setVisibility(View.VISIBLE);
            SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, CreditFragment.this.getActivity());
            syncFans.getCreditList(ProfileActivity.id, "", "", 0, offset);
            syncFans.setGetCreditListCallBack(new ProfileActivity$CreditFragment$4(this));
            initHandler.obtainMessage().sendToTarget();
            return rootView;
        }

        class CreditAdapter extends BaseAdapter {
            final CreditFragment fragment = CreditFragment.this;

            private LinearLayout outlineLinearLayout = null;
            private TextView timeTextView = null;
            private TextView contentTextView = null;
            Gson gson = new Gson();

            public CreditAdapter(){

            }

            @Override
            public int getCount() {
                return credits.size();
            }

            @Override
            public Object getItem(int i) {
                return credits.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup viewGroup) {
                // Rows are recycled, so time and content are rewritten on each bind. The click
                // listener is also replaced so it carries this row's position.
                if(convertView == null){
                    convertView = CreditFragment.this.getActivity().getLayoutInflater().inflate(R.layout.layer_setting_credit_item, viewGroup, false);
                }
                outlineLinearLayout = (LinearLayout)convertView.findViewById(R.id.settingcredititem_layer_creditoutline);
                timeTextView = (TextView)convertView.findViewById(R.id.settingcredititem_layer_time);
                contentTextView = (TextView)convertView.findViewById(R.id.settingcredititem_layer_credit);

                timeTextView.setText(Functions.getShortDay(credits.get(position).createtime,false));

                try {
                    // A TypeToken is needed because the generic List<CreditContent> type is erased
                    // at runtime and Gson could not build the element type from List.class alone.
                    Type type = new TypeToken<List<CreditContent>>() {
                    }.getType();
                    List<CreditContent> creditContents = gson.fromJson(credits.get(position).content, type);
                    List<Map<String, String>> creditList = Parameters.getCredits(creditContents,CreditFragment.this.getActivity());
                    String creditString = "";
                    // The names from Parameters.getCredits are joined with "/". Example: two
                    // entries named a and b give "a/b". Any exception while parsing or mapping is
                    // caught, and the content text is then left as it was.
                    for (Map<String, String> map : creditList) {
                        if(!Functions.isStringEmpty(creditString)){
                            creditString += "/";
                        }
                        creditString += map.get("name").toString();
                    }
                    if(credits.get(position).type==1){
                        contentTextView.setText(creditString);
                    }
                    else{
                        contentTextView.setText(creditString);
                    }
                }
                catch (Exception e){

                }

                outlineLinearLayout.setOnClickListener(new ProfileActivity$CreditFragment$CreditAdapter$2(this, position));

                return convertView;
            }
        }

        /**
         * Same reload rule as the feed: msg.what is the number of new rows, the list is read from
         * row 0 with a limit of offset + what, and fewer rows than that sets isNoMoreData.
         * Example: 100 + 5 asks for 105, and 60 returned sets the flag.
         */
        static class LoadListHandler extends Handler {

            private CreditFragment theCreditFragment = null;
            private WeakReference<CreditFragment> creditFragment = null;

            public LoadListHandler(CreditFragment creditFragment){
                this.creditFragment = new WeakReference<CreditFragment>(creditFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theCreditFragment = creditFragment.get();
                if(theCreditFragment != null&&theCreditFragment.getActivity() != null&& !theCreditFragment.getActivity().isFinishing()) {
                    theCreditFragment.loadList(0, theCreditFragment.offset + msg.what);
                    if(theCreditFragment.credits.size()<theCreditFragment.offset+msg.what){
                        theCreditFragment.isNoMoreData = true;
                    }
                    theCreditFragment.creditAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * A what of 1 forwards the Integer in obj as the new-row count. -100 shows the network
         * toast and any other failure is silent. The progress bar is hidden whatever the outcome.
         */
        static class SyncHandler extends Handler {

            private CreditFragment theCreditFragment = null;
            private WeakReference<CreditFragment> creditFragment = null;

            public SyncHandler(CreditFragment creditFragment){
                this.creditFragment = new WeakReference<CreditFragment>(creditFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theCreditFragment = creditFragment.get();
                if(theCreditFragment != null&&theCreditFragment.getActivity() != null&& !theCreditFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        theCreditFragment.loadListHandler.obtainMessage((Integer)msg.obj).sendToTarget();
                    } else {
                        if (msg.what == -100) {
                            Toast.makeText(theCreditFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Fills the header, then triggers the first list load with no extra count, so local
         * records show before the server sync answers.
         */
        private static class InitHandler extends Handler {
            private CreditFragment theCreditFragment = null;
            private WeakReference<CreditFragment> creditFragment = null;

            public InitHandler(CreditFragment creditFragment){
                this.creditFragment = new WeakReference<CreditFragment>(creditFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theCreditFragment = creditFragment.get();
                if (theCreditFragment != null && theCreditFragment.getActivity() != null && !theCreditFragment.getActivity().isFinishing()){
                    // registertime is parsed from its stored string into a time, which is then
                    // formatted as a date for display.
                    theCreditFragment.registerTextView.setText(Functions.getDateString(Functions.getTimeByString(ProfileActivity.userAccount.registertime)));
                    String online = ProfileActivity.userInfo.locationdesc;
                    // A distance tag is appended only on another user's profile and only when
                    // neither coordinate of either position equals -1000. The distance is cast to
                    // int, so a fractional value is truncated before Functions.getRadiusTag
                    // formats it.
                    if(Setting.userAccount.primid!=ProfileActivity.id&&ProfileActivity.userInfo.latitude!=-1000&&ProfileActivity.userInfo.longitude!=-1000
                            &&Setting.plcaceLocation.latitude!=-1000&&Setting.plcaceLocation.longitude!=-1000) {
                        online += "/" + Functions.getRadiusTag((int) Functions.distanceOfTwoPoints(ProfileActivity.userInfo.latitude, ProfileActivity.userInfo.longitude, Setting.plcaceLocation.latitude, Setting.plcaceLocation.longitude), true);
                    }
                    // The last-online day is appended with "/" after any earlier text, or used
                    // alone when the line is still empty. Example: an empty locationdesc and no
                    // distance show only the day string.
                    if(!Functions.isStringEmpty(Functions.getShortDay(ProfileActivity.userInfo.onlinetime,false))){
                        if(Functions.isStringEmpty(online)){
                            online = Functions.getShortDay(ProfileActivity.userInfo.onlinetime,false);
                        }
                        else {
                            online += "/" + Functions.getShortDay(ProfileActivity.userInfo.onlinetime, false);
                        }
                    }
                    theCreditFragment.onlineTextView.setText(online);

                    Setting.imageLoader.displayImage(theCreditFragment.idUserPhoto.thumbpath, theCreditFragment.idImageView, Setting.displayImageOptionsForTopThumb);

                    theCreditFragment.loadListHandler.obtainMessage(0).sendToTarget();
                }
            }
        }
    }

    /**
     * Fills the activity header from the static records: the avatar thumbnail (getUserAvatar with
     * 3), the name, and the status icon, which is visible only when finding is 1. It is posted
     * from onCreate and again after the user-info sync.
     */
    private static class InitHandler extends Handler {
        private ProfileActivity theProfileActivity = null;
        private WeakReference<ProfileActivity> profileActivity = null;

        public InitHandler(ProfileActivity profileActivity){
            this.profileActivity = new WeakReference<ProfileActivity>(profileActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            theProfileActivity = profileActivity.get();
            if(theProfileActivity != null&& !theProfileActivity.isFinishing()) {
                ProfileActivity.initDB(theProfileActivity);
                Setting.imageLoader.displayImage(ProfileActivity.dbUserInfo.getUserAvatar(ProfileActivity.id,3), theProfileActivity.thumbImageView, Setting.displayImageOptionsForTopThumb);
                theProfileActivity.nameTextView.setText(ProfileActivity.userInfo.username);

                if (ProfileActivity.userInfo.finding == 1) {
                    Setting.imageLoader.displayImage("drawable://" + R.drawable.status_finding, theProfileActivity.statusImageView, Setting.displayImageOptionsWithoutDefault);
                    theProfileActivity.statusImageView.setVisibility(View.VISIBLE);
                }
                else{
                    theProfileActivity.statusImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * msg.what is the upload result. A value of 1 redraws the header avatar from the DB, which the
     * upload callback refreshed through Setting.getLoginData before posting. -100 gives the
     * network toast and other values the failure toast. The progress bar shown in onActivityResult
     * is hidden in every handled case.
     */
    private static class UploadAvatartHandler extends Handler {
        private ProfileActivity theProfileActivity = null;
        private WeakReference<ProfileActivity> profileActivity = null;

        public UploadAvatartHandler(ProfileActivity profileActivity){
            this.profileActivity = new WeakReference<ProfileActivity>(profileActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            theProfileActivity = profileActivity.get();
            if(theProfileActivity != null&& !theProfileActivity.isFinishing()) {
                if (msg.what == 1) {
                    ProfileActivity.initDB(theProfileActivity);
                    Setting.imageLoader.displayImage(ProfileActivity.dbUserInfo.getUserAvatar(ProfileActivity.id,3), theProfileActivity.thumbImageView, Setting.displayImageOptionsForTopThumb);
                } else {
                    if (msg.what == -100) {
                        Toast.makeText(theProfileActivity, "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theProfileActivity, "头像设置失败", Toast.LENGTH_LONG).show();
                    }
                }
                progressBar.setVisibility(View.GONE);
            }
        }
    }

}
