package com.solvefen.whatsapp;

import android.os.Bundle;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdView;
import com.solvefen.whatsapp.preferences.SystemConfiguration;

/**
 * Applies the stored language, sets the subclass's layout and puts a banner ad into its ad
 * container.
 */
public abstract class BaseAdActivity extends SherlockFragmentActivity {

	protected SystemConfiguration conf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		conf = SystemConfiguration.getInstance(this);
		conf.changeApplicationLanguage();
		setContentView(getLayoutResource());
		((ViewGroup) findViewById(getAdContainerResource())).addView(new AdView(this));
	}

	protected abstract int getLayoutResource();

	protected abstract int getAdContainerResource();
}
