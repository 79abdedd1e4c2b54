/*
 * Runs one level of the game: it loads and scales the bitmaps, lays a control overlay over a
 * GameCanvas, counts seconds and steps against the level's limits, and shows the pause, warning,
 * shop, lose and win dialogs. Most control passes through mHandler. onCreate posts MSG_LOAD_RES,
 * loadRes posts MSG_INIT_UI, and the shared MSG_MONITOR_START runs initData, which reads the
 * limits and may start a tutorial guide. Buttons carry integer tags that mTouch turns into delayed
 * handler messages, and GameCanvas is built with the same handler. Winning opens a prize wheel
 * that stops on a slot taken from a server reply fetched on a worker thread, or else from a local
 * weighted draw. Guide progress, dialog guards and limits live in static fields of Constant and
 * GameCanvas, which this class both reads and writes.
 */
package cn.solrelin.game.qmcck.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solrelin.game.qmcck.BaseActivity;
import cn.solrelin.game.qmcck.CCKApp;
import cn.solrelin.game.qmcck.R;
import cn.solrelin.game.qmcck.canvas.GameCanvas;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.common.HttpUtils;
import cn.solrelin.game.qmcck.common.ImageTools;
import cn.solrelin.game.qmcck.common.SoundManager;
import cn.solrelin.game.qmcck.service.MonitorInfo;
import cn.solrelin.game.qmcck.sprite.BorderSprite;
import cn.solrelin.game.qmcck.sprite.CarSprite;
import cn.solrelin.game.qmcck.sprite.CoverSprite;
import cn.solrelin.game.qmcck.views.HelpView;
import cn.solrelin.game.qmcck.views.HelpView2;
import cn.solrelin.util.EMUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏界面
 */
@SuppressLint("InlinedApi")
public class GameActivity extends BaseActivity {

	/**
	 * Private message ids for mHandler, from 1000 to 1062. Ids from Constant are handled in the
	 * same switch, so the two sets must never share a value.
	 */
	private final int MSG_INIT_DATA = 1000;
	private final int MSG_RECYCLE_BMP = 1003;
	private final int MSG_INIT_UI = 1004;
	private final int MSG_USED_BOMB = 1010;
	private final int MSG_BAT_CARD_A = 1011;
	private final int MSG_BAT_CARD_B = 1012;
	private final int MSG_BAT_REQUEST = 1013;
	private final int MSG_LOAD_RES = 1014;
	private final int MSG_INIT_OVER = 1015;
	private final int MSG_CLICK_HELP = 1016;
	private final int MSG_CLICK_STEP = 1017;
	private final int MSG_CLICK_HOUR = 1018;
	private final int MSG_CLICK_BOMB = 1019;
	private final int MSG_CLICK_PAUSE = 1020;
	private final int MSG_CLICK_PAUSE_CONTINUE = 1021;
	private final int MSG_CLICK_PAUSE_REPLAY = 1022;
	private final int MSG_CLICK_PAUSE_MUSIC = 1023;
	private final int MSG_CLICK_PAUSE_HOME = 1024;
	private final int MSG_CLICK_WIN_BAT = 1025;
	private final int MSG_CLICK_WIN_HOME = 1026;
	private final int MSG_CLICK_WIN_PIC = 1027;
	private final int MSG_CLICK_WIN_NEXT = 1028;
	private final int MSG_CLICK_LOSE_REPLAY = 1029;
	private final int MSG_CLICK_LOSE_HOME = 1030;
	private final int MSG_CLICK_LOSE_PIC = 1031;
	private final int MSG_LOCAL_BAT = 1032;
	private final int MSG_WIN_CLEAR_ANIM = 1033;
	private final int MSG_BAT_RESULT_NULL = 1034;
	private final int MSG_BAT_RESULT_ANY = 1035;
	private final int MSG_BAT_RESULT_THAT = 1036;
	private final int MSG_BAT_RESULT_GONE = 1037;
	private final int MSG_BAT_BUTTON_GONE = 1038;
	private final int MSG_BAT_CARD_INTO = 1039;
	private final int MSG_CLICK_WARN_STEP = 1040;
	private final int MSG_CLICK_WARN_HOUR = 1041;
	private final int MSG_GUIDE_TIPS = 1044;
	private final int MSG_GUIDE_QUIT = 1045;
	private final int MSG_CLICK_HELP_PLAY = 1046;
	private final int MSG_CLICK_HELP_NEXT = 1047;
	private final int MSG_CLICK_HELP_LAST = 1048;
	private final int MSG_CLICK_HELP_QUIT = 1049;
	private final int MSG_FRESH_TVTIME = 1052;
	private final int MSG_GUIDE_WIN_INIT = 1053;
	private final int MSG_GUIDE_WIN_NEXT = 1054;
	private final int MSG_GUIDE_WIN_QUIT = 1055;
	private final int MSG_CLICK_WARN_BACK = 1056;
	private final int MSG_LOSE_WARN_LIFE = 1057;
	private final int MSG_LOSE_WARN_DISS = 1058;
	private final int MSG_PAUSE_WARN_LIFE = 1059;
	private final int MSG_PAUSE_WARN_DISS = 1060;
	private final int MSG_TIP_DISS = 1061;
	private final int MSG_GUIDE_3_TAILE = 1062;

	private TextView tvLevel;
	private TextView tvLevel1;
	private TextView tvID;
	private Paint tvP;
	private TextView tvStepHelp;

	/**
	 * Board view. initUI creates it and makes it the content view, so any handler case that
	 * touches view needs initUI to have run first.
	 */
	private GameCanvas view;
	/**
	 * Application object that holds the item counts, lives, scene, level and guide flags read and
	 * written throughout this class.
	 */
	public CCKApp app;

	/**
	 * Difficulty index from the ChooseDifficulty extra. Labels show it counted from 1, and the
	 * guide and star logic test the values 0, 1 and 2.
	 */
	public int iDifficulty;

	/**
	 * Full-size, centred layout params made in initUI. They are reused for the overlay and for
	 * every HelpView and HelpView2 added later.
	 */
	private RelativeLayout.LayoutParams params;

	private TextView tv_Help;
	private TextView tv_Step;
	private TextView tv_Bomb;
	private TextView tv_Hour;

	/**
	 * Shared sound manager. Its iBgID keeps the id of the background track that is playing now.
	 */
	private SoundManager sm;

	/**
	 * Each dialog is built anew when it opens and set to null by the paths that close it.
	 */
	private Dialog dialogPause;
	private Dialog dialogLose;
	private Dialog dialogWin;

	public Button btn_help;

	private ImageView btnNext;
	private ImageView btnLast;
	private ImageView btnPlay;
	private ImageView btnBack;

	private ImageView btn_pause_game;

	/**
	 * True when the level has a step limit. initData clears it when the limit read from the map
	 * string is 0.
	 */
	public boolean bStepable;
	/**
	 * True while the bomb is armed and waiting. mTouch swallows the help, step and hour tags while
	 * it is set.
	 */
	public boolean bBombing;

	public Button btn_step;

	public Button btn_bomb;
	// 是否已使用过炸弹
	public boolean bBombed = false;

	public Button btn_hour;
	/**
	 * True when the level has a time limit. rTimer counts only while both this flag and bTimming
	 * are set.
	 */
	private boolean bTimable;
	/**
	 * Whether the clock runs. Pause, the warning dialog, the shop and guides clear it, and their
	 * exit paths set it again.
	 */
	private boolean bTimming;

	// 已用时间（秒）
	public int iTimer;
	/**
	 * Wheel container of the win dialog. It is reassigned by each show_win, and its slot views are
	 * found by tag.
	 */
	private RelativeLayout rl_cars;
	/**
	 * Hop count of the spin in progress and the divisor of the wheel's easing delay. It is set
	 * together with the first MSG_BAT_CARD_A.
	 */
	private int iTotalHops;
	// 是否已使用过帮助
	public boolean bUseHelp;

	private boolean bHelped; // 帮助是否正在播放

	public String sTVID;
	private int fromto = -1;

	// 用于爆炸效果的区域
	public RectF targetRectf;
	/**
	 * Tap state for mTouch. ACTION_DOWN records the start point and sets bClicked, a long enough
	 * move clears it, and ACTION_UP acts only while it is still set.
	 */
	private boolean bClicked = true;
	private float fStartX = 0;
	private float fStartY = 0;
	/**
	 * Set once the wheel button has been pressed in this win dialog; show_win resets it. While it
	 * is set, the home, pictures and next buttons wait for bBatOver.
	 */
	private boolean beted = false;

	// 步数/时间不足提示框
	private Dialog dialog_warn;
	// 新手引导
	public HelpView helpView;
	public HelpView2 helpView2;
	private ImageView img_shou = null;
	private ImageView img_jiantou = null;

	/**
	 * Overlay layer for guide views, hands and arrows, and for the item icons that fly to the
	 * counters.
	 */
	private RelativeLayout rl_guide;
	private TextView tv_guide;
	private TextView tv_guide1;
	private RelativeLayout rl_guide_tip;
	/**
	 * Highlight rectangles of the current guide, one per step, indexed by Constant.iGuideStep.
	 * types and offsets run in parallel with it and are filled only by board guides 1, 2 and 9,
	 * whose sliding hand reads them.
	 */
	public ArrayList<RectF> rects;
	public ArrayList<String> types;
	public ArrayList<String> offsets;
	/**
	 * Inflated game overlay. The guide code measures its counters and buttons on screen.
	 */
	View v;
	private ImageView img_tmp;

	/**
	 * Digit images, where index d holds the image for digit d from 0 to 9.
	 */
	private int imgNums[] = { R.drawable.img_number0, R.drawable.img_number1,
			R.drawable.img_number2, R.drawable.img_number3,
			R.drawable.img_number4, R.drawable.img_number5,
			R.drawable.img_number6, R.drawable.img_number7,
			R.drawable.img_number8, R.drawable.img_number9,
			R.drawable.img_number };
	private LinearLayout ll_step_count;
	private LinearLayout ll_time_count;

	private ImageView iv_title_step1;
	private ImageView iv_title_step2;
	private ImageView iv_title_step3;

	private ImageView iv_title_time1;
	private ImageView iv_title_time2;
	private ImageView iv_title_time3;
	/**
	 * Step counter box. It is where the used step icon flies to and the rectangle the step guide
	 * highlights.
	 */
	private RelativeLayout rl_stept;
	private RelativeLayout rl_time_top;

	/**
	 * Result banner of the win dialog. show_win reassigns it each time it builds the dialog.
	 */
	private RelativeLayout rl_bat_result;
	private TextView tv_bat_result;
	private TextView tv_bat_result1;

	/**
	 * Whether a network was available when the win dialog opened, and so whether MSG_BAT_REQUEST
	 * was sent.
	 */
	private boolean bNeting = false;

	/**
	 * Wheel ring position from the server, or -1 while no usable reply exists. The bat_request
	 * thread writes it and MSG_CLICK_WIN_BAT reads it.
	 */
	private int iBatResult = -1;

	/**
	 * Bitmaps decoded by loadRes before the board view exists. MSG_RECYCLE_BMP recycles each group
	 * and sets it to null.
	 */
	public Bitmap[] arrExp;
	public Bitmap[] arrOtherCar;
	public Bitmap[] bmpBar;
	public Bitmap[] bmpCar;
	public Bitmap bmpBAR;
	public Bitmap bmpBG;
	public Bitmap bmpMyCar;

	/**
	 * Entries recorded by MSG_MONITOR_WRITE. Each MSG_MONITOR_START replaces the list with a new,
	 * empty one.
	 */
	private ArrayList<MonitorInfo> arrMonitor;

	/**
	 * Page name passed to the analytics agent's manual page start and end calls in onResume and
	 * onPause.
	 */
	private String mPageName = "GameActivity";

	private RelativeLayout rl_lose_tip;

	private RelativeLayout rl_pause_tip;

	private TextView tv_lose_tip;

	private TextView tv_pause_tip;

	private ShopDialog dialog_shop;

	/**
	 * Cover layer over the win dialog. The win guide puts its HelpView and hands here.
	 */
	private RelativeLayout rl_win_cover;

	/**
	 * Set once a wheel result has been shown; for a card, this happens when its flight ends. Until
	 * then, home, pictures and next show only a wait notice.
	 */
	private boolean bBatOver = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		app = (CCKApp) this.getApplication();

		// The title feature and fullscreen flags are set before any content view, which initUI
		// sets later, because requestWindowFeature fails once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// getExtras() must not be null, so the starting intent has to carry fromto and
		// ChooseDifficulty.
		fromto = this.getIntent().getExtras().getInt("fromto");

		iDifficulty = this.getIntent().getExtras()
				.getInt("ChooseDifficulty");
		Log.e("xx", "  iDifficulty = " + iDifficulty);
		sm = SoundManager.getInstance(GameActivity.this);

		// Resource loading is posted rather than called, so it runs on the main thread after
		// onCreate returns. loadRes then chains to MSG_INIT_UI.
		mHandler.sendEmptyMessage(MSG_LOAD_RES);

		// 测试模式打开，可以在log中看到日志
		MobclickAgent.setDebugMode(true);
		// 关闭默认的Activity时长统计，页面统计改为手动调用
		MobclickAgent.openActivityDurationTrack(false);
		// 更新在线参数
		MobclickAgent.updateOnlineConfig(this);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Charges one help item the first time help is stepped or played in a session. bUseHelp stays
	 * set until MSG_CLICK_HELP_QUIT, so further presses cost nothing. For example, 2 items become
	 * 1, and when none are left the counter shows "+".
	 */
	private void refreshHelp() {

		if (!bUseHelp) {
			bUseHelp = true;
			app.setHelpTimes(app.getHelpTimes() - 1);

			if (app.getHelpTimes() != 0) {
				tv_Help.setText("" + app.getHelpTimes());
			} else {
				tv_Help.setText("+");
			}
		}

	}

	/**
	 * Toggles music. Turning it on restarts the current scene's background track (scene 0 plays
	 * track 1, scene 1 track 2, scene 2 track 3, any other scene track 4). Turning it off pauses
	 * both effects and track. The pause dialog's music button follows the state, so dialogPause
	 * must be open.
	 */
	protected void clickMusic() {

		if (!app.getMusic()) {
			app.setMusic(true);
			if (app.getCurScene() == 0) {
				sm.iBgID = sm.playBg(1);
			} else if (app.getCurScene() == 1) {
				sm.iBgID = sm.playBg(2);
			} else if (app.getCurScene() == 2) {
				sm.iBgID = sm.playBg(3);
			} else {
				sm.iBgID = sm.playBg(4);
			}

			dialogPause.findViewById(R.id.btn_dialog_pause_music)
					.setBackgroundResource(R.drawable.dialog_pause_music_on_bg);
		} else {
			app.setMusic(false);
			sm.pause();
			sm.pauseBg();

			dialogPause.findViewById(R.id.btn_dialog_pause_music)
					.setBackgroundResource(
							R.drawable.dialog_pause_music_off_bg);

		}
	}

	// 新手指导坐标参数
	private void addBtnBomb() {
		// Adds the bomb button's screen rectangle as the next guide rect. The bomb guides call it
		// first, so it becomes step 0.
		Button rl2 = (Button) v.findViewById(R.id.btn_bomb);
		int[] location2 = new int[2];
		rl2.getLocationOnScreen(location2);
		int x2 = location2[0];
		int y2 = location2[1];
		float w2 = rl2.getWidth();
		float h2 = rl2.getHeight();

		RectF rectf2 = new RectF(x2, y2, x2 + w2, y2 + h2);
		rects.add(rectf2);
	}

	/**
	 * Shows a looping sliding-hand hint for the current guide step. types picks the direction: 0
	 * slides up, 1 right, 2 down and 3 left. offsets picks the distance at 36 × DENSITY_DEFAULT ×
	 * SCALE_Y per unit, so offset 2 gives 72 dp before scaling. Any older hand is removed first,
	 * so only one exists at a time.
	 */
	private void shou_hua(RelativeLayout rl_base) {

		if (img_shou != null) {
			img_shou.clearAnimation();
			rl_base.removeView(img_shou);
		}
		img_shou = new ImageView(this);
		img_shou.setBackgroundResource(R.drawable.shou_4);
		img_shou.setMinimumHeight((int) (50 * Constant.DENSITY_DEFAULT * Constant.SCALE_X));
		img_shou.setMinimumWidth((int) (50 * Constant.DENSITY_DEFAULT * Constant.SCALE_X));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (50 * Constant.DENSITY_DEFAULT * Constant.SCALE_X),
				(int) (50 * Constant.DENSITY_DEFAULT * Constant.SCALE_Y));
		// 缩放+平移
		AnimationSet AS = new AnimationSet(true);
		ScaleAnimation SD = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		TranslateAnimation AT = null;

		SD.setDuration(500);

		// types and offsets hold strings from the guide table and are parsed here. The type must
		// be 0 to 3, because the slide built in this switch is configured right after it.
		switch (Integer.valueOf(types.get(Constant.iGuideStep))) {
		case 0:
			// For the upward slide, the hand starts 18 dp in from the rect's left edge and 72 dp
			// (scaled) above its bottom edge, then moves up.
			params.leftMargin = (int) (rects.get(Constant.iGuideStep).left + 18
					* Constant.DENSITY_DEFAULT);
			params.topMargin = (int) (rects.get(Constant.iGuideStep).bottom
					- 36 * Constant.DENSITY_DEFAULT
					* Constant.SCALE_Y * (2));

			AT = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.ABSOLUTE, -36 * Constant.DENSITY_DEFAULT
							* Constant.SCALE_Y
							* Integer.valueOf(offsets.get(Constant.iGuideStep)));
			break;

		case 1:
			params.leftMargin = (int) rects.get(Constant.iGuideStep).left;
			params.topMargin = (int) (rects.get(Constant.iGuideStep).top + 18
					* Constant.DENSITY_DEFAULT);
			AT = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.ABSOLUTE,
					36 * Constant.DENSITY_DEFAULT
							* Constant.SCALE_Y * Integer.valueOf(offsets.get(Constant.iGuideStep)),
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			break;

		case 2:
			params.leftMargin = (int) (rects.get(Constant.iGuideStep).left + 18
					* Constant.DENSITY_DEFAULT);
			params.topMargin = (int) (rects.get(Constant.iGuideStep).top + 36
					* Constant.DENSITY_DEFAULT
					* Constant.SCALE_Y);
			AT = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.ABSOLUTE, 36 * Constant.DENSITY_DEFAULT
							* Constant.SCALE_Y
							* Integer.valueOf(offsets.get(Constant.iGuideStep)));
			break;

		case 3:
			params.leftMargin = (int) (rects.get(Constant.iGuideStep).right - 36
					* Constant.DENSITY_DEFAULT
					* Constant.SCALE_Y);
			params.topMargin = (int) (rects.get(Constant.iGuideStep).top + 18
					* Constant.DENSITY_DEFAULT);
			AT = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.ABSOLUTE,
					-36 * Constant.DENSITY_DEFAULT * Constant.SCALE_Y * Integer.valueOf(offsets.get(Constant.iGuideStep)),
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			break;
		}

		rl_base.addView(img_shou, params);
		img_shou.setFocusable(false);

		// The slide waits 500 ms and then moves for 1 s. With RESTART and INFINITE repeat, it
		// jumps back and plays again until cleared.
		AT.setStartOffset(500);
		AT.setDuration(1000);

		// 保持缩小并平移
		ScaleAnimation SAT = new ScaleAnimation(0.9f, 0.9f, 0.9f, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		SAT.setStartOffset(500);
		SAT.setDuration(1000);
		// 由小变大
		ScaleAnimation SU = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		SU.setDuration(500);
		SU.setStartOffset(1500);

		SU.setFillAfter(true);
		AS.addAnimation(AT);

		SD.setRepeatMode(Animation.RESTART);
		SD.setRepeatCount(Animation.INFINITE);

		AT.setRepeatMode(Animation.RESTART);
		AT.setRepeatCount(Animation.INFINITE);
		img_shou.startAnimation(AT);
	}

	/**
	 * Replaces any arrow and hand with a tapping-hand frame animation placed 18 dp inside the
	 * current rect's top-left corner. R.anim.shou_down must give an AnimationDrawable for the
	 * cast.
	 */
	private void shou_dian(RelativeLayout rl_base) {

		if (img_jiantou != null) {
			img_jiantou.clearAnimation();
			rl_guide.removeView(img_jiantou);
		}
		if (img_shou != null) {
			img_shou.clearAnimation();
			rl_base.removeView(img_shou);
		}
		img_shou = new ImageView(this);
		img_shou.setMinimumHeight((int) (50 * Constant.DENSITY_DEFAULT * Constant.SCALE_X));
		img_shou.setMinimumWidth((int) (50 * Constant.DENSITY_DEFAULT * Constant.SCALE_X));

		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				(int) (50 * Constant.DENSITY_DEFAULT *  Constant.SCALE_X),
				(int) (50 * Constant.DENSITY_DEFAULT *  Constant.SCALE_Y));
		params.leftMargin = (int) (rects.get(Constant.iGuideStep).left + Constant.DENSITY_DEFAULT * 18);
		params.topMargin = (int) (rects.get(Constant.iGuideStep).top + Constant.DENSITY_DEFAULT * 18);

		rl_base.addView(img_shou, params);
		img_shou.setImageResource(R.anim.shou_down);

		AnimationDrawable mAnimationDrawable = (AnimationDrawable) img_shou
				.getDrawable();
		mAnimationDrawable.start();
		img_shou.setFocusable(false);
	}

	/**
	 * Replaces any hand and arrow with an arrow at the current rect. The arrow pulses between 100%
	 * and 110% size, 300 ms each way, until cleared.
	 */
	private void jiantou(RelativeLayout rl_base) {

		if (img_shou != null) {
			img_shou.clearAnimation();
			rl_base.removeView(img_shou);
		}
		if (img_jiantou != null) {
			img_jiantou.clearAnimation();
			rl_base.removeView(img_jiantou);
		}
		img_jiantou = new ImageView(this);
		img_jiantou.setMinimumHeight((int) (36 * Constant.DENSITY_DEFAULT * Constant.SCALE_X));
		img_jiantou.setMinimumWidth((int) (28 * Constant.DENSITY_DEFAULT * Constant.SCALE_X));

		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				(int) (36 * Constant.DENSITY_DEFAULT *  Constant.SCALE_X),
				(int) (28 * Constant.DENSITY_DEFAULT *  Constant.SCALE_Y));
		params.leftMargin = (int) (rects.get(Constant.iGuideStep).left + Constant.DENSITY_DEFAULT * 18);
		params.topMargin = (int) (rects.get(Constant.iGuideStep).top + Constant.DENSITY_DEFAULT * 18);

		rl_base.addView(img_jiantou, params);
		img_jiantou.setBackgroundResource(R.drawable.iv_jiantou_zuo);

		ScaleAnimation sc = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sc.setFillAfter(true);
		sc.setDuration(300);
		sc.setRepeatMode(Animation.REVERSE);
		sc.setRepeatCount(Animation.INFINITE);
		img_jiantou.startAnimation(sc);
	}

	/**
	 * Back opens the pause dialog unless the level is passed. Back and Menu are both consumed, so
	 * neither key closes the activity here; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (GameCanvas.iGameStatus != Constant.GAME_STATUS_PASS) {
				mHandler.sendEmptyMessage(MSG_CLICK_PAUSE);
			}

			return bRet;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return bRet;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops sound and the level clock while the activity is hidden. onResume restarts the clock
	 * only when the status is running, so open dialogs and guides keep it stopped.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		sm.pause();
		sm.pauseBg();
		bTimming = false;
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);

		// 胜利引导未完成时：第2步继续引导，之前的步骤则关闭引导
		if (!app.getGuided(6) && Constant.helpID == 6) {
			if (Constant.iGuideStep == 2) {
				Message msg = mHandler
						.obtainMessage(MSG_GUIDE_WIN_NEXT, 110);
				msg.arg1 = 6;
				msg.arg2 = 2;
				mHandler.sendMessageDelayed(msg, 110);
			} else if (Constant.iGuideStep < 2) {
				if (dialogWin != null) {
					helpView = null;
					Constant.helpID = 0;
					Constant.iGuideStep = 0;
					rl_win_cover.removeAllViews();
					rl_win_cover.setVisibility(View.GONE);
				}
			}
		}

		// Background music restarts on every resume, chosen by scene as in clickMusic.
		if (app.getCurScene() == 0) {
			sm.iBgID = sm.playBg(1);
		} else if (app.getCurScene() == 1) {
			sm.iBgID = sm.playBg(2);
		} else if (app.getCurScene() == 2) {
			sm.iBgID = sm.playBg(3);
		} else {
			sm.iBgID = sm.playBg(4);
		}

		if (GameCanvas.iGameStatus == Constant.GAME_STATUS_RUNNING) {
			bTimming = true;
		}

	}

	@Override
	protected void onDestroy() {
		// Views are released and replaced by null_layout, and the clock stops. Bitmaps are recycled
		// 10 ms later through the handler, after the render thread's flag is cleared.
		Log.e("tt", "销毁-" + System.currentTimeMillis());
		super.onDestroy();

		// Drops the field references to views, dialogs and guide state so the finished activity no
		// longer holds them.
		tvLevel = null;
		tvLevel1 = null;
		tvID = null;
		tvStepHelp = null;

		tv_Help = null;
		tv_Step = null;
		tv_Bomb = null;
		tv_Hour = null;

		dialogPause = null;
		dialogLose = null;
		dialogWin = null;

		btn_help = null;
		btnLast = null;
		btnNext = null;
		btnPlay = null;
		btnBack = null;
		btn_pause_game = null;
		btn_step = null;
		btn_bomb = null;
		btn_hour = null;

		rl_cars = null;
		rl_win_cover = null;
		targetRectf = null;
		dialog_warn = null;

		helpView = null;
		helpView2 = null;
		img_shou = null;
		img_jiantou = null;
		rl_guide = null;
		tv_guide = null;
		tv_guide1 = null;
		rl_guide_tip = null;
		rects = null;
		types = null;
		offsets = null;
		img_tmp = null;
		ll_step_count = null;
		ll_time_count = null;
		iv_title_step1 = null;
		iv_title_step2 = null;
		iv_title_step3 = null;
		iv_title_time1 = null;
		iv_title_time2 = null;
		iv_title_time3 = null;
		rl_bat_result = null;
		tv_bat_result = null;
		tv_bat_result1 = null;
		rl_lose_tip = null;
		rl_pause_tip = null;
		tv_lose_tip = null;
		tv_pause_tip = null;

		// Swapping in null_layout detaches the overlay and the board view. rTimer is removed here
		// because it re-posts itself every second.
		setContentView(R.layout.null_layout);
		mHandler.removeCallbacks(rTimer);
		Log.e("tt", "置空-" + System.currentTimeMillis());
		mHandler.sendEmptyMessageDelayed(MSG_RECYCLE_BMP, 10);

	}

	/**
	 * Regaining focus clears bShowing, so once a dialog or another activity closes, the shop,
	 * pause and picture actions can open again.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			Constant.bShowing = false;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	// 步数/时间不足提示框：1 步数不足，2 时间不足，3 两者都不足
	private void show_warn(int iType) {

		// The clock is stopped while the dialog is open. onCancel restarts it unless a limit has
		// run out, in which case the level is lost (MSG_LOSE_STEP).
		if (bTimable) {
			bTimming = false;
		}

		dialog_warn = new Dialog(this, R.style.dialogwin);
		dialog_warn.setContentView(R.layout.dialog_warn);
		// iType 1 leaves only the step panel and 2 only the time panel. With 3 nothing is hidden,
		// so both refill offers show.
		if (iType == 1) {
			dialog_warn.findViewById(R.id.rl_warn_space).setVisibility(View.GONE);
			dialog_warn.findViewById(R.id.rl_warn_time).setVisibility(View.GONE);
		} else if (iType == 2) {
			dialog_warn.findViewById(R.id.rl_warn_space).setVisibility(View.GONE);
			dialog_warn.findViewById(R.id.rl_warn_step).setVisibility(View.GONE);
		}
		dialog_warn.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// 步数或时间已用完则判负
				if (((Constant.iStepLimit - view.iStep) <= 0 && bStepable)
						|| ((Constant.iTimeLimit - iTimer) <= 0 && bTimable)) {
					mHandler.sendEmptyMessage(Constant.MSG_LOSE_STEP);
					// 否则继续计时
				} else if ((GameCanvas.iGameStatus != Constant.GAME_STATUS_HELP)
						&& bTimable) {
					bTimming = true;
				}
			}
		});

		// The counts shown are the player's spare step and hour items. MSG_FRESH_STEPS and
		// MSG_FRESH_HOURS update them while dialog_warn is set.
		TextView tvStep = (TextView) dialog_warn
				.findViewById(R.id.tv_step_sum);

		tvStep.setText("" + app.getStepTimes());

		TextView tvTime = (TextView) dialog_warn.findViewById(R.id.tv_time_sum);
		tvTime.setText("" + app.getHourTimes());

		// 补充步数按钮
		dialog_warn.findViewById(R.id.iv_dialog_warn_step).setTag(216);
		dialog_warn.findViewById(R.id.iv_dialog_warn_step).setOnTouchListener(
				mTouch);

		// 延长时间按钮
		dialog_warn.findViewById(R.id.iv_dialog_warn_hour).setTag(217);
		dialog_warn.findViewById(R.id.iv_dialog_warn_hour).setOnTouchListener(
				mTouch);

		dialog_warn.findViewById(R.id.iv_dialog_warn_back).setTag(222);
		dialog_warn.findViewById(R.id.iv_dialog_warn_back).setOnTouchListener(
				mTouch);

		if (dialog_warn != null && !dialog_warn.isShowing() && !isFinishing()) {
			dialog_warn.show();
		}

		// The dialog window is stretched to SCREEN_WIDTH × SCREEN_HEIGHT so it covers the whole
		// screen.
		dialog_warn.getWindow().setLayout(Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT);
	}

	// 按钮tag：200-204 游戏按钮，205-208 暂停框，209-212 胜利框，213-215 失败框，
	// 216、217、222 提示框，218-221 帮助控制
	private View.OnTouchListener mTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Every view given this listener must carry an Integer tag, or this cast fails.
			int tag = (Integer) v.getTag();

			// Touches swallowed here: the wheel button after it was pressed, help, step and hour
			// while the bomb is armed, and all five game buttons while the level is passed or help
			// is shown or playing.
			if ((tag == 209 && beted == true)
					|| ((tag == 200 || tag == 201 || tag == 203) && bBombing)
					|| ((GameCanvas.iGameStatus == Constant.GAME_STATUS_PASS
							|| GameCanvas.iGameStatus == Constant.GAME_STATUS_HELP
							|| GameCanvas.iGameStatus == Constant.GAME_STATUS_HELP_PLAYING) && (tag == 200
							|| tag == 201 || tag == 203
							|| tag == 202 || tag == 204))) {
				return true;
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press scales the view to 120% in 100 ms and holds it there until the release
				// scales it back.
				bClicked = true;
				fStartX = event.getX();
				fStartY = event.getY();
				ScaleAnimation SA1 = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				SA1.setDuration(100);
				SA1.setFillAfter(true);
				v.startAnimation(SA1);
				break;
			case MotionEvent.ACTION_UP:

				ScaleAnimation SA2 = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				SA2.setDuration(100);
				SA2.setFillAfter(true);
				v.startAnimation(SA2);
				// Only a tap acts. A finger that moves more than √200 ≈ 14 px cancels it; for
				// example, 10 px right and 11 px down gives 100 + 121 = 221 > 200. Most actions
				// are posted 110 ms later, after the 100 ms release animation.
				if (bClicked) {
					// Every tapped action except the bomb plays click sound 0.
					if (tag != 202) {
						sm.play(0);
					}

					switch (tag) {
					case 200:
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_HELP, 110);
						break;
					case 201:
						// 新手指导中，到了点击按钮这一步就进行下一步
						if (GameCanvas.iGameStatus == Constant.GAME_STATUS_GUIDE
								&& Constant.iGuideStep == 1) {
							Message msg = mHandler.obtainMessage(Constant.MSG_SHOW_HELP);
							msg.arg1 = 4;
							msg.arg2 = 1;
							mHandler.sendMessageDelayed(msg, 110);
						}
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_STEP, 110);

						break;
					case 202:

						// At bomb guide step 0, tapping the bomb advances the guide at once, with
						// no delay, before the bomb itself is armed 110 ms later.
						if (GameCanvas.iGameStatus == Constant.GAME_STATUS_GUIDE
								&& Constant.iGuideStep == 0) {
							Message msg = mHandler.obtainMessage(Constant.MSG_SHOW_HELP);
							msg.arg1 = Constant.helpID;
							msg.arg2 = 0;
							mHandler.sendMessage(msg);
						}

						mHandler.sendEmptyMessageDelayed(MSG_CLICK_BOMB, 110);
						break;
					case 203:
						// 新手指导中，到了点击按钮这一步就进行下一步
						if (GameCanvas.iGameStatus == Constant.GAME_STATUS_GUIDE
								&& Constant.iGuideStep == 2) {
							Message msg = mHandler.obtainMessage(Constant.MSG_SHOW_HELP);
							msg.arg1 = 3;
							msg.arg2 = 2;
							mHandler.sendMessageDelayed(msg, 110);
						}
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_HOUR, 110);
						break;
					case 204:
						// bShowing stops a second pause dialog from opening on a double tap. The
						// dialog's dismiss listener clears it.
						if (!Constant.bShowing) {
							Constant.bShowing = true;
							mHandler.sendEmptyMessageDelayed(MSG_CLICK_PAUSE,
									110);
						}
						break;
					case 205:
						mHandler.sendEmptyMessageDelayed(
								MSG_CLICK_PAUSE_CONTINUE, 110);
						break;
					case 206:
						mHandler.sendEmptyMessageDelayed(
								MSG_CLICK_PAUSE_REPLAY, 110);
						break;
					case 207:
						mHandler.sendEmptyMessageDelayed(
								MSG_CLICK_PAUSE_MUSIC, 110);
						break;
					case 208:
						mHandler.sendEmptyMessageDelayed(
								MSG_CLICK_PAUSE_HOME, 110);
						break;
					case 209:
						// 新手指导中，到了点击按钮这一步就进行下一步
						if (!app.getGuided(6)
								&& Constant.iGuideStep == 0) {
							Message msg = mHandler
									.obtainMessage(MSG_GUIDE_WIN_NEXT, 110);
							msg.arg1 = 6;
							msg.arg2 = 0;
							mHandler.sendMessageDelayed(msg, 110);
						}
						// The wheel starts at once and the button fades 400 ms later. beted makes
						// the filter above swallow any further taps on it.
						mHandler.sendEmptyMessage(MSG_CLICK_WIN_BAT);
						mHandler.sendEmptyMessageDelayed(MSG_BAT_BUTTON_GONE,
								400);
						dialogWin.findViewById(R.id.btn_dialog_win_bat_a)
								.setClickable(false);
						beted = true;
						break;
					case 210:
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_WIN_HOME,
								110);
						break;
					case 211:
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_WIN_PIC,
								110);
						break;
					case 212:
						// 新手指导中，到了点击按钮这一步就进行下一步
						if (!app.getGuided(6)
								&& Constant.iGuideStep == 3) {
							Message msg = mHandler
									.obtainMessage(MSG_GUIDE_WIN_NEXT, 110);
							msg.arg1 = 6;
							msg.arg2 = 3;
							mHandler.sendMessageDelayed(msg, 110);
						}
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_WIN_NEXT,
								110);
						break;
					case 213:
						mHandler.sendEmptyMessageDelayed(
								MSG_CLICK_LOSE_REPLAY, 110);
						break;
					case 214:
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_LOSE_HOME,
								110);
						break;
					case 215:
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_LOSE_PIC,
								110);
						break;
					case 216:

						// A refill button acts only if its limit exists in this level.
						if (bStepable) {
							mHandler.sendEmptyMessageDelayed(MSG_CLICK_WARN_STEP,
									110);
						}

						break;
					case 217:
						if (bTimable) {
							mHandler.sendEmptyMessageDelayed(MSG_CLICK_WARN_HOUR,
									110);
						}
						break;
					case 218:
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_HELP_PLAY,
								110);
						break;
					case 219:
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_HELP_NEXT,
								110);
						break;
					case 220:
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_HELP_LAST,
								110);
						break;
					case 221:
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_HELP_QUIT,
								110);
						break;
					case 222:
						mHandler.sendEmptyMessageDelayed(MSG_CLICK_WARN_BACK,
								110);
						break;

					default:
						break;
					}

				}

				break;

			case MotionEvent.ACTION_MOVE:
				if (((event.getX() - fStartX) * (event.getX() - fStartX) + (event
						.getY() - fStartY)
						* (event.getY() - fStartY)) > 200) {
					bClicked = false;
				}
				break;
			}
			return true;
		}
	};

	// 失败弹窗
	private void show_lose() {
		// Builds the lose dialog, which cannot be cancelled. Clearing bWon makes a replay from it
		// cost a life, and bNexting is cleared too.
		dialogLose = new Dialog(this, R.style.dialoglose);
		dialogLose.setContentView(R.layout.dialog_lose);
		dialogLose.setCancelable(false);
		Constant.bWon = false;
		Constant.bNexting = false;
		dialogLose.getWindow().setLayout(Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT);
		TextView tv_tip = (TextView) dialogLose
				.findViewById(R.id.tv_dialog_lose_tip);
		// Stroke paint outlines the tip text. tv_lose_tip is the no-lives notice that
		// MSG_LOSE_WARN_LIFE shows.
		Paint tvPaint = tv_tip.getPaint();
		tvPaint.setStyle(Paint.Style.STROKE);
		tvPaint.setStrokeWidth(5);
		dialogLose.findViewById(R.id.btn_dialog_lose_menu).setTag(214);
		dialogLose.findViewById(R.id.btn_dialog_lose_menu)
				.setOnTouchListener(mTouch);
		dialogLose.findViewById(R.id.btn_dialog_lose_replay).setTag(213);
		dialogLose.findViewById(R.id.btn_dialog_lose_replay).setOnTouchListener(
				mTouch);
		dialogLose.findViewById(R.id.btn_dialog_lose_pic).setTag(215);
		dialogLose.findViewById(R.id.btn_dialog_lose_pic)
				.setOnTouchListener(mTouch);

		rl_lose_tip = (RelativeLayout) dialogLose
				.findViewById(R.id.rl_lose_tip);
		tv_lose_tip = (TextView) dialogLose
				.findViewById(R.id.tv_lose_tip);
		Paint tvLP = tv_lose_tip.getPaint();
		tvLP.setStyle(Paint.Style.STROKE);
		tvLP.setStrokeWidth(4);
		dialogLose.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				boolean bRet = false;

				// Back closes the dialog and the activity and schedules bitmap recycling. Menu is
				// consumed; Search and other keys are not.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialogLose.cancel();
					dialogLose = null;
					GameActivity.this.finish();
					Log.e("tt", "结束-" + System.currentTimeMillis());
					mHandler.sendEmptyMessageDelayed(MSG_RECYCLE_BMP, 10);
				} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return bRet;
				}

				// 屏蔽MENU键
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					bRet = true;
				}
				return bRet;
			}
		});

		if (dialogLose != null && !dialogLose.isShowing() && !isFinishing()) {
			dialogLose.show();
		}

	}

	/**
	 * Shows a count as up to three digit images, e.g. 123 as 1, 2, 3. Smaller counts hide the
	 * leading digit views and larger ones show them again. Negative counts leave the display as it
	 * is. imgNums has 11 entries, so the count must stay below 1100.
	 */
	private void setStepNums(int iCurStep) {
		if (iCurStep >= 0) {
			// For example, 47 gives hundreds 0, tens 4 and ones 7, so the hundreds view is hidden
			// and the tens and ones views show.
			int hundreds = ((iCurStep) / 100);
			int tens = ((iCurStep) % 100) / 10;
			int ones = ((iCurStep) % 10);

			if (iCurStep >= 100) {

				iv_title_step3.setVisibility(View.VISIBLE);
				iv_title_step2.setVisibility(View.VISIBLE);
				iv_title_step3.setBackgroundResource(imgNums[hundreds]);
				iv_title_step2.setBackgroundResource(imgNums[tens]);
				iv_title_step1.setBackgroundResource(imgNums[ones]);
			} else if (iCurStep < 100 && iCurStep >= 10) {
				iv_title_step3.setVisibility(View.GONE);
				iv_title_step2.setVisibility(View.VISIBLE);
				iv_title_step2.setBackgroundResource(imgNums[tens]);
				iv_title_step1.setBackgroundResource(imgNums[ones]);

			} else if (iCurStep < 10) {
				iv_title_step3.setVisibility(View.GONE);
				iv_title_step2.setVisibility(View.GONE);
				iv_title_step1.setBackgroundResource(imgNums[ones]);
			}
		}
	}

	/**
	 * Same digit layout as setStepNums, for the seconds left.
	 */
	private void setTimeNums(int iCurTime) {
		if (iCurTime >= 0) {
			int hundreds = ((iCurTime) / 100);
			int tens = ((iCurTime) % 100) / 10;
			int ones = ((iCurTime) % 10);

			if (iCurTime >= 100) {

				iv_title_time3.setVisibility(View.VISIBLE);
				iv_title_time2.setVisibility(View.VISIBLE);
				iv_title_time3.setBackgroundResource(imgNums[hundreds]);
				iv_title_time2.setBackgroundResource(imgNums[tens]);
				iv_title_time1.setBackgroundResource(imgNums[ones]);
			} else if (iCurTime < 100 && iCurTime >= 10) {
				iv_title_time3.setVisibility(View.GONE);
				iv_title_time2.setVisibility(View.VISIBLE);
				iv_title_time2.setBackgroundResource(imgNums[tens]);
				iv_title_time1.setBackgroundResource(imgNums[ones]);

			} else if (iCurTime < 10) {
				iv_title_time3.setVisibility(View.GONE);
				iv_title_time2.setVisibility(View.GONE);
				iv_title_time1.setBackgroundResource(imgNums[ones]);
			}
		}
	}

	/**
	 * All game and UI state changes run through this handler on the main thread. The message ids
	 * shared with other classes are named in Constant and handled here as well.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 刷新时间道具数量
			case Constant.MSG_FRESH_HOURS:
				// A zero count shows "+". The open warning dialog's count is updated only for a
				// nonzero count.
				if (app.getHourTimes() != 0) {
					tv_Hour.setText("" + app.getHourTimes());
					if (dialog_warn != null) {
						TextView tvTime = (TextView) dialog_warn
								.findViewById(R.id.tv_time_sum);
						tvTime.setText("" + app.getHourTimes());
					}
				} else {
					tv_Hour.setText("+");
				}
				break;

			// 刷新步数道具数量
			case Constant.MSG_FRESH_STEPS:
				if (app.getStepTimes() != 0) {
					tv_Step.setText("" + app.getStepTimes());
					if (dialog_warn != null) {
						TextView tvStep = (TextView) dialog_warn
								.findViewById(R.id.tv_step_sum);
						tvStep.setText("" + app.getStepTimes());
					}
				} else {
					tv_Step.setText("+");
				}
				break;

			// 刷新帮助道具数量
			case Constant.MSG_FRESH_HELPS:
				if (app.getHelpTimes() != 0) {
					tv_Help.setText("" + app.getHelpTimes());
				} else {
					tv_Help.setText("+");
				}
				break;

			// Releases bShowing, so the shop and the other guarded dialogs and screens can open
			// again.
			case Constant.MSG_CLOSE_SHOP:
				Constant.bShowing = false;
				break;

			// 失败
			case Constant.MSG_LOSE_STEP:
				// Losing stops the pulses on both counters and both refill buttons before the lose
				// dialog opens.
				GameCanvas.iGameStatus = Constant.GAME_STATUS_LOSE;
				ll_step_count.clearAnimation();
				ll_time_count.clearAnimation();
				btn_hour.clearAnimation();
				btn_step.clearAnimation();
				show_lose();
				break;

			case Constant.MSG_WARN_STEP:
				// Handles running out of steps only in levels without a time limit. Timed levels
				// catch it in rTimer's one-second check instead.
				if (bStepable && !bTimable) {
					show_warn(1);
				}
				break;

			// 炸弹已使用
			case Constant.MSG_FRESH_BOMBS:
				// The bomb has gone off. Aiming mode ends with an empty cover and a
				// non-highlighting border, and bBombed now denies help for the rest of this round.
				bBombed = true;
				btn_bomb.clearAnimation();
				view.bdCover = new CoverSprite(new RectF(0, 0, 0, 0));
				view.bdUnder = new BorderSprite(null, null, view.iTargetCar,
						false);
				if (app.getBombTimes() != 0) {
					tv_Bomb.setText("" + app.getBombTimes());
				} else {
					tv_Bomb.setText("+");
				}
				btn_help.setClickable(true);
				btn_hour.setClickable(true);
				btn_step.setClickable(true);
				break;

			case Constant.MSG_MONITOR_END:
				bTimming = false;
				break;

			case Constant.MSG_MONITOR_WRITE: {
				int id = msg.arg1;
				int pos = msg.arg2;
				MonitorInfo mi = new MonitorInfo();
				mi.setIndex(id);
				mi.setPosition(pos);
				// Entries are dropped until MSG_MONITOR_START has created the list.
				if (arrMonitor != null) {
					arrMonitor.add(mi);
				}
				break;
			}

			case Constant.MSG_MONITOR_START:
				// Each start gets a fresh monitor list and then runs initData, which resets the
				// round.
				arrMonitor = new ArrayList<MonitorInfo>();
				mHandler.sendEmptyMessage(MSG_INIT_DATA);
				break;

			case MSG_INIT_DATA:

				initData();

				break;

			// 胜利
			case Constant.MSG_FINISH_GAME:
				show_win();
				break;

			case MSG_RECYCLE_BMP:

				// Clears the board thread's loop flag first, then recycles each bitmap group and
				// sets it to null, so later code finds null instead of a recycled bitmap.
				view.mThread.setFlag(false);
				Log.e("tt", "回收-" + System.currentTimeMillis());
				EMUtil.recyArrBmp(arrOtherCar);
				arrOtherCar = null;
				EMUtil.recyArrBmp(bmpCar);
				bmpCar = null;
				EMUtil.recyArrBmp(bmpBar);
				bmpBar = null;
				if (bmpMyCar != null) {
					bmpMyCar.recycle();
				}
				bmpMyCar = null;
				if (bmpBG != null) {
					bmpBG.recycle();
				}
				bmpBG = null;
				EMUtil.recyArrBmp(arrExp);
				arrExp = null;
				Log.e("tt", "完毕-" + System.currentTimeMillis());

				break;

			case MSG_INIT_UI:

				initUI();

				break;

			// 刷新帮助步数显示
			case Constant.MSG_REFRESH_HELP_STEP:
				tvStepHelp.setText("步数：" + view.iHelpStep);
				break;

			case MSG_USED_BOMB:

				bBombing = false;

				break;

			case MSG_BAT_CARD_A: {

				// One wheel hop. The slots form the ring 0→1→2→3→4→9→8→7→6→5→0. The previous slot
				// is hidden and the current one shown, so a single highlight moves around the
				// ring.
				int iSlot = msg.arg1;
				int iHopsLeft = msg.arg2;
				iHopsLeft--;

				int iPrevSlot;

				// Previous slot in ring order. For example, slot 9 comes after 4, and slot 0 after
				// 5.
				if (iSlot > 0 && iSlot < 5) {
					iPrevSlot = iSlot - 1;
				} else if (iSlot >= 5 && iSlot < 9) {
					iPrevSlot = iSlot + 1;
				} else if (iSlot == 9) {
					iPrevSlot = 4;
				} else if (iSlot == 0) {
					iPrevSlot = 5;
				} else {
					iPrevSlot = 0;
				}

				rl_cars.findViewWithTag(iPrevSlot + Constant.TAG_CAR_GRID).setVisibility(
						View.INVISIBLE);
				rl_cars.findViewWithTag(iSlot + Constant.TAG_CAR_GRID).setVisibility(
						View.VISIBLE);

				// Tests the arg2 that arrived, not iHopsLeft, so the stop is the message sent with 0
				// hops left. A spin of N hops therefore takes N + 1 messages.
				if (msg.arg2 == 0) {
					mHandler.removeMessages(MSG_BAT_CARD_A);
					if (iSlot == 9) { // 停在加气卡位置
						Message msg1 = mHandler
								.obtainMessage(MSG_BAT_RESULT_THAT);
						msg1.arg1 = iSlot;
						mHandler.sendMessage(msg1);
					} else if (app.setCarCards(iSlot)) {
						Message msg1 = mHandler
								.obtainMessage(MSG_BAT_RESULT_ANY);
						msg1.arg1 = iSlot;
						mHandler.sendMessage(msg1);

					} else {
						Message msg1 = mHandler
								.obtainMessage(MSG_BAT_RESULT_NULL);
						msg1.arg1 = iSlot;
						mHandler.sendMessage(msg1);

					}

					// 胜利引导未完成时，抽奖结束后进入下一步
					if (Constant.helpID == 6
							&& !app.getGuided(6)) {
						mHandler.sendEmptyMessage(MSG_GUIDE_WIN_NEXT);
					}

					break;
				}

				// Next slot in the ring. For example, from 4 the highlight goes to 9, from 6 to 5,
				// and from 5 back to 0.
				if (iSlot >= 0 && iSlot < 4) {
					iSlot = iSlot + 1;
				} else if (iSlot > 5 && iSlot <= 9) {
					iSlot = iSlot - 1;
				} else if (iSlot == 4) {
					iSlot = 9;
				} else if (iSlot == 5) {
					iSlot = 0;
				}

				Message msg_send = mHandler.obtainMessage();

				msg_send.what = MSG_BAT_CARD_A;
				msg_send.arg1 = iSlot;
				msg_send.arg2 = iHopsLeft;

				// Easing: the delay is 200 + 100·cos(2π·left/iTotalHops), so hops are slow at both
				// ends and fastest halfway. With iTotalHops = 20, the first hop waits about 295 ms,
				// the hop with 10 left waits 100 ms and the last waits 300 ms. iTotalHops must be set
				// to the spin's hop count before the first message.
				int iTime = (int) (200 + (100 * Math.cos((2 * Math.PI)
						* iHopsLeft / iTotalHops)));

				mHandler.sendMessageDelayed(msg_send, iTime);
				break;
			}

			case MSG_BAT_CARD_B: {

				int iSlot = msg.arg1;

				int iPrevSlot;

				if (iSlot > 0 && iSlot < 5) {
					iPrevSlot = iSlot - 1;
				} else if (iSlot >= 5 && iSlot < 9) {
					iPrevSlot = iSlot + 1;
				} else if (iSlot == 9) {
					iPrevSlot = 4;
				} else if (iSlot == 0) {
					iPrevSlot = 5;
				} else {
					iPrevSlot = 0;
				}

				rl_cars.findViewWithTag(iPrevSlot + Constant.TAG_CAR_GRID).setVisibility(
						View.INVISIBLE);

				rl_cars.findViewWithTag(iSlot + Constant.TAG_CAR_GRID).setVisibility(
						View.VISIBLE);

				if (iSlot >= 0 && iSlot < 4) {
					iSlot = iSlot + 1;
				} else if (iSlot > 5 && iSlot <= 9) {
					iSlot = iSlot - 1;
				} else if (iSlot == 4) {
					iSlot = 9;
				} else if (iSlot == 5) {
					iSlot = 0;
				}

				Message msg_send1 = mHandler.obtainMessage();

				msg_send1.what = MSG_BAT_CARD_B;
				msg_send1.arg1 = iSlot;

				mHandler.sendMessageDelayed(msg_send1, 200);
				break;
			}

			// 联网抽奖
			case MSG_BAT_REQUEST:

				bat_request();

				break;

			case MSG_LOAD_RES:

				loadRes();

				break;

			case MSG_CLICK_HELP:

				// Repeated taps queued within the 110 ms delay collapse into a single action.
				mHandler.removeMessages(MSG_CLICK_HELP);

				// Help is denied once a bomb was used this round. The tip shows for 1.5 s, and any
				// pending hide is removed first so it cannot cut this tip short.
				if (bBombed) {
					mHandler.removeMessages(MSG_TIP_DISS);
					rl_guide_tip.setVisibility(View.VISIBLE);
					String sDeny = getResources().getString(
							getResources().getIdentifier("help_denied",
									"string", getPackageName()));
					tv_guide.setText(sDeny);
					tv_guide1.setText(sDeny);
					mHandler.sendEmptyMessageDelayed(MSG_TIP_DISS, 1500);
				} else if ((!bUseHelp) && (app.getHelpTimes() <= 0)) {
					if (!Constant.bShowing) {
						Constant.bShowing = true;
						ShowShop();
					}

				} else {
					bTimming = false;

					view.help(true);

					findViewById(R.id.layoutHelp).setVisibility(View.VISIBLE);
					btnPlay.setBackgroundResource(R.drawable.help_on);
				}

				break;

			case MSG_CLICK_STEP:

				mHandler.removeMessages(MSG_CLICK_STEP);

				// With a spare step item, a copy of the button flies from the button's centre to
				// the step counter's centre over 500 ms, slowing down, and removes itself at the
				// end.
				if (app.getStepTimes() > 0) {

					int[] to_step = new int[2];
					rl_stept.getLocationOnScreen(to_step);
					int to_w = rl_stept.getWidth();
					int to_h = rl_stept.getHeight();

					int[] from_step = new int[2];
					btn_step.getLocationOnScreen(from_step);
					int from_w = btn_step.getWidth();
					int from_h = btn_step.getHeight();

					Log.e("cc", " clcik time == " + from_step[0] + "  "
							+ from_step[1] + "  " + to_step[0] + "  "
							+ to_step[1]);

					final ImageView ivUsed = new ImageView(GameActivity.this);
					RelativeLayout.LayoutParams lpUsed = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					lpUsed.leftMargin = from_step[0];
					lpUsed.topMargin = from_step[1];

					ivUsed.setLayoutParams(lpUsed);
					rl_guide.addView(ivUsed, lpUsed);
					ivUsed.setBackgroundResource(R.drawable.btn_step);

					TranslateAnimation ta = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.ABSOLUTE,
							(to_step[0] + (to_w / 2)) - (from_step[0] + (from_w / 2)),
							Animation.RELATIVE_TO_SELF, 0,
							Animation.ABSOLUTE,
							(to_step[1] + (to_h / 2)) - (from_step[1] + (from_h / 2)));
					ta.setDuration(500);
					ta.setFillAfter(true);
					ta.setInterpolator(new DecelerateInterpolator());
					ta.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {

							ivUsed.setVisibility(View.VISIBLE);
							Log.e("cc", " clcik time == start !!!"
									+ ivUsed.getVisibility());
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							Log.e("cc", " clcik time == over !!!");
							ivUsed.clearAnimation();
							ivUsed.setVisibility(View.INVISIBLE);
							rl_guide.removeView(ivUsed);
						}
					});
					ivUsed.startAnimation(ta);

					// Lowering iStep by ADD_STEP raises the steps left by the same amount, since
					// steps left = iStepLimit − iStep.
					view.iStep = view.iStep
							- Constant.ADD_STEP;

					// Sets digit visibility for the new count. For example, 105 left gives hund 1
					// and tent 0, so both upper views show. MSG_FRESH_TVSTEP then redraws the
					// digits.
					int hund = (Constant.iStepLimit - view.iStep) / 100;
					int tent = ((Constant.iStepLimit - view.iStep) % 100) / 10;
					if (hund > 0) {
						iv_title_step3.setVisibility(View.VISIBLE);
					} else {
						iv_title_step3.setVisibility(View.INVISIBLE);
					}

					if (tent > 0) {
						iv_title_step2.setVisibility(View.VISIBLE);
					} else {
						if (hund > 0) {
							iv_title_step2.setVisibility(View.VISIBLE);
						} else {
							iv_title_step2.setVisibility(View.INVISIBLE);
						}
					}
					// Pulsing stops here; MSG_FRESH_TVSTEP starts it again if five or fewer steps are still
					// left.
					ll_step_count.clearAnimation();
					btn_step.clearAnimation();

					// One item is spent, then the item counter and the step display are both
					// refreshed through the queue.
					app.setStepTimes(app.getStepTimes() - 1);

					mHandler.sendEmptyMessage(Constant.MSG_FRESH_STEPS);

					mHandler.sendEmptyMessage(Constant.MSG_FRESH_TVSTEP);

				} else {
					if (!Constant.bShowing) {
						Constant.bShowing = true;
						ShowShop();
					}
				}
				break;

			// Same flow for time. The hour icon flies to the time counter, iTimer drops by
			// ADD_TIME so iTimeLimit − iTimer rises by that much, and one hour item is spent.
			case MSG_CLICK_HOUR:

				mHandler.removeMessages(MSG_CLICK_HOUR);

				if (app.getHourTimes() > 0) {

					int[] to_hour = new int[2];
					rl_time_top.getLocationOnScreen(to_hour);
					int to_w = rl_time_top.getWidth();
					int to_h = rl_time_top.getHeight();

					int[] from_hour = new int[2];
					btn_hour.getLocationOnScreen(from_hour);
					int from_w = btn_hour.getWidth();
					int from_h = btn_hour.getHeight();

					Log.e("cc", " clcik time == " + from_hour[0] + "  "
							+ from_hour[1] + "  " + to_hour[0] + "  "
							+ to_hour[1]);

					final ImageView ivUsed = new ImageView(GameActivity.this);
					RelativeLayout.LayoutParams lpUsed = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					lpUsed.leftMargin = from_hour[0];
					lpUsed.topMargin = from_hour[1];

					ivUsed.setLayoutParams(lpUsed);
					rl_guide.addView(ivUsed, lpUsed);
					ivUsed.setBackgroundResource(R.drawable.btn_hour);

					TranslateAnimation ta = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.ABSOLUTE,
							(to_hour[0] + (to_w / 2)) - (from_hour[0] + (from_w / 2)),
							Animation.RELATIVE_TO_SELF, 0,
							Animation.ABSOLUTE,
							(to_hour[1] + (to_h / 2)) - (from_hour[1] + (from_h / 2)));
					ta.setDuration(500);
					ta.setFillAfter(true);
					ta.setInterpolator(new DecelerateInterpolator());
					ta.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {

							ivUsed.setVisibility(View.VISIBLE);
							Log.e("cc", " clcik time == start !!!"
									+ ivUsed.getVisibility());
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							Log.e("cc", " clcik time == over !!!");
							ivUsed.clearAnimation();
							ivUsed.setVisibility(View.INVISIBLE);
							rl_guide.removeView(ivUsed);
						}
					});
					ivUsed.startAnimation(ta);

					iTimer = iTimer - Constant.ADD_TIME;

					int hund = (Constant.iTimeLimit - iTimer) / 100;
					int tent = ((Constant.iTimeLimit - iTimer) % 100) / 10;
					if (hund > 0) {
						iv_title_time3.setVisibility(View.VISIBLE);
					} else {
						iv_title_time3.setVisibility(View.INVISIBLE);
					}

					if (tent > 0) {
						iv_title_time2.setVisibility(View.VISIBLE);
					} else {
						if (hund > 0) {
							iv_title_time2.setVisibility(View.VISIBLE);
						} else {
							iv_title_time2.setVisibility(View.INVISIBLE);
						}
					}
					// Stops the pulses. MSG_FRESH_TVTIME starts them again if 10 seconds or fewer
					// are still left.
					ll_time_count.clearAnimation();
					btn_hour.clearAnimation();

					app.setHourTimes(app.getHourTimes() - 1);

					mHandler.sendEmptyMessage(MSG_FRESH_TVTIME);
					mHandler.sendEmptyMessage(Constant.MSG_FRESH_HOURS);

				} else {
					if (!Constant.bShowing) {
						Constant.bShowing = true;
						ShowShop();
					}
				}
				break;

			case MSG_CLICK_BOMB:

				mHandler.removeMessages(MSG_CLICK_BOMB);

				// With a bomb item, the first tap arms the bomb. The button pulses 400 ms each
				// way, help, hour and step become unclickable, and the cover and border mark the
				// target car. A second tap disarms it and restores the buttons.
				if (app.getBombTimes() > 0) {

					if (!bBombing) {
						bBombing = true;
						ScaleAnimation SA = new ScaleAnimation(1.0f, 1.2f,
								1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						SA.setDuration(400);
						SA.setRepeatMode(Animation.REVERSE);
						SA.setRepeatCount(Animation.INFINITE);
						btn_bomb.startAnimation(SA);

						btn_help.setClickable(false);
						btn_hour.setClickable(false);
						btn_step.setClickable(false);

						// targetRectf spans the car whose _iID equals iTargetCar. If no car
						// matches, targetRectf and the cover stay as they were.
						for (CarSprite carSprite : view.arrCar) {
							if (carSprite._iID == view.iTargetCar) {
								targetRectf = new RectF(carSprite._fX,
										carSprite._fY, carSprite._fX
												+ carSprite._fWidth,
										carSprite._fY + carSprite._fHight);
								view.bdCover = new CoverSprite(targetRectf);
								break;
							}
						}
						view.bdUnder = new BorderSprite(view.arrCar, null,
								view.iTargetCar, true);

					} else {
						bBombing = false;
						view.bdCover = new CoverSprite(new RectF(0, 0, 0, 0));
						view.bdUnder = new BorderSprite(null, null,
								view.iTargetCar, false);
						btn_bomb.clearAnimation();

						btn_help.setClickable(true);
						btn_hour.setClickable(true);
						btn_step.setClickable(true);
					}
				} else {
					if (!Constant.bShowing) {
						Constant.bShowing = true;
						ShowShop();
					}

				}

				break;

			case MSG_CLICK_PAUSE:

				mHandler.removeMessages(MSG_CLICK_PAUSE);
				// 显示暂停框
				showPause();

				break;

			// Resuming sets the status back to running and restarts the clock only outside the
			// help and guide modes.
			case MSG_CLICK_PAUSE_CONTINUE:

				mHandler.removeMessages(MSG_CLICK_PAUSE_CONTINUE);
				dialogPause.cancel();
				dialogPause = null;
				if ((GameCanvas.iGameStatus != Constant.GAME_STATUS_HELP_PLAYING)
						&& (GameCanvas.iGameStatus != Constant.GAME_STATUS_HELP)
						&& (GameCanvas.iGameStatus != Constant.GAME_STATUS_GUIDE)) {
					GameCanvas.iGameStatus = Constant.GAME_STATUS_RUNNING;
					bTimming = true;
				}

				break;

			case MSG_CLICK_PAUSE_REPLAY:

				mHandler.removeMessages(MSG_CLICK_PAUSE_REPLAY);

				// Replay needs at least one life. Without one, the pause dialog's no-lives tip
				// shows for 1.5 s.
				if (app.getLives() > 0) {

					// Replaying during a guide closes the guide and resets helpID and iGuideStep.
					// initGame then restarts the board, and iTimer returns to 0.
					if (GameCanvas.iGameStatus == Constant.GAME_STATUS_GUIDE) {

						if (GameCanvas.iGameStatus != Constant.GAME_STATUS_PASS) {
							GameCanvas.iGameStatus = Constant.GAME_STATUS_RUNNING;
						}
						bTimming = true;

						// 关闭新手指导

						if (img_shou != null) {
							img_shou.clearAnimation();
							rl_guide.removeView(img_shou);
						}

						if (img_jiantou != null) {
							img_jiantou.clearAnimation();
							rl_guide.removeView(img_jiantou);
						}

						if (img_tmp != null) {
							rl_guide.removeView(img_tmp);
						}

						rl_guide.removeAllViews();

						helpView = null;
						helpView2 = null;

						rl_guide_tip.setVisibility(View.GONE);

						Constant.helpID = 0;
						Constant.iGuideStep = 0;
					}

					// showPause clears bWon, so this charge is skipped only if bWon was set again
					// after the dialog opened.
					if (!Constant.bWon) {
						app.setLives(app.getLives() - 1);
					}
					dialogPause.cancel();
					dialogPause = null;

					view.initGame();
					iTimer = 0;
				} else {
					mHandler.sendEmptyMessage(MSG_PAUSE_WARN_LIFE);
					mHandler.sendEmptyMessageDelayed(MSG_PAUSE_WARN_DISS, 1500);
				}

				break;

			case MSG_CLICK_PAUSE_MUSIC:

				mHandler.removeMessages(MSG_CLICK_PAUSE_MUSIC);
				clickMusic();

				break;

			case MSG_CLICK_PAUSE_HOME:

				mHandler.removeMessages(MSG_CLICK_PAUSE_HOME);
				dialogPause.cancel();
				dialogPause = null;

				GameActivity.this.finish();

				Log.e("tt", "结束-" + System.currentTimeMillis());

				mHandler.sendEmptyMessageDelayed(MSG_RECYCLE_BMP, 10);

				break;

			case MSG_CLICK_WIN_BAT:

				mHandler.removeMessages(MSG_CLICK_WIN_BAT);

				// The server result is used only if the network was up when the win dialog opened
				// and the reply has already arrived. iTotalHops gets the same hop count because the
				// easing divides by it.
				if (bNeting && iBatResult != -1) {
					Log.e("cc", "bNeting --");
					Message msg1 = mHandler.obtainMessage(MSG_BAT_CARD_A);
					msg1.arg1 = 0;
					// For example, a server ring position of 3 gives 13 hops from slot 0, which
					// stop on slot 3 after 14 messages.
					msg1.arg2 = iBatResult + 10;
					iTotalHops = iBatResult + 10;
					mHandler.sendMessage(msg1);
				} else {
					mHandler.sendEmptyMessage(MSG_LOCAL_BAT);
				}

				break;

			case MSG_CLICK_WIN_HOME:

				mHandler.removeMessages(MSG_CLICK_WIN_HOME);
				// Before the wheel is used, Menu leaves at once after stopping the star timer and
				// the firework animations. Once it is used, Menu waits for bBatOver and otherwise
				// shows the wait notice for 1.5 s.
				if (!beted) {

					dialogHandler.removeMessages(99999);

					dialogWin.findViewById(R.id.iv_dialog_win_fire_1)
							.clearAnimation();
					dialogWin.findViewById(R.id.iv_dialog_win_fire_2)
							.clearAnimation();
					dialogWin.findViewById(R.id.iv_dialog_win_fire_3)
							.clearAnimation();

					dialogWin.cancel();
					dialogWin = null;

					GameActivity.this.finish();
					Log.e("tt", "结束-" + System.currentTimeMillis());
					mHandler.sendEmptyMessageDelayed(MSG_RECYCLE_BMP, 10);

				} else {

					if (bBatOver) {
						dialogHandler.removeMessages(99999);

						dialogWin.findViewById(R.id.iv_dialog_win_fire_1)
								.clearAnimation();
						dialogWin.findViewById(R.id.iv_dialog_win_fire_2)
								.clearAnimation();
						dialogWin.findViewById(R.id.iv_dialog_win_fire_3)
								.clearAnimation();

						// The pending banner hide is dropped because the dialog closes right
						// after.
						mHandler.removeMessages(MSG_BAT_RESULT_GONE);
						dialogWin.cancel();
						dialogWin = null;

						GameActivity.this.finish();
						Log.e("tt", "结束-" + System.currentTimeMillis());
						mHandler.sendEmptyMessageDelayed(MSG_RECYCLE_BMP, 10);
					} else {
						String sWait = GameActivity.this
								.getString(getResources().getIdentifier(
										"wait_for_result", "string",
										getPackageName()));
						rl_bat_result.setVisibility(View.VISIBLE);
						tv_bat_result.setText(sWait);
						tv_bat_result1.setText(sWait);
						Message msgr_gone = mHandler
								.obtainMessage(MSG_BAT_RESULT_GONE);
						msgr_gone.arg1 = -1;
						mHandler.sendMessageDelayed(msgr_gone, 1500); // 1.5秒后隐藏提示
					}

				}

				break;

			case MSG_CLICK_WIN_PIC:

				mHandler.removeMessages(MSG_CLICK_WIN_PIC);
				// Opening the pictures screen is guarded by bShowing, which onWindowFocusChanged
				// clears on return. bgtype is the scene number counted from 1.
				if (!beted) {
					if (!Constant.bShowing) {
						Constant.bShowing = true;
						Intent intent = new Intent(GameActivity.this,
								PicturesActivity.class);
						intent.putExtra("bgtype", app.getCurScene() + 1);
						GameActivity.this.startActivity(intent);
					}

				} else {
					if (bBatOver) {

						if (!Constant.bShowing) {
							Constant.bShowing = true;
							Intent intent = new Intent(GameActivity.this,
									PicturesActivity.class);
							intent.putExtra("bgtype", app.getCurScene() + 1);
							GameActivity.this.startActivity(intent);
						}

					} else {
						String sWait = GameActivity.this
								.getString(getResources().getIdentifier(
										"wait_for_result", "string",
										getPackageName()));
						rl_bat_result.setVisibility(View.VISIBLE);
						tv_bat_result.setText(sWait);
						tv_bat_result1.setText(sWait);
						Message msgr_gone = mHandler
								.obtainMessage(MSG_BAT_RESULT_GONE);
						msgr_gone.arg1 = -1;
						mHandler.sendMessageDelayed(msgr_gone, 1500); // 1.5秒后隐藏提示
					}

				}

				break;

			case MSG_CLICK_WIN_NEXT:

				mHandler.removeMessages(MSG_CLICK_WIN_NEXT);

				Constant.bNexting = true;

				if (!beted) {

					dialogHandler.removeMessages(99999);

					dialogWin.findViewById(R.id.iv_dialog_win_fire_1)
							.clearAnimation();
					dialogWin.findViewById(R.id.iv_dialog_win_fire_2)
							.clearAnimation();
					dialogWin.findViewById(R.id.iv_dialog_win_fire_3)
							.clearAnimation();

					// Leaving level index 49, labelled level 50, sets bClearace before the level
					// counter moves on.
					if (app.getCurLevel() == 49) {
						Constant.bClearace = true;
					}

					app.setCurLevel(app.getCurLevel() + 1);

					dialogWin.cancel();
					dialogWin = null;

					GameActivity.this.finish();
					Log.e("tt", "结束-" + System.currentTimeMillis());
					mHandler.sendEmptyMessageDelayed(MSG_RECYCLE_BMP, 10);
				} else {

					if (bBatOver) {
						mHandler.removeMessages(MSG_BAT_RESULT_GONE);
						dialogHandler.removeMessages(99999);

						dialogWin.findViewById(R.id.iv_dialog_win_fire_1)
								.clearAnimation();
						dialogWin.findViewById(R.id.iv_dialog_win_fire_2)
								.clearAnimation();
						dialogWin.findViewById(R.id.iv_dialog_win_fire_3)
								.clearAnimation();

						if (app.getCurLevel() == 49) {
							Constant.bClearace = true;
						}

						app.setCurLevel(app.getCurLevel() + 1);

						dialogWin.cancel();
						dialogWin = null;

						GameActivity.this.finish();
						Log.e("tt", "结束-" + System.currentTimeMillis());
						mHandler.sendEmptyMessageDelayed(MSG_RECYCLE_BMP, 10);
					} else {
						String sWait = GameActivity.this
								.getString(getResources().getIdentifier(
										"wait_for_result", "string",
										getPackageName()));
						rl_bat_result.setVisibility(View.VISIBLE);
						tv_bat_result.setText(sWait);
						tv_bat_result1.setText(sWait);
						Message msgr_gone = mHandler
								.obtainMessage(MSG_BAT_RESULT_GONE);
						msgr_gone.arg1 = -1;
						mHandler.sendMessageDelayed(msgr_gone, 1500); // 1.5秒后隐藏提示
					}

				}

				break;

			case MSG_CLICK_LOSE_REPLAY:
				mHandler.removeMessages(MSG_CLICK_LOSE_REPLAY);
				// Same life rule as the pause replay. The dialog is closed only if it is still
				// showing.
				if (app.getLives() > 0) {
					if (!Constant.bWon) {
						app.setLives(app.getLives() - 1);
					}

					if (dialogLose != null && dialogLose.isShowing()
							&& !isFinishing()) {
						dialogLose.cancel();
						dialogLose = null;
					}
					view.initGame();
					iTimer = 0;
				} else {
					mHandler.sendEmptyMessage(MSG_LOSE_WARN_LIFE);
					mHandler.sendEmptyMessageDelayed(MSG_LOSE_WARN_DISS, 1500);
				}

				break;

			case MSG_CLICK_LOSE_HOME:
				mHandler.removeMessages(MSG_CLICK_LOSE_HOME);
				if (dialogLose != null && dialogLose.isShowing()
						&& !isFinishing()) {
					dialogLose.cancel();
					dialogLose = null;
				}
				GameActivity.this.finish();
				Log.e("tt", "结束-" + System.currentTimeMillis());
				mHandler.sendEmptyMessageDelayed(MSG_RECYCLE_BMP, 10);

				break;

			case MSG_CLICK_LOSE_PIC:
				mHandler.removeMessages(MSG_CLICK_LOSE_PIC);
				if (!Constant.bShowing) {
					Constant.bShowing = true;
					Intent intent = new Intent(GameActivity.this,
							PicturesActivity.class);
					intent.putExtra("bgtype", app.getCurScene() + 1);
					GameActivity.this.startActivity(intent);
				}

				break;

			// 本地按权重抽奖
			case MSG_LOCAL_BAT: {

				// Weighted local draw over slots 0 to 8. A collected card, whose digit appears in
				// getCarSets, weighs card_weights[10]; any other slot weighs its own entry. The
				// total must be positive, since nextInt rejects 0.
				int iLocalResult = -1;

				Random r1 = new Random();

				String sCollected = app.getCarSets();

				int iTotal = 0;
				for (int k = 0; k < 9; k++) {

					if (sCollected.contains("" + k)) {
						iTotal = iTotal + Constant.card_weights[10];
					} else {
						iTotal = iTotal + Constant.card_weights[k];
					}

				}

				int iRand = r1.nextInt(iTotal);

				// Subtracts each slot's weight until the remainder is 0 or below. For example,
				// weights 3 and 5 with iRand 4 give 4 − 3 = 1, then 1 − 5 = −4, so slot 1 wins.
				// The weights sum to more than iRand, so some slot is always picked.
				for (int i = 0; i < 9; i++) {

					if (sCollected.contains("" + i)) {
						iRand = iRand - Constant.card_weights[10];
					} else {
						iRand = iRand - Constant.card_weights[i];
					}

					if (iRand <= 0) {
						iLocalResult = i;
						break;
					}
				}

				// Turns the slot into its ring position, as bat_request does, so that 20 + that
				// position hops from slot 0 stop on slot iLocalResult.
				if (iLocalResult >= 5) {
					iLocalResult = 14 - iLocalResult;
				}

				Message msg1 = mHandler.obtainMessage();
				msg1.what = MSG_BAT_CARD_A;
				msg1.arg1 = 0;
				// For example, slot 7 maps to ring position 14 − 7 = 7, giving 27 hops: two full
				// turns plus 7 more end on slot 7.
				msg1.arg2 = iLocalResult + 20;
				iTotalHops = iLocalResult + 20;
				mHandler.sendMessage(msg1);

				break;
			}

			case MSG_WIN_CLEAR_ANIM:

				dialogWin.findViewById(R.id.iv_dialog_win_fire_1).setVisibility(
						View.INVISIBLE);
				dialogWin.findViewById(R.id.iv_dialog_win_fire_2).setVisibility(
						View.INVISIBLE);
				dialogWin.findViewById(R.id.iv_dialog_win_fire_3).setVisibility(
						View.INVISIBLE);

				break;

			// No card was granted. The banner shows for 3 s, then MSG_BAT_RESULT_GONE hides it
			// along with the stopped slot's highlight.
			case MSG_BAT_RESULT_NULL: {

				rl_bat_result.setVisibility(View.VISIBLE);

				tv_bat_result.setText(getStrByID(R.string.tip_no_chip));
				tv_bat_result1.setText(getStrByID(R.string.tip_no_chip));

				Message msgr = mHandler.obtainMessage();
				msgr.what = MSG_BAT_RESULT_GONE;
				msgr.arg1 = msg.arg1;
				msgr.arg2 = 0;
				mHandler.sendMessageDelayed(msgr, 3000);
				bBatOver = true;

				break;
			}

			// The name resource is car_set_name_<slot>, for example car_set_name_3. bCollectAll
			// picks the full-set message over the single-card one.
			case MSG_BAT_RESULT_ANY: {

				rl_bat_result.setVisibility(View.VISIBLE);

				String sID = String.format("%s%d", "car_set_name_", msg.arg1);

				int iID = getResources().getIdentifier(sID, "string",
						getPackageName());

				String name = getResources().getString(iID);
				if (!Constant.bCollectAll) {
					tv_bat_result.setText(getStrByID(R.string.tip_gain_chip, name));
					tv_bat_result1.setText(getStrByID(R.string.tip_gain_chip,
							name));
				} else {
					tv_bat_result.setText(getStrByID(R.string.tip_gain_set, name));
					tv_bat_result1.setText(getStrByID(R.string.tip_gain_set,
							name));
				}

				Message msgr_gone_card = mHandler.obtainMessage();
				msgr_gone_card.what = MSG_BAT_RESULT_GONE;
				msgr_gone_card.arg1 = msg.arg1;
				msgr_gone_card.arg2 = 2;
				mHandler.sendMessageDelayed(msgr_gone_card, 3000);

				// 卡片飞向图鉴按钮
				if (msg.arg1 > -1) {
					ImageView iv = (ImageView) rl_cars
							.findViewWithTag(msg.arg1 + Constant.TAG_CAR_GRID);
					Button dst = (Button) dialogWin
							.findViewById(R.id.btn_dialog_win_pic);

					int location_card[] = new int[2];
					iv.getLocationOnScreen(location_card);
					int x_card = location_card[0];
					int y_card = location_card[1];
					float w_card = iv.getWidth();
					float h_card = iv.getHeight();

					int location_picture[] = new int[2];
					dst.getLocationOnScreen(location_picture);
					int pic_xx = location_picture[0];
					int pic_yy = location_picture[1];
					float pic_ww = dst.getWidth();
					float pic_hh = dst.getHeight();

					final ImageView target = new ImageView(GameActivity.this);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) w_card,
							(int) h_card);
					target.setScaleType(ImageView.ScaleType.CENTER);
					target.setImageBitmap(Constant.bitMap_hash.get(
							"ico" + msg.arg1).get());

					AnimationSet AS = new AnimationSet(true);

					// The four values are the starting and ending X and Y offsets in absolute
					// pixels, so the icon travels from the card's screen position to the button's.
					TranslateAnimation ta = new TranslateAnimation(x_card,
							pic_xx, y_card, pic_yy);
					ta.setDuration(1000);
					ta.setFillAfter(true);

					// The pivot is a fraction of the parent. For example, a button centred at x =
					// 540 on a screen 1080 wide gives f1 = 0.5.
					float f1 = (pic_xx + pic_ww / 2)
							/ Constant.SCREEN_WIDTH;
					float f2 = (pic_yy + pic_hh / 2)
							/ Constant.SCREEN_HEIGHT;

					ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f,
							0.0f, Animation.RELATIVE_TO_PARENT, f1,
							Animation.RELATIVE_TO_PARENT, f2);
					sa.setDuration(2000);
					sa.setFillAfter(true);

					AS.addAnimation(ta);
					AS.addAnimation(sa);
					AS.setFillAfter(true);
					AS.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							bBatOver = true;
						}
					});

					dialogWin.getWindow().addContentView(target, lp);
					target.bringToFront();
					target.startAnimation(AS);
					// The pictures button pulses to 1.1× after 1 s, when the icon arrives.
					mHandler.sendEmptyMessageDelayed(MSG_BAT_CARD_INTO, 1000);

				}

				break;
			}

			// 加气卡
			case MSG_BAT_RESULT_THAT: {

				// With gas cards enabled, the gas card adds one to the card sum. Otherwise the
				// slot gives nothing.
				rl_bat_result.setVisibility(View.VISIBLE);

				if (app.getGasable()) {
					tv_bat_result.setText(getStrByID(R.string.tip_gas_card));
					tv_bat_result1.setText(getStrByID(R.string.tip_gas_card));

					app.setCardSum(app.getCardSum() + 1);
				} else {
					tv_bat_result.setText(getStrByID(R.string.tip_gain_nothing));
					tv_bat_result1
							.setText(getStrByID(R.string.tip_gain_nothing));
				}

				Message msg_gone = mHandler.obtainMessage();
				msg_gone.what = MSG_BAT_RESULT_GONE;
				msg_gone.arg1 = msg.arg1;
				msg_gone.arg2 = 1;
				mHandler.sendMessageDelayed(msg_gone, 3000);

				bBatOver = true;

				break;
			}

			case MSG_BAT_RESULT_GONE:

				// arg1 is the slot to unhighlight. The wait notice sends -1, which only hides the
				// banner.
				if (msg.arg1 > -1 && msg.arg1 < 10) {
					rl_cars.findViewWithTag(msg.arg1 + Constant.TAG_CAR_GRID)
							.setVisibility(View.INVISIBLE);
				}
				rl_bat_result.setVisibility(View.INVISIBLE);

				break;

			// The wheel button keeps its place but loses its background and both labels.
			case MSG_BAT_BUTTON_GONE:

				dialogWin.findViewById(R.id.btn_dialog_win_bat_a)
						.setBackgroundColor(0x00000000);

				dialogWin.findViewById(R.id.tv_dialog_win_bat_txt)
						.setVisibility(View.GONE);
				dialogWin.findViewById(R.id.tv_dialog_win_bat_txt1)
						.setVisibility(View.GONE);
				break;

			case MSG_BAT_CARD_INTO: {

				ScaleAnimation sa = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				sa.setDuration(250);
				// repeatCount 4 plays the 250 ms pulse five times, 1.25 s in all.
				sa.setRepeatCount(4);
				dialogWin.findViewById(R.id.btn_dialog_win_pic).startAnimation(
						sa);

				break;
			}

			// 补充步数窗口
			case MSG_CLICK_WARN_STEP:

				if (app.getStepTimes() > 0) {
					// MSG_CLICK_STEP is queued, so the step check below adds this refill's
					// ADD_STEP itself. If time has also run out, the dialog stays open on its
					// time panel; otherwise it is closed.
					mHandler.sendEmptyMessage(MSG_CLICK_STEP);

					if (bStepable && view.iStep - Constant.ADD_STEP < Constant.iStepLimit) {
						dialog_warn.findViewById(R.id.rl_warn_step).setVisibility(
								View.GONE);
					}

					if (bTimable && iTimer >= Constant.iTimeLimit) {
						dialog_warn.findViewById(R.id.rl_warn_time).setVisibility(
								View.VISIBLE);
					} else {
						dialog_warn.cancel();
						dialog_warn = null;
					}
				} else {
					if (!Constant.bShowing) {
						Constant.bShowing = true;
						ShowShop();
					}
				}

				break;

			// 延长时间窗口
			case MSG_CLICK_WARN_HOUR:

				if (app.getHourTimes() > 0) {
					mHandler.sendEmptyMessage(MSG_CLICK_HOUR);

					// Mirrors the step refill. The time panel hides if the queued ADD_TIME brings
					// iTimer back under the limit, and the dialog stays open on its step panel if
					// the steps are still used up.
					if (bTimable && iTimer - Constant.ADD_TIME < Constant.iTimeLimit) {
						dialog_warn.findViewById(R.id.rl_warn_time).setVisibility(
								View.GONE);
					}

					if (bStepable && view.iStep >= Constant.iStepLimit) {
						dialog_warn.findViewById(R.id.rl_warn_step).setVisibility(
								View.VISIBLE);
					} else {
						dialog_warn.cancel();
						dialog_warn = null;
					}
				} else {
					if (!Constant.bShowing) {
						Constant.bShowing = true;
						ShowShop();
					}

				}

				break;

			// 刷新剩余步数显示
			case Constant.MSG_FRESH_TVSTEP:

				// Pulsing starts once 5 or fewer steps remain, and only if none is running, so
				// repeated refreshes do not restart it. The counter and the button share one
				// animation.
				setStepNums(Constant.iStepLimit - view.iStep);

				if (bStepable) {
					if (ll_step_count.getAnimation() == null
							&& (Constant.iStepLimit - view.iStep) <= 5) {

						ScaleAnimation SA1 = new ScaleAnimation(1.0f, 1.2f,
								1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);

						SA1.setDuration(500);
						SA1.setFillAfter(true);
						SA1.setRepeatMode(Animation.REVERSE);
						SA1.setRepeatCount(Animation.INFINITE);
						ll_step_count.startAnimation(SA1);
						btn_step.startAnimation(SA1);
					}
				}

				break;

			// 新手引导
			case Constant.MSG_SHOW_HELP: {
				// The first message for a guide builds its rects and HelpView2 and sets status
				// GUIDE. Each later message advances iGuideStep, and one that arrives on the last
				// step sends MSG_GUIDE_QUIT. arg1 picks the guide: 1, 2 and 9 are board moves, 3
				// is time, 4 is steps, and 5 and 10 are bomb guides.
				rl_guide_tip.setVisibility(View.VISIBLE);
				if (msg.arg1 == 1 || msg.arg1 == 2 || msg.arg1 == 9) {
					if (helpView2 == null) {
						rects = new ArrayList<RectF>();
						types = new ArrayList<String>();
						offsets = new ArrayList<String>();

						// Guide table entries are split by "-" and each reads
						// "first,last,type,offset" with board cells counted from 1. For example,
						// "24,45,2,2" highlights cells 23 to 44 (counted from 0) with a downward
						// slide of two units.
						String dst;
						if (msg.arg1 == 1) {
							dst = "24,45,2,2-18,46,2,2";
						} else if (msg.arg1 == 2) {
							dst = "46,48,1,1-25,46,2,1-24,3,0,1-35,14,0,1-50,50,0,1-50,50,1,2";
						} else {
							dst = "44,47,1,2-24,45,2,1-5,7,1,1-33,5,0,2-50,50,3,1-50,50,2,1";
						}

						String[] pair = dst.split("-");
						for (int i = 0; i < pair.length; i++) {
							String[] posArr = pair[i].split(",");
							int posArr1 = Integer.valueOf(posArr[0]) - 1;
							int posArr2 = Integer.valueOf(posArr[1]) - 1;

							// Cell 50 (index 49) marks an entry with no board area. It gets an
							// empty rect but keeps its type and offset, so the step count stays
							// aligned.
							if (posArr1 == 49 || posArr2 == 49) {
								RectF rectf = new RectF(0, 0, 0, 0);
								rects.add(rectf);
								types.add(posArr[2]);
								offsets.add(posArr[3]);
								continue;
							}

							// Ordering the pair makes the rect run from the lower cell's top-left
							// corner to the higher cell's bottom-right corner, so "46,25" and
							// "25,46" give the same area.
							if (posArr2 < posArr1) {
								int tmp2 = posArr1;
								posArr1 = posArr2;
								posArr2 = tmp2;
							}
							// Cell index i lies in column i % NUM_X and row i / NUM_X. Each column
							// or row adds WIDTH_GRID, scaled by density and by SCALE_X or SCALE_Y,
							// to the layout margin.
							int iLeft = posArr1 % Constant.NUM_X;
							int iTop = posArr1 / Constant.NUM_X;
							float fLeft = Constant.LAYOUT_MARGIN_LEFT * Constant.DENSITY_DEFAULT * Constant.SCALE_X + Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * Constant.SCALE_X
									* iLeft;
							float fTop = Constant.LAYOUT_MARGIN_TOP * Constant.DENSITY_DEFAULT * Constant.SCALE_Y + Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * Constant.SCALE_Y
									* iTop;

							// Right and bottom use column + 1 and row + 1 to reach the far edge of
							// the last cell.
							int iRight = (posArr2 % Constant.NUM_X) + 1;
							int iBottom = (posArr2 / Constant.NUM_X) + 1;

							float fRight = Constant.LAYOUT_MARGIN_LEFT * Constant.DENSITY_DEFAULT * Constant.SCALE_X + Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * Constant.SCALE_X
									* iRight;
							float fBottom = Constant.LAYOUT_MARGIN_TOP * Constant.DENSITY_DEFAULT * Constant.SCALE_Y + Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * Constant.SCALE_Y
									* iBottom;

							RectF rectf = new RectF(fLeft,

							fTop,

							fRight,

							fBottom);
							rects.add(rectf);
							types.add(posArr[2]);
							offsets.add(posArr[3]);
						}

						// iGuideStep is reset before HelpView2 is built, so the view and the hand
						// both start at the first rect.
						Constant.iGuideStep = 0;
						helpView2 = new HelpView2(GameActivity.this, 0, rects, mHandler);
						rl_guide.addView(helpView2, params);
						GameCanvas.iGameStatus = Constant.GAME_STATUS_GUIDE;
						if (Constant.iGuideStep == 0 && helpView2 != null) {
							shou_hua(rl_guide);
						}
					} else { // 后续步骤
						// Each later MSG_SHOW_HELP advances one step, and the one that arrives on the last
						// step ends the guide. The sliding hand stays for steps 0..3 and is
						// removed from step 4 on.
						if (Constant.iGuideStep < rects.size() - 1) {
							Constant.iGuideStep++;
							helpView2.setStep(Constant.iGuideStep);
							if (Constant.iGuideStep > 0 && helpView2 != null) {
								if (Constant.iGuideStep < 4) {
									shou_hua(rl_guide);
								} else if (img_shou != null) {
									img_shou.clearAnimation();
									rl_guide.removeView(img_shou);
								}
							}
							helpView2.invalidate();
						} else if (Constant.iGuideStep == rects.size() - 1) {

							mHandler.sendEmptyMessage(MSG_GUIDE_QUIT);
						}
					}
				} else if (msg.arg1 == 3) {

					Log.e("cc", "guide time 333333333333  == " + msg.arg2);

					if (helpView2 == null) {

						// Time guide with four steps: time counter, time counter, hour button,
						// time counter. Tapping btn_hour at step 2 (tag 203) sends the next MSG_SHOW_HELP.
						RelativeLayout rl_time = (RelativeLayout) v
								.findViewById(R.id.rl_time_top);
						rects = new ArrayList<RectF>();
						int[] location = new int[2];
						rl_time.getLocationOnScreen(location);
						int x = location[0];
						int y = location[1];
						float w = rl_time.getWidth();
						float h = rl_time.getHeight();
						RectF rectf = new RectF(x, y, x + w, y + h);
						rects.add(rectf);
						rects.add(rectf);
						Button rl2 = (Button) v.findViewById(R.id.btn_hour);
						int[] location2 = new int[2];
						rl2.getLocationOnScreen(location2);
						int x2 = location2[0];
						int y2 = location2[1];
						float w2 = rl2.getWidth();
						float h2 = rl2.getHeight();
						RectF rectf2 = new RectF(x2, y2, x2 + w2, y2 + h2);
						rects.add(rectf2);
						rects.add(rectf);

						Constant.iGuideStep = 0;
						helpView2 = new HelpView2(GameActivity.this, 0, rects, mHandler);
						rl_guide.addView(helpView2, params);
						GameCanvas.iGameStatus = Constant.GAME_STATUS_GUIDE;

						if (Constant.iGuideStep == 0 && helpView2 != null) {
							jiantou(rl_guide);
						}
					} else {
						if (Constant.iGuideStep < rects.size() - 1) {
							Constant.iGuideStep++;

							helpView2.setStep(Constant.iGuideStep);
							if (helpView2 != null) {
								if (Constant.iGuideStep == 1
										|| Constant.iGuideStep == 3) {
									jiantou(rl_guide);
								} else if (Constant.iGuideStep == 2) {
									// The free hour item lets the tap at this step go through
									// MSG_CLICK_HOUR instead of opening the shop.
									app.setHourTimes(app.getHourTimes() + 1);
									shou_dian(rl_guide);
								}
							}
							helpView2.invalidate();
						} else if (Constant.iGuideStep == rects.size() - 1) {
							mHandler.sendEmptyMessage(MSG_GUIDE_QUIT);
						}
					}
				} else if (msg.arg1 == 4) {
					// Step guide with three rects: step counter, step button, then step counter
					// again. Tapping btn_step at step 1 (tag 201) sends the next MSG_SHOW_HELP.
					if (helpView2 == null) {
						rects = new ArrayList<RectF>();
						RelativeLayout rl_step = (RelativeLayout) v
								.findViewById(R.id.rl_stept);
						int[] location = new int[2];
						rl_step.getLocationOnScreen(location);
						int x = location[0];
						int y = location[1];
						float w = rl_step.getWidth();
						float h = rl_step.getHeight();
						RectF rectf = new RectF(x, y, x + w, y + h);
						rects.add(rectf);

						Button rl2 = (Button) v.findViewById(R.id.btn_step);
						int[] location2 = new int[2];
						rl2.getLocationOnScreen(location2);
						int x2 = location2[0];
						int y2 = location2[1];
						float w2 = rl2.getWidth();
						float h2 = rl2.getHeight();
						RectF rectf2 = new RectF(x2, y2, x2 + w2, y2 + h2);
						rects.add(rectf2);
						rects.add(rectf);

						Constant.iGuideStep = 0;
						helpView2 = new HelpView2(GameActivity.this, 0, rects, mHandler);
						rl_guide.addView(helpView2, params);
						GameCanvas.iGameStatus = Constant.GAME_STATUS_GUIDE;
						if (Constant.iGuideStep == 0 && helpView2 != null) {
							jiantou(rl_guide);
						}
					} else {
						if (Constant.iGuideStep < rects.size() - 1) {
							Constant.iGuideStep++;

							helpView2.setStep(Constant.iGuideStep);
							if (helpView2 != null) {
								if (Constant.iGuideStep == 1) {
									// As in the time guide, a free step item makes the tap at step
									// 1 use MSG_CLICK_STEP instead of the shop.
									app.setStepTimes(app.getStepTimes() + 1);
									shou_dian(rl_guide);
								} else if (Constant.iGuideStep == 2) {
									jiantou(rl_guide);
								}
							}
							helpView2.invalidate();
						} else if (Constant.iGuideStep == rects.size() - 1) {
							mHandler.sendEmptyMessage(MSG_GUIDE_QUIT);
						}
					}
				} else if (msg.arg1 == 5 || msg.arg1 == 10) {

					// Bomb guide with two rects: the bomb button, then the cells of the table
					// pair. Guide 5 uses "17,24" and guide 10 "25,39", both counted from 1.
					if (helpView2 == null) {
						rects = new ArrayList<RectF>();

						addBtnBomb();
						String dst3 = "";
						if (msg.arg1 == 5) {
							dst3 = "17,24";
						} else if (msg.arg1 == 10) {
							dst3 = "25,39";
						}
						String[] pos3 = dst3.split(",");
						int pos1 = Integer.valueOf(pos3[0]) - 1;
						int iLeft = pos1 % Constant.NUM_X;
						int iTop = pos1 / Constant.NUM_X;
						float fLeft = Constant.LAYOUT_MARGIN_LEFT * Constant.DENSITY_DEFAULT * Constant.SCALE_X + Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * Constant.SCALE_X
								* iLeft;
						float fTop = Constant.LAYOUT_MARGIN_TOP * Constant.DENSITY_DEFAULT * Constant.SCALE_Y + Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * Constant.SCALE_Y
								* iTop;

						int pos2 = Integer.valueOf(pos3[1]) - 1;

						int iRight = (pos2 % Constant.NUM_X) + 1;
						int iBottom = (pos2 / Constant.NUM_X) + 1;

						float fRight = Constant.LAYOUT_MARGIN_LEFT * Constant.DENSITY_DEFAULT * Constant.SCALE_X + Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * Constant.SCALE_X
								* iRight;
						float fBottom = Constant.LAYOUT_MARGIN_TOP * Constant.DENSITY_DEFAULT * Constant.SCALE_Y + Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * Constant.SCALE_Y
								* iBottom;

						RectF rectf = new RectF(fLeft,

						fTop,

						fRight,

						fBottom);
						rects.add(rectf);

						Constant.iGuideStep = 0;
						helpView2 = new HelpView2(GameActivity.this, 0, rects, mHandler);
						rl_guide.addView(helpView2, params);
						GameCanvas.iGameStatus = Constant.GAME_STATUS_GUIDE;
						if (Constant.iGuideStep == 0 && helpView2 != null) {
							shou_dian(rl_guide);
						}
					} else {

						// Only the change to step 1 has a visible effect here. The message that
						// arrives at step 1 ends the guide.
						if (Constant.iGuideStep < rects.size() - 1) {
							Constant.iGuideStep++;

							if (Constant.iGuideStep == 1) {

								if (img_tmp != null) {
									if (img_tmp.getAnimation() != null) {
										img_tmp.clearAnimation();
									}
									rl_guide.removeView(img_tmp);
								}

								Log.e("cc", "run  here  引导切换"
										+ Constant.iGuideStep);
								helpView2.setStep(Constant.iGuideStep);

								if (helpView2 != null) {
									shou_dian(rl_guide);
								}

								helpView2.invalidate();
							}
						} else if (Constant.iGuideStep == rects.size() - 1) {
							Log.e("cc", "run  here  引导结束"
									+ Constant.iGuideStep);
							mHandler.sendEmptyMessage(MSG_GUIDE_QUIT);
						}
					}

				}

				// The tip text follows every MSG_SHOW_HELP, using helpID and the step just
				// reached.
				Message msg_tip = mHandler
						.obtainMessage(MSG_GUIDE_TIPS);
				msg_tip.arg1 = Constant.helpID;
				msg_tip.arg2 = Constant.iGuideStep;
				mHandler.sendMessage(msg_tip);

				break;
			}

			// 显示引导提示文字
			case MSG_GUIDE_TIPS: {

				// Tip strings are named guide_<helpID>_<step>, for example guide_3_2. The resource
				// must exist, since getString fails on the id 0 that getIdentifier returns for a
				// missing name.
				String sGuideID = String.format("guide_%d_%d", msg.arg1,
						msg.arg2);
				int iGuideID = getResources().getIdentifier(sGuideID, "string",
						getPackageName());
				String sTip = getResources().getString(iGuideID);

				tv_guide.setText(sTip);
				tv_guide1.setText(sTip);

				break;
			}

			// Ending a guide restores running status unless the level is passed, and sets bTimming
			// even when bTimable is false; rTimer still ignores an untimed level.
			case MSG_GUIDE_QUIT: // 关闭新手指导

				if (GameCanvas.iGameStatus != Constant.GAME_STATUS_PASS) {
					GameCanvas.iGameStatus = Constant.GAME_STATUS_RUNNING;
				}
				bTimming = true;

				// Guide 9 also marks guide 2 done, and guide 10 marks guide 5. initData checks 2
				// and 5 before it picks 9 and 10.
				if (Constant.helpID == 9) {
					app.setGuided(2);
					app.setGuided(9);
				} else if (Constant.helpID == 10) {
					app.setGuided(5);
					app.setGuided(10);
				} else {
					app.setGuided(Constant.helpID);
				}

				if (img_shou != null) {
					img_shou.clearAnimation();
					rl_guide.removeView(img_shou);
				}

				if (img_jiantou != null) {
					img_jiantou.clearAnimation();
					rl_guide.removeView(img_jiantou);
				}

				if (img_tmp != null) {
					rl_guide.removeView(img_tmp);
				}

				rl_guide.removeAllViews();

				helpView = null;
				helpView2 = null;

				rl_guide_tip.setVisibility(View.GONE);

				// After guide 1, a closing tip (guide_1_2) shows 500 ms later and stays for 2 s.
				if (Constant.helpID == 1) {
					mHandler.sendEmptyMessageDelayed(MSG_GUIDE_3_TAILE, 500);
				}

				Constant.helpID = 0;
				Constant.iGuideStep = 0;

				break;

			// Outside running mode, play toggles automatic help playback. Starting playback
			// charges the help item once through refreshHelp; the next press calls help(false) and
			// shows the play icon again.
			case MSG_CLICK_HELP_PLAY: // 帮助模式下点击播放、暂停

				if ((GameCanvas.iGameStatus != Constant.GAME_STATUS_RUNNING)) {
					if (bHelped) {
						view.help(false);
						btnPlay.setBackgroundResource(R.drawable.help_on);
						bHelped = false;
					} else {
						refreshHelp();
						GameCanvas.iGameStatus = Constant.GAME_STATUS_HELP_PLAYING;

						view.playHelp(true);
						btnPlay.setBackgroundResource(R.drawable.help_off);
						bHelped = true;
					}
				}

				break;

			// Manual step forward or back works only in HELP status, not during automatic
			// playback, and also charges the item once.
			case MSG_CLICK_HELP_NEXT: // 下一步

				if ((GameCanvas.iGameStatus != Constant.GAME_STATUS_RUNNING)
						&& GameCanvas.iGameStatus == Constant.GAME_STATUS_HELP) {
					refreshHelp();
					view.playHelp(true);
				}

				break;

			case MSG_CLICK_HELP_LAST: // 上一步

				if ((GameCanvas.iGameStatus != Constant.GAME_STATUS_RUNNING)
						&& GameCanvas.iGameStatus == Constant.GAME_STATUS_HELP) {
					refreshHelp();
					view.playHelp(false);
				}

				break;

			// Leaving help restores running status, hides the help bar and resets bUseHelp so the
			// next session charges again. The counter refresh shows the spent item, and a timed
			// level's clock restarts.
			case MSG_CLICK_HELP_QUIT: // 退出帮助

				if ((GameCanvas.iGameStatus != Constant.GAME_STATUS_RUNNING)) {
					GameCanvas.iGameStatus = Constant.GAME_STATUS_RUNNING;
					findViewById(R.id.btnPlay).setBackgroundResource(R.drawable.help_on);
					findViewById(R.id.layoutHelp).setVisibility(View.GONE);
					bUseHelp = false;
					mHandler.sendEmptyMessage(Constant.MSG_FRESH_HELPS);
					bHelped = false;

					if (bTimable) {
						bTimming = true;
					}

				}

				break;

			case MSG_FRESH_TVTIME:

				// 刷新剩余时间显示
				setTimeNums(Constant.iTimeLimit - iTimer);

				// The time pulse starts once, at 10 seconds or fewer left, on the counter and the
				// hour button together.
				if (bTimable) {
					if (ll_time_count.getAnimation() == null
							&& (Constant.iTimeLimit - iTimer) <= 10) {

						ScaleAnimation SA1 = new ScaleAnimation(1.0f, 1.2f,
								1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);

						SA1.setDuration(500);
						SA1.setFillAfter(true);
						SA1.setRepeatMode(Animation.REVERSE);
						SA1.setRepeatCount(Animation.INFINITE);
						ll_time_count.startAnimation(SA1);
						btn_hour.startAnimation(SA1);
					}
				}

				break;

			// Win guide rects in step order: wheel button, wheel, pictures button, next button.
			// The wheel button is measured in window coordinates and the others in screen
			// coordinates.
			case MSG_GUIDE_WIN_INIT: { // 开始胜利引导
				rects = new ArrayList<RectF>();
				ImageView btn_bat = (ImageView) dialogWin
						.findViewById(R.id.btn_dialog_win_bat_a);
				int[] location = new int[2];
				btn_bat.getLocationInWindow(location);
				int x = location[0];
				int y = location[1];
				int w = btn_bat.getWidth();
				int h = btn_bat.getHeight();
				RectF rect = new RectF(x, y, x + w, y + h);
				rects.add(rect);

				RelativeLayout rl_rect = (RelativeLayout) dialogWin
						.findViewById(R.id.rl_cars2);
				int[] rl_loca = new int[2];
				rl_rect.getLocationOnScreen(rl_loca);
				int rl_x = rl_loca[0];
				int rl_y = rl_loca[1];
				int rl_w = rl_rect.getWidth();
				int rl_h = rl_rect.getHeight();
				RectF rect_rl = new RectF(rl_x, rl_y, rl_x + rl_w, rl_y + rl_h);
				rects.add(rect_rl);

				Button btn_pic = (Button) dialogWin
						.findViewById(R.id.btn_dialog_win_pic);

				int[] pic_loca = new int[2];
				btn_pic.getLocationOnScreen(pic_loca);
				int pic_x = pic_loca[0];
				int pic_y = pic_loca[1];
				int pic_w = btn_pic.getWidth();
				int pic_h = btn_pic.getHeight();
				RectF rect_pic = new RectF(pic_x, pic_y, pic_x + pic_w, pic_y
						+ pic_h);
				rects.add(rect_pic);

				Button btn_next = (Button) dialogWin
						.findViewById(R.id.btn_dialog_win_next);

				int[] next_loca = new int[2];
				btn_next.getLocationOnScreen(next_loca);
				int next_x = next_loca[0];
				int next_y = next_loca[1];
				int next_w = btn_next.getWidth();
				int next_h = btn_next.getHeight();
				RectF rect_next = new RectF(next_x, next_y, next_x + next_w,
						next_y + next_h);
				rects.add(rect_next);

				mHandler.sendEmptyMessage(MSG_GUIDE_WIN_NEXT);
				break;
			}

			case MSG_GUIDE_WIN_NEXT: // 胜利引导下一步

				// The first call builds the HelpView on the cover layer at step 0, and each later
				// call advances one step. Steps advance on the wheel tap (tag 209), when the wheel
				// stops, on the return through onResume, and on the next tap (tag 212), which on
				// the last step closes the guide.
				if (helpView == null) {
					Constant.iGuideStep = 0;

					helpView = new HelpView(GameActivity.this, 0, rects);
					rl_win_cover.addView(helpView, params);
					if (helpView != null) {
						shou_dian(rl_win_cover);
					}

				} else if (Constant.iGuideStep < rects.size() - 1) {
					Constant.iGuideStep++;

					helpView.setStep(Constant.iGuideStep);
					if (helpView != null) {
						if (Constant.iGuideStep == 2
								|| Constant.iGuideStep == 3) {
							shou_dian(rl_win_cover);
						} else {
							// Step 1 removes the tap hand while the wheel spins. The hand was
							// created at step 0 by shou_dian.
							img_shou.clearAnimation();
							rl_win_cover.removeView(img_shou);
						}
					}
					helpView.invalidate();
				} else if (Constant.iGuideStep == rects.size() - 1) {

					mHandler.sendEmptyMessage(MSG_GUIDE_WIN_QUIT);
				}
				// At steps 0, 2 and 3 the guide text guide_8_<step> shows in the result banner,
				// and any pending banner hide is removed so the text stays. Step 1 hides the
				// banner during the spin.
				if (Constant.iGuideStep == 0 || Constant.iGuideStep == 2
						|| Constant.iGuideStep == 3) {

					String sTag = String.format("guide_8_%d",
							Constant.iGuideStep);
					int iIDD = getResources().getIdentifier(sTag, "string",
							getPackageName());
					String s = getString(iIDD);
					rl_bat_result.setVisibility(View.VISIBLE);
					tv_bat_result.setText(s);
					tv_bat_result1.setText(s);
					mHandler.removeMessages(MSG_BAT_RESULT_GONE);

				} else if (Constant.iGuideStep == 1) {
					rl_bat_result.setVisibility(View.GONE);
				}
				break;

			// Marks guide 6 done, then clears the guide state and empties and hides the cover
			// layer.
			case MSG_GUIDE_WIN_QUIT: // 关闭胜利引导

				helpView = null;

				app.setGuided(6);

				Constant.helpID = 0;
				Constant.iGuideStep = 0;

				rl_win_cover.removeAllViews();
				rl_win_cover.setVisibility(View.GONE);

				break;

			// Cancelling runs dialog_warn's cancel listener, which either declares the loss or
			// restarts the clock.
			case MSG_CLICK_WARN_BACK:

				dialog_warn.cancel();
				dialog_warn = null;

				break;

			case MSG_LOSE_WARN_LIFE:

				rl_lose_tip.setVisibility(View.VISIBLE);

				break;

			case MSG_LOSE_WARN_DISS:

				rl_lose_tip.setVisibility(View.GONE);

				break;

			case MSG_PAUSE_WARN_LIFE:

				rl_pause_tip.setVisibility(View.VISIBLE);

				break;

			case MSG_PAUSE_WARN_DISS:

				rl_pause_tip.setVisibility(View.GONE);

				break;

			case MSG_TIP_DISS:

				rl_guide_tip.setVisibility(View.GONE);

				break;

			case MSG_GUIDE_3_TAILE: {

				rl_guide_tip.setVisibility(View.VISIBLE);
				String sOut = getResources().getString(
						getResources().getIdentifier("guide_1_2", "string",
								getPackageName()));
				tv_guide.setText(sOut);
				tv_guide1.setText(sOut);
				mHandler.sendEmptyMessageDelayed(MSG_TIP_DISS, 2000);

				break;
			}

			default:
				break;
			}

		}
	};

	// 每秒计时
	Runnable rTimer = new Runnable() {
		@Override
		public void run() {

			// Ticks once a second for the life of the activity, re-posting itself at the end;
			// onDestroy removes it. It counts only while bTimming and bTimable are both set, and
			// each count refreshes the display.
			if (bTimming && bTimable) {
				iTimer++;
				mHandler.sendEmptyMessage(MSG_FRESH_TVTIME);

				// At exactly the limit, the clock stops and the warning offers time only, or both
				// when the steps are also used up. Any later tick past the limit only stops the
				// clock again.
				if (iTimer >= Constant.iTimeLimit) {

					if (Constant.iTimeLimit == iTimer) {
						bTimming = false;
						if (bStepable
								&& view.iStep >= Constant.iStepLimit) {
							show_warn(3);
						} else {
							show_warn(2);
						}
					}

					bTimming = false;

				} else if (bStepable && bTimable
						&& view.iStep >= Constant.iStepLimit) {

					// In a timed level, running out of steps is caught here once a second.
					// show_warn stops the clock, so the warning is not shown again on the next
					// tick.
					show_warn(1);

				}

			}
			mHandler.postDelayed(this, 1000);

		}
	};

	// 胜利框星星与烟花
	Handler dialogHandler = new Handler() {
		// Star message 99999: arg1 0, 1 or 2 lights star 1, 2 or 3 and starts a firework frame
		// animation over it. It reads dialogWin, so the paths that close the dialog first remove
		// any pending 99999.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 99999: {

				ImageView iv1 = (ImageView) dialogWin.findViewById(R.id.iv_dialog_win_fire_1);
				ImageView iv2 = (ImageView) dialogWin.findViewById(R.id.iv_dialog_win_fire_2);
				ImageView iv3 = (ImageView) dialogWin.findViewById(R.id.iv_dialog_win_fire_3);
				ImageView xing1 = (ImageView) dialogWin.findViewById(R.id.iv_dialog_win_xing_1);
				ImageView xing2 = (ImageView) dialogWin.findViewById(R.id.iv_dialog_win_xing_2);
				ImageView xing3 = (ImageView) dialogWin.findViewById(R.id.iv_dialog_win_xing_3);

				switch (msg.arg1) {
				case 0:
					xing1.setBackgroundResource(R.drawable.dialog_win_xing11);
					iv1.setVisibility(View.VISIBLE);
					iv1.setImageResource(R.anim.fireworks);
					AnimationDrawable fireAnim = (AnimationDrawable) iv1
							.getDrawable();
					fireAnim.start();
					break;
				case 1:
					xing2.setBackgroundResource(R.drawable.dialog_win_xing21);
					iv2.setVisibility(View.VISIBLE);
					iv2.setImageResource(R.anim.fireworks);
					AnimationDrawable fireAnim1 = (AnimationDrawable) iv2
							.getDrawable();
					fireAnim1.start();
					break;
				case 2:
					xing3.setBackgroundResource(R.drawable.dialog_win_xing31);
					iv3.setVisibility(View.VISIBLE);
					iv3.setImageResource(R.anim.fireworks);
					AnimationDrawable fireAnim2 = (AnimationDrawable) iv3
							.getDrawable();
					fireAnim2.start();
					break;
				}
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * Decodes and scales every bitmap the round needs, then posts MSG_INIT_UI, so the views are
	 * built only after the images exist. Car and bar images are scaled by SCALE_X and SCALE_Y; for
	 * example, a 100 × 50 image with scales 1.5 and 2 becomes 150 × 100.
	 */
	private void loadRes() {

		bmpCar = new Bitmap[4];
		Bitmap[] bmpCar1 = new Bitmap[4];

		for (int i = 0; i < bmpCar1.length; i++) {

			// Resource names are built from the index: car0 to car3 here and bar0 to bar3 below.
			// Each must exist.
			int id = this.getResources().getIdentifier("car" + i, "drawable",
					getPackageName());
			bmpCar1[(i)] = BitmapFactory.decodeResource(getResources(), id);

			bmpCar[(i)] = Bitmap.createScaledBitmap(
					bmpCar1[i],
					(int) (bmpCar1[i].getWidth() * Constant.SCALE_X),
					(int) (bmpCar1[i].getHeight() * Constant.SCALE_Y), true);
		}

		bmpBar = new Bitmap[4];
		Bitmap[] bmpBar1 = new Bitmap[4];

		for (int j = 0; j < bmpBar1.length; j++) {

			int id = this.getResources().getIdentifier("bar" + j, "drawable",
					getPackageName());
			bmpBar1[j] = BitmapFactory.decodeResource(getResources(), id);

			bmpBar[j] = Bitmap.createScaledBitmap(
					bmpBar1[j],
					(int) (bmpBar1[j].getWidth() * Constant.SCALE_X),
					(int) (bmpBar1[j].getHeight() * Constant.SCALE_Y), true);
		}

		arrOtherCar = new Bitmap[5];
		EMUtil.decodeBmp(this, arrOtherCar, "othercar", false);

		// The scene background, bg_scene<scene>, is read from a raw stream that is then closed. It
		// and the bar background are not scaled here.
		int iBGid = this.getResources().getIdentifier("bg_scene"
				+ app.getCurScene(), "drawable", getPackageName());

		InputStream isBG = getResources().openRawResource(iBGid);
		bmpBG = BitmapFactory.decodeStream(isBG);
		try {
			isBG.close();
		} catch (IOException e) {
		}

		int barid = this.getResources().getIdentifier("bar_bg", "drawable",
				getPackageName());

		bmpBAR = BitmapFactory.decodeResource(getResources(), barid);

		arrExp = new Bitmap[6];
		EMUtil.decodeBmp(this, arrExp, "car_bombed", false);

		// The player car image is chosen by app.gCurCar and scaled like the others.
		int iMyCarID = EMUtil.getResIDByName(this, "mycar", app.gCurCar,
				"drawable");

		Bitmap bmpMyCar1 = BitmapFactory.decodeResource(getResources(),
				iMyCarID);
		bmpMyCar = Bitmap.createScaledBitmap(bmpMyCar1,
				(int) (bmpMyCar1.getWidth() * Constant.SCALE_X),
				(int) (bmpMyCar1.getHeight() * Constant.SCALE_Y), true);

		mHandler.sendEmptyMessage(MSG_INIT_UI);

	}

	/**
	 * Resets one round: clock, help and bomb state, and item counters. It then reads the level's
	 * limits and may start a guide. It runs from MSG_MONITOR_START, after initUI has created the
	 * views it uses.
	 */
	private void initData() {

		iTimer = 0;
		bTimming = true;

		bTimable = true;
		bStepable = true;
		bBombed = false;

		btnPlay.setBackgroundResource(R.drawable.help_on);
		findViewById(R.id.layoutHelp).setVisibility(View.INVISIBLE);

		bUseHelp = false;

		bHelped = false;

		Constant.bNexting = false;

		targetRectf = new RectF(0, 0, 0, 0);

		// An armed bomb left from the last round is disarmed, and the other buttons become
		// clickable again.
		if (bBombing) {
			btn_bomb.clearAnimation();
			bBombing = false;
			btn_hour.setClickable(true);
			btn_step.setClickable(true);
			btn_help.setClickable(true);
		}

		// The level label is scene-level-difficulty counted from 1. For example, scene 0, level 4,
		// difficulty 2 shows "1-5-3".
		tvLevel.setText(String.format("%d-%d-%d", app.getCurScene() + 1,
				app.getCurLevel() + 1, iDifficulty + 1));
		tvLevel1.setText(String.format("%d-%d-%d", app.getCurScene() + 1,
				app.getCurLevel() + 1, iDifficulty + 1));

		tvID.setText(sTVID);
		if (app.getHelpTimes() != 0) {
			tv_Help.setText("" + app.getHelpTimes());
		} else {
			tv_Help.setText("+");
		}

		if (app.getStepTimes() != 0) {
			tv_Step.setText("" + app.getStepTimes());
		} else {
			tv_Step.setText("+");
		}
		if (app.getBombTimes() != 0) {
			tv_Bomb.setText("" + app.getBombTimes());
		} else {
			tv_Bomb.setText("+");
		}
		if (app.getHourTimes() != 0) {
			tv_Hour.setText("" + app.getHourTimes());
		} else {
			tv_Hour.setText("+");
		}

		if (app.getBombVisible()) {
			btn_bomb.setVisibility(View.VISIBLE);
			tv_Bomb.setVisibility(View.VISIBLE);
		}

		// 读取关卡的时间和步数限制
		String sID = String.format("map_%02d_%02d_%02d", app.getCurScene(),
				app.getCurLevel(), iDifficulty);

		int iRes = this.getResources().getIdentifier(sID, "string",
				getPackageName());

		// The map string name has two-digit fields, so scene 0, level 12, difficulty 2 reads
		// map_00_12_02. It is split on an escaped "|" because split takes a regex, and fields 3
		// and 4 are the time and step limits. With fewer than five fields, both limits keep their
		// last values and both flags stay true.
		String[] arrMap = this.getString(iRes).split("\\|");

		if (arrMap.length >= 5) {
			Constant.iTimeLimit = Integer.valueOf(arrMap[3]);
			Constant.iStepLimit = Integer.valueOf(arrMap[4]);

			// A limit of 0 hides that counter and its refill button and turns the limit off.
			// Otherwise the display is drawn once now.
			if (Constant.iTimeLimit  == 0) {
				btn_hour.setVisibility(View.INVISIBLE);
				tv_Hour.setVisibility(View.INVISIBLE);
				rl_time_top.setVisibility(View.INVISIBLE);
				bTimable = false;
			} else {
				btn_hour.setVisibility(View.VISIBLE);
				tv_Hour.setVisibility(View.VISIBLE);
				rl_time_top.setVisibility(View.VISIBLE);
				// 可否计时属性设置
				bTimable = true;
				mHandler.sendEmptyMessage(MSG_FRESH_TVTIME);
			}

			if (Constant.iStepLimit == 0) {
				btn_step.setVisibility(View.INVISIBLE);
				tv_Step.setVisibility(View.INVISIBLE);
				rl_stept.setVisibility(View.INVISIBLE);
				bStepable = false;
			} else {
				btn_step.setVisibility(View.VISIBLE);
				tv_Step.setVisibility(View.VISIBLE);
				rl_stept.setVisibility(View.VISIBLE);
				// 可否记步属性设置
				bStepable = true;
				mHandler.sendEmptyMessage(Constant.MSG_FRESH_TVSTEP);
			}

		}

		Constant.helpID = 0;

		// The first matching rule picks the guide: 1 and 2 on the first level at difficulties 0
		// and 1, 9 on level index 2, bomb guides 5 and 10 on level indexes 3 and 12, then time
		// guide 3 and step guide 4 on any level with that limit.
		if (app.getCurScene() == 0 && app.getCurLevel() == 0
				&& iDifficulty == 0 && (!app.getGuided(1))) {
			Constant.helpID = 1;
		}
		else if (app.getCurScene() == 0 && app.getCurLevel() == 0
				&& iDifficulty == 1 && (!app.getGuided(2))) {
			Constant.helpID = 2;
		}

		else if (app.getCurScene() == 0 && app.getCurLevel() == 2
				&& iDifficulty == 0 && (!app.getGuided(2))) {
			Constant.helpID = 9;
		}

		else if (app.getCurScene() == 0 && app.getCurLevel() == 3
				&& iDifficulty == 2 && (!app.getGuided(5))) { // 炸弹引导
			// Bomb guides show the bomb button and its counter and call setBombVisible on app.
			app.setBombVisible();
			btn_bomb.setVisibility(View.VISIBLE);
			tv_Bomb.setVisibility(View.VISIBLE);
			Constant.helpID = 5;
		}

		else if (app.getCurScene() == 0 && app.getCurLevel() == 12
				&& iDifficulty == 0 && (!app.getGuided(5))) { // 炸弹引导
			app.setBombVisible();
			btn_bomb.setVisibility(View.VISIBLE);
			tv_Bomb.setVisibility(View.VISIBLE);
			Constant.helpID = 10;
		} else if (bTimable && (!app.getGuided(3))) { // 加时间教程
			Constant.helpID = 3;
		} else if (bStepable && (!app.getGuided(4))) { // 加步数教程
			Constant.helpID = 4;
		}

		// A chosen guide stops the clock and starts with MSG_SHOW_HELP carrying the guide id.
		if (Constant.helpID != 0) {
			bTimming = false;
			Message msg1 = mHandler.obtainMessage(Constant.MSG_SHOW_HELP);
			msg1.arg1 = Constant.helpID;
			mHandler.sendMessage(msg1);
		}

		// 生命已满时记录当前时间
		if (app.getLives() >= 5) {
			app.setLastTime(System.currentTimeMillis());
		}

	}

	/**
	 * Makes a GameCanvas, built with mHandler, the content view and lays the inflated game overlay
	 * over it. It then binds the buttons to mTouch with their tags and starts the one-second clock
	 * runnable.
	 */
	@SuppressLint("InlinedApi")
	private void initUI() {

		view = new GameCanvas(this, mHandler);
		setContentView(view);

		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		v = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.game, null);

		addContentView(v, params);

		rl_guide = (RelativeLayout) v.findViewById(R.id.rl_guide);

		btn_help = (Button) findViewById(R.id.btn_help);

		btnNext = (ImageView) findViewById(R.id.btnNext);
		btnLast = (ImageView) findViewById(R.id.btnLast);
		btnPlay = (ImageView) findViewById(R.id.btnPlay);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btn_pause_game = (ImageView) findViewById(R.id.btn_pause_game);

		btn_step = (Button) findViewById(R.id.btn_step);
		btn_bomb = (Button) findViewById(R.id.btn_bomb);
		btn_hour = (Button) findViewById(R.id.btn_hour);

		tv_guide = (TextView) findViewById(R.id.tv_guide);
		// Stroke paint draws outlined text. The same is done for several labels here and in the
		// dialogs.
		Paint tvGP = tv_guide.getPaint();
		tvGP.setStyle(Paint.Style.STROKE);
		tvGP.setStrokeWidth(4);

		tv_guide1 = (TextView) findViewById(R.id.tv_guide1);
		rl_guide_tip = (RelativeLayout) findViewById(R.id.rl_guide_tip);

		btnPlay.setTag(218);
		btnPlay.setOnTouchListener(mTouch);

		btnNext.setTag(219);
		btnNext.setOnTouchListener(mTouch);

		btnLast.setTag(220);
		btnLast.setOnTouchListener(mTouch);

		btnBack.setTag(221);
		btnBack.setOnTouchListener(mTouch);

		// Tags 200 to 204 mark the five game buttons that mTouch filters during help, pass and
		// bomb aiming.
		btn_help.setTag(200);
		btn_step.setTag(201);
		btn_bomb.setTag(202);
		btn_hour.setTag(203);
		btn_pause_game.setTag(204);

		btn_help.setOnTouchListener(mTouch);
		btn_step.setOnTouchListener(mTouch);
		btn_bomb.setOnTouchListener(mTouch);
		btn_hour.setOnTouchListener(mTouch);
		btn_pause_game.setOnTouchListener(mTouch);

		tvLevel = (TextView) findViewById(R.id.tv_scene_game);

		tvLevel1 = (TextView) findViewById(R.id.tv_scene_game1);
		tvP = tvLevel.getPaint();
		tvP.setStyle(Paint.Style.STROKE);
		tvP.setStrokeWidth(5);

		tvID = (TextView) findViewById(R.id.tvID);

		tv_Help = (TextView) findViewById(R.id.tv_help);
		tv_Step = (TextView) findViewById(R.id.tv_step);
		tv_Bomb = (TextView) findViewById(R.id.tv_bomb);
		tv_Hour = (TextView) findViewById(R.id.tv_hour);

		tvStepHelp = (TextView) findViewById(R.id.tvStepHelp);

		ll_step_count = (LinearLayout) findViewById(R.id.ll_step_count);
		ll_time_count = (LinearLayout) findViewById(R.id.ll_time_count);

		iv_title_step1 = (ImageView) findViewById(R.id.iv_title_step1);

		iv_title_step2 = (ImageView) findViewById(R.id.iv_title_step2);

		iv_title_step3 = (ImageView) findViewById(R.id.iv_title_step3);

		rl_stept = (RelativeLayout) findViewById(R.id.rl_stept);
		rl_time_top = (RelativeLayout) findViewById(R.id.rl_time_top);

		iv_title_time1 = (ImageView) findViewById(R.id.iv_title_time1);

		iv_title_time2 = (ImageView) findViewById(R.id.iv_title_time2);

		iv_title_time3 = (ImageView) findViewById(R.id.iv_title_time3);

		// rTimer first runs one second from now and then keeps re-posting itself.
		mHandler.postDelayed(rTimer, 1000);

		mHandler.sendEmptyMessageDelayed(MSG_INIT_OVER, 2000);

	}

	// 点击游戏中的暂停键
	private void showPause() {
		// Stops the clock and clears bWon and bNexting before building the pause dialog. Its
		// buttons use tags 205 to 208.
		bTimming = false;
		Constant.bWon = false;
		Constant.bNexting = false;

		dialogPause = new Dialog(this, R.style.dialog_common);

		dialogPause.setContentView(R.layout.dialog_pause);

		dialogPause.findViewById(R.id.btn_dialog_pause_continue).setTag(205);
		dialogPause.findViewById(R.id.btn_dialog_pause_continue)
				.setOnTouchListener(mTouch);
		dialogPause.findViewById(R.id.btn_dialog_pause_replay).setTag(206);
		dialogPause.findViewById(R.id.btn_dialog_pause_replay)
				.setOnTouchListener(mTouch);
		dialogPause.findViewById(R.id.btn_dialog_pause_menu).setTag(208);
		dialogPause.findViewById(R.id.btn_dialog_pause_menu).setOnTouchListener(
				mTouch);
		dialogPause.findViewById(R.id.btn_dialog_pause_music).setTag(207);
		dialogPause.findViewById(R.id.btn_dialog_pause_music).setOnTouchListener(
				mTouch);

		// The music button's background shows the current music setting.
		if (app.getMusic()) {
			dialogPause
					.findViewById(R.id.btn_dialog_pause_music)
					.setBackgroundResource(
							R.drawable.dialog_pause_music_on_bg);
		} else {
			dialogPause
					.findViewById(R.id.btn_dialog_pause_music)
					.setBackgroundResource(
							R.drawable.dialog_pause_music_off_bg);
		}

		// 暂停窗口提示文字
		rl_pause_tip = (RelativeLayout) dialogPause
				.findViewById(R.id.rl_pause_tip);
		tv_pause_tip = (TextView) dialogPause
				.findViewById(R.id.tv_pause_tip);
		Paint tvLP = tv_pause_tip.getPaint();
		tvLP.setStyle(Paint.Style.STROKE);
		tvLP.setStrokeWidth(4);

		// The dialog cannot be cancelled, so Back does not close it. Dismissing it clears
		// bShowing.
		dialogPause.setCancelable(false);
		dialogPause.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				Constant.bShowing = false;

			}
		});
		if (dialogPause != null && !dialogPause.isShowing() && !isFinishing()) {
			dialogPause.show();
		}
	}

	/**
	 * Fetches the URL with GET through HttpUtils and returns the body. It returns null when the
	 * body is empty or the call times out or fails with an I/O error.
	 */
	private String getData(String path) {
		String message = null;
		try {
			message = HttpUtils.getJsonString(path, null, HttpUtils.METHOD_GET);
			if (message != null && !"".equals(message)) {
				return message;
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs the draw request on a new thread, keeping the network call off the main thread. The
	 * result is left in iBatResult for MSG_CLICK_WIN_BAT to read.
	 */
	private void bat_request() {

		new Thread() {
			@Override
			public void run() {

				// The query carries the device id, a win flag, and the scene, level and difficulty
				// indexes.
				String sURL = String
						.format("http://game-api.example/index.php?do=Game.unblockClearanceDrawing&device=%s&isWin=1&sceneId=%d&pass=%d&difficulty=%d",
								app.gPhoneID, app.getCurScene(), app
										.getCurLevel(), iDifficulty);

				String sReply = getData(sURL);

				if (sReply != null) {
					try {
						// The reply must hold retcode, retmsg and a data object with id, number
						// and totalStar. Otherwise JSONException sets iBatResult to -1.
						JSONObject jsonObject = new JSONObject(sReply);
						int retcode = jsonObject.getInt("retcode");
						jsonObject.getString("retmsg");
						JSONObject jsonData = jsonObject.getJSONObject("data");
						int id = jsonData.getInt("id");

						int number = jsonData.getInt("number");

						Log.e("cc", "bNeting --" + id + "  number = " + number);

						// totalStar is stored, and oldStar takes the first value seen while it is
						// still -1.
						Constant.totalStar = jsonData.getInt("totalStar");
						if (Constant.oldStar == -1) {
							Constant.oldStar = Constant.totalStar;
						}

						if (retcode == -1) {
							iBatResult = -1;
						} else {

							try {
								// Server ids are slots counted from 1, so id 8 is slot 7. Slots 5
								// to 9 map to ring position 14 − slot, so slot 7 stays 7 and slot
								// 9 becomes 5.
								iBatResult = (id - 1);

								if (iBatResult >= 5 && iBatResult <= 9) {
									iBatResult = 14 - iBatResult;
								}
								Log.e("cc", "bNeting --1 " + iBatResult);
							} catch (NumberFormatException e) {
								iBatResult = -1;
								Log.e("cc", "bNeting --2 " + iBatResult);
								e.printStackTrace();
							}

						}

					} catch (JSONException e) {
						iBatResult = -1;
						Log.e("cc", "bNeting --3 " + iBatResult);
						e.printStackTrace();
					}

				} else {
					iBatResult = -1;
					Log.e("cc", "bNeting --4 " + iBatResult);
				}

			}
		}.start();

	}

	/**
	 * Builds the win dialog. It starts the draw request if a network is available, resets the
	 * wheel flags, raises the saved difficulty record, fills the ten wheel slots and the stars,
	 * wires the buttons, shows the dialog and then stops the board thread. Any exception falls
	 * back to NewLevelActivity for the same scene and finishes this activity.
	 */
	private void show_win() {

		try {
			bTimming = false;

			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				bNeting = true;
				mHandler.sendEmptyMessage(MSG_BAT_REQUEST);
			} else {
				System.out.println("network is shit");
				bNeting = false;
			}

			beted = false;
			bBatOver = false;
			Constant.bShowing = false;
			Constant.bClearace = false;
			Constant.bNexting = false;
			Constant.bWon = true;

			boolean bNewOpen = false;

			// A first clear at this difficulty stores iDifficulty + 1 as the new record and makes
			// the star animation play.
			if (app.getDifficulty(app.getCurScene(), app.getCurLevel()) < iDifficulty + 1) {
				app.setDifficulty(app.getCurScene(), app.getCurLevel(),
						iDifficulty + 1);
				bNewOpen = true;
			}

			dialogWin = new Dialog(this, R.style.dialogwin);
			dialogWin.setContentView(R.layout.dialog_win);

			dialogWin.getWindow().setLayout(Constant.SCREEN_WIDTH,
					Constant.SCREEN_HEIGHT);

			TextView tvb = (TextView) dialogWin
					.findViewById(R.id.tv_dialog_win_bat_txt);
			Paint tvbP = tvb.getPaint();
			tvbP.setStyle(Paint.Style.STROKE);
			tvbP.setStrokeWidth(4);

			ImageView iv_iv_dialog_win_top = (ImageView) dialogWin
					.findViewById(R.id.iv_dialog_win_top);
			iv_iv_dialog_win_top.setBackgroundResource(R.drawable.dialog_win_top_bg);

			ImageView iv_shinning = (ImageView) dialogWin
					.findViewById(R.id.iv_dialog_win_shinning);

			ImageView iv_dialog_bottom = (ImageView) dialogWin
					.findViewById(R.id.iv_dialog_bottom);
			iv_dialog_bottom.setBackgroundResource(R.drawable.dialog_bottom_bg);

			rl_bat_result = (RelativeLayout) dialogWin
					.findViewById(R.id.rl_bat_result);
			tv_bat_result = (TextView) dialogWin
					.findViewById(R.id.tv_bat_result);
			tv_bat_result1 = (TextView) dialogWin
					.findViewById(R.id.tv_bat_result1);
			Paint ptvr = tv_bat_result1.getPaint();
			ptvr.setStyle(Paint.Style.STROKE);
			ptvr.setStrokeWidth(4);

			rl_cars = (RelativeLayout) dialogWin.findViewById(R.id.rl_cars2);
			rl_win_cover = (RelativeLayout) dialogWin
					.findViewById(R.id.rl_dialog_win_cover);

			// getCarSets is a comma-separated list of collected slot numbers. When it is empty, no
			// slot counts as collected.
			String sCards = app.getCarSets();
			ArrayList<String> tmp = new ArrayList<String>();

			boolean bOver = false;

			if (!sCards.equals("")) {
				String[] arrCards = sCards.split(",");

				for (int i = 0; i < arrCards.length; i++) {
					tmp.add(arrCards[i]);
				}

				bOver = true;

			}
			int i_frame;
			int i_content;
			int i_carname1;
			int i_carname2;
			ImageView car_frame;
			ImageView car_content;
			TextView tvcn1;
			TextView tvcn2;

			// Ten slots, each found by an id name that ends in its index, for example
			// iv_car_item_frame_3.
			for (int i = 0; i < 10; i++) {
				String s_frame = String.format("%s%d",
						"iv_car_item_frame_", i);
				i_frame = getResources().getIdentifier(s_frame, "id",
						getPackageName());
				car_frame = (ImageView) rl_cars.findViewById(i_frame);

				String s_content = String.format("%s%d",
						"iv_car_item_content_", i);
				i_content = getResources().getIdentifier(s_content, "id",
						getPackageName());
				car_content = (ImageView) rl_cars.findViewById(i_content);
				// Content and frame views both carry tag i + TAG_CAR_GRID, which the wheel uses to find
				// each slot.
				car_content.setTag(i + Constant.TAG_CAR_GRID);

				String s_carname1 = String.format("%s%d",
						"tv_win_cars_name_", i);
				i_carname1 = getResources().getIdentifier(s_carname1, "id",
						getPackageName());
				tvcn1 = (TextView) rl_cars.findViewById(i_carname1);

				String s_carname2 = String.format("%s%d",
						"tv_win_cars_name1_", i);
				i_carname2 = getResources().getIdentifier(s_carname2, "id",
						getPackageName());
				tvcn2 = (TextView) rl_cars.findViewById(i_carname2);
				Paint ptvcn = tvcn2.getPaint();
				ptvcn.setStyle(Paint.Style.STROKE);
				ptvcn.setStrokeWidth(4);

				// Slot 9 is the gas card when gas cards are enabled and an empty card otherwise.
				// Slots 0 to 8 show their car icon and name unless already collected, in which
				// case they show as empty cards.
				if (i == 9) {
					if (app.getGasable()) {
						car_content.setBackgroundResource(R.drawable.img_gas_card);
						int lotteryka = this.getResources().getIdentifier(
								"lotteryka", "string", getPackageName());
						tvcn1.setText(lotteryka);
						tvcn2.setText(lotteryka);
					} else {
						car_content.setBackgroundResource(R.drawable.bar0);
						tvcn1.setText("空卡片");
						tvcn2.setText("空卡片");
					}
				}

				else {

					if (!bOver) {
						car_content.setImageBitmap(ImageTools.getIcoBmp(this, i));
						String carname = String.format("%s%d",
								"car_set_name_", i);
						int car_name = getResources().getIdentifier(carname,
								"string", getPackageName());

						String sname = getResources().getString(car_name);

						tvcn1.setText(sname);
						tvcn2.setText(sname);
					} else {

						if (tmp.contains("" + i)) {
							car_content.setBackgroundResource(R.drawable.bar0);
							tvcn1.setText("空卡片");
							tvcn2.setText("空卡片");

						} else {
							car_content.setImageBitmap(ImageTools.getIcoBmp(this, i));

							String carname = String.format("%s%d",
									"car_set_name_", i);
							int car_name = getResources().getIdentifier(
									carname, "string", getPackageName());

							String sname = getResources().getString(car_name);

							tvcn1.setText(sname);
							tvcn2.setText(sname);
						}

					}

				}

				car_frame.setTag(i + Constant.TAG_CAR_GRID);
			}

			// On a new record, the stars below the new one light at once, and star iDifficulty + 1
			// lights with fireworks 800 ms later; difficulty 2 lights stars 1 and 2 now and star 3
			// afterwards. A repeat clear lights only the star for this difficulty.
			if (bNewOpen) {
				switch (iDifficulty - 1) {
				case 0:
					dialogWin.findViewById(R.id.iv_dialog_win_xing_1)
							.setBackgroundResource(R.drawable.dialog_win_xing11);
					break;
				case 1:
					dialogWin.findViewById(R.id.iv_dialog_win_xing_1)
							.setBackgroundResource(R.drawable.dialog_win_xing11);
					dialogWin.findViewById(R.id.iv_dialog_win_xing_2)
							.setBackgroundResource(R.drawable.dialog_win_xing21);
					break;
				}

				Message msg_shine = dialogHandler.obtainMessage(99999);
				msg_shine.arg1 = iDifficulty;
				dialogHandler.sendMessageDelayed(msg_shine, 800);
			} else {
				switch (iDifficulty) {
				case 0:
					dialogWin.findViewById(R.id.iv_dialog_win_xing_1)
							.setBackgroundResource(R.drawable.dialog_win_xing11);
					break;
				case 1:
					dialogWin.findViewById(R.id.iv_dialog_win_xing_2)
							.setBackgroundResource(R.drawable.dialog_win_xing21);
					break;
				case 2:
					dialogWin.findViewById(R.id.iv_dialog_win_xing_3)
							.setBackgroundResource(R.drawable.dialog_win_xing31);
					break;
				}
			}

			dialogWin.findViewById(R.id.btn_dialog_win_bat_a).setTag(209);
			dialogWin.findViewById(R.id.btn_dialog_win_bat_a)
					.setOnTouchListener(mTouch);
			dialogWin.findViewById(R.id.btn_dialog_win_menu).setTag(210);
			dialogWin.findViewById(R.id.btn_dialog_win_menu).setOnTouchListener(
					mTouch);
			dialogWin.findViewById(R.id.btn_dialog_win_pic).setTag(211);
			dialogWin.findViewById(R.id.btn_dialog_win_pic)
					.setOnTouchListener(mTouch);
			dialogWin.findViewById(R.id.btn_dialog_win_next).setTag(212);
			dialogWin.findViewById(R.id.btn_dialog_win_next).setOnTouchListener(
					mTouch);
			dialogWin.setCancelable(false);
			dialogWin.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					boolean bRet = true;

					// Pending wheel, result, button and star messages are removed before the dialog closes, so
					// they cannot run against it. MENU and SEARCH are consumed.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						mHandler.removeMessages(MSG_BAT_CARD_A);
						mHandler.removeMessages(MSG_BAT_RESULT_ANY);
						mHandler.removeMessages(MSG_BAT_RESULT_GONE);
						mHandler.removeMessages(MSG_BAT_BUTTON_GONE);
						mHandler.removeMessages(MSG_BAT_CARD_INTO);
						dialogHandler.removeMessages(99999);
						// Leaving ends the win guide; it runs again at the next first win.
						if (Constant.helpID == 6) {
							Constant.helpID = 0;
							Constant.iGuideStep = 0;
						}
						dialogWin.cancel();
						dialogWin = null;
						GameActivity.this.finish();
						Log.e("tt", "结束-" + System.currentTimeMillis());
						mHandler.sendEmptyMessageDelayed(MSG_RECYCLE_BMP, 10);

						// 屏蔽SEARCH键
					} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return bRet;
					}

					// 屏蔽MENU键
					if (keyCode != KeyEvent.KEYCODE_MENU) {
						bRet = false;
					}
					return bRet;
				}
			});

			// Four decorative stars pulse in size and opacity, 1 s each way, repeating. Stars 1
			// and 4 use the second set.
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(1000);
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.1f,
					1.0f, 0.1f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(1000);

			AnimationSet animationSet = new AnimationSet(true);
			alphaAnimation.setRepeatCount(Integer.MAX_VALUE);
			alphaAnimation.setRepeatMode(Animation.REVERSE);
			scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
			scaleAnimation.setRepeatMode(Animation.REVERSE);
			animationSet.addAnimation(alphaAnimation);
			animationSet.addAnimation(scaleAnimation);

			animationSet.setFillAfter(true);

			AnimationSet animationSet2 = new AnimationSet(true);
			alphaAnimation.setStartTime(500);
			scaleAnimation.setStartTime(500);
			animationSet2.addAnimation(alphaAnimation);
			animationSet2.addAnimation(scaleAnimation);

			dialogWin.findViewById(R.id.dialog_win_star_1).startAnimation(
					animationSet2);
			dialogWin.findViewById(R.id.dialog_win_star_2).startAnimation(
					animationSet);
			dialogWin.findViewById(R.id.dialog_win_star_3).startAnimation(
					animationSet);
			dialogWin.findViewById(R.id.dialog_win_star_4).startAnimation(
					animationSet2);

			if (dialogWin != null && !dialogWin.isShowing() && !isFinishing()) {

				dialogWin.show();

				// On a first win, before guide 6 is done, the cover layer is shown and the win
				// guide begins.
				if (!app.getGuided(6)) {
					Constant.helpID = 6;
					rl_win_cover.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessage(MSG_GUIDE_WIN_INIT);
				}

				// 关闭游戏主线程
				this.view.mThread.setFlag(false);

			}
		} catch (Exception e) {

			Log.e("cc", "nimeia!!!");
			// The fallback opens NewLevelActivity for the current scene with fromto 0, finishes
			// this activity and schedules bitmap recycling.
			Intent intent = new Intent(this, NewLevelActivity.class);

			intent.putExtra("scene", app.getCurScene());
			intent.putExtra("fromto", 0);
			this.startActivity(intent);
			this.finish();
			Log.e("tt", "结束-" + System.currentTimeMillis());
			mHandler.sendEmptyMessageDelayed(MSG_RECYCLE_BMP, 10);
			e.printStackTrace();
		}

	}

	/**
	 * Opens the shop after stopping a timed level's clock. Cancelling the shop restarts the clock
	 * only when no warning dialog is open, because that dialog restarts the clock itself.
	 */
	private void ShowShop() {

		if (bTimable) {
			bTimming = false;
		}

		dialog_shop = new ShopDialog(this, R.style.dialogwin, mHandler, sm);

		if (dialog_shop != null && !dialog_shop.isShowing() && !isFinishing()) {
			dialog_shop.show();
		}

		dialog_shop.getWindow().setLayout(Constant.SCREEN_WIDTH,
				 Constant.SCREEN_HEIGHT);

		dialog_shop.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if (bTimable) {
					if (!bTimming) {
						if (dialog_warn == null) {
							bTimming = true;
						}
					}
				}
			}
		});
	}

	private String getStrBySID(String sID) {
		return getResources().getString(
				getResources().getIdentifier(sID, "string", getPackageName()));
	}

	private String getStrByID(int ID) {
		return getResources().getString(ID);
	}

	/**
	 * Formats a string resource with one argument, for example a pattern with %s filled with a car
	 * name.
	 */
	private String getStrByID(int ID, String sArg) {
		return String.format(getResources().getString(ID), sArg);
	}

}
