// Stand-in for Braintree (billing service; no served version fits, 3-D Secure needs an unserved SDK): the user left the 3-D Secure challenge.
package com.braintreepayments.api;

public class UserCanceledException extends Exception {
    public UserCanceledException(String message) {
        super(message);
    }
}
