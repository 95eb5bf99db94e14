// Stand-in for Braintree (billing service; no served version fits, 3-D Secure needs an unserved SDK): hands a client token back.
package com.braintreepayments.api;

public interface ClientTokenCallback {
    void onSuccess(String clientToken);

    void onFailure(Exception error);
}
