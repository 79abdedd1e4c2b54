/*
 * Lazily created singleton whose init passes the activity to EMMMIntenetManager and only logs the
 * completion code it gets back.
 */
package cn.solrelin.android.pay.mmbilling;

import android.app.Activity;

import cn.solrelin.android.pay.common.OnLoginFinishListener;
import cn.solrelin.android.pay.mminenet.EMMMIntenetManager;
import cn.solrelin.android.pay.util.PayLog;

/** 
 * @Description: 计费初始化，交给 EMMMIntenetManager 完成
 */
public class EMMMBillingManager {

	private static EMMMBillingManager manager = null;

	public static EMMMBillingManager getInstance() {
		if (manager == null) {
			manager = new EMMMBillingManager();
		}
		return manager;
	}

	public void init(Activity activity) {
		EMMMIntenetManager.getInstance(activity).init(activity,
				new OnLoginFinishListener() {

					@Override
					public void onLoginFinish(int code) {
						// Callers of init get no signal here; the code only reaches the log.
						PayLog.e("init finish, code = " + code);
					}
				});
	}
}
