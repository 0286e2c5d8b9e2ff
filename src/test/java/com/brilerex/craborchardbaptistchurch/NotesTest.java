/*
 * Checks the notes path against a temporary folder served by Host.serve: writeNotesFeed puts one
 * entry whose gsx:noteslink holds the given link into notes-feed.xml, and each test clicks the
 * view with id 204 or launches with link "Notes". Host.waitUntil runs the services MainActivity
 * starts until NewYouVersionService's static flags settle; a found link opens with ACTION_VIEW,
 * while a five-character link or a missing feed opens nothing.
 */
package com.brilerex.craborchardbaptistchurch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Path feeds;
	HttpServer server;

	@Before
	public void serveFeeds() throws Exception {
		feeds = folder.getRoot().toPath();
		server = Host.serve(feeds, 0);
	}

	@After
	public void stopServing() {
		server.stop(0);
	}

	void writeNotesFeed(String link) throws Exception {
		Files.writeString(feeds.resolve("notes-feed.xml"), "<feed><title>Notes</title><entry><title>Sunday</title>"
				+ "<gsx:noteslink>" + link + "</gsx:noteslink></entry></feed>");
	}

	static Intent nextOpened() {
		// Looks at the application's started activities, since the notes page is opened from a
		// service rather than from the activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void notesTileOpensTheFeedsNotesLink() throws Exception {
		writeNotesFeed("http://church.example/notes/1");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(204).performClick();
		assertTrue(Host.waitUntil(() -> NewYouVersionService.foundLink));
		// One more pass runs any service started as the link was found, so the page is opened
		// before it is checked.
		Host.waitUntil(() -> true);

		Intent notes = nextOpened();
		assertEquals(Intent.ACTION_VIEW, notes.getAction());
		assertEquals(Uri.parse("http://church.example/notes/1"), notes.getData());
	}

	@Test
	public void notesLinkOfFiveCharactersFromNotificationOpensNothing() throws Exception {
		writeNotesFeed("short");
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("link", "Notes");
		Robolectric.buildActivity(MainActivity.class, launch).setup();
		// Waits until the search has ended with "short" read as the link, so foundLink is checked
		// only once settled.
		assertTrue(Host.waitUntil(() -> !NewYouVersionService.findingLink && NewYouVersionService.newYouVersionLinkToUse.equals("short")));

		assertFalse(NewYouVersionService.foundLink);
		assertNull(nextOpened());
	}

	@Test
	public void unreachableNotesFeedOpensNothing() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(204).performClick();
		// No feed file is written here, so the server answers 404.
		assertTrue(Host.waitUntil(() -> !NewYouVersionService.findingLink));

		assertFalse(NewYouVersionService.foundLink);
		assertNull(nextOpened());
	}
}
