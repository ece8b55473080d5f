/*
 * Opens a title-less dialog whose grid lists the labels from Parameters.getEduList(), bound by the
 * inner EduAdapter. Each cell receives its own RequirementFragment$7$EduAdapter$1 listener, built
 * with the adapter and the cell position. Through the adapter's outer field, that listener reaches
 * back here to dismiss the dialog and to call the fragment's updateUserRequirement.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elnelio.lib.Parameters;

class SettingActivity$RequirementFragment$7 implements View.OnClickListener {
    final SettingActivity.RequirementFragment fragment;

    SettingActivity$RequirementFragment$7(final SettingActivity.RequirementFragment fragment){
        this.fragment = fragment;
        dialog = null;
        gridView = null;
    }
    /**
     * Package-visible and replaced on each click, so the cell handler always closes the dialog
     * opened last.
     */
    Dialog dialog               = null;
    private GridView gridView        = null;
    @Override
    public void onClick(View v) {
        dialog = new Dialog(fragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        View layerView = inflater.inflate(R.layout.layer_setting_requirementedu, null);
        dialog.setContentView(layerView);
        dialog.show();

        gridView = (GridView)layerView.findViewById(R.id.settingrequirementedu_layer_list);
        gridView.setAdapter(new EduAdapter());
    }



    /**
     * Supplies one cell per education label. The list is fetched once in the constructor, so every
     * opening of the dialog reads it again. The position is used as the item id.
     */
    class EduAdapter extends BaseAdapter{

        // enclosing listener, reached from the item click handler
        final SettingActivity$RequirementFragment$7 outer = SettingActivity$RequirementFragment$7.this;
        /**
         * Overwritten by every getView call; it refers only to the cell bound last.
         */
        private TextView eduTextView    = null;
        private String[] edus           = new String[0];
        public EduAdapter(){
            edus = Parameters.getEduList();
        }

        @Override
        public int getCount() {
            return edus.length;
        }

        @Override
        public Object getItem(int index) {
            return edus[index];
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View arg1, ViewGroup arg2) {
            // A recycled cell is reused as is. A new one is inflated against the parent but not
            // attached, leaving attachment to the GridView.
            if(arg1 == null){
                LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
                arg1 = inflater.inflate(R.layout.layer_setting_edu_item, arg2, false);
            }

            eduTextView = (TextView)arg1.findViewById(R.id.settingedu_layer_item);
            eduTextView.setText(edus[position]);
            // A new listener per bind keeps a recycled cell's click tied to the position it
            // currently displays.
            eduTextView.setOnClickListener(new SettingActivity$RequirementFragment$7$EduAdapter$1( EduAdapter.this, position));
            return arg1;
        }

    }
}
