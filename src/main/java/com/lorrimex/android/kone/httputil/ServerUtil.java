/*
 * Wraps the app's account, profile and favourites web calls in one helper: each public method
 * builds request parameters, sends them asynchronously through HttpGetPostUtil, HttpFileUtil or
 * xUtils, and its callback turns the JSON envelope of a "result" flag plus a "data" object into a
 * Message sent to the Handler given to the constructor. Successful registration, login and binding
 * store the user through AboutPreferences, set AppConfig.IS_LOGIN, and login and binding chain
 * into getProfile, which saves the full profile, broadcasts a refresh and then reports the push
 * client id through upCid. The userEntity field is scratch state that a request fills and a
 * response handler saves and clears. The no-argument constructor leaves the context and handler
 * null, so any method that toasts, reads preferences or sends a message needs the two-argument
 * constructor.
 */
package com.lorrimex.android.kone.httputil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.dao.kfriend.FavoriteMusicDao;
import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class ServerUtil {

	/**
	 * Built by addUser and the login, binding and profile handlers, passed to
	 * AboutPreferences.setUser and then set back to null; registration depends on the object made
	 * in addUser still holding the email or mobile when the response arrives later.
	 */
	private UserEntity userEntity;
	private Context mContext;
	/**
	 * Receives every outcome; what codes are chosen per method, for example login sends 1 on
	 * success, 2 on transport failure and the server's error_code otherwise.
	 */
	private Handler handler;
	private FavoriteMusicDao favoriteDao;

	/**
	 * Leaves mContext and handler null.
	 */
	public ServerUtil() {

	}

	public ServerUtil(Context ctx, Handler handler) {
		mContext = ctx;
		this.handler = handler;
	}

	// 注册用户
	public void addUser(final String name, final String type,
			final String password, String deviceId) {
		try {
			Map<String, String> addUserParams = new HashMap<String, String>();
			userEntity = new UserEntity();
			// Only the exact type "email" stores name as an email; any other type is sent and
			// stored as a mobile number. A null type throws here and the surrounding catch
			// swallows it, so no message is sent.
			if (type.equals("email")) {
				// 如果用户类型是通过邮箱注册的
				addUserParams.put("email", name);
				userEntity.setEmail(name);
			} else {
				addUserParams.put("mobile", name);
				userEntity.setMobile(name);
			}
			addUserParams.put("password", password);
			userEntity.setPassword(password);
			addUserParams.put("device_id", deviceId);
			addUserParams.put("device_type", "Android");
			// The call returns at once; the outcome reaches the caller only through the handler.
			HttpGetPostUtil.post("https://api.karaoke.example/api/register", new RequestParams(
					addUserParams), new JsonHttpResponseHandler() {
				// One Message per request, filled in by whichever callback fires.
				Message msg = Message.obtain();

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if (response != null) {
						// handleRegisterResponseJson sends the message; a null response is only
						// logged, so the handler hears nothing.
						handleRegisterResponseJson(response, password, msg);
						Logger.d("Morgan", response.toString());
					} else {
						Logger.d("Morgan", "返回Json对象为空！");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {

					ToastUtil.showToastAndCancel(mContext,
							R.string.register_error);
					// Both failure overloads report REGISTER_FAILED; only this JSON-error overload
					// also shows a toast.
					msg.what = Constant.REGISTER_FAILED;
					handler.sendMessage(msg);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					msg.what = Constant.REGISTER_FAILED;
					handler.sendMessage(msg);
				}

			});
		} catch (Exception e) {
		}

	}

	public void signIn(final String name, final String password,
			final String deviceId) {
		// Outcome codes: 1 on success, 2 on transport failure, or the server's error_code when
		// result is false.
		try {
			Map<String, String> signInParams = new HashMap<String, String>();
			signInParams.put("name", name);
			signInParams.put("password", password);
			signInParams.put("device_id", deviceId);
			signInParams.put("device_type", "Android");
			HttpGetPostUtil.post("https://api.karaoke.example/api/login", new RequestParams(
					signInParams), new JsonHttpResponseHandler() {

				// Used only by the two failure callbacks; the success path builds its own message
				// inside handleLoginResponseJson.
				Message msg = Message.obtain();

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if (response != null) {
						handleLoginResponseJson(password, response);
						Logger.d("Morgan", response.toString());
					} else {
						Logger.d("Morgan", "返回Json对象为空！");
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					msg.what = 2;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					msg.what = 2;
					handler.sendMessage(msg);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * result false sends data.error_code, e.g. {"result":false,"data":{"error_code":5}} gives what
	 * 5. result true stores the key, user id and password, starts getProfile, sets IS_LOGIN, marks
	 * a password login and sends 1. If parsing fails, errorCode is still 0, so a response missing
	 * "result" or "data" sends 0.
	 */
	private void handleLoginResponseJson(String password, JSONObject response) {
		Message msg = Message.obtain();
		int errorCode = 0;
		try {
			Boolean result = response.getBoolean("result");
			if (!result) {
				errorCode = response.getJSONObject("data").getInt(
						"error_code");
				msg.what = errorCode;
				handler.sendMessage(msg);
			} else {
				JSONObject data = response.getJSONObject("data");
				String key = data.getString("key");
				userEntity = new UserEntity();
				userEntity.setSessionKey(key);
				userEntity.setUserId(data.getString("user_id"));
				userEntity.setPassword(password);
				// The third argument differs per caller: 1 on register, 2 on login and bind, 3 on
				// profile, 4 on password change.
				AboutPreferences.setUser(mContext, userEntity, 2);
				userEntity = null;
				// getProfile only starts the request, so the handler receives 1 below before the
				// profile has been stored.
				getProfile(key);
				AppConfig.IS_LOGIN = true;
				// 非第三方登录
				SharedPreferences preferences = mContext
						.getSharedPreferences("kone_config",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// Records that this session came from password login; registration writes the same
				// flag.
				editor.putBoolean("kone_is_thrid_login", false);
				editor.commit();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			msg.what = errorCode;
			handler.sendMessage(msg);
			e.printStackTrace();
		}

	}

	/**
	 * 第三方登录或者绑定
	 * 
	 * @param registerparamsUrl
	 */
	public void signInByBinding(Map<String, String> registerparamsUrl,
			final Platform platform) {
		// Sends the caller's map unchanged. Success sends 1 with obj set to the Boolean "phone"
		// field; result false sends error_code; transport failure sends 0.
		HttpGetPostUtil.post("http://api.karaoke.example/api/bind", new RequestParams(
				registerparamsUrl), new JsonHttpResponseHandler() {
			Message msg = Message.obtain();

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {

					Boolean result = response.getBoolean("result");
					if (!result) {
						int errorCode = response.getJSONObject("data")
								.getInt("error_code");
						msg.what = errorCode;
						handler.sendMessage(msg);
						return;
					}
					JSONObject data = response.getJSONObject("data");
					String key = data.getString("key");
					// The profile request starts before the key is saved below; its response is
					// handled later, so the order does not affect what gets stored.
					getProfile(key);
					userEntity = new UserEntity();
					// 设置第三方登录获得的key和ID
					userEntity.setSessionKey(key);
					userEntity.setUserId(data.getString("user_id"));
					AboutPreferences.setUser(mContext, userEntity, 2);
					// Read after the user is stored; if "phone" is absent the catch below shows
					// the login error toast and no message is sent.
					Boolean hasPhone = data.getBoolean("phone");
					userEntity = null;
					AppConfig.IS_LOGIN = true;
					msg.what = 1;
					msg.obj = hasPhone;
					handler.sendMessage(msg);
				} catch (Exception e) {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.login_error), true);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				msg.what = 0;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				msg.what = 0;
				handler.sendMessage(msg);
			}

		});
	}

	/*********************************
	 * 
	 * 获取用户资料
	 * 
	 ************************************/

	public void getProfile(final String key) {

		try {
			// Outcomes are not reported to the handler: success updates the stored profile,
			// failures only toast.
			Map<String, String> commonParams = new HashMap<String, String>();
			commonParams.put("key", key);
			// parseUrl declares a checked Exception from URL encoding, hence the try. A key of "a
			// b" becomes ".../get_profile?key=a+b".
			String url = parseUrl("http://api.karaoke.example/api/get_profile", commonParams);

			HttpGetPostUtil.get(url, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {

					handleGetProfileResponseJson(key, response);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					ToastUtil.showToastAndCancel(mContext,
							R.string.network_error);
				};

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					ToastUtil.showToastAndCancel(mContext,
							R.string.network_error);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 处理从服务器获取的Profile信息
	 * 
	 * @param key
	 * @param jo
	 */
	private void handleGetProfileResponseJson(final String key, JSONObject jo) {
		// When result is false nothing is stored and only the response is logged.
		JSONObject jo1;
		try {
			Boolean result = jo.getBoolean("result");
			if (result) {
				userEntity = new UserEntity();
				jo1 = jo.getJSONObject("data");
				userEntity.setSessionKey(key);
				// getString returns the text "null" for a JSON null, so each field maps that text
				// to ""; a missing key throws instead and nothing is saved.
				userEntity
						.setUserId(jo1.getString("id").equals("null") ? ""
								: jo1.getString("id"));
				userEntity
						.setUsername(jo1.getString("name").equals(
								"null") ? "" : jo1.getString("name"));
				userEntity
						.setRoleId(jo1.getString("type").equals("null") ? ""
								: jo1.getString("type"));
				userEntity.setMobile(jo1.getString("mobile").equals(
						"null") ? "" : jo1.getString("mobile"));
				userEntity.setEmail(jo1.getString("email").equals(
						"null") ? "" : jo1.getString("email"));
				userEntity.setStatus(jo1.getString("status").equals(
						"null") ? "" : jo1.getString("status"));

				// User id, name, role, mobile, email and status come from "data"; the rest come
				// from its nested "profile". "type" is read at both levels: data.type fills the
				// role id, profile.type fills the type.
				JSONObject jo2 = jo1.getJSONObject("profile");
				userEntity.setPhoto(jo2.getString("avatar").equals(
						"null") ? "" : jo2.getString("avatar"));
				userEntity.setNickname(jo2.getString("nickname").equals(
						"null") ? "" : jo2.getString("nickname"));
				userEntity.setAddress(jo2.getString("address").equals(
						"null") ? "" : jo2.getString("address"));
				userEntity.setSign(jo2.getString("sign").equals("null") ? ""
						: jo2.getString("sign"));
				userEntity.setSex(jo2.getString("sex").equals("null") ? ""
						: jo2.getString("sex"));
				userEntity
						.setIntegral(jo2.getString("integral").equals(
								"null") ? "" : jo2.getString("integral"));
				userEntity.setStore(jo2.getString("store").equals(
						"null") ? "" : jo2.getString("store"));
				userEntity.setType(jo2.getString("type").equals("null") ? ""
						: jo2.getString("type"));

				// Saved before the broadcast so screens reacting to it read the new values from
				// AboutPreferences.
				AboutPreferences.setUser(mContext, userEntity, 3);

				// 发个广播通知个人信息界面刷新
				Intent intent = new Intent();
				// Receivers must register for exactly this action string to refresh.
				intent.setAction("login_success_ok_show_my_info");
				mContext.sendBroadcast(intent);

				// Runs after the save because upCid reads the user back from AboutPreferences.
				upCid();

				userEntity = null;
			}
			Logger.d("Morgan", jo.toString());
		} catch (JSONException e) {
			Logger.e("Morgan", "JSON解析异常！");
			e.printStackTrace();
		}
	}

	/**
	 * Sends the stored user's id with the push client id; without a stored user it returns early.
	 * Nothing is reported to the handler.
	 */
	private void upCid() {
		UserEntity userEntity = AboutPreferences.getUser(mContext);
		if (null == userEntity) {
			return;
		}
		String cidString = PushManager.getInstance().getClientid(
				mContext.getApplicationContext());
		RequestParams params = new RequestParams();
		params.put("user_id", userEntity.getUserId());
		params.put("cid", cidString);
		params.put("device", 2);
		HttpGetPostUtil.post("http://api.karaoke.example/web.php?r=Xinjiapo/Set_cid", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							response.getBoolean("result");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/*********************************
	 * 注销 退出
	 * 
	 ************************************/

	public void signOut(final String key) {
		// Sends 1 when the server returns result true, and 0 on result false, a parse error or a
		// transport failure.
		try {
			Map<String, String> signOutParams = new HashMap<String, String>();
			signOutParams.put("key", key);
			HttpGetPostUtil.post("http://api.karaoke.example/api/logout", new RequestParams(
					signOutParams), new JsonHttpResponseHandler() {
				Message msg = Message.obtain();

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					handleLogoutResponseJson(response, msg);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					msg.what = 0;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {

					msg.what = 0;
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*********************************
	 * 绑定邮箱
	 * 
	 ************************************/

	public void bindEmail(final UserEntity entity) {
		// Sends the session key with the email as name and type "email". Success sends 1 and
		// refreshes the profile; result false, a parse error or a transport failure send 2. A null
		// response sends the default what of 0 from Message.obtain.
		try {
			Map<String, String> registerparams = new HashMap<String, String>();
			registerparams.put("key", entity.getSessionKey());// 登录时返回的key
			registerparams.put("name", entity.getEmail());
			registerparams.put("type", "email");
			HttpGetPostUtil.post("http://api.karaoke.example/api/update", new RequestParams(
					registerparams), new JsonHttpResponseHandler() {
				Message msg = Message.obtain();

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						if (response != null) {
							Boolean result = response.getBoolean("result");
							if (result) {
								msg.what = 1;
								// The profile refresh is asynchronous, so 1 reaches the handler
								// before the stored email changes.
								getProfile(entity.getSessionKey());
							} else {
								msg.what = 2;
							}
							Logger.d("Morgan", response.toString());
						} else {
							Logger.d("Morgan", "返回Json对象为空！");
						}
					} catch (JSONException e) {
						msg.what = 2;
						e.printStackTrace();
					}
					handler.sendMessage(msg);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					msg.what = 2;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					msg.what = 2;
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*********************************
	 * 修改密码
	 * 
	 ************************************/

	public void updatePassword(final Map<String, String> updatepwdParams,
			final UserEntity user) {
		// The caller builds the parameter map. Success stores the user with mode 4 and sends 1;
		// result false sends error_code; a null response or transport failure sends 0.
		HttpGetPostUtil.post("https://api.karaoke.example/api/update_password", new RequestParams(
				updatepwdParams), new JsonHttpResponseHandler() {
			Message msg = Message.obtain();

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				int errorCode = 0;
				try {
					if (null != response) {
						Boolean result = response.getBoolean("result");
						if (!result) {
							errorCode = response.getJSONObject(
									"data").getInt("error_code");
							msg.what = errorCode;
							handler.sendMessage(msg);
							return;
						}
						user.setPassword(user.getPassword());
						AboutPreferences.setUser(mContext, user, 4);
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					// errorCode is still 0 unless error_code was read, so a malformed response
					// usually reports 0.
					msg.what = errorCode;
				}
				handler.sendMessage(msg);
				if (response != null) {
					Logger.d("Morgan", response.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				msg.what = 0;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
	}

	/*********************************
	 * 重置密码
	 * 
	 ************************************/

	public void resetPassword(final Map<String, String> updatepwdParams) {

		try {
			// Same codes as updatePassword: 1 on success, error_code when result is false, 0 for a
			// null response or transport failure, and errorCode on a parse error.
			HttpGetPostUtil.post("https://api.karaoke.example/api/reset_password", new RequestParams(
					updatepwdParams), new JsonHttpResponseHandler() {
				Message message = Message.obtain();

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if (null != response) {
						int errorCode = 0;
						try {
							Boolean result = response.getBoolean("result");
							if (!result) {
								errorCode = response.getJSONObject(
										"data").getInt("error_code");
								message.what = errorCode;
								handler.sendMessage(message);
								return;
							}
							message.what = 1;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							message.what = errorCode;
							handler.sendMessage(message);
						}
					} else {
						message.what = 0;
						handler.sendMessage(message);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					message.what = 0;
					handler.sendMessage(message);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					message.what = 0;
					handler.sendMessage(message);
				}
			});
		} catch (Exception e) {
		}
	}

	/*********************************
	 * 修改资料
	 * 
	 ************************************/
	public void updateBaseProfile(Map<String, String> params) {
		// Uses 2 for success and 3 for failure, which keeps it distinct from the avatar upload's 4
		// and 5 on the same handler.
		HttpGetPostUtil.post("http://api.karaoke.example/api/update_profile", new RequestParams(params),
				new JsonHttpResponseHandler() {
					Message msg = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						handleModifyUserInfoResponseJson(response, msg);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						msg.what = 3;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						msg.what = 3;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 处理上传个人资料返回的JSON
	 * 
	 * @param jo
	 * @param message
	 */
	private void handleModifyUserInfoResponseJson(JSONObject jo, Message message) {
		// result true sends 2; result false or a missing "result" sends 3.
		Boolean result;
		try {
			result = jo.getBoolean("result");
			if (result) {
				message.what = 2;
			} else {
				message.what = 3;
			}
		} catch (JSONException e) {
			message.what = 3;
			e.printStackTrace();
		}
		handler.sendMessage(message);
	}

	/*********************************
	 * 上传头像
	 * 
	 ************************************/
	public void updateImageProfile(RequestParams params, final String key) {

		// Posts the multipart params to the same update_profile endpoint. Success sends 4 and
		// refreshes the profile; result false, an exception or a transport failure send 5; a null
		// response sends the default what of 0.
		HttpFileUtil.upLoadFile("http://api.karaoke.example/api/update_profile", params,
				new JsonHttpResponseHandler() {
					Message msg = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (response != null) {
							try {
								Boolean result = response
										.getBoolean("result");
								if (!result) {
									msg.what = 5;
									handler.sendMessage(msg);
									return;
								} else {
									msg.what = 4;
								}
								// Starts the refresh before the message below is sent, so 4
								// arrives before the new avatar is stored.
								getProfile(key);
							} catch (Exception e) {
								msg.what = 5;
								e.printStackTrace();
							}

						}
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						msg.what = 5;
						handler.sendMessage(msg);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						msg.what = 5;
						handler.sendMessage(msg);
					}

				});
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param phone
	 * @param lang
	 * @param code
	 */
	public void getCode(String phone, String lang, String code) {

		// 新建请求实例
		org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(
				"http://api.karaoke.example/web.php");
		// Sent as GET query parameters with r selecting the route. result true sends what 1 with
		// data.code as obj; result false sends 2 with data.error; a parse or network error sends 2
		// with the network error text. A cancelled request sends nothing.
		params.addParameter("r", "audio/Sendsms");
		params.addParameter("phone", phone);
		params.addParameter("lang", lang);
		params.addParameter("code", code);
		x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					Message message = Message.obtain();
					Boolean b = jsonObject.getBoolean("result");
					if (b) {
						String string = jsonObject.getJSONObject("data")
								.getString("code");
						message.what = 1;
						message.obj = string;
						handler.sendMessage(message);
					}
					// getBoolean returns a primitive that is boxed, so b is never null and exactly
					// one of the two branches runs.
					if (b == false) {
						String string = jsonObject.getJSONObject("data")
								.getString("error");
						message.what = 2;
						message.obj = string;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(2,
							mContext.getString(R.string.network_error)));
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("", "BBBBBBBBBBB");
				handler.sendMessage(handler.obtainMessage(2,
						mContext.getString(R.string.network_error)));
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
				Log.e("", "AAAAAAAAAAA");
			}

			@Override
			public void onFinished() {

			}
		});

	}

	/*********************************
	 * 5. 获取找回密码验证码
	 * 
	 ************************************/

	public void getResetPasswordCode(final String username, final String type) {
		try {
			// A null response is thrown into the catch and reported as 0, as are transport
			// failures; result false sends error_code.
			Map<String, String> commonParams = new HashMap<String, String>();
			commonParams.put("name", username);
			commonParams.put("type", type);
			HttpGetPostUtil.get("http://api.karaoke.example/api/get_reset_password_code", new RequestParams(
					commonParams), new JsonHttpResponseHandler() {
				Message message = Message.obtain();

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					int errorCode = 0;
					try {
						if (response == null)
							throw new Exception();
						Boolean result = response.getBoolean("result");
						if (!result) {
							errorCode = response.getJSONObject("data")
									.getInt("error_code");
							message.what = errorCode;
							handler.sendMessage(message);
							return;
						}
						JSONObject data = response.getJSONObject("data");
						int endTime = data.getInt("timeout");
						int startTime = data.getInt("add_time");
						String code = data.getString("code");
						message.what = 1;
						// 验证码、用户名、类型和起止时间以"_kone_"拼接
						message.obj = code + "_kone_" + username
								+ "_kone_" + type + "_kone_"
								+ String.valueOf(startTime) + "_kone_"
								+ String.valueOf(endTime);

					} catch (Exception e) {
						message.what = errorCode;
					}
					handler.sendMessage(message);
					if (response != null) {
						Logger.d("Morgan", response.toString());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					message.what = 0;
					handler.sendMessage(message);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					message.what = 0;
					handler.sendMessage(message);
				}
			});
		} catch (Exception e) {
		}
	}

	/*********************************
	 * 6. addCollect收藏音乐
	 * 
	 ************************************/

	public void addCollect(final String key, final String ids) {
		try {
			// ids is a comma-separated list, for example "3,7,9", matching the "split" value. No
			// handler message is sent; result false or a transport failure hands key and ids to
			// AboutPreferences.failedUpdateFavorite, while a null response or parse error only
			// logs.
			Map<String, String> searchParams = new HashMap<String, String>();
			searchParams.put("key", key);
			searchParams.put("type", "0");
			searchParams.put("data", ids);
			searchParams.put("split", ",");
			HttpGetPostUtil.post("http://api.karaoke.example/api/add_favorite", new RequestParams(
					searchParams), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						if(response != null){
							Boolean result = response.getBoolean("result");
							if (!result) {
								AboutPreferences.failedUpdateFavorite(key, ids);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (response != null) {
						Logger.d("Morgan", response.toString());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {

					AboutPreferences.failedUpdateFavorite(key, ids);
				};

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					AboutPreferences.failedUpdateFavorite(key, ids);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*********************************
	 * 7. 获取收藏音乐列表
	 * 
	 ************************************/

	public void getCollectList(String key) {
		try {
			Map<String, String> searchParams = new HashMap<String, String>();
			searchParams.put("key", key);
			searchParams.put("type", "0");

			// Integer.MAX_VALUE as the page size with page 1 asks for the whole list in one
			// response.
			searchParams.put("limit", "2147483647");
			searchParams.put("page", "1");
			HttpGetPostUtil.get("http://api.karaoke.example/api/get_favorite_list", new RequestParams(
					searchParams), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					Message message = new Message();
					// The raw response is forwarded as it is, including a null or result-false
					// body; the receiver must check it. Failures only toast.
					message.what = HandleWhatConfig.HANDLE_WHAT_GET_LOVE_DATA;
					message.obj = response;
					handler.sendMessage(message);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
				};

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getRecordInfo(int id) {
		Map<String, String> searchParams = new HashMap<String, String>();
		searchParams.put("id", String.valueOf(id));
		HttpGetPostUtil.get("http://api.karaoke.example/api/get_audio_detail", new RequestParams(
				searchParams), new JsonHttpResponseHandler() {

			// result true sends GET_WORK_ALL_INFO with the data object; result false or a parse
			// error still sends the message, with what 0 and no obj. Transport failures send -1.
			Message msg = Message.obtain();

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					Boolean result = response.getBoolean("result");
					if (result) {
						msg.what = HandleWhatConfig.GET_WORK_ALL_INFO;
						msg.obj = response.getJSONObject("data");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				msg.what = -1;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				msg.what = -1;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 9.删除所选的收藏
	 * 
	 * @param key
	 * @param id
	 */

	public void deleteCollect(final String key, String id, final int position) {
		// Success sends 1 with arg1 set to the caller's position; a null response, result false or
		// a transport failure send -1. A missing "data" throws after what and arg1 are set, so 1
		// is still sent; a missing "result" leaves what at 0.
		Map<String, String> searchParams = new HashMap<String, String>();
		searchParams.put("key", key);
		searchParams.put("ids", id);
		HttpGetPostUtil.post("http://api.karaoke.example/api/delete_favorite", new RequestParams(
				searchParams), new JsonHttpResponseHandler() {
			Message msg = Message.obtain();

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (null == response) {
					msg.what = -1;
					handler.sendMessage(msg);
					return;
				}
				try {
					boolean result = response.getBoolean("result");
					if (result) {
						msg.what = 1;
						msg.arg1 = position;
						response.getJSONObject("data");

					} else {
						msg.what = -1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
				Logger.d("Morgan", response.toString());

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				msg.what = -1;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				msg.what = -1;
				handler.sendMessage(msg);
			}
		});
	}

	public JSONObject checkVersion(final int versionCode) {

		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("versionCode", String.valueOf(versionCode));
			params.put("type", String.valueOf(1));
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 拼接带参数的url
	 */
	private String parseUrl(String url, Map<String, String> params)
			throws Exception {
		// Values are URL-encoded as UTF-8 and null values become empty. For url "u" and {key:
		// "x/y"} the result is "u?key=x%2Fy"; an empty map gives "u?". Parameter order follows
		// HashMap iteration.
		StringBuilder buf = new StringBuilder();
		buf.append(url + "?");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			buf.append(key);
			buf.append("=");
			if (value == null) {
				value = "";
			}
			buf.append(URLEncoder.encode(value, "UTF-8"));
			buf.append("&");
		}
		// Drops only the trailing "&"; the "?" stays when the map is empty.
		return params.size() > 0 ? buf.substring(0, buf.length() - 1) : buf
				.toString();
	}

	/**
	 * Completes the userEntity made in addUser, which already holds the email or mobile, adds the
	 * key, id and password, and stores it with mode 1. Any exception sends errorCode, which is 0
	 * unless error_code was read.
	 */
	private void handleRegisterResponseJson(JSONObject response,
			String password, Message msg) {
		if (response != null) {
			int errorCode = 0;
			try {
				Boolean result = response.getBoolean("result");
				if (!result) {
					errorCode = response.getJSONObject("data").getInt(
							"error_code");
					msg.what = errorCode;
				} else {
					JSONObject data = response.getJSONObject("data");
					userEntity.setSessionKey(data.getString("key"));
					userEntity.setUserId(data.getString("user_id"));
					userEntity.setPassword(password);
					AboutPreferences.setUser(mContext, userEntity, 1);
					userEntity = null;
					AppConfig.IS_LOGIN = true;
					msg.what = Constant.REGISTER_SUCCESS;

					SharedPreferences preferences = mContext
							.getSharedPreferences("kone_config",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("kone_is_thrid_login", false);
					editor.commit();
				}
				// One send covers both branches: error_code on failure, REGISTER_SUCCESS on
				// success.
				handler.sendMessage(msg);
			} catch (Exception e) {
				msg.what = errorCode;
				handler.sendMessage(msg);
				e.printStackTrace();
			}

		}
	}

	/**
	 * 处理注销返回的JSON
	 * 
	 * @param jo
	 * @param message
	 */
	private void handleLogoutResponseJson(JSONObject jo, Message message) {
		// Sends 1 for result true, and 0 for result false or a parse error.
		try {
			Boolean result = jo.getBoolean("result");
			if (result) {
				message.what = 1;
				handler.sendMessage(message);
			} else {
				message.what = 0;
				handler.sendMessage(message);
			}
			Logger.d("Morgan", jo.toString());
		} catch (JSONException e) {
			Logger.e("Morgan", "Json解析异常");
			e.printStackTrace();
			message.what = 0;
			handler.sendMessage(message);
		}
	}
}
