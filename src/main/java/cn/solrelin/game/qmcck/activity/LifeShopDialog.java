/*
 * Shows a purchase dialog for lives. The first buy button opens PayUtil's pay dialog and passes
 * this object as the PayInterface callback. A reported success raises the app-wide life count by
 * 10 and sends message 994 to the handler supplied by the caller. The close button and the back
 * key both cancel the dialog and clear Constant.bDialoging.
 */
package cn.solrelin.game.qmcck.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.solrelin.game.qmcck.CCKApp;
import cn.solrelin.game.qmcck.R;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.common.PayInterface;
import cn.solrelin.game.qmcck.common.PayUtil;
import cn.solrelin.game.qmcck.common.SoundManager;

public class LifeShopDialog extends Dialog implements PayInterface {
	private Handler mHandler;
	private Context context;
	private SoundManager sm;
	private CCKApp app;
	private Button btn_buy1, btn_buy2, btn_close;
	int timeSecond = -1;

	public LifeShopDialog(Context context, int theme, Handler mhandler,
			SoundManager sm) {
		super(context, theme);
		this.mHandler = mhandler;
		this.context = context;
		this.sm = sm;
		// The application object holds the life count that the click handler reads and paySuccess
		// writes.
		app = ((CCKApp) this.context.getApplicationContext());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lifeshop);
		btn_buy1 = (Button) findViewById(R.id.buy1);
		btn_buy2 = (Button) findViewById(R.id.buy2);
		btn_buy1.setOnClickListener(mOnClick);
		btn_buy2.setOnClickListener(mOnClick);
		btn_close = (Button) findViewById(R.id.btn_store_close);
		btn_close.setOnClickListener(mOnClick);
	};

	private View.OnClickListener mOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every click plays sound 0 before the button is matched, even when the click then
			// does nothing.
			sm.play(0);
			switch (v.getId()) {
			case R.id.btn_store_close:
				cancel();
				Constant.bDialoging = false;
				break;
			case R.id.buy1:
				// At 300 lives or more the purchase is refused with a max-lives toast, before any
				// pay dialog opens.
				if (app.getLives() >= 300) {
					Toast.makeText(context, "已经最大生命", Toast.LENGTH_LONG).show();
					break;
				}
				PayUtil.showPayDialog(context, 0, LifeShopDialog.this);
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like the close button and consumed. Menu and search are swallowed. Any
		// other key returns false and stays unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			Constant.bDialoging = false;
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}

	@Override
	public void paySuccess(int payId) {
		// Reads the count, adds 10 and writes it back, then notifies the constructor's handler
		// with message 994.
		app.setLives(app.getLives() + 10);
		mHandler.sendEmptyMessage(994);
	}

	@Override
	public void payFailed(int payId) {

	}
}
