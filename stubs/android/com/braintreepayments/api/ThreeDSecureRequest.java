// Stand-in for Braintree (billing service; no served version fits, 3-D Secure needs an unserved SDK): what to verify.
package com.braintreepayments.api;

public class ThreeDSecureRequest {
    /**
     * versionRequested starts as null here, while the Braintree class starts it at version 2.
     */
    private String nonce, amount, versionRequested;
    private boolean challengeRequested, cardAddChallengeRequested;

    public String getNonce() { return nonce; }

    public void setNonce(String nonce) { this.nonce = nonce; }

    public String getAmount() { return amount; }

    public void setAmount(String amount) { this.amount = amount; }

    public String getVersionRequested() { return versionRequested; }

    public void setVersionRequested(String versionRequested) { this.versionRequested = versionRequested; }

    public boolean getChallengeRequested() { return challengeRequested; }

    public void setChallengeRequested(boolean challengeRequested) { this.challengeRequested = challengeRequested; }

    public boolean getCardAddChallengeRequested() { return cardAddChallengeRequested; }

    public void setCardAddChallengeRequested(boolean cardAddChallengeRequested) {
        this.cardAddChallengeRequested = cardAddChallengeRequested;
    }
}
