/*
 * Opens the billing dialog for one purchasable item. The index picks the matching entries from
 * Constant.PRO_ID, PAY_RMB, PAY_CODE and the R.array.daoju labels, so it must be valid in all of
 * them. The dialog's finish result goes to the PayInterface target as success or failure, with a
 * toast. The No button also reports failure and closes the dialog. The single static payDialog is
 * replaced on each call.
 */
package cn.solrelin.game.qmcck.common;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.android.pay.mmbilling.EMMMPayDialog;
import cn.solrelin.game.qmcck.R;

/** 
* @ClassName: PayUtil 
* @Description: 支付工具类，添加或改变道具记录，从而计费的对话框由此初始化
 */

public class PayUtil {
	private static EMMMPayDialog payDialog;
	
	public static void showPayDialog(final Context mContext, final int mIndex,final PayInterface target) {
		payDialog = new EMMMPayDialog(mContext, Constant.PRO_ID[mIndex], 
				Constant.PAY_RMB[mIndex],0,mContext.getResources().getStringArray(R.array.daoju)[mIndex], 
				Constant.PAY_CODE[mIndex], null, new OnPayFinishListener() {
					
					@Override
					public void onPayFinish(int result) {
						// 结果 1 和 4 都按支付成功处理
						if (result == 1) {
							target.paySuccess(mIndex);
							Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
						} else if (result == 4) {
							target.paySuccess(mIndex);
							Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
						} else {
							target.payFailed(mIndex);
							Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
		// The message view is set 380 dp wide, centered, with a 45 dp top margin; for example, at
		// density 2 that is 760 px wide and 90 px down.
		float fDensity = mContext.getResources().getDisplayMetrics().density;
		LayoutParams paramsTv=new LayoutParams((int) (fDensity * 380), LayoutParams.WRAP_CONTENT);
		paramsTv.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsTv.topMargin=(int) (45 * fDensity);
		if (!payDialog.isShowing() && payDialog != null) {
			payDialog.tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			payDialog.tvMessage.setLayoutParams(paramsTv);
			payDialog.show();
		}
		// Pressing No reports failure directly rather than going through onPayFinish, so the
		// target hears about a cancelled purchase this way.
		payDialog.btnNo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				target.payFailed(mIndex);
				payDialog.dismiss();
			}
		});
	}
	
}
