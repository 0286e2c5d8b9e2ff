/*
 * Hosts three tab fragments in one container and switches among them on broadcasts: swipe and tile
 * actions from the fragments, and progress from PodcastService, whose parallel lists it also reads
 * to list a chosen series' sermons. onCreate fills the static width, tablet flag and font that
 * other screens read, registers the receiver, shows Home, then starts MailChimpService and
 * PodcastService; onDestroy unregisters the receiver. A "link" extra on the launching or a new
 * intent switches to Notifications and hands the link on. The series screen is a view laid over
 * the tabs, and Back closes it first.
 */
package com.brilerex.craborchardbaptistchurch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: shows one tab at a time (Home, Media, Notifications), acts on the broadcasts that the
 * fragments and services send, and holds the values they share.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * The display width in portrait, whichever way the device is held.
	 */
	public static int Measuredwidth;
	/**
	 * True for screen size classes large and above, since the mask keeps only the size bits and
	 * the comparison takes large and extra large alike.
	 */
	public static boolean isTablet;
	public static Typeface openSans;
	/**
	 * One entry per sermon series: {artwork URL, artwork Bitmap, series name}.
	 */
	public static List<Object[]> seriesBitmapArray = new ArrayList<Object[]>();
	/**
	 * Stays "blank" until MailChimpService writes the church feed's first item link; an
	 * unreachable feed writes "blank" again, and the launcher waits for any other value.
	 */
	public static String mailChimpLink = "blank";
	public static String notificationLinkString = "";
	public static boolean viewedBibleFromMedia;
	public static boolean inDownloaded;
	/**
	 * Compared by equals with each PodcastService.series entry in showChosenSeries, so it must be
	 * set before CHOSE_SERIES is sent.
	 */
	public static String chosenSeries;
	public static int chosenSeriesInt;
	public static Bitmap currentSeriesBitmap;
	public static Bitmap currentSeriesCorneredBitmap;

	static final int HOME = 0, MEDIA = 1, NOTIFICATIONS = 2;

	HomeFragment homeFragment = new HomeFragment();
	MediaFragment mediaFragment = new MediaFragment();
	NotificationsFragment notificationsFragment = new NotificationsFragment();
	Fragment[] tabs = {homeFragment, mediaFragment, notificationsFragment};
	/**
	 * Starts at -1 so the first showTab(HOME) passes the same-tab check and hides no Media
	 * fragment.
	 */
	int currentTab = -1;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("SWIPED_LEFT")){
				// Clamped at the ends: SWIPED_LEFT on Notifications gives min(3, 2) = 2, which
				// showTab drops as the current tab, and SWIPED_RIGHT on Home stays at 0 the same
				// way.
				showTab(Math.min(currentTab + 1, NOTIFICATIONS));
			}else if(action.equals("SWIPED_RIGHT")){
				showTab(Math.max(currentTab - 1, HOME));
			}else if(action.equals("HOME_TO_MEDIA") || action.equals("OPEN_MEDIA_FROM_NOTIFICATION")){
				showTab(MEDIA);
			}else if(action.equals("HOME_TO_NOTES") || action.equals("OPEN_NOTES_FROM_NOTIFICATION")){
				// Notes have no tab; NewYouVersionService looks up the notes link and the tab
				// shown stays as it was.
				startService(new Intent(MainActivity.this, NewYouVersionService.class));
			}else if(action.equals("CHOSE_SERIES")){
				showChosenSeries();
			}else if(action.equals(PodcastService.SERMONS_RELOADING)){
				// blankList needs the list to have been built once.
				if(mediaFragment.sv != null){
					mediaFragment.blankList();
				}
			}else if(action.equals(PodcastService.GOT_SERMON_INFO)){
				// Progress broadcasts reach the Media fragment only while it is attached;
				// otherwise they are dropped.
				if(mediaFragment.isAdded()){
					mediaFragment.refreshPlayer();
				}
			}else if(action.equals(PodcastService.GOT_SERIES_ARTWORK)){
				if(mediaFragment.isAdded()){
					mediaFragment.changeImages();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		Configuration config = getResources().getConfiguration();
		// Takes the shorter side in either orientation: a 1080 x 1920 screen held sideways reports
		// x = 1920, y = 1080, giving 1080 as in portrait.
		Measuredwidth = config.orientation == Configuration.ORIENTATION_PORTRAIT ? size.x : size.y;
		isTablet = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		openSans = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");

		// Leaves a chosen series' sermons for the Media tab's series list.
		findViewById(R.id.backToSeriesButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				findViewById(R.id.seriesScreen).setVisibility(View.GONE);
				showTab(MEDIA);
			}
		});

		IntentFilter filter = new IntentFilter();
		for(String action : new String[]{"SWIPED_LEFT", "SWIPED_RIGHT", "HOME_TO_MEDIA",
				"OPEN_MEDIA_FROM_NOTIFICATION", "HOME_TO_NOTES", "OPEN_NOTES_FROM_NOTIFICATION", "CHOSE_SERIES",
				PodcastService.SERMONS_RELOADING, PodcastService.GOT_SERMON_INFO, PodcastService.GOT_SERIES_ARTWORK}){
			filter.addAction(action);
		}
		// The three-argument form exists from API 33 on, and RECEIVER_NOT_EXPORTED keeps other
		// apps from delivering these actions to the receiver; older versions use the two-argument
		// form.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(receiver, filter);
		}

		showTab(HOME);
		startService(new Intent(this, MailChimpService.class));
		startService(new Intent(this, PodcastService.class));
		// The launching intent is checked here and any later one in onNewIntent, so a notification
		// tapped while the activity exists is followed too.
		followNotificationLink(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		followNotificationLink(intent);
	}

	/**
	 * A tapped notification's link arrives as the "link" extra of the intent that opens the app.
	 */
	void followNotificationLink(Intent intent) {
		String link = intent.getStringExtra("link");
		if(link != null){
			notificationLinkString = link;
			showTab(NOTIFICATIONS);
			notificationsFragment.followNotificationURL();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The master switch follows the system setting, which the user may have changed in the
		// settings screen that the switch opened.
		if(currentTab == NOTIFICATIONS){
			notificationsFragment.toggleNotifications();
		}
	}

	@Override
	public void onBackPressed() {
		// Order matters: an open series screen closes first, then the Notifications fragment takes
		// Back, and only on Home or Media does the default behaviour run.
		if(findViewById(R.id.seriesScreen).getVisibility() == View.VISIBLE){
			findViewById(R.id.backToSeriesButton).performClick();
		}else if(currentTab == NOTIFICATIONS){
			notificationsFragment.backIntercepted();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	void showTab(int tab) {
		if(tab == currentTab){
			return;
		}
		if(currentTab == MEDIA){
			mediaFragment.hideFragment();
		}
		currentTab = tab;
		// commitNow puts the fragment in place before returning, which followNotificationLink
		// needs because it calls the Notifications fragment right after showTab.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, tabs[tab]).commitNow();
	}

	/**
	 * Shows the chosen series' sermons over the tabs, under the series artwork.
	 */
	void showChosenSeries() {
		// Picks sermons by index from PodcastService's parallel lists: with series [Advent,
		// Psalms, Psalms] and Psalms chosen, indices 1 and 2 give two rows in feed order, each
		// with the same tile drawable.
		List<MediaDetails> sermons = new ArrayList<MediaDetails>();
		for(int i = 0; i < PodcastService.series.size(); i++){
			if(PodcastService.series.get(i).equals(chosenSeries)){
				sermons.add(new MediaDetails(R.drawable.audio_sermons_tile, PodcastService.titles.get(i),
						PodcastService.descriptions.get(i), PodcastService.dates.get(i), null, PodcastService.vimeoLink.get(i)));
			}
		}
		final MediaArrayAdapter adapter = new MediaArrayAdapter(this, R.layout.media_row,
				sermons.toArray(new MediaDetails[0]));
		ListView sermonList = (ListView) findViewById(R.id.sermonList);
		sermonList.setAdapter(adapter);
		sermonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectedPosition(position);
				// The tapped row is stored in the adapter before its link opens in whatever app
				// handles ACTION_VIEW for it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.getItem(position).link)));
			}
		});
		((ImageView) findViewById(R.id.seriesBanner)).setImageBitmap(currentSeriesBitmap);
		findViewById(R.id.seriesScreen).setVisibility(View.VISIBLE);
	}
}
