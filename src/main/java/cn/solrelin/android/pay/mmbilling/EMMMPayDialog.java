/*
 * Confirmation dialog built entirely in code: a centred price message with confirm and cancel
 * buttons placed below it by RelativeLayout rules. The constructor stores the order details in
 * fields, and only pay reads them. Confirm dismisses the dialog first, then pay sends the stored
 * order to EMMMIntenetManager. If billing must set up first, its callback calls pay again with the
 * same fields. ctx must be an Activity, because pay casts it.
 */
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

		// Converts 10 dp to pixels; at density 2.0 this gives a 20 px margin above and below each
		// button.
		int iMargin = (int) (10 * ctx.getResources().getDisplayMetrics().density);
		RelativeLayout layout = new RelativeLayout(ctx);

		tvMessage = new TextView(ctx);
		// Id 1 is the anchor that addButton's BELOW and ALIGN rules point to, so both places must
		// change together.
		tvMessage.setId(1);
		tvMessage.setGravity(Gravity.CENTER);
		tvMessage.setTextColor(0xFF3C2814); // 深棕，浅色底上易读
		// univalent is in cents, so 650 shows as 6.50.
		tvMessage.setText(name + "\n价格：" + String.format("%.2f", univalent / 100f) + "元");
		layout.addView(tvMessage, new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		btnYes = addButton(layout, "确定", R.drawable.btn_yes_bg, RelativeLayout.ALIGN_LEFT, iMargin);
		btnNo = addButton(layout, "取消", R.drawable.btn_no_bg, RelativeLayout.ALIGN_RIGHT, iMargin);

		btnYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				pay();
			}
		});
		setContentView(layout);
	}

	/** 在信息下方加一个按钮，左对齐或右对齐 */
	private Button addButton(RelativeLayout layout, String text, int bg, int align, int iMargin) {
		Button btn = new Button(ctx);
		btn.setText(text);
		btn.setBackgroundResource(bg);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 1);
		// With ALIGN_LEFT or ALIGN_RIGHT, the button's edge lines up with that edge of the message
		// rather than with the layout.
		params.addRule(align, 1);
		params.setMargins(0, iMargin, 0, iMargin);
		layout.addView(btn, params);
		return btn;
	}

	private void pay() {
		// Throws ClassCastException unless ctx is an Activity. On a retry after setup, the
		// unchanged fields make the new order match the one the dialog showed.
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
