// Stand-in for the Market billing constants (ch.android.lib.iab.Consts) that go with the billing
// stand-in BillingService.
package ch.android.lib.iab;

public class Consts {
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	public enum ResponseCode {
		/**
		 * Only two Market response codes are here; the Market also answers with codes for
		 * unavailable service, billing or item, and errors.
		 */
		RESULT_OK, RESULT_USER_CANCELED
	}
}
