/*
 * Starts ElneLioIMService and finishes immediately, without setting any content view, so no screen
 * is shown.
 */
package com.elnelio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.elnelio.service.ElneLioIMService;

public class HideActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, ElneLioIMService.class);
        startService(intent);

        finish();
    }
}
