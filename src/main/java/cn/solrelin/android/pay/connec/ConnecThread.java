/*
 * Thread that holds the details of one payment attempt, captured by its constructor, and writes
 * them as one error-level PayLog line when run.
 */
package cn.solrelin.android.pay.connec;

import android.content.Context;

import cn.solrelin.android.pay.util.PayLog;

/** 
 * @Description: 计费统计线程，没有统计服务器的地址，只把统计信息写入日志
 */
public class ConnecThread extends Thread {

	private Context context;
	private int type;
	private int proid;
	private int univalent;
	private int num;
	private int result;
	private String tongjiMsg;

	public ConnecThread(Context context, int type, int proid, int univalent,
			int num, int result, String tongjiMsg) {
		this.context = context;
		this.type = type;
		this.proid = proid;
		this.univalent = univalent;
		this.num = num;
		this.result = result;
		this.tongjiMsg = tongjiMsg;
	}

	@Override
	public void run() {
		// context must be non-null, because getPackageName is called when the thread runs, not
		// when it is built.
		PayLog.e("pay report: package=" + context.getPackageName() + " type="
				+ type + " proid=" + proid + " univalent=" + univalent
				+ " num=" + num + " result=" + result + " msg=" + tongjiMsg);
	}
}
