/*
 * Started service that runs one version check per start request, with the network work off the
 * main thread. The background step broadcasts a start message and lets Utils scrape both remote
 * version sources, saving what they find. Back on the main thread it records the check time,
 * derives the latest available version, notifies when the installed copy is older, broadcasts a
 * finished message and stops for that start id. Binding returns a binder that exposes the service
 * instance.
 */
package com.solvefen.whatsapp.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.solvefen.whatsapp.MainActivity;
import com.solvefen.whatsapp.preferences.HandleSharePref;
import com.solvefen.whatsapp.utils.Utils;

import whatsapp.update.actualizar.R;

public class FindUpdateService extends Service {
	final String tag = "FindUpdateService";
	public FindUpdateService() {
	}
	LocalBroadcastManager broadcaster;
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Scraping does blocking network I/O, so it runs in doInBackground; onPostExecute runs
		// afterwards on the main thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Utils.sendResult(FindUpdateService.this, "version_ckecking_started");
				Utils.whatsAppComVersion(FindUpdateService.this);
				Utils.googlePlayVersion(FindUpdateService.this);
				return null;
			}		
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Order matters: latestVersion and updateStatus read the versions the two scrapes
				// just saved.
				HandleSharePref.saveWhatsAppLastCheck(FindUpdateService.this,System.currentTimeMillis());
				//Save latest version available
				Utils.latestVersion(FindUpdateService.this);
				if(Utils.updateStatus(FindUpdateService.this))
					showNotification("");
				Utils.sendResult(FindUpdateService.this, "WHATS_APP_WHATS_APP_COM_VERSION");
				// stopSelf with this start id stops the service only if no newer start request has
				// arrived since.
				stopSelf(startId);
			}
		}.execute();
		// Not recreated after being killed; the next check waits for the next start request.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Builds a notification naming the saved latest version and its source; tapping it opens
	 * MainActivity with activities above it cleared.
	 */
	public void showNotification(String source){
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		String MyText = getResources().getString(R.string.app_name);
		Notification mNotification = new Notification(R.drawable.ic_launcher, MyText,System.currentTimeMillis());

		String MyNotificationTitle = getResources().getString(R.string.new_update);
		String MyNotificationText = getResources().getString(R.string.update_whatsapp);

		String version = HandleSharePref.getLatestVersionAvailable(this);
		String sourc = "WhatsApp.com";
		// The label defaults to the web page and switches to the store when latestVersion judged
		// the store version newer.
		if(HandleSharePref.getGooglePlayIsLatest(this)){
			sourc = "Google Play";
		}
		Intent MyIntent = new Intent(this, MainActivity.class);
		MyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent StartIntent = PendingIntent.getActivity(getApplicationContext(), 0, MyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// The update text is a format string whose placeholder receives the version, followed by
		// the source label.
		mNotification.setLatestEventInfo(getApplicationContext(), MyNotificationTitle, String.format(MyNotificationText,version)+" "+sourc, StartIntent);
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// A fixed id means each new notification replaces the previous one.
		int NOTIFICATION_ID = 1;
		notificationManager.notify(NOTIFICATION_ID, mNotification);
	}
	private final IBinder mBinder = new MyBinder();
	public class MyBinder extends Binder {
		FindUpdateService getService() {
			return FindUpdateService.this;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
