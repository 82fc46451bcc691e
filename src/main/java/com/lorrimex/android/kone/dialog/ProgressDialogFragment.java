/*
 * Shows a progress dialog whose message resource id is stored by newInstance and resolved in
 * onCreateDialog.
 */
package com.lorrimex.android.kone.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
	public static ProgressDialogFragment newInstance(int msgId) {
		ProgressDialogFragment progressDialog = new ProgressDialogFragment();
		Bundle arg = new Bundle();
		arg.putInt("msgId", msgId);
		progressDialog.setArguments(arg);
		return progressDialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int msgId = getArguments().getInt("msgId");

		ProgressDialog dialog = new ProgressDialog(getActivity());
		// msgId must be a valid string resource; getString throws Resources.NotFoundException for
		// an unknown id, including the 0 read when the key is missing.
		dialog.setMessage(getActivity().getResources().getString(msgId));
		return dialog;
	}
}
