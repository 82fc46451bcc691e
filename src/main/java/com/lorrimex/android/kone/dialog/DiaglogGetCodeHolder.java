/*
 * Shows a dialog with a code image downloaded for the given phone number and a field for typing
 * the code. Refresh clears the field and downloads a new image. Confirm sends the phone, the
 * language from phoneUtil and a non-empty code through ServerUtil, and then closes the dialog
 * whether or not a request went out. ServerUtil replies to getVerificationCodeHandler with what 1
 * or 2, which is forwarded to GetCodeListener. setGetCodeListener must be called before a reply
 * arrives, because the callback uses the listener without a null check.
 */
package com.lorrimex.android.kone.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.httputil.ServerUtil;
import com.lorrimex.android.kone.util.phoneUtil;
import com.lorrimex.android.kone.view.BaseAlertDialog;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DiaglogGetCodeHolder {
	// 显示注册码输入框
	private Context mContext;
	private String mPhone;
	private BaseAlertDialog getCodeDialog;
	private EditText edt_input_code;
	private ImageView img_show_code;
	private TextView tvbtn_refresh_code;
	private TextView tvbtn_code_determine;
	private ImageLoaderHolder _imgLoader;
	private GetCodeListener mGetCodeListener;
	private Handler getVerificationCodeHandler = new Handler(new GetVerificationCodeHandlerCallback());

	public DiaglogGetCodeHolder(Context mContext, String phone) {
		super();
		this.mContext = mContext;
		this.mPhone = phone;
		_imgLoader = ImageLoaderHolder.create();
		showlightdiaglog();
	}

	private void showlightdiaglog() {
		if (getCodeDialog == null)
			getCodeDialog = new BaseAlertDialog(mContext);
		getCodeDialog.show();
		getCodeDialog.setContentView(R.layout.diaglog_get_code);
		// Clears the flag so that the soft keyboard can open for the code field inside the
		// replaced content.
		getCodeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		edt_input_code = (EditText) getCodeDialog.findViewById(R.id.edt_input_code);
		edt_input_code.setFocusable(true);
		edt_input_code.setFocusableInTouchMode(true);
		edt_input_code.requestFocus();
		edt_input_code.requestFocusFromTouch();
		img_show_code = (ImageView) getCodeDialog.findViewById(R.id.img_show_code);
		tvbtn_refresh_code = (TextView) getCodeDialog.findViewById(R.id.tvbtn_refresh_code);
		tvbtn_code_determine = (TextView) getCodeDialog.findViewById(R.id.tvbtn_code_determine);
		tvbtn_refresh_code.setOnClickListener(new Myonclick());
		tvbtn_code_determine.setOnClickListener(new Myonclick());
		// Runs after img_show_code is found, because the download callback writes into it.
		loaderImage();
	}

	public interface GetCodeListener {
		public void onError(String phone);

		public void onOK(String phone);
	}

	public void setGetCodeListener(GetCodeListener getCodeListener) {
		mGetCodeListener = getCodeListener;
	}

	private class Myonclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvbtn_refresh_code:
				edt_input_code.setText("");
				edt_input_code.setHint(mContext.getString(R.string.text_get_code_edit_hint));
				loaderImage();
				break;
			case R.id.tvbtn_code_determine:
				String code = edt_input_code.getText().toString().trim();
				// An empty or blank code sends nothing, yet the dialog is still dismissed below.
				if (!"".equals(code)) {
					ServerUtil mServerUtil = new ServerUtil(mContext, getVerificationCodeHandler);
					mServerUtil.getCode(mPhone, phoneUtil.getLanguageEvn(), code);
				}
				// Dismissing right after the request starts means the caller learns the outcome
				// only through GetCodeListener.
				if (getCodeDialog != null && getCodeDialog.isShowing())
					getCodeDialog.dismiss();
				break;
			default:
				break;
			}
		}
	}

	private class GetVerificationCodeHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			// what 1 calls onOK with the trimmed text of msg.obj, not mPhone; what 2 passes that
			// text to onError in the same way.
			case 1:
				String code = msg.obj.toString().trim();
				mGetCodeListener.onOK(code);
				break;
			case 2:
				String msgs = msg.obj.toString().trim();
				mGetCodeListener.onError(msgs);
				break;
			default:
				break;
			}
			// Returning true marks every message as handled, including unknown what values.
			return true;
		}
	}

	/**
	 * Each call issues a new GET with the same phone number. Repeated refreshes can overlap, and
	 * whichever download finishes last sets the image.
	 */
	private void loaderImage() {
		RequestParams params = new RequestParams("http://app.karaoke.example/web.php");
		// 添加请求根接口参数
		params.addParameter("r", "audio/yanzhen");
		// 添加手机号
		params.addParameter("phone", mPhone);
		x.http().get(params, new Callback.CommonCallback<File>() {

			@Override
			public void onSuccess(File result) {
				// createFromPath returns null if the file cannot be decoded, and setting null
				// clears the ImageView.
				Drawable mDrawable = Drawable.createFromPath(result.getAbsolutePath());
				img_show_code.setImageDrawable(mDrawable);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Errors are only printed, so the previous image stays in place.
				ex.printStackTrace();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				cex.printStackTrace();
			}

			@Override
			public void onFinished() {

			}
		});
	}
}
