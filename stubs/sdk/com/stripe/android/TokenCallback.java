// Stand-in for Stripe's com.stripe.android.TokenCallback (billing, not available here): the answer to Stripe.createToken.
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {
	void onError(Exception error);

	void onSuccess(Token token);
}
