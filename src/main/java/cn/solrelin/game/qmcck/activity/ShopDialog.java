/*
 * Shows the shop dialog and turns taps on its rows into purchases, guide steps or closing.
 * onCreate fills five item rows from string arrays and gives every touchable view an integer tag
 * from 250 to 256; the single touch listener reads that tag. Buy taps open PayUtil's pay dialog
 * with this dialog as the PayInterface. paySuccess then queues MSG_BUY_SOMETHING on the internal
 * handler, which raises the counters in CCKApp, updates the labels and notifies the owner's
 * mHandler. The guide with helpID 8 and the gas purchase start worker threads that call the server
 * through getData.
 */
package cn.solrelin.game.qmcck.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solrelin.game.qmcck.CCKApp;
import cn.solrelin.game.qmcck.R;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.common.HttpUtils;
import cn.solrelin.game.qmcck.common.PayInterface;
import cn.solrelin.game.qmcck.common.PayUtil;
import cn.solrelin.game.qmcck.common.SoundManager;

import java.io.IOException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDialog extends Dialog implements PayInterface {
	/**
	 * Press position and click flag, set on ACTION_DOWN and read on MOVE/UP; the one listener
	 * shares them across all tagged views.
	 */
	private float fStartX = 0;
	private float fStartY = 0;
	private boolean bClicked = false;

	/**
	 * Internal handler message whose arg1 carries the payType returned by paySuccess.
	 */
	private final int MSG_BUY_SOMETHING = 751;

	private CCKApp app;

	private Context mContext;

	/**
	 * Set only by the four-argument constructor; the close, purchase and guide paths all send to
	 * it.
	 */
	private Handler mHandler;

	private TextView tvHour;
	private TextView tvBomb;
	private TextView tvHelp;
	private TextView tvStep;
	private ImageView btnClose;

	/**
	 * Set only by the first two constructors; every accepted ACTION_DOWN calls sm.play(0).
	 */
	private SoundManager sm;

	public ShopDialog(Context context, int theme, Handler mHandler,SoundManager sm) {
		super(context, theme);
		mContext = context;
		this.mHandler = mHandler;
		this.sm=sm;
	}


	public ShopDialog(Context context, int theme,SoundManager sm) {
		super(context, theme);
		this.sm=sm;
		mContext = context;
	}
	
	public ShopDialog(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Handled by the internal handler: adds gas cards locally and reports them to the server.
	 */
	private final int MSG_BUY_GAS = 759;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_shop);
		app = (CCKApp) mContext.getApplicationContext();
		// Each of the three string arrays needs at least this many entries, and the layout needs
		// every suffixed id from 0 to 4.
		int TOTAL_ITEMS = 5;
		String[] sTitleContents = mContext.getResources().getStringArray(R.array.arr_shop_titles);
		String[] sInfoContents = mContext.getResources().getStringArray(R.array.arr_shop_infos);
		String[] sPrices = mContext.getResources().getStringArray(R.array.arr_shop_prices);

		for (int i = 0; i < TOTAL_ITEMS; i++) {
			String sTitleID = String.format("%s%d", "tv_shop_item_title_", i);
			String sTitleID1 = String.format("%s%d", "tv_shop_item_title1_", i);
			// Ids are resolved by name at runtime, e.g. "tv_shop_item_title_3" for row 3.
			int iTitleID = mContext.getResources().getIdentifier(sTitleID, "id", mContext.getPackageName());
			int iTitleID1 = mContext.getResources().getIdentifier(sTitleID1, "id", mContext.getPackageName());
			TextView tvTitle = (TextView) findViewById(iTitleID);
			
			TextView tvTitle1 = (TextView)findViewById(iTitleID1);
			
			tvTitle.setText(sTitleContents[i]);
			
			// The "1" twin of each label draws the same text as a 4-pixel stroke, giving an
			// outline.
			Paint tvtp = tvTitle1.getPaint();
			tvtp.setStyle(Paint.Style.STROKE);
			tvtp.setStrokeWidth(4f);
			tvTitle1.setText(sTitleContents[i]);
			
			String sInfoID = String.format("%s%d", "tv_shop_item_info_", i);
			int iInfoID = mContext.getResources().getIdentifier(sInfoID, "id", mContext.getPackageName());
			TextView tvInfo = (TextView) findViewById(iInfoID);
			tvInfo.setText(sInfoContents[i]);

			// ImageView
			String sBtnID = String.format("%s%d", "iv_shop_item_buy_", i);
			int iBtnID = mContext.getResources().getIdentifier(sBtnID, "id", mContext.getPackageName());
			ImageView btn = (ImageView) findViewById(iBtnID);
			// Row 0 gets tag 250 and row 4 gets 254; the touch listener maps these to payTypes 1
			// to 5.
			btn.setTag(i + 250);
			btn.setOnTouchListener(mTouch);
			// TextView
			String sPriceID = String.format("%s%d", "tv_shop_item_price_", i);
			String sPriceID1= String.format("%s%d", "tv_shop_item_price1_", i);
			int iPriceID = mContext.getResources().getIdentifier(sPriceID, "id", mContext.getPackageName());
			int iPriceID1 = mContext.getResources().getIdentifier(sPriceID1, "id", mContext.getPackageName());
			TextView tvPrice = (TextView) findViewById(iPriceID);
			TextView tvPrice1 = (TextView) findViewById(iPriceID1);
			
			tvPrice.setText(sPrices[i]);
			
			Paint tvpp = tvPrice1.getPaint();
			tvpp.setStyle(Paint.Style.STROKE);
			tvpp.setStrokeWidth(4f);
			tvPrice1.setText(sPrices[i]);
		}

		btnClose = (ImageView) findViewById(R.id.btn_dialog_shop_close);
		btnClose.setTag(255);
		btnClose.setOnTouchListener(mTouch);

		tvHour = (TextView) findViewById(R.id.tv_shop_hour);
		tvBomb = (TextView) findViewById(R.id.tv_shop_bomb);
		tvHelp = (TextView) findViewById(R.id.tv_shop_help);
		tvStep = (TextView) findViewById(R.id.tv_shop_step);

        // Tag 256 makes row 0's group touchable; ACTION_DOWN ignores it unless the helpID 8 guide
        // is active.
        findViewById(R.id.rl_shop_group_0).setTag(256);
        findViewById(R.id.rl_shop_group_0).setOnTouchListener(mTouch);
        // With gas enabled, row 0's description is replaced by the gas text.
        if(app.getGasable()){
            TextView tv0 = (TextView) findViewById(R.id.tv_shop_item_info_0);
            tv0.setText(mContext.getResources().getString(R.string.shop_gas_info));
        }

		tvHour.setText(app.getHourTimes() + "");
		tvBomb.setText(app.getBombTimes() + "");
		tvHelp.setText(app.getHelpTimes() + "");
		tvStep.setText(app.getStepTimes() + "");
		
		// Resets the global dialog flag on every dismissal, including the cancel() issued by the
		// close message.
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Constant.bDialoging = false;
			}
		});
	}

	private void buySomething(int iTag) {
		// Tag 0 maps to payType 0 and any positive tag maps to 1.
		int iPay = 0;
		if (iTag > 0) {
			iPay = 1;
		}
		PayUtil.showPayDialog(mContext, iPay, this);
	}

	private View.OnTouchListener mTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every view given this listener must carry an Integer tag, or the cast fails.
			int iTag = (Integer) v.getTag();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning false here skips the sound and animation. Outside the guide the group
				// is inert, and on guide step 0 the first buy button is locked.
				if((iTag == 256 && Constant.helpID!=8) || (iTag == 250 && Constant.helpID==8 && Constant.iGuideStep==0)){
					return false;
				}
				
				sm.play(0);
				fStartX = event.getX();
				fStartY = event.getY();
				bClicked = true;
				ScaleAnimation SAD = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				SAD.setDuration(100);
				SAD.setFillAfter(true);
				v.startAnimation(SAD);
				break;
			case MotionEvent.ACTION_MOVE:
				// Squared distance is compared with 200, about 14 pixels: a move of (10,10) gives
				// 200 and stays a click, while (11,10) gives 221 and cancels it.
				if (((event.getX() - fStartX) * (event.getX() - fStartX) + (event
						.getY() - fStartY)
						* (event.getY() - fStartY)) > 200f) {
					bClicked = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				ScaleAnimation SAU = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				SAU.setDuration(100);
				SAU.setFillAfter(true);
				v.startAnimation(SAU);
				// Only presses that never moved past the threshold act. Buy tags open the pay
				// dialog with payType tag−249 and return at once.
				if (bClicked) {
					switch (iTag) {
					case 256:
						break;
					case 255:
                        // The 110 ms delay lets the 100 ms release animation finish before the
                        // dialog is cancelled.
                        handler.sendEmptyMessageDelayed(Constant.MSG_CLOSE_SHOP, 110L);
						break;
					case 254:
						PayUtil.showPayDialog(mContext, 5, ShopDialog.this);
						return true;
					case 253:
						PayUtil.showPayDialog(mContext, 4, ShopDialog.this);
						return true;
					case 252:
						PayUtil.showPayDialog(mContext, 3, ShopDialog.this);
						return true;
					case 251:
						PayUtil.showPayDialog(mContext, 2, ShopDialog.this);
						return true;
					case 250:
						// On guide step 1 the first item is given without payment. The guide is
						// marked done, a server reload is queued through MSG_ADD_GASCARD with arg1
						// 2, and the owner is told to leave the guide.
						if(Constant.helpID==8 && Constant.iGuideStep == 1){
							app.setGuided(8);
							Message msg_add = handler.obtainMessage(Constant.MSG_ADD_GASCARD);
							msg_add.arg1=2;
							handler.sendMessageDelayed(msg_add, 110L);
							mHandler.sendEmptyMessageDelayed(Constant.MSG_GUIDE_QUIT, 110L);
				        	
							return true;
						}

                        PayUtil.showPayDialog(mContext, 1, ShopDialog.this);
						return true;
					default:
						return true;
					}

					// Reached only for tags 255 and 256. During guide step 0 a tap on the group
					// advances the guide.
					if(Constant.helpID==8 && Constant.iGuideStep==0){
						mHandler.sendEmptyMessageDelayed(Constant.MSG_GUIDE_LING, 110L);
						
					}
					
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				ScaleAnimation SAC = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				SAC.setDuration(100);
				SAC.setFillAfter(true);
				v.startAnimation(SAC);
				break;
			}
			return true;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		}
		return false;
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that builds the dialog. Worker
	 * threads post UI work back through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.MSG_CLOSE_SHOP:
                Log.e("cc", "MSG_CLICK_CLOSE");
				// Drops closes still queued from repeated taps so cancel runs once.
				handler.removeMessages(Constant.MSG_CLOSE_SHOP);
				ShopDialog.this.cancel();
				mHandler.sendEmptyMessage(Constant.MSG_CLOSE_SHOP);
				break;

			case MSG_BUY_SOMETHING:
				// Drops any further queued purchase messages, so one message is applied.
				handler.removeMessages(MSG_BUY_SOMETHING);
				int buyType = msg.arg1;
				switch (buyType) {
                    // payType 1 adds 3 to each of the four counters and 15 gas cards; for example,
                    // 2 hours become 5.
                    case 1:
                        app.setHourTimes(app.getHourTimes() + 3);
                        tvHour.setText(app.getHourTimes() + "");
                        app.setBombTimes(app.getBombTimes() + 3);
                        tvBomb.setText(app.getBombTimes() + "");
                        app.setHelpTimes(app.getHelpTimes() + 3);
                        tvHelp.setText(app.getHelpTimes() + "");
                        app.setStepTimes(app.getStepTimes() + 3);
                        tvStep.setText(app.getStepTimes() + "");
                        app.setCardSum(app.getCardSum() + 15);
                        // A bundle bought during the helpID 8 guide also ends the guide.
                        if (Constant.helpID == 8) {
                            mHandler.sendEmptyMessage(Constant.MSG_GUIDE_QUIT);
                        }
                        mHandler.sendEmptyMessage(Constant.MSG_FRESH_BOMBS);
                        mHandler.sendEmptyMessage(Constant.MSG_FRESH_HOURS);
                        mHandler.sendEmptyMessage(Constant.MSG_FRESH_HELPS);
                        mHandler.sendEmptyMessage(Constant.MSG_FRESH_STEPS);
                        break;
                    case 2://购买小时工
                        app.setHourTimes(app.getHourTimes() + 3);
                        tvHour.setText(app.getHourTimes() + "");
                        mHandler.sendEmptyMessage(Constant.MSG_FRESH_HOURS);
                        break;
                    case 3:
                        app.setBombTimes(app.getBombTimes() + 3);
                        tvBomb.setText(app.getBombTimes() + "");
                        mHandler.sendEmptyMessage(Constant.MSG_FRESH_BOMBS);
                        break;
                    case 4:
                        app.setHelpTimes(app.getHelpTimes() + 3);
                        tvHelp.setText(app.getHelpTimes() + "");
                        mHandler.sendEmptyMessage(Constant.MSG_FRESH_HELPS);
                        break;
                    case 5:
                        app.setStepTimes(app.getStepTimes() + 3);
                        tvStep.setText(app.getStepTimes() + "");
                        mHandler.sendEmptyMessage(Constant.MSG_FRESH_STEPS);
                        break;
				}

				break;
			case MSG_BUY_GAS:
				// The gas card count rises locally by 15, and the same 15 is sent to the server on
				// a worker thread.
				if(app.getGasable()) {
                    app.setCardSum(app.getCardSum() + 15);
                    new Thread(runer_buy).start();
                }
				break;
			case Constant.MSG_ADD_GASCARD:
				// guide step: reload the item data from the server
				if(msg.arg1==2){
					new Thread(runer2).start();
				}
				break;
			}

		}
	};

	Runnable runer_buy = new Runnable() {

		@Override
		public void run() {
			// The response is not read; only the request matters.
			getData(String.format("http://game.example/index.php?do=Tool.addItem&category=1&typeId=10&number=%d&device=%s", 15, app.gPhoneID));
		}
	};

	Runnable runer2 = new Runnable() {
		@Override
		public void run() {
			// Requests the player's item, roulette and feature data for guild 2, along with the
			// current star total.
			String u = String.format("http://game.example/index.php?do=Game.getInfo&device=%s&guild=%s&star=%s", app.gPhoneID, 2,
					app.getTotalXing());

			Log.e("cc", "Req -- runer2 = " + u);
			String result = getData(u);
			try {
				if (result != null) {
					JSONObject json = new JSONObject(result);
					int retcode = json.getInt("retcode");
					json.getString("retmsg");

					// A retcode of −1 leaves all state untouched.
					if (retcode != -1) {
						JSONObject js_sub = json.getJSONObject("data");
						JSONArray mArray = js_sub.optJSONArray("userItem");
						if (mArray != null) {
							for (int i = 0; i < mArray.length(); i++) {
								JSONObject obj = mArray.getJSONObject(i);
								obj.getInt("id");
								obj.getString("device");
								int category = obj.getInt("category");
								int typeId = obj.getInt("typeId");
								int number = obj.getInt("number");

								// The first item with category 1 and typeId 10 replaces the local
								// card count. The guide is marked done whenever the item array
								// exists, even with no match.
								if (category == 1 && typeId == 10) {
									app.setCardSum(number);
									break;
								}
							}
							app.setGuided(8);
						} else {
							// A missing item array resets the card count to 0.
							app.setCardSum(0);
						}

						// getJSONObject throws if a key is missing; the catch then skips every
						// field after it, which keep their old values.
						JSONObject jsonMF = js_sub.getJSONObject("userRoulette");
						int chip = jsonMF.getInt("chip");
						app.setChipSum(chip);
						int mobile = jsonMF.getInt("mobile");
						app.setFareSum(mobile);
						
						JSONObject jsonFunc = js_sub.getJSONObject("functionOpen");
						int gasCard = jsonFunc.getInt("gasCard");
						// Any gasCard value other than 1 turns gas on.
						if(gasCard!=1){
							app.setGasable();
						}
						Constant.totalStar = js_sub.getInt("totalStar");
						// −1 marks oldStar as unset, so the first successful fetch seeds it with
						// the current total.
						if(Constant.oldStar==-1){
							Constant.oldStar=Constant.totalStar;
						}
					}
				}
			} catch (JSONException e) {
                // ignore
			}
		}
	};

	/**
	 * Returns null for an empty response, a timeout or an I/O error. The error toast is posted to
	 * the handler because this runs on worker threads.
	 */
	private String getData(String path) {
		try {
			String result = HttpUtils.getJsonString(path, null, HttpUtils.METHOD_GET);
			if (result == null || "".equals(result)) {
				return null;
			}
			return result;
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "请求不能识别，稍后重试", Toast.LENGTH_SHORT).show();
				}
			});
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void paySuccess(int payType) {
		// The 110 ms delay moves the reward onto the handler thread after the pay dialog returns;
		// arg1 selects the reward case.
		Message msg_buy = handler.obtainMessage(MSG_BUY_SOMETHING);
		msg_buy.arg1 = payType;
		handler.sendMessageDelayed(msg_buy, 110L);
	}

	@Override
	public void payFailed(int payType) {
		
	}

}
