/*
 * Callback that receives the billing setup result as a single int code.
 */
package cn.solrelin.android.pay.common;

/** 
 * @Description: 计费初始化完成回调，8 为初始化完成
 */
public interface OnLoginFinishListener {

	public void onLoginFinish(int code);
}
