/*
 * Signs a user in through a third-party platform via ShareSDK, then signs in to the app server
 * with the identity it returns. Each public login method records a type string and a platform, and
 * authorize asks that platform for the user profile. On completion, the listener stores the
 * profile name and icon in preferences and passes the user id to mThirdLoginCompleteHandler. That
 * handler builds the server request and gives ServerUtil _loginHandler, whose result codes drive
 * the LoginListener. setLoginListener must be called before a login completes, because both
 * handlers call the listener directly.
 */
package com.lorrimex.android.kone.holder;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.line.Line;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.httputil.ServerUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;
import java.util.Map;

public class LoginHolder {
    /**
     * Set by the login method that was called and read later as the "type" request value and for
     * token storage; it stays empty until one of them runs.
     */
    private String	 thirdPartyType="";
	private Platform 		mPlatform;

	private Dialog 			progressDialog;
	private Context 		mContext;

	/**
	 * Preferences file "kone_config" holds the third-party login flag, name and icon URL written
	 * in onComplete and read back when the server request is built.
	 */
	private SharedPreferences mPrefs;
	private LoginListener mLoginListener;
	
	/**
	 * what codes handled by ThirdAuthHandlerCallback, one toast each.
	 */
	private static final int MSG_AUTH_CANCEL	= 3;
	private static final int MSG_AUTH_ERROR		= 4;
	private static final int MSG_AUTH_COMPLETE	= 5;
	
	public LoginHolder(Context mcontext) {
		mContext = mcontext;
		mPrefs = mcontext.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
	}
	
	/**微信登陆
	 * */
	public void WeiXinLogin() {
		thirdPartyType = "weixin";
		mPlatform = ShareSDK.getPlatform(Wechat.NAME);
		authorize(mPlatform);
	}
	
	/**微博登录*/
	public void WEIBOLogin() {
		thirdPartyType = "sina";
		mPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
    	authorize(mPlatform);
	}
	
	/**FaceBook登录*/
	public void FaceBookLogin() {
		thirdPartyType = "facebook";
		mPlatform = ShareSDK.getPlatform(Facebook.NAME);
		authorize(mPlatform);
	}
	/**line登录*/
    public void LineLogin() {
    	thirdPartyType = "line";
    	mPlatform = ShareSDK.getPlatform(Line.NAME);
    	authorize(mPlatform);
	}
    /**QQ登录*/
    public void QQLogin() {
	}
	
	//授权
	private void authorize(Platform plat) {
		// The listener is attached before showUser so that the result of that call reaches
		// myPlatformAction.
		plat.setPlatformActionListener(new myPlatformAction()); // 设置分享事件回调
		plat.SSOSetting(false);
		plat.showUser(null);
	}
	
	/**
	 * Each callback acts only when the action code equals 8; other codes do nothing beyond the
	 * logging in onCancel and onError.
	 */
	class myPlatformAction implements PlatformActionListener {

		@Override
		public void onCancel(Platform arg0, int arg1) {
			if (arg1 == 8) {
				UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, new ThirdAuthHandlerCallback());
			}
			Log.e("LoginActivity","onCancel");
		}

		@Override
		public void onComplete(Platform plat, int arg1, HashMap<String, Object> arg2) {
			if (arg1 == 8) {
				Message msg = new Message();
				PlatformDb platDB = plat.getDb();
				msg.obj = platDB.getUserId();
				// Profile fields are committed before the message is sent, because
				// ThirdLoginCompleteHandlerCallback reads the icon and name back from these
				// preferences when it builds the request.
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putBoolean("kone_is_thrid_login", true);
				editor.putString("kone_thrid_login_name", platDB.getUserName());
				editor.putString("kone_thrid_login_imgurl", platDB.getUserIcon());
				editor.commit();
				mThirdLoginCompleteHandler.sendMessage(msg);
				UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE,new ThirdAuthHandlerCallback());
				
				// Token details are stored under the type recorded by the login method that
				// started this flow.
				AboutPreferences.writeAccessToken(mContext, platDB, thirdPartyType);
			}
		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			if (arg1 == 8) {
				UIHandler.sendEmptyMessage(MSG_AUTH_ERROR,new ThirdAuthHandlerCallback());
			}
			arg2.printStackTrace();
		}
	}
	
	//第三方登录
	private Handler mThirdLoginCompleteHandler = new Handler(new ThirdLoginCompleteHandlerCallback());
	
	/**
	 * Runs on the thread whose looper the handler was created with; msg.obj carries the platform
	 * user id. Any exception while building or sending the request shows the login error toast
	 * instead of a result.
	 */
	private class ThirdLoginCompleteHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {

			String userId = (String) msg.obj;

			mLoginListener.showProgressDialog();

			try {
				ServerUtil serverUtil = new ServerUtil(mContext, _loginHandler);
				Map<String, String> parameters = new HashMap<String, String>();
				// For "sina" the user id read from the platform database is sent as auth and unionid.
				String unionID = "";
				// The id sent as both auth and unionid comes from the platform database by type:
				// the "unionid" field for weixin and the "userID" field for facebook and line. For
				// any other type it stays empty.
				if(thirdPartyType == "weixin"){
					unionID = ShareSDK.getPlatform(Wechat.NAME).getDb().get("unionid");
				}else if(thirdPartyType == "facebook"){
					unionID = ShareSDK.getPlatform(Facebook.NAME).getDb().get("userID");
				}else if(thirdPartyType == "line"){
					unionID = ShareSDK.getPlatform(Line.NAME).getDb().get("userID");
				}else if(thirdPartyType == "sina"){
					unionID = userId;
				}
				parameters.put("auth", unionID);
				parameters.put("type", thirdPartyType);
				parameters.put("device_id", AppConfig.getDeviceId(mContext));
				parameters.put("device_type", "Android");
				parameters.put("avatar", mPrefs.getString("kone_thrid_login_imgurl", ""));
				parameters.put("nickname", mPrefs.getString("kone_thrid_login_name", ""));
				parameters.put("unionid", unionID);
				//登录传递微信unionid
				mLoginListener.WxUnionid(unionID);
				serverUtil.signInByBinding(parameters,mPlatform);

			} catch (Exception e) {
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.login_error));
			}

			return true;
		}

	}

	/**
	 * Given to ServerUtil as the target for sign-in results; each listed what code maps to one
	 * toast, and code 1 passes msg.obj to isLoginSuccess.
	 */
	public Handler _loginHandler = new Handler(new mLoginHandlerCallback());

	private class mLoginHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			// The progress dialog opened in the completion handler is dismissed for every code,
			// including codes not listed below.
			mLoginListener.dismissProgressDialog();
			if (what == 1008) {
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.login_up_error));	
			} else if (what == 1000) {
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.public_system_error));
			} else if (what == 1022) {
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.login_no_account));
			} else if (what == 2) {
				ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.login_error));
			} else if (what == 1) {
				// msg.obj must be a Boolean for code 1, or this cast throws.
				mLoginListener.isLoginSuccess((Boolean) msg.obj);
			} else if(what == 999) {
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.auth_cancel));
			}		
			return true;
		}

	}
	
	
	private Handler thirdAuthHandler = new Handler(new ThirdAuthHandlerCallback());
	
	/**
	 * Handles the codes sent through UIHandler with one toast each; any other code is ignored and
	 * still reported as handled.
	 */
	private class ThirdAuthHandlerCallback implements Handler.Callback{

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUTH_CANCEL:
				ToastUtil.showToastAndCancel(mContext,R.string.auth_cancel,true);
				break;
			case MSG_AUTH_ERROR:
				ToastUtil.showToastAndCancel(mContext,R.string.auth_error,true);
				break;
			case MSG_AUTH_COMPLETE:
				ToastUtil.showToastAndCancel(mContext,R.string.auth_complete,true);
				break;
			}
			return true;
		}
		
	}
	
	public void setLoginListener(LoginListener loginListener) {
		this.mLoginListener = loginListener;
	}

	/**
	 * 
	 * 返回登录信息接口 isLoginSuccess 返回是否登录成功 showProgressDialog 显示登录对话框
	 * dismissProgressDialog 关闭登录对话框
	 * 
	 * */
	public interface LoginListener {
		public void isLoginSuccess(Boolean islogin);

		public void showProgressDialog();

		public void dismissProgressDialog();
		
		/**
		 * Receives the same id that is sent as auth and unionid.
		 */
		public void WxUnionid(String unionID);
	}
}
