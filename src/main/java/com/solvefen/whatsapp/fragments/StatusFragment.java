/*
 * Builds a status screen with three version cards. onCreateView inflates the layout and gives each
 * card container haptic touch feedback and a click that opens an info dialog, using index 0, 1 or
 * 2. It then fills the containers through the three update methods. Each update method reads a
 * stored version, and where available a date, from HandleSharePref, then passes them to
 * addVersionFragment, which puts a VersionFragment into the container matched by the type label.
 * showInfoDialog builds a title and a multi-line body for each index and shows them in an
 * accept-only InfoDialogFragment.
 */
package com.solvefen.whatsapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvefen.whatsapp.fragments.dialogs.InfoDialogFragment;
import com.solvefen.whatsapp.preferences.HandleSharePref;
import com.solvefen.whatsapp.utils.HapticTouchListener;
import com.solvefen.whatsapp.utils.Utils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

import whatsapp.update.actualizar.R;

public class StatusFragment extends Fragment {

    /**
     * Log tag for the exceptions logged in showInfoDialog.
     */
    private final String TAG = "StatusFragment";

    /**
     * Each container is both the tap target for its info dialog and, through its id, the host that
     * addVersionFragment fills.
     */
    private View viewInstalled;
    private View viewPlayStore;
    private View viewWhatsApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, container, false);

        viewInstalled = view.findViewById(R.id.fr_status_installed);
        viewInstalled.setHapticFeedbackEnabled(true);
        viewInstalled.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
        viewInstalled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 picks the installed-version branch of showInfoDialog; the other two
                // containers pass 1 and 2 for their own branches.
                showInfoDialog(0);
            }
        });

        viewPlayStore = view.findViewById(R.id.fr_status_play_store);
        viewPlayStore.setHapticFeedbackEnabled(true);
        viewPlayStore.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
        viewPlayStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(1);
            }
        });

        viewWhatsApp = view.findViewById(R.id.fr_status_whatsapp);
        viewWhatsApp.setHapticFeedbackEnabled(true);
        viewWhatsApp.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
        viewWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(2);
            }
        });

        // These commits run before the view is returned. FragmentTransaction.commit only schedules
        // the work, so the replacements happen after the inflated containers are in the activity's
        // hierarchy.
        updateInstalledVersion();
        updatePlayStoreVersion();
        updateWhatsAppVersion();

        return view;
    }

    /**
     * Public like the other two update methods, so it can be called again to refresh one card.
     * Each call replaces the card in its container rather than adding another.
     */
    public void updateInstalledVersion() {
        String version = HandleSharePref.getWhatsAppLocalVersion(getActivity());
        // "-1" marks a version that is not stored
        if (version.equals("-1"))
            version = getString(R.string.txt_unavailable);

        long dateInstalled = HandleSharePref.getWhatsAppLocalUpdatedDate(getActivity());
        // Formats the stored millisecond timestamp as the full month name, a two-digit day and a
        // four-digit year.
        String dateInstalledStr = DateFormat.format("MMMM dd, yyyy", dateInstalled).toString();

        addVersionFragment(getString(R.string.txt_version_installed), dateInstalledStr, version);
    }

    public void updatePlayStoreVersion() {
        String version = HandleSharePref.getWhatsAppGooglePlayVersion(getActivity());
        if (version.equals("-1"))
            version = getString(R.string.txt_unavailable);

        // The store date is already kept as a string, so it is shown exactly as stored, with no
        // formatting.
        String dateUpdated = HandleSharePref.getWhatsAppGooglePlayUpdatedDate(getActivity());
        addVersionFragment(getString(R.string.txt_version_play_store), dateUpdated, version);
    }

    public void updateWhatsAppVersion() {
        String version = HandleSharePref.getWhatsAppWhatsAppComVersion(getActivity());
        if (version.equals("-1"))
            version = getString(R.string.txt_unavailable);
        // This card has no stored date, so its date line always shows the unavailable text.
        addVersionFragment(getString(R.string.txt_version_whatsapp), getString(R.string.txt_unavailable), version);
    }

    /**
     * Chooses the container by comparing type with the localized labels, so callers must pass one
     * of those exact strings. Any type that matches neither of the first two goes to the whatsapp
     * container.
     */
    private void addVersionFragment(String type, String date, String version) {
        int idFragment;
        Fragment versionFragment = VersionFragment.newInstance(date, type, version);
        if (type.equals(getString(R.string.txt_version_installed)))
            idFragment = R.id.fr_status_installed;
        else if (type.equals(getString(R.string.txt_version_play_store)))
            idFragment = R.id.fr_status_play_store;
        else
            idFragment = R.id.fr_status_whatsapp;

        // Uses the activity's fragment manager, so getActivity must be non-null, which means the
        // fragment must be attached. replace removes whatever fragment is already in that
        // container.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(idFragment, versionFragment);
        transaction.commit();
    }

    private void showInfoDialog(int indexFragment) {
        String title, text = "";
        switch (indexFragment) {
            case 0:
                title = getString(R.string.txt_version_installed);
                // From the labels, entries 0 and 1 are millisecond timestamps as strings, and 2
                // and 3 are the version name and code. Each date is parsed in its own try block,
                // so a missing or non-numeric value drops only that one line.
                String[] versionData = Utils.getWhatsAppVersionData(getActivity());
                try {
                    Date date = new Date(Long.parseLong(versionData[0]));
                    text += "-" + getResources().getString(R.string.install_date) + " " + date.toLocaleString() + "\n";
                } catch (Exception ignored) {
                }
                try {
                    Date date = new Date(Long.parseLong(versionData[1]));
                    text += "-" + getResources().getString(R.string.last_update_date) + " " + date.toLocaleString() + "\n";
                } catch (Exception ignored) {
                }
                text += "-" + getResources().getString(R.string.version_name) + " " + versionData[2] + "\n";
                text += "-" + getResources().getString(R.string.version_code) + " " + versionData[3] + "\n";
                break;
            case 1:
                title = getString(R.string.txt_version_play_store);
                try {
                    // The stored value must be a JSON array string. For example, ["Bug fixes","New
                    // emoji"] gives the whats_new label followed by " -Bug fixes" and " -New
                    // emoji" on separate lines. A parse failure replaces the whole body with the
                    // unavailable text.
                    JSONArray whatsNewJson = new JSONArray(HandleSharePref.getGooglePlayWhatsNew(getActivity()));
                    text = getResources().getString(R.string.whats_new) + "\n";
                    for (int i = 0; i < whatsNewJson.length(); i++)
                        text += " -" + whatsNewJson.get(i).toString() + "\n";
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    text = getString(R.string.txt_unavailable);
                }
                break;
            case 2:
                long lastCheck = HandleSharePref.getWhatsAppLastCheck(getActivity());
                title = getString(R.string.txt_version_whatsapp);
                // A stored last-check time of 0 is treated as never checked, and the body shows
                // the unavailable text.
                if (lastCheck != 0L) {
                    try {
                        Date date = new Date(lastCheck);
                        String versionSrc = HandleSharePref.getWhatsAppWhatsAppComVersion(getActivity());
                        // keep only digits and dots of the stored version
                        StringBuilder versionClean = new StringBuilder();
                        // For example, a stored "v2.21.4 beta" becomes "2.21.4".
                        for (int i=0; i<versionSrc.length(); i++) {
                            char aux = versionSrc.charAt(i);
                            if (Character.isDigit(aux) || aux =='.')
                                versionClean.append(aux);
                        }
                        text = getResources().getString(R.string.version) + " " + versionClean.toString() + "\n";
                        text += getResources().getString(R.string.last_check) + " " + date.toLocaleString();
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        text = getString(R.string.txt_unavailable);
                    }
                } else
                    text = getString(R.string.txt_unavailable);
                break;
            default:
                title = getString(R.string.txt_unavailable);
                text = title;
        }
        // Accept-only because the dialog is purely informational. It is shown through this
        // fragment's own fragment manager, with the class name as its tag.
        InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
        infoDialogFragment.setAcceptOnly(true);
        infoDialogFragment.setTitle(title);
        infoDialogFragment.setText(text);

        infoDialogFragment.show(getFragmentManager(), InfoDialogFragment.class.getName());
    }

}
