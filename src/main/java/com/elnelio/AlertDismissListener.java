/*
 * Reacts to a dialog being dismissed by writing the value 1 under StaticParameters.alertNoLocation
 * for the current user's account in the system-notification table.
 */
package com.elnelio;

import android.content.DialogInterface;

import com.elnelio.data.StaticParameters;
import com.elnelio.setting.Setting;

class AlertDismissListener implements DialogInterface.OnDismissListener {

    final HomeActivity.PlaceHandler handler;

    AlertDismissListener(HomeActivity.PlaceHandler placeHandler) {
        handler = placeHandler;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The activity passed to initDB comes from the handler this listener was built with.
        HomeActivity.initDB(handler.theHomeActivity);
        HomeActivity.dbSysNofitication.updateInfo(
                Setting.userAccount.primid,
                StaticParameters.alertNoLocation,
                1
        );
    }
}
