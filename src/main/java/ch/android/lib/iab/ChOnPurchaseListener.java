/*
 * Callback contract for purchase and restore outcomes: a result code, the product id and the
 * credited points.
 */
package ch.android.lib.iab;

public interface ChOnPurchaseListener {
	final int RESULT_PURCHASED = 0;
	final int RESULT_NOT_PURCHASED = 1;
	final int RESULT_REFUNDED = 2;
	//request wait timeover
	final int RESULT_TIMEOUT = 3;
	//error
	final int RESULT_ERROR = 4;
	final int RESULT_REFUND_END = 5;

	void onPurchased(int result, String productId, int point);
}
