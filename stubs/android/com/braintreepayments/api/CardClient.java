// Stand-in for Braintree (billing service; no served version fits, 3-D Secure needs an unserved SDK): tokenizes a card into a nonce derived from it ("tokencc_<last 4>-<hash>"), after a client token was had.
package com.braintreepayments.api;

import java.util.Objects;

public class CardClient {
    private final BraintreeClient braintreeClient;

    public CardClient(BraintreeClient braintreeClient) {
        this.braintreeClient = braintreeClient;
    }

    public void tokenize(Card card, CardTokenizeCallback callback) {
        braintreeClient.withClientToken(new ClientTokenCallback() {
            @Override
            public void onSuccess(String clientToken) {
                String number = card.getNumber();
                if (number == null || number.length() < 4) {
                    callback.onResult(null, new Exception("Credit card number is invalid"));
                    return;
                }
                String nonce = "tokencc_" + number.substring(number.length() - 4) + "-" + Integer.toHexString(
                        Objects.hash(number, card.getExpirationMonth(), card.getExpirationYear(), card.getCvv()));
                callback.onResult(new CardNonce(nonce, new ThreeDSecureInfo(false, false)), null);
            }

            @Override
            public void onFailure(Exception error) {
                callback.onResult(null, error);
            }
        });
    }
}
