/*
 * Opens an error dialog whose title is the validation-errors string and whose body is the given
 * message, using the fragment manager supplied at construction.
 */
package com.lorrimex.android.kone.controller;

import android.support.v4.app.FragmentManager;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.dialog.ErrorDialogFragment;

public class ErrorDialogHandler {

	FragmentManager mFragmentManager;

	// 构造
	public ErrorDialogHandler(FragmentManager fragmentManager) {
		mFragmentManager = fragmentManager;
	}

	// 展示错误对话框
	public void showError(String errorMsg) {
		ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(
				R.string.validationErrors, errorMsg);

		newFragment.show(mFragmentManager, "error");
	}

}
