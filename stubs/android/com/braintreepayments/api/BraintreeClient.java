// Stand-in for Braintree (billing service; no served version fits, 3-D Secure needs an unserved SDK): asks the app's provider for a client token; no network.
package com.braintreepayments.api;

import android.content.Context;

public class BraintreeClient {
    private final ClientTokenProvider clientTokenProvider;

    public BraintreeClient(Context context, ClientTokenProvider clientTokenProvider) {
        this.clientTokenProvider = clientTokenProvider;
    }

    /** Runs next once a client token was had, else reports the error. */
    void withClientToken(ClientTokenCallback next) {
        clientTokenProvider.getClientToken(next);
    }
}
