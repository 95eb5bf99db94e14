// Stand-in for Braintree (billing service; no served version fits, 3-D Secure needs an unserved SDK): result of a 3-D Secure lookup.
package com.braintreepayments.api;

public interface ThreeDSecureResultCallback {
    void onResult(ThreeDSecureResult threeDSecureResult, Exception error);
}
