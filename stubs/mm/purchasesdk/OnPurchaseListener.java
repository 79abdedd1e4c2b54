/*
 * Stand-in for the OnPurchaseListener callback interface of the MM billing SDK
 * (mm.purchasesdk), which is not available to this build.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {

	public void onBillingFinish(int code, HashMap result);

	public void onUnsubscribeFinish(int code);

	public void onQueryFinish(int code, HashMap result);

	public void onInitFinish(int code);
}
