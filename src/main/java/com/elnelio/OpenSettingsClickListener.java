/*
 * Closes its dialog and opens the system app-details settings screen for the package com.elnelio.
 * If no activity handles that intent, it falls back to the general manage-applications screen.
 */
package com.elnelio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenSettingsClickListener implements View.OnClickListener {

    final HomeActivity.PlaceHandler handler;

    private final Dialog dialog;

    OpenSettingsClickListener(HomeActivity.PlaceHandler placeHandler, Dialog dialog1) {
        handler = placeHandler;
        dialog = dialog1;
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onClick(View v) {
        dialog.dismiss();
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:com.elnelio");
            intent.setData(uri);
            handler.theHomeActivity.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            handler.theHomeActivity.startActivity(intent);
        }
    }
}
