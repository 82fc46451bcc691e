// Stand-in for Stripe's com.stripe.android.model.Token (billing, not available here): a payment's token id.
package com.stripe.android.model;

public class Token {
	private final String id;

	public Token(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
