package com.brilerex.craborchardbaptistchurch;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

/**
 * Started once NewYouVersionService has found the notes link: opens it for the user, then stops.
 */
public class NewYouVersionScriptService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent notes = new Intent(Intent.ACTION_VIEW, Uri.parse(NewYouVersionService.newYouVersionLinkToUse));
		// A service has no task of its own to start the activity in.
		notes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(notes);
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
