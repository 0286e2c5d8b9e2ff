/*
 * Checks a fresh MainActivity under Robolectric: Home fills the container, tile and banner sizes
 * follow Measuredwidth, and MailChimpService is started before PodcastService.
 */
package com.brilerex.craborchardbaptistchurch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsOnHomeWithBannerAndTilesSizedFromWidthAndStartsServices() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof HomeFragment);
		// Multiplying first keeps precision: a width of 640 gives 150 * 640 / 320 = 300.
		assertEquals(150 * MainActivity.Measuredwidth / 320, activity.findViewById(200).getLayoutParams().height);
		// Half the width less one density unit: 640 at density 2 gives 320 - 2 = 318 for each of
		// ids 201 to 204.
		int tile = MainActivity.Measuredwidth / 2 - (int) activity.getResources().getDisplayMetrics().density;
		for (int id = 201; id <= 204; id++) {
			View view = activity.findViewById(id);
			assertEquals(tile, view.getLayoutParams().width);
		}
		// Started services come back in the order they were started.
		Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MailChimpService.class.getName(), first.getComponent().getClassName());
		assertEquals(PodcastService.class.getName(), second.getComponent().getClassName());
	}
}
