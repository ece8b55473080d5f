/*
 * Shows a title-less, centred dialog with a grid of the entries from
 * Parameters.getOccupationList() when the view this listener is attached to is clicked. onClick
 * creates and shows the dialog, sizes its window from the display height, then gives the grid an
 * OccupationAdapter. Each cell gets its own click listener built from its position, and that
 * listener reaches the dialog through the package-visible dialog field.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Parameters;

class InitUserInfoActivity$InfoFragment$8 implements View.OnClickListener
{
	final InitUserInfoActivity.InfoFragment fragment;
	/**
	 * Overwritten on every click, so it always refers to the dialog opened last.
	 */
	Dialog dialog = null;
	private GridView gridView = null;

	InitUserInfoActivity$InfoFragment$8(InitUserInfoActivity.InfoFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View arg0)
	{
		this.dialog = new Dialog(this.fragment.getActivity());
		// Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView.
		this.dialog.requestWindowFeature(1);
		LayoutInflater inflater = LayoutInflater.from(this.fragment.getActivity());
		View view = inflater.inflate(R.layout.layer_setting_occupation, null);
		this.dialog.setContentView(view);
		this.dialog.show();

		WindowManager windowManager = this.fragment.getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Window dialogWindow = this.dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Gravity 17 is Gravity.CENTER and the -2 width below is WRAP_CONTENT; with a 1920 px
		// display and dip2px returning 1500, the height becomes 1500, while a 1280 px display
		// wraps.
		dialogWindow.setGravity(17);

		lp.width = -2;
		// Compares the display height in pixels against 500 dp in pixels. Taller displays get a fixed
		// height of 500 dp, so the grid is bounded; shorter ones wrap their content.
		if (display.getHeight() > DisplayUtil.dip2px(this.fragment.getActivity(), 500))
		{
			lp.height = DisplayUtil.dip2px(this.fragment.getActivity(), 500.0F);
		}
		else
		{
			lp.height = -2;
		}
		// Writes the edited params back to the shown dialog's window; changing lp alone does not
		// resize it.
		dialogWindow.setAttributes(lp);

		this.gridView = ((GridView)view.findViewById(R.id.settingoccupation_layer_list));
		this.gridView.setAdapter(new OccupationAdapter());
	}

	class OccupationAdapter extends BaseAdapter
	{
		// Enclosing listener, used by the item click handlers to close the dialog
		final InitUserInfoActivity$InfoFragment$8 parent = InitUserInfoActivity$InfoFragment$8.this;
		private TextView occupationTextView = null;
		private String[] occupations;

		public OccupationAdapter()
		{
			this.occupations = new String[0];
			this.occupations = Parameters.getOccupationList();
		}

		@Override
		public int getCount()
		{
			return this.occupations.length;
		}

		@Override
		public Object getItem(int arg0)
		{
			return this.occupations[arg0];
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			if (view == null)
			{
				view = InitUserInfoActivity$InfoFragment$8.this.fragment.getActivity().getLayoutInflater().inflate(R.layout.layer_setting_occupation_item, parent, false);
			}

			this.occupationTextView = ((TextView)view.findViewById(R.id.settingoccupation_layer_item));

			this.occupationTextView.setText(this.occupations[position]);
			// Set again on every bind, since a recycled cell may still hold the listener for
			// another position.
			this.occupationTextView.setOnClickListener(new InitUserInfoActivity$InfoFragment$8$OccupationAdapter$1(this, position));
			return view;
		}
	}
}
