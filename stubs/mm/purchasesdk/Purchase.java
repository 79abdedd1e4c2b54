/*
 * Stand-in for the Purchase class of the MM billing SDK (mm.purchasesdk), which is
 * not available to this build. There is no billing service behind it: init finishes
 * at once and every order is answered unpaid.
 */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {

	private static final int INIT_FINISH = 100;
	private static final int ORDER_UNPAID = 401;

	private static Purchase purchase = null;

	private String appId;
	private String appKey;

	public static Purchase getInstance() {
		if (purchase == null) {
			purchase = new Purchase();
		}
		return purchase;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_FINISH:
			return "init finished";
		case ORDER_UNPAID:
			return "order not paid: no billing service";
		default:
			return "unknown code " + code;
		}
	}

	public void setAppInfo(String appId, String appKey, int type) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_FINISH);
	}

	public void order(Context context, String payCode, int num,
			String userData, boolean once, OnPurchaseListener listener) {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("AppID", appId);
		result.put("AppKey", appKey);
		result.put("Paycode", payCode);
		result.put("Num", String.valueOf(num));
		listener.onBillingFinish(ORDER_UNPAID, result);
	}
}
