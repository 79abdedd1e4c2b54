package cn.solrelin.android.pay.common;

/** 
 * @Description: 支付结果回调，1 为支付成功
 */
public interface OnPayFinishListener {

	public void onPayFinish(int result);
}
