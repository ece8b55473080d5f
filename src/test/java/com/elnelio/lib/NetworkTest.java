/*
 * Checks that Network follows the ConnectivityManager's active network: available with
 * Robolectric's default network, and unavailable with an empty info string once the shadow's
 * active network is set to null.
 */
package com.elnelio.lib;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	@Test
	public void availabilityFollowsTheActiveNetwork() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertTrue(Network.isNetworkAvailable(ctx));
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Network.isNetworkAvailable(ctx));
		assertEquals("", Network.getNetworkInfo(ctx));
	}
}
