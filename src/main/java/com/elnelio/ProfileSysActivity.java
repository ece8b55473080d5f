/*
 * Shows a profile screen for one user, whose account must turn out to be of type 3. onCreate reads
 * the "id" extra, loads cached user info from the local database and shows it at once through
 * InitHandler. It also asks the server for fresh user info. SyncHandler handles that reply on the
 * main thread. A success with type 3 refreshes both the header and the info tab; a success with
 * any other type closes the screen with a toast; failures show a toast. The database helpers, id,
 * userInfo and progressBar are static, so the nested fragment and handlers read them directly, and
 * initDB must run before the helpers are used.
 */
package com.elnelio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.DBUserIM;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserIM;
import com.elnelio.data.UserInfo;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;
import com.elnelio.widget.TabFragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ProfileSysActivity extends ActionBarActivity {
    /**
     * Static helpers shared with the fragment and handlers; initDB rebuilds each one when it is
     * null or isDBOK reports false.
     */
    static DBUserIM dbUserIM = null;
    private static DBUserInfo dbUserInfo = null;
    /**
     * Viewed user's primid, set in onCreate and read by every handler and listener; being static,
     * a newer instance overwrites it for older ones.
     */
    static int id = 0;
    private static ProgressBar progressBar = null;
    /**
     * Replaced in onCreate and again after a successful server reply; both the header and the info
     * tab read its username.
     */
    private static UserInfo userInfo = new UserInfo();
    /**
     * Kept as a field so SyncHandler can post to this exact fragment's handler after the sync.
     */
    private InfoFragment infoFragment = new InfoFragment();
    private InitHandler initHandler = new InitHandler(this);
    private TextView nameTextView = null;
    private ImageView thumbImageView = null;
    private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
    private ViewPager viewPager = null;

    public static class InfoFragment extends Fragment {
        private Button chatButton = null;
        /**
         * Fills the account line; posted once when the view is built and again by SyncHandler
         * after a type-3 success.
         */
        private InitHandler initHandler = new InitHandler(this);
        private TextView accountTextView = null;

        private static class InitHandler extends Handler {
            private WeakReference<InfoFragment> infoFragment = null;
            private InfoFragment theInfoFragment = null;

            public InitHandler(InfoFragment theInfoFragment) {
                this.infoFragment = new WeakReference<>(theInfoFragment);
            }

            public void handleMessage(Message msg) {
                this.theInfoFragment = this.infoFragment.get();
                // Drops the update when the fragment is gone, detached or its activity is
                // finishing.
                if (this.theInfoFragment != null && this.theInfoFragment.getActivity() != null && !this.theInfoFragment.getActivity().isFinishing()) {
                    // Joins username and id with a slash; username "abc" and id 42 give "abc/42".
                    this.theInfoFragment.accountTextView.setText(new StringBuilder(String.valueOf(ProfileSysActivity.userInfo.username)).append("/").append(ProfileSysActivity.id).toString());
                }
            }
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_profile_sys_info, container, false);
            this.accountTextView = (TextView) rootView.findViewById(R.id.profilesysinfo_fragment_account);
            this.chatButton = (Button) rootView.findViewById(R.id.profilesysinfo_fragment_chat);
            this.chatButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // When this profile was opened from a chat with "fromchat" 1, finishing
                    // returns to that chat instead of opening another one.
                    if (InfoFragment.this.getActivity().getIntent().getIntExtra("fromchat", 0) == 1) {
                        InfoFragment.this.getActivity().finish();
                        return;
                    }
                    // dbUserIM is static and may be null or stale here, so initDB runs before the
                    // lookup.
                    ProfileSysActivity.initDB(InfoFragment.this.getActivity());
                    Intent intent = new Intent(InfoFragment.this.getActivity(), ChatActivity.class);
                    // IM record for the viewed id looked up with type 3; its userid becomes the
                    // chat target.
                    UserIM userIM = ProfileSysActivity.dbUserIM.getInfoArr(3, ProfileSysActivity.id);
                    System.out.println();
                    intent.putExtra("fromprofile", 1);
                    intent.putExtra("imuserid", userIM.userid);
                    InfoFragment.this.startActivity(intent);
                }
            });
            // Posted to the main looper, so the text is set after this view creation finishes
            // rather than during it.
            this.initHandler.obtainMessage().sendToTarget();
            return rootView;
        }
    }

    private static class InitHandler extends Handler {
        private ProfileSysActivity theProfileSysActivity = null;
        private WeakReference<ProfileSysActivity> profileSysActivity = null;

        public InitHandler(ProfileSysActivity theProfileSysActivity) {
            this.profileSysActivity = new WeakReference<>(theProfileSysActivity);
        }

        public void handleMessage(Message msg) {
            this.theProfileSysActivity = this.profileSysActivity.get();
            if (this.theProfileSysActivity != null && !this.theProfileSysActivity.isFinishing()) {
                // Loads the avatar address from the database (second argument 3) into the header
                // with the top-thumbnail display options.
                Setting.imageLoader.displayImage(ProfileSysActivity.dbUserInfo.getUserAvatar(ProfileSysActivity.id, 3), this.theProfileSysActivity.thumbImageView, Setting.displayImageOptionsForTopThumb);
                this.theProfileSysActivity.nameTextView.setText(ProfileSysActivity.userInfo.username);
            }
        }
    }

    private static class SyncHandler extends Handler {
        private ProfileSysActivity theProfileSysActivity = null;
        private WeakReference<ProfileSysActivity> profileSysActivity = null;

        public SyncHandler(ProfileSysActivity theProfileSysActivity) {
            this.profileSysActivity = new WeakReference<>(theProfileSysActivity);
        }

        public void handleMessage(Message msg) {
            this.theProfileSysActivity = this.profileSysActivity.get();
            if (this.theProfileSysActivity != null && !this.theProfileSysActivity.isFinishing()) {
                if (msg.what == 1) {
                    // msg.obj holds the account type sent by the user-info callback; any success
                    // with a type other than 3 closes the screen.
                    if (((Integer) msg.obj).intValue() != 3) {
                        this.theProfileSysActivity.finish();
                        Toast.makeText(this.theProfileSysActivity, "无效用户", Toast.LENGTH_LONG).show();
                    } else {
                        this.theProfileSysActivity.initHandler.obtainMessage().sendToTarget();
                        this.theProfileSysActivity.infoFragment.initHandler.obtainMessage().sendToTarget();
                    }
                } else if (msg.what == -100) {
                    Toast.makeText(this.theProfileSysActivity, "网络错误，请重试 ", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this.theProfileSysActivity, "头像设置失败", Toast.LENGTH_LONG).show();
                }
                // Hidden for every outcome, provided the screen is still alive.
                ProfileSysActivity.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reopens a helper only when it is missing or isDBOK is false, so repeated calls keep working
     * helpers.
     */
    static void initDB(Context context) {
        if (dbUserInfo == null || !dbUserInfo.isDBOK()) {
            dbUserInfo = new DBUserInfo(Setting.getDB(context));
        }
        if (dbUserIM == null || !dbUserIM.isDBOK()) {
            dbUserIM = new DBUserIM(Setting.getDB(context));
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_sys);
        getSupportActionBar().hide();
        // Without an "id" extra the screen shows the signed-in user.
        id = getIntent().getIntExtra("id", Setting.userAccount.primid);
        initDB(this);
        // Cached info is loaded first so the header and info tab have a username before the server
        // replies.
        userInfo = dbUserInfo.getInfoByUserPrimid(id);
        this.thumbImageView = (ImageView) findViewById(R.id.profilesys_activity_avatar);
        this.nameTextView = (TextView) findViewById(R.id.profilesys_activity_name);
        this.viewPager = (ViewPager) findViewById(R.id.profilesys_activity_viewpager);
        progressBar = (ProgressBar) findViewById(R.id.profilesys_activity_progress);
        this.tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        // The pager holds only the info tab.
        this.tabFragmentPagerAdapter.getFragments().add(this.infoFragment);
        this.viewPager.setAdapter(this.tabFragmentPagerAdapter);
        SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, this);
        syncFans.getUserInfo(id);
        syncFans.setOnGetUserInfoCallBack(new SyncFans.GetUserInfoCallBack() {
            // One SyncHandler per request, holding the activity through a weak reference.
            private SyncHandler syncHandler = new SyncHandler(ProfileSysActivity.this);

            public void OnGetUserInfoCallBack(int responseCode, UserAccount userAccount) {
                if (responseCode == 1) {
                    ProfileSysActivity.initDB(ProfileSysActivity.this);
                    // Reloads userInfo from the local database, so the refreshed fields come from
                    // the tables rather than from the userAccount argument.
                    ProfileSysActivity.userInfo = ProfileSysActivity.dbUserInfo.getInfoByUserPrimid(ProfileSysActivity.id);
                }
                // The account type goes in msg.obj for SyncHandler's type check.
                this.syncHandler.obtainMessage(responseCode, Integer.valueOf(userAccount.type)).sendToTarget();
            }
        });
        this.thumbImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On one's own profile the avatar opens the photo picker with request code 1; on
                // anyone else's it opens the photo viewer.
                if (ProfileSysActivity.id == Setting.userAccount.primid) {
                    ProfileSysActivity.this.startActivityForResult(new Intent(ProfileSysActivity.this, PhotoSelectorActivity.class), 1);
                    return;
                }
                Intent intent = new Intent(ProfileSysActivity.this, ViewPhotoActivity.class);
                ArrayList<String> thePaths = new ArrayList<>();
                ArrayList<String> theNames = new ArrayList<>();
                ArrayList<String> theThumbs = new ArrayList<>();
                ProfileSysActivity.initDB(ProfileSysActivity.this);
                // Each list holds one item: the avatar fetched with argument 2 as the path, with 3
                // as the thumbnail, and the username as the name.
                thePaths.add(ProfileSysActivity.dbUserInfo.getUserAvatar(ProfileSysActivity.id, 2));
                theThumbs.add(ProfileSysActivity.dbUserInfo.getUserAvatar(ProfileSysActivity.id, 3));
                theNames.add(ProfileSysActivity.userInfo.username);
                intent.putStringArrayListExtra("path", thePaths);
                intent.putStringArrayListExtra("thumb", theThumbs);
                intent.putStringArrayListExtra("name", theNames);
                ProfileSysActivity.this.startActivity(intent);
            }
        });
        // Shows the cached name and avatar before the server reply arrives.
        this.initHandler.obtainMessage().sendToTarget();
    }
}
