/*
 * Shows the level map of one scene as five scrolling background pages with a tappable point per
 * level, and routes most taps, guide steps, rewards and game starts through one main-thread
 * Handler. onCreate builds the pages and level points from string resources. onResume recolours
 * the points from the stored difficulty list, moves the car marker to a newly unlocked level and
 * may open the difficulty dialog by itself. Points, map buttons and dialog buttons share one touch
 * listener that reads each view's integer tag and posts a delayed message, so the real action runs
 * later in handleMessage. Static flags in Constant (bShowing, bDialoging, bGameing, helpID,
 * iGuideStep) are shared with other screens and keep two dialogs or two game starts from opening
 * at once. Server counts are fetched on plain threads, and the lottery card count is posted back
 * to the Handler.
 */
package cn.solrelin.game.qmcck.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solrelin.game.qmcck.BaseActivity;
import cn.solrelin.game.qmcck.CCKApp;
import cn.solrelin.game.qmcck.R;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.common.HttpUtils;
import cn.solrelin.game.qmcck.common.PayInterface;
import cn.solrelin.game.qmcck.common.PayUtil;
import cn.solrelin.game.qmcck.common.SoundManager;
import cn.solrelin.game.qmcck.views.HelpView;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PayInterface so the pay dialog opened from the life button can report back through
 * paySuccess and payFailed.
 */
@SuppressLint("InlinedApi")
public class NewLevelActivity extends BaseActivity implements PayInterface{
	/**
	 * True while the activity is in the foreground; twinkleRunner keeps rescheduling itself but
	 * only requests a twinkle pass while this is set.
	 */
	private boolean bVisible;
	/**
	 * Scene number from 1 to 4, chosen in onCreate from the scene extra 0 to 3; it picks the point
	 * layout prefix and the twinkle rectangle resources.
	 */
	private int iChosePonits;// 显示第几个场景的地图
	/**
	 * Digit drawables indexed by digit value, used by setLifeNumber to draw the lives count.
	 */
	private int[] imgMath = { R.drawable.img_number0, R.drawable.img_number1,
			R.drawable.img_number2, R.drawable.img_number3,
			R.drawable.img_number4, R.drawable.img_number5,
			R.drawable.img_number6, R.drawable.img_number7,
			R.drawable.img_number8, R.drawable.img_number9 };
	/**
	 * Second digit set indexed the same way, used by setStarNumber for the star total.
	 */
	private int[] imgMath1 = { R.drawable.img_start_number0,
			R.drawable.img_start_number1, R.drawable.img_start_number2,
			R.drawable.img_start_number3, R.drawable.img_start_number4,
			R.drawable.img_start_number5, R.drawable.img_start_number6,
			R.drawable.img_start_number7, R.drawable.img_start_number8,
			R.drawable.img_start_number9 };
	/**
	 * Five backgrounds per scene, one for each map page in rlArr; creatMap reads index i for page
	 * i, so each array needs five entries.
	 */
	private int[] bgMapSky = { R.drawable.bg_sky1, R.drawable.bg_sky2,
			R.drawable.bg_sky3, R.drawable.bg_sky4, R.drawable.bg_sky5 };
	private int[] bgMapDesert = { R.drawable.bg_desert1,
			R.drawable.bg_desert2, R.drawable.bg_desert3,
			R.drawable.bg_desert4, R.drawable.bg_desert5 };
	private int[] bgMapCity = { R.drawable.bg_city1, R.drawable.bg_city2,
			R.drawable.bg_city3, R.drawable.bg_city4, R.drawable.bg_city5 };
	private int[] bgMapFirst = { R.drawable.img_map11, R.drawable.img_map12,
			R.drawable.img_map13, R.drawable.img_map14, R.drawable.img_map15 };

	/**
	 * The five map pages in left-to-right order; setPoints shifts each level point by (page - 1)
	 * page widths.
	 */
	private ArrayList<RelativeLayout> rlArr = new ArrayList<RelativeLayout>();
	/**
	 * These lists are filled in the same order by setPoints, so index n in each belongs to level n
	 * + 1; nowPoint and app.getCurLevel() index into them.
	 */
	private ArrayList<ImageView> pointsArr = new ArrayList<ImageView>();
	private ArrayList<ImageView> starArr = new ArrayList<ImageView>();
	private ArrayList<ImageView> explosionArr = new ArrayList<ImageView>();
	private ArrayList<ImageView> xinArr = new ArrayList<ImageView>();
	private ArrayList<TextView> tvArr = new ArrayList<TextView>();
	private ArrayList<TextView> tv1Arr = new ArrayList<TextView>();
	/**
	 * Resource name prefixes for level positions; getPoints only uses the entry at iChosePonits -
	 * 1 and appends the page number to it.
	 */
	private String[] levenPoints = { "scene1_level1", "scene1_level2",
			"scene1_level3", "scene1_level4", "scene1_level5" };

	/**
	 * Message codes handled in mHandler; they only need to differ from each other and from the
	 * Constant codes the same Handler receives.
	 */
	private final int DEFFICUTE_DIALOG = 3000;
	private final int CAR_MOVE = 4000;
	private final int STAR_TEINKLE = 5000;
	private final int STAR_CLOSE = 6000;
	private final int MSG_SCROLL_CENTER = 23453;
	private final int MSG_START_LOTTERY = 23454;
	private final int MSG_CLICK_SHOP = 23456;
	private final int MSG_CLICK_LOTTERY = 23457;
	private final int MSG_CLICK_PIC = 23458;
	private final int MSG_CLICK_TYPE1 = 23459;
	private final int MSG_CLICK_TYPE2 = 23460;
	private final int MSG_CLICK_TYPE3 = 23461;
	private final int MSG_CLICK_TYPEQ = 23462;
	private final int MSG_CLICK_LIFE = 23463;
	private final int MSG_CLICK_LEVEL = 23464;
	private final int MSG_REWARD_CARD = 23465;
	private final int MSG_GONGXI_DISS = 23466;
	private final int MSG_TYPE_WARN_LIFE = 23467;
	private final int MSG_TYPE_WARN_DISS = 23468;
	private final int MSG_SUB_TILI = 23469;
	private final int MSG_JUMP = 23470;
	private final int MSG_FINISH = 23471;
	/**
	 * Codes for the two first-run guides: one walks through the lottery dialog while helpID is 7,
	 * the other through the shop dialog while helpID is 8.
	 */
	private final int MSG_GUIDE_SHOP = 10011;
	private final int MSG_GUIDE_LOTTERY = 10010;
	private final int MSG_GUIDE_JUMP = 10012;
	private final int MSG_GUIDE_INIT_L = 10013;
	private final int MSG_GUIDE_TRAN = 10014;
	private final int MSG_GUIDE_CLICK = 10015;
	private final int MSG_GUIDE_ZHUAN = 10017;
	private final int MSG_GUIDE_FIVE = 10018;
	private final int MSG_GUIDE_OVER = 10019;
	private final int MSG_GUIDE_INIT_S = 10020;
	private final int MSG_GUIDE_LIBAO = 10021;
	private final int MSG_GUIDE_LING = 10022;
	private final int MSG_GUIDE_QUIT = 10023;

	private Dialog dialog_type;
	private HorizontalScrollView hsvMap;
	private RelativeLayout rlMainLayout, rlMap1, rlMap2, rlMap3, rlMap4,
			rlMap5;
	/**
	 * Tag of the view touched last: for level points the 1-based level number, for buttons a code
	 * from 301 to 309.
	 */
	private int iLevel;
	/**
	 * iPoints numbers level points while they are being built and starts at 1; iCurDiff holds the
	 * difficulty value of the level whose dialog is open.
	 */
	private int iPoints, iCurDiff;
	/**
	 * One decoded twinkle bitmap shared by every twinkle star view.
	 */
	private Bitmap bit;
	private ImageView imgPoints;
	private TextView tv_gas_reward, tv_gas_reward1, tv_guide, tv_guide1;
	private CCKApp app;
	private ImageView img_goBack, img_picture, img_shop, img_lottery, imgCarMove,
			imgExplosion, imgStarLight, imgLifeShop, imgLife1, imgLife2,
			imgLife3, imgLife4, imgLife5, imgLifeNum1, imgLifeNum2,
			imgLifeNum3, rewardExplor, iv_gas_reward, imgTili;
	private RelativeLayout rl_guide, rl_guide_info, rl_reward_tip;
	private RelativeLayout rl_lottery_cover, rl_lottery_tip, rl_shop_cover,
			rl_shop_tip, rl_type_tip;
	private TextView tv_lottery_info, tv_lottery_info1, tv_shop_info,
			tv_shop_info1, tv_type_tip;
	/**
	 * Highlight rectangles of the active guide; shou_dian and jiantou read the entry at
	 * Constant.iGuideStep, so the list order has to match the guide steps.
	 */
	private ArrayList<RectF> rects;
	private HelpView helpView;
	private SoundManager sm;
	private ShopDialog dialog_shop;
	private ArrayList<String> arrDifs;
	/**
	 * nowPoint is the 0-based index of the highest unlocked level as last drawn; onResume compares
	 * it with the stored top level to notice a newly unlocked one.
	 */
	private int nowPoint, changWidth;
	/**
	 * Screen height divided by the 480-pixel design height, used to scale design coordinates to
	 * pixels.
	 */
	private float fScreenProportion;
	/**
	 * Pixel width of one map page, written by setImgXY before setPoints reads it.
	 */
	private int iRlLayoutWidth;
	/**
	 * True while MSG_SCROLL_CENTER is stepping the map; a user drag clears it.
	 */
	private boolean bAutoMoving;
	private ImageView sumStar1, sumStar2, sumStar3;
	/**
	 * Cleared when the finger moves too far after touching down, so the lift is not treated as a
	 * tap.
	 */
	private boolean bClicked = true;
	private float fStartX = 0, fStartY = 0;
    private Random random ;
	private LotteryDialog dialog_Lottery ;
    private int iCurScene;
    /**
     * Lives count last drawn, so checkLives can skip redrawing when nothing changed.
     */
    private int iLives = 0;
    /**
     * Running index of twinkle stars within one pass; star views are tagged 888 plus this index so
     * the next pass can find and reuse them.
     */
    private int iSum = 0;
    private LifeShopDialog dialog_life;
    /**
     * False while the car marker is moving, so taps are ignored until it arrives.
     */
    private boolean bCanClick = true;
    private ImageView img_shou = null;
    private ImageView img_jiantou = null;
    private String mPageName = "NewLevelActivity";

	/**
	 * Shared touch handler for level points, map buttons and difficulty dialog buttons. It plays
	 * the press animation itself and hands the action to mHandler with a 60 ms delay; each handler
	 * case removes its own pending copies first, so a quick burst of taps runs the action once.
	 */
	private View.OnTouchListener mTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Taps are dropped while the car animates, and after a game start until onResume
			// clears bGameing.
			if (!bCanClick || Constant.bGameing)
				return true;
			// The tag is read on each event, so MSG_CLICK_LEVEL later sees the level of the view
			// touched last.
			iLevel = (Integer) v.getTag();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				AnimationSet imgDown = new AnimationSet(true);
				Animation imgDownScal;
				// Difficulty buttons 306 to 308 shrink to 0.9 when pressed while every other view
				// grows to 1.1; ACTION_UP plays the matching reverse.
				if (iLevel != 306 && iLevel != 307 && iLevel != 308)
					imgDownScal = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, 1,
							0.5f, 1, 0.5f);
				else
					imgDownScal = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, 1,
							0.5f, 1, 0.5f);
				imgDown.addAnimation(imgDownScal);
				imgDown.setFillAfter(true);
				imgDown.setDuration(100);
				v.startAnimation(imgDown);
				// A new press starts as a tap; the start point is kept so ACTION_MOVE can measure
				// the drag.
				bClicked = true;
				fStartX = event.getX();
				fStartY = event.getY();
				break;
			case MotionEvent.ACTION_CANCEL:
				AnimationSet imgDown1 = new AnimationSet(true);
				imgDown1.setFillAfter(true);
				ScaleAnimation imgDownScal1 = new ScaleAnimation(1.1f, 1.0f,
						1.1f, 1.0f, 1, 0.5f, 1, 0.5f);
				imgDown1.setDuration(100);
				imgDown1.addAnimation(imgDownScal1);
				v.startAnimation(imgDown1);
				break;
			case MotionEvent.ACTION_MOVE:
				// Squared distance is compared with 200 to avoid a square root, so a drag of more
				// than about 14 pixels, e.g. 10 across and 11 down (221), stops counting as a tap.
				if (((event.getX() - fStartX) * (event.getX() - fStartX) + (event
						.getY() - fStartY) * (event.getY() - fStartY)) > 200)
					bClicked = false;
				break;
			case MotionEvent.ACTION_UP:
				AnimationSet imgDown2 = new AnimationSet(true);
				imgDown2.setFillAfter(true);
				ScaleAnimation imgDownScal2;
				if (iLevel != 306 && iLevel != 307 && iLevel != 308)
					imgDownScal2 = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, 1,
							0.5f, 1, 0.5f);
				else
					imgDownScal2 = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, 1,
							0.5f, 1, 0.5f);
				imgDown2.setDuration(50);
				imgDown2.addAnimation(imgDownScal2);
				v.startAnimation(imgDown2);

				// The release animation still runs after a drag; only the action is skipped.
				if (!bClicked)
					return true;
				sm.play(0);
				if (iLevel == 301) {
					// During step 0 of the shop guide, tapping the highlighted shop button first
					// removes the map overlay, then the shop opens and continues the guide.
					if(Constant.helpID==8&&Constant.iGuideStep==0&&!app.getGuided(8)){
						mHandler.sendEmptyMessage(MSG_GUIDE_JUMP);
					}
					mHandler.sendEmptyMessageDelayed(MSG_CLICK_SHOP,60);
				}else if (iLevel == 302) {
					mHandler.sendEmptyMessageDelayed(MSG_CLICK_PIC,60);
				}else if (iLevel == 303) {
					// Same for the lottery guide before the lottery dialog opens.
					if(Constant.helpID==7&&Constant.iGuideStep==0&&!app.getGuided(7)){
						mHandler.sendEmptyMessage(MSG_GUIDE_JUMP);
					}
					mHandler.sendEmptyMessageDelayed(MSG_START_LOTTERY,60);
				}else if (iLevel == 304) {
					// Back button starts RotateActivity directly without the Handler; bShowing
					// keeps a double tap from starting it twice.
					if (!Constant.bShowing) {
						Constant.bShowing = true;
						Intent intent = new Intent(NewLevelActivity.this,RotateActivity.class);
						intent.putExtra("fromto", 0);
						startActivity(intent);
						finish();
					}
				}else if (iLevel == 305) {
					mHandler.sendEmptyMessageDelayed(MSG_CLICK_LIFE,60);
				}else if (iLevel == 306) {
					mHandler.sendEmptyMessageDelayed(MSG_CLICK_TYPE1,60);
				}else if (iLevel == 307) {
					mHandler.sendEmptyMessageDelayed(MSG_CLICK_TYPE2,60);
				}else if (iLevel == 308) {
					mHandler.sendEmptyMessageDelayed(MSG_CLICK_TYPE3,60);
				}else if (iLevel == 309) {
					mHandler.sendEmptyMessageDelayed(MSG_CLICK_TYPEQ,60);
				} else {
					// Locked levels: with nowPoint 3, levels 1 to 4 open, and level 5 returns here
					// because 5 - 1 > 3. Tags of 51 and above skip this check.
					if (iLevel - 1 > nowPoint && iLevel < 51)
						return true;
					// Also ignored while another dialog or screen has set bShowing.
					if(Constant.bShowing)return true;
					mHandler.sendEmptyMessageDelayed(MSG_CLICK_LEVEL,60);
				}
				break;
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * Reschedules itself every second for the life of the activity until onDestroy removes it;
	 * twinkles are only requested while bVisible is true.
	 */
	Runnable twinkleRunner = new Runnable() {

		@Override
		public void run() {
			if (bVisible)
				mHandler.sendEmptyMessage(STAR_TEINKLE);

			mHandler.postDelayed(this, 1000);
		}
	};
	/**
	 * Runs on a worker thread started by MSG_ADD_GASCARD to refresh the card, chip and fare counts
	 * from the server; the only view work is posted back to mHandler at the end.
	 */
	Runnable gasCardInfoRunner = new Runnable() {

		@Override
		public void run() {
			// The guild parameter is 1 here; the MSG_REWARD_CARD copy sends 0 and skips the guide
			// flag and star total updates made below.
			String url = String.format("http://game.example/index.php?do=Game.getInfo&device=%s&guild=%s&star=%s",app.gPhoneID,1,app.getTotalXing());
			Log.e("cc","Req -- gasCardInfoRunner = "+url);
			String jData = getData(url);
			if (jData != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jData);
					int retcode = jsonObject.getInt("retcode");
					jsonObject.getString("retmsg");
					// A retcode of -1 leaves every stored count unchanged. A missing key throws
					// JSONException, which is swallowed, so the fields after it are not stored.
					if (retcode != -1) {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						JSONArray jsonArray = jsonData
								.optJSONArray("userItem");
						if (jsonArray != null) {
							// Only the first item with category 1 and typeId 10 sets the card
							// count; if none matches, the stored count keeps its old value.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jObject = jsonArray
										.getJSONObject(i);
								jObject.getInt("id");
								jObject.getString("device");
								int catagory = jObject.getInt("category");
								int typeId = jObject.getInt("typeId");
								int number = jObject.getInt("number");
								if (catagory == 1 && typeId == 10) {
									app.setCardSum(number);
									break;
								}
							}
							// Any item list, matching or not, marks guide 7 through app.setGuided
							// and clears Constant.bInterrupted.
							app.setGuided(7);
							Constant.bInterrupted = false;
						} else {
							// No item list means no cards, so the count is reset to 0.
							app.setCardSum(0);
						}
						JSONObject jsonMF = jsonData
								.getJSONObject("userRoulette");
						int chip = jsonMF.getInt("chip");
						app.setChipSum(chip);
						int mobile = jsonMF.getInt("mobile");
						app.setFareSum(mobile);
						JSONObject jsonFunc = jsonData
								.getJSONObject("functionOpen");
						int gasCard = jsonFunc.getInt("gasCard");
						if(gasCard!=1)
							app.setGasable();
						
						// oldStar is the star count already rewarded; it is seeded from the first
						// server total, so stars earned before that never trigger MSG_REWARD_CARD,
						// which advances it later.
						Constant.totalStar = jsonData.getInt("totalStar");
						if(Constant.oldStar == -1)
							Constant.oldStar = Constant.totalStar;
					}
				} catch (JSONException e) {
				}

				// Dialog views must be changed on the main thread, so the card count is posted to
				// mHandler; this runs whenever a response arrived, even if parsing failed.
				mHandler.post(new Runnable() {
					public void run() {
						if (dialog_Lottery != null) {
							dialog_Lottery.lotteryCaNumber(app.getCardSum());
						}
					}
				});
			}
		}
	};

	/**
	 * Builds the map once: reads the scene, loads the difficulty list, finds views, builds five
	 * pages of level points and starts the twinkle timer. getMapButton must run before creatMap
	 * and screenSetBg because it fills rlArr, and iPoints must be 1 before screenSetBg so level
	 * numbering starts at 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		sm = SoundManager.getInstance(this);
		random = new Random(); 
		
		Intent intent = getIntent();
		bVisible = true;
		iCurScene = intent.getIntExtra("scene", 0);
		app = (CCKApp) getApplication();
		// Starting nowPoint at the stored top level makes the first onResume take the no-new-level
		// branch, which creates the car marker that the animated branch later moves.
		nowPoint = app.getTopLevel(iCurScene);
		setContentView(R.layout.activity_level);
		arrDifs = new ArrayList<String>();
		// A comma-separated list with one value per level; the code handles 0 to 3, and onResume
		// adds the values up for the star total shown at the top.
		String sDifs = app.getDifficulty(iCurScene);
		String[] difs = sDifs.split(",");
		for (int i = 0; i < difs.length; i++) {
			arrDifs.add(difs[i]);
		}

		rlMainLayout = (RelativeLayout) findViewById(R.id.rlImgLayout);

		iv_gas_reward = (ImageView) findViewById(R.id.iv_gas_reward);
		tv_gas_reward = (TextView) findViewById(R.id.tv_gas_reward);
		Paint tvPR = tv_gas_reward.getPaint();
		tvPR.setStyle(Paint.Style.STROKE); // 空心
		tvPR.setStrokeWidth(4f); // 描边宽度
		tv_gas_reward1 = (TextView) findViewById(R.id.tv_gas_reward1);
		rl_reward_tip = (RelativeLayout) findViewById(R.id.rl_reward_tip);
		rewardExplor = (ImageView) findViewById(R.id.imgStarExplorision);
		rewardExplor.setImageResource(R.anim.fireworks);
		rl_guide = (RelativeLayout) findViewById(R.id.rl_guide);
		rl_guide_info = (RelativeLayout) findViewById(R.id.rl_guide_info);

		tv_guide = (TextView) findViewById(R.id.tv_guide_info);
		Paint tvGP = tv_guide.getPaint();
		tvGP.setStyle(Paint.Style.STROKE); // 空心
		tvGP.setStrokeWidth(4f); // 描边宽度
		tv_guide1 = (TextView) findViewById(R.id.tv_guide_info1);
		
		getMapButton();

		iPoints = 1;
		// RGB_565 uses two bytes per pixel instead of four, and purgeable, input-shareable
		// decoding lets older Android versions drop and re-decode the pixels.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		bit = BitmapFactory.decodeResource(getResources(),
				R.drawable.img_star_twinkle, opt);

		// Scene extras 0 to 3 select the background set and the 1-based iChosePonits used in
		// resource names.
		switch (iCurScene) {
		case 0:
			creatMap(bgMapFirst);
			iChosePonits = 1;
			break;
		case 1:
			creatMap(bgMapDesert);
			iChosePonits = 2;
			break;
		case 2:
			creatMap(bgMapCity);
			iChosePonits = 3;
			break;
		case 3:
			creatMap(bgMapSky);
			iChosePonits = 4;
			break;
		}
		// First twinkle pass one second after creation; the runner then repeats itself.
		mHandler.postDelayed(twinkleRunner, 1000);
		screenSetBg();
		hsvMap = (HorizontalScrollView) findViewById(R.id.hsvMap);
		// A drag on the map stops the automatic centering so the two scrolls do not fight;
		// returning false lets the scroll view still handle the touch.
		hsvMap.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (bAutoMoving && event.getAction()==MotionEvent.ACTION_MOVE) {
					bAutoMoving = false;
					mHandler.removeMessages(MSG_SCROLL_CENTER);
				}
				return false;
			}
		});

		sumStar1 = (ImageView) findViewById(R.id.iv_level_starNumber1);
		sumStar2 = (ImageView) findViewById(R.id.iv_level_starNumber2);
		sumStar3 = (ImageView) findViewById(R.id.iv_level_starNumber3);

		// Reset so level taps are accepted; opening a dialog or another screen sets it again.
		Constant.bShowing = false;
		setLifeNumber(app.getLives());
		
	}

	/**
	 * Finds the five page layouts and the fixed buttons and tags each button with the code mTouch
	 * dispatches on: 301 shop dialog, 302 pictures screen, 303 lottery dialog, 304 back to
	 * RotateActivity, 305 pay dialog.
	 */
	public void getMapButton() {
		rlMap1 = (RelativeLayout) findViewById(R.id.mapRayout1);
		rlMap2 = (RelativeLayout) findViewById(R.id.mapRayout2);
		rlMap3 = (RelativeLayout) findViewById(R.id.mapRayout3);
		rlMap4 = (RelativeLayout) findViewById(R.id.mapRayout4);
		rlMap5 = (RelativeLayout) findViewById(R.id.mapRayout5);

		rlArr.add(rlMap1);
		rlArr.add(rlMap2);
		rlArr.add(rlMap3);
		rlArr.add(rlMap4);
		rlArr.add(rlMap5);

		img_goBack = (ImageView) findViewById(R.id.btnMapBack);
		img_picture = (ImageView) findViewById(R.id.btn_picture);
		img_shop = (ImageView) findViewById(R.id.btn_shop);
		img_lottery = (ImageView) findViewById(R.id.btn_lottery);
		
		imgLifeShop = (ImageView) findViewById(R.id.btnLifeShop);
		imgLife1 = (ImageView) findViewById(R.id.imgLife1);
		imgLife2 = (ImageView) findViewById(R.id.imgLife2);
		imgLife3 = (ImageView) findViewById(R.id.imgLife3);
		imgLife4 = (ImageView) findViewById(R.id.imgLife4);
		imgLife5 = (ImageView) findViewById(R.id.imgLife5);
		imgLifeNum1 = (ImageView) findViewById(R.id.imgLifeNum1);
		imgLifeNum2 = (ImageView) findViewById(R.id.imgLifeNum2);
		imgLifeNum3 = (ImageView) findViewById(R.id.imgLifeNum3);
		imgTili = (ImageView) findViewById(R.id.imgTili);
		

		img_shop.setTag(301);
		img_shop.setOnTouchListener(mTouch);

		img_picture.setTag(302);
		img_picture.setOnTouchListener(mTouch);

		img_lottery.setTag(303);
		img_lottery.setOnTouchListener(mTouch);

		img_goBack.setTag(304);
		img_goBack.setOnTouchListener(mTouch);

		imgLifeShop.setTag(305);
		imgLifeShop.setOnTouchListener(mTouch);

	}

	/**
	 * Sets page i's background to map[i]; the loop covers all five pages, so map needs five
	 * entries.
	 */
	private void creatMap(int[] map) {
		for (int i = 0; i < rlArr.size(); i++) {
			rlArr.get(i).setBackgroundResource(map[i]);
		}
	}

	/**
	 * Sizes each page and then places its level points; the width is set first because setPoints
	 * reads iRlLayoutWidth. Pages go left to right, so level numbers grow across the map.
	 */
	private void screenSetBg() {
		// For example a 720-pixel-high screen gives 1.5, and each page becomes 720 * 720 / 480 =
		// 1080 pixels wide.
		fScreenProportion = Constant.SCREEN_HEIGHT / 480f;
		for (int i = 0; i < rlArr.size(); i++) {
			setImgXY(rlArr.get(i), 720f, 480f, i + 1);
			getPoints(rlArr.get(i), i + 1, levenPoints[iChosePonits - 1]);
		}

	}

	/**
	 * Looks up a string resource named prefix plus page number, e.g. "scene1_level1" with page 3
	 * gives "scene1_level13", holding "x,y" pairs separated by '/', and adds one level point per
	 * pair in order. An unknown name makes getIdentifier return 0 and getString throw.
	 */
	public void getPoints(RelativeLayout rela, int imgNum, String leve) {

		int iRes = getResources().getIdentifier(leve + imgNum, "string",
				getPackageName());
		String sPos = getString(iRes);
		String[] sPos1 = sPos.split("/");

		for (int i = 0; i < sPos1.length; i++) {
			String[] posa = sPos1[i].split(",");
			setPoints(Integer.valueOf(posa[0]), Integer.valueOf(posa[1]), rela,
					imgNum);
		}

	}

	/**
	 * Creates every view for one level at design point (x, y) on page num: the point button, its
	 * highlight star, an explosion, an animated tili ball and an outlined number. All go into
	 * rlMainLayout, one parent for every page, so the horizontal offset includes (num - 1) page
	 * widths, and each view is centred on the point by subtracting half its own size.
	 */
	public void setPoints(int x, int y, RelativeLayout rlLayout, int num) {
		// 创建小圆点
		imgPoints = new ImageView(this);
		RelativeLayout.LayoutParams btnPs = new RelativeLayout.LayoutParams(
				(int) (86 * Constant.DENSITY_DEFAULT / 1.5f),
				(int) (85 * Constant.DENSITY_DEFAULT / 1.5f));
		// Design coordinates are scaled by 3/4 and then by fScreenProportion, so a page spans 960
		// by 640 design units. The point is 86 by 85 units at density / 1.5, so half of that is
		// size * density / 3.
		btnPs.topMargin = (int) (y * fScreenProportion * 3f / 4f - 85
				* Constant.DENSITY_DEFAULT / 3);
		// Example with fScreenProportion 1.5, density 1.5 and 1080-pixel pages: x 200 on page 2
		// gives 225 + 1080 - 43 = 1262 pixels.
		btnPs.leftMargin = (int) (x * fScreenProportion * 3f / 4f
				+ (num - 1) * iRlLayoutWidth - 86 * Constant.DENSITY_DEFAULT / 3);

		imgPoints.setLayoutParams(btnPs);

		// 创建添加星星闪烁动画
		imgStarLight = new ImageView(this);
		RelativeLayout.LayoutParams imgStarLightPs = new RelativeLayout.LayoutParams(
				(int) (86 * Constant.DENSITY_DEFAULT / 1.5f),
				(int) (85 * Constant.DENSITY_DEFAULT / 1.5f));
		imgStarLightPs.topMargin = (int) (y * fScreenProportion * 3f / 4f - 85
				* Constant.DENSITY_DEFAULT / 3);
		imgStarLightPs.leftMargin = (int) (x * fScreenProportion * 3f / 4f
				+ (num - 1) * iRlLayoutWidth - 86 * Constant.DENSITY_DEFAULT / 3);

		imgStarLight.setLayoutParams(imgStarLightPs);

		// 创建爆炸动画
		imgExplosion = new ImageView(this);
		// For the point numbered 50 the explosion width is stretched to changWidth and it gets no
		// frames or hidden state here; other explosions start invisible with the fireworks frames.
		if (iPoints == 50) {
			changWidth = 720 - (x) * 3 / 4 + 105;
			RelativeLayout.LayoutParams explosionPs = new RelativeLayout.LayoutParams(
					(int) (changWidth * Constant.DENSITY_DEFAULT / 1.5f),
					(int) (202 * Constant.DENSITY_DEFAULT / 1.5f));
			explosionPs.topMargin = (int) (y * fScreenProportion * 3f / 4f - 202
					* Constant.DENSITY_DEFAULT / 3);
			explosionPs.leftMargin = (int) (x * fScreenProportion * 3f / 4f
					+ (num - 1) * iRlLayoutWidth - 220
					* Constant.DENSITY_DEFAULT / 3);
			imgExplosion.setLayoutParams(explosionPs);
		} else {
			RelativeLayout.LayoutParams explosionPs = new RelativeLayout.LayoutParams(
					(int) (220 * Constant.DENSITY_DEFAULT / 1.5f),
					(int) (202 * Constant.DENSITY_DEFAULT / 1.5f));
			explosionPs.topMargin = (int) (y * fScreenProportion * 3f / 4f - 202
					* Constant.DENSITY_DEFAULT / 3);
			explosionPs.leftMargin = (int) (x * fScreenProportion * 3f / 4f
					+ (num - 1) * iRlLayoutWidth - 220
					* Constant.DENSITY_DEFAULT / 3);
			imgExplosion.setLayoutParams(explosionPs);
			imgExplosion.setImageResource(R.anim.fireworks);
			imgExplosion.setVisibility(View.INVISIBLE);
		}
	

		//添加精力球
		ImageView imgXin = new ImageView(this);
		RelativeLayout.LayoutParams xinPs = new RelativeLayout.LayoutParams(
				(int) (169 * Constant.DENSITY_DEFAULT / 1.5f),
				(int) (169 * Constant.DENSITY_DEFAULT / 1.5f));
		xinPs.topMargin = (int) (y * fScreenProportion * 3f / 4f - 169
				* Constant.DENSITY_DEFAULT / 3);
		xinPs.leftMargin = (int) (x * fScreenProportion * 3f / 4f
				+ (num - 1) * iRlLayoutWidth - 169 * Constant.DENSITY_DEFAULT / 3);
		imgXin.setLayoutParams(xinPs);
		imgXin.setImageResource(R.anim.anim_tili);
		
		//关卡编号
		TextView tvPoints = new TextView(this);
		RelativeLayout.LayoutParams tvPs = new RelativeLayout.LayoutParams(
				(int) (86 * Constant.DENSITY_DEFAULT / 1.5f),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvArr.add(tvPoints);
		TextView tvPoints1 = new TextView(this);
		RelativeLayout.LayoutParams tvPs1 = new RelativeLayout.LayoutParams(
				(int) (86 * Constant.DENSITY_DEFAULT / 1.5f),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tv1Arr.add(tvPoints1);
		
		tvPoints.setGravity(Gravity.CENTER_HORIZONTAL);
		tvPoints1.setGravity(Gravity.CENTER_HORIZONTAL);
		
		
		// Labels start at the point's top edge and move down by 26 * density * 3/4 + 6 pixels,
		// e.g. 35.25 at density 1.5.
		tvPs.topMargin = (int) (y * fScreenProportion * 3f / 4f - 85
				* Constant.DENSITY_DEFAULT / 3 + 26.0
				* Constant.DENSITY_DEFAULT * 3.0 / 4.0 + 6.0);
		tvPs.leftMargin = (int) (x * fScreenProportion * 3f / 4f
				+ (num - 1) * iRlLayoutWidth - 86 * Constant.DENSITY_DEFAULT / 3);
		
		tvPs1.topMargin = (int) (y * fScreenProportion * 3f / 4f - 85
				* Constant.DENSITY_DEFAULT / 3 + 26.0
				* Constant.DENSITY_DEFAULT * 3.0 / 4.0 + 6.0);
		tvPs1.leftMargin = (int) (x * fScreenProportion * 3f / 4f
				+ (num - 1) * iRlLayoutWidth - 86 * Constant.DENSITY_DEFAULT / 3);

		tvPoints.setText(iPoints + "");
		tvPoints.setTextSize(15);
		tvPoints.setTextColor(Color.WHITE);
		tvPoints1.setTextColor(getResources().getColor(R.color.level_item_bottom));
		tvPoints1.setText(iPoints + "");
		tvPoints1.setTextSize(15);
		Paint tvPt = tvPoints1.getPaint();
		tvPt.setStyle(Paint.Style.STROKE); // 空心
		tvPt.setStrokeWidth(5f); // 描边宽度

		// The tag is the 1-based level number mTouch reads, and the view id is the same number so
		// onResume can reach the point with findViewById(level).
		imgPoints.setTag(iPoints);
		imgPoints.setId(iPoints);
		iPoints++;

		// Appended in level order, so the list index is level - 1.
		pointsArr.add(imgPoints);
		starArr.add(imgStarLight);
		explosionArr.add(imgExplosion);
		xinArr.add(imgXin);

		imgPoints.setOnTouchListener(mTouch);

		tvPoints.setLayoutParams(tvPs);
		tvPoints1.setLayoutParams(tvPs1);
		imgStarLight.setBackgroundResource(R.drawable.img_point_light);
		imgStarLight.setVisibility(View.INVISIBLE);
		// Add order sets the stacking: explosion under the point, ball and labels over it, and the
		// highlight star on top.
		rlMainLayout.addView(imgExplosion);
		rlMainLayout.addView(imgPoints);
		rlMainLayout.addView(imgXin);
		rlMainLayout.addView(tvPoints1);
		rlMainLayout.addView(tvPoints);
		rlMainLayout.addView(imgStarLight);

	}

	/**
	 * Scales a page to the screen height while keeping its pagX:pagY design ratio and records the
	 * width for setPoints; the cast needs RelativeLayout params already on rlLayout.
	 */
	public void setImgXY(RelativeLayout rlLayout, float pagX, float pagY, int num) {
		RelativeLayout.LayoutParams imgPs = (RelativeLayout.LayoutParams) rlLayout
				.getLayoutParams(); // 获取RelativeLayout布局参数
		imgPs.width = (int) (Constant.SCREEN_HEIGHT * pagX / pagY);// 更改背景的宽度
		iRlLayoutWidth = imgPs.width;
		rlLayout.setLayoutParams(imgPs); // 设置图像的参数
	}

	/**
	 * Opens the difficulty dialog for 0-based level iLevel. The level's value in arrDifs decides
	 * which of the three buttons look earned, next or locked; all three get the shared listener
	 * with tags 306 to 308, and close gets 309. An OnTouchListener still fires on a button marked
	 * unclickable, so the MSG_CLICK_TYPE2 and TYPE3 cases check iCurDiff again.
	 */
	private void showTypeDialog(int iLevel) {
		dialog_type = new Dialog(this,R.style.dialog_common);
		dialog_type.setContentView(R.layout.choosetype);
		dialog_type.setCancelable(false);
		// Skipped while the activity is finishing, since showing a dialog on a finishing activity
		// can fail with a window error.
		if (dialog_type != null && !dialog_type.isShowing() && !isFinishing()) {// 当没关闭时在显示出来
			dialog_type.show();
		}
		dialog_type.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});

		// Back closes and drops the dialog; search and menu are swallowed so they do nothing while
		// it is open.
		dialog_type.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (dialog_type != null) {
						dialog_type.cancel();// 取消
						dialog_type = null;
					}
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_MENU) {
					return true;
				}
				return false;
			}
		});

		Button btnEasy = (Button) dialog_type
				.findViewById(R.id.btnDifficute1);
		Button btnGeneral = (Button) dialog_type
				.findViewById(R.id.btnDifficute2);
		Button btnDifficute = (Button) dialog_type
				.findViewById(R.id.btnDifficute3);
		Button btnClose = (Button) dialog_type
				.findViewById(R.id.btnDifficuteClose);
		rl_type_tip = (RelativeLayout) dialog_type.findViewById(R.id.rl_type_tip);
		tv_type_tip = (TextView) dialog_type.findViewById(R.id.tv_type_tip);

		TextView tv1 = (TextView) dialog_type.findViewById(R.id.tvDifficute1);
		TextView tv2 = (TextView) dialog_type.findViewById(R.id.tvDifficute2);
		TextView tv3 = (TextView) dialog_type.findViewById(R.id.tvDifficute3);
		TextView tv11 = (TextView) dialog_type.findViewById(R.id.tvDifficute11);
		TextView tv21 = (TextView) dialog_type.findViewById(R.id.tvDifficute21);
		TextView tv31 = (TextView) dialog_type.findViewById(R.id.tvDifficute31);

		tv1.setTextColor(Color.WHITE);
		tv2.setTextColor(Color.WHITE);
		tv3.setTextColor(Color.WHITE);
		tv11.setTextColor(getResources().getColor(R.color.difficute_color));
		tv21.setTextColor(getResources().getColor(R.color.difficute_color));
		tv31.setTextColor(getResources().getColor(R.color.difficute_color));

		Paint tvPt11 = tv11.getPaint();
		tvPt11.setStyle(Paint.Style.STROKE); // 空心
		tvPt11.setStrokeWidth(5f); // 描边宽度
		Paint tvPt21 = tv21.getPaint();
		tvPt21.setStyle(Paint.Style.STROKE); // 空心
		tvPt21.setStrokeWidth(5f); // 描边宽度
		Paint tvPt31 = tv31.getPaint();
		tvPt31.setStyle(Paint.Style.STROKE); // 空心
		tvPt31.setStrokeWidth(5f); // 描边宽度
		
		// The parameter shadows the iLevel field, so the list is read at the 0-based index passed
		// in.
		iCurDiff = Integer.valueOf(arrDifs.get(iLevel));
		
		Paint tipP = tv_type_tip.getPaint();
		tipP.setStyle(Paint.Style.STROKE); // 空心
		tipP.setStrokeWidth(4f); // 描边宽度

		// Value 0 leaves only easy usable, 1 adds medium, 2 and 3 enable all three; earned buttons
		// show the on image, the next one off and the rest nostart. Values outside 0 to 3 keep the
		// layout's backgrounds and attach no listener to the three buttons.
		switch (iCurDiff) {
		case 0:
			btnEasy.setClickable(true);
			btnGeneral.setClickable(false);
			btnDifficute.setClickable(false);
			btnEasy.setBackgroundResource(R.drawable.btn_difficute_star_off);
			btnGeneral.setBackgroundResource(R.drawable.btn_difficute_nostart);
			btnDifficute
					.setBackgroundResource(R.drawable.btn_difficute_nostart);
			btnEasy.setTag(306);
			btnEasy.setOnTouchListener(mTouch);
			btnGeneral.setTag(307);
			btnGeneral.setOnTouchListener(mTouch);
			btnDifficute.setTag(308);
			btnDifficute.setOnTouchListener(mTouch);
			break;
		case 1:
			btnEasy.setClickable(true);
			btnGeneral.setClickable(true);
			btnDifficute.setClickable(false);
			btnEasy.setBackgroundResource(R.drawable.btn_difficute_star_on);
			btnGeneral.setBackgroundResource(R.drawable.btn_difficute_star_off);
			btnDifficute
					.setBackgroundResource(R.drawable.btn_difficute_nostart);
			btnEasy.setTag(306);
			btnEasy.setOnTouchListener(mTouch);
			btnGeneral.setTag(307);
			btnGeneral.setOnTouchListener(mTouch);
			btnDifficute.setTag(308);
			btnDifficute.setOnTouchListener(mTouch);
			break;
		case 2:
			btnEasy.setClickable(true);
			btnGeneral.setClickable(true);
			btnDifficute.setClickable(true);
			btnEasy.setBackgroundResource(R.drawable.btn_difficute_star_on);
			btnGeneral.setBackgroundResource(R.drawable.btn_difficute_star_on);
			btnDifficute
					.setBackgroundResource(R.drawable.btn_difficute_star_off);
			btnEasy.setTag(306);
			btnEasy.setOnTouchListener(mTouch);
			btnGeneral.setTag(307);
			btnGeneral.setOnTouchListener(mTouch);
			btnDifficute.setTag(308);
			btnDifficute.setOnTouchListener(mTouch);
			break;
		case 3:
			btnEasy.setClickable(true);
			btnGeneral.setClickable(true);
			btnDifficute.setClickable(true);
			btnEasy.setBackgroundResource(R.drawable.btn_difficute_star_on);
			btnGeneral.setBackgroundResource(R.drawable.btn_difficute_star_on);
			btnDifficute.setBackgroundResource(R.drawable.btn_difficute_star_on);
			btnEasy.setTag(306);
			btnEasy.setOnTouchListener(mTouch);
			btnGeneral.setTag(307);
			btnGeneral.setOnTouchListener(mTouch);
			btnDifficute.setTag(308);
			btnDifficute.setOnTouchListener(mTouch);
			break;
		}

		btnClose.setTag(309);
		btnClose.setOnTouchListener(mTouch);
	}

	/**
	 * Runs each time this window gains focus, e.g. after a dialog or another activity closes; it
	 * clears bShowing, re-enables taps and redraws lives if needed. With a network connection it
	 * may start one first-run guide: the lottery guide once scene 0's top level reaches 9, the
	 * shop guide once the lottery guide is done and the top level reaches 14.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus){
			Constant.bShowing = false;
			app.initTime();
			checkLives();
			bCanClick = true;
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable() 
					&& app.getGasable() && !Constant.bInterrupted) {
				Log.e("cc", "app.getGuided(7) = "+app.getGuided(7)+"  !app.getGuided(8) = "+!app.getGuided(8)
						+"  topLevel = "+app.getTopLevel(0));
            	// Checking guide 7 first fixes the order: the shop guide can only start after the
            	// lottery guide has been marked done.
            	if(app.getTopLevel(0)>=9&&!app.getGuided(7)){
            		Constant.helpID = 7;
                    Constant.iGuideStep = 0;
            		mHandler.sendEmptyMessage(MSG_GUIDE_LOTTERY);
            	}else if(app.getGuided(7)&&!app.getGuided(8)&&app.getTopLevel(0)>=14){
            		Constant.helpID = 8;
                    Constant.iGuideStep = 0;
            		mHandler.sendEmptyMessage(MSG_GUIDE_SHOP);
            	}
			}
		}
	}

	/**
	 * All UI work of this screen runs here on the main thread; the touch listener, animation
	 * listeners, worker threads and dialogs built with this Handler post the codes declared above
	 * or in Constant.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("InlinedApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STAR_CLOSE:
				ImageView img = (ImageView) msg.obj;
				img.setImageBitmap(null);
				BitmapDrawable drawable = (BitmapDrawable) img.getDrawable();
				Bitmap bmp = drawable.getBitmap();
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
				img = null;
				rlMainLayout.removeView(img);
				// falls through to refresh the lives display
			case Constant.MSG_FRESH_LIVES:
				checkLives();
				break;
			// Shared start of both guides: highlight the lottery or shop button with a HelpView
			// and pulse it until tapped. Work only happens while the guide is at step 0.
			case MSG_GUIDE_LOTTERY:
			case MSG_GUIDE_SHOP:
				if(Constant.iGuideStep==0){
					Log.e("cc" , "MSG_GUIDE_SHOP");
					ImageView img_guide = msg.what == MSG_GUIDE_LOTTERY ? img_lottery : img_shop;
					rects = new ArrayList<RectF>();
		            int[] loca_shop = new int[2];
		            // Window coordinates of the button, e.g. a 60 by 60 button at (20, 300) gives
		            // the rectangle 20,300 to 80,360.
		            img_guide.getLocationInWindow(loca_shop);
		            int x = loca_shop[0];
		            int y = loca_shop[1];
		            int w = img_guide.getWidth();
		            int h = img_guide.getHeight();
		            RectF rect = new RectF(x,y,x+w,y+h);
		            rects.add(rect);
					
					// Overlay, text and hand are created once; a repeated message only restarts
					// the pulse.
					if(helpView==null){
			            rl_guide.setVisibility(View.VISIBLE);
			            rl_guide_info.setVisibility(View.VISIBLE);
						Constant.iGuideStep = 0;
						helpView = new HelpView(NewLevelActivity.this, 0,rects);
						rl_guide.addView(helpView, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
						String sGuide5 = getResources().getString(getResources().
				            		getIdentifier(msg.what == MSG_GUIDE_LOTTERY ? "guide_7_0" : "guide_6_0", "string",getPackageName()));
						tv_guide.setText(sGuide5);
						tv_guide1.setText(sGuide5);
			            shou_dian(rl_guide);
					}
					
					ScaleAnimation SA1 = new ScaleAnimation(1, 1.2f, 1, 1.2f, 
			            		Animation.RELATIVE_TO_SELF, 0.5f, 
								Animation.RELATIVE_TO_SELF, 0.5f);
					SA1.setDuration(400);
					SA1.setRepeatMode(Animation.REVERSE);
					SA1.setRepeatCount(Animation.INFINITE);
					img_guide.startAnimation(SA1);
				}
				break;
			// Sent by mTouch when the highlighted button is tapped at step 0; removes the map
			// overlay so the opening dialog carries the guide on its own cover.
			case MSG_GUIDE_JUMP:
				if(helpView != null&&Constant.iGuideStep==0){
		            rl_guide.removeAllViews();
		            rl_guide_info.setVisibility(View.GONE);
					helpView = null;
				}
				break;
			// Runs right after the lottery dialog is shown during guide 7. Collects four screen
			// rectangles in a fixed order: card counter, go button, right-hand area, fare total.
			// The counter is only the target of the flying card and is removed in MSG_GUIDE_CLICK,
			// which leaves go, right area and fare at indexes 0, 1 and 2 for steps 0, 1 and 2.
			case MSG_GUIDE_INIT_L:
				rl_lottery_cover = (RelativeLayout) dialog_Lottery.findViewById(R.id.rl_lottery_cover);
				rl_lottery_tip = (RelativeLayout) dialog_Lottery.findViewById(R.id.rl_lottery_tip);
	            tv_lottery_info = (TextView) dialog_Lottery.findViewById(R.id.tv_lottery_info);
	            tv_lottery_info1 = (TextView) dialog_Lottery.findViewById(R.id.tv_lottery_info1);
	            Paint tvLP = tv_lottery_info.getPaint();
	            tvLP.setStyle(Paint.Style.STROKE); // 空心
	            tvLP.setStrokeWidth(4f); // 描边宽度
	            
	            rects = new ArrayList<RectF>();
	            ImageView iv_sum = (ImageView)dialog_Lottery.findViewById(R.id.imgLotteryCard);
	            int[] loca_sum = new int[2];
	            iv_sum.getLocationOnScreen(loca_sum);
	            int sum_w = iv_sum.getWidth();
	            int sum_h = iv_sum.getHeight();
	            RectF rect_sum = new RectF(loca_sum[0],loca_sum[1],loca_sum[0]+sum_w,loca_sum[1]+sum_h);
	            rects.add(rect_sum);
	            
	            ImageView iv_go = (ImageView)dialog_Lottery.findViewById(R.id.btnLotteryGo1);
	            int[] loca_iv = new int[2];
	            iv_go.getLocationOnScreen(loca_iv);
	            int iv_w = iv_go.getWidth();
	            int iv_h = iv_go.getHeight();
	            RectF rect_go = new RectF(loca_iv[0],loca_iv[1],loca_iv[0]+iv_w,loca_iv[1]+iv_h);
	            rects.add(rect_go);
	            
	            RelativeLayout rl_lottery_zhuan = (RelativeLayout)dialog_Lottery.findViewById(R.id.rlLotteryRight);
	            int[] loca_zhuan = new int[2];
	            rl_lottery_zhuan.getLocationOnScreen(loca_zhuan);
	            int zhuan_w = rl_lottery_zhuan.getWidth();
	            int zhuan_h = rl_lottery_zhuan.getHeight();
	            RectF rect_zhuan = new RectF(loca_zhuan[0],loca_zhuan[1],loca_zhuan[0]+zhuan_w,loca_zhuan[1]+zhuan_h);
	            rects.add(rect_zhuan);
	            
	            LinearLayout ll_fare_sum = (LinearLayout)dialog_Lottery.findViewById(R.id.ll_fare_sum);
	            int[] loca_fare = new int[2];
	            ll_fare_sum.getLocationOnScreen(loca_fare);
	            int fare_w = ll_fare_sum.getWidth();
	            int fare_h = ll_fare_sum.getHeight();
	            RectF rect_fare = new RectF(loca_fare[0],loca_fare[1],loca_fare[0]+fare_w,loca_fare[1]+fare_h);
	            rects.add(rect_fare);
	            
	            rl_lottery_cover.setVisibility(View.VISIBLE);
	            rl_lottery_tip.setVisibility(View.VISIBLE);
				// Sent after the rectangles exist, because MSG_GUIDE_TRAN reads rects.get(0).
				mHandler.sendEmptyMessage(MSG_GUIDE_TRAN);
				break;
			// Animates a gift card from screen centre into the card counter: it grows to 1.3 over
			// 1.5 s, then shrinks to 0.2 while moving for 1 s.
			case MSG_GUIDE_TRAN:
				ImageView iv_gift = new ImageView(NewLevelActivity.this);
	            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	            iv_gift.setBackgroundResource(R.drawable.img_gas_card);
	            // Centring margin is (screen size - image size) / 2; e.g. a 720-pixel-high screen
	            // with density 1.5 and SCALE_Y 1 gives (720 - 75) / 2 = 322.
	            lp.topMargin = (int)(Constant.SCREEN_HEIGHT-50*Constant.DENSITY_DEFAULT*Constant.SCALE_Y)/2;
	            lp.leftMargin = (int)(Constant.SCREEN_WIDTH-76*Constant.DENSITY_DEFAULT*Constant.SCALE_X)/2;
	            iv_gift.setLayoutParams(lp);
	            rl_lottery_cover.addView(iv_gift,lp);
	            ScaleAnimation scaleCardBig = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
	                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	            scaleCardBig.setDuration(1500);
	            scaleCardBig.setFillAfter(true);
	            scaleCardBig.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						ScaleAnimation scaleCardSmall = new ScaleAnimation(1.3f, 0.2f, 1.3f, 0.2f,
			                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						scaleCardSmall.setDuration(1000);
						scaleCardSmall.setFillAfter(true);
						scaleCardSmall.setAnimationListener(new Animation.AnimationListener() {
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
						// Moves by the difference between the counter rectangle's top-left corner
						// and the card's start margins.
						TranslateAnimation transCard = new TranslateAnimation(
				                TranslateAnimation.RELATIVE_TO_SELF, 0f,
				                TranslateAnimation.ABSOLUTE, (rects.get(0).left-lp.leftMargin),
				                TranslateAnimation.RELATIVE_TO_SELF, 0f,
				                TranslateAnimation.ABSOLUTE, rects.get(0).top-lp.topMargin );
				        transCard.setDuration(1000);
				        transCard.setFillAfter(true);
				        transCard.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
		
							// When the card lands the cover is emptied, a server refresh of the
							// card count starts through MSG_ADD_GASCARD with arg1 1, and the guide
							// moves on to MSG_GUIDE_CLICK.
							@Override
							public void onAnimationEnd(Animation animation) {
								rl_lottery_cover.removeAllViews();
								Log.e("cc" , "Constant.MSG_ADD_GASCARD -- sendMessage");
								Message msg_add = mHandler.obtainMessage(Constant.MSG_ADD_GASCARD);
								msg_add.arg1 = 1;
								mHandler.sendMessage(msg_add);
								mHandler.sendEmptyMessage(MSG_GUIDE_CLICK);
							}
						});
	            		AnimationSet AS1 = new AnimationSet(true);
						AS1.addAnimation(scaleCardSmall);
						AS1.addAnimation(transCard);
						AS1.setFillAfter(true);
						iv_gift.startAnimation(AS1);
					}
				});
	            iv_gift.startAnimation(scaleCardBig);
	            String sGuide1 = getResources().getString(getResources().
			            		getIdentifier("guide_7_1", "string",getPackageName()));
	            tv_lottery_info.setText(sGuide1);
	            tv_lottery_info1.setText(sGuide1);
				break;
			// Shows the card count, drops the counter rectangle so index 0 becomes the go button,
			// and adds the HelpView and tapping hand over it.
			case MSG_GUIDE_CLICK:
				dialog_Lottery.lotteryCaNumber(app.getCardSum());
				rects.remove(0);
				String sGuide2 = getResources().getString(getResources().
			            		getIdentifier("guide_7_2", "string",getPackageName()));
	            tv_lottery_info.setText(sGuide2);
	            tv_lottery_info1.setText(sGuide2);
	            if(helpView==null){
	                Constant.iGuideStep = 0;
					helpView = new HelpView(NewLevelActivity.this, 0,rects);
					rl_lottery_cover.addView(helpView, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
					shou_dian(rl_lottery_cover);
	            }
				break;
			// Step 1 of the lottery guide: HelpView moves to the right-hand area and the hand is
			// removed.
			case MSG_GUIDE_ZHUAN:
				if(helpView!=null){
					Constant.iGuideStep = 1;
					helpView.setStep(1);
					helpView.invalidate();
		            String sGuide3 = getResources().getString(getResources().
				            		getIdentifier("guide_7_3", "string",getPackageName()));
		            tv_lottery_info.setText(sGuide3);
		            tv_lottery_info1.setText(sGuide3);
		            if(img_shou!=null){
		            	img_shou.clearAnimation();
		            	rl_lottery_cover.removeView(img_shou);
		            }
				}
				break;
			// Step 2: highlights the fare total, marks guide 7 done and ends the guide 1.5 s
			// later.
			case MSG_GUIDE_FIVE:
				if(helpView!=null){
					Constant.iGuideStep = 2;
					helpView.setStep(2);
					helpView.invalidate();
		            String sGuide4 = getResources().getString(getResources().
				            		getIdentifier("guide_7_4", "string",getPackageName()));
					// A non-null msg.obj replaces the default text with its string value.
					if(msg.obj!=null)
						sGuide4 = String.valueOf(msg.obj);
		            tv_lottery_info.setText(sGuide4);
		            tv_lottery_info1.setText(sGuide4);
					app.setGuided(7);
					mHandler.sendEmptyMessageDelayed(MSG_GUIDE_OVER,1500);
				}
				break;
			// Runs only while the overlay exists, so a repeated message does nothing; helpID and
			// the step go back to 0 for the next guide check.
			case MSG_GUIDE_OVER:
				if(helpView != null){
					Constant.helpID = 0;
					Constant.iGuideStep = 0;
					rl_lottery_tip.setVisibility(View.GONE);
					rl_lottery_cover.removeAllViews();
					helpView = null;
				}
				break;
			// Shop guide setup, run right after the shop dialog opens with helpID 8: rectangle 0
			// is the first shop group for step 0, rectangle 1 its buy button for step 1.
			case MSG_GUIDE_INIT_S:
				rl_shop_cover = (RelativeLayout) dialog_shop.findViewById(R.id.rl_shop_cover);
				rl_shop_tip = (RelativeLayout) dialog_shop.findViewById(R.id.rl_shop_tip);
	            tv_shop_info = (TextView) dialog_shop.findViewById(R.id.tv_shop_info);
	            Paint tvInfoPaint = tv_shop_info.getPaint();
	            tvInfoPaint.setStyle(Paint.Style.STROKE); // 空心
	            tvInfoPaint.setStrokeWidth(4f); // 描边宽度
	            tv_shop_info1 = (TextView) dialog_shop.findViewById(R.id.tv_shop_info1);
	            
	            rects = new ArrayList<RectF>();
	            RelativeLayout rl_shop_group_0 = (RelativeLayout)dialog_shop.findViewById(R.id.rl_shop_group_0);
	            int[] loca_libao = new int[2];
	            rl_shop_group_0.getLocationOnScreen(loca_libao);
	            int libao_w = rl_shop_group_0.getWidth();
	            int libao_h = rl_shop_group_0.getHeight();
	            RectF rect_libao = new RectF(loca_libao[0],loca_libao[1],loca_libao[0]+libao_w,loca_libao[1]+libao_h);
	            rects.add(rect_libao);

	            ImageView iv_ling = (ImageView)dialog_shop.findViewById(R.id.iv_shop_item_buy_0);
	            int[] loca_ling = new int[2];
	            iv_ling.getLocationOnScreen(loca_ling);
	            int ling_w = iv_ling.getWidth();
	            int ling_h = iv_ling.getHeight();
	            RectF rect_ling = new RectF(loca_ling[0],loca_ling[1],loca_ling[0]+ling_w,loca_ling[1]+ling_h);
	            rects.add(rect_ling);
	            
	            rl_shop_cover.setVisibility(View.VISIBLE);
	            rl_shop_tip.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(MSG_GUIDE_LIBAO);
				break;
			// Step 0 of the shop guide: overlay plus a pulsing arrow beside the first group.
			case MSG_GUIDE_LIBAO:
				String sGuide6 = getResources().getString(getResources().
			            		getIdentifier("guide_6_1", "string",getPackageName()));
	            tv_shop_info.setText(sGuide6);
	            tv_shop_info1.setText(sGuide6);
	            if(helpView==null){
	                Constant.iGuideStep = 0;
					helpView = new HelpView(NewLevelActivity.this, 0,rects);
					rl_shop_cover.addView(helpView, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
					jiantou(rl_shop_cover);
	            }
				break;
			// Step 1: swaps the arrow for the hand on the buy button and relabels the first item's
			// price with the txt_lingqu string; MSG_GUIDE_QUIT writes a price text back.
			case MSG_GUIDE_LING:
				if(helpView != null){
					if(img_jiantou!=null){
						img_jiantou.clearAnimation();
						rl_shop_cover.removeView(img_jiantou);
					}
					Constant.iGuideStep = 1;
		            TextView tv0 = (TextView) dialog_shop.findViewById(R.id.tv_shop_item_price_0);
		            TextView tv1 = (TextView) dialog_shop.findViewById(R.id.tv_shop_item_price1_0);
		            tv0.setText(getStrByID(R.string.txt_lingqu));
		            tv1.setText(getStrByID(R.string.txt_lingqu));
					helpView.setStep(1);
					helpView.invalidate();
		            String sGuide7 = getResources().getString(getResources().
				            		getIdentifier("guide_6_2", "string",getPackageName()));
		            tv_shop_info.setText(sGuide7);
		            tv_shop_info1.setText(sGuide7);
		            shou_dian(rl_shop_cover);
				}
				break;
			// Closes the shop guide and writes a fixed price text back into both price labels.
			case MSG_GUIDE_QUIT:
				if(helpView != null){
					Constant.helpID = 0;
					Constant.iGuideStep = 0;
		            TextView tv0 = (TextView) dialog_shop.findViewById(R.id.tv_shop_item_price_0);
		            TextView tv1 = (TextView) dialog_shop.findViewById(R.id.tv_shop_item_price1_0);
		            tv0.setText("¥: 6");
		            tv1.setText("¥: 6");
					rl_shop_tip.setVisibility(View.GONE);
					rl_shop_cover.removeAllViews();
					helpView = null;
				}
				break;
			// One step of automatic centering: arg1 is pixels per step and arg2 the target scroll
			// position. It moves by arg1 every 10 ms while more than 50 pixels remain and
			// bAutoMoving holds. Example: from 0 to 1000 with step 10, the last step runs at 950
			// and leaves the map at 960.
			case MSG_SCROLL_CENTER:
				int cur = hsvMap.getScrollX();
				int dest = msg.arg2;
				int dis = dest - cur;
				hsvMap.scrollTo(msg.arg1 + cur, 0);
				if (Math.abs(dis) > 50 && bAutoMoving) {
					Message msg_move = mHandler.obtainMessage(MSG_SCROLL_CENTER);
					msg_move.arg1 = msg.arg1;
					msg_move.arg2 = dest;
					mHandler.sendMessageDelayed(msg_move,10);
				} else {
					bAutoMoving = false;
					mHandler.removeMessages(MSG_SCROLL_CENTER);
				}
				break;
			// bDialoging is shared with the shop and pay dialogs so only one of them opens at a
			// time; for the pay dialog paySuccess and payFailed clear it.
			case MSG_START_LOTTERY:
				if (!Constant.bDialoging) {
					Constant.bDialoging = true;
					dialog_Lottery = new LotteryDialog(
							NewLevelActivity.this, R.style.dialogwin,mHandler,sm);
					dialog_Lottery.show();
					// Full-screen size is set after show(), once the dialog window exists.
					dialog_Lottery.getWindow().setLayout(Constant.SCREEN_WIDTH,
							Constant.SCREEN_HEIGHT);
					if(Constant.helpID==7&&Constant.iGuideStep==0){
						mHandler.sendEmptyMessage(MSG_GUIDE_INIT_L);
					}
				}
				break;
			// Also refused while bShowing is set, e.g. while a level dialog or another screen is
			// opening.
			case MSG_CLICK_SHOP:
				mHandler.removeMessages(MSG_CLICK_SHOP);
				if(!Constant.bDialoging&&!Constant.bShowing){
					Constant.bDialoging = true;
					ShowShop();
				}
				break;
			// Checks for an active network before opening the lottery and shows a short toast
			// otherwise.
			case MSG_CLICK_LOTTERY:
				mHandler.removeMessages(MSG_CLICK_LOTTERY);
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable() ) {
					mHandler.sendEmptyMessage(MSG_START_LOTTERY);
				} else {
					Toast.makeText(NewLevelActivity.this, "Network is a SHIT", Toast.LENGTH_SHORT).show();
				}
				break;
			// Opens the pictures screen with the current scene as 1-based bgtype; bShowing stays
			// set until this window regains focus.
			case MSG_CLICK_PIC:
				mHandler.removeMessages(MSG_CLICK_PIC);
				if(!Constant.bShowing){
					Constant.bShowing = true;
					Intent pintent = new Intent(NewLevelActivity.this,PicturesActivity.class);
					pintent.putExtra("bgtype",(app.getCurScene()+1));
					startActivity(pintent);
				}
				break;
			// Easy start. With no lives and Constant.bNexting unset, the warning shows for 1.5 s
			// instead. bGameing blocks a second start until onResume clears it. After a win (bWon)
			// no life is taken and the game opens at once; otherwise one life is taken and
			// MSG_SUB_TILI animates it before MSG_JUMP. arg1 carries difficulty 0.
			case MSG_CLICK_TYPE1:
				mHandler.removeMessages(MSG_CLICK_TYPE1);
				// A queued level tap is dropped so it cannot reopen the dialog over the starting
				// game.
				mHandler.removeMessages(MSG_CLICK_LEVEL);
				if (app.getLives() <= 0&&!Constant.bNexting) {
					mHandler.sendEmptyMessage(MSG_TYPE_WARN_LIFE);
					mHandler.sendEmptyMessageDelayed(MSG_TYPE_WARN_DISS, 1500);
				} else {
					if (!Constant.bGameing) {
						Constant.bGameing = true;
					} else {
						return;
					}
					if(!Constant.bWon){
						app.setLives(app.getLives() - 1);
						Message msg_sub = mHandler.obtainMessage(MSG_SUB_TILI);
						msg_sub.arg1 = 0;
						mHandler.sendMessage(msg_sub);
					}else{
						Message msg_jump = mHandler.obtainMessage(MSG_JUMP);
						msg_jump.arg1 = 0;
						mHandler.sendMessage(msg_jump);
					}
				}
				break;
			// Same as easy with difficulty 1, but refused unless the level's value is at least 1,
			// because the listener fires even on a button marked unclickable.
			case MSG_CLICK_TYPE2:
				mHandler.removeMessages(MSG_CLICK_TYPE2);
				mHandler.removeMessages(MSG_CLICK_LEVEL);
				if (app.getLives() <= 0&&!Constant.bNexting) {
					mHandler.sendEmptyMessage(MSG_TYPE_WARN_LIFE);
					mHandler.sendEmptyMessageDelayed(MSG_TYPE_WARN_DISS, 1500);
				} else {
					if(iCurDiff<1) return;
					if (!Constant.bGameing) {
						Constant.bGameing = true;
					} else {
						return;
					}
					if(!Constant.bWon){
						app.setLives(app.getLives() - 1);
						Message msg_sub = mHandler.obtainMessage(MSG_SUB_TILI);
						msg_sub.arg1 = 1;
						mHandler.sendMessage(msg_sub);
					}else{
						Message msg_jump = mHandler.obtainMessage(MSG_JUMP);
						msg_jump.arg1 = 1;
						mHandler.sendMessage(msg_jump);
					}
				}
				break;
			// Same again with difficulty 2, requiring a value of at least 2.
			case MSG_CLICK_TYPE3:
				mHandler.removeMessages(MSG_CLICK_TYPE3);
				mHandler.removeMessages(MSG_CLICK_LEVEL);
				if (app.getLives() <= 0&&!Constant.bNexting) {
					mHandler.sendEmptyMessage(MSG_TYPE_WARN_LIFE);
					mHandler.sendEmptyMessageDelayed(MSG_TYPE_WARN_DISS, 1500);
				} else {
					if(iCurDiff<2) return;
					if (!Constant.bGameing) {
						Constant.bGameing = true;
					} else {
						return;
					}
					if(!Constant.bWon){
						app.setLives(app.getLives() - 1);
						Message msg_sub = mHandler.obtainMessage(MSG_SUB_TILI);
						msg_sub.arg1 = 2;
						mHandler.sendMessage(msg_sub);
					}else{
						Message msg_jump = mHandler.obtainMessage(MSG_JUMP);
						msg_jump.arg1 = 2;
						mHandler.sendMessage(msg_jump);
					}
				}
				break;
			// Close button: cancels and forgets the dialog if it is still showing.
			case MSG_CLICK_TYPEQ:
				mHandler.removeMessages(MSG_CLICK_TYPEQ);
				if (dialog_type != null && dialog_type.isShowing()&&!isFinishing()) {
					if (dialog_type != null) {
						dialog_type.cancel();
						dialog_type = null;
					}
				}
				break;
			// Opens the pay dialog with type 0; paySuccess and payFailed clear bDialoging.
			case MSG_CLICK_LIFE:
				mHandler.removeMessages(MSG_CLICK_LIFE);
				if (!Constant.bDialoging){
					Constant.bDialoging = true;
					PayUtil.showPayDialog(NewLevelActivity.this, 0, NewLevelActivity.this);
				}
				break;
			// Stores the 0-based level as current before the dialog opens; MSG_SUB_TILI and
			// onResume read it back through app.getCurLevel().
			case MSG_CLICK_LEVEL:
				mHandler.removeMessages(MSG_CLICK_LEVEL);
				if (!Constant.bShowing) {
					Constant.bShowing = true;
					app.setCurLevel(iLevel - 1);

					showTypeDialog(iLevel - 1);
				}
				break;
			// Sent from onResume once the server total is at least 5 stars above oldStar. Starts a
			// background refresh of the counts and plays a reward banner.
			case MSG_REWARD_CARD:
				Runnable runer = new Runnable() {

					@Override
					public void run() {
						// Same request as gasCardInfoRunner with guild 0; it updates the card,
						// chip and fare counts but leaves the guide flag, totalStar and the
						// lottery dialog alone.
						String url = String.format("http://game.example/index.php?do=Game.getInfo&device=%s&guild=%s&star=%s",app.gPhoneID,0,app.getTotalXing());
						Log.e("cc" , "Req -- runer = "+url);
						String jData = getData(url);
						if (jData != null) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(jData);
								int retcode = jsonObject.getInt("retcode");
								jsonObject.getString("retmsg");
								if (retcode != -1) {
									JSONObject jsonData = jsonObject.getJSONObject("data");
									JSONArray jsonArray = jsonData
											.optJSONArray("userItem");
									if (jsonArray != null) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jObject = jsonArray
													.getJSONObject(i);
											jObject.getInt("id");
											jObject.getString("device");
											int catagory = jObject
													.getInt("category");
											int typeId = jObject.getInt("typeId");
											int number = jObject.getInt("number");
											if (catagory == 1 && typeId == 10) {
												app.setCardSum(number);
												break;
											}
										}
									} else {
										app.setCardSum(0);
									}
									JSONObject jsonMF = jsonData
											.getJSONObject("userRoulette");
									int chip = jsonMF.getInt("chip");
									app.setChipSum(chip);
									int mobile = jsonMF.getInt("mobile");
									app.setFareSum(mobile);
									JSONObject jsonFunc = jsonData
											.getJSONObject("functionOpen");
									int gasCard = jsonFunc.getInt("gasCard");
									if(gasCard!=1)
										app.setGasable();
								}
							} catch (JSONException e) {
							}
						}
					}
				};
				
				new Thread(runer).start();
				
				// One reward per full 5 stars; oldStar moves only by the rewarded stars so the
				// rest carries over. Example: totalStar 23 and oldStar 12 give sub 11, add 2, and
				// oldStar becomes 22 with 1 star toward the next reward.
				int sub = Constant.totalStar - Constant.oldStar;
				int add = sub / 5;
				Log.e("cc","reward -- totalStar = "+Constant.totalStar
						+"  oldStar = "+Constant.oldStar+"  sub = "+sub+"  add = "+add);
				Constant.oldStar += (add*5);
				iv_gas_reward.setVisibility(View.VISIBLE);
				rl_reward_tip.setVisibility(View.VISIBLE);
				String sTip;
				// arg2 picks the text and duration; onResume sends the message from obtainMessage
				// without setting arg2, so it arrives as 0.
				if(msg.arg2==0)
					sTip = getResources().getString(getResources().
		            		getIdentifier("guide_reward_one", "string",getPackageName()));
				else
					sTip = getResources().getString(getResources().
		            		getIdentifier("guide_reward_first", "string",getPackageName()));
				tv_gas_reward.setText(sTip);
				tv_gas_reward1.setText(sTip);
				rewardExplor.setVisibility(View.VISIBLE);
				((AnimationDrawable) rewardExplor.getDrawable()).start();
				
				ScaleAnimation SA = new ScaleAnimation(
						0,1,0,1,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				// The banner scales up from 0 and then plays once in reverse, so it stays for
				// twice the duration before the end listener hides it.
				if(msg.arg2==0)
					SA.setDuration(1500);
				else
					SA.setDuration(2500);
				SA.setRepeatMode(Animation.REVERSE);
				SA.setRepeatCount(1);
				SA.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						iv_gas_reward.setVisibility(View.INVISIBLE);
						rl_reward_tip.setVisibility(View.INVISIBLE);
						rewardExplor.clearAnimation();
						rewardExplor.setVisibility(View.INVISIBLE);
					}
				});
				iv_gas_reward.startAnimation(SA);
				break;
			// Hides the tip shown by onResume and restores the default reward text for the next
			// banner.
			case MSG_GONGXI_DISS:
				String sReward = getResources().getString(getResources().
		            		getIdentifier("guide_reward_one", "string",getPackageName()));
				tv_gas_reward.setText(sReward);
				tv_gas_reward1.setText(sReward);
				rl_reward_tip.setVisibility(View.GONE);
				break;
			// Warning shown in the difficulty dialog when no lives are left; MSG_TYPE_WARN_DISS
			// hides it 1.5 s later.
			case MSG_TYPE_WARN_LIFE:
				rl_type_tip.setVisibility(View.VISIBLE);
				break;
			case MSG_TYPE_WARN_DISS:
				rl_type_tip.setVisibility(View.GONE);
				break;
			// Spends a life visually: closes the difficulty dialog, then flies the tili icon from
			// its place to the centre of the chosen level point over 800 ms. arg1 is the
			// difficulty carried through to MSG_JUMP.
			case MSG_SUB_TILI:{
				int iDiff = msg.arg1;
				if(dialog_type != null && dialog_type.isShowing()){
					dialog_type.cancel();
					dialog_type = null;
				}
				imgTili.setVisibility(View.VISIBLE);
				int[] loca_xin = new int[2];
				// The offset is centre minus centre: icon at (40, 20) sized 40 and point at (300,
				// 200) sized 60 give (330 - 60, 230 - 40) = (270, 190).
				imgTili.getLocationInWindow(loca_xin);
			    int x = loca_xin[0];
			    int y = loca_xin[1];
			    int w = imgTili.getWidth();
			    int h = imgTili.getHeight();
                Log.e("cc" , "xin x = "+x+"  y = "+y+"  w = "+w+"  h = "+h);
				int[] loca_cur = new int[2];
				pointsArr.get(app.getCurLevel()).getLocationOnScreen(loca_cur);
			    int cur_w = pointsArr.get(app.getCurLevel()).getWidth();
			    int cur_h = pointsArr.get(app.getCurLevel()).getHeight();
			    AnimationSet asXin = new AnimationSet(true);
			    ScaleAnimation saXin = new ScaleAnimation(
						1, 2f,
						1, 2f,
						Animation.RELATIVE_TO_PARENT, 0.5f,
						Animation.RELATIVE_TO_PARENT, 0.5f);
			    saXin.setStartOffset(800);
			    saXin.setDuration(200);
			    saXin.setFillAfter(true);
			    saXin.setInterpolator(new DecelerateInterpolator());
			    TranslateAnimation taXin = new TranslateAnimation(
			                TranslateAnimation.RELATIVE_TO_SELF, 0f,
			                TranslateAnimation.ABSOLUTE, (loca_cur[0]+cur_w/2-(loca_xin[0]+w/2)),
			                TranslateAnimation.RELATIVE_TO_SELF, 0f,
			                TranslateAnimation.ABSOLUTE, (loca_cur[1]+cur_h/2-(loca_xin[1]+h/2)));
			        taXin.setDuration(800);
			        taXin.setFillAfter(true);
			        taXin.setInterpolator(new DecelerateInterpolator());
			        // When the flight starts the lives display is refreshed, so it shows the count
			        // the caller already reduced.
			        taXin.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							mHandler.sendEmptyMessage(Constant.MSG_FRESH_LIVES);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
	
						// On arrival the icon is hidden, the level's tili ball frames play and the
						// game starts 500 ms later.
						@Override
						public void onAnimationEnd(Animation animation) {
							imgTili.clearAnimation();
							imgTili.setVisibility(View.INVISIBLE);
							Log.e("cc" , "jumppppppp"+nowPoint);
							AnimationDrawable beng = (AnimationDrawable) (xinArr.get(app.getCurLevel()).getDrawable());
							beng.setVisible(true, true);
							beng.start();
							Message msg_jump = mHandler.obtainMessage(MSG_JUMP);
							msg_jump.arg1 = iDiff;
			                mHandler.sendMessageDelayed(msg_jump,500);
						}
					});
		        asXin.addAnimation(taXin);
		        asXin.setFillAfter(true);
		        asXin.setInterpolator(new DecelerateInterpolator());
				imgTili.startAnimation(taXin);
				break;
			}
			// Opens the game with the chosen difficulty; this activity is not finished, so
			// onResume runs again on return.
			case MSG_JUMP:{
				Intent intent = new Intent(NewLevelActivity.this,GameActivity.class);
				intent.putExtra("ChooseDifficulty", msg.arg1);
				intent.putExtra("fromto", 1);
				startActivity(intent);
				break;
			}
			case MSG_FINISH:
				finish();
				break;
			// arg1 1 starts gasCardInfoRunner on a new thread; other values do nothing.
			case Constant.MSG_ADD_GASCARD:
				Log.e("cc" , "Constant.MSG_ADD_GASCARD -- handleMessage");
				if(msg.arg1 == 1){
					new Thread(gasCardInfoRunner).start();
				}
				break;
			// Opens the difficulty dialog for the stored current level.
			case CAR_MOVE:
				Constant.bShowing = true;
				showTypeDialog(app.getCurLevel());
				break;
			// One twinkle pass: iSum restarts at 0 so star views tagged from 888 are reused in
			// order. Scenes 1 and 4 twinkle on all five pages, scene 2 on page 1 only, scene 3 on
			// pages 1, 2, 4 and 5.
			case STAR_TEINKLE:
				iSum = 0;
				if (iChosePonits == 1)
					for (int i = 0; i < 5; i++) {
						getStarPoint(i + 1);
					}
				else if (iChosePonits == 2)
					getStarPoint(1);
				else if (iChosePonits == 3) {
					getStarPoint(1);
					getStarPoint(2);
					getStarPoint(4);
					getStarPoint(5);
				} else if (iChosePonits == 4) {
					for (int i = 0; i < 5; i++) {
						getStarPoint(i + 1);
					}
				}
				break;
			}

		}

	};

	/**
	 * Reads rectangles "x1,y1,x2,y2" separated by '/' from the string resource
	 * scene<n>_twinkle<page> and puts zero or one star at a random point inside each, in design
	 * units of a 720 by 480 page. Each rectangle needs x2 > x1 and y2 > y1, since Random.nextInt
	 * throws for a bound of zero or less.
	 */
	public void getStarPoint(int scene) {
		int iRes = getResources().getIdentifier(
				"scene" + iChosePonits + "_twinkle" + scene, "string",
				getPackageName());
		String sLevel = getString(iRes);
		String[] sPos = sLevel.split("/");

		for (int i = 0; i < sPos.length; i++) {
			String[] posa = sPos[i].split(",");
			int firstX = Integer.valueOf(posa[0]);
			int firstY = Integer.valueOf(posa[1]);
			int afterX = Integer.valueOf(posa[2]);
			int afterY = Integer.valueOf(posa[3]);
			// nextInt(2) gives 0 or 1, so about half the rectangles show a star in a pass.
			int starNum = random.nextInt(2);
			for (int j = 0; j < starNum; j++) {
				int pointX = random.nextInt(afterX - firstX);
				int pointY = random.nextInt(afterY - firstY);
				RelativeLayout.LayoutParams starPs = new RelativeLayout.LayoutParams(
						(int) (8 * Constant.DENSITY_DEFAULT),
						(int) (10 * Constant.DENSITY_DEFAULT));
				// Pages are 720 design units apart here before scaling; e.g. x 100 on page 3 at
				// 1.5 gives (100 + 1440) * 1.5 = 2310 pixels.
				starPs.leftMargin = (int) ((firstX + pointX + (scene - 1) * 720) * fScreenProportion);
				starPs.topMargin = (int) ((firstY + pointY) * fScreenProportion);

				// Reuses the star view with this tag if an earlier pass made it, otherwise adds
				// one; the number of views grows to the most stars any pass has drawn.
				ImageView iv = (ImageView) rlMainLayout.findViewWithTag(iSum
						+ 888);
				if (iv == null) {
					iv = new ImageView(this);
					iv.setLayoutParams(starPs);
					iv.setImageBitmap(bit);
					iv.setTag(iSum + 888);
					rlMainLayout.addView(iv);
					starTwinkle(iv, bit);
				}else{
					iv.setLayoutParams(starPs);
					starTwinkle(iv, bit);
				}

				iSum++;
			}

		}
	}

	/**
	 * Fades and shrinks the star to 10% over 1 s and back again, after a random 0 to 499 ms start
	 * delay so stars do not blink together.
	 */
	public void starTwinkle(ImageView star, Bitmap bit) {
	    int delay = random.nextInt(500);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.0f);
		alphaAnimation.setDuration(1000);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.1f, 1, 0.1f, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);
		
		AnimationSet animationSet = new AnimationSet(true);
		alphaAnimation.setRepeatCount(1);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setRepeatCount(1);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setFillAfter(true);
		animationSet.setStartOffset(delay);
		star.startAnimation(animationSet);
	}

	/**
	 * Draws up to five life icons and the count as up to three digits. Hundreds hide when 0 and
	 * tens hide unless non-zero or hundreds show, e.g. 105 shows 1 0 5 and 7 shows only 7. Counts
	 * above 300 update the icons but leave the digits as they were.
	 */
	public void setLifeNumber(int lifeNum) {
		iLives = lifeNum;
		imgLife1.setBackgroundResource((lifeNum >= 1) ? R.drawable.img_life_have
						: R.drawable.img_life_nohave);
		imgLife2.setBackgroundResource((lifeNum >= 2) ? R.drawable.img_life_have
						: R.drawable.img_life_nohave);
		imgLife3.setBackgroundResource((lifeNum >= 3) ? R.drawable.img_life_have
						: R.drawable.img_life_nohave);
		imgLife4.setBackgroundResource((lifeNum >= 4) ? R.drawable.img_life_have
						: R.drawable.img_life_nohave);
		imgLife5.setBackgroundResource((lifeNum >= 5) ? R.drawable.img_life_have
						: R.drawable.img_life_nohave);
		if (iLives <= 300) {
			int iHundreds = lifeNum / 100;
			int iTens = ((lifeNum / 10) % 10);
			int iOnes = (iLives % 10);
			if (iHundreds > 0) {
				imgLifeNum1.setVisibility(View.VISIBLE);
				imgLifeNum1.setBackgroundResource(imgMath[iHundreds]);
			} else {
				imgLifeNum1.setVisibility(View.INVISIBLE);
			}
			if (iTens > 0) {
				imgLifeNum2.setVisibility(View.VISIBLE);
				imgLifeNum2.setBackgroundResource(imgMath[iTens]);
			} else {
				if (iHundreds > 0) {
					imgLifeNum2.setVisibility(View.VISIBLE);
					imgLifeNum2.setBackgroundResource(imgMath[0]);
				} else {
					imgLifeNum2.setVisibility(View.INVISIBLE);
				}
			}
			imgLifeNum3.setBackgroundResource(imgMath[iOnes]);
		}
	}

	/**
	 * Stops the current level's animations, halts twinkling by clearing bVisible, and closes the
	 * difficulty dialog before the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		xinArr.get(nowPoint).clearAnimation();
		pointsArr.get(nowPoint).clearAnimation();
		explosionArr.get(nowPoint).clearAnimation();
		sm.pause();
		sm.pauseBg();
		bVisible = false;
		if (dialog_type != null && dialog_type.isShowing()) {
			dialog_type.cancel();// 取消
			dialog_type = null;
		}
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);  
		MobclickAgent.onPause(this);
	}

	/**
	 * Back returns to RotateActivity with fromto 0 and finishes; menu is consumed; other keys
	 * return false and get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean menu = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(NewLevelActivity.this,
					RotateActivity.class);
			intent.putExtra("fromto", 0);
			startActivity(intent);
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			menu = true;
		}
		return menu;
	}

	/**
	 * Plays the scale-down animation resource on a difficulty button and keeps its end state.
	 */
	public void difficuteDownAnimation(Button btn) {
		Animation imgDownScal = AnimationUtils.loadAnimation(this,
				R.anim.difficutescaledown);
		imgDownScal.setFillAfter(true);

		btn.startAnimation(imgDownScal);

	}

	/**
	 * Counterpart that plays the scale-up resource and keeps its end state.
	 */
	public void difficuteUpAnimation(Button btn) {
		Animation imgUpScal = AnimationUtils.loadAnimation(this,
				R.anim.difficutescaleup);
		imgUpScal.setFillAfter(true);

		btn.startAnimation(imgUpScal);
	}

	/**
	 * The caller sets bDialoging first. The dialog receives mHandler, and with helpID 8 the shop
	 * guide continues inside it.
	 */
	private void ShowShop() {
		dialog_shop = new ShopDialog(this, R.style.dialogwin,mHandler,sm);
		if (dialog_shop != null && !dialog_shop.isShowing() && !isFinishing()) {// 当没关闭时在显示出来
			dialog_shop.show();
		}
		dialog_shop.getWindow()
				.setLayout(Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT);
		if(Constant.helpID==8){
			mHandler.sendEmptyMessage(MSG_GUIDE_INIT_S);
		}
	}

	/**
	 * Draws the star total into the sumStar fields as one to three digits: 7 uses one image, 42
	 * uses two, 123 shows 1 2 3. Values outside 0 to 150 leave the display as it was.
	 */
	public void setStarNumber(ImageView img1, ImageView img2, ImageView img3,
			int number) {
		if (number >= 0 && number <= 9) {
			sumStar1.setVisibility(View.GONE);
			sumStar2.setVisibility(View.GONE);
			sumStar3.setVisibility(View.VISIBLE);
			sumStar3.setBackgroundResource(imgMath1[number]);
		} else if (number >= 10 && number < 100) {
			sumStar1.setVisibility(View.GONE);
			sumStar2.setVisibility(View.VISIBLE);
			sumStar3.setVisibility(View.VISIBLE);
			sumStar2.setBackgroundResource(imgMath1[(number / 10)]);
			sumStar3.setBackgroundResource(imgMath1[(number % 10)]);
		} else if (number >= 100 && number < 151) {
			sumStar1.setVisibility(View.VISIBLE);
			sumStar2.setVisibility(View.VISIBLE);
			sumStar3.setVisibility(View.VISIBLE);
			sumStar1.setBackgroundResource(imgMath1[(number / 100)]);
			sumStar2.setBackgroundResource(imgMath1[((number / 10) % 10)]);
			sumStar3.setBackgroundResource(imgMath1[(number % 10)]);
		}
	}

	/**
	 * Celebrates newly unlocked 0-based level num: the highlight star fades in over 800 ms, then
	 * the explosion plays and the point bounces through chained scales, 1 to 0.1 in 135 ms, to 1.3
	 * in 225, to 0.7 in 120, to 1.1 in 105 and to 1 in 30, each started from the previous end
	 * listener.
	 */
	private void newLevelAnimation(int num) {

		Animation animation = new AlphaAnimation(0.5f, 1f);
		animation.setDuration(800);
		starArr.get(num).setVisibility(View.VISIBLE);
		starArr.get(num).startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				starArr.get(num).setVisibility(View.INVISIBLE);
				explosionArr.get(num).setVisibility(View.VISIBLE);
				AnimationDrawable explosionDra = (AnimationDrawable) (explosionArr
						.get(num)).getDrawable();
				// By the time this runs onResume has already moved nowPoint to the new level, so
				// 49 means level 50, whose explosion view got no frames; the star view plays
				// fireworks instead.
				if (nowPoint == 49) {
					starArr.get(nowPoint).setImageResource(
							R.anim.fireworks);
					AnimationDrawable explosier = (AnimationDrawable) (starArr
							.get(nowPoint)).getDrawable();
					explosier.start();
				} else {
					explosionDra.start();
				}
				ScaleAnimation pointScalSmall = new ScaleAnimation(1, .1f, 1,
						.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				pointScalSmall.setDuration(225 * 3 / 5);
				pointScalSmall.setFillAfter(true);
				pointsArr.get(num).startAnimation(pointScalSmall);
				pointScalSmall.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ScaleAnimation pointScal = new ScaleAnimation(.1f,
								1.3f, .1f, 1.3f,
								ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
								ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
						pointScal.setDuration(225);
						pointScal.setFillAfter(true);
						pointsArr.get(num).startAnimation(pointScal);
						pointScal.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										ScaleAnimation pointScalSmall = new ScaleAnimation(
												1.3f, .7f, 1.3f, .7f,
												ScaleAnimation.RELATIVE_TO_SELF,
												0.5f,
												ScaleAnimation.RELATIVE_TO_SELF,
												0.5f);
										pointScalSmall.setDuration(120);
										pointScalSmall.setFillAfter(true);
										pointsArr.get(num).startAnimation(
												pointScalSmall);
										pointScalSmall
												.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(
															Animation animation) {

													}

													@Override
													public void onAnimationRepeat(
															Animation animation) {
													}

													@Override
													public void onAnimationEnd(
															Animation animation) {
														ScaleAnimation pointScalBig = new ScaleAnimation(
																.7f, 1.1f, .7f,
																1.1f,
																ScaleAnimation.RELATIVE_TO_SELF,
																0.5f,
																ScaleAnimation.RELATIVE_TO_SELF,
																0.5f);
														pointScalBig
																.setDuration(105);
														pointScalBig
																.setFillAfter(true);
														pointsArr
																.get(num)
																.startAnimation(
																		pointScalBig);
														pointScalBig
																.setAnimationListener(new Animation.AnimationListener() {
																	@Override
																	public void onAnimationStart(
																			Animation animation) {

																	}

																	@Override
																	public void onAnimationRepeat(
																			Animation animation) {
																	}

																	@Override
																	public void onAnimationEnd(
																			Animation animation) {
																		ScaleAnimation pointScalBig = new ScaleAnimation(
																				1.1f,
																				1f,
																				1.1f,
																				1f,
																				ScaleAnimation.RELATIVE_TO_SELF,
																				0.5f,
																				ScaleAnimation.RELATIVE_TO_SELF,
																				0.5f);
																		pointScalBig
																				.setDuration(30);
																		pointScalBig
																				.setFillAfter(true);
																		pointsArr
																				.get(num)
																				.startAnimation(
																						pointScalBig);
																	}
																});

													}
												});
									}
								});
					}
				});
			}
		});

	}

	/**
	 * Runs on every return, e.g. from a game. Reloads the difficulty list and star total, may show
	 * the reward and clear banners, and compares the stored top level with nowPoint: a change
	 * animates the new level and drives the car to it, otherwise the car is placed at the current
	 * level and pulses. Either way the difficulty dialog can reopen by itself when
	 * Constant.bNexting is set and no other dialog, guide or screen is active.
	 */
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		// Cleared and refilled because a finished game may have changed the stored values.
		arrDifs.clear();
		String sDifs = app.getDifficulty(iCurScene);
		String[] difs = sDifs.split(",");
		int sumStarNum = 0;
		for (int i = 0; i < difs.length; i++) {
			int num = Integer.parseInt(difs[i]);
			sumStarNum += num;
			arrDifs.add(difs[i]);
		}
        
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable() ) {
			Log.e("cc" , "reward -- MSG_REWARD_CARD  "+Constant.totalStar+"  "+Constant.oldStar);
			// oldStar -1 means no server total has been read yet, so no reward is computed.
			if(Constant.oldStar!=-1 && Constant.totalStar-Constant.oldStar>=5){
				Message msg_reward = mHandler.obtainMessage(MSG_REWARD_CARD);
				Log.e("cc" , "reward -- MSG_REWARD_CARD  "+Constant.totalStar+"  "+Constant.oldStar);
				mHandler.sendMessage(msg_reward);
			}
		}
		
		// Shows the clear message for 2 s; bClearace is reset first so it shows once.
		if(Constant.bNexting&&Constant.bClearace){
			Constant.bClearace = false;
			rl_reward_tip.setVisibility(View.VISIBLE);
			String sPass = getResources().getString(getResources().
		            		getIdentifier("tongguan", "string",getPackageName()));
			tv_gas_reward.setText(sPass);
			tv_gas_reward1.setText(sPass);
			mHandler.sendEmptyMessageDelayed(MSG_GONGXI_DISS,2000);
		}

		final int tmpTop = app.getTopLevel(iCurScene);

		// A stored top level different from nowPoint means a new level was unlocked since the last
		// resume.
		if (nowPoint != tmpTop) {
			starArr.get(tmpTop).setImageResource(R.anim.fireworks);
			AnimationDrawable explosier = (AnimationDrawable) (starArr
					.get(tmpTop)).getDrawable();
			explosier.start();
			newLevelAnimation(tmpTop);

			// The car's current margins are the start point; the TranslateAnimation offsets below
			// are absolute pixels from there.
			RelativeLayout.LayoutParams srcP = (RelativeLayout.LayoutParams)imgCarMove.getLayoutParams();
		    final int fromX = srcP.leftMargin;
		    final int fromY = srcP.topMargin;
		    RelativeLayout.LayoutParams dstP = (RelativeLayout.LayoutParams)pointsArr.get(tmpTop).getLayoutParams();
		    // Centres the car on the point: a point at 500 that is 86 wide with a 59-wide car
		    // gives 500 + 13 = 513.
		    final int toX = dstP.leftMargin+(dstP.width-srcP.width)/2;
		    final int toY;
		    final int kind;//0--向下 1--向上
		    // If parking below the point would reach past the bottom of the screen the car parks
		    // above it, and kind picks the car image for that side.
		    if((dstP.topMargin+dstP.height)>=(Constant.SCREEN_HEIGHT-srcP.height)){//向上
		    	toY = dstP.topMargin-srcP.height;
		    	kind = 1;
		    }else{
		    	toY = dstP.topMargin+dstP.height;
		    	kind = 0;
		    }
			final TranslateAnimation TA = new TranslateAnimation(  
	                TranslateAnimation.RELATIVE_TO_SELF, 0f,  
	                TranslateAnimation.ABSOLUTE, (toX-fromX),  
	                TranslateAnimation.RELATIVE_TO_SELF, 0f,  
	                TranslateAnimation.ABSOLUTE, (toY-fromY) );  
	        TA.setDuration(2000);  
	        TA.setFillAfter(true);  
	        TA.setInterpolator(new DecelerateInterpolator());
	        TA.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					bCanClick = false;
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				// The animation only shifts the drawing, so at the end the margins move to the
				// destination and the animation is cleared; without this the car would snap back.
				@Override
				public void onAnimationEnd(Animation arg0) {
					bCanClick = true;
					imgCarMove.clearAnimation();
					srcP.leftMargin = toX;
					srcP.topMargin = toY;
					if(kind==1)
						imgCarMove.setBackgroundResource(R.drawable.img_car1);
					else
						imgCarMove.setBackgroundResource(R.drawable.img_car);
					imgCarMove.setLayoutParams(srcP);
					Log.e("cc" , "bNexting = "+Constant.bNexting+"  bShowing = "+Constant.bShowing
							+"  helpID = "+Constant.helpID+"  bDialoging = "+Constant.bDialoging);
					// Opens the difficulty dialog for the current level only when nothing else is
					// showing.
					if(Constant.bNexting&&!Constant.bShowing&&Constant.helpID==0&&!Constant.bDialoging){
						Constant.bShowing = true;
						showTypeDialog(app.getCurLevel());
					}
				}
			});
			imgCarMove.startAnimation(TA);
			
			// Scrolls the map so the destination sits mid-screen; distances within 50 pixels are
			// left alone. Example: toX 1500, screen 720 and scroll 0 give distance 1140, moved in
			// steps of 11 pixels.
			bAutoMoving = true;
			int cur = hsvMap.getScrollX();
			int distance = toX-Constant.SCREEN_WIDTH/2 - cur;
			if(distance>50||distance<-50){
				Message msg = mHandler.obtainMessage(MSG_SCROLL_CENTER);
				msg.arg1 = distance/100;
				msg.arg2 = toX-Constant.SCREEN_WIDTH/2;
				mHandler.sendMessageDelayed(msg,100);
			}
			
			// Updated last so the next resume compares against the level just animated.
			nowPoint = tmpTop;
		} else {
			// The car view is created on the first resume and reused afterwards.
			if(imgCarMove==null){
				imgCarMove = new ImageView(NewLevelActivity.this);
				rlMainLayout.addView(imgCarMove);
			}
			ImageView iv = pointsArr.get(nowPoint);
			RelativeLayout.LayoutParams tmpP = (RelativeLayout.LayoutParams)iv.getLayoutParams();
			RelativeLayout.LayoutParams imgCarPs = new RelativeLayout.LayoutParams(
					(int) (59 * Constant.DENSITY_DEFAULT / 1.5f),
					(int) (68 * Constant.DENSITY_DEFAULT / 1.5f));
			// Same placement rule as the moving branch: centred, below the point, or above it near
			// the bottom edge.
			imgCarPs.leftMargin = tmpP.leftMargin+(tmpP.width-imgCarPs.width)/2;
			if((tmpP.topMargin+tmpP.height)>=(Constant.SCREEN_HEIGHT-imgCarPs.height)){//向上
				imgCarPs.topMargin = tmpP.topMargin-imgCarPs.height;
				imgCarMove.setBackgroundResource(R.drawable.img_car1);
			}else{
				imgCarPs.topMargin = tmpP.topMargin+tmpP.height;
				imgCarMove.setBackgroundResource(R.drawable.img_car);
			}
			imgCarMove.setLayoutParams(imgCarPs);
			ScaleAnimation SA = new ScaleAnimation(
					1,1.1f,
					1,1.1f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			SA.setDuration(300);
			SA.setRepeatMode(Animation.REVERSE);
			// REVERSE with 6 repeats plays seven 300 ms halves, about 2.1 s of pulsing, before the
			// end listener may open the dialog.
			SA.setRepeatCount(6);
			SA.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					Log.e("cc" , "bNexting = "+Constant.bNexting+"  bShowing = "+Constant.bShowing
							+"  helpID = "+Constant.helpID+"  bDialoging = "+Constant.bDialoging);
					if(Constant.bNexting&&!Constant.bShowing&&Constant.helpID==0&&!Constant.bDialoging){
						Constant.bShowing = true;
						showTypeDialog(app.getCurLevel());
					}
				}
			});
			if(app.getCurLevel(app.getCurScene()) != 50)
				pointsArr.get(app.getCurLevel(app.getCurScene())).startAnimation(SA);
		}

		// Recolours every point: unlocked levels by their value, 1 to 3 for the earned images and
		// 0 for the open one, later levels as closed; findViewById(i + 1) relies on the ids set in
		// setPoints.
		for (int i = 0; i < arrDifs.size(); i++) {
			if (i <= nowPoint) {
				int difficuteNum = Integer.valueOf(arrDifs.get(i));
				if (difficuteNum == 1) {
					findViewById((i + 1)).setBackgroundResource(R.drawable.btn_points1_1);
				} else if (difficuteNum == 2) {
					findViewById((i + 1)).setBackgroundResource(R.drawable.btn_points1_2);
				} else if (difficuteNum == 3) {
					findViewById((i + 1)).setBackgroundResource(R.drawable.btn_points1_3);
				} else if (difficuteNum == 0){
					findViewById((i + 1)).setBackgroundResource(R.drawable.points1_now);
				}
			} else {
				findViewById((i + 1)).setBackgroundResource(R.drawable.btn_point_close);
			}
		}
		
		setStarNumber(sumStar1, sumStar2, sumStar3, sumStarNum);

		// Reaching index 49 unlocks the next scene if it is not unlocked yet.
		if (nowPoint == 49) {
			if (app.getTopScene() <= iCurScene) {
				app.setTopScene(iCurScene + 1);
			}
		}

		bVisible = true;

		if (app.getCurScene() == 0) {
			sm.iBgID = sm.playBg(1);
		} else if (app.getCurScene() == 1) {
			sm.iBgID = sm.playBg(2);
		} else if (app.getCurScene() == 2) {
			sm.iBgID = sm.playBg(3);
		} else {
			sm.iBgID = sm.playBg(4);
		}
		// Cleared here so the next difficulty tap can start a game; the last start set it.
		Constant.bGameing = false;
		super.onResume();

	}

	/**
	 * Drops references, removes most pending message codes and the twinkle runner, and swaps in an
	 * empty layout before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		imgMath = null;
		imgMath1 = null;
		bgMapSky = null;
		bgMapDesert = null;
		bgMapCity = null;
		bgMapFirst = null;
		rlArr = null;
		pointsArr = null;
		starArr = null;
		explosionArr = null;
		tvArr = null;
		tv1Arr = null;
		levenPoints = null;
		dialog_type = null;
		hsvMap = null;
		rlMainLayout = null;
		rlMap1 = null;
		rlMap2 = null;
		rlMap3 = null;
		rlMap4 = null;
		rlMap5 = null;
		dialog_Lottery = null;
		dialog_life = null;
		imgPoints = null;
		bit = null;
		img_goBack = null;
		img_shop = null;
		img_picture = null;
		imgCarMove = null;
		imgExplosion = null;
		imgStarLight = null;
		imgLifeShop = null;
		imgLife1 = null;
		imgLife2 = null;
		imgLife3 = null;
		imgLife4 = null;
		imgLife5 = null;
		imgLifeNum1 = null;
		imgLifeNum2 = null;
		imgLifeNum3 = null;
		mHandler.removeMessages(DEFFICUTE_DIALOG);
		mHandler.removeMessages(CAR_MOVE);
		mHandler.removeMessages(STAR_TEINKLE);
		mHandler.removeMessages(STAR_CLOSE);
		mHandler.removeMessages(MSG_SCROLL_CENTER);
		mHandler.removeMessages(MSG_START_LOTTERY);
		mHandler.removeMessages(MSG_CLICK_SHOP);
		mHandler.removeMessages(MSG_CLICK_LOTTERY);
		mHandler.removeMessages(MSG_CLICK_PIC);
		mHandler.removeMessages(MSG_CLICK_TYPE1);
		mHandler.removeMessages(MSG_CLICK_TYPE2);
		mHandler.removeMessages(MSG_CLICK_TYPE3);
		mHandler.removeMessages(MSG_CLICK_TYPEQ);
		mHandler.removeMessages(MSG_CLICK_LIFE);
		mHandler.removeMessages(MSG_CLICK_LEVEL);
		mHandler.removeMessages(MSG_REWARD_CARD);
		mHandler.removeMessages(MSG_GONGXI_DISS);
		mHandler.removeMessages(MSG_JUMP);
		mHandler.removeCallbacks(twinkleRunner);
		dialog_shop = null;
		arrDifs = null;
		sumStar1 = null;
		sumStar2 = null;
		sumStar3 = null;
		random = null;
		iv_gas_reward = null;
		tv_gas_reward = null;
		tv_gas_reward1 = null;
		rewardExplor = null;
		rl_reward_tip = null;
		setContentView(R.layout.null_layout);
		super.onDestroy();
	}
	
	/**
	 * Redraws the lives only when the stored count differs from the one last drawn.
	 */
	private void checkLives(){
		if(iLives != app.getLives()) {
			setLifeNumber(app.getLives());
		}
	}
	
	/**
	 * Puts a tapping-hand frame animation 18 density units into the rectangle of the current guide
	 * step inside rl_base; an earlier hand is first removed from rl_base.
	 */
	private void shou_dian(RelativeLayout rl_base){
		if(img_shou!=null){
			img_shou.clearAnimation();
			rl_base.removeView(img_shou);
		}
		img_shou = new ImageView(NewLevelActivity.this);
        img_shou.setMinimumHeight(
        		((int)(Constant.DENSITY_DEFAULT * 50*Constant.SCALE_X)));
        img_shou.setMinimumWidth(
        		((int)(Constant.DENSITY_DEFAULT * 50*Constant.SCALE_X)));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        		((int)(Constant.DENSITY_DEFAULT * 50*Constant.SCALE_X)),
        		((int)(Constant.DENSITY_DEFAULT * 50*Constant.SCALE_Y)));
        // rects must hold an entry at Constant.iGuideStep, or get throws.
        params.leftMargin = (int)(rects.get(Constant.iGuideStep).left+Constant.DENSITY_DEFAULT*18);
		params.topMargin =  (int)(rects.get(Constant.iGuideStep).top+Constant.DENSITY_DEFAULT*18);
		rl_base.addView(img_shou, params);
		img_shou.setImageResource(R.anim.shou_down);
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) img_shou.getDrawable();
		mAnimationDrawable.start();
		img_shou.setFocusable(false);
	}

	/**
	 * Shop guide pointer: an arrow 68 by 58 density units into the current rectangle, pulsing to
	 * 1.1 without end until MSG_GUIDE_LING removes it.
	 */
	private void jiantou(RelativeLayout rl_base){
		if(img_jiantou!=null){
			img_jiantou.clearAnimation();
			rl_base.removeView(img_jiantou);
		}
		img_jiantou = new ImageView(NewLevelActivity.this);
        img_jiantou.setMinimumHeight(
        		((int)(36 * Constant.DENSITY_DEFAULT * Constant.SCALE_X)));
        img_jiantou.setMinimumWidth(
        		((int)(28 * Constant.DENSITY_DEFAULT * Constant.SCALE_X)));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        		(int)(36 * Constant.DENSITY_DEFAULT * Constant.SCALE_X),
        		(int)(28 * Constant.DENSITY_DEFAULT * Constant.SCALE_Y));
        params.leftMargin = (int)(rects.get(Constant.iGuideStep).left+68*Constant.DENSITY_DEFAULT);
		params.topMargin =  (int)(rects.get(Constant.iGuideStep).top+58*Constant.DENSITY_DEFAULT);
		rl_base.addView(img_jiantou, params);
		img_jiantou.setBackgroundResource(R.drawable.iv_jiantou_zuo);
		ScaleAnimation sc = new ScaleAnimation(
				1.0f,1.1f,
				1.0f,1.1f,
				Animation.RELATIVE_TO_SELF,0.5f,
				Animation.RELATIVE_TO_SELF,0.5f);
		sc.setFillAfter(true);
		sc.setDuration(300);
		sc.setRepeatMode(Animation.REVERSE);
		sc.setRepeatCount(Animation.INFINITE);
		img_jiantou.startAnimation(sc);
	}
	
	/**
	 * Blocking GET, so it runs on the worker threads above; returns the body, or null for an empty
	 * body, a timeout or another I/O failure.
	 */
	private String getData(String path) {
		try {
			String jsonString = HttpUtils.getJsonString(path, null, HttpUtils.METHOD_GET);
			if (jsonString != null && !"".equals(jsonString)) {
				return jsonString;
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	

    /**
     * Looks up a string resource by name; an unknown name gives id 0 and getString then throws.
     */
    private String getStrBySID(String sID){
    	return getResources().
	            getString(getResources().
	            getIdentifier(sID, "string",getPackageName())); 
    }
    
    private String getStrByID(int ID){
    	return getResources().
	            getString(ID); 
    }
    
    /**
     * Formats the resource string with sPrefix as its argument.
     */
    private String getStrByID(int ID,String sPrefix){
    	return String.format(getResources().
	            getString(ID),sPrefix); 
    }

	/**
	 * Life purchase: adds 10 lives and frees bDialoging so other dialogs can open again;
	 * checkLives in onWindowFocusChanged redraws the count when this window regains focus.
	 */
	@Override
	public void paySuccess(int type) {
		app.setLives(app.getLives()+10);
		Constant.bDialoging = false;
		mHandler.sendEmptyMessage(994);
	}

	/**
	 * Only frees bDialoging; the lives count is unchanged.
	 */
	@Override
	public void payFailed(int type) {
		Constant.bDialoging = false;
	}
}
