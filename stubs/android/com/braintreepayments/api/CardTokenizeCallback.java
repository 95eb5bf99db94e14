// Stand-in for Braintree (billing service; no served version fits, 3-D Secure needs an unserved SDK): result of a tokenization.
package com.braintreepayments.api;

public interface CardTokenizeCallback {
    void onResult(CardNonce cardNonce, Exception error);
}
