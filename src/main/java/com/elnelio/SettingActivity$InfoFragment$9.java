/*
 * Opens a centered, title-less dialog that lists the strings from Parameters.getTitleList() in a
 * grid whenever the attached view is clicked. onClick builds and shows the dialog, then sizes its
 * window: width wraps the content, and height is capped at 500 dip on tall displays. Only after
 * sizing does it attach a TitleAdapter to the grid. Each cell's click handler (TitleAdapter$1)
 * receives the adapter and the cell's index.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Parameters;

class SettingActivity$InfoFragment$9 implements View.OnClickListener {
    final SettingActivity.InfoFragment fragment;

    private GridView gridView      = null;

    SettingActivity$InfoFragment$9(final SettingActivity.InfoFragment fragment){
        this.fragment = fragment;
        this.dialog = null;

    }
    /**
     * Reassigned on every click, so it refers only to the most recently opened dialog. It is
     * package-visible, unlike gridView.
     */
    Dialog dialog               = null;
    @Override
    public void onClick(View v) {
        dialog = new Dialog(fragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        View layerView          = inflater.inflate(R.layout.layer_setting_title, null);
        dialog.setContentView(layerView);
        dialog.show();

        // The window is resized after show(); the setAttributes call below applies the new width
        // and height to the dialog that is already visible.
        WindowManager m = fragment.getActivity().getWindowManager();
        Display d       = m.getDefaultDisplay();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        p.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        // The check compares the raw display height in pixels against 500 dip converted to
        // pixels, the same height it sets. Taller displays get a fixed dip2px(500) height;
        // smaller ones wrap the content.
        if(d.getHeight() > DisplayUtil.dip2px(fragment.getActivity(), 500)){
            p.height = DisplayUtil.dip2px(fragment.getActivity(), 500);
        }
        else{
            p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }

        dialogWindow.setAttributes(p);

        gridView = (GridView)layerView.findViewById(R.id.settingtitle_layer_list);
        gridView.setAdapter(new TitleAdapter());
    }



    /**
     * Supplies one cell per title. The list is fetched once, in the constructor, so each dialog
     * opening reads it anew. The position doubles as the item id.
     */
    class TitleAdapter extends BaseAdapter{

        /**
         * Holds only the text view of the cell bound last; every getView call overwrites it.
         */
        private TextView titleTextView = null;
        private String[] titles = new String[0];
        public TitleAdapter(){
            titles = Parameters.getTitleList();
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(final int index) {
            return titles[index];
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int index, View arg1, ViewGroup arg2) {
            // Reuses a recycled cell when the grid offers one. A new cell is inflated against the
            // parent without being attached, so the GridView adds it itself.
            if(arg1 == null){
                LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
                arg1 = inflater.inflate(R.layout.layer_setting_title_item, arg2, false);
            }
            titleTextView = (TextView)arg1.findViewById(R.id.settingtitle_layer_item);
            titleTextView.setText(titles[index]);
            // A fresh listener is created on every bind, so a recycled cell always carries the
            // index it currently shows rather than an earlier one.
            titleTextView.setOnClickListener(new SettingActivity$InfoFragment$9$TitleAdapter$1(this, index));
            return arg1;
        }

    }
}
