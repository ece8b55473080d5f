/*
 * Drives a 27-slot index strip beside the fans list: each touch maps its vertical position to a
 * slot, shows that slot's label in the overlay text view, and scrolls the friend list to the first
 * entry whose "char" value equals the label.
 */
package com.elnelio;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.elnelio.HomeActivity.FansFragment;

import java.util.Map;

class FansIndexTouchListener implements View.OnTouchListener
{
	final FansFragment fragment;
	/**
	 * Label last shown; a move that stays in the same slot matches it and is skipped, so the list
	 * is not re-scrolled on every event.
	 */
	private String indexChar;
	
	FansIndexTouchListener(FansFragment fragment)
	{
		this.fragment = fragment;
		this.indexChar = "";
	}

	/**
	 * 在侧边栏上移动
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1)
	{
		//判断是哪个首字母
		int index = (int) arg1.getY() / (arg0.getHeight() / 27);
		// Slot height is the strip height divided by 27 in integer math, e.g. 540 px gives 20 px
		// slots, so y = 45 lands in slot 2; a finger dragged above or below the strip falls
		// outside 0..26 and only the feedback below runs.
		if ((index >= 0) && (index < 27))
		{
			if (!indexChar.equals(fragment.indexs[index]))
			{
				//显示大圆球首字母
				//listview定位到相关的首字母上
				fragment.indexCharTextView.setText(fragment.indexs[index]);
				indexChar = fragment.indexs[index];
				//查找该首字符的位置
				int friendIndex = 0;
				// Finds the first friend whose initial is indexChar. The list's header takes
				// position 0, so that friend's row is one further down.
				for (Map<String, Object> friend : fragment.friendList)
				{
					if (friend.get("char").toString().equals(indexChar))
					{
						fragment.friendListView.setSelection(friendIndex + 1);
						break;
					}
					friendIndex++;
				}
			}
		}
		// Feedback runs on every event, in or out of range: down tints the strip and shows the
		// overlay, up makes the strip transparent and hides the overlay.
		switch (arg1.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			fragment.indexListView.setBackgroundColor(Color.parseColor("#f5f6f7"));
			fragment.indexCharTextView.setVisibility(View.VISIBLE);
			break;
		case MotionEvent.ACTION_UP:
			fragment.indexListView.setBackgroundColor(Color.parseColor("#00ffffff"));
			fragment.indexCharTextView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		return false;
	}

}
