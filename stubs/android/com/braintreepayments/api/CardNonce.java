// Stand-in for Braintree (billing service; no served version fits, 3-D Secure needs an unserved SDK): a tokenized card.
package com.braintreepayments.api;

public class CardNonce {
    private final String string;
    private final ThreeDSecureInfo threeDSecureInfo;

    CardNonce(String string, ThreeDSecureInfo threeDSecureInfo) {
        this.string = string;
        this.threeDSecureInfo = threeDSecureInfo;
    }

    public String getString() { return string; }

    public ThreeDSecureInfo getThreeDSecureInfo() { return threeDSecureInfo; }
}
