// Stand-in for Braintree (billing service; no served version fits, 3-D Secure needs an unserved SDK): the card to tokenize.
package com.braintreepayments.api;

public class Card {
    private String number, expirationMonth, expirationYear, cvv, postalCode;

    public String getNumber() { return number; }

    public void setNumber(String number) { this.number = number; }

    public String getExpirationMonth() { return expirationMonth; }

    public void setExpirationMonth(String expirationMonth) { this.expirationMonth = expirationMonth; }

    public String getExpirationYear() { return expirationYear; }

    public void setExpirationYear(String expirationYear) { this.expirationYear = expirationYear; }

    public String getCvv() { return cvv; }

    public void setCvv(String cvv) { this.cvv = cvv; }

    public String getPostalCode() { return postalCode; }

    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
}
