/*
 * Opens ChatActivity for the tapped conversation row and passes the row's chatimuserid value as
 * the "imuserid" string extra; the position is fixed when the listener is created.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

class IMAdapterItemClickListener implements View.OnClickListener {

    final HomeActivity.IMFragment.IMAdapter adapter;

    private final int position;

    IMAdapterItemClickListener(HomeActivity.IMFragment.IMAdapter theAdapter, int thePosition) {
        adapter = theAdapter;
        position = thePosition;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(
                adapter.fragment.getActivity(),
                ChatActivity.class
        );
        intent.putExtra("imuserid", adapter.fragment.imMessageList.get(position).get("chatimuserid").toString());
        // The launch goes through the fragment rather than through its activity.
        adapter.fragment.startActivity(intent);
    }
}
