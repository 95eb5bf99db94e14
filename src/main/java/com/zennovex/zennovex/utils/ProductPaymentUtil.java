package com.zennovex.zennovex.utils;

import com.zennovex.zennovex.models.Product;

import javax.inject.Inject;

/**
 * Confirms the payment of a product purchase.
 */
public class ProductPaymentUtil extends PaymentUtil<Product> {
    @Inject
    public ProductPaymentUtil() {
        super(9102);
    }
}
