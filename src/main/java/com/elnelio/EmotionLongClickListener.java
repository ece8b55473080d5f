/*
 * Shows the content text of the emotion at position in a long toast when the view is long-pressed.
 * It returns true so the long press counts as handled.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

class EmotionLongClickListener implements View.OnLongClickListener {
	final HomeActivity.ShareFragment.EmotionAdapter emotionAdapter;
	private final int position;

	EmotionLongClickListener(
			HomeActivity.ShareFragment.EmotionAdapter shareEmotionAdapter,
			int pos) {
		emotionAdapter = shareEmotionAdapter;
		position = pos;
	}

	@Override
	public boolean onLongClick(View arg0) {
		Toast.makeText(emotionAdapter.shareFragment.getActivity(),
				emotionAdapter.emotionList.get(position).content,
				Toast.LENGTH_LONG).show();
		return true;
	}

}
