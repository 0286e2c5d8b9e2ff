package com.brilerex.craborchardbaptistchurch;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Started service that reads the sermon podcast feed. Each item's title, series (its category),
 * video link, date and description go into parallel lists, and each series met for the first
 * time adds an entry to MainActivity.seriesBitmapArray. Each series' artwork is read after that.
 * MainActivity is told of each step by a broadcast.
 */
public class PodcastService extends Service {

	public static final String SERMONS_RELOADING = "SERMONS_RELOADING";
	public static final String GOT_SERMON_INFO = "GOT_SERMON_INFO";
	public static final String GOT_SERIES_ARTWORK = "GOT_SERIES_ARTWORK";

	public static String feedUrl = "http://church.example/podcast/";

	public static boolean gotAllSermonInfo;
	public static List<String> titles = new ArrayList<String>();
	public static List<String> series = new ArrayList<String>();
	public static List<String> vimeoLink = new ArrayList<String>();
	public static List<String> dates = new ArrayList<String>();
	public static List<String> descriptions = new ArrayList<String>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Resets the shared state on every start, so the list is read again from nothing.
		gotAllSermonInfo = false;
		titles.clear();
		series.clear();
		vimeoLink.clear();
		dates.clear();
		descriptions.clear();
		MainActivity.seriesBitmapArray.clear();
		sendBroadcast(new Intent(SERMONS_RELOADING));

		new FeedTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, feedUrl);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Reads the feed into a list of {title, series, video link, date, description, artwork URL},
	 * one per item, or null when the feed cannot be read.
	 */
	private class FeedTask extends AsyncTask<String, Void, List<String[]>> {

		@Override
		protected List<String[]> doInBackground(String... mUrl) {
			List<String[]> items = new ArrayList<String[]>();
			try (InputStream in = new URL(mUrl[0]).openStream()) {
				XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
				parserFactory.setNamespaceAware(false);
				XmlPullParser parser = parserFactory.newPullParser();
				parser.setInput(in, "UTF-8");

				String[] item = null;
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						String name = parser.getName();
						if (name.equalsIgnoreCase("item")) {
							item = new String[] {"", "", "", "", "", ""};
						} else if (item != null) {
							// The channel's own title, link and image come before any item and
							// are passed over.
							if (name.equalsIgnoreCase("title")) {
								item[0] = parser.nextText();
							} else if (name.equalsIgnoreCase("category")) {
								item[1] = parser.nextText();
							} else if (name.equalsIgnoreCase("link")) {
								item[2] = parser.nextText();
							} else if (name.equalsIgnoreCase("pubDate")) {
								item[3] = parser.nextText();
							} else if (name.equalsIgnoreCase("description")) {
								item[4] = parser.nextText();
							} else if (name.equalsIgnoreCase("itunes:image")) {
								item[5] = parser.getAttributeValue(null, "href");
							}
						}
					} else if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("item")) {
						items.add(item);
						item = null;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				Log.v("Failed", "Failed to get Podcast Feed: " + e);
				return null;
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<String[]> items) {
			if (items == null) {
				stopSelf();
				return;
			}
			// Shown for each series until its artwork has been read.
			Bitmap placeholder = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
			placeholder.eraseColor(Color.LTGRAY);
			for (String[] item : items) {
				if (!series.contains(item[1])) {
					MainActivity.seriesBitmapArray.add(new Object[] {item[5], placeholder, item[1]});
				}
				titles.add(item[0]);
				series.add(item[1]);
				vimeoLink.add(item[2]);
				dates.add(item[3]);
				descriptions.add(item[4]);
			}
			gotAllSermonInfo = true;
			sendBroadcast(new Intent(GOT_SERMON_INFO));

			new ArtworkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					MainActivity.seriesBitmapArray.toArray(new Object[0][]));
		}
	}

	/**
	 * Reads each series' artwork into its entry. An entry whose artwork cannot be read keeps the
	 * placeholder.
	 */
	private class ArtworkTask extends AsyncTask<Object[], Void, Bitmap[]> {

		Object[][] entries;

		@Override
		protected Bitmap[] doInBackground(Object[]... entries) {
			this.entries = entries;
			Bitmap[] artwork = new Bitmap[entries.length];
			for (int i = 0; i < entries.length; i++) {
				try (InputStream in = new URL((String) entries[i][0]).openStream()) {
					artwork[i] = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					Log.v("Failed", "Failed to get series artwork: " + e);
				}
			}
			return artwork;
		}

		@Override
		protected void onPostExecute(Bitmap[] artwork) {
			for (int i = 0; i < artwork.length; i++) {
				if (artwork[i] != null) {
					entries[i][1] = artwork[i];
				}
			}
			sendBroadcast(new Intent(GOT_SERIES_ARTWORK));
			stopSelf();
		}
	}
}
