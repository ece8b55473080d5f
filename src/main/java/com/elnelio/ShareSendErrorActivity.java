/*
 * Hosts ErrorFragment, which lists the current user's failed shares from the local database with
 * their photos. Resend and delete requests go through separate menu listener classes, which share
 * the static progress bar and DB helpers kept here. After each server result, ResultHandler posts
 * to LoadListHandler. That handler rereads shares and photos, refreshes the adapter and hides the
 * progress bar.
 */
package com.elnelio;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.BXIMMessage;
import com.elnelio.data.DBShare;
import com.elnelio.data.DBShareFeed;
import com.elnelio.data.DBSharePhoto;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.Share;
import com.elnelio.data.SharePhoto;
import com.elnelio.lib.ChatEmotion;
import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.widget.SharePhotoAttachment;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares whose photos never all reached the server (status -103), opened from the feed header
 * "N条简报发送错误". Each row's menu resends or deletes the share. The feed reloads when this
 * screen returns, whatever the result.
 */
public class ShareSendErrorActivity extends ActionBarActivity {
    /**
     * Static so the separate listener classes can show it. onCreate replaces it each time the
     * activity is created.
     */
    static ProgressBar progressBar = null;

    /**
     * Package-visible so the delete listener can use them. initDB creates them when first needed.
     */
    static DBShare dbShare = null;
    static DBShareFeed dbShareFeed = null;
    private static DBSharePhoto dbSharePhoto = null;
    private static DBUserInfo dbUserInfo = null;

    /**
     * Creates each helper on first use and recreates it when isDBOK reports its handle unusable,
     * so callers run this before touching any of the four. All four take their handle from
     * Setting.getDB.
     */
    static void initDB(Context context) {
        if (dbShare == null || !dbShare.isDBOK()) {
            dbShare = new DBShare(Setting.getDB(context));
        }
        if (dbShareFeed == null || !dbShareFeed.isDBOK()) {
            dbShareFeed = new DBShareFeed(Setting.getDB(context));
        }
        if (dbSharePhoto == null || !dbSharePhoto.isDBOK()) {
            dbSharePhoto = new DBSharePhoto(Setting.getDB(context));
        }
        if (dbUserInfo == null || !dbUserInfo.isDBOK()) {
            dbUserInfo = new DBUserInfo(Setting.getDB(context));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_senderror);
        getSupportActionBar().hide();

        progressBar = (ProgressBar) findViewById(R.id.sharesenderror_activity_progress);

        // On recreation the fragment manager restores the fragment it already has, so adding
        // another here would put two lists in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sharesenderror_activity_container, new ErrorFragment()).commit();
        }
    }

    public static class ErrorFragment extends Fragment {
        ListView listView = null;
        private TextView notFoundTextView = null;
        LinearLayout adminLinearLayout = null;
        TextView deleteTextView = null;
        TextView resendTextView = null;

        /**
         * shares and sharePhotos are parallel lists: index i of sharePhotos holds the photos of
         * shares[i], and getView reads them by the same position.
         */
        List<Share> shares = new ArrayList<Share>();
        private List<List<SharePhoto>> sharePhotos = new ArrayList<List<SharePhoto>>();
        private ShareAdapter shareAdapter = new ShareAdapter();
        private int imgFrameWidth = 0;

        LoadListHandler loadListHandler = new LoadListHandler(this);

        /**
         * Replaces both lists in one pass to keep them paired. It reads at most 100 failed shares
         * from offset 0, and for each share up to photonums photos.
         */
        private void loadList() {
            initDB(getActivity());
            shares = dbShare.getSendErrorList(Setting.userAccount.primid, 0, 100);
            sharePhotos = new ArrayList<List<SharePhoto>>();
            for (Share share : shares) {
                sharePhotos.add(dbSharePhoto.getListBySharePrimid(share.primid, 0, share.photonums));
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_share_senderror, container, false);

            listView = (ListView) rootView.findViewById(R.id.sharesenderror_fragment_list);
            notFoundTextView = (TextView) rootView.findViewById(R.id.sharesenderror_fragment_notfound);
            adminLinearLayout = (LinearLayout) rootView.findViewById(R.id.sharesenderror_fragment_more_outline);
            deleteTextView = (TextView) rootView.findViewById(R.id.sharesenderror_fragment_admindelete);
            resendTextView = (TextView) rootView.findViewById(R.id.sharesenderror_fragment_adminresend);

            // Same photo width as the feed: screen width minus 70dp.
            imgFrameWidth = getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(getActivity(), 70f);

            listView.setAdapter(shareAdapter);
            // While the adapter has no rows, the list shows notFoundTextView instead.
            listView.setEmptyView(notFoundTextView);

            // The first load goes through the handler, so it runs on a later pass of the main
            // thread rather than inside onCreateView. The handler also hides the progress bar.
            loadListHandler.obtainMessage().sendToTarget();

            return rootView;
        }

        /**
         * A row looks like a feed card: avatar, name, content, photos and time; "more" opens the
         * resend/delete panel.
         */
        class ShareAdapter extends BaseAdapter {
            /**
             * Exposes the outer fragment to the menu listener classes, which reach it as
             * adapter.fragment.
             */
            final ErrorFragment fragment = ErrorFragment.this;

            @Override
            public int getCount() {
                return shares.size();
            }

            @Override
            public Object getItem(int position) {
                return shares.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_home_share, parent, false);
                }

                ImageView avatarImageView = (ImageView) convertView.findViewById(R.id.homeshare_layout_avatar);
                TextView nameTextView = (TextView) convertView.findViewById(R.id.homeshare_layout_name);
                TextView contentTextView = (TextView) convertView.findViewById(R.id.homeshare_layout_content);
                TextView timeTextView = (TextView) convertView.findViewById(R.id.homeshare_layout_time);
                TextView moreTextView = (TextView) convertView.findViewById(R.id.homeshare_layout_more);
                LinearLayout photoLinearLayout = (LinearLayout) convertView.findViewById(R.id.homeshare_layout_photos);
                // The feed card layout is reused, so its notification and comment areas are hidden
                // for these rows.
                convertView.findViewById(R.id.homeshare_layout_notification).setVisibility(View.GONE);
                convertView.findViewById(R.id.homeshare_layout_comment_outline).setVisibility(View.GONE);

                Share share = shares.get(position);
                Setting.imageLoader.displayImage(dbUserInfo.getUserAvatar(share.userprimid, 3), avatarImageView, Setting.displayImageOptions);
                nameTextView.setText(dbUserInfo.getUserName(share.userprimid));

                String content = share.content;
                // Only a share with message type 1 and content type 1 whose content parses as JSON
                // has its text taken from the message's content field. The photo attachment below
                // also gets that text.
                if (share.messagetype == 1 && share.contenttype == 1 && Functions.isJson(share.content)) {
                    content = new Gson().fromJson(share.content, BXIMMessage.class).content;
                }
                contentTextView.setText(ChatEmotion.formatWithEmotion(content, Setting.getEmotions(), getActivity(), Setting.getEmotionSize(getActivity())));
                timeTextView.setText(Functions.getShortDay(share.createtime, true));

                // Rows are recycled, so earlier photo views are removed before new ones are added.
                // A share with no photo rows gets no attachment view.
                photoLinearLayout.removeAllViews();
                List<String> thumbs = new ArrayList<String>();
                List<String> photos = new ArrayList<String>();
                for (SharePhoto sharePhoto : sharePhotos.get(position)) {
                    thumbs.add(sharePhoto.thumbpath);
                    photos.add(sharePhoto.encodepath);
                }
                if (!thumbs.isEmpty()) {
                    photoLinearLayout.addView(new SharePhotoAttachment(getActivity(), imgFrameWidth, false).getView(thumbs, photos, content));
                }

                // A new menu listener is bound on every call, so it carries this row's current
                // position.
                moreTextView.setOnClickListener(new ShareSendErrorActivity$ErrorFragment$ShareAdapter$3(this, position));

                return convertView;
            }
        }

        /**
         * Holds the fragment weakly so a queued message does not keep a destroyed fragment alive.
         * It returns early when the fragment is gone or its activity is finishing.
         */
        static class LoadListHandler extends Handler {
            private WeakReference<ErrorFragment> errorFragment = null;

            public LoadListHandler(ErrorFragment errorFragment) {
                this.errorFragment = new WeakReference<ErrorFragment>(errorFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                ErrorFragment theErrorFragment = this.errorFragment.get();
                if (theErrorFragment == null || theErrorFragment.getActivity() == null || theErrorFragment.getActivity().isFinishing()) {
                    return;
                }

                // Hiding the panel on each reload keeps a menu opened for one row from staying
                // open after the rows change.
                theErrorFragment.adminLinearLayout.setVisibility(View.GONE);
                theErrorFragment.loadList();
                theErrorFragment.shareAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * msg.what is the server result, msg.arg1 is 1 for a resend and 0 for a delete. The list
         * is reloaded whatever the result.
         */
        static class ResultHandler extends Handler {
            private WeakReference<ErrorFragment> errorFragment = null;

            public ResultHandler(ErrorFragment errorFragment) {
                this.errorFragment = new WeakReference<ErrorFragment>(errorFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                ErrorFragment theErrorFragment = this.errorFragment.get();
                if (theErrorFragment == null || theErrorFragment.getActivity() == null || theErrorFragment.getActivity().isFinishing()) {
                    return;
                }

                // For a delete, -1 also counts as success, because the delete listener has already
                // removed the local share on that result; for a resend, -1 falls through to the
                // failure toast. For example, what -1 with arg1 0 shows the delete success toast,
                // and -100 always shows the network error.
                if (msg.what == 1 || (msg.what == -1 && msg.arg1 == 0)) {
                    Toast.makeText(theErrorFragment.getActivity(), msg.arg1 == 1 ? "成功重发简报" : "成功删除简报", Toast.LENGTH_LONG).show();
                } else if (msg.what == -100) {
                    Toast.makeText(theErrorFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(theErrorFragment.getActivity(), msg.arg1 == 1 ? "重发简报失败" : "删除简报失败", Toast.LENGTH_LONG).show();
                }

                // The reload is queued as a new message to LoadListHandler rather than run here.
                // That handler also hides the progress bar shown by the menu listeners.
                theErrorFragment.loadListHandler.obtainMessage().sendToTarget();
            }
        }
    }
}
