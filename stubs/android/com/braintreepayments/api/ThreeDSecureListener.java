// Stand-in for Braintree (billing service; no served version fits, 3-D Secure needs an unserved SDK): outcome of a 3-D Secure verification.
package com.braintreepayments.api;

public interface ThreeDSecureListener {
    void onThreeDSecureSuccess(ThreeDSecureResult threeDSecureResult);

    void onThreeDSecureFailure(Exception error);
}
