/*
 * Hosts a two-page ViewPager (a status page and a more-apps page) under a navigator fragment, with
 * a hidden tab bar kept in step with the pager, a version banner and a settings button. onCreate
 * builds the pager and views, loads an interstitial ad, then init creates a local broadcast
 * receiver. onResume registers that receiver and onPause unregisters it, so broadcasts reach the
 * UI only while the activity is resumed. Broadcasts and the refreshData task both end in calls on
 * the status fragment, whose reference the pager adapter stores in a field. Pending flags read
 * from conf in onResume can restart the activity, refresh data or run back handling.
 */
package com.solvefen.whatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solvefen.whatsapp.fragments.MoreAppsFragment;
import com.solvefen.whatsapp.fragments.NavigatorFragment;
import com.solvefen.whatsapp.fragments.StatusFragment;
import com.solvefen.whatsapp.moreapps.BaseCustomLoaderTask;
import com.solvefen.whatsapp.preferences.HandleSharePref;
import com.solvefen.whatsapp.preferences.Preferences;
import com.solvefen.whatsapp.utils.HapticTouchListener;
import com.solvefen.whatsapp.utils.Utils;

import k.gcm.lib.ServerUtilities;

import whatsapp.update.actualizar.R;

public class MainActivity extends BaseAdActivity implements ActionBar.TabListener {

	private final String TAG = MainActivity.class.getSimpleName();

	// Fragments
	private StatusFragment frStatus;
	/**
	 * Set by SectionsPagerAdapter in getItem or instantiateItem; null until the pager has created
	 * or restored the page.
	 */
	private MoreAppsFragment frMoreApps;
	/**
	 * Taken from the layout rather than the pager; the receiver, the page listener and the
	 * more-apps loading listener all drive its animation.
	 */
	private NavigatorFragment frNavigator;
	private View layoutVersionAvailable;
	private BroadcastReceiver receiver;
	private TextView txtVersionStatus, txtVersionNumber;
	/**
	 * Only set by refreshData; each refresh replaces it, so onDestroy cancels only the latest one.
	 */
	private RefreshTask taskRefresh;
	private ImageButton btnSettings;

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		// The bar is in tab mode but hidden, so the tabs only mirror the pager position through
		// onTabSelected and onPageSelected.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.hide();

		frNavigator = (NavigatorFragment) getSupportFragmentManager().findFragmentById(R.id.fr_main_navigator);

		// ViewPager and its adapters use support library
		// fragments, so use getSupportFragmentManager.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Selecting the tab calls onTabSelected, which asks the pager for the page it is
				// already on, so the two listeners do not loop.
				actionBar.setSelectedNavigationItem(position);
				frNavigator.setSelectedSection(position);
				// Page 1 is the more-apps page, and every selection starts a new load. This relies
				// on the adapter having already set frMoreApps.
				if (position == 1) {
					frMoreApps.loadMoreApps();
				}
			}
		});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			// getPageTitle returns null, so each tab is added without text.
			actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
		}

		View.OnLongClickListener contextualClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Shows the view's content description; returning true consumes the long click so
				// no click follows it.
				Toast.makeText(MainActivity.this, v.getContentDescription(), Toast.LENGTH_SHORT).show();
				return true;
			}
		};

		// Interactive views (long click)
		txtVersionStatus = (TextView) findViewById(R.id.txt_main_version_status);
		txtVersionNumber = (TextView) findViewById(R.id.txt_main_version_number);
		layoutVersionAvailable = findViewById(R.id.layout_main_donloadable_version);
		layoutVersionAvailable.setHapticFeedbackEnabled(true);
		layoutVersionAvailable.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
		layoutVersionAvailable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.downloadVersion(MainActivity.this);
			}
		});
		btnSettings = (ImageButton) findViewById(R.id.btn_main_settings);
		btnSettings.setHapticFeedbackEnabled(true);
		btnSettings.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
		btnSettings.setOnLongClickListener(contextualClickListener);
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, Preferences.class));
			}
		});

		// A failure while setting up the ad is only logged, so the screen still starts.
		try {
			setupInterstitials();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}

		this.init();
	}

	/**
	 * On first launch starts the alarm, then clears the flag so this happens once. The receiver is
	 * created here and must exist before onResume registers it.
	 */
	private void init() {
		if (HandleSharePref.getFirsTimeLaunched(this)) {
			Utils.startAlarm(this);
			HandleSharePref.saveFirsTimeLaunched(this, false);
		}
        /**
         * Read the WhatsApp version from local device (static).
         */
        Utils.getWhatsAppVersionName(this);
        ServerUtilities.registerWithGCM(getApplicationContext());

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The "extra" string picks the case: the Play version message refreshes that
				// value, the started message starts the animation, and any other value is treated
				// as the local check finishing, which refreshes the status and stops the
				// animation.
				String extra = intent.getExtras().getString("extra");
				if (extra.equals("WHATS_APP_GOOGLE_PLAY_VERS")) {
					Log.d(TAG, "SERVICE FINISHED, UI GOOGLE PLAY UPDATED");
					frStatus.updatePlayStoreVersion();
				} else if (extra.equals("version_ckecking_started")) {
					frNavigator.startLoadingAnimation();
				} else {
					Utils.updateStatus(MainActivity.this);
					Log.d(TAG, "SERVICE FINISHED, UI WhatsApp UPDATED");
					frStatus.updateWhatsAppVersion();
					frNavigator.stopLoadingAnimation();
				}
				// Runs for every broadcast, whichever case was taken.
				updateDownloadVersion();
			}
		};
	}

	/* 
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Unregistering here pairs with registration in onResume, so no broadcast reaches views
		// while paused.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Each flag is cleared before it is acted on, so it runs once; because of else-if only one
		// flag is handled per resume and any other waits for a later one.
		if (conf.isPendingLanguageChange()) {
			conf.setPendingLanguageChange(false);
			// make the result OK
			setResult(RESULT_OK);
			finish();
			// Finishes and starts a fresh instance with no transition, so the whole screen is
			// rebuilt.
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			overridePendingTransition(0, 0);
		} else if (conf.isPendingUpdateAction()) {
			conf.setPendingUpdateAction(false);
			refreshData();
		} else if (conf.isPendingCloseAction()) {
			conf.setPendingCloseAction(false);
			// Goes through the override below, so an interstitial may be shown instead of leaving.
			onBackPressed();
		}
		// Registration happens on every resume, including the branch that has just called
		// finish().
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.whatsapp.update.service.REQUEST_PROCESSED"));
		Utils.updateStatus(this);
		updateDownloadVersion();
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Structure of options menu is defined in /menu/main.xml
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Tab to page; the page listener above handles page to tab.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_main;
	}

	@Override
	protected int getAdContainerResource() {
		return R.id.layout_admob;
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment result;
			switch (position) {
				case 0:
					if (frStatus == null)
						frStatus = new StatusFragment();
					result = frStatus;
					break;

				default:
					if (frMoreApps == null) {
						frMoreApps = new MoreAppsFragment();
						frMoreApps.setOnLoadingStatusChangedListener(new MoreAppsFragment.OnLoadingStatusChangedListener() {

							@Override
							public void onLoadingStatusChanged(boolean status) {
								// Mirrors the fragment's loading state onto the navigator
								// animation.
								if (status)
									frNavigator.startLoadingAnimation();
								else
									frNavigator.stopLoadingAnimation();
							}
						});
					}
					result = frMoreApps;
					break;
			}
			return result;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A recreated activity gets the fragments the manager restored, without getItem, so
			// the fields are set here too.
			Fragment result = (Fragment) super.instantiateItem(container, position);
			if (position == 0)
				frStatus = (StatusFragment) result;
			else
				frMoreApps = (MoreAppsFragment) result;
			return result;
		}

		@Override
		public int getCount() {
			// Two pages; adding one means changing getItem, the casts in instantiateItem and the
			// index checks in onPageSelected.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
	}

	/* ************************************************************
     * FULL PAGE ADVERTISEMENTS
     * ************************************************************/

	private InterstitialAd interstitial;

	private void setupInterstitials() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.id_add_interstitial));

		// Closing the ad finishes the activity, so the ad stands in for the normal back action.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				MainActivity.this.finish();
			}
		});

		AdRequest adRequestInter = new AdRequest.Builder().build();

		interstitial.loadAd(adRequestInter);
	}

	/**
	 * Returns true only when a loaded ad was shown; otherwise the caller falls back to normal back
	 * handling.
	 */
	private boolean displayInterstitial() {
		boolean result = interstitial.isLoaded();
		if (result)
			interstitial.show();
		return result;
	}

	@Override
	public void onBackPressed() {
		// With no loaded ad, back behaves as usual.
		if (!displayInterstitial())
			super.onBackPressed();
	}

	/**
	 * This method updates the information of current version in UI
	 */
	private void updateDownloadVersion() {
        // The status result is stored in conf and also picks the banner text.
        boolean updateAvailable = Utils.updateStatus(this);
        conf.setUpdateAvailable(updateAvailable);
		txtVersionStatus.setText((updateAvailable) ? R.string.txt_new_version_available : R.string.txt_up_to_date);

        String versName;
        String installedVersion = HandleSharePref.getWhatsAppLocalVersion(this);
        String vGooglePlay = HandleSharePref.getWhatsAppGooglePlayVersion(this);
        String vWhatsApp = HandleSharePref.getWhatsAppWhatsAppComVersion(this);

        // The two comparisons pick which version string to show: Play only gives vGooglePlay;
        // vWhatsApp only gives its second space-separated token, so "Version 2.11" yields "2.11";
        // both ask compareVersions(vGooglePlay, vWhatsApp) which to take; neither shows the
        // installed version.
        boolean localVsGooglePlay = Utils.compareVersions(installedVersion, vGooglePlay);
        boolean localVsWhatsApp = Utils.compareVersions(installedVersion, vWhatsApp);

        if (localVsGooglePlay && !localVsWhatsApp) {
            versName = HandleSharePref.getWhatsAppGooglePlayVersion(this);
        } else if (localVsWhatsApp && !localVsGooglePlay) {
            versName = HandleSharePref.getWhatsAppWhatsAppComVersion(this).split(" ")[1];
        } else if (localVsGooglePlay && localVsWhatsApp) {
            boolean lastComparison = Utils.compareVersions(vGooglePlay, vWhatsApp);
            if (lastComparison)
                versName = vWhatsApp.split(" ")[1];
            else
                versName = vGooglePlay;
        } else {
            versName = installedVersion;
        }

        txtVersionNumber.setText(versName);
	}

	@Override
	protected void onDestroy() {
		// Cancels a refresh still running when the activity goes away.
		if (taskRefresh != null)
			taskRefresh.cancel(true);
		super.onDestroy();
	}

	private class RefreshTask extends BaseCustomLoaderTask<Void, String, Void> {

		public RefreshTask(Context context) {
			super(context);
		}

		@Override
		protected Void doInBackgroundCustom(Void... params) throws Exception {
			// Runs the three fetches in sequence off the UI thread; nothing is returned, and the
			// listener has the status fragment read all three versions again.
			Utils.getWhatsAppVersionName(context);
			Utils.whatsAppComVersion(context);
            Utils.googlePlayVersion(context);
			return null;
		}
	}

	/**
	 * Refresh the showing data
	 */
	private void refreshData() {
		taskRefresh = new RefreshTask(this);
		taskRefresh.setDialogMessage(R.string.async_loading_data);
		taskRefresh.setOnOperationPerformedListener(new BaseCustomLoaderTask.OnOperationPerformedListener<Void>() {
			@Override
			public void onOperationPerformed(Void result) {
				// Needs frStatus, so page 0 must have been created or restored by the pager.
				frStatus.updateInstalledVersion();
				frStatus.updatePlayStoreVersion();
				frStatus.updateWhatsAppVersion();
			}
		});
		taskRefresh.setOnLoaderErrorListener(new BaseCustomLoaderTask.OnLoaderErrorListener() {

			@Override
			public void onLoaderError(String error) {
				Toast.makeText(MainActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		});
		// Starts the task with a single null parameter.
		taskRefresh.execute(new Void[] { null });
	}

}
