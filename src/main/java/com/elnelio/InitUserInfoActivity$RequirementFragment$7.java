/*
 * Opens a title-less dialog whose grid lists Parameters.getEduList() when the attached view is
 * clicked, using the dialog's default window size. EduAdapter binds one text cell per entry and
 * gives it an InitUserInfoActivity$RequirementFragment$7$EduAdapter$1 listener carrying the cell's
 * position. That listener dismisses the dialog through the package-visible dialog field and saves
 * the requirement.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elnelio.lib.Parameters;

class InitUserInfoActivity$RequirementFragment$7 implements View.OnClickListener
{
	final InitUserInfoActivity.RequirementFragment fragment;
	/**
	 * Replaced on each click; cell listeners close the most recently opened dialog.
	 */
	Dialog dialog = null;
	private GridView gridView = null;

	InitUserInfoActivity$RequirementFragment$7(InitUserInfoActivity.RequirementFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		this.dialog = new Dialog(this.fragment.getActivity());
		// 1 is Window.FEATURE_NO_TITLE, valid only before setContentView.
		this.dialog.requestWindowFeature(1);
		LayoutInflater inflater = LayoutInflater.from(this.fragment.getActivity());
		View view = inflater.inflate(R.layout.layer_setting_requirementedu, null);
		this.dialog.setContentView(view);
		this.dialog.show();

		this.gridView = ((GridView)view.findViewById(R.id.settingrequirementedu_layer_list));
		this.gridView.setAdapter(new EduAdapter());
	}

	class EduAdapter extends BaseAdapter
	{
		// Enclosing listener, used by the item click handlers to close the dialog
		final InitUserInfoActivity$RequirementFragment$7 listener = InitUserInfoActivity$RequirementFragment$7.this;
		/**
		 * Keeps just the last cell bound; each getView overwrites it.
		 */
		private TextView eduTextView = null;
		private String[] edus;

		public EduAdapter()
		{
			this.edus = new String[0];
			this.edus = Parameters.getEduList();
		}

		@Override
		public int getCount()
		{
			return this.edus.length;
		}

		@Override
		public Object getItem(int arg0)
		{
			return this.edus[arg0];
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
				// Inflates only when the grid offers no recycled cell; attachToRoot false lets the
				// grid add the cell itself.
				view = InitUserInfoActivity$RequirementFragment$7.this.fragment.getActivity().getLayoutInflater().inflate(R.layout.layer_setting_edu_item, parent, false);
			}

			this.eduTextView = ((TextView)view.findViewById(R.id.settingedu_layer_item));

			this.eduTextView.setText(this.edus[position]);
			// A new listener per bind keeps a recycled cell from firing with an old position.
			this.eduTextView.setOnClickListener(new InitUserInfoActivity$RequirementFragment$7$EduAdapter$1(this, position));
			return view;
		}
	}
}
