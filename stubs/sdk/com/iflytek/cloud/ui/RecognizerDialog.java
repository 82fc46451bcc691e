// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.ui.RecognizerDialog (not served by Maven Central). There is no
// microphone or speech engine: it is ready at once, and what the user says is the text of the system property
// "kone.speech". Each show delivers it as the SDK does, a result in its JSON ("ws" words, each with "cw" candidates "w")
// and then the last result, the closing full stop; without the property it reports "no speech" through onError.
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerDialog {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, final InitListener initListener) {
		if (initListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					initListener.onInit(ErrorCode.SUCCESS);
				}
			});
		}
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		final RecognizerDialogListener current = listener;
		if (current == null) {
			return;
		}
		final String said = System.getProperty("kone.speech");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (said == null || said.length() == 0) {
					current.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
					return;
				}
				current.onResult(result(1, said, false), false);
				current.onResult(result(2, "。", true), true);
			}
		});
	}

	private static RecognizerResult result(int sn, String word, boolean last) {
		try {
			JSONObject candidate = new JSONObject().put("sc", 0).put("w", word);
			JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(candidate));
			return new RecognizerResult(new JSONObject().put("sn", sn).put("ls", last).put("bg", 0).put("ed", 0)
					.put("ws", new JSONArray().put(ws)).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
