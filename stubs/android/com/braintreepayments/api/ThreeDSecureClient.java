// Stand-in for Braintree (billing service; no served version fits, 3-D Secure needs an unserved SDK): 3-D Secure without a challenge screen.
// The outcome follows the nonce's card digits (CardClient's format): last 4 "0002" -> the user cancels,
// "0003" -> liability shift possible but not shifted, any other -> shifted.
package com.braintreepayments.api;

import androidx.fragment.app.FragmentActivity;

public class ThreeDSecureClient {
    private final BraintreeClient braintreeClient;
    private ThreeDSecureListener listener;

    public ThreeDSecureClient(FragmentActivity activity, BraintreeClient braintreeClient) {
        this.braintreeClient = braintreeClient;
    }

    public void setListener(ThreeDSecureListener listener) {
        this.listener = listener;
    }

    public void performVerification(FragmentActivity activity, ThreeDSecureRequest request,
            ThreeDSecureResultCallback callback) {
        if (request.getNonce() == null || request.getAmount() == null) {
            callback.onResult(null, new Exception("The ThreeDSecureRequest nonce and amount cannot be null"));
            return;
        }
        braintreeClient.withClientToken(new ClientTokenCallback() {
            @Override
            public void onSuccess(String clientToken) {
                boolean shifted = !request.getNonce().startsWith("tokencc_0003");
                callback.onResult(new ThreeDSecureResult(new CardNonce(request.getNonce(),
                        new ThreeDSecureInfo(true, shifted))), null);
            }

            @Override
            public void onFailure(Exception error) {
                callback.onResult(null, error);
            }
        });
    }

    public void continuePerformVerification(FragmentActivity activity, ThreeDSecureRequest request,
            ThreeDSecureResult result) {
        if (request.getNonce().startsWith("tokencc_0002")) {
            listener.onThreeDSecureFailure(new UserCanceledException("User canceled 3DS."));
        } else {
            listener.onThreeDSecureSuccess(result);
        }
    }
}
