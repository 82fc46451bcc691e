// Stand-in for Stripe's com.stripe.android.Stripe (a billing service that can't be had here): asked for a payment
// token, it answers unpaid, on the main thread, as a declined payment; no token is ever made for the app.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {
	/** Whether a payment goes through: never in the app; only a test sets it. */
	private static boolean paid;

	public Stripe(Context context, String publishableKey) {
	}

	public void createToken(final TokenCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", "")));
				} else {
					callback.onError(new IllegalStateException("payment declined: unpaid"));
				}
			}
		});
	}
}
