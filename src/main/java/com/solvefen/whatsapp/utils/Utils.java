/*
 * Static helpers for the update checker. They schedule a repeating alarm broadcast at the interval
 * chosen in preferences and read the installed package's version data. They also scrape two remote
 * pages with Jsoup, store the version strings they find through HandleSharePref, and compare
 * versions numerically to choose the newest source and decide whether an update exists.
 * latestVersion and updateStatus only read saved values, so the scraping methods must run first to
 * refresh them. Progress is announced with local broadcasts.
 */
package com.solvefen.whatsapp.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.solvefen.whatsapp.fragments.dialogs.InfoDialogFragment;
import com.solvefen.whatsapp.preferences.HandleSharePref;
import com.solvefen.whatsapp.receivers.MyStartServiceReceiver;

import java.util.Calendar;

import org.json.JSONArray;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import whatsapp.update.actualizar.R;

public class Utils {
	static final String tag = "Utils";
	
	/**
	 * Indexed by the stored "listPref" string. Index 9 holds 0 and means disabled, so startAlarm
	 * never schedules it; index "5" is 24 hours.
	 */
	private static final int[] HOURS = {1,2,4,8,12,24,72,120,168,0};
	public static void cancelAlarm(Context ctx){
		AlarmManager alarmManager =(AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ctx, MyStartServiceReceiver.class);
		// Uses the same receiver intent and request code 0 as startAlarm, so the PendingIntent
		// matches and the scheduled alarm is cancelled.
		PendingIntent pending = PendingIntent.getBroadcast(ctx, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pending);
		Log.d(tag,"CANCELED ALARM");
	}
	public static void startAlarm(Context ctx){
		String pos = PreferenceManager.getDefaultSharedPreferences(ctx).getString("listPref","5");
		if(!pos.equals("9")){
			AlarmManager alarmManager =(AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(ctx, MyStartServiceReceiver.class);
			PendingIntent pending = PendingIntent.getBroadcast(ctx, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
			Calendar cal = Calendar.getInstance();
			// Computed in int, which holds even the largest entry: 168 h × 3,600,000 ms =
			// 604,800,000. For "2" this gives 4 × 3,600,000 = 14,400,000 ms.
			long  REPEAT_TIME = HOURS[Integer.parseInt(pos)]* (1000*60*60);
			// The first trigger is the current time, so a check fires as soon as the alarm is
			// scheduled.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
					REPEAT_TIME, pending);
			Log.d(tag,"STARTED ALARM");
			Log.d(tag,"EXECUTE EVERY "+REPEAT_TIME+" SECONDS");
		}else{
			Log.d(tag,"ALARM DISABLED");
		}

	}
	/**
	 * Returns "-1" when the package is not installed; otherwise it also saves the version name and
	 * last update time.
	 */
	public static String getWhatsAppVersionName(Context ctx) { 
		String versionName = "-1";
		try { 
			PackageInfo info = ctx.getPackageManager().getPackageInfo("com.whatsapp",0);
			versionName = info.versionName;
			HandleSharePref.saveWhatsAppLocalVersion(ctx, versionName);
			HandleSharePref.saveWhatsAppLocalUpdatedDate(ctx, ctx.getPackageManager().getPackageInfo("com.whatsapp",0).lastUpdateTime);

		} catch (PackageManager.NameNotFoundException e) { 
			Log.e(tag,e.toString());
		} 
		return versionName; 
	}

	/**
	 * Holds first install time and last update time as epoch-millisecond strings, then version
	 * name and version code; each field stays "-" if the package is missing.
	 */
	public static String[] getWhatsAppVersionData(Context ctx) { 
		String[] data = {"-","-","-","-"};
		try { 
			data[0] = String.valueOf(ctx.getPackageManager().getPackageInfo("com.whatsapp",0).firstInstallTime);
			data[1] = String.valueOf(ctx.getPackageManager().getPackageInfo("com.whatsapp",0).lastUpdateTime);
			data[2] = ctx.getPackageManager().getPackageInfo("com.whatsapp",0).versionName;
			data[3] = String.valueOf(ctx.getPackageManager().getPackageInfo("com.whatsapp",0).versionCode);

		} catch (PackageManager.NameNotFoundException e) { 
			Log.e(tag,e.toString());
		} 
		return data; 
	}
	/**
	 * 
	 * @param installedVersion String with with installed WhatsApp version
	 * @param remoteVersion String with remote WhatsApp version
	 * @return True if remoteVersion > installedVersion or false in other case
	 */
	public static boolean compareVersions(String installedVersion,String remoteVersion){
		// Each run of digits is one number, and the numbers are compared from the left, a missing
		// one counting as zero. Example: "2.11.5" vs "2.12" gives true, "2.10" vs "2.9" false.
		String[] installed = installedVersion.replaceFirst("^\\D+", "").split("\\D+");
		String[] remote = remoteVersion.replaceFirst("^\\D+", "").split("\\D+");
		Log.d(tag,"INSTALLED VERSION "+installedVersion);
		Log.d(tag,"REMOTE VERSION "+remoteVersion);
		// A version without digits, or a number longer than a long holds, fails to parse and
		// yields false. Null arguments throw before this point.
		try{
			for(int i = 0; i < Math.max(installed.length, remote.length); i++){
				long installedNumber = (i < installed.length) ? Long.parseLong(installed[i]) : 0;
				long remoteNumber = (i < remote.length) ? Long.parseLong(remote[i]) : 0;
				if(remoteNumber != installedNumber)
					return remoteNumber > installedNumber;
			}
		}catch(Exception e){

		}
		return false;
	}

	/**
	 * Saves the store version only when it is strictly newer than the web one; ties and unparsable
	 * versions keep the web version.
	 */
	public static void latestVersion(Context ctx){
		String whatsApp = HandleSharePref.getWhatsAppWhatsAppComVersion(ctx);
		String googlePlay = HandleSharePref.getWhatsAppGooglePlayVersion(ctx);
		
		StringBuilder latestVersion = new StringBuilder();
		boolean googlePlayIsLatest = false;
		if(compareVersions(whatsApp,googlePlay)){
			googlePlayIsLatest = true;
			// Only digits and dots are kept, so a saved "2.12 beta" becomes "2.12".
			for(int i=0; i < googlePlay.length();i++){
				char aux = googlePlay.charAt(i);
				if(Character.isDigit(aux) || aux=='.')
					latestVersion.append(aux);
			}
		}else
			for(int i=0; i < whatsApp.length();i++){
				char aux = whatsApp.charAt(i);
				if(Character.isDigit(aux) || aux=='.')
					latestVersion.append(aux);
			}
		
		HandleSharePref.saveGooglePlayIsLatest(ctx, googlePlayIsLatest);
		HandleSharePref.saveLatestVersionAvailable(ctx, latestVersion.toString());
	}
	/**
	 * Saves each remote-versus-installed result separately and returns true if either remote
	 * version is newer.
	 */
	public static boolean updateStatus(Context ctx){
		String localVersion = HandleSharePref.getWhatsAppLocalVersion(ctx);
		boolean localVsGooglePlay = compareVersions(localVersion,HandleSharePref.getWhatsAppGooglePlayVersion(ctx));
		boolean localVsWhatsApp = compareVersions(localVersion,HandleSharePref.getWhatsAppWhatsAppComVersion(ctx));
		HandleSharePref.saveLocalVsGooglePlay(ctx, localVsGooglePlay);
		HandleSharePref.saveLocalVsWhatsAppCom(ctx, localVsWhatsApp);
		return (localVsGooglePlay || localVsWhatsApp) ? true : false;
	}
	
	/**
	 * Opens the store when it holds the newest version; otherwise it asks for confirmation and
	 * only starts the direct download on accept.
	 */
	public static void  downloadVersion(final FragmentActivity ctx) {
		if(HandleSharePref.getGooglePlayIsLatest(ctx))
			Utils.launchGooglePlay(ctx);
		else{
			InfoDialogFragment dialog = new InfoDialogFragment();
			dialog.setOnAcceptDialogListener(new InfoDialogFragment.OnAcceptDialogListener() {
				@Override
				public void onAccept() {
					Utils.initDownload(ctx);
					Toast.makeText(ctx, R.string.txt_download_info,Toast.LENGTH_SHORT).show();
				}
			});
			dialog.setTitle(ctx.getString(R.string.txt_warning_title));
			dialog.setText(ctx.getString(R.string.txt_warning_text));
			dialog.show(ctx.getSupportFragmentManager(), InfoDialogFragment.class.getName());
		}
	}
	@SuppressLint("NewApi")
	private static void initDownload(Context ctx){
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse("https://www.whatsapp.com/android/current/WhatsApp.apk"));

		// The package file goes to the public Downloads folder under the name "WhatsApp"; the
		// completion notification setting needs API 11 or later.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "WhatsApp");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		DownloadManager manager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);
	}

	public static void launchGooglePlay(Context ctx){
		try {
			// Tries the market scheme first and falls back to the web page when no app handles
			// that scheme.
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, 
					Uri.parse("market://details?id=com.whatsapp")));
		} catch (ActivityNotFoundException anfe) {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));	
		}
	}
	
	public static String whatsAppComVersion(Context context){
		String version = "";
		// The URL can be overridden through a system property; the request times out after 30
		// seconds.
		String url = System.getProperty("whatsapp.com.url", "https://www.whatsapp.com/android/");
        Document doc;
        try
        {
            doc = Jsoup.connect(url).timeout(30 * 1000).get();
        }
        catch (Exception e1)
        {
        	Log.e(tag,e1.toString());
            version = "";
            return version;
        }
        try
        {
            // If the selector matches nothing, first() returns null and the catch returns "",
            // leaving any previously saved version unchanged.
            version = doc.select("p[class=version]").first().ownText();
            Log.d(tag,version);
            HandleSharePref.saveWhatsAppWhatsAppComVersion(context,version);
           
        }
        catch (Exception e)
        {
        	Log.e(tag,e.toString());
            version = "";
        }

        return version;
	}
	
	public static String googlePlayVersion(Context context){
		String version = "";
		// The language parameter is appended empty.
		String url = System.getProperty("play.store.url", "https://play.google.com/store/apps/details?id=") + "com.whatsapp&hl=";
        Document doc;
        try
        {
            doc = Jsoup.connect(url).timeout(30 * 1000).get();
        }
        catch (Exception e1)
        {
        	Log.d(tag,Log.getStackTraceString(e1));
            version = "";
            return version;
        }

        try
        {
            // A missing version or date element throws, so nothing is saved and no broadcast is
            // sent; recent-change texts are saved as a JSON array string.
            version = doc.select("div[itemprop=softwareVersion]")
                    .first().ownText();
            String date = doc.select("div[itemprop=datePublished]")
                    .first().ownText();
            Elements elem = doc.select("div[class=recent-change]");
            JSONArray json = new JSONArray();
            for (Element element : elem) {
            	json.put(element.text());
            }
    		Log.d(tag,version);
            HandleSharePref.saveWhatsAppGooplePlayWhatsNew(context, json.toString());
    		HandleSharePref.saveWhatsAppGooplePlayVersion(context, version);
    		HandleSharePref.saveWhatsAppGooglePlayUpdatedDate(context, date);
    		sendResult(context,"WHATS_APP_GOOGLE_PLAY_VERS");
        }
        catch (Exception e)
        {
            Log.d(tag,Log.getStackTraceString(e));
            version = "";
        }
        return version;
	}
	/**
	 * Delivered only inside this app's process through LocalBroadcastManager; the message, when
	 * not null, travels in the "extra" field.
	 */
	public static void sendResult(Context context, String message) {
	    Intent intent = new Intent("com.whatsapp.update.service.REQUEST_PROCESSED");
	    if(message != null)
	      intent.putExtra("extra", message);
	    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
