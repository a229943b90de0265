package app.billing.result;

import app.billing.Callback;

/**
 * Stand-in for the billing service's answer to a purchase request. Without a store the answer is
 * always unpaid: no purchase, and a response code (-1) that matches no store result.
 */
public class BillingResult {

    public Callback purchase;
    public Callback callback;
    public Callback purchaseCallback;
    public int responseCode = -1;
}
