/*
 * Click listener whose only action is to dismiss the dialog it was built with; nothing else
 * changes.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.View;

class PlaceHandlerDismissClickListener implements View.OnClickListener {

    final HomeActivity.PlaceHandler handler;

    private final Dialog dialog;

    PlaceHandlerDismissClickListener(HomeActivity.PlaceHandler placeHandler, Dialog dialog1) {
        handler = placeHandler;
        dialog = dialog1;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
