/*
 * Checks the sermon and bulletin flows against feeds written in serveFeeds: three sermons in two
 * series, Advent with artwork copied from stubs/feeds and Psalms twice with an artwork address the
 * server answers with 404, plus a church feed of two items. openMedia switches to Media and runs
 * services until PodcastService has every item, two series rows exist and the first row's artwork
 * is 320 pixels wide, which only read artwork can give since the placeholder is 16 wide. rowTitle
 * and artworkWidth read MediaFragment's static image view list.
 */
package com.brilerex.craborchardbaptistchurch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SermonsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Path feeds;
	HttpServer server;
	String base;

	@Before
	public void serveFeeds() throws Exception {
		feeds = folder.getRoot().toPath();
		server = Host.serve(feeds, 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		Files.copy(Paths.get("stubs/feeds/advent.png"), feeds.resolve("advent.png"));
		// The channel's own title comes before any item, so the parser passes it over.
		Files.writeString(feeds.resolve("podcast-feed.xml"), "<rss><channel><title>Sermons</title>"
				+ item("Waiting", "Advent", "1", "Dec 6", "advent.png")
				+ item("Shepherd", "Psalms", "2", "Nov 29", "none.png")
				+ item("Refuge", "Psalms", "3", "Nov 22", "none.png") + "</channel></rss>");
		// The channel link comes first; the first item's link is the one expected as the bulletin
		// link.
		Files.writeString(feeds.resolve("church-feed.xml"), "<rss><channel><link>http://church.example/</link>"
				+ "<item><link>http://church.example/b/1</link></item>"
				+ "<item><link>http://church.example/b/2</link></item></channel></rss>");
	}

	@After
	public void stopServing() {
		server.stop(0);
	}

	String item(String title, String series, String video, String date, String artwork) {
		return "<item><title>" + title + "</title><category>" + series + "</category><link>http://church.example/v/"
				+ video + "</link><pubDate>" + date + "</pubDate><description>About " + title
				+ "</description><itunes:image href=\"" + base + artwork + "\"/></item>";
	}

	static String rowTitle(int row) {
		// The title is the second child of the view holding the row's image.
		return ((TextView) ((ViewGroup) MediaFragment.imageViews.get(row).getParent()).getChildAt(1)).getText().toString();
	}

	static int artworkWidth(int row) {
		return ((BitmapDrawable) MediaFragment.imageViews.get(row).getDrawable()).getBitmap().getWidth();
	}

	MainActivity openMedia(MainActivity activity) throws Exception {
		activity.sendBroadcast(new Intent("HOME_TO_MEDIA"));
		assertTrue(Host.waitUntil(() -> PodcastService.gotAllSermonInfo && MediaFragment.imageViews.size() == 2 && artworkWidth(0) == 320));
		return activity;
	}

	@Test
	public void podcastFeedGivesOneRowPerSeriesWithArtworkAndTitle() throws Exception {
		MainActivity activity = openMedia(Robolectric.setupActivity(MainActivity.class));

		assertEquals("Advent", rowTitle(0));
		assertEquals("Psalms", rowTitle(1));
		// Artwork that cannot be read leaves the placeholder.
		assertEquals(16, artworkWidth(1));

		// A second launch reads the feed again; the open list is rebuilt in place of the old one.
		Robolectric.setupActivity(MainActivity.class);
		// The first activity is still registered, so it sees the reload broadcasts too; its list
		// container must still hold one child afterwards.
		assertTrue(Host.waitUntil(() -> PodcastService.gotAllSermonInfo && artworkWidth(0) == 320));
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.addToScrollActualMedia)).getChildCount());
	}

	@Test
	public void chosenSeriesListsItsSermonsOpensOneAndBackReturnsToSeries() throws Exception {
		MainActivity activity = openMedia(Robolectric.setupActivity(MainActivity.class));
		((View) MediaFragment.imageViews.get(1).getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.seriesScreen).getVisibility());
		ListView sermons = (ListView) activity.findViewById(R.id.sermonList);
		MediaArrayAdapter adapter = (MediaArrayAdapter) sermons.getAdapter();
		// Only the two Psalms items match; they keep feed order, so row 1 is Refuge of Nov 22.
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(1, null, sermons);
		assertEquals("Refuge", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("Nov 22", ((TextView) row.findViewById(R.id.date)).getText().toString());

		// Clicking row 1 stores it as selected and opens its video link, v/3.
		shadowOf(sermons).performItemClick(1);
		assertEquals(1, adapter.getSelectedPosition());
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(Uri.parse("http://church.example/v/3"), video.getData());

		// Back with the series screen open hides it and leaves Media shown.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.seriesScreen).getVisibility());
		assertEquals(MediaFragment.class, NavigationTest.shownTab(activity));

		// Back on the Notifications tab goes through backIntercepted to the series list too.
		activity.sendBroadcast(new Intent("SWIPED_LEFT"));
		assertEquals(NotificationsFragment.class, NavigationTest.shownTab(activity));
		activity.onBackPressed();
		assertEquals(MediaFragment.class, NavigationTest.shownTab(activity));
	}

	@Test
	public void churchFeedGivesFirstItemLinkToBulletinButtonOrBlankWhenUnreachable() throws Exception {
		// A value neither outcome writes, so the wait can tell when MailChimpService has finished.
		MainActivity.mailChimpLink = "unset";
		MainActivity activity = openMedia(Robolectric.setupActivity(MainActivity.class));
		assertTrue(Host.waitUntil(() -> !MainActivity.mailChimpLink.equals("unset")));
		assertEquals("http://church.example/b/1", MainActivity.mailChimpLink);

		// The Media fragment's bulletin button opens the stored link.
		activity.mediaFragment.bulletinButton.performClick();
		assertEquals(Uri.parse("http://church.example/b/1"), shadowOf(activity).getNextStartedActivity().getData());

		MainActivity.mailChimpLink = "unset";
		// none.xml is never written, so the server answers 404 and the link falls back to "blank".
		MailChimpService.feedUrl = base + "none.xml";
		Robolectric.setupActivity(MainActivity.class);
		assertTrue(Host.waitUntil(() -> !MainActivity.mailChimpLink.equals("unset")));
		assertEquals("blank", MainActivity.mailChimpLink);
	}

	@Test
	public void landscapeHidesHeaderAndPortraitShowsIt() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The sermons are read before the switch to Media.
		assertTrue(Host.waitUntil(() -> PodcastService.gotAllSermonInfo));
		MainActivity activity = openMedia(controller.get());
		// The view with id 4000 is hidden in landscape and shown in portrait after each
		// configuration change.
		assertEquals(View.VISIBLE, activity.findViewById(4000).getVisibility());

		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(View.GONE, activity.findViewById(4000).getVisibility());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals(View.VISIBLE, activity.findViewById(4000).getVisibility());
	}
}
