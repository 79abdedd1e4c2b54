/*
 * Robolectric tests, in landscape, of the scene carousel RotateActivity as opened with the extra
 * fromto=1. Setup clears the shared flags and waits for CCKApp's start-up threads before any test
 * writes app state. open() builds a new activity each time, so a test can change app state and
 * open again to see it applied. Scenes are the children of the ScrollLayout, reached through
 * page(). bg and img report drawable resource ids, and button finds a pay-dialog button by its
 * label. The tests cover swiping, scene locks, star and life digits, navigation, the dialogs and
 * the life shop's pay dialog.
 */
package cn.solrelin.game.qmcck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.solrelin.android.pay.mmbilling.EMMMPayDialog;
import cn.solrelin.game.qmcck.activity.ChuCheKuActivity;
import cn.solrelin.game.qmcck.activity.LotteryDialog;
import cn.solrelin.game.qmcck.activity.NewLevelActivity;
import cn.solrelin.game.qmcck.activity.PicturesActivity;
import cn.solrelin.game.qmcck.activity.RotateActivity;
import cn.solrelin.game.qmcck.activity.ShopDialog;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.common.ScrollLayout;

/** The scene carousel as the main menu's Play opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class RotateTest {

	private CCKApp app;
	private RotateActivity rotate;
	private ScrollLayout scroll;

	@Before
	public void start() throws InterruptedException {
		Constant.bShowing = false;
		Constant.bDialoging = false;
		// bLeveling is reset here too, since it is another static shared between tests.
		Constant.bLeveling = false;
		app = (CCKApp) RuntimeEnvironment.getApplication();
		Ui.joinStartUp(); // it writes default stars and the server's star total
	}

	private void open() {
		rotate = Robolectric.buildActivity(RotateActivity.class,
				new Intent().putExtra("fromto", 1)).setup().get();
		rotate.onWindowFocusChanged(true);
		// The ScrollLayout is the first child of rl_scnene_scroll, and each of its children is one
		// scene's page.
		scroll = (ScrollLayout) ((RelativeLayout) rotate.findViewById(R.id.rl_scnene_scroll)).getChildAt(0);
	}

	static int bg(View v) {
		// A view without a background yields 0, which the tests use to check that a digit slot is
		// blank.
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static int img(View v) {
		return shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId();
	}

	private View page(int scene, int id) {
		return scroll.getChildAt(scene).findViewById(id);
	}

	private String started() {
		Intent next = shadowOf(rotate).getNextStartedActivity();
		// Null means the tap started no activity.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void swipeMovesToTheNextSceneAndTheDotsFollow() {
		open();
		// At scene 0 the first dot has the highlighted img_sortdot2 look.
		assertEquals(R.drawable.img_sortdot2, bg(rotate.findViewById(R.id.img1)));
		long t = SystemClock.uptimeMillis();
		float y = scroll.getHeight() / 2f;
		// The finger moves left from x 400 to 160 in four 60 px steps over 50 ms, a drag toward
		// the next page.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
		for (int i = 1; i <= 4; i++)
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 400 - 60 * i, y, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, y, 0));
		// One second lets the page settle before the current screen is read.
		Ui.idle(1000);
		assertEquals(1, scroll.getCurScreen());
		// The new scene is also stored in the app, not only in the layout.
		assertEquals(1, app.getCurScene());
		assertEquals(R.drawable.img_sortdot1, bg(rotate.findViewById(R.id.img1)));
		assertEquals(R.drawable.img_sortdot2, bg(rotate.findViewById(R.id.img2)));
	}

	@Test
	public void scrollToScreenCentresThatPage() {
		open();
		scroll.scrollToScreen(2);
		assertEquals(2, scroll.getCurScreen());
		// Scroll offset equals page 2's left edge measured from page 0's.
		assertEquals(scroll.getChildAt(2).getLeft() - scroll.getChildAt(0).getLeft(), scroll.getScrollX());
	}

	@Test
	public void theFourthSceneHasAnOpenState() {
		// The open state is checked with scene 3 as the current scene.
		app.setCurScene(3);
		assertFalse(app.getOpen());
		app.setOpen();
		assertTrue(app.getOpen());
	}

	@Test
	public void aLockedSceneStaysShutAndAnUnlockedOneOpensItsMap() {
		// Scene 1 is current but has not been reached, so its lock overlay shows and tapping the
		// map starts nothing.
		app.setCurScene(1);
		open();
		assertEquals(View.VISIBLE, page(1, R.id.imgItemMap1).getVisibility());
		Ui.tap(page(1, R.id.imgItemMap));
		Ui.idle(200);
		assertNull(started());

		// With scene 1 as the top scene, a freshly opened carousel hides both overlays, and the
		// map opens NewLevelActivity for scene 1.
		app.setTopScene(1);
		open();
		assertEquals(View.INVISIBLE, page(1, R.id.imgItemMap1).getVisibility());
		assertEquals(View.INVISIBLE, page(1, R.id.imgItemMapClock).getVisibility());
		Ui.tap(page(1, R.id.imgItemMap));
		Ui.idle(200);
		Intent next = shadowOf(rotate).getNextStartedActivity();
		assertEquals(NewLevelActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("scene", -1));
		assertEquals(1, app.getCurScene());
		assertTrue(rotate.isFinishing());
	}

	@Test
	public void starDigitsShowEachSceneOutOf150AndTheTotal() {
		// "3,3,2,0" gives scene 0 eight stars: a single digit, so the tens slot is gone, followed
		// by "/" and the 150 digits 1, 5, 0.
		app.setDifficulty(0, "3,3,2,0");
		// Forty-one entries of 3 are built, one in the initializer and forty in the loop.
		StringBuilder s = new StringBuilder("3");
		for (int i = 1; i < 41; i++)
			s.append(",3");
		app.setDifficulty(1, s.toString()); // 123 stars
		open();
		assertEquals(View.GONE, page(0, R.id.imgItemStar2).getVisibility());
		assertEquals(R.drawable.img_number8, bg(page(0, R.id.imgItemStar3)));
		assertEquals(R.drawable.img_number, bg(page(0, R.id.imgItemStarFen)));
		assertEquals(R.drawable.img_number1, bg(page(0, R.id.imgItemStar4)));
		assertEquals(R.drawable.img_number5, bg(page(0, R.id.imgItemStar5)));
		assertEquals(R.drawable.img_number0, bg(page(0, R.id.imgItemStar6)));
		// 123 shows as 1, 2, 3, while scene 2, with no stars set, shows 0 in its units slot.
		assertEquals(R.drawable.img_number1, bg(page(1, R.id.imgItemStar1)));
		assertEquals(R.drawable.img_number2, bg(page(1, R.id.imgItemStar2)));
		assertEquals(R.drawable.img_number3, bg(page(1, R.id.imgItemStar3)));
		assertEquals(R.drawable.img_number0, bg(page(2, R.id.imgItemStar3)));
		// 131 in all
		assertEquals(R.drawable.img_start_number1, img(rotate.findViewById(R.id.iv_scene_starNumber1)));
		assertEquals(R.drawable.img_start_number3, img(rotate.findViewById(R.id.iv_scene_starNumber2)));
		assertEquals(R.drawable.img_start_number1, img(rotate.findViewById(R.id.iv_scene_starNumber3)));
	}

	@Test
	public void heartsFollowTheLivesAndLivesComeBackOverTime() {
		app.setLives(2);
		app.setLastTime(System.currentTimeMillis() - 41 * 60 * 1000L); // two 20-minute periods
		open();
		// Opening adds one life per full 20 minutes passed: 2 + 2 = 4.
		assertEquals(4, app.getLives());
		// The first four hearts are full and the fifth empty.
		int[] hearts = { R.id.imgLife1, R.id.imgLife2, R.id.imgLife3, R.id.imgLife4, R.id.imgLife5 };
		for (int i = 0; i < 5; i++)
			assertEquals(i < 4 ? R.drawable.img_life_have : R.drawable.img_life_nohave,
					bg(rotate.findViewById(hearts[i])));
		// The count 4 sits in the units slot, and the tens slot has no background.
		assertEquals(R.drawable.img_number4, bg(rotate.findViewById(R.id.imgLifeNum3)));
		assertEquals(0, bg(rotate.findViewById(R.id.imgLifeNum2)));
	}

	@Test
	public void backButtonAndBackKeyReturnToTheMainMenu() {
		open();
		Ui.tap(rotate.findViewById(R.id.btnMapBack));
		Ui.idle(100);
		// The back button and the Back key both start the main menu and finish the carousel.
		assertEquals(ChuCheKuActivity.class.getName(), started());
		assertTrue(rotate.isFinishing());

		open();
		rotate.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ChuCheKuActivity.class.getName(), started());
		assertTrue(rotate.isFinishing());
	}

	@Test
	public void garageOpensThePictures() {
		open();
		Ui.tap(rotate.findViewById(R.id.btnMapGarage));
		Ui.idle(100);
		Intent next = shadowOf(rotate).getNextStartedActivity();
		assertEquals(PicturesActivity.class.getName(), next.getComponent().getClassName());
		// The garage passes bgtype 0 to the pictures screen.
		assertEquals(0, next.getIntExtra("bgtype", -1));
	}

	@Test
	public void shopOpensTheShopDialog() {
		open();
		Ui.tap(rotate.findViewById(R.id.btnMapShop));
		Ui.idle(100);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ShopDialog);
		assertTrue(d.isShowing());
	}

	@Test
	public void lotteryOpensTheLotteryDialog() {
		open();
		Ui.tap(rotate.findViewById(R.id.btnMapChouJiang));
		Ui.idle(100);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof LotteryDialog);
		assertTrue(d.isShowing());
	}

	/**
	 * Opens the life shop and checks that its pay dialog is up and that bDialoging is set while it
	 * shows.
	 */
	private EMMMPayDialog openLifeShop() {
		Ui.tap(rotate.findViewById(R.id.btnLifeShop));
		Ui.idle(10);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof EMMMPayDialog);
		assertTrue(d.isShowing());
		assertTrue(Constant.bDialoging);
		return (EMMMPayDialog) d;
	}

	/**
	 * Depth-first search of the view tree for the first Button whose text equals the given label.
	 * Returns null if none matches.
	 */
	static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString()))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}

	@Test
	public void buyingLivesUnpaidOrCancelledLeavesTheLives() {
		open();
		int lives = app.getLives();
		EMMMPayDialog pay = openLifeShop();
		button(pay.getWindow().getDecorView(), "确定").performClick();
		Ui.idle(100);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(lives, app.getLives());
		assertFalse(Constant.bDialoging);

		pay = openLifeShop();
		// Cancelling via btnNo closes the dialog, with the same result: no lives added and the
		// flag cleared.
		pay.btnNo.performClick();
		Ui.idle(100);
		assertFalse(pay.isShowing());
		assertEquals(lives, app.getLives());
		assertFalse(Constant.bDialoging);
	}
}
