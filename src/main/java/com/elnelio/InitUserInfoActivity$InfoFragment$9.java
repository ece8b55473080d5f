/*
 * Shows a title-less, centred dialog whose grid lists Parameters.getTitleList() when the attached
 * view is clicked. onClick builds and shows the dialog, caps its height against the display, and
 * sets a TitleAdapter on the grid. Each cell's listener,
 * InitUserInfoActivity$InfoFragment$9$TitleAdapter$1, dismisses the dialog through the
 * package-visible dialog field and saves the picked position plus one as the user's title.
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

class InitUserInfoActivity$InfoFragment$9 implements View.OnClickListener
{
	final InitUserInfoActivity.InfoFragment fragment;
	/**
	 * Reassigned on each click; cell listeners dismiss whichever dialog was opened last.
	 */
	Dialog dialog = null;
	private GridView gridView = null;

	InitUserInfoActivity$InfoFragment$9(InitUserInfoActivity.InfoFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View arg0)
	{
		this.dialog = new Dialog(this.fragment.getActivity());
		// 1 is Window.FEATURE_NO_TITLE, which must come before setContentView.
		this.dialog.requestWindowFeature(1);
		LayoutInflater inflater = LayoutInflater.from(this.fragment.getActivity());
		View view = inflater.inflate(R.layout.layer_setting_title, null);
		this.dialog.setContentView(view);
		this.dialog.show();

		WindowManager windowManager = this.fragment.getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Window dialogWindow = this.dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 17 is Gravity.CENTER and the -2 width is WRAP_CONTENT; a 2400 px display with dip2px
		// returning 1500 gets a 1500 px tall dialog.
		dialogWindow.setGravity(17);

		lp.width = -2;
		// The pixel height is compared with 500 dp in pixels. Taller displays get a fixed height of 500 dp;
		// otherwise the dialog wraps its content.
		if (display.getHeight() > DisplayUtil.dip2px(this.fragment.getActivity(), 500))
		{
			lp.height = DisplayUtil.dip2px(this.fragment.getActivity(), 500.0F);
		}
		else
		{
			lp.height = -2;
		}
		// Needed for the edited params to reach the already-shown window.
		dialogWindow.setAttributes(lp);

		this.gridView = ((GridView)view.findViewById(R.id.settingtitle_layer_list));
		this.gridView.setAdapter(new TitleAdapter());
	}

	class TitleAdapter extends BaseAdapter
	{
		// Enclosing listener, used by the item click handlers to close the dialog
		final InitUserInfoActivity$InfoFragment$9 listener = InitUserInfoActivity$InfoFragment$9.this;
		private TextView titleTextView = null;
		private String[] titles;

		public TitleAdapter()
		{
			this.titles = new String[0];
			this.titles = Parameters.getTitleList();
		}

		@Override
		public int getCount()
		{
			return this.titles.length;
		}

		@Override
		public Object getItem(int arg0)
		{
			return this.titles[arg0];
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
				// Inflates a cell only when the grid has none to recycle; attachToRoot false
				// leaves adding the cell to the grid.
				view = InitUserInfoActivity$InfoFragment$9.this.fragment.getActivity().getLayoutInflater().inflate(R.layout.layer_setting_title_item, parent, false);
			}

			this.titleTextView = ((TextView)view.findViewById(R.id.settingtitle_layer_item));

			this.titleTextView.setText(this.titles[position]);
			// Rebound each time, because a recycled cell may carry a listener for a different
			// position.
			this.titleTextView.setOnClickListener(new InitUserInfoActivity$InfoFragment$9$TitleAdapter$1(this, position));
			return view;
		}
	}
}
