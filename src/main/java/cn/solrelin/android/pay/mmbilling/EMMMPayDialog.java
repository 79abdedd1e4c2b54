package cn.solrelin.android.pay.mmbilling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solrelin.android.pay.common.OnLoginFinishListener;
import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.android.pay.mminenet.EMMMIntenetManager;
import cn.solrelin.game.qmcck.R;

/** 
 * @Description: 计费确认对话框，显示道具名称和价格，确定后通过 EMMMIntenetManager 支付
 */
public class EMMMPayDialog extends Dialog {

	public TextView tvMessage;
	public Button btnNo;
	private Button btnYes;

	private Context ctx;
	private int proid;
	private int univalent;
	private int iPayNum;
	private String payCode;
	private String tongjiMsg;
	private OnPayFinishListener payListener;

	public EMMMPayDialog(Context ctx, int proid, int univalent, int iPayNum,
			String name, String payCode, String tongjiMsg,
			OnPayFinishListener payListener) {
		super(ctx, R.style.Theme_billing_dialog);
		this.ctx = ctx;
		this.proid = proid;
		this.univalent = univalent;
		this.iPayNum = iPayNum;
		this.payCode = payCode;
		this.tongjiMsg = tongjiMsg;
		this.payListener = payListener;

		int iMargin = (int) (10 * ctx.getResources().getDisplayMetrics().density);
		RelativeLayout layout = new RelativeLayout(ctx);

		tvMessage = new TextView(ctx);
		tvMessage.setId(1);
		tvMessage.setGravity(Gravity.CENTER);
		tvMessage.setText(name + "\n价格：" + String.format("%.2f", univalent / 100f) + "元");
		layout.addView(tvMessage, new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		btnYes = new Button(ctx);
		btnYes.setText("确定");
		btnYes.setBackgroundResource(R.drawable.btn_yes_bg);
		RelativeLayout.LayoutParams paramsYes = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsYes.addRule(RelativeLayout.BELOW, 1);
		paramsYes.addRule(RelativeLayout.ALIGN_LEFT, 1);
		paramsYes.setMargins(0, iMargin, 0, iMargin);
		layout.addView(btnYes, paramsYes);

		btnNo = new Button(ctx);
		btnNo.setText("取消");
		btnNo.setBackgroundResource(R.drawable.btn_no_bg);
		RelativeLayout.LayoutParams paramsNo = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsNo.addRule(RelativeLayout.BELOW, 1);
		paramsNo.addRule(RelativeLayout.ALIGN_RIGHT, 1);
		paramsNo.setMargins(0, iMargin, 0, iMargin);
		layout.addView(btnNo, paramsNo);

		btnYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				pay();
			}
		});
		setContentView(layout);
	}

	private void pay() {
		EMMMIntenetManager.getInstance(ctx).pay((Activity) ctx, proid,
				univalent, payCode, iPayNum, tongjiMsg, payListener,
				new OnLoginFinishListener() {

					@Override
					public void onLoginFinish(int code) {
						// 计费初始化完成，重新下单
						pay();
					}
				});
	}
}
