/*
 * Wraps the billing SDK's Purchase object in one shared manager that holds the current order and
 * reports its result. getInstance builds the manager once, together with a purchase listener that
 * reads the manager's fields. init reads the app's meta-data and then configures and initializes
 * the SDK; the listener's init callback sets bInit. pay stores the order details, then places the
 * order or, before init has finished, runs init instead.
 */
package cn.solrelin.android.pay.mminenet;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import cn.solrelin.android.pay.common.OnLoginFinishListener;
import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.android.pay.connec.ConnecThread;
import cn.solrelin.android.pay.util.PayLog;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class EMMMIntenetManager {

	protected int proid;
	protected int univalent;
	protected String payCode;
	protected int iPayNum;

	protected boolean bInit;
	protected OnPayFinishListener payListener;
	protected OnLoginFinishListener logListener;
	protected String tongjiMsg;
	protected Context context;

	protected OnPurchaseListener onPurLis;

	public static Purchase purchase;
	
	private static EMMMIntenetManager manager = null;

	/**
	 * The context is kept only from the first call; later calls return the same manager and ignore
	 * their argument.
	 */
	public static EMMMIntenetManager getInstance(final Context context) {
		if (manager == null) {
			manager = new EMMMIntenetManager();
			manager.bInit = false;
			manager.proid = 0;
			manager.univalent = 0;
			manager.payCode = null;
			manager.iPayNum = 0;
			manager.payListener = null;
			manager.logListener = null;
			manager.context = context;
			manager.onPurLis = new OnPurchaseListener() {

				@Override
				public void onBillingFinish(int type, HashMap statusCode) {
					
					// 102, 104 and 1001 are the success codes of the billing SDK
					if (type != 102
							&& type != 104
							&& type != 1001) {
						// Any other type is a failure: the report thread gets 0 as its sixth
						// argument and the pay listener gets 0.
						ConnecThread ct = new ConnecThread(
								manager.context.getApplicationContext(),
								1003, manager.proid,
								manager.univalent, 1, 0,
								manager.tongjiMsg);
						ct.start();
						manager.payListener
								.onPayFinish(0);
					} else if (statusCode != null) {
						// A success type with a status map sends 1 to both. A success type whose
						// map is null gets no report and no callback.
						ConnecThread ct = new ConnecThread(
								manager.context.getApplicationContext(),
								1003, manager.proid,
								manager.univalent, 1, 1,
								manager.tongjiMsg);
						ct.start();
						manager.payListener
								.onPayFinish(1);
					}

				}

				@Override
				public void onUnsubscribeFinish(int arg0) {
					

				}

				@Override
				public void onQueryFinish(int arg0, HashMap arg1) {


				}

				public void onBeforeApply() {
					

				}

				public void onBeforeDownload() {
					

				}

				public void onAfterApply() {
					

				}

				public void onAfterDownload() {
					

				}

				@Override
				public void onInitFinish(int statusCode) {
					
					// bInit is set for every status code, so after any init result pay goes on to
					// place orders.
					manager.bInit = true;
					manager.logListener.onLoginFinish(8);
					
					Log.d("mmint","Init finish, status code = " + statusCode);
					
					String result = "初始化结果：" + Purchase.getReason(statusCode);
					Log.e("qq", result);

				}

			};
		}
		return manager;

	}

	public void init(Context context, OnLoginFinishListener listener) {

		// Kept on the shared manager because the init callback reports through
		// manager.logListener.
		manager.logListener = listener;
		String appid = null;
		String appkey = null;
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			PayLog.e("context.getPackageName()=="
					+ context.getPackageName());
			// MM_APP_ID goes into appkey, and MM_CHANNEL_CODE goes into appid minus its first two
			// characters, e.g. "ab1234" becomes "1234".
			appkey = bundle.getString("MM_APP_ID");
			appid = bundle.getString("MM_CHANNEL_CODE");
			appid = appid.substring(2);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		purchase = Purchase.getInstance();
		// Each SDK call has its own catch, so a failing setAppInfo still lets init run.
		try {
			purchase.setAppInfo(appid, appkey, 1);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			purchase.init(context, onPurLis);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void pay(Activity context, int proid, int univalent, String payCode,
			int iPayNum, String tongjimsg, OnPayFinishListener payListener,
			OnLoginFinishListener logListener) {
		
		// Written before ordering because the billing callback reads the product, price and
		// message from these fields.
		manager.proid = proid;
		manager.univalent = univalent;
		manager.payCode = payCode;
		manager.iPayNum = iPayNum;
		manager.payListener = payListener;
		manager.logListener = logListener;
		manager.tongjiMsg = tongjimsg;

		if (bInit) {
			PayLog.e("bInit==true---==");

			try {
				purchase.order(context, payCode, 1, "", false, onPurLis);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			// Only init runs here and no order is placed, so pay has to be called again once init
			// has finished.
			PayLog.e("bInit==false");
			init(context,logListener);
		}

	}

}
