/*
 * When scrolling stops near the end of the list, loads more conversations by sending the current
 * item count to the fragment's loadListHandler, or shows a toast if the fragment reports no more
 * data.
 */
package com.elnelio;

import android.widget.AbsListView;
import android.widget.Toast;

class IMFragmentScrollListener implements AbsListView.OnScrollListener {

    final HomeActivity.IMFragment fragment;

    private int countNums;

    IMFragmentScrollListener(HomeActivity.IMFragment imFragment) {
        fragment = imFragment;
        countNums = 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Fires when the last visible index is within two of the count; with 20 items, the
            // last visible index must be 18 or more. countNums is updated here.
            if(view.getLastVisiblePosition() + 2 >= (countNums = view.getCount())) {
                if(fragment.isNoMoreData) {
                    Toast.makeText(
                            fragment.getActivity(),
                            "没有找到更多的对话了",
                            Toast.LENGTH_LONG
                    ).show();
                    return;
                }
                fragment.loadListHandler
                        .obtainMessage(countNums)
                        .sendToTarget();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
