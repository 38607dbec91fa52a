/*
 * Builds an alert dialog from values that the setters keep in plain fields before the dialog is
 * shown. Title, text and accept-only are read once, when onCreateDialog builds the dialog, so
 * changing them afterwards does not alter a dialog already built. The listener is read only when
 * OK is clicked, so it may still be set or replaced after the dialog exists.
 */
package com.solvefen.whatsapp.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Dialog with a title and a text. It offers OK and cancel, or OK alone when accept only is set;
 * OK notifies the accept listener.
 */
public class InfoDialogFragment extends DialogFragment {

	private String title;
	private String text;
	private boolean acceptOnly;
	private OnAcceptDialogListener onAcceptDialogListener;

	public interface OnAcceptDialogListener {
		public void onAccept();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(text);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null listener is allowed; OK then only dismisses the dialog, as alert dialog
				// buttons do by default.
				if (onAcceptDialogListener != null)
					onAcceptDialogListener.onAccept();
			}
		});
		// Cancel gets a null click listener, so it only dismisses the dialog and never reaches the
		// accept listener.
		if (!acceptOnly)
			builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setAcceptOnly(boolean acceptOnly) {
		this.acceptOnly = acceptOnly;
	}

	public void setOnAcceptDialogListener(OnAcceptDialogListener onAcceptDialogListener) {
		this.onAcceptDialogListener = onAcceptDialogListener;
	}
}
