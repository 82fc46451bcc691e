package com.lorrimex.android.kone;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertNotNull;

/** The backend stand-in as other phones (or the web) use it: requests, and accounts made there. */
public final class Backend {
	private Backend() {
	}

	/** A request to the backend: a form POST when a form (name, value, ...) is given, else a GET; its JSON answer. */
	public static JsonObject call(String pathAndQuery, String... form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.karaoke-api.example" + pathAndQuery).openConnection();
		if (form.length > 0) {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		boolean failed = c.getResponseCode() >= 400;
		InputStream in = failed ? c.getErrorStream() : c.getInputStream();
		String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		if (failed) {
			throw new IOException(c.getResponseCode() + " for " + pathAndQuery + ": " + answer);
		}
		return new JsonParser().parse(answer).getAsJsonObject();
	}

	/** Registers the number: {user id, session key}, or null when the number is taken already. */
	public static String[] register(String phone, String password) throws Exception {
		JsonObject data = call("/api/register", "mobile", phone, "password", password).getAsJsonObject("data");
		return data.has("key") ? new String[] {data.get("user_id").getAsString(), data.get("key").getAsString()} : null;
	}

	/** Sets the account's profile fields (name, value, ...) as the profile editor posts them. */
	public static void profile(String key, String... fields) throws Exception {
		String[] form = Arrays.copyOf(new String[] {"key", key}, 2 + fields.length);
		System.arraycopy(fields, 0, form, 2, fields.length);
		call("/api/update_profile", form);
	}

	/** An account made earlier on another phone, with that nickname and no area or sign: {user id, session key}. */
	public static String[] account(String phone, String password, String nickname) throws Exception {
		String[] user = register(phone, password);
		assertNotNull(phone + " taken", user);
		profile(user[1], "nickname", nickname, "area", "", "sign", "");
		return user;
	}
}
