/*
 * Builds and shows a two-button alert whose clicks come back to the caller as Handler messages:
 * what carries the caller's request code, and arg1 is DIALOG_UTIL_CONFIRM or DIALOG_UTIL_CANCEL.
 * Also creates a waiting dialog from a message string.
 */
package com.lorrimex.android.kone.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.lorrimex.android.kone.view.BaseProgressDialog;

public class DialogUtil {
	/**
	 * Placed in arg1 so a single handler case for the request code can tell which button was
	 * pressed.
	 */
	public final static int DIALOG_UTIL_CONFIRM = 1;
	public final static int DIALOG_UTIL_CANCEL = 2;
	
	public static void showDefaultThemeDialog(Context context,int icon,String title,String msg,String confirmStr,String cancelStr,final Handler handler,final int requestCodeEnum) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(icon);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(confirmStr, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Each listener sends its message and then dismisses, so either button closes the
				// dialog after reporting the choice.
				Message msg = handler.obtainMessage();
				msg.what = requestCodeEnum;
				msg.arg1 = DIALOG_UTIL_CONFIRM;
				handler.sendMessage(msg);
				dialogInterface.dismiss();
			}
		});
		builder.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				Message msg = handler.obtainMessage();
				msg.what = requestCodeEnum;
				msg.arg1 = DIALOG_UTIL_CANCEL;
				handler.sendMessage(msg);
				dialogInterface.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public static Dialog obtianWaitingProgressDialog(Context context,String message){
		// Returned without being shown; the caller decides when to call show and dismiss.
		Dialog waitingDialog= new BaseProgressDialog(context,message);
		return waitingDialog;
	}
}
