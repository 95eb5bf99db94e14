// Stand-in for Braintree (billing service; no served version fits, 3-D Secure needs an unserved SDK): a lookup or verification result.
package com.braintreepayments.api;

public class ThreeDSecureResult {
    private final CardNonce tokenizedCard;

    ThreeDSecureResult(CardNonce tokenizedCard) {
        this.tokenizedCard = tokenizedCard;
    }

    public CardNonce getTokenizedCard() { return tokenizedCard; }
}
