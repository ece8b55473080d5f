/*
 * On click, opens a dialog listing the changes held in one credit entry. The entry's JSON content
 * is parsed with the adapter's Gson into CreditContent objects and passed to
 * Parameters.getCredits, which gives the maps that the inner CreditItemAdapter reads by the keys
 * old, name and new. The listener is bound to one position when it is built and reads
 * adapter.fragment.credits at that position on each click, so the list must still hold that index.
 * creditItemList is shared by onClick and the inner adapter, and it is replaced on every click.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelio.SettingActivity.CreditFragment.CreditAdapter;
import com.elnelio.data.CreditContent;
import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Parameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CreditDetailClickListener implements OnClickListener{
	final CreditAdapter adapter;
	private final int position;
	private Dialog dialog = null;
	private ListView listView = null;
	private TextView titleTextView = null;
	private List<Map<String,String>> creditItemList = new ArrayList<Map<String,String>>();
	
	CreditDetailClickListener(CreditAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		dialog = new Dialog(adapter.fragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(adapter.fragment.getActivity()).inflate(R.layout.layer_setting_credit, null);
        dialog.setContentView(view);
        dialog.show();    
        
        WindowManager manager = adapter.fragment.getActivity().getWindowManager();
        Display display = manager.getDefaultDisplay();
        Window dialogWindow = dialog.getWindow();
        // The attributes are changed on the window of the dialog that is already shown, and they
        // take effect only when passed back through setAttributes.
        LayoutParams layoutParams = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        layoutParams.width = LayoutParams.WRAP_CONTENT;         
        // The check compares raw display pixels with the fixed height of 500 dp converted through
        // dip2px; smaller screens let the dialog wrap its content.
        if (display.getHeight() > DisplayUtil.dip2px(adapter.fragment.getActivity(), 500)) {
        	layoutParams.height = DisplayUtil.dip2px(adapter.fragment.getActivity(), 500);
        } else {
        	layoutParams.height = LayoutParams.WRAP_CONTENT;
        }
        dialogWindow.setAttributes(layoutParams);
        
        listView = (ListView)view.findViewById(R.id.settingcredit_layer_list);  
        titleTextView = (TextView)view.findViewById(R.id.settingcredit_layer_title); 
        
        // Type 1 and type 2 each get their own title. Any other type gets a third, general title.
        if(adapter.fragment.credits.get(position).type == 1){
        	titleTextView.setText("资料"); 
        }else if(adapter.fragment.credits.get(position).type == 2){
        	titleTextView.setText("要求"); 
        }else{
        	titleTextView.setText("信用档案");
        }
        
        // If parsing or conversion throws, the error is only logged and the list is left
        // empty.
        try {
			// A new CreditDetailTypeToken supplies the List<CreditContent> type. The content field
			// is the entry's JSON string.
			List<CreditContent> oldList = adapter.gson.fromJson(adapter.fragment.credits.get(position).content, new CreditDetailTypeToken(this).getType());
			creditItemList = Parameters.getCredits(oldList, adapter.fragment.getActivity());
		} catch (Exception e) {
			e.printStackTrace();
			creditItemList = new ArrayList<Map<String,String>>();
		}
        
        listView.setAdapter(new CreditItemAdapter());
	}
	
	class CreditItemAdapter extends BaseAdapter{
		private TextView oldTextView = null;
		private TextView nameTextView = null;
		private TextView newTextView = null;
		
		@Override
		public int getCount() {
			// Reads whatever list is current when called. setAdapter runs only after the list has
			// been built or reset.
			return creditItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return creditItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = adapter.fragment.getActivity().getLayoutInflater().inflate(R.layout.layout_setting_credit_item, parent, false); 
			}
			
			oldTextView = ((TextView)convertView.findViewById(R.id.settingcredititem_layout_old));
			nameTextView = ((TextView)convertView.findViewById(R.id.settingcredititem_layout_name));
			newTextView = ((TextView)convertView.findViewById(R.id.settingcredititem_layout_new));
			
			// Each map must hold non-null old, name and new values, because toString is called on
			// each. A missing key throws NullPointerException here.
			oldTextView.setText(creditItemList.get(position).get("old").toString());
			nameTextView.setText(creditItemList.get(position).get("name").toString());
			newTextView.setText(creditItemList.get(position).get("new").toString());
			
			return convertView;
		}
	}
}
