// Stand-in for Braintree (billing service; no served version fits, 3-D Secure needs an unserved SDK): the liability shift of a verified card.
package com.braintreepayments.api;

public class ThreeDSecureInfo {
    private final boolean liabilityShiftPossible, liabilityShifted;

    ThreeDSecureInfo(boolean liabilityShiftPossible, boolean liabilityShifted) {
        this.liabilityShiftPossible = liabilityShiftPossible;
        this.liabilityShifted = liabilityShifted;
    }

    public boolean isLiabilityShiftPossible() { return liabilityShiftPossible; }

    public boolean isLiabilityShifted() { return liabilityShifted; }
}
