/*
 * Settings screen built from a preference XML resource, backed by the shared SystemConfiguration
 * instance. On creation it applies the stored language, picks a default language entry when none
 * is stored, and wires four entries: update and close set a pending flag on the configuration and
 * close the screen, while share and rate hand the configuration's market link to other apps.
 * Between onResume and onStop it listens for preference changes. A new check interval reschedules
 * the alarm through Utils, and a new language restarts this screen so it is rebuilt in that
 * language.
 */
package com.solvefen.whatsapp.preferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.solvefen.whatsapp.utils.Utils;

import whatsapp.update.actualizar.R;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	/**
	 * Key of the language list preference, read from resources in onCreate and matched against
	 * changed keys in onSharedPreferenceChanged.
	 */
	private String keyLanguage;
	private SystemConfiguration conf;

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		conf = SystemConfiguration.getInstance(this);
		conf.changeApplicationLanguage();

		keyLanguage = getString(R.string.pref_key_change_language);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		// When no language is stored yet, select the entry whose code equals the configured
		// language.
		ListPreference pref = (ListPreference) findPreference(getString( R.string.pref_key_change_language));
		if(pref.getValue() == null){
			String defaultLanguage = SystemConfiguration.getInstance(this).getLanguage();
			String[] values = getResources().getStringArray(R.array.languages_codes);
			int index = 0;
			for(index = 0; index < values.length;index++){
				if(values[index].equals(defaultLanguage)){
					break;
				}
			}
			// No match leaves index equal to the array length, so it falls back to the first
			// entry; with codes {"en","es"} and language "fr" the loop ends at 2 and index becomes
			// 0.
			if(index == values.length){
				index = 0;
			}
			pref.setValueIndex(index);
		}		
		setTitle(R.string.action_settings);

		final Preference prefUpdate = findPreference(getString(R.string.pref_key_update));
		prefUpdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// No update work happens here; only the flag is stored on the configuration before
				// the screen closes.
				conf.setPendingUpdateAction(true);
				finish();
				return true;
			}	
		});

		final Preference prefShare = findPreference(getString(R.string.pref_key_share));
		prefShare.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Sends the market link as plain text with a subject, letting the user pick the
				// target app through a chooser.
				String msg = conf.getMarketLink();
				String subject = getString(R.string.txt_share_subject);
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,msg);
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				startActivity(Intent.createChooser(shareIntent, getString(R.string.txt_share_with_title)));
				return true;
			}	
		});

		final Preference prefRate = findPreference(getString(R.string.pref_key_rate));
		prefRate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(conf.getMarketLink())));
				return true;
			}	
		});

		final Preference prefClose = findPreference(getString(R.string.pref_key_close));
		prefClose.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				conf.setPendingCloseAction(true);
				finish();
				return true;
			}	
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The interval is stored as a string index into listArray, defaulting to "5"; a
		// non-numeric or out-of-range value makes parseInt or the array lookup throw.
		String pos = getPreferenceManager().getSharedPreferences().getString("listPref","5");
		@SuppressWarnings("deprecation")
		ListPreference pref = (ListPreference) findPreference("listPref");
		pref.setSummary(getResources().getStringArray(R.array.listArray)[Integer.parseInt(pos)]);
		// Registered here and removed in onStop, so changes are only handled while the screen is
		// shown.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
			Preference preference = findPreference(key);
			// An interval change shows the chosen entry as the summary, then cancels and restarts
			// the alarm so the new period applies.
			if(key.equals("listPref")){
				preference.setSummary(((ListPreference) preference).getEntry());
				Utils.cancelAlarm(this);
				Utils.startAlarm(this);
			}else if (key.equals(keyLanguage)) {
				// Stores the new language, falls back to the current one if the key is absent,
				// then finishes and relaunches this activity without animation so every label
				// reloads.
				String value = sharedPreferences.getString(keyLanguage, conf.getLanguage());
				conf.setLanguage(value);
				conf.changeApplicationLanguage();
				setResult(Activity.RESULT_OK);
				finish();
				startActivity(new Intent(getApplicationContext(),Preferences.class));
				overridePendingTransition(0,0);
			}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean goBack = false;
		// The action bar's up arrow behaves like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			goBack  = true;
		}else{
			goBack = super.onOptionsItemSelected(item);
		}
		return goBack;
	}
}
