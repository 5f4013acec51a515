/*
 * Plain holder pairing a payment method's display name with its icon resource.
 */
package com.alnora.gzhgspb.pay.object;

public class PaymentMethodObject {
    public String name;
    public int icon_resid;
}
