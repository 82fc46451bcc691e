/*
 * Shows a one-button error alert whose title resource id and message text come in through the
 * fragment's arguments, set by newInstance and read back in onCreateDialog.
 */
package com.lorrimex.android.kone.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lorrimex.android.kone.R;

/*
 * 错误提示
 */
public class ErrorDialogFragment extends DialogFragment {
	/**
	 * Arguments go in a Bundle instead of fields so the fragment can rebuild the dialog after it
	 * is recreated.
	 */
	public static ErrorDialogFragment newInstance(int titleId, String message) {
		ErrorDialogFragment dialog = new ErrorDialogFragment();
		Bundle args = new Bundle();
		args.putInt("titleId", titleId);
		args.putString("message", message);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// If the fragment was made without newInstance, getArguments() is null and this line
		// throws.
		int titleId = getArguments().getInt("titleId");
		String message = getArguments().getString("message");

		return new AlertDialog.Builder(getActivity()).setTitle(titleId)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The only button just closes the alert; no result goes back to the
						// caller.
						dialog.dismiss();
					}
				}).create();
	}

}
