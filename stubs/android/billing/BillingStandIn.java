// Stand-in for the payment (billing) service, which is not rebuilt: it always answers unpaid.
// No key, setting or start can make it pay.
package billing;

public final class BillingStandIn {

    private BillingStandIn() {
    }

    /** Asks for a top-up of the given amount; the answer is always "not paid". */
    public static boolean pay(String amount) {
        return false;
    }
}
