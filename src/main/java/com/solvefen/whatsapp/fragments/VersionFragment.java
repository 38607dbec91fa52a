/*
 * Shows one version card from three strings. newInstance stores the date, type and version in the
 * fragment's argument bundle. onCreateView reads them back, chooses an icon by comparing the type
 * with the localized labels, and fills three text views.
 */
package com.solvefen.whatsapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import whatsapp.update.actualizar.R;

public class VersionFragment extends Fragment {

    public static final String PARAM_DATE = "param_date";
    public static final String PARAM_TYPE = "param_type";
    public static final String PARAM_VERSION = "param_version";

    /**
     * Values go through setArguments rather than fields because the framework recreates fragments
     * with the no-argument constructor and restores only the argument bundle. Cards therefore keep
     * their content across re-creation.
     */
    public static VersionFragment newInstance(String date, String type, String version) {
        VersionFragment fragment = new VersionFragment();
        Bundle args = new Bundle();
        args.putString(VersionFragment.PARAM_DATE, date);
        args.putString(VersionFragment.PARAM_TYPE, type);
        args.putString(VersionFragment.PARAM_VERSION, version);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_version, container, false);
        String date = getArguments().getString(PARAM_DATE);
        String type = getArguments().getString(PARAM_TYPE);
        String version = getArguments().getString(PARAM_VERSION);

        ImageView imgVersionType = (ImageView) view.findViewById(R.id.img_version_type);
        TextView txtVersionDate = (TextView) view.findViewById(R.id.txt_version_datetime);
        TextView txtVersionType = (TextView) view.findViewById(R.id.txt_version_type);
        TextView txtVersionNumber = (TextView) view.findViewById(R.id.txt_version_number);

        // type must equal one of the localized labels exactly. Any other value, including the
        // whatsapp label, gets the whatsapp icon.
        if (type.equals(getString(R.string.txt_version_installed)))
            imgVersionType.setImageResource(R.drawable.ic_version_installed);
        else if (type.equals(getString(R.string.txt_version_play_store)))
            imgVersionType.setImageResource(R.drawable.ic_version_play_store);
        else
            imgVersionType.setImageResource(R.drawable.ic_version_whatsapp);

        txtVersionDate.setText(date);
        txtVersionType.setText(type);
        txtVersionNumber.setText(version);

        return view;
    }

}
