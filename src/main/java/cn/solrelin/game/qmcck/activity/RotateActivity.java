/*
 * Drives the scene-selection screen: four scene cards sit in a horizontally paged ScrollLayout,
 * and buttons lead back, to the lottery, the garage, the shop and a lives purchase. One touch
 * listener animates whichever view is pressed. If the finger has not strayed on release, it posts
 * a short-delayed message to mHandler, which opens the target activity or dialog. Static flags in
 * Constant (bShowing, bLeveling, bDialoging) stop a second launch while one is pending and are
 * cleared when focus returns or a payment ends. onResume recomputes star counts and unlocks
 * scenes, and lives are redrawn from the app whenever they change.
 */
package cn.solrelin.game.qmcck.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solrelin.game.qmcck.BaseActivity;
import cn.solrelin.game.qmcck.CCKApp;
import cn.solrelin.game.qmcck.R;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.common.OnItemSelectedListener;
import cn.solrelin.game.qmcck.common.PayInterface;
import cn.solrelin.game.qmcck.common.PayUtil;
import cn.solrelin.game.qmcck.common.ScrollLayout;
import cn.solrelin.game.qmcck.common.SoundManager;

import java.util.ArrayList;

public class RotateActivity extends BaseActivity implements PayInterface {
    private CCKApp app;
    private SoundManager sm;
    private ScrollLayout scroll;
    private ImageView btnMapBack, btnMapShop, btnMapLottery, btnMapGarage,
            btnLifeShop, sumStar1, sumStar2, sumStar3, imgMap, imgLife1,
            imgLife2, imgLife3, imgLife4, imgLife5, imgLifeNum1, imgLifeNum2,
            imgLifeNum3;
    /**
     * Card backgrounds indexed by scene position 0..3; the second array feeds the lock overlay
     * (tag 400+10*i+8), which onResume hides once a scene is unlocked.
     */
    private int[] imgMapNoClock = {R.drawable.img_scence_sea1,
            R.drawable.img_scence_desert1, R.drawable.img_scence_city1,
            R.drawable.img_scence_sky1};
    private int[] imgMapClock = {R.drawable.img_scence_sea2,
            R.drawable.img_scence_desert2, R.drawable.img_scence_city2,
            R.drawable.img_scence_sky2};
    /**
     * Digits 0..9 sit at the index equal to the digit; index 10 is an eleventh image that
     * setMapStarNumber puts on the separator view (tag 400+10*i+7).
     */
    private int[] imgMath = {R.drawable.img_number0, R.drawable.img_number1,
            R.drawable.img_number2, R.drawable.img_number3,
            R.drawable.img_number4, R.drawable.img_number5,
            R.drawable.img_number6, R.drawable.img_number7,
            R.drawable.img_number8, R.drawable.img_number9,
            R.drawable.img_number};

    /**
     * Only ten entries, so any index passed in must be a single digit 0..9.
     */
    private int[] imgMath1 = {R.drawable.img_start_number0,
            R.drawable.img_start_number1, R.drawable.img_start_number2,
            R.drawable.img_start_number3, R.drawable.img_start_number4,
            R.drawable.img_start_number5, R.drawable.img_start_number6,
            R.drawable.img_start_number7, R.drawable.img_start_number8,
            R.drawable.img_start_number9};

    private Dialog dialog_shop;
    private LotteryDialog dialog_lottery;
    private ImageView img1, img2, img3, img4;
    private String[] arr_sort_name;
    /**
     * The four page-indicator dots in scene order; sortNO highlights the one matching the selected
     * card.
     */
    private ArrayList<ImageView> list;
    /**
     * Starting page, read from the app in onCreate and used once to position the scroll and style
     * the cards.
     */
    private int iWitchScreen = 1;
    /**
     * Read by isOnKeyOne to decide whether four of the buttons are clickable.
     */
    private boolean canDown = true;

    /**
     * Message codes for mHandler; most are posted 60 ms after release, after the 50 ms release
     * animation has been started.
     */
    private final int MSG_CLICK_BACK = 10002; // 跳回选关，战车库
    private final int MSG_CLICK_SHOP = 10003; // 开启商店
    private final int MSG_CLICK_GARAGE = 10004; // 开启车库
    private final int MSG_CLICK_LOTTERY = 10005; // 开启抽奖
    private final int MSG_CLICK_LIVES = 10006; // 开启充值宝箱
    private final int MSG_CLICK_LEVEL = 10007; // 开启关卡
    private final int MSG_START_LOTTERY = 10008; // 启动抽奖
    /**
     * Index of the centred card; only the card with tag 550 + nowMap reacts to touches.
     */
    private int nowMap;
    /**
     * Set on a qualifying ACTION_DOWN and cleared when the finger drifts too far; a release only
     * triggers an action while it is still true.
     */
    private boolean bClicked = false;
    private float fStartX = 0;
    private float fStartY = 0;
    /**
     * Last life count drawn, compared in checkLives so the icons are redrawn only when the app's
     * value differs.
     */
    private int iLives = 0;

    /**
     * Fires when the scroll settles on a page: stores the index locally and in the app, then
     * restyles the cards so only that one is full size and clickable.
     */
    OnItemSelectedListener mItemSelected = new OnItemSelectedListener() {
        public void onItemSelected(ScrollLayout scroll, int position) {
            nowMap = position;
            app.setCurScene(position);
            sortNO(position);
        }
    };

    /**
     * Shared by the five buttons (tags 501..505) and the map image of each card (tags 550..553);
     * the tag alone decides which animation plays and which message is sent.
     */
    private View.OnTouchListener mTouch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {

            // Each view given this listener has an Integer tag set in onCreate; a view without one
            // would fail on this cast.
            int iTag = (Integer) v.getTag();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Press feedback: buttons grow through the pointsupscale resource, and the
                    // centred card shifts down 10 px. The scale of 1 to 1 is an identity and
                    // changes nothing. A non-centred card falls into the else branch and breaks
                    // before bClicked is set, so it gets no feedback and no action.
                    AnimationSet imgDown = new AnimationSet(true);
                    imgDown.setFillAfter(true);
                    imgDown.setDuration(100);
                    Animation imgDownScal = AnimationUtils.loadAnimation(
                            RotateActivity.this, R.anim.pointsupscale);// 增大

                    ScaleAnimation itemDownScal2 = new ScaleAnimation(1, 1, 1,
                            1, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
                    itemDownScal2.setDuration(100);
                    TranslateAnimation itemDownTrans = new TranslateAnimation(
                            0, 0, 0, 10);
                    itemDownTrans.setDuration(100);
                    if (iTag >= 501 && iTag <= 510) {
                        imgDown.addAnimation(imgDownScal);
                        v.startAnimation(imgDown);
                    } else if (iTag - 550 == nowMap) {
                        imgDown.addAnimation(itemDownScal2);
                        imgDown.addAnimation(itemDownTrans);
                        scroll.getChildAt(nowMap).startAnimation(imgDown);
                    } else {
                        break;
                    }
                    // The start point is kept so ACTION_MOVE can measure how far the finger has
                    // travelled.
                    bClicked = true;
                    fStartX = event.getX();
                    fStartY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Squared distance is compared with 200, a radius of about 14.1 px. Moving 10
                    // px on both axes gives 100 + 100 = 200, which is not over, so it still counts
                    // as a tap; 11 and 10 give 221 and cancel it.
                    if ((event.getX() - fStartX) * (event.getX() - fStartX) +
                            (event.getY() - fStartY) * (event.getY() - fStartY) > 200) {
                        bClicked = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Undoes the press: buttons scale from 1.1 back to 1.0 and the centred card
                    // slides up from 10 px to 0, both over 50 ms.
                    AnimationSet imgDown2 = new AnimationSet(true);
                    imgDown2.setFillAfter(true);
                    ScaleAnimation imgDownScal2 = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
                            Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
                    imgDownScal2.setDuration(50);
                    ScaleAnimation itemUpScal2 = new ScaleAnimation(1, 1, 1, 1,
                            Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
                    itemUpScal2.setDuration(50);
                    TranslateAnimation itemUpTrans = new TranslateAnimation(0, 0, 10, 0);
                    itemUpTrans.setDuration(50);

                    if (iTag >= 501 && iTag <= 510) {
                        imgDown2.addAnimation(imgDownScal2);
                        v.startAnimation(imgDown2);
                    } else if (iTag - 550 == nowMap) {
                        imgDown2.addAnimation(itemUpScal2);
                        imgDown2.addAnimation(itemUpTrans);
                        scroll.getChildAt(nowMap).startAnimation(imgDown2);
                    } else {
                        break;
                    }

                    // Taps only. Back (501), garage (503) and scene cards are guarded by
                    // Constant.bShowing. Lottery (502) and shop (504) rely on the bDialoging check
                    // in the handler instead. The lives button (505) is sent with no delay.
                    if (bClicked == true) {
                        sm.play(SoundManager.SOUND_CLICK);
                        if (iTag == 501) {
                            // 跳回选关之战车库
                            if (!Constant.bShowing) {
                                Constant.bShowing = true;
                                mHandler.sendEmptyMessageDelayed(
                                        MSG_CLICK_BACK, 60);
                            }
                        } else if (iTag == 502) {
                            // 开启抽奖
                            mHandler.sendEmptyMessageDelayed(
                                    MSG_START_LOTTERY, 60);
                        } else if (iTag == 503) {
                            // 开启车库
                            if (!Constant.bShowing) {
                                Constant.bShowing = true;
                                mHandler.sendEmptyMessageDelayed(
                                        MSG_CLICK_GARAGE, 60);
                            }
                        } else if (iTag == 504) {
                            // 开启商店
                            mHandler.sendEmptyMessageDelayed(
                                    MSG_CLICK_SHOP, 60);
                        } else if (iTag == 505) {
                            // 开启充值宝箱
                            mHandler.sendEmptyMessage(
                                    MSG_CLICK_LIVES);
                        } else {
                            // Scene tags start at 550, so tag 552 gives scene 2. A scene opens
                            // only if it is at or below app.getTopScene(); with a top scene of 1,
                            // tapping card 2 does nothing.
                            int iScene = iTag - 550;
                            if (iScene >= 0 &&
                                    iScene <= app.getTopScene()) {
                                if (!Constant.bShowing) {
                                    Constant.bShowing = true;
                                    // The scene index travels in arg1 so the handler knows which
                                    // scene to open.
                                    Message msg = mHandler.obtainMessage(MSG_CLICK_LEVEL);
                                    msg.arg1 = iScene;
                                    mHandler.sendMessageDelayed(msg, 60);
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel restores the same look as release, over 100 ms, but never sends a
                    // message.
                    AnimationSet imgDown1 = new AnimationSet(true);
                    imgDown1.setFillAfter(true);
                    ScaleAnimation imgDownScal1 = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
                            Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
                    imgDown1.setDuration(100);
                    ScaleAnimation itemCancelScal2 = new ScaleAnimation(1, 1, 1, 1,
                            Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
                    itemCancelScal2.setDuration(100);
                    TranslateAnimation itemCancelTrans = new TranslateAnimation(0, 0, 10, 0);
                    itemCancelTrans.setDuration(100);

                    if (iTag >= 501 && iTag <= 510) {
                        imgDown1.addAnimation(imgDownScal1);
                        v.startAnimation(imgDown1);
                    } else if (iTag - 550 == nowMap) {
                        imgDown1.addAnimation(itemCancelScal2);
                        imgDown1.addAnimation(itemCancelTrans);
                        scroll.getChildAt(nowMap).startAnimation(imgDown1);
                    } else {
                        break;
                    }
                    break;
            }
            // Returning true consumes the gesture, so this listener keeps getting the MOVE and UP
            // events that follow a DOWN.
            return true;
        }

    };

    /**
     * Builds the layout, wires the buttons, creates the four cards, then applies the saved page,
     * the card styling and the life counter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (CCKApp) getApplication();
        sm = SoundManager.getInstance(this);
        iWitchScreen = app.getCurScene();
        nowMap = iWitchScreen;
        View rootView = View.inflate(this, R.layout.rotate, null);
        setContentView(rootView);
        RelativeLayout rl_scroll = (RelativeLayout) rootView
                .findViewById(R.id.rl_scnene_scroll);

        // ScrollLayout is built from base sizes (192, 250, 30) multiplied by
        // Constant.DENSITY_DEFAULT and the per-axis scale factors, so it follows the screen size.
        scroll = new ScrollLayout(getApplicationContext(),
                (int) ((192 * Constant.DENSITY_DEFAULT) * Constant.SCALE_X),
                (int) ((250 * Constant.DENSITY_DEFAULT) * Constant.SCALE_Y),
                (int) ((30 * Constant.DENSITY_DEFAULT) * Constant.SCALE_X));
        rl_scroll.addView(scroll, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        arr_sort_name = new String[4];
        // The sort_name resource must hold at least four names, because the card loop reads
        // indices 0..3.
        arr_sort_name = getResources().getStringArray(R.array.sort_name);
        list = new ArrayList<ImageView>();
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        img4 = (ImageView) findViewById(R.id.img4);
        // The order added must match the scene order, since sortNO picks dots by scene index.
        list.add(img1);
        list.add(img2);
        list.add(img3);
        list.add(img4);
        sumStar1 = (ImageView) findViewById(R.id.iv_scene_starNumber1);
        sumStar2 = (ImageView) findViewById(R.id.iv_scene_starNumber2);
        sumStar3 = (ImageView) findViewById(R.id.iv_scene_starNumber3);

        btnMapBack = (ImageView) findViewById(R.id.btnMapBack);
        btnMapShop = (ImageView) findViewById(R.id.btnMapShop);
        btnMapLottery = (ImageView) findViewById(R.id.btnMapChouJiang);
        btnMapGarage = (ImageView) findViewById(R.id.btnMapGarage);
        btnLifeShop = (ImageView) findViewById(R.id.btnLifeShop);

        imgLife1 = (ImageView) findViewById(R.id.imgLife1);
        imgLife2 = (ImageView) findViewById(R.id.imgLife2);
        imgLife3 = (ImageView) findViewById(R.id.imgLife3);
        imgLife4 = (ImageView) findViewById(R.id.imgLife4);
        imgLife5 = (ImageView) findViewById(R.id.imgLife5);
        imgLifeNum1 = (ImageView) findViewById(R.id.imgLifeNum1);
        imgLifeNum2 = (ImageView) findViewById(R.id.imgLifeNum2);
        imgLifeNum3 = (ImageView) findViewById(R.id.imgLifeNum3);

        // With canDown false, isOnKeyOne marks four buttons not clickable. An OnTouchListener on
        // an enabled view still receives events, so these buttons keep working through mTouch.
        canDown = false;
        isOnKeyOne();

        btnMapBack.setTag(501);
        btnMapBack.setOnTouchListener(mTouch);
        btnMapLottery.setTag(502);
        btnMapLottery.setOnTouchListener(mTouch);
        btnMapGarage.setTag(503);
        btnMapGarage.setOnTouchListener(mTouch);
        btnMapShop.setTag(504);
        btnMapShop.setOnTouchListener(mTouch);
        btnLifeShop.setTag(505);
        btnLifeShop.setOnTouchListener(mTouch);

        isOnKeyOne();

        // Every child of card i that is looked up later gets tag 400+10*i+k. k=1..3 hold the
        // earned-star digits, 7 the separator, 4..6 the maximum digits, 8 the lock overlay and 9
        // the lock icon; scene 2, for example, uses 421..429.
        for (int i = 0; i < 4; i++) {
            View view = View.inflate(this, R.layout.level_item, null);
            imgMap = (ImageView) view.findViewById(R.id.imgItemMap);
            ImageView imgClock = (ImageView) view
                    .findViewById(R.id.imgItemMapClock);
            ImageView imgMap1 = (ImageView) view
                    .findViewById(R.id.imgItemMap1);
            TextView mapName = (TextView) view.findViewById(R.id.txtMapName);
            TextView txtMapName = (TextView) view
                    .findViewById(R.id.txtMapName1);

            ImageView number1 = (ImageView) view
                    .findViewById(R.id.imgItemStar1);
            number1.setTag(400 + 10 * i + 1);

            ImageView number2 = (ImageView) view
                    .findViewById(R.id.imgItemStar2);
            number2.setTag(400 + 10 * i + 2);

            ImageView number3 = (ImageView) view
                    .findViewById(R.id.imgItemStar3);
            number3.setTag(400 + 10 * i + 3);

            ImageView number = (ImageView) view
                    .findViewById(R.id.imgItemStarFen);
            number.setTag(400 + 10 * i + 7); // 斜线

            ImageView number4 = (ImageView) view
                    .findViewById(R.id.imgItemStar4);
            number4.setTag(400 + 10 * i + 4);

            ImageView number5 = (ImageView) view
                    .findViewById(R.id.imgItemStar5);
            number5.setTag(400 + 10 * i + 5);

            ImageView number6 = (ImageView) view
                    .findViewById(R.id.imgItemStar6);
            number6.setTag(400 + 10 * i + 6);

            // These are placeholder digits only; onResume redraws every digit view through
            // setMapStarNumber.
            number1.setBackgroundResource(0);
            number2.setBackgroundResource(imgMath[1]);
            number3.setBackgroundResource(imgMath[5]);
            number.setBackgroundResource(imgMath[0]);
            number4.setBackgroundResource(0);
            number5.setBackgroundResource(0);
            number6.setBackgroundResource(0);

            // imgMap is a field reused on each pass, so after the loop it refers to the last
            // card's map image.
            imgMap.setBackgroundResource(imgMapNoClock[i]);

            imgMap1.setTag(400 + 10 * i + 8);
            imgMap1.setBackgroundResource(imgMapClock[i]);

            imgClock.setTag(400 + 10 * i + 9);

            // Only the base map image takes touches, and its tag 550+i identifies the scene for
            // mTouch.
            imgMap.setOnTouchListener(mTouch);

            imgMap.setTag(i + 550); // Tag等于550,551,552,553

            // The first name view is drawn with a 5 px stroke style; the second view shows the
            // same text with its default paint.
            Paint mapNameStyle = mapName.getPaint();
            mapNameStyle.setStyle(Paint.Style.STROKE);
            mapNameStyle.setStrokeWidth(5);
            mapName.setText(arr_sort_name[i]);
            txtMapName.setText(arr_sort_name[i]);

            scroll.addView(view);
        }
        // sortNO is also called directly here to style the starting page.
        scroll.setOnItemSelectedListener(mItemSelected);
        scroll.setCurScreen(iWitchScreen);
        sortNO(iWitchScreen);
        this.setLifeNumber(app.getLives());
    }

    /**
     * Sets the clickable state of back, shop, lottery and garage from canDown; the lives button is
     * not affected.
     */
    public void isOnKeyOne() {
        if (!canDown) {
            btnMapShop.setClickable(false);
            btnMapLottery.setClickable(false);
            btnMapGarage.setClickable(false);
            btnMapBack.setClickable(false);
        } else {
            btnMapShop.setClickable(true);
            btnMapLottery.setClickable(true);
            btnMapGarage.setClickable(true);
            btnMapBack.setClickable(true);
        }
    }

    /**
     * Back returns to ChuCheKuActivity with fromto 0, the same as MSG_CLICK_BACK. Menu is consumed
     * without action. Other keys return false and never reach the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, ChuCheKuActivity.class);
            intent.putExtra("fromto", 0);
            startActivity(intent);
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * A zero-duration, fill-after scale keeps the selected card at full size and shrinks the
     * others to 0.7 around their centre. Only the selected card's map is clickable and only its
     * dot uses the highlighted image. Animations change drawing only, not layout bounds.
     */
    private void sortNO(int iNo) {
        for (int i = 0; i < 4; i++) {
            if (i == iNo) {
                ScaleAnimation anim = new ScaleAnimation(1, 1, 1, 1,
                        Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
                anim.setDuration(0);
                anim.setFillAfter(true);
                anim.setFillEnabled(true);
                scroll.getChildAt(i).startAnimation(anim);
                scroll.getChildAt(i).findViewById(R.id.imgItemMap).setClickable(true);

                list.get(i).setBackgroundResource(R.drawable.img_sortdot2);
            } else {
                ScaleAnimation anim = new ScaleAnimation(0.7f, 0.7f, 0.7f,
                        0.7f, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
                anim.setDuration(0);
                anim.setFillAfter(true);
                anim.setFillEnabled(true);
                scroll.getChildAt(i).startAnimation(anim);
                scroll.getChildAt(i).findViewById(R.id.imgItemMap).setClickable(false);

                list.get(i).setBackgroundResource(R.drawable.img_sortdot1);
            }
        }
    }

    /**
     * Draws the overall star total without leading zeros: 45 hides the first view and shows 4 and
     * 5, while 123 shows 1, 2 and 3. Values outside 0..600 leave the views as they were.
     */
    public void setStarNumber(int number, int mathrStyle[]) {
        if ((number >= 0) && (number <= 9)) {
            sumStar1.setVisibility(View.GONE);
            sumStar2.setVisibility(View.GONE);
            sumStar3.setVisibility(View.VISIBLE);
            sumStar3.setImageResource(mathrStyle[number]);
        } else if ((number >= 10) && (number < 100)) {
            sumStar1.setVisibility(View.GONE);
            sumStar2.setVisibility(View.VISIBLE);
            sumStar3.setVisibility(View.VISIBLE);
            sumStar2.setImageResource(mathrStyle[number / 10]);
            sumStar3.setImageResource(mathrStyle[number % 10]);
        } else if ((number >= 100) && (number <= 600)) {
            sumStar1.setVisibility(View.VISIBLE);
            sumStar2.setVisibility(View.VISIBLE);
            sumStar3.setVisibility(View.VISIBLE);
            sumStar1.setImageResource(mathrStyle[number / 100]);
            sumStar2.setImageResource(mathrStyle[number / 10 % 10]);
            sumStar3.setImageResource(mathrStyle[number % 10]);
        }
    }

    /**
     * Draws "earned/150" on card index: earned digits in views 1..3, the index-10 image on the
     * separator, and 1, 5, 0 on views 4..6. For 87, view 1 is hidden, view 2 shows 8 and view 3
     * shows 7. View 3 is never hidden, and values above 150 change nothing.
     */
    public void setMapStarNumber(int number, int mathrStyle[], int index) {
        ImageView iv1 = (ImageView) scroll.findViewWithTag(400 + 10 * index + 1);
        ImageView iv2 = (ImageView) scroll.findViewWithTag(400 + 10 * index + 2);
        ImageView iv3 = (ImageView) scroll.findViewWithTag(400 + 10 * index + 3);
        ImageView iv4 = (ImageView) scroll.findViewWithTag(400 + 10 * index + 4);
        ImageView iv5 = (ImageView) scroll.findViewWithTag(400 + 10 * index + 5);
        ImageView iv6 = (ImageView) scroll.findViewWithTag(400 + 10 * index + 6);
        ImageView iv7 = (ImageView) scroll.findViewWithTag(400 + 10 * index + 7);

        if ((number >= 0) && (number <= 9)) {
            iv1.setVisibility(View.GONE);
            iv2.setVisibility(View.GONE);
            iv3.setBackgroundResource(mathrStyle[number]);
            iv7.setBackgroundResource(mathrStyle[10]);
            iv4.setBackgroundResource(mathrStyle[1]);
            iv5.setBackgroundResource(mathrStyle[5]);
            iv6.setBackgroundResource(mathrStyle[0]);
        } else if ((number >= 10) && (number < 100)) {
            iv1.setVisibility(View.GONE);
            iv2.setVisibility(View.VISIBLE);
            iv1.setBackgroundResource(mathrStyle[0]);
            iv2.setBackgroundResource(mathrStyle[number / 10]);
            iv3.setBackgroundResource(mathrStyle[number % 10]);
            iv7.setBackgroundResource(mathrStyle[10]);
            iv4.setBackgroundResource(mathrStyle[1]);
            iv5.setBackgroundResource(mathrStyle[5]);
            iv6.setBackgroundResource(mathrStyle[0]);
        } else if ((number >= 100) && (number < 151)) {
            iv1.setVisibility(View.VISIBLE);
            iv2.setVisibility(View.VISIBLE);
            iv1.setBackgroundResource(mathrStyle[number / 100]);
            iv2.setBackgroundResource(mathrStyle[number / 10 % 10]);
            iv3.setBackgroundResource(mathrStyle[number % 10]);
            iv7.setBackgroundResource(mathrStyle[10]);
            iv4.setBackgroundResource(mathrStyle[1]);
            iv5.setBackgroundResource(mathrStyle[5]);
            iv6.setBackgroundResource(mathrStyle[0]);
        }
    }

    /**
     * Fills one heart for each life up to five, then draws the count without leading zeros when it
     * is 300 or less. For 105 the hundreds digit is 1, so the zero tens digit is still drawn,
     * giving "105"; for 7 only the ones view gets an image. Above 300 the hearts and iLives update
     * but the digits stay unchanged.
     */
    public void setLifeNumber(int lifeNum) {
        iLives = lifeNum;
        imgLife1.setBackgroundResource(lifeNum >= 1 ? R.drawable.img_life_have
                : R.drawable.img_life_nohave);
        imgLife2.setBackgroundResource(lifeNum >= 2 ? R.drawable.img_life_have
                : R.drawable.img_life_nohave);
        imgLife3.setBackgroundResource(lifeNum >= 3 ? R.drawable.img_life_have
                : R.drawable.img_life_nohave);
        imgLife4.setBackgroundResource(lifeNum >= 4 ? R.drawable.img_life_have
                : R.drawable.img_life_nohave);
        imgLife5.setBackgroundResource(lifeNum < 5 ? R.drawable.img_life_nohave
                : R.drawable.img_life_have);

        if (iLives <= 300) {
            int iHundreds = lifeNum / 100;
            int iTens = lifeNum / 10 % 10;
            int iOnes = iLives % 10;

            imgLifeNum1.setBackgroundResource(iHundreds > 0 ? imgMath[lifeNum / 100] : 0);
            imgLifeNum2.setBackgroundResource(iTens > 0 ? imgMath[iTens] : (iHundreds > 0 ? imgMath[0] : 0));
            imgLifeNum3.setBackgroundResource(imgMath[iOnes]);
        }
    }

    /**
     * A new ShopDialog is created on each call and given mHandler and the sound manager. It is
     * shown unless the activity is finishing, then stretched to the screen size.
     */
    private void ShowShop() {
        dialog_shop = new ShopDialog(this, R.style.dialogwin, mHandler, sm);
        if (dialog_shop != null) {
            if (!dialog_shop.isShowing()) {
                if (!isFinishing()) {
                    dialog_shop.show();
                }
            }
        }
        dialog_shop.getWindow().setLayout(Constant.SCREEN_WIDTH,
                Constant.SCREEN_HEIGHT);
    }

    /**
     * Each scene's difficulty string is split on commas and summed; "3,2,0" gives 5 stars for that
     * card. The grand total goes to the header. A non-numeric entry makes parseInt throw.
     */
    @Override
    protected void onResume() {
        int sumStarNum = 0;
        for (int i = 0; i < 4; i++) {
            String[] sStar = app.getDifficulty(i).split(",");
            int starNum = 0;
            for (int j = 0; j < sStar.length; j++) {
                int num = Integer.parseInt(sStar[j]);
                starNum += num;
                sumStarNum += num;
            }
            this.setMapStarNumber(starNum, imgMath, i);
        }

        setStarNumber(sumStarNum, imgMath1);

        // Lock overlays are hidden for every scene up to the top scene; nothing here shows them
        // again.
        int iCurTop = app.getTopScene();
        for (int i = 0; i < 4; i++) {
            if (iCurTop >= i) {
                scroll.findViewWithTag(400 + 10 * i + 8).setVisibility(
                        View.INVISIBLE);
                scroll.findViewWithTag(400 + 10 * i + 9).setVisibility(
                        View.INVISIBLE);
            }
        }
        // The id returned by playBg is stored in the sound manager's iBgID field.
        sm.iBgID = sm.playBg(SoundManager.BG_MAIN);
        super.onResume();
    }

    /**
     * Runs the delayed actions from mTouch. Each case first removes any other queued message with
     * its own code, so repeated taps inside the delay collapse into one action.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Leaves for ChuCheKuActivity with fromto 0 and finishes this screen.
                case MSG_CLICK_BACK:
                    mHandler.removeMessages(MSG_CLICK_BACK);
                    isOnKeyOne();
                    Intent intent = new Intent(RotateActivity.this,
                            ChuCheKuActivity.class);
                    intent.putExtra("fromto", 0);
                    startActivity(intent);
                    finish();
                    break;
                case MSG_CLICK_SHOP:
                    mHandler.removeMessages(MSG_CLICK_SHOP);
                    // bDialoging keeps a second dialog from opening while one is up.
                    if (!Constant.bDialoging) {
                        Constant.bDialoging = true;
                        ShowShop();
                    }
                    break;
                case MSG_CLICK_LEVEL:
                    mHandler.removeMessages(MSG_CLICK_LEVEL);
                    // Stores the chosen scene and copies its top level into Constant.iTopLevel
                    // before NewLevelActivity starts with the scene and fromto 1; this screen then
                    // finishes.
                    if (!Constant.bLeveling) {
                        Constant.bLeveling = true;
                        app.setCurScene(msg.arg1);
                        Constant.iTopLevel = app.getTopLevel(msg.arg1);
                        Intent intent1 = new Intent(RotateActivity.this,
                                NewLevelActivity.class);
                        intent1.putExtra("scene", msg.arg1);
                        intent1.putExtra("fromto", 1);
                        startActivity(intent1);
                        finish();
                    }
                    break;
                case MSG_CLICK_GARAGE:
                    // This screen is not finished here, so returning from PicturesActivity
                    // restores focus, which clears bShowing. The launch time is kept in
                    // Constant.t.
                    mHandler.removeMessages(MSG_CLICK_GARAGE);
                    Intent intent2 = new Intent(RotateActivity.this,
                            PicturesActivity.class);
                    intent2.putExtra("bgtype", 0);
                    startActivity(intent2);
                    Constant.t = System.currentTimeMillis();
                    break;
                case MSG_CLICK_LOTTERY:
                    // Posts MSG_START_LOTTERY only when there is an active network that reports
                    // itself available; otherwise a toast is shown.
                    mHandler.removeMessages(MSG_CLICK_LOTTERY);
                    isOnKeyOne();
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo activityNetInfo = connectivityManager
                            .getActiveNetworkInfo();
                    if ((activityNetInfo != null) && activityNetInfo.isAvailable()) {
                        mHandler.sendEmptyMessage(MSG_START_LOTTERY);
                    } else {
                        Toast.makeText(RotateActivity.this, "Network is a SHIT",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Opens the pay dialog with type 0 and this activity as callback; paySuccess or
                // payFailed clears bDialoging.
                case MSG_CLICK_LIVES:
                    mHandler.removeMessages(MSG_CLICK_LIVES);
                    isOnKeyOne();
                    if (!Constant.bDialoging) {
                        Constant.bDialoging = true;
                        PayUtil.showPayDialog(RotateActivity.this, 0, RotateActivity.this);
                    }
                    break;
                // Does not remove queued duplicates; the bDialoging check alone stops a second
                // lottery dialog.
                case MSG_START_LOTTERY:
                    if (!Constant.bDialoging) {
                        Constant.bDialoging = true;
                        dialog_lottery = new LotteryDialog(RotateActivity.this, R.style.dialogwin,
                                mHandler, sm);
                        dialog_lottery.show();
                        dialog_lottery.getWindow().setLayout(Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT);
                    }
                    break;

                // 刷新生命数
                case Constant.MSG_FRESH_LIVES:
                    // Posted by paySuccess so the life icons are redrawn from the app's current
                    // count.
                    checkLives();
                    break;
            }
        }
    };

    /**
     * Regaining focus after an activity or dialog closes resets bShowing and bLeveling so taps
     * work again. It also calls app.initTime and redraws lives if they changed elsewhere.
     * bDialoging is not reset here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            Constant.bShowing = false;
            Constant.bLeveling = false;
            app.initTime();
            checkLives();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Redraws only when the app's count differs from the one last drawn.
     */
    private void checkLives() {
        if (iLives != app.getLives()) {
            setLifeNumber(app.getLives());
        }
    }

    /**
     * Pauses sound effects and background music before the superclass handles the pause.
     */
    @Override
    protected void onPause() {
        sm.pause();
        sm.pauseBg();
        super.onPause();
    }

    /**
     * Adds 10 lives, so 3 becomes 13: all five hearts filled and "13" shown. The redraw goes
     * through mHandler, then the dialog flag is cleared so another dialog can open.
     */
    @Override
    public void paySuccess(int payType) {
        //add life
        app.setLives(app.getLives() + 10);

        mHandler.sendEmptyMessage(Constant.MSG_FRESH_LIVES);
        Constant.bDialoging = false;
    }

    /**
     * A failed payment only clears the dialog flag; lives are unchanged.
     */
    @Override
    public void payFailed(int payType) {
        Constant.bDialoging = false;
    }
}
