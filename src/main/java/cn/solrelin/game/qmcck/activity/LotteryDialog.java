/*
 * Runs a lottery wheel dialog that spins against a game server and shows card, model-chip and fare
 * counts. Touches on tagged views go through one listener that turns a finished tap into a message
 * for the dialog's own handler, and all view updates happen in that handler. A spin runs MyThread
 * on a worker thread; the server's id comes back as MSG_ARROW_ALONG, which rotates the arrow and,
 * 3000 ms later, MSG_LOTTERY_MOVE shows the prize and starts runer. runer re-reads counts into app
 * and always ends by posting MSG_CHECK_CONVERT, which redraws buttons, the model grid and digit
 * images. bClickable blocks a second spin until a result or failure comes back.
 */
package cn.solrelin.game.qmcck.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solrelin.game.qmcck.CCKApp;
import cn.solrelin.game.qmcck.R;
import cn.solrelin.game.qmcck.adapter.ModelAdapter;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.common.HttpUtils;
import cn.solrelin.game.qmcck.common.SoundManager;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app, sm and mHandler are read by the touch listener, the handler and onKeyDown, and only the
 * four-argument constructor sets them.
 */
public class LotteryDialog extends Dialog {
	public LotteryDialog(Context context) {
		super(context);
		mContext = context;
	}

	public LotteryDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * Besides storing its collaborators, this constructor resets the model grid to 30 unlit cells
	 * before onCreate binds the grid.
	 */
	public LotteryDialog(Context context, int theme, Handler handler,
			SoundManager sm) {
		super(context, theme);

		mHandler = handler;
		mContext = context;
		this.sm = sm;

		// Builds "0,0,...,0": 30 zeros joined by 29 commas, one entry per model cell, where "0" is
		// unlit and "1" is lit.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 30; i++) {
			sb.append("0");
			if (i < 29)
				sb.append(",");
		}
		sModelState = sb.toString();
		// Constant.mList is the same list given to ModelAdapter in onCreate, so it is cleared and
		// refilled here rather than replaced.
		Constant.mList.clear();

		String[] arrModels = sModelState.split(",");
		for (int i = 0; i < arrModels.length; i++) {
			Constant.mList.add(arrModels[i]);
		}

		// The application context must be a CCKApp, or this cast throws ClassCastException.
		app = (CCKApp) context.getApplicationContext();
	}

	private CCKApp app;
	private Dialog lotteryShop;
	private Context mContext;
	private GridView gd;
	private Handler mHandler;
	private TextView tvResult;
	private SoundManager sm;
	private ModelAdapter madp;
	/**
	 * Last result code from the server, stored by MSG_ARROW_ALONG and read again by
	 * MSG_LOTTERY_MOVE after the 3000 ms spin delay.
	 */
	private int arrowRote;
	RelativeLayout rl;
	private TextView tv_lottery_info;
	private RelativeLayout rl_lottery_tip;
	private TextView tv_lottery_info1;

	/**
	 * Digit drawables indexed by value 0 to 9, used by lotteryCaNumber for the card count.
	 */
	private int[] caNumber = { R.drawable.img_lottery_num0,
			R.drawable.img_lottery_num1, R.drawable.img_lottery_num2,
			R.drawable.img_lottery_num3, R.drawable.img_lottery_num4,
			R.drawable.img_lottery_num5, R.drawable.img_lottery_num6,
			R.drawable.img_lottery_num7, R.drawable.img_lottery_num8,
			R.drawable.img_lottery_num9, };

	/**
	 * Message codes handled by handler for server replies and animation steps.
	 */
	private final int MSG_INFO_FALSE = 2000;
	private final int MSG_ARROW_ALONG = 3000;
	private final int MSG_LOTTERY_MOVE = 4000;
	private final int MSG_LOTTERY_FRESH = 7000;
	private final int MSG_INFO_UNAVI = 8000;

	/**
	 * True while no spin is in progress; MyThread clears it at the start of a request, and failure
	 * messages, getData errors and MSG_LOTTERY_MOVE set it back.
	 */
	private boolean bClickable;

	/**
	 * Touch-down position, compared on ACTION_MOVE to tell a tap from a drag.
	 */
	private float fStartX = 0;
	private float fStartY = 0;

	/**
	 * Stays true from ACTION_DOWN until the finger moves past the drag threshold; ACTION_UP acts
	 * only while it is true.
	 */
	private boolean bClicked = false;

	/**
	 * Message codes sent from touch taps; the tags 601 to 607 on the views choose among them.
	 */
	private final int MSG_CLICK_GO = 650;
	private final int MSG_CLICK_BACK = 651;
	private final int MSG_CLICK_SHOP = 652;
	private final int MSG_CLICK_CONVERT_MODEL = 653;
	private final int MSG_CLICK_CONVERT_BILL = 654;
	private final int MSG_CLICK_SHOP_BACK = 655;
	private final int MSG_CLICK_SHOP_BUY = 656;
	private final int MSG_CHECK_CONVERT = 657;
	private final int MSG_GUIDE_COVER = 658;
	private final int MSG_RESULT_DISS = 659;

	/** 抽奖按钮 */
	private ImageView btnLotteryGo1;
	/** 返回按钮 */
	private ImageView imgLotteryBack;
	/** 加油卡商店按钮 */
	private ImageView imgLotteryCardShop;
	/** 加油卡张数的百位、十位和个位 */
	private ImageView tvLotteryCardNum1, tvLotteryCardNum2, tvLotteryCardNum3;
	/** 模型兑换按钮 */
	private Button btnConvertModel;
	/** 话费兑换按钮 */
	private Button btnConvertBill;
	/** 模型已达到数量 */
	private TextView tvModelNum;
	/** 背景图上模型块上的数字 */
	private TextView tvModelNum1;
	/** 抽奖箭头 */
	private ImageView imgLotteryArrow;

	/** 加油卡商店，返回按钮 */
	private ImageView lotteryshopBack;
	/** 加油卡商店，购买按钮 */
	private ImageView btnlotteryShop;

	private ConvertDialog dialog_convert;
	/** 话费个位、十位、百位 */
	private ImageView ivLotteryFare1, ivLotteryFare2, ivLotteryFare3;
	/** 转盘上的奖品图 */
	private ImageView imgLottery_0, imgLottery_1, imgLottery_10;
	private ImageView imgLottery_3, imgLottery_4, imgLottery_6;
	private ImageView imgLottery_7, imgLottery_9;
	/**
	 * 触摸事件总控
	 */
	private View.OnTouchListener mTouch = new View.OnTouchListener() {

		// One listener serves every tagged button: it scales the view up on press, back on release
		// or cancel, and on release posts the message matching the view's tag.
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Every view given this listener gets an Integer tag first, in onCreate or
			// lotteryDialog, so the unboxing here has a value.
			int iTag = (Integer) v.getTag();

			switch (event.getAction()) {

			// setFillAfter keeps the 1.1x scale on screen until the release animation scales it
			// back.
			case MotionEvent.ACTION_DOWN:
				// 出现音效
				sm.play(0);
				fStartX = event.getX();
				fStartY = event.getY();
				bClicked = true;
				ScaleAnimation SAD = new ScaleAnimation(1, 1.1f, 1, 1.1f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				SAD.setDuration(100);
				SAD.setFillAfter(true);
				v.startAnimation(SAD);
				break;

			// The release animation runs whether or not the tap counts; only a tap that stayed
			// within the drag threshold posts a message.
			case MotionEvent.ACTION_UP:
				ScaleAnimation SAU = new ScaleAnimation(1.1f, 1, 1.1f, 1,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				SAU.setDuration(100);
				SAU.setFillAfter(true);
				v.startAnimation(SAU);
				if (bClicked) {
					switch (iTag) {
					case 601:
						handler.sendEmptyMessage(MSG_CLICK_GO);
						break;
					case 602:
						handler.sendEmptyMessage(MSG_CLICK_BACK);
						break;
					case 603:
						handler.sendEmptyMessage(MSG_CLICK_SHOP);
						break;
					case 604:
						handler.sendEmptyMessage(MSG_CLICK_SHOP_BACK);
						break;
					case 605:
						handler.sendEmptyMessage(MSG_CLICK_SHOP_BUY);
						break;
					case 606:
						// Conversion taps do nothing below 30 chips or 60 fare, the same limits
						// MSG_CHECK_CONVERT uses to light the two buttons.
						if (app.getChipSum() >= 30)
							handler.sendEmptyMessage(MSG_CLICK_CONVERT_MODEL);
						break;
					case 607:
						if (app.getFareSum() >= 60)
							handler.sendEmptyMessage(MSG_CLICK_CONVERT_BILL);
						break;
					}
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				ScaleAnimation SAC = new ScaleAnimation(1.1f, 1, 1.1f, 1,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				SAC.setDuration(100);
				SAC.setFillAfter(true);
				v.startAnimation(SAC);
				break;

			case MotionEvent.ACTION_MOVE:
				float offX = event.getX() - fStartX;
				float offY = event.getY() - fStartY;
				// Squared distance avoids a square root; 200 means about 14.1 px. For example a
				// move of 10 px across and 11 px down gives 100 + 121 = 221 > 200, so the release
				// is not treated as a tap.
				if (offX * offX + offY * offY > 200) {
					bClicked = false;
				}
				break;
			}
			// Returning true consumes the whole gesture, so the view keeps receiving MOVE and UP
			// events after DOWN.
			return true;
		}
	};

	/**
	 * Screen positions of rl, the model-conversion button and the bill-conversion button, filled
	 * in by lotteryMove.
	 */
	private int[] location0 = new int[2];
	private int[] location1 = new int[2];
	private int[] location2 = new int[2];

	/**
	 * Digit drawables indexed 0 to 9 for the fare count shown by setFareNumber.
	 */
	private int[] imgMath1 = { R.drawable.img_start_number0,
			R.drawable.img_start_number1, R.drawable.img_start_number2,
			R.drawable.img_start_number3, R.drawable.img_start_number4,
			R.drawable.img_start_number5, R.drawable.img_start_number6,
			R.drawable.img_start_number7, R.drawable.img_start_number8,
			R.drawable.img_start_number9 };

	/**
	 * Comma-joined "0"/"1" state of the 30 model cells, kept in step with Constant.mList;
	 * setModelState counts its lit cells to decide what to change.
	 */
	private String sModelState = "";

	/** 从服务器刷新加油卡、模型和话费数量 */
	Runnable runer = new Runnable() {
		// Runs on a worker thread. It fetches the user's items and roulette totals, writes them
		// into app, and posts MSG_CHECK_CONVERT even when the request or parsing fails, so the
		// display always redraws from whatever app holds.
		@Override
		public void run() {
			// The request carries the device id, a guild value of 0 and the star total from app.
			String uri = String
					.format("http://game.example/index.php?do=Game.getInfo&device=%s&guild=%s&star=%s",
							app.gPhoneID, 0, app.getTotalXing());
			Log.e("cc", "Req -- runer = " + uri);
			String string = getData(uri);
			// getData returns null on network errors and on an empty body; parsing is skipped
			// then.
			if (string != null) {
				try {
					JSONObject jsonObject = new JSONObject(string);
					int retcode = jsonObject.getInt("retcode");
					jsonObject.getString("retmsg");
					// A retcode of -1 leaves every stored count unchanged.
					if (retcode != -1) {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						JSONArray jsonArray = jsonData.optJSONArray("userItem");
						if (jsonArray != null) {
							// Only the first entry with category 1 and typeId 10 sets the card
							// count. If the array is present but has no such entry, the count
							// stays unchanged; if the array is missing, the count becomes 0.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jObject = jsonArray.getJSONObject(i);
								jObject.getInt("id");
								jObject.getString("device");
								int category = jObject.getInt("category");
								int typeId = jObject.getInt("typeId");
								int number = jObject.getInt("number");
								// 加油卡
								if (category == 1 && typeId == 10) {
									app.setCardSum(number);
									break;
								}
							}
						} else {
							app.setCardSum(0);
						}
						// Chip and mobile totals drive the model grid and fare digits redrawn by
						// MSG_CHECK_CONVERT.
						JSONObject jsonMF = jsonData.getJSONObject("userRoulette");
						int chip = jsonMF.getInt("chip");
						app.setChipSum(chip);
						int mobile = jsonMF.getInt("mobile");
						app.setFareSum(mobile);
						JSONObject jsonFunc = jsonData.getJSONObject("functionOpen");
						int gasCard = jsonFunc.getInt("gasCard");
						// Any gasCard value other than 1 calls setGasable on app.
						if (gasCard != 1) {
							app.setGasable();
						}
					}
				} catch (JSONException e1) {
				}
			}
			// Posted so the view updates run on the handler's thread instead of this worker.
			handler.sendEmptyMessage(MSG_CHECK_CONVERT);
		}
	};

	/**
	 * Bound to the thread that built the dialog; worker threads post here, and every view change
	 * in this class runs through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLICK_GO:// 抽奖按钮，抽奖
				// Drops any repeat of this message queued by quick taps so one spin request goes
				// out.
				handler.removeMessages(MSG_CLICK_GO);
				// getNetState already shows the network tip when offline; the else branch below
				// then shows it again and ends guide step 7.
				if (getNetState()) {
					// A spin starts only when none is running. During guide step 7 (helpID 7) it
					// also needs more than 10 cards; otherwise the wait_for_result tip shows.
					if (bClickable
							&& ((Constant.helpID == 7 && app.getCardSum() > 10) || Constant.helpID != 7)) {
						// Clearing the animation drops the fill-after rotation, so the arrow
						// starts from its resting angle.
						imgLotteryArrow.clearAnimation();
						Log.i("MSG", "app.getCardSum() = " + app.getCardSum());
						app.getCardSum();
						// MyThread clears bClickable itself before its request.
						MyThread thread = new MyThread();
						new Thread(thread).start();
						if (Constant.helpID == 7) {
							mHandler.sendEmptyMessage(Constant.MSG_GUIDE_ZHUAN);
						}
					} else {
						// Tip pattern used throughout: cancel any pending hide, show the tip with
						// the text in both text views, and hide it after 1000 ms, so the newest
						// tip gets its full time.
						handler.removeMessages(MSG_RESULT_DISS);
						String sTip = mContext
								.getResources()
								.getString(
										mContext.getResources()
												.getIdentifier(
														"wait_for_result",
														"string",
														mContext.getPackageName()));
						rl_lottery_tip.setVisibility(View.VISIBLE);
						tv_lottery_info.setText(sTip);
						tv_lottery_info1.setText(sTip);
						handler.sendEmptyMessageDelayed(MSG_RESULT_DISS, 1000);
					}
				} else {
					handler.removeMessages(MSG_RESULT_DISS);
					String sTip = mContext
							.getResources()
							.getString(
									mContext.getResources()
											.getIdentifier("network_err",
													"string",
													mContext.getPackageName()));
					rl_lottery_tip.setVisibility(View.VISIBLE);
					tv_lottery_info.setText(sTip);
					tv_lottery_info1.setText(sTip);
					handler.sendEmptyMessageDelayed(MSG_RESULT_DISS, 1000);
					if (Constant.helpID == 7) {
						mHandler.sendEmptyMessage(Constant.MSG_GUIDE_OVER);
					}
				}
				break;
			// Closing is ignored while a spin is running.
			case MSG_CLICK_BACK:// 返回按钮，关闭
				handler.removeMessages(MSG_CLICK_BACK);
				if (bClickable && LotteryDialog.this != null) {
					LotteryDialog.this.cancel();
				}
				break;
			// The card shop opens only when no spin is running; otherwise the wait tip shows.
			case MSG_CLICK_SHOP:
				handler.removeMessages(MSG_CLICK_SHOP);
				if (bClickable) {
					lotteryDialog(); // 加油卡商店
				} else {
					handler.removeMessages(MSG_RESULT_DISS);
					String sTip = mContext
							.getResources()
							.getString(
									mContext.getResources()
											.getIdentifier("wait_for_result",
													"string",
													mContext.getPackageName()));
					rl_lottery_tip.setVisibility(View.VISIBLE);
					tv_lottery_info.setText(sTip);
					tv_lottery_info1.setText(sTip);
					handler.sendEmptyMessageDelayed(MSG_RESULT_DISS, 1000);
				}
				break;
			case MSG_CLICK_SHOP_BACK:// 加油卡商店，返回按钮
				handler.removeMessages(MSG_CLICK_SHOP_BACK);
				// The field is set to null so a later shop tap builds a new dialog.
				lotteryShop.cancel();
				lotteryShop = null;
				break;
			case MSG_CLICK_SHOP_BUY:// 加油卡商店，购买按钮
				handler.removeMessages(MSG_CLICK_SHOP_BUY);
				// Counts of 300 or more refuse the purchase; otherwise runer re-reads counts from
				// the server and a success toast shows.
				if (app.getCardSum() >= 300) {
					Toast.makeText(mContext, "加油卡已达到最大数量", Toast.LENGTH_SHORT)
							.show();
				} else {
					new Thread(runer).start(); // 刷新数量
					Toast.makeText(mContext, "购买成功", Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_CLICK_CONVERT_MODEL:// 模型兑换
				handler.removeMessages(MSG_CLICK_CONVERT_MODEL);
				// A new ConvertDialog is built on each tap and shares mHandler and sm with this
				// dialog.
				dialog_convert = new ConvertDialog(mContext, R.style.dialog_common,
						mHandler, sm);
				if (dialog_convert != null && !dialog_convert.isShowing())
					dialog_convert.show();
				break;
			case MSG_CLICK_CONVERT_BILL:// 话费兑换
				handler.removeMessages(MSG_CLICK_CONVERT_BILL);
				dialog_convert = new ConvertDialog(mContext, R.style.dialog_common,
						mHandler, sm);
				if (dialog_convert != null && !dialog_convert.isShowing())
					dialog_convert.show();
				break;
			// Posted with a delay by every tip path to hide the tip again.
			case MSG_RESULT_DISS:
				rl_lottery_tip.setVisibility(View.GONE);
				break;
			// Posted by MyThread when the reply is missing or unreadable: spins are allowed again,
			// Constant.bInterrupted is set, guide step 7 ends and the network tip shows.
			case MSG_INFO_FALSE:
				bClicked = false;
				bClickable = true;
				Constant.bInterrupted = true;
				if (Constant.helpID == 7) {
					mHandler.sendEmptyMessage(Constant.MSG_GUIDE_OVER);
				}
				handler.removeMessages(MSG_RESULT_DISS);
				String sTip = mContext
						.getResources()
						.getString(
								mContext.getResources().getIdentifier(
										"network_err", "string",
										mContext.getPackageName()));
				rl_lottery_tip.setVisibility(View.VISIBLE);
				tv_lottery_info.setText(sTip);
				tv_lottery_info1.setText(sTip);
				handler.sendEmptyMessageDelayed(MSG_RESULT_DISS, 1000);
				break;
			// Posted when the server answers retcode -1; same reset as MSG_INFO_FALSE but with the
			// lottery_denied text.
			case MSG_INFO_UNAVI:
				bClicked = false;
				bClickable = true;
				Constant.bInterrupted = true;
				if (Constant.helpID == 7) {
					mHandler.sendEmptyMessage(Constant.MSG_GUIDE_OVER);
				}
				handler.removeMessages(MSG_RESULT_DISS);
				String sInfo_ubi = mContext
						.getResources()
						.getString(
								mContext.getResources().getIdentifier(
										"lottery_denied", "string",
										mContext.getPackageName()));
				rl_lottery_tip.setVisibility(View.VISIBLE);
				tv_lottery_info.setText(sInfo_ubi);
				tv_lottery_info1.setText(sInfo_ubi);
				handler.sendEmptyMessageDelayed(MSG_RESULT_DISS, 1000);
				break;
			// arg1 is the server's prize id: 1xx and 2xx are two prize kinds, 3xx are tools and
			// 401 is the remaining slot. Each maps to wheel slot 3 × (last digit − 1) plus 1 for
			// 1xx, 0 for 2xx or 2 for 3xx; for example 203 gives 3 × 2 + 0 = 6.
			case MSG_ARROW_ALONG:
				Constant.bInterrupted = false;
				arrowRote = msg.arg1;
				// An id of 0 shows the network tip and then falls into the default branch below.
				if (arrowRote == 0) {
					if (Constant.helpID == 7) {
						mHandler.sendEmptyMessage(Constant.MSG_GUIDE_OVER);
					}
					handler.removeMessages(MSG_RESULT_DISS);
					String sNetErr = mContext
							.getResources()
							.getString(
									mContext.getResources().getIdentifier(
											"network_err", "string",
											mContext.getPackageName()));
					rl_lottery_tip.setVisibility(View.VISIBLE);
					tv_lottery_info.setText(sNetErr);
					tv_lottery_info1.setText(sNetErr);
					handler.sendEmptyMessageDelayed(MSG_RESULT_DISS, 1000);
				}
				switch (arrowRote) {
				case 101:
					arrowRotete(1);
					break;
				case 102:
					arrowRotete(4);
					break;
				case 103:
					arrowRotete(7);
					break;
				case 104:
					arrowRotete(10);
					break;
				case 201:
					arrowRotete(0);
					break;
				case 202:
					arrowRotete(3);
					break;
				case 203:
					arrowRotete(6);
					break;
				case 204:
					arrowRotete(9);
					break;
				case 301:
					arrowRotete(2);
					break;
				case 302:
					arrowRotete(5);
					break;
				case 303:
					arrowRotete(8);
					break;
				case 304:
					arrowRotete(11);
					break;
				case 401:
					arrowRotete(12);
					break;
				// Unknown ids, including 0, re-enable spins without any animation, so
				// MSG_LOTTERY_MOVE is never scheduled for them.
				default:
					bClickable = true;
					break;
				}
				break;
			// Runs 3000 ms after the arrow starts, when it stops. It refreshes counts from the
			// server, flies the prize image for 1xx/2xx ids, adds one use of a tool for 3xx ids,
			// and does nothing extra for 401.
			case MSG_LOTTERY_MOVE:
				new Thread(runer).start();
				if (arrowRote == 103) {
					lotteryMove(imgLottery_7, 7);
				} else if (arrowRote == 104) {
					lotteryMove(imgLottery_10, 10);
				} else if (arrowRote == 102) {
					lotteryMove(imgLottery_4, 4);
				} else if (arrowRote == 101) {
					lotteryMove(imgLottery_1, 1);
				} else if (arrowRote == 203) {
					lotteryMove(imgLottery_6, 6);
				} else if (arrowRote == 204) {
					lotteryMove(imgLottery_9, 9);
				} else if (arrowRote == 202) {
					lotteryMove(imgLottery_3, 3);
				} else if (arrowRote == 201) {
					lotteryMove(imgLottery_0, 0);
				} else if (arrowRote == 301) {
					lotteryTools(2);
				} else if (arrowRote == 302) {
					lotteryTools(5);
				} else if (arrowRote == 303) {
					lotteryTools(8);
				} else if (arrowRote == 304) {
					lotteryTools(11);
				} else if (arrowRote == 401) {
					lotteryTools(12);
				}
				// Splits the id, e.g. 302 gives sort 3 and index 2.
				int sort = arrowRote / 100;
				int index = arrowRote % 10;
				String tv_result = "";
				String gongxiHead = "";
				String[] gongxiName;
				switch (sort) {
				case 1:
					gongxiHead = mContext.getResources().getString(
							R.string.lottery_models_fares);
					gongxiName = mContext.getResources().getStringArray(
							R.array.arr_lottery_models);
					// 1xx and 2xx ids count from 1, so index − 1 picks the array entry; 3xx ids
					// use index directly into arr_shop_titles with "×3" removed.
					tv_result = gongxiHead + gongxiName[index - 1];
					break;
				case 2:
					gongxiHead = mContext.getResources().getString(
							R.string.lottery_models_fares);
					gongxiName = mContext.getResources().getStringArray(
							R.array.arr_lottery_fares);
					tv_result = gongxiHead + gongxiName[index - 1];
					break;
				case 3:
					gongxiHead = mContext.getResources().getString(
							R.string.lottery_tools);
					gongxiName = mContext.getResources().getStringArray(
							R.array.arr_shop_titles);
					tv_result = gongxiHead
							+ gongxiName[index].replace("×3", "");
					break;
				case 4:
					tv_result = mContext.getResources().getString(
							R.string.lottery_empty);
					break;
				}
				handler.removeMessages(MSG_RESULT_DISS);
				rl_lottery_tip.setVisibility(View.VISIBLE);
				tv_lottery_info.setText(tv_result);
				tv_lottery_info1.setText(tv_result);
				// Result tips stay for 1500 ms, longer than the 1000 ms error tips.
				handler.sendEmptyMessageDelayed(MSG_RESULT_DISS, 1500);
				// In guide step 7 the outer handler receives the result text in msg.obj.
				if (Constant.helpID == 7) {
					Message msg2 = mHandler.obtainMessage(Constant.MSG_GUIDE_FIVE);
					msg2.obj = tv_result;
					mHandler.sendMessage(msg2);
				}
				// Spins re-enable here although the fly-away animation may still be running.
				bClickable = true;
				break;
			// Posted when a fly-away animation ends, so counts are read again after the image
			// reaches its button.
			case MSG_LOTTERY_FRESH:
				new Thread(runer).start();
				break;
			// Redraws from app's counts. A button lights at or above its limit (30 chips, 60
			// fare), while its tip shows only when the count equals the limit exactly.
			case MSG_CHECK_CONVERT:
				int iChipSum_model = app.getChipSum();
				if (iChipSum_model < 30) {
					btnConvertModel
							.setBackgroundResource(R.drawable.btn_expiry_off);
				} else if (iChipSum_model >= 30) {
					if (iChipSum_model == 30) {
						handler.removeMessages(MSG_RESULT_DISS);
						String sConvert_model = mContext
								.getResources()
								.getString(
										mContext.getResources()
												.getIdentifier(
														"convertable_model",
														"string",
														mContext.getPackageName()));
						rl_lottery_tip.setVisibility(View.VISIBLE);
						tv_lottery_info.setText(sConvert_model);
						tv_lottery_info1.setText(sConvert_model);
						handler.sendEmptyMessageDelayed(MSG_RESULT_DISS, 1500);
					}
					btnConvertModel
							.setBackgroundResource(R.drawable.btn_expiry_on);
				}

				if (app.getFareSum() < 60) {
					btnConvertBill
							.setBackgroundResource(R.drawable.btn_expiry_off);
				} else if (app.getFareSum() >= 60) {
					if (app.getFareSum() == 60) {
						handler.removeMessages(MSG_RESULT_DISS);
						String sConvert_fare = mContext
								.getResources()
								.getString(
										mContext.getResources().getIdentifier(
												"convertable_fare", "string",
												mContext.getPackageName()));
						rl_lottery_tip.setVisibility(View.VISIBLE);
						tv_lottery_info.setText(sConvert_fare);
						tv_lottery_info1.setText(sConvert_fare);
						handler.sendEmptyMessageDelayed(MSG_RESULT_DISS, 1500);
					}
					btnConvertBill
							.setBackgroundResource(R.drawable.btn_expiry_on);
				}
				// Runs last, after the buttons, so grid and digit images reflect the same counts
				// just checked.
				setModelState(iChipSum_model);
				setFareNumber(app.getFareSum());
				lotteryCaNumber(app.getCardSum());
				break;
			}
		}
	};

	/**
	 * Inflates the layout, binds the grid to Constant.mList and wires every tapped view to mTouch
	 * by tag.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_lottery);

		gd = (GridView) findViewById(R.id.dialog_lottery_gd);
		madp = new ModelAdapter(mContext, Constant.mList);
		gd.setAdapter(madp);
		gd.setScrollContainer(false);
		gd.setPadding(0, 0, 0, 0);
		// A transparent selector and zero spacing keep the grid free of press highlights and gaps.
		gd.setSelector(new ColorDrawable(0));
		gd.setHorizontalSpacing(0);
		gd.setVerticalSpacing(0);

		// Spins are allowed from the first show.
		bClickable = true;

		imgLotteryBack = (ImageView) findViewById(R.id.imgLotteryBack);
		btnConvertModel = (Button) findViewById(R.id.btnConvertModel);
		btnConvertBill = (Button) findViewById(R.id.btnConvertBill);
		tvModelNum = (TextView) findViewById(R.id.tvModelNum);

		tvModelNum1 = (TextView) findViewById(R.id.tvModelNum1);
		// STROKE style draws this text as an outline 4 px wide.
		Paint modelPt = tvModelNum1.getPaint();
		modelPt.setStyle(Paint.Style.STROKE);
		modelPt.setStrokeWidth(4);

		ivLotteryFare1 = (ImageView) findViewById(R.id.dialog_lottery_fare1);
		ivLotteryFare2 = (ImageView) findViewById(R.id.dialog_lottery_fare2);
		ivLotteryFare3 = (ImageView) findViewById(R.id.dialog_lottery_fare3);

		tvLotteryCardNum1 = (ImageView) findViewById(R.id.tvLotteryCardNum1);
		tvLotteryCardNum2 = (ImageView) findViewById(R.id.tvLotteryCardNum2);
		tvLotteryCardNum3 = (ImageView) findViewById(R.id.tvLotteryCardNum3);

		// Posted, not called, so it runs after onCreate has found the tip views and buttons below
		// that the handler uses.
		handler.sendEmptyMessage(MSG_CHECK_CONVERT);

		imgLotteryCardShop = (ImageView) findViewById(R.id.imgLotteryCardShop);
		imgLotteryArrow = (ImageView) findViewById(R.id.imgLotteryArrow);

		btnLotteryGo1 = (ImageView) findViewById(R.id.btnLotteryGo1);
		imgLottery_0 = (ImageView) findViewById(R.id.imgLottery_0);
		imgLottery_1 = (ImageView) findViewById(R.id.imgLottery_1);
		imgLottery_3 = (ImageView) findViewById(R.id.imgLottery_3);
		imgLottery_4 = (ImageView) findViewById(R.id.imgLottery_4);
		imgLottery_6 = (ImageView) findViewById(R.id.imgLottery_6);
		imgLottery_7 = (ImageView) findViewById(R.id.imgLottery_7);
		imgLottery_9 = (ImageView) findViewById(R.id.imgLottery_9);
		imgLottery_10 = (ImageView) findViewById(R.id.imgLottery_10);
		// Tags 601 to 607 are the values mTouch switches on; 604 and 605 are set on the shop
		// dialog's buttons.
		btnLotteryGo1.setTag(601);
		btnLotteryGo1.setOnTouchListener(mTouch);
		imgLotteryBack.setTag(602);
		imgLotteryBack.setOnTouchListener(mTouch);
		imgLotteryCardShop.setTag(603);
		imgLotteryCardShop.setOnTouchListener(mTouch);
		btnConvertModel.setTag(606);
		btnConvertModel.setOnTouchListener(mTouch);
		btnConvertBill.setTag(607);
		btnConvertBill.setOnTouchListener(mTouch);

		rl = (RelativeLayout) findViewById(R.id.rl_dialog_content);

		tvResult = (TextView) findViewById(R.id.tv_Lottery_gongxi);

		// Constant.bDialoging is cleared on any dismissal, including cancel from the back button.
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Constant.bDialoging = false;
			}
		});

		tv_lottery_info = (TextView) findViewById(R.id.tv_lottery_info);
		Paint tvLI = tv_lottery_info.getPaint();
		tvLI.setStyle(Paint.Style.STROKE);
		tvLI.setStrokeWidth(4);
		tv_lottery_info1 = (TextView) findViewById(R.id.tv_lottery_info1);
		rl_lottery_tip = (RelativeLayout) findViewById(R.id.rl_lottery_tip);

		Log.e("cc", "app.gPhoneID = " + app.gPhoneID);

	}

	/** 抽奖箭头转动 */
	private void arrowRotete(int rote) {
		// The arrow turns two full turns plus slot × 27.69°, about 360/13, one of 13 slots
		// numbered 0 to 12, pivoting at its bottom centre. For slot 6: 720 + (int) 166.14 = 886°.
		RotateAnimation lotteryAi = new RotateAnimation(0, 2 * 360
				+ (int) (rote * 27.69), Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		lotteryAi.setDuration(3000);
		lotteryAi.setInterpolator(new DecelerateInterpolator());
		// Keeps the final angle after the animation ends, until MSG_CLICK_GO clears it.
		lotteryAi.setFillAfter(true);
		imgLotteryArrow.startAnimation(lotteryAi);
		// The same 3000 ms as the animation, so the result appears when the arrow stops.
		handler.sendEmptyMessageDelayed(MSG_LOTTERY_MOVE, 3000);
	}

	/** 抽奖结果动画 */
	private void lotteryMove(final ImageView img, final int rote) {
		// Flies a copy of the prize image from its wheel slot toward the button that collects it:
		// slot % 3 == 0 (2xx prizes) goes to the bill button, slot % 3 == 1 (1xx prizes) to the
		// model button.
		btnConvertModel.getLocationOnScreen(location1);
		btnConvertBill.getLocationOnScreen(location2);
		rl.getLocationOnScreen(location0);
		int[] position = new int[2];
		img.getLocationOnScreen(position);

		String sID = "";
		String sHead = "";
		if (rote % 3 == 0) {
			sHead = "img_lottery_a";
		} else {
			sHead = "img_lottery_b";
		}
		// Drawable name from the slot, e.g. slot 7 gives "img_lottery_b2" and slot 9 gives
		// "img_lottery_a3".
		sID = sHead + (rote / 3) + "";

		int id = mContext.getResources().getIdentifier(sID, "drawable",
				mContext.getPackageName());
		final ImageView iv = new ImageView(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		iv.setBackgroundResource(id);
		// Screen coordinates minus rl's screen position give the copy's place inside rl, over the
		// original.
		params.leftMargin = position[0] - location0[0];
		params.topMargin = position[1] - location0[1];
		rl.addView(iv, params);

		if (rote % 3 == 0) {
			// ABSOLUTE deltas are screen differences, so the copy ends where the target button's
			// top-left corner is on screen.
			TranslateAnimation tlAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, location2[0]
							- position[0], Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, location2[1] - position[1]);// 描述平移变化的类
			tlAnimation.setDuration(1000);
			tlAnimation.setInterpolator(new AccelerateDecelerateInterpolator());// 设置速度
			tlAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				// Removes the temporary copy and asks the handler to read counts again.
				@Override
				public void onAnimationEnd(Animation animation) {
					iv.clearAnimation();
					rl.removeView(iv);
					handler.sendEmptyMessage(MSG_LOTTERY_FRESH);
				}
			});
			iv.startAnimation(tlAnimation);
		} else if (rote % 3 == 1) {
			TranslateAnimation tlAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, location1[0]
							- position[0], Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, location1[1] - position[1]);// 描述平移变化的类
			tlAnimation.setDuration(1000);
			tlAnimation.setInterpolator(new AccelerateDecelerateInterpolator());// 设置速度
			tlAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					iv.clearAnimation();
					rl.removeView(iv);
					handler.sendEmptyMessage(MSG_LOTTERY_FRESH);
				}
			});
			iv.startAnimation(tlAnimation);
		}
	}

	/**
	 * Adds one use to the tool matching the wheel slot: 2, 5, 8 and 11 are the 3xx slots; any
	 * other slot, such as 12, changes nothing.
	 */
	private void lotteryTools(int index) {
		switch (index) {
		case 2:
			app.setHourTimes(app.getHourTimes() + 1);
			break;
		case 5:
			app.setBombTimes(app.getBombTimes() + 1);
			break;
		case 8:
			app.setHelpTimes(app.getHelpTimes() + 1);
			break;
		case 11:
			app.setStepTimes(app.getStepTimes() + 1);
			break;
		}
	}

	/**
	 * 作用：显示模型数量，并随机点亮或熄灭模型格，使点亮的格数与数量一致
	 * 
	 * @param iSum
	 */
	private void setModelState(int iSum) {
		// Writes "n/30" to both labels, then lights or clears random cells until exactly n are
		// lit, keeping cells that already match. For example, 3 lit and n = 5 lights 2 of the 27
		// unlit cells at random.
		tvModelNum.setText(iSum + "/" + 30);
		tvModelNum1.setText(iSum + "/" + 30);
		String[] arrModels = sModelState.split(",");
		int iCount = 0;
		for (int i = 0; i < arrModels.length; i++) {
			if (Integer.valueOf(arrModels[i]) == 1) {
				iCount++;
			}
		}
		// Equal counts leave the grid, its random layout and the adapter untouched.
		if (iSum == iCount) {
			return;
		}
		ArrayList<String> list = new ArrayList<String>();
		if (iSum > iCount) {
			// Candidate indices are removed once chosen so no cell is picked twice; the size check
			// stops once every cell has been used, so n above 30 lights only 30.
			for (int i = 0; i < arrModels.length; i++) {
				if (Integer.valueOf(arrModels[i]) == 0)
					list.add(i + "");
			}
			Random r = new Random();
			for (int i = 0; i < iSum - iCount; i++) {
				if (list.size() > 0) {
					int pos = r.nextInt(list.size());
					int idx = Integer.valueOf(list.get(pos));
					list.remove(pos);
					arrModels[idx] = "1";
				}
			}
		} else {
			for (int i = 0; i < arrModels.length; i++) {
				if (Integer.valueOf(arrModels[i]) == 1)
					list.add(i + "");
			}
			Random r = new Random();
			for (int i = 0; i < iCount - iSum; i++) {
				if (list.size() > 0) {
					int pos = r.nextInt(list.size());
					int idx = Integer.valueOf(list.get(pos));
					list.remove(pos);
					arrModels[idx] = "0";
				}
			}
		}
		// The shared list is refilled in place, because the adapter holds this list, before
		// notifyDataSetChanged redraws it.
		Constant.mList.clear();
		for (int i = 0; i < arrModels.length; i++) {
			Constant.mList.add(arrModels[i]);
		}
		sModelState = getStringFromArr(arrModels);
		madp.notifyDataSetChanged();
	}

	/**
	 * 作用：设定话费兑换数量
	 * 
	 * @param fare
	 */
	private void setFareNumber(int fare) {
		// Three image views show ones, tens and hundreds; unused leading digits are hidden. For
		// example 57 hides the hundreds and shows 5 and 7. Values outside 0 to 999 leave the views
		// as they were.
		if (fare >= 0 && fare <= 9) {
			ivLotteryFare3.setVisibility(View.GONE);
			ivLotteryFare2.setVisibility(View.GONE);
			ivLotteryFare1.setVisibility(View.VISIBLE);
			ivLotteryFare1.setBackgroundResource(imgMath1[fare]);
		} else if (fare >= 10 && fare < 100) {
			ivLotteryFare3.setVisibility(View.GONE);
			ivLotteryFare2.setVisibility(View.VISIBLE);
			ivLotteryFare1.setVisibility(View.VISIBLE);
			ivLotteryFare2.setBackgroundResource(imgMath1[fare / 10]);
			ivLotteryFare1.setBackgroundResource(imgMath1[fare % 10]);
		} else if (fare >= 100 && fare <= 999) {
			ivLotteryFare3.setVisibility(View.VISIBLE);
			ivLotteryFare2.setVisibility(View.VISIBLE);
			ivLotteryFare1.setVisibility(View.VISIBLE);
			ivLotteryFare3.setBackgroundResource(imgMath1[fare / 100]);
			ivLotteryFare2.setBackgroundResource(imgMath1[fare / 10 % 10]);
			ivLotteryFare1.setBackgroundResource(imgMath1[fare % 10]);
		}

	}

	/**
	 * Back does not close the dialog here; it sends 10001 to the outer handler. Search and menu
	 * are consumed, and other keys return false so default handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mHandler.sendEmptyMessage(10001);
		} else if (keyCode != KeyEvent.KEYCODE_SEARCH
				&& keyCode != KeyEvent.KEYCODE_MENU) {
			bReturn = false;
		}
		return bReturn;
	}

	/**
	 * 作用：设定加油卡张数显示
	 * 
	 * @param iSumCard
	 */
	public void lotteryCaNumber(int iSumCard) {
		if (iSumCard >= 0 && iSumCard < 10) {
			tvLotteryCardNum1.setBackgroundResource(0);
			tvLotteryCardNum2.setBackgroundResource(0);
			tvLotteryCardNum3.setBackgroundResource(caNumber[iSumCard]);
		} else if (iSumCard >= 10 && iSumCard < 100) {
			tvLotteryCardNum1.setBackgroundResource(0);
			tvLotteryCardNum2.setBackgroundResource(caNumber[iSumCard / 10]);
			tvLotteryCardNum3.setBackgroundResource(caNumber[iSumCard % 10]);
		} else if (iSumCard >= 100 && iSumCard < 300) {
			tvLotteryCardNum1.setBackgroundResource(caNumber[iSumCard / 100]);
			tvLotteryCardNum2
					.setBackgroundResource(caNumber[(iSumCard / 10) % 10]);
			tvLotteryCardNum3.setBackgroundResource(caNumber[iSumCard % 10]);
		} else {
			tvLotteryCardNum1
					.setBackgroundResource(caNumber[iSumCard / 100 % 10]);
			tvLotteryCardNum2
					.setBackgroundResource(caNumber[iSumCard / 10 % 10]);
			tvLotteryCardNum3.setBackgroundResource(caNumber[iSumCard % 10]);
		}
	}

	/**
	 * Builds and shows a new shop dialog on each call; its back and buy buttons reuse mTouch, so
	 * their taps reach this dialog's handler as 604 and 605.
	 */
	public void lotteryDialog() {
		lotteryShop = new Dialog(mContext, R.style.dialog_common);
		lotteryShop.setContentView(R.layout.lotteryshop);
		lotteryShop.setCancelable(true);
		lotteryShop.show();
		lotteryShop.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean bReturn = true;
				// Back dismisses the shop and clears the field, matching MSG_CLICK_SHOP_BACK.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					lotteryShop.dismiss();
					lotteryShop = null;
				} else if (keyCode != KeyEvent.KEYCODE_SEARCH
						&& keyCode != KeyEvent.KEYCODE_MENU) {
					bReturn = false;
				}
				return bReturn;
			}
		});

		TextView tvLotteryKa = (TextView) lotteryShop
				.findViewById(R.id.tvLotteryKa);
		TextView tvLotteryKa1 = (TextView) lotteryShop
				.findViewById(R.id.tvLotteryKa1);

		TextView cardBuy = (TextView) lotteryShop.findViewById(R.id.cardBuy);
		tvLotteryKa1.setTextColor(Color.WHITE);
		tvLotteryKa.setTextColor(mContext.getResources().getColor(R.color.card_color));

		Paint cardPt = cardBuy.getPaint();
		cardPt.setStyle(Paint.Style.STROKE);
		cardPt.setStrokeWidth(5);

		Paint tvPt = tvLotteryKa.getPaint();
		tvPt.setStyle(Paint.Style.STROKE);
		tvPt.setStrokeWidth(5);

		lotteryshopBack = (ImageView) lotteryShop
				.findViewById(R.id.lotteryshopBack);
		btnlotteryShop = (ImageView) lotteryShop
				.findViewById(R.id.btnlotteryShop);
		lotteryshopBack.setTag(604);
		lotteryshopBack.setOnTouchListener(mTouch);
		btnlotteryShop.setTag(605);
		btnlotteryShop.setOnTouchListener(mTouch);
	}

	public void btnAlongAnimation1(ImageView img) {
	}

	/**
	 * Runs on a worker thread to request one spin. It clears bClickable first, then reports the
	 * outcome to handler as MSG_ARROW_ALONG with the prize id, MSG_INFO_UNAVI for retcode -1, or
	 * MSG_INFO_FALSE for a missing or unreadable reply.
	 */
	class MyThread implements Runnable {

		@Override
		public void run() {
			if (bClickable) {
				bClickable = false;

				long curTime = System.currentTimeMillis();
				int cardLoca = app.getCardSum();
				// The request is signed with the lowercase hex MD5 of device id, card count,
				// client time and a fixed suffix joined by "_", using the same values sent as
				// parameters.
				String string = getData(String
						.format("http://game.example/index.php?do=Game.unblockRoulette&device=%s&number=%s&clientTime=%s&single=%s",
								app.gPhoneID,
								cardLoca,
								curTime,
								MD5(app.gPhoneID + "_" + cardLoca + "_"
										+ curTime + "_" + "SIGN_SALT_PLACEHOLDER")));
				if (string != null) {
					try {
						JSONObject jsonObject = new JSONObject(string);
						final int retcode = jsonObject.getInt("retcode");
						jsonObject.getString("retmsg");

						Log.i("MSG", "string = " + string);
						// sendMessage on handler makes handler the target, so this dialog receives
						// the message.
						if (retcode == -1) {
							Message msg = mHandler.obtainMessage();
							msg.what = MSG_INFO_UNAVI;
							handler.sendMessage(msg);
						} else {
							JSONObject jsonData = jsonObject
									.getJSONObject("data");
							int id = jsonData.getInt("id");
							jsonData.getInt("number");
							try {
								Message msg = mHandler.obtainMessage();
								msg.what = MSG_ARROW_ALONG;
								msg.arg1 = id;
								handler.sendMessage(msg);
							} catch (NumberFormatException e) {
								Message msg = mHandler.obtainMessage();
								msg.what = MSG_INFO_FALSE;
								handler.sendMessage(msg);
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_INFO_FALSE;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				} else {
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_INFO_FALSE;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Issues a GET through HttpUtils and returns the body, or null when it is null or empty or the
	 * request throws. It runs on worker threads, so the toast is posted to handler.
	 */
	private String getData(String uri) {
		Log.i("MSG", uri);
		try {
			String result = HttpUtils.getJsonString(uri, null, HttpUtils.METHOD_GET);
			if (result != null && !"".equals(result)) {
				return result;
			}
		} catch (ConnectTimeoutException e) {
			bClickable = true;
			e.printStackTrace();
		} catch (IOException e) {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "请求不能识别，稍后重试", Toast.LENGTH_SHORT).show();
				}
			});
			bClickable = true;
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true when an active network is available; otherwise it shows the network tip itself
	 * before returning false.
	 */
	private boolean getNetState() {
		boolean bNet = false;
		ConnectivityManager con = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = con.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			System.out.println("network is OK");
			bNet = true;
		} else {
			handler.removeMessages(MSG_RESULT_DISS);
			String sNetErr = mContext.getResources().getString(
					mContext.getResources().getIdentifier("network_err",
							"string", mContext.getPackageName()));
			rl_lottery_tip.setVisibility(View.VISIBLE);
			tv_lottery_info.setText(sNetErr);
			tv_lottery_info1.setText(sNetErr);
			handler.sendEmptyMessageDelayed(MSG_RESULT_DISS, 1000);
		}

		return bNet;
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of source in the platform default charset, or
	 * null if hashing throws.
	 */
	private String MD5(String source) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' }; // 用来将字节转换成 16 进制表示的字符
		try {
			byte[] strTemp = source.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) { // 转换成 16 进制字符的转换
				byte byte0 = md[i]; // 取第 i 个字节
				// The byte is sign-extended to int, so the mask keeps only four bits: byte -1
				// becomes 0xFFFFFFFF, and >>> 4 & 0xf gives 15, 'f'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换
				str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
			}
			return new String(str); // 换后的结果转换为字符串
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Joins the entries with commas and no trailing comma, e.g. {"1","0","1"} gives "1,0,1", the
	 * format setModelState splits again.
	 */
	private String getStringFromArr(String[] arr) {
		StringBuffer sb = new StringBuffer();
		int iCount = arr.length;
		int index = 0;
		for (String s : arr) {
			sb.append(s);
			if (index < iCount - 1) {
				sb.append(",");
			}
			index++;
		}

		return sb.toString();
	}

}
