// Stand-in for Braintree (billing service; no served version fits, 3-D Secure needs an unserved SDK): the app supplies client tokens through it.
package com.braintreepayments.api;

public interface ClientTokenProvider {
    void getClientToken(ClientTokenCallback callback);
}
