/*
 * Runs the game's main menu screen. onCreate places the car, gives each button an Integer tag and
 * the shared touch listener mTouch, and posts the first title-animation message. mTouch turns a
 * still tap into a delayed message for mHandler, which does all the work: the title drop-and-swing
 * chain, the play sequence that drives the car off and opens RotateActivity, the settings panel
 * toggle, the music toggle and the shop, lottery, help and about dialogs. The static flags
 * Constant.bShowing and Constant.bDialoging stop one action from opening twice, and the lifecycle
 * callbacks pause and resume sound and analytics.
 */
package cn.solrelin.game.qmcck.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.solrelin.android.pay.mmbilling.EMMMBillingManager;
import cn.solrelin.checkversion.CheckVersion;
import cn.solrelin.game.qmcck.BaseActivity;
import cn.solrelin.game.qmcck.CCKApp;
import cn.solrelin.game.qmcck.R;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.common.SoundManager;

import com.chinaMobile.MobileAgent;
import com.umeng.analytics.MobclickAgent;

public class ChuCheKuActivity extends BaseActivity {
	private SoundManager sm;
	/**
	 * Codes 1001 to 1007 step the timed animation chains. Codes 1101 to 1113 are tap actions,
	 * which mTouch posts by button tag.
	 */
	private final int MSG_TITLE_DOWN = 1001;
	private final int MSG_TITLE_AFTER = 1002;
	private final int MSG_TITLE_UP = 1003;
	private final int MSG_TITLE_ALONG = 1004;
	private final int MSG_RAILING_UP = 1005;
	private final int MSG_CAR_MOVE = 1006;
	private final int MSG_RECOVERY = 1007;
	private final int MSG_CLICK_PLAY = 1101;
	private final int MSG_CLICK_SHOP = 1102;
	private final int MSG_CLICK_PICTURE = 1103;
	private final int MSG_CLICK_LOTTERY = 1104;
	private final int MSG_CLICK_SETUP = 1105;
	private final int MSG_CLICK_MUSIC = 1106;
	private final int MSG_CLICK_HELP = 1107;
	private final int MSG_CLICK_MORE = 1108;
	private final int MSG_START_LOTTERY = 1109;
	private final int MSG_SHOW_LOTTERY = 1110;
	private final int MSG_CLICK_EXIT = 1111;
	private final int MSG_CLICK_ABOUT = 1112;
	private final int MSG_CLICK_ABOUTCLOSE = 1113;

	/**
	 * Set true on ACTION_DOWN and cleared once the finger drifts too far, so a tap is acted on
	 * only if it stayed still until ACTION_UP.
	 */
	private boolean bClicked = true;
	private float fStartX = 0.0f;
	private float fStartY = 0.0f;
	private RotateAnimation rotateAnimation;
	private TranslateAnimation translaAnimation;
	private TranslateAnimation translaAnimation1;
	private TranslateAnimation translaAnimation2;
	private TranslateAnimation translaAnimation3;
	private ScaleAnimation scaleAnimation;

	private ImageView imgTitle;
	private ImageView car;
	private ImageView btnPlay;
	private ImageView btnShop;
	private ImageView btnLottery;
	private ImageView btnGarage;
	private ImageView btnSetUp;
	private ImageView btnHelp;
	private ImageView btnMusic;

	private ImageView bgtrs2;
	private ImageView bgtrs3;
	private Dialog diaLottery;
	private CCKApp app;
	/**
	 * Re-read from btnSetUp's height on each settings toggle and used as the unit for every panel
	 * slide offset.
	 */
	private int btnHeigh;
	private AnimationDrawable playDrawable;
	/**
	 * True while the settings panel is expanded. Each MSG_CLICK_SETUP flips it and runs the
	 * matching open or close animations.
	 */
	private boolean setUpOn;

	private ShopDialog dialog_shop;
	private HelpDialog dialog_help;

	private String mPageName = "ChuCheKuActivity";
	private ChuCheKuActivity context;
	/**
	 * Created on the activity's thread, so every case below runs on the UI thread and may touch
	 * views directly. Delays between messages are set to match animation lengths, so each step
	 * starts as the previous one ends.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TITLE_DOWN: {
				imgTitle.clearAnimation();
				// The title drops from 500 px above its place in 300 ms. The MSG_TITLE_UP posted
				// with the same delay starts the bounce right as it lands.
				translaAnimation = new TranslateAnimation(0, 0, -500, 0);
				translaAnimation.setDuration(300);
				translaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				translaAnimation.setFillAfter(true);
				imgTitle.startAnimation(translaAnimation);
				mHandler.sendEmptyMessageDelayed(MSG_TITLE_UP, 300);
				break;
			}

			case MSG_TITLE_AFTER: {
				imgTitle.clearAnimation();
				// Tilts 0 to 4 degrees about the centre over 1 s. MSG_TITLE_ALONG then starts from
				// 4 degrees, so the swing continues without a jump.
				rotateAnimation = new RotateAnimation(0, 4.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(1000);
				imgTitle.startAnimation(rotateAnimation);
				mHandler.sendEmptyMessageDelayed(MSG_TITLE_ALONG, 1000);
				break;
			}

			case MSG_TITLE_UP: {
				imgTitle.clearAnimation();
				// Bounce of 10 px: 1 run plus 3 reversed repeats gives 4 legs of 100 ms, which is
				// the 400 ms delay before MSG_TITLE_AFTER. The fourth leg ends back at 0, so the
				// title rests in place.
				translaAnimation = new TranslateAnimation(0, 0, 0, -10);
				translaAnimation.setDuration(100);
				translaAnimation.setInterpolator(new DecelerateInterpolator());
				translaAnimation.setRepeatCount(3);
				translaAnimation.setFillAfter(true);
				translaAnimation.setRepeatMode(Animation.REVERSE);
				imgTitle.startAnimation(translaAnimation);
				mHandler.sendEmptyMessageDelayed(MSG_TITLE_AFTER, 400);
				break;
			}

			case MSG_TITLE_ALONG: {
				// Swings between 4 and -4 degrees forever, with 2 s per leg. It is the last step
				// of the title chain and posts nothing further.
				rotateAnimation = new RotateAnimation(4.0f, -4.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(2000);
				rotateAnimation.setRepeatCount(Animation.INFINITE);
				rotateAnimation.setRepeatMode(Animation.REVERSE);
				imgTitle.startAnimation(rotateAnimation);
				break;
			}

			case MSG_RAILING_UP: {
				// Last step of the play sequence. The menu finishes itself right after launching
				// the next screen.
				Intent intent = new Intent(ChuCheKuActivity.this, RotateActivity.class);
				intent.putExtra("fromto", 1);
				startActivity(intent);
				ChuCheKuActivity.this.finish();
				break;
			}

			case MSG_CAR_MOVE: {
				AnimationSet an = new AnimationSet(true);
				// Moves the car left and down while doubling its size about its centre, both over
				// 800 ms. The pixel offsets are 280 and 170 times DENSITY_DEFAULT times the axis
				// scale, so a product of 1.5 gives 420 px left and 255 px down. The 900 ms delay
				// leaves 100 ms after the motion before leaving the screen.
				translaAnimation1 = new TranslateAnimation(0, -280 * Constant.DENSITY_DEFAULT * Constant.SCALE_X, 0,
						170 * Constant.DENSITY_DEFAULT * Constant.SCALE_Y);
				translaAnimation1.setDuration(800);
				translaAnimation1.setFillAfter(true);

				scaleAnimation = new ScaleAnimation(1, 2.0f, 1, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(800);
				scaleAnimation.setFillAfter(true);

				an.addAnimation(scaleAnimation);
				an.addAnimation(translaAnimation1);
				an.setFillAfter(true);
				car.startAnimation(an);
				mHandler.sendEmptyMessageDelayed(MSG_RAILING_UP, 900);
				break;
			}

			case MSG_RECOVERY: {
				// Undoes the play sequence: clearing the animation drops the car's fill-after
				// offset and scale, and the play button that MSG_CLICK_PLAY hid is shown again.
				car.clearAnimation();
				btnPlay.setVisibility(View.VISIBLE);
				break;
			}

			case MSG_CLICK_PLAY: {
				// Drops any copy of this message still queued, so only one run happens even if two
				// taps landed inside the 110 ms delay. The other tap cases do the same.
				mHandler.removeMessages(MSG_CLICK_PLAY);
				sm.play(SoundManager.SOUND_START_CAR);
				btnPlay.clearAnimation();
				btnPlay.setVisibility(View.GONE);
				mHandler.sendEmptyMessageDelayed(MSG_CAR_MOVE, 0);
				break;
			}

			case MSG_CLICK_SHOP: {
				mHandler.removeMessages(MSG_CLICK_SHOP);
				// The static flag is set before the shop is built, so another shop or lottery
				// request made while it is set opens nothing.
				if (!Constant.bDialoging) {
					Constant.bDialoging = true;
					ShowShop();
				}
				break;
			}

			case MSG_CLICK_PICTURE: {
				mHandler.removeMessages(MSG_CLICK_PICTURE);
				Constant.t = System.currentTimeMillis();
				Intent intent = new Intent(ChuCheKuActivity.this, PicturesActivity.class);
				intent.putExtra("bgtype", 0);
				startActivity(intent);
				break;
			}

			case MSG_CLICK_LOTTERY: {
				mHandler.removeMessages(MSG_CLICK_LOTTERY);

				// Without an active network, or with one that is not available, only a toast is
				// shown. Otherwise the lottery message is sent with no delay.
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo == null || !networkInfo.isAvailable()) {
					Toast.makeText(ChuCheKuActivity.this, "Network is a SHIT", Toast.LENGTH_SHORT).show();
				} else {
					mHandler.sendEmptyMessage(MSG_START_LOTTERY);
				}

				break;
			}

			case MSG_CLICK_SETUP: {
				mHandler.removeMessages(MSG_CLICK_SETUP);
				// Read at tap time, after layout, so the offsets follow the button's real height.
				btnHeigh = btnSetUp.getHeight();
				if (!setUpOn) {
					btnSetUp.clearAnimation();
					Animation setDownAni = AnimationUtils.loadAnimation(ChuCheKuActivity.this, R.anim.setup_down);
					btnSetUp.startAnimation(setDownAni);

					bgtrs2.setVisibility(View.VISIBLE);
					bgtrs3.setVisibility(View.VISIBLE);
					btnHelp.setVisibility(View.VISIBLE);
					btnMusic.setVisibility(View.VISIBLE);
					setUpOn = true;

					// Grows bgtrs2 downward from zero height, pinned at its top-left corner (pivot
					// 0,0), over 400 ms.
					scaleAnimation = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0);
					scaleAnimation.setDuration(400);
					scaleAnimation.setFillAfter(true);
					bgtrs2.startAnimation(scaleAnimation);

					// bgtrs3 slides down three button heights, keeping level with the bottom of
					// the growing strip.
					translaAnimation = new TranslateAnimation(0, 0, 0, btnHeigh * 3);
					translaAnimation.setDuration(400);
					translaAnimation.setFillAfter(true);
					bgtrs3.startAnimation(translaAnimation);

					// Music and help slide in from above their layout spots. With btnHeigh 60,
					// music starts 84 px higher (1.4 heights) and help starts 180 px higher (3
					// heights).
					translaAnimation1 = new TranslateAnimation(0, 0, -(int) (btnHeigh * 1.4), 0);
					translaAnimation2 = new TranslateAnimation(0, 0, -btnHeigh * 2, 0);
					translaAnimation3 = new TranslateAnimation(0, 0, -btnHeigh * 3, 0);
					translaAnimation1.setDuration(400);
					translaAnimation1.setFillAfter(true);
					translaAnimation2.setFillAfter(true);
					translaAnimation2.setDuration(400);
					translaAnimation3.setFillAfter(true);
					translaAnimation3.setDuration(400);
					btnMusic.startAnimation(translaAnimation1);
					btnHelp.startAnimation(translaAnimation3);

					btnHelp.setVisibility(View.VISIBLE);
					btnMusic.setVisibility(View.VISIBLE);
					btnMusic.setClickable(true);
					btnHelp.setClickable(true);
				} else {
					btnSetUp.clearAnimation();
					Animation setDownAni = AnimationUtils.loadAnimation(ChuCheKuActivity.this, R.anim.setup_up);
					btnSetUp.startAnimation(setDownAni);
					setUpOn = false;
					bgtrs2.setVisibility(View.INVISIBLE);
					bgtrs3.setVisibility(View.INVISIBLE);

					// Collapse plays the same slides in reverse, ending 1.4 and 3 button heights
					// above the layout spots.
					translaAnimation1 = new TranslateAnimation(0, 0, 0, -(int) (btnHeigh * 1.4));
					translaAnimation2 = new TranslateAnimation(0, 0, 0, -btnHeigh * 2);
					translaAnimation3 = new TranslateAnimation(0, 0, 0, -btnHeigh * 3);

					translaAnimation1.setDuration(400);
					translaAnimation1.setFillAfter(true);
					translaAnimation1.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// When music's slide ends, both buttons are hidden. Clearing their
							// animations also removes the fill-after offsets, so the next expand
							// starts from the layout positions.
							btnHelp.clearAnimation();
							btnHelp.setVisibility(View.INVISIBLE);
							btnMusic.clearAnimation();
							btnMusic.setVisibility(View.INVISIBLE);
						}
					});
					translaAnimation2.setFillAfter(true);
					translaAnimation2.setDuration(400);
					translaAnimation2.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							btnMusic.clearAnimation();
							btnMusic.setVisibility(View.INVISIBLE);
						}
					});
					translaAnimation3.setFillAfter(true);
					translaAnimation3.setDuration(400);
					translaAnimation3.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});

					scaleAnimation = new ScaleAnimation(1, 1, 1, 0, Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0);
					scaleAnimation.setDuration(400);
					scaleAnimation.setFillAfter(true);
					bgtrs2.startAnimation(scaleAnimation);

					translaAnimation = new TranslateAnimation(0, 0, btnHeigh * 3, 0);
					translaAnimation.setDuration(400);
					translaAnimation.setFillAfter(true);
					bgtrs3.startAnimation(translaAnimation);

					btnMusic.startAnimation(translaAnimation1);
					btnHelp.startAnimation(translaAnimation3);
				}
				break;
			}

			case MSG_CLICK_MUSIC: {
				mHandler.removeMessages(MSG_CLICK_MUSIC);
				// Music on starts the main background track and stores its id in sm.iBgID. Music
				// off pauses both effects and background. The icon is swapped to match in either
				// case.
				if (!app.getMusic()) {
					app.setMusic(true);
					sm.iBgID = sm.playBg(SoundManager.BG_MAIN);
					btnMusic.setBackgroundResource(R.drawable.btn_music_bg);
				} else {
					app.setMusic(false);
					sm.pause();
					sm.pauseBg();
					btnMusic.setBackgroundResource(R.drawable.btn_music_off);
				}
				break;
			}

			case MSG_CLICK_HELP: {
				mHandler.removeMessages(MSG_CLICK_HELP);
				// A new help dialog is built on every tap. It receives mHandler, the handler that
				// processes Constant.MSG_DIALOG_DISS below.
				dialog_help = new HelpDialog(ChuCheKuActivity.this, R.style.dialog_common, mHandler, sm);
				if (dialog_help != null && !dialog_help.isShowing() && !isFinishing()) {
					dialog_help.show();
				}
				break;
			}
			case MSG_CLICK_MORE: {
				mHandler.removeMessages(MSG_CLICK_MORE);
				break;
			}
			case MSG_START_LOTTERY: {
				if (!Constant.bDialoging) {
					Constant.bDialoging = true;
					// Built with the activity as context. After show, its window is stretched to
					// the full screen size from Constant.
					diaLottery = new LotteryDialog(context, R.style.dialogwin, mHandler, sm);
					diaLottery.show();
					diaLottery.getWindow().setLayout(Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT);
				}

				break;
			}
			case MSG_CLICK_EXIT: {
				mHandler.removeMessages(MSG_CLICK_EXIT);
				break;
			}

			case MSG_CLICK_ABOUT: {
				mHandler.removeMessages(MSG_CLICK_ABOUT);
				showAboutDialog();
				break;
			}

			case MSG_CLICK_ABOUTCLOSE: {
				mHandler.removeMessages(MSG_CLICK_ABOUTCLOSE);
				// Reached from the about dialog's close button, which carries tag 111.
				aboutDialog.cancel();
				break;
			}
			case Constant.MSG_DIALOG_DISS: {
				// Closes the help dialog only if it is still showing and the activity is not
				// finishing, then drops the reference.
				if (dialog_help != null && dialog_help.isShowing() && !isFinishing()) {
					dialog_help.cancel();
					dialog_help = null;
				}
				break;
			}
			}
		}
	};

	private View.OnTouchListener mTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every view given this listener must carry an Integer tag. Tags 101 to 107 are set in
			// onCreate and 111 in showAboutDialog.
			int iTag = ((Integer) v.getTag()).intValue();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Press feedback: the view grows to 110% about its centre in 100 ms and stays
				// enlarged through fill-after until release or cancel.
				AnimationSet imgDown = new AnimationSet(true);
				Animation imgDownScal = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				imgDown.addAnimation(imgDownScal);
				imgDown.setFillAfter(true);
				imgDown.setDuration(100);
				v.startAnimation(imgDown);

				bClicked = true;
				fStartX = event.getX();
				fStartY = event.getY();
				break;
			}
			case MotionEvent.ACTION_UP: {
				AnimationSet imgDown = new AnimationSet(true);
				imgDown.setFillAfter(true);
				Animation imgDownScal = new ScaleAnimation(1.1f, 1, 1.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				imgDown.setDuration(100);
				imgDown.addAnimation(imgDownScal);
				v.startAnimation(imgDown);
				// Only a still tap plays the click and posts an action. The 110 ms delay lets the
				// 100 ms shrink-back finish before the action runs.
				if (bClicked) {
					sm.play(SoundManager.SOUND_CLICK);
					if (iTag == 101) {
						// Play, garage and help also check and set the static bShowing flag. A
						// second request is ignored until onResume or a regain of window focus
						// clears it.
						if (!Constant.bShowing) {
							Constant.bShowing = true;
							mHandler.sendEmptyMessageDelayed(MSG_CLICK_PLAY, 110);
						}

					} else if (iTag == 102) {

						mHandler.sendEmptyMessageDelayed(MSG_CLICK_SHOP, 110);

					} else if (iTag == 103) {
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_LOTTERY, 110);
					} else if (iTag == 104) {
						if (!Constant.bShowing) {
							Constant.bShowing = true;
							mHandler.sendEmptyMessageDelayed(MSG_CLICK_PICTURE, 110);
						}
					} else if (iTag == 105) {
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_SETUP, 110);
					} else if (iTag == 106) {
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_MUSIC, 110);
					} else if (iTag == 107) {
						if (!Constant.bShowing) {
							Constant.bShowing = true;
							mHandler.sendEmptyMessageDelayed(MSG_CLICK_HELP, 110);
						}
					} else if (iTag == 108) {
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_MORE, 110);
					} else if (iTag == 109) {
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_EXIT, 110);
					} else if (iTag == 110) {
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_ABOUT, 110);
					} else if (iTag == 111) {
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_ABOUTCLOSE, 110);
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Compares squared distance from the press point with 200. A drift of (10, 10)
				// gives 200 and still counts as a tap; (11, 10) gives 221 and cancels it.
				if ((event.getX() - fStartX) * (event.getX() - fStartX) + (event.getY() - fStartY)
						* (event.getY() - fStartY) > 200) {
					bClicked = false;
				}

				break;
			}

			// Cancel only restores the size and never posts an action.
			case MotionEvent.ACTION_CANCEL: {
				AnimationSet imgDown = new AnimationSet(true);
				imgDown.setFillAfter(true);
				Animation imgDownScal = new ScaleAnimation(1.1f, 1, 1.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				imgDown.setDuration(100);
				imgDown.addAnimation(imgDownScal);
				v.startAnimation(imgDown);
				break;
			}
			}
			// Consuming every event keeps MOVE and UP coming to this listener after DOWN.
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		sm = SoundManager.getInstance(this);
		app = (CCKApp) getApplication();

		// 版本检测
		CheckVersion ck = new CheckVersion(this);
		ck.Check();

		context = this;

		// 百汇平台够买工具类的初始化
		EMMMBillingManager.getInstance().init(this);

		setUpOn = false;
		car = (ImageView) findViewById(R.id.mainCar);
		// Places the car at 51% of screen width and 60% of screen height. On a 1280x720 screen
		// that is left 652 and top 432.
		RelativeLayout.LayoutParams lpc = (RelativeLayout.LayoutParams) car.getLayoutParams();
		lpc.leftMargin = (int) (Constant.SCREEN_WIDTH * 0.51f);
		lpc.topMargin = (int) (Constant.SCREEN_HEIGHT * 0.60f);
		car.setLayoutParams(lpc);

		imgTitle = (ImageView) findViewById(R.id.title);
		btnPlay = (ImageView) findViewById(R.id.btnPlayMain);
		// The play button's image is an AnimationDrawable. It is started in onWindowFocusChanged,
		// once the window has focus.
		btnPlay.setImageResource(R.anim.playanimation);
		playDrawable = (AnimationDrawable) btnPlay.getDrawable();
		btnMusic = (ImageView) findViewById(R.id.btnMusic_main);
		btnSetUp = (ImageView) findViewById(R.id.btnSetUp);

		btnHelp = (ImageView) findViewById(R.id.btnHelp);
		btnShop = (ImageView) findViewById(R.id.btnShop);
		btnLottery = (ImageView) findViewById(R.id.btnLottery);
		btnGarage = (ImageView) findViewById(R.id.btnGarage);

		bgtrs2 = (ImageView) findViewById(R.id.bgtrs2);
		bgtrs3 = (ImageView) findViewById(R.id.bgtrs3);

		// Each tag picks the message that mTouch posts on release.
		btnPlay.setTag(101);
		btnPlay.setOnTouchListener(mTouch);

		btnShop.setTag(102);
		btnShop.setOnTouchListener(mTouch);

		btnLottery.setTag(103);
		btnLottery.setOnTouchListener(mTouch);

		btnGarage.setTag(104);
		btnGarage.setOnTouchListener(mTouch);

		btnSetUp.setTag(105);
		btnSetUp.setOnTouchListener(mTouch);

		btnMusic.setTag(106);
		btnMusic.setOnTouchListener(mTouch);

		btnHelp.setTag(107);
		btnHelp.setOnTouchListener(mTouch);

		// 标题下落跳动
		mHandler.sendEmptyMessage(MSG_TITLE_DOWN);

		// 统计
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);// 启动后台配置更新

		// Sets the music icon to match the app's music setting, before any toggle happens.
		if (app.getMusic()) {
			btnMusic.setBackgroundResource(R.drawable.btn_music_bg);
		} else {
			btnMusic.setBackgroundResource(R.drawable.btn_music_off);
		}
	}

	// 关于我们
	private Dialog aboutDialog;
	private ImageView btnAboutClose;

	/**
	 * Builds a new about dialog on every call. Its close button goes through mTouch with tag 111,
	 * and the back key cancels it directly.
	 */
	private void showAboutDialog() {
		aboutDialog = new Dialog(this, R.style.dialog1);
		aboutDialog.setContentView(R.layout.dialog_about);

		btnAboutClose = (ImageView) aboutDialog.findViewById(R.id.btn_cancel);

		btnAboutClose.setTag(111);
		btnAboutClose.setOnTouchListener(mTouch);

		aboutDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back cancels the dialog and returns false. Every other key returns true, which
				// consumes it.
				boolean isCancelAlert = true;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					aboutDialog.cancel();
					isCancelAlert = false;
				}
				return isCancelAlert;
			}
		});

		if (!aboutDialog.isShowing()) {
			aboutDialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			exitDialog();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Confirming dismisses the dialog and ends the process with System.exit(1). Cancelling only
	 * dismisses it.
	 */
	public void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getStrByID(R.string.exit_tip));
		builder.setTitle("");
		builder.setPositiveButton(getStrByID(R.string.exit_sure), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				System.exit(1);
				ChuCheKuActivity.this.finish();
			}

		});
		builder.setNegativeButton(getStrByID(R.string.exit_cancel), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void ShowShop() {
		// Shows the shop only if it is not already showing and the activity is not finishing, then
		// sizes its window to the full screen.
		dialog_shop = new ShopDialog(this, R.style.dialogwin, mHandler, sm);
		if (dialog_shop != null && !dialog_shop.isShowing() && !this.isFinishing()) {
			dialog_shop.show();
		}
		dialog_shop.getWindow().setLayout(Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		car.clearAnimation();
	}

	@Override
	protected void onPause() {
		// Sound effects and background music stop whenever the menu leaves the foreground, and
		// analytics are told the page ended.
		sm.pause();
		sm.pauseBg();
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Restarts the background track if music is on, and clears bShowing so guarded buttons
		// work again after returning from another screen.
		if (app.getMusic()) {
			btnMusic.setBackgroundResource(R.drawable.btn_music_bg);
			sm.iBgID = sm.playBg(SoundManager.BG_MAIN);
		} else {
			btnMusic.setBackgroundResource(R.drawable.btn_music_off);
		}
		Constant.bShowing = false;
		MobileAgent.onResume(this);
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// On focus gain, bShowing is cleared and the play-button animation starts. On focus loss,
		// MSG_RECOVERY is posted to run 1100 ms later.
		if (hasFocus) {
			Constant.bShowing = false;
			playDrawable.start();
		} else {
			mHandler.sendEmptyMessageDelayed(MSG_RECOVERY, 1100);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/* 获取字符串资源 */
	private String getStrBySID(String sID) {
		return getResources().getString(getResources().getIdentifier(sID, "string", getPackageName()));
	}

	/**
	 * Looks up a string resource by its id. Used for the exit dialog's message and button labels.
	 */
	private String getStrByID(int ID) {
		return getResources().getString(ID);
	}
}
