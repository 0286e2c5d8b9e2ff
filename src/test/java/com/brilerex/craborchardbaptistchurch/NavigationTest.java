/*
 * Drives MainActivity's tab switching and the Notifications switches under Robolectric through
 * broadcasts, touches and clicks. Broadcasts from sendBroadcast are delivered on the main looper,
 * so shownTab idles it before reading which fragment is in the container. openNotifications
 * reaches the third tab with two SWIPED_LEFT broadcasts. The switch tests read results from the
 * NotificationManager shadow, the "painesvillePrefs" shared preferences and, by reflection,
 * FirebaseMessaging's subscribed topics.
 */
package com.brilerex.craborchardbaptistchurch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	static Class<?> shownTab(MainActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass();
	}

	/**
	 * Sends down, move and up 50 ms apart at one height, so the only movement is toX - fromX along
	 * x.
	 */
	static void drag(View view, float fromX, float toX, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
	}

	static MainActivity openNotifications(MainActivity activity) {
		activity.sendBroadcast(new Intent("SWIPED_LEFT"));
		// The idle lets the first broadcast switch to Media before the second is sent.
		shadowOf(Looper.getMainLooper()).idle();
		activity.sendBroadcast(new Intent("SWIPED_LEFT"));
		assertEquals(NotificationsFragment.class, shownTab(activity));
		return activity;
	}

	/**
	 * Reads FirebaseMessaging's private subscribedTopics set by reflection, to see which topics
	 * the switches have subscribed.
	 */
	@SuppressWarnings("unchecked")
	static Set<String> subscribedTopics() throws Exception {
		Field topics = FirebaseMessaging.class.getDeclaredField("subscribedTopics");
		topics.setAccessible(true);
		return (Set<String>) topics.get(FirebaseMessaging.getInstance());
	}

	@Test
	public void horizontalDragOnHomeGridSwipesOnlyPastTheSwipeDistance() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View grid = (View) activity.findViewById(200).getParent();
		// The tiles take the touches on them, so the drag runs along the gap under the banner.
		int gap = activity.findViewById(200).getBottom() + 1;

		// A 50-pixel leftward drag stays on Home while 150 pixels switches to Media, so the swipe
		// distance lies above 50 and no more than 150.
		drag(grid, 250, 200, gap);
		assertEquals(HomeFragment.class, shownTab(activity));
		drag(grid, 250, 100, gap);
		assertEquals(MediaFragment.class, shownTab(activity));
		activity.sendBroadcast(new Intent("SWIPED_RIGHT"));
		assertEquals(HomeFragment.class, shownTab(activity));
		// The second SWIPED_RIGHT clamps at Home.
		activity.sendBroadcast(new Intent("SWIPED_RIGHT"));
		assertEquals(HomeFragment.class, shownTab(activity));
	}

	@Test
	public void homeTilesShowMediaAndOpenPrayerPage() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewGroup grid = (ViewGroup) activity.findViewById(200).getParent();
		// The prayer tile is the last one added, under the same id as the notes tile.
		grid.getChildAt(grid.getChildCount() - 1).performClick();
		Intent prayer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, prayer.getAction());
		assertEquals(Uri.parse("http://church.example/prayer/"), prayer.getData());

		activity.findViewById(201).performClick();
		assertEquals(MediaFragment.class, shownTab(activity));
	}

	@Test
	public void notificationLinkOpensItsTabOrAChooser() {
		// A link of "Media" opens its tab directly, while a web address lands on Notifications and
		// starts a chooser whose wrapped intent views the address.
		Intent media = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("link", "Media");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, media).setup().get();
		assertEquals(MediaFragment.class, shownTab(activity));

		Intent web = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("link", "http://church.example/news/");
		activity = Robolectric.buildActivity(MainActivity.class, web).setup().get();
		assertEquals(NotificationsFragment.class, shownTab(activity));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent link = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("http://church.example/news/"), link.getData());
	}

	@Test
	public void masterSwitchFollowsSystemSettingOnResumeAndUserToggleOpensSettings() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = openNotifications(controller.get());
		Switch mainSwitch = (Switch) activity.findViewById(R.id.mainSwitch);
		// Checked at first because the Robolectric notification manager reports notifications
		// enabled by default.
		assertTrue(mainSwitch.isChecked());

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Turning notifications off in the system and resuming runs onResume's
		// toggleNotifications, which unchecks the switch without opening settings.
		shadowOf(manager).setNotificationsEnabled(false);
		controller.pause().resume();
		assertFalse(mainSwitch.isChecked());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Only a user click opens the app's notification settings.
		mainSwitch.performClick();
		assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void topicSwitchSavesSubscribesAndIsRestored() throws Exception {
		MainActivity activity = openNotifications(Robolectric.setupActivity(MainActivity.class));
		Switch kids = (Switch) activity.findViewById(R.id.kidsSwitch);

		// Each click flips the "studentsNotifications" preference between YES and NO and
		// subscribes or unsubscribes the "Student" topic.
		kids.performClick();
		assertEquals("YES", activity.getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE).getString("studentsNotifications", ""));
		assertTrue(subscribedTopics().contains("Student"));
		kids.performClick();
		assertEquals("NO", activity.getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE).getString("studentsNotifications", ""));
		assertFalse(subscribedTopics().contains("Student"));

		// Turned on again, then the tab is left and shown anew; the rebuilt switch reads back
		// checked.
		kids.performClick();
		activity.sendBroadcast(new Intent("SWIPED_RIGHT"));
		shadowOf(Looper.getMainLooper()).idle();
		activity.sendBroadcast(new Intent("SWIPED_LEFT"));
		assertEquals(NotificationsFragment.class, shownTab(activity));
		assertTrue(((Switch) activity.findViewById(R.id.kidsSwitch)).isChecked());
	}
}
