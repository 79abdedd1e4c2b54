/*
 * Robolectric tests, run in landscape, of a scene's level map, NewLevelActivity. Each test seeds
 * stars and lives through CCKApp and opens the map with "scene" and "fromto" extras. It then taps
 * views by id, where the level points take ids 1 to 50, and checks backgrounds, the difficulty
 * dialog, started intents and remaining lives. Static Constant flags are shared with the
 * activities; they are reset before each test and cleared again mid-test where a second tap must
 * be accepted. The guide tests start a local server through Ui, re-run the app's onCreate with a
 * fresh phone id, and poll with tick while the server's answers arrive on other threads.
 */
package cn.solrelin.game.qmcck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.solrelin.android.pay.mmbilling.EMMMPayDialog;
import cn.solrelin.game.qmcck.activity.GameActivity;
import cn.solrelin.game.qmcck.activity.LotteryDialog;
import cn.solrelin.game.qmcck.activity.NewLevelActivity;
import cn.solrelin.game.qmcck.activity.PicturesActivity;
import cn.solrelin.game.qmcck.activity.RotateActivity;
import cn.solrelin.game.qmcck.activity.ShopDialog;
import cn.solrelin.game.qmcck.common.Constant;

/** The level map of a scene, as the carousel opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LevelMapTest {

	private CCKApp app;
	/**
	 * Kept so a test can pause, stop and destroy the map before opening it again.
	 */
	private ActivityController<NewLevelActivity> control;
	private NewLevelActivity map;

	@Before
	public void start() throws InterruptedException {
		// Each static flag and guide counter is set back, so a dialog, game or guide step left by
		// an earlier test cannot change what the map does.
		Constant.bShowing = false;
		Constant.bDialoging = false;
		Constant.bGameing = false;
		Constant.bNexting = false;
		Constant.bClearace = false;
		Constant.bWon = false;
		Constant.bInterrupted = false;
		Constant.helpID = 0;
		Constant.iGuideStep = 0;
		app = (CCKApp) RuntimeEnvironment.getApplication();
		Ui.joinStartUp();
		// Equal old and new totals mean no rise in the server's star total, so no reward tip
		// appears unless a test sets them itself.
		Constant.totalStar = Constant.oldStar = -1;
	}

	/** Stars per level of the scene: the given ones, then zeros up to 50. */
	static String stars(int... played) {
		// For example, stars(1, 2, 3) gives "1,2,3,0,...,0" with fifty entries in all.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 50; i++)
			s.append(i > 0 ? "," : "").append(i < played.length ? played[i] : 0);
		return s.toString();
	}

	private void open(int scene) {
		// The scene is stored in the app before the activity is built, so the map reads it during
		// setup.
		app.setCurScene(scene);
		control = Robolectric.buildActivity(NewLevelActivity.class,
				new Intent().putExtra("scene", scene).putExtra("fromto", 1)).setup();
		map = control.get();
		map.onWindowFocusChanged(true);
		Ui.idle(10);
	}

	private Intent started() {
		return shadowOf(map).getNextStartedActivity();
	}

	/**
	 * Returns the latest dialog the shadow recorded, which is not necessarily one opened by this
	 * tap.
	 */
	private Dialog tapLevel(int n) {
		Ui.tap(map.findViewById(n));
		Ui.idle(100);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void fiftyPointsShowPlayedCurrentAndClosedLevels() {
		app.setDifficulty(1, stars(1, 2, 3));
		open(1);
		// With stars 1, 2 and 3, points 1 to 3 show their star counts, point 4 is the current one,
		// and points 5 to 50 are closed; 1+2+3 gives the 6 in the header.
		assertEquals(R.drawable.btn_points1_1, RotateTest.bg(map.findViewById(1)));
		assertEquals(R.drawable.btn_points1_2, RotateTest.bg(map.findViewById(2)));
		assertEquals(R.drawable.btn_points1_3, RotateTest.bg(map.findViewById(3)));
		assertEquals(R.drawable.points1_now, RotateTest.bg(map.findViewById(4)));
		for (int n = 5; n <= 50; n++)
			assertEquals(R.drawable.btn_point_close, RotateTest.bg(map.findViewById(n)));
		assertNull(map.findViewById(51));
		// 6 stars in the header
		assertEquals(View.GONE, map.findViewById(R.id.iv_level_starNumber2).getVisibility());
		assertEquals(R.drawable.img_start_number6, RotateTest.bg(map.findViewById(R.id.iv_level_starNumber3)));
	}

	@Test
	public void harderDifficultiesNeedStarsOnTheLevel() {
		app.setDifficulty(0, stars(1, 2));
		open(0);
		assertSame(null, tapLevel(4)); // closed: the next playable one is 3
		Dialog type = tapLevel(1);
		assertTrue(type.isShowing());
		// Level 1 holds only 1 star, so the third difficulty is drawn without stars.
		assertEquals(R.drawable.btn_difficute_nostart, RotateTest.bg(type.findViewById(R.id.btnDifficute3)));
		Ui.tap(type.findViewById(R.id.btnDifficute3)); // needs 2 stars
		Ui.idle(2000);
		// The refused start opens no game and leaves the lives at 5.
		assertNull(started());
		assertEquals(5, app.getLives());
		Ui.tap(type.findViewById(R.id.btnDifficute2));
		Ui.idle(2000);
		// Difficulties are passed zero-based, so the second button sends 1, and point 1 becomes
		// level 0.
		assertEquals(1, started().getIntExtra("ChooseDifficulty", -1));
		assertEquals(0, app.getCurLevel());

		Constant.bShowing = Constant.bGameing = false; // as focus and resume coming back do
		type = tapLevel(2);
		Ui.tap(type.findViewById(R.id.btnDifficute3));
		Ui.idle(2000);
		// Level 2 holds 2 stars, so the third difficulty now starts, sending 2.
		assertEquals(2, started().getIntExtra("ChooseDifficulty", -1));
	}

	@Test
	public void startTakesALifeFliesTheHeartAndOpensTheGame() {
		open(0);
		Dialog type = tapLevel(1);
		Ui.tap(type.findViewById(R.id.btnDifficute1));
		Ui.idle(100); // the host plays view animations through at once
		assertFalse(type.isShowing());
		// Starting spends one life, from 5 to 4, so the fifth heart is drawn empty.
		assertEquals(4, app.getLives());
		assertEquals(R.drawable.img_life_nohave, RotateTest.bg(map.findViewById(R.id.imgLife5)));
		assertEquals(View.INVISIBLE, map.findViewById(R.id.imgTili).getVisibility());
		Ui.idle(500); // the game opens 500 ms after the heart lands
		Intent game = started();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(0, game.getIntExtra("ChooseDifficulty", -1));
	}

	@Test
	public void withNoLivesTheDialogShowsItsTip() {
		app.setLives(0);
		open(0);
		Dialog type = tapLevel(1);
		Ui.tap(type.findViewById(R.id.btnDifficute1));
		Ui.idle(100);
		// With no lives left, the tip shows and hides again within 1500 ms, while the dialog stays
		// open and no game starts.
		assertEquals(View.VISIBLE, type.findViewById(R.id.rl_type_tip).getVisibility());
		Ui.idle(1500);
		assertEquals(View.GONE, type.findViewById(R.id.rl_type_tip).getVisibility());
		assertTrue(type.isShowing());
		assertNull(started());
		assertEquals(0, app.getLives());
	}

	@Test
	public void closeButtonAndBackCloseTheDialog() {
		open(0);
		Dialog type = tapLevel(1);
		Ui.tap(type.findViewById(R.id.btnDifficuteClose));
		Ui.idle(100);
		assertFalse(type.isShowing());

		Constant.bShowing = false; // as the map's focus coming back does
		type = tapLevel(1);
		assertTrue(type.isShowing());
		// Back closes only the dialog; the map itself keeps running.
		type.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(type.isShowing());
		assertFalse(map.isFinishing());
	}

	@Test
	public void backButtonAndBackKeyLeaveToTheCarousel() {
		open(0);
		Ui.tap(map.findViewById(R.id.btnMapBack));
		assertEquals(RotateActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(map.isFinishing());
		// The first map is destroyed before a second one is opened in the same test.
		control.pause().stop().destroy();

		open(0);
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(RotateActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(map.isFinishing());
		control.pause().stop().destroy();
		Ui.idle(2000);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // no twinkle left
	}

	@Test
	public void shopPicturesAndLifeShopOpen() {
		open(2);
		Ui.tap(map.findViewById(R.id.btn_picture));
		Ui.idle(100);
		Intent pic = started();
		assertEquals(PicturesActivity.class.getName(), pic.getComponent().getClassName());
		// Scene 2 is sent to the pictures screen as bgtype 3.
		assertEquals(3, pic.getIntExtra("bgtype", -1));
		map.onWindowFocusChanged(true); // back from the pictures

		Ui.tap(map.findViewById(R.id.btn_shop));
		Ui.idle(100);
		Dialog shop = ShadowDialog.getLatestDialog();
		assertTrue(shop instanceof ShopDialog);
		assertTrue(shop.isShowing());
		// Dismissed so the next latest dialog can only be the payment one.
		shop.dismiss();

		Ui.tap(map.findViewById(R.id.btnLifeShop));
		Ui.idle(100);
		Dialog pay = ShadowDialog.getLatestDialog();
		assertTrue(pay instanceof EMMMPayDialog);
		assertTrue(pay.isShowing());
	}

	@Test
	public void starRewardTipShowsWhenTheServerTotalRoseByFive() {
		// as a won game leaves them: the server's total before and now
		Constant.oldStar = 10;
		// A rise from 10 to 14 is four stars, too few for the tip, and oldStar stays at 10.
		Constant.totalStar = 14;
		open(0);
		assertEquals("", ((TextView) map.findViewById(R.id.tv_gas_reward1)).getText().toString());
		assertEquals(10, Constant.oldStar);

		// A rise from 10 to 15 reaches five, so the tip text is set and oldStar is moved up to 15.
		Constant.totalStar = 15;
		open(0);
		assertEquals(map.getString(R.string.guide_reward_one),
				((TextView) map.findViewById(R.id.tv_gas_reward1)).getText().toString());
		assertEquals(15, Constant.oldStar);
		// the tip has grown and shrunk away again
		assertEquals(View.INVISIBLE, map.findViewById(R.id.rl_reward_tip).getVisibility());
		assertEquals(View.INVISIBLE, map.findViewById(R.id.iv_gas_reward).getVisibility());
	}

	@Test
	public void lastLevelShowsTheClearedTipAndUnlocksTheNextScene() {
		int[] all = new int[50];
		java.util.Arrays.fill(all, 1);
		app.setDifficulty(0, stars(all));
		// With all fifty levels starred and both flags set, opening the map raises the top scene
		// to 1 and shows the cleared tip, which is gone after 2100 ms.
		Constant.bNexting = true;
		Constant.bClearace = true;
		open(0);
		assertEquals(1, app.getTopScene());
		assertEquals(View.VISIBLE, map.findViewById(R.id.rl_reward_tip).getVisibility());
		assertEquals(map.getString(R.string.tongguan),
				((TextView) map.findViewById(R.id.tv_gas_reward1)).getText().toString());
		Ui.idle(2100);
		assertEquals(View.GONE, map.findViewById(R.id.rl_reward_tip).getVisibility());
	}

	/** Lets time pass while the server's answers come in on other threads; false after 20 s. */
	private static boolean tick(int[] ticks) throws InterruptedException {
		// The real sleep lets server threads run, while the looper time moves the UI on; 100 ticks
		// of 200 ms give the 20 s limit.
		Thread.sleep(20);
		Ui.idle(200);
		return ++ticks[0] < 100;
	}

	private String text(Dialog d, int id) {
		// A null dialog means the text is read from the map's own views.
		return ((TextView) (d == null ? map.findViewById(id) : d.findViewById(id))).getText().toString();
	}

	/** Online as a new device, gas cards on, and the first scene played up to the given level. */
	private void readyForGuides(int played) throws Exception {
		Ui.startServer();
		// A new phone id each run makes the server see a device it has not met.
		app.getSharedPreferences("chucheku.data", 0).edit().putString("phoneid", "map-" + System.nanoTime()).commit();
		// onCreate is re-run through Ui.joinNew so start-up picks up the new phone id.
		Ui.joinNew(app::onCreate);
		app.setGasable();
		int[] stars = new int[played];
		java.util.Arrays.fill(stars, 1);
		app.setDifficulty(0, stars(stars));
	}

	@Test
	public void lotteryGuideRunsToItsEndAndTheShopGuideFollows() throws Exception {
		readyForGuides(15);
		open(0);
		// Fifteen played levels start guide 7, the lottery guide; the shop test plays fourteen and
		// marks guide 7 done, which yields guide 8.
		assertEquals(7, Constant.helpID);
		assertEquals(View.VISIBLE, map.findViewById(R.id.rl_guide_info).getVisibility());
		assertEquals(map.getString(R.string.guide_7_0), text(null, R.id.tv_guide_info1));

		Ui.tap(map.findViewById(R.id.btn_lottery));
		Ui.idle(100);
		assertEquals(View.GONE, map.findViewById(R.id.rl_guide_info).getVisibility());
		Dialog lottery = ShadowDialog.getLatestDialog();
		assertTrue(lottery instanceof LotteryDialog);
		assertEquals(View.VISIBLE, lottery.findViewById(R.id.rl_lottery_tip).getVisibility());
		// the server's gift of gas cards (guild=1) has flown in and its count is read
		int[] ticks = { 0 };
		while (app.getCardSum() != 11 && tick(ticks));
		// The same counter bounds this wait and the next one together, at 100 ticks in total.
		assertEquals(map.getString(R.string.guide_7_2), text(lottery, R.id.tv_lottery_info1));
		assertEquals(11, app.getCardSum());

		Ui.tap(lottery.findViewById(R.id.btnLotteryGo1)); // a spin, its prize, then the guide's end
		while ((Constant.helpID != 0 || app.getCardSum() != 10) && tick(ticks));
		assertTrue(app.getGuided(7));
		assertEquals(0, Constant.helpID);
		assertEquals(View.GONE, lottery.findViewById(R.id.rl_lottery_tip).getVisibility());
		// Across the spin the card count drops from 11 to 10.
		assertEquals(10, app.getCardSum());

		// once the lottery is closed, the map's focus starts the shop guide
		lottery.dismiss();
		// Cleared by hand before focus returns, so the map starts its next guide.
		Constant.bDialoging = false;
		map.onWindowFocusChanged(true);
		Ui.idle(10);
		assertEquals(8, Constant.helpID);
		assertEquals(map.getString(R.string.guide_6_0), text(null, R.id.tv_guide_info1));
	}

	@Test
	public void shopGuideRunsToItsEndOnce() throws Exception {
		readyForGuides(14);
		app.setGuided(7);
		open(0);
		assertEquals(8, Constant.helpID);
		assertEquals(map.getString(R.string.guide_6_0), text(null, R.id.tv_guide_info1));

		Ui.tap(map.findViewById(R.id.btn_shop));
		Ui.idle(100);
		assertEquals(View.GONE, map.findViewById(R.id.rl_guide_info).getVisibility());
		Dialog shop = ShadowDialog.getLatestDialog();
		assertTrue(shop instanceof ShopDialog);
		assertEquals(View.VISIBLE, shop.findViewById(R.id.rl_shop_tip).getVisibility());
		assertEquals(map.getString(R.string.guide_6_1), text(shop, R.id.tv_shop_info1));

		Ui.tap(shop.findViewById(R.id.rl_shop_group_0));
		Ui.idle(200);
		assertEquals(map.getString(R.string.guide_6_2), text(shop, R.id.tv_shop_info1));
		// Before it is claimed, the first item's price reads as a free gift.
		assertEquals(map.getString(R.string.txt_lingqu), text(shop, R.id.tv_shop_item_price_0));

		Ui.tap(shop.findViewById(R.id.iv_shop_item_buy_0)); // the free gift
		Ui.idle(200);
		assertTrue(app.getGuided(8));
		assertEquals(0, Constant.helpID);
		assertEquals(View.GONE, shop.findViewById(R.id.rl_shop_tip).getVisibility());
		// Once claimed, the same item shows a normal price.
		assertEquals("¥: 6", text(shop, R.id.tv_shop_item_price_0));

		shop.dismiss();
		// Focus returning after the shop guide ends leaves helpID at 0, so the guide does not
		// start again.
		map.onWindowFocusChanged(true);
		Ui.idle(10);
		assertEquals(0, Constant.helpID);
		assertEquals(View.GONE, map.findViewById(R.id.rl_guide_info).getVisibility());
	}
}
