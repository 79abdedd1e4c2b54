/*
 * Collects a name and a phone number behind two touch-animated buttons. One touch listener grows a
 * button on press and shrinks it on release or cancel. If the finger stayed close, it posts a
 * delayed message to the dialog's handler. The handler checks both fields and shows a toast for
 * submit, or cancels the dialog for close, which clears Constant.bDialoging through the cancel
 * listener.
 */
package cn.solrelin.game.qmcck.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.solrelin.game.qmcck.CCKApp;
import cn.solrelin.game.qmcck.R;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.common.SoundManager;

public class ConvertDialog extends Dialog {

	private EditText edt_name;
	private EditText edt_phone;

	private Context context;

	private Button btn_close;
	private Button btn_submit;

	private float fStartX = 0.0f;
	private float fStartY = 0.0f;
	private boolean bClicked = false;

	private final int MSG_CLICK_SUBMIT = 70001;
	private final int MSG_CLICK_CLOSE = 70002;

	private SoundManager sm;

	private CCKApp app;

	public ConvertDialog(Context context) {
		super(context);
	}

	/**
	 * Only this constructor sets context, sm and app. The touch listener plays sounds through sm
	 * and the toasts use context, so the buttons need a dialog built this way.
	 */
	public ConvertDialog(Context context, int theme, Handler mHandler,
			SoundManager sm) {
		super(context, theme);
		this.context = context;
		this.sm = sm;
		app = (CCKApp) this.context.getApplicationContext();

	}

	public ConvertDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_convert);

		edt_name = (EditText) findViewById(R.id.et_name);
		edt_phone = (EditText) findViewById(R.id.et_phone);

		btn_close = (Button) findViewById(R.id.btnConvertClose);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		// The tags tell the shared touch listener which button fired: 777 closes and 888 submits.
		btn_close.setTag(777);
		btn_submit.setTag(888);

		btn_submit.setOnTouchListener(mTouch);
		btn_close.setOnTouchListener(mTouch);

		this.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// The back key and the close button both cancel the dialog, so both clear the flag
				// here.
				Constant.bDialoging = false;
			}
		});
	}

	/**
	 * Built with the no-argument Handler, so messages run on the looper of the thread that
	 * constructs the dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLICK_SUBMIT: {

				String sName = edt_name.getText().toString();
				String sPhone = edt_phone.getText().toString();

				// Only empty text counts as missing, so a name made of spaces passes. Nothing is
				// done with the values beyond the toast.
				if (sName.equals("") || sPhone.equals("")) {
					Toast.makeText(context, "请把信息填写完整", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(context,
							"提交成功！", Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case MSG_CLICK_CLOSE:
				cancel();
				break;
			default:
				break;
			}
		}

	};

	private View.OnTouchListener mTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int iTag = (Integer) v.getTag();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				sm.play(0);
				fStartX = event.getX();
				fStartY = event.getY();
				bClicked = true;
				ScaleAnimation SAD = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				SAD.setDuration(50);
				SAD.setFillAfter(true);
				v.startAnimation(SAD);
			}
				break;
			case MotionEvent.ACTION_MOVE:
				// moving too far turns the press into a drag, not a click
				if ((event.getX() - fStartX) * (event.getX() - fStartX)
						+ (event.getY() - fStartY) * (event.getY() - fStartY) > 200) {
					// The squared distance is compared with 200, about 14 pixels. A move of 10 by
					// 10 gives 200 and still clicks; 11 by 10 gives 221 and does not.
					bClicked = false;
				}
				break;
			case MotionEvent.ACTION_CANCEL: {
				ScaleAnimation SAC = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				SAC.setDuration(50);
				SAC.setFillAfter(true);
				v.startAnimation(SAC);
			}
				break;
			case MotionEvent.ACTION_UP: {
				ScaleAnimation SAU = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				SAU.setDuration(50);
				SAU.setFillAfter(true);
				v.startAnimation(SAU);
				if (bClicked) {
					switch (iTag) {
					case 777:
						// Sent 55 ms later, just after the 50 ms shrink-back animation started
						// above has run.
						handler.sendEmptyMessageDelayed(MSG_CLICK_CLOSE, 55);
						break;
					case 888:
						handler.sendEmptyMessageDelayed(MSG_CLICK_SUBMIT, 55);
						break;
					default:
						break;
					}
				}
			}
				break;
			default:
				break;
			}
			// Returning false leaves the button's own touch handling in place. As a clickable view
			// it keeps claiming the gesture, so MOVE and UP still reach this listener.
			return false;
		}
	};
}
