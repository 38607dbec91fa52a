/*
 * Shows an icon and label for the pager's current section and can swap the icon for a running
 * animation during loads. sectionDrawable remembers the current section's icon so
 * stopLoadingAnimation can restore it. setSelectedSection sets the icon directly, so calling it
 * during a load replaces the animation. All methods need onCreateView to have run first.
 */
package com.solvefen.whatsapp.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import whatsapp.update.actualizar.R;

public class NavigatorFragment extends Fragment {

	private ImageView imgSelector;
	private TextView txtInfo;
	/**
	 * Icon of the current section; starts as section 0's icon.
	 */
	private int sectionDrawable;

	/* 
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigator, container, false);

		// Setting initial drawable to be displayed
		sectionDrawable = R.drawable.ic_nav_1;

		// Interactive views
		imgSelector = (ImageView) view.findViewById(R.id.img_main_nav_screen);
		txtInfo = (TextView) view.findViewById(R.id.txt_main_nav_info);


		return view;
	}

	public void startLoadingAnimation() {
		imgSelector.setBackgroundResource(R.drawable.uw_anim_more_apps);
		// The cast requires uw_anim_more_apps to be an animation drawable; it must be started
		// explicitly or only its first frame shows.
		AnimationDrawable animation = (AnimationDrawable) imgSelector.getBackground();
		animation.start();
	}

	public void stopLoadingAnimation() {
		imgSelector.setBackgroundResource(sectionDrawable);
	}

	/**
	 * Method that set the displayed navigator button based on specified section index
	 * 
	 * @param pos
	 */
	public void setSelectedSection(int pos) {
		switch (pos) {
		case 0:
			sectionDrawable = R.drawable.ic_nav_1;
			txtInfo.setText(R.string.txt_whatsapp_status);
			break;

		case 1:
			sectionDrawable = R.drawable.ic_nav_2;
			txtInfo.setText(R.string.txt_more_apps);
			break;

		// Any other position keeps the previous text, and the icon below is set again unchanged.
		default: break;
		}
		imgSelector.setBackgroundResource(sectionDrawable);
	}
}
