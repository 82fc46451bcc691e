// Stand-in for Stripe's com.stripe.android.PaymentConfiguration (the old one-argument init is not served by Maven Central):
// keeps the publishable key that Stripe is made with. Nothing is ever paid through it.
package com.stripe.android;

public class PaymentConfiguration {
	private static PaymentConfiguration instance;
	private final String publishableKey;

	private PaymentConfiguration(String publishableKey) {
		this.publishableKey = publishableKey;
	}

	public static void init(String publishableKey) {
		instance = new PaymentConfiguration(publishableKey);
	}

	public static PaymentConfiguration getInstance() {
		return instance;
	}

	public String getPublishableKey() {
		return publishableKey;
	}
}
