package com.zennovex.zennovex.activities.user;

import com.zennovex.zennovex.R;
import com.zennovex.zennovex.adapters.generic_recycler_adapter.SimpleItemType;
import com.zennovex.zennovex.models.Payment;

import kotlin.Unit;

/**
 * A payment row ([layout], or the default one for -1), bound by PaymentItemBinder. An admin's tap
 * on a payment that requires action retries its confirmation through the screen's payment util
 * (in Java, as that field is protected to Kotlin code).
 */
public class PaymentItemType extends SimpleItemType {
    public PaymentItemType(int layout, PaymentHistoryActivity host) {
        super(layout != -1 ? layout : R.layout.list_item_payment, item -> item instanceof Payment, new PaymentItemBinder(host));
        onClick(holder -> {
            Payment payment = (Payment) holder.getItem();
            boolean requiresAction = payment.getRequiresAuthentication() || payment.getRequiresAuthorization();
            if (requiresAction && host.userService.isAdmin()) {
                host.paymentUtil.handlePayment(host, payment);
            }
            return Unit.INSTANCE;
        });
    }
}
