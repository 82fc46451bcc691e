// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (not served by Maven Central). It keeps a client id on
// the device, starts the push service class it is given, and hands a received message to the app's receiver service
// (registerPushIntentService) as an Intent with the payload bytes. Upstream messages (sendMessage) go by HTTP POST to
// the push server URL in the system property "kone.getui.server"; without it there is no push connection.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class PushManager {
	/** byte[] extra of the Intent that carries a received message to the receiver service */
	public static final String KEY_PAYLOAD = "payload";
	/** String extra of that Intent: this device's client id */
	public static final String KEY_CLIENT_ID = "clientid";

	private static final String TAG = "PushManager";
	private static final String PREFS = "igexin_push";
	private static final PushManager INSTANCE = new PushManager();

	private Class<?> intentServiceClass;

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Gives this device a client id (kept across runs) and starts the push service.
	 */
	public void initialize(Context context, Class userServiceClass) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getString(KEY_CLIENT_ID, null) == null) {
			prefs.edit().putString(KEY_CLIENT_ID, UUID.randomUUID().toString().replace("-", "")).commit();
		}
		if (userServiceClass != null) {
			context.startService(new Intent(context, userServiceClass));
		}
	}

	/** the client id, or null before the first initialize */
	public String getClientid(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CLIENT_ID, null);
	}

	/** the service that receives push messages */
	public boolean registerPushIntentService(Context context, Class userIntentServiceClass) {
		intentServiceClass = userIntentServiceClass;
		return true;
	}

	/**
	 * Hands a message received for this device to the registered receiver service; false when
	 * none is registered.
	 */
	public boolean deliverMessage(Context context, byte[] payload) {
		if (intentServiceClass == null) {
			return false;
		}
		Intent intent = new Intent(context, intentServiceClass);
		intent.putExtra(KEY_PAYLOAD, payload);
		intent.putExtra(KEY_CLIENT_ID, getClientid(context));
		context.startService(intent);
		return true;
	}

	/**
	 * Queues an upstream message; false when the client has no id yet or no push server is given.
	 * It is POSTed on a background thread with headers X-Getui-Cid and X-Getui-Taskid; a non-empty
	 * answer body is a message for this device and goes to the receiver service.
	 */
	public boolean sendMessage(Context context, final String taskid, final byte[] extraData) {
		final String server = System.getProperty("kone.getui.server");
		final String cid = getClientid(context);
		if (server == null || cid == null) {
			return false;
		}
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(server).openConnection();
					try {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(30000);
						conn.setRequestProperty("Content-Type", "application/octet-stream");
						conn.setRequestProperty("X-Getui-Cid", cid);
						conn.setRequestProperty("X-Getui-Taskid", taskid);
						OutputStream out = conn.getOutputStream();
						out.write(extraData);
						out.close();
						if (conn.getResponseCode() != 200) {
							Log.w(TAG, "push server answered " + conn.getResponseCode() + " to " + taskid);
							return;
						}
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int n;
						while ((n = in.read(buffer)) > 0) {
							body.write(buffer, 0, n);
						}
						in.close();
						if (body.size() > 0) {
							deliverMessage(appContext, body.toByteArray());
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					Log.w(TAG, "message " + taskid + " not sent: " + e);
				}
			}
		}).start();
		return true;
	}
}
