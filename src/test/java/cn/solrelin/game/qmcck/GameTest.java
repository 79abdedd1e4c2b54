package cn.solrelin.game.qmcck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import cn.solrelin.game.qmcck.activity.GameActivity;
import cn.solrelin.game.qmcck.activity.NewLevelActivity;
import cn.solrelin.game.qmcck.activity.PicturesActivity;
import cn.solrelin.game.qmcck.activity.ShopDialog;
import cn.solrelin.game.qmcck.canvas.GameCanvas;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.sprite.CarSprite;

/**
 * Levels of scene 0 played on GameActivity with its own canvas, thread and sprites. A car is named by its
 * id: its place among the cars of the level's map string (res/values/levels.xml), barriers left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GameTest {

	private CCKApp app;
	private ActivityController<GameActivity> control;
	private GameActivity game;
	private GameCanvas board;

	@Before
	public void start() throws InterruptedException {
		Ui.joinStartUp(); // no start-up thread outlives its test
		Constant.bShowing = Constant.bDialoging = Constant.bWon = Constant.bNexting = Constant.bGameing = false;
		Constant.helpID = Constant.iGuideStep = 0;
		app = (CCKApp) RuntimeEnvironment.getApplication();
		// Frames come as the test's clock moves: the game's endless pulses would otherwise keep one
		// idle() drawing frames for ever.
		ShadowChoreographer.setPaused(true);
		for (int i = 1; i <= 10; i++)
			app.setGuided(i);
	}

	/** The given tutorials are still to come. */
	private void tutorials(int... ids) {
		for (int id : ids)
			app.getSharedPreferences("chucheku.data", Context.MODE_PRIVATE).edit().putBoolean("guide" + id, false).commit();
	}

	@After
	public void stop() {
		if (board != null)
			board.mThread.setFlag(false);
	}

	/** A level of scene 0 as the level map starts it. */
	private void play(int level, int difficulty) {
		app.setCurLevel(level);
		play(new Intent().putExtra("ChooseDifficulty", difficulty).putExtra("fromto", 1));
	}

	private void play(Intent intent) {
		if (board != null)
			board.mThread.setFlag(false);
		control = Robolectric.buildActivity(GameActivity.class, intent).setup();
		game = control.get();
		idle(100);
		board = (GameCanvas) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// The host's part: Robolectric's holder never calls back and has no canvas, so the test calls
		// the surface callback with a holder whose canvas draws into a bitmap.
		final Canvas c = new Canvas(Bitmap.createBitmap(Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT,
				Bitmap.Config.ARGB_8888));
		board.surfaceCreated((SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) {
						return m.getName().equals("lockCanvas") ? c : null;
					}
				}));
		idle(100);
	}

	private CarSprite car(int id) {
		for (CarSprite c : board.arrCar)
			if (c._iID == id)
				return c;
		return null;
	}

	private static void touch(View root, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A finger on the window at (x, y), lifted where it went down. */
	private void tapAt(float x, float y) {
		View root = game.getWindow().getDecorView();
		touch(root, MotionEvent.ACTION_DOWN, x, y);
		touch(root, MotionEvent.ACTION_UP, x, y);
		idle(300);
	}

	/** A tap on the middle of a view, through its window (and so through any guide mask over it). */
	private static void press(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
		touch(v.getRootView(), MotionEvent.ACTION_DOWN, x, y);
		touch(v.getRootView(), MotionEvent.ACTION_UP, x, y);
		idle(300);
	}

	private void tapCar(int id) {
		CarSprite c = car(id);
		tapAt(c._fX + c._fWidth / 2, c._fY + c._fHight / 2);
	}

	/** A finger drags car id by the given cells along its axis. */
	private void drag(int id, float cells) {
		CarSprite c = car(id);
		float d = cells * 36 * Constant.DENSITY_DEFAULT * (c._iDirection == 0 ? Constant.SCALE_X : Constant.SCALE_Y);
		float x = c._fX + c._fWidth / 2, y = c._fY + c._fHight / 2, dx = c._iDirection == 0 ? d : 0;
		View root = game.getWindow().getDecorView();
		touch(root, MotionEvent.ACTION_DOWN, x, y);
		touch(root, MotionEvent.ACTION_MOVE, x + dx, y + d - dx);
		touch(root, MotionEvent.ACTION_UP, x + dx, y + d - dx);
		idle(100);
	}

	/** The drawing thread runs in real time while the main looper keeps up. */
	private static void frames(int ms) throws InterruptedException {
		for (int i = 0; i < ms; i += 20) {
			Thread.sleep(20);
			Ui.idle(20);
		}
	}

	/**
	 * Level 0 won: the target (row 3, columns 0-1) is held by car 1 (column 2, rows 3-4) and car 2 (column 3,
	 * rows 2-3); both go down two cells and the target drives out to the win dialog.
	 */
	private Dialog winLevelZero() throws InterruptedException {
		drag(1, 2);
		drag(2, 2);
		for (int i = 0; i < 300; i++) {
			frames(100);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing() && d.findViewById(R.id.rl_cars2) != null) {
				idle(100);
				return d;
			}
		}
		throw new AssertionError("no win dialog");
	}

	/** Time on the main looper in steps of a frame, so that layout passes come as on a device. */
	private static void idle(int ms) {
		for (int t = 0; t < ms; t += 15)
			Ui.idle(15);
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private View view(int id) {
		return game.findViewById(id);
	}

	private String tip() {
		return text(view(R.id.tv_guide1));
	}

	private String started() {
		Intent next = shadowOf(game).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** The wheel's lit slot: a slot shows its hidden frame while the light is on it. */
	private static int litSlot(Dialog win) {
		ViewGroup cars = (ViewGroup) win.findViewById(R.id.rl_cars2);
		for (int i = 0; i < 10; i++)
			if (cars.findViewWithTag(300 + i).getVisibility() == View.VISIBLE)
				return i;
		return -1;
	}

	/** The tip for a chip of car set i. */
	private String chipOf(int i) {
		return String.format(app.getString(R.string.tip_gain_chip), app.getString(
				app.getResources().getIdentifier("car_set_name_" + i, "string", app.getPackageName())));
	}

	@Test
	public void dragMovesACarAlongItsAxisUntilACarOrABarrierAndCountsTheStep() {
		// Level 11: 10 steps; the target in row 3, columns 0-1; in column 3 car 2 (rows 2-4); in column 4
		// car 7 (rows 0-2) over car 1 (rows 4-5); in column 0 car 6 (rows 1-2) under a barrier.
		play(11, 0);
		assertEquals(R.drawable.img_number1, RotateTest.bg(view(R.id.iv_title_step2)));
		assertEquals(R.drawable.img_number0, RotateTest.bg(view(R.id.iv_title_step1)));
		drag(6, -2); // held by the barrier
		assertEquals(1, car(6)._iY);
		drag(1, -3); // up to car 7
		assertEquals(3, car(1)._iY);
		drag(0, 4); // up to car 2
		assertEquals(1, car(0)._iX);
		assertEquals(2, board.iStep);
		assertEquals(R.drawable.img_number8, RotateTest.bg(view(R.id.iv_title_step1)));
		assertEquals(View.GONE, view(R.id.iv_title_step2).getVisibility());
	}

	@Test
	public void theFreedCarDrivesOutToTheWinDialogWithItsNewStarCardsAndButtons() throws Exception {
		play(0, 0);
		Dialog win = winLevelZero();
		assertEquals(1, app.getDifficulty(0, 0));
		assertEquals(app.getString(R.string.car_set_name_3), text(win.findViewById(R.id.tv_win_cars_name_3)));
		idle(900);
		assertEquals(R.drawable.dialog_win_xing11, RotateTest.bg(win.findViewById(R.id.iv_dialog_win_xing_1)));
		assertEquals(View.VISIBLE, win.findViewById(R.id.iv_dialog_win_fire_1).getVisibility());
		assertEquals(R.drawable.dialog_win_xing20, RotateTest.bg(win.findViewById(R.id.iv_dialog_win_xing_2)));
		press(win.findViewById(R.id.btn_dialog_win_pic));
		assertEquals(PicturesActivity.class.getName(), started());
		press(win.findViewById(R.id.btn_dialog_win_menu));
		assertTrue(game.isFinishing());
	}

	@Test
	public void theWheelStopsOnTheGameServersDraw() throws Exception {
		Ui.startServer();
		play(0, 0);
		Dialog win = winLevelZero();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(GameActivity.class.getName() + "$"))
				t.join(5000);
		press(win.findViewById(R.id.btn_dialog_win_bat_a));
		// 3.9 s after the tap: the server's slot is 10 to 19 hops away, 200 ms each on average; the
		// local draw takes 20 or more.
		idle(3600);
		assertEquals(View.VISIBLE, win.findViewById(R.id.rl_bat_result).getVisibility());
		int slot = litSlot(win);
		String won = text(win.findViewById(R.id.tv_bat_result));
		assertTrue(slot == 9 ? won.equals(app.getString(R.string.tip_gas_card))
				|| won.equals(app.getString(R.string.tip_gain_nothing)) : won.equals(chipOf(slot)));
		assertTrue(Constant.totalStar >= 1);
	}

	@Test
	public void nextFromTheWinDialogOpensTheNextLevelsDifficultyDialogOnTheMap() throws Exception {
		ActivityController<NewLevelActivity> map = Robolectric.buildActivity(NewLevelActivity.class,
				new Intent().putExtra("scene", 0).putExtra("fromto", 1)).setup();
		map.get().onWindowFocusChanged(true);
		Ui.tap(map.get().findViewById(1));
		idle(100);
		Ui.tap(dialog().findViewById(R.id.btnDifficute1));
		idle(1500);
		play(shadowOf(map.get()).getNextStartedActivity());
		map.pause();
		press(winLevelZero().findViewById(R.id.btn_dialog_win_next));
		assertTrue(game.isFinishing());
		map.resume();
		idle(3000);
		Dialog type = dialog();
		assertTrue(type.isShowing());
		assertEquals(1, app.getCurLevel());
		assertEquals(R.drawable.btn_difficute_star_off, RotateTest.bg(type.findViewById(R.id.btnDifficute1)));
	}

	@Test
	public void theStepLimitWarnsItsAddStepsButtonUsesAnItemAndARestartShowsTheFullCount() {
		play(7, 0); // 10 steps
		for (int i = 0; i < 10; i++)
			drag(4, i % 2 == 0 ? 1 : -1); // car 4 to and fro in row 1
		Dialog warn = dialog();
		assertEquals(View.VISIBLE, warn.findViewById(R.id.rl_warn_step).getVisibility());
		assertEquals(View.GONE, warn.findViewById(R.id.rl_warn_time).getVisibility());
		assertEquals("5", text(warn.findViewById(R.id.tv_step_sum)));
		press(warn.findViewById(R.id.iv_dialog_warn_step));
		assertFalse(warn.isShowing());
		assertEquals(4, app.getStepTimes());
		assertEquals(R.drawable.img_number1, RotateTest.bg(view(R.id.iv_title_step2)));
		assertEquals(R.drawable.img_number0, RotateTest.bg(view(R.id.iv_title_step1)));
		assertEquals(0, GameCanvas.iGameStatus);
		drag(4, 1); // 9 steps left: the tens digit goes
		press(view(R.id.btn_pause_game));
		press(dialog().findViewById(R.id.btn_dialog_pause_replay));
		assertEquals(View.VISIBLE, view(R.id.iv_title_step2).getVisibility());
		assertEquals(R.drawable.img_number1, RotateTest.bg(view(R.id.iv_title_step2)));
	}

	@Test
	public void theTimeLimitWarnsAndGivingUpShowsTheLoseDialog() {
		play(5, 0); // 84 s
		idle(85000);
		Dialog warn = dialog();
		assertEquals(View.GONE, warn.findViewById(R.id.rl_warn_step).getVisibility());
		press(warn.findViewById(R.id.iv_dialog_warn_hour));
		assertFalse(warn.isShowing());
		assertEquals(4, app.getHourTimes());
		assertEquals(R.drawable.img_number5, RotateTest.bg(view(R.id.iv_title_time1)));
		idle(16000);
		press(dialog().findViewById(R.id.iv_dialog_warn_back));
		Dialog lose = dialog();
		assertTrue(lose.findViewById(R.id.btn_dialog_lose_replay) != null && lose.isShowing());
		press(lose.findViewById(R.id.btn_dialog_lose_pic));
		assertEquals(PicturesActivity.class.getName(), started());
		press(lose.findViewById(R.id.btn_dialog_lose_replay));
		assertFalse(lose.isShowing());
		assertEquals(4, app.getLives());
		assertEquals(0, game.iTimer);
		assertEquals(0, GameCanvas.iGameStatus);
		idle(85000);
		press(dialog().findViewById(R.id.iv_dialog_warn_back));
		app.setLives(0);
		press(dialog().findViewById(R.id.btn_dialog_lose_replay));
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.rl_lose_tip).getVisibility());
		press(dialog().findViewById(R.id.btn_dialog_lose_menu));
		assertTrue(game.isFinishing());
	}

	@Test
	public void addStepsAndAddTimeUseAnItemOrOpenTheShop() {
		play(7, 0);
		press(view(R.id.btn_step));
		assertEquals(-10, board.iStep);
		assertEquals("4", text(view(R.id.tv_step)));
		app.setStepTimes(0);
		press(view(R.id.btn_step));
		assertTrue(dialog() instanceof ShopDialog && dialog().isShowing());
		Constant.bShowing = false;
		play(5, 0);
		press(view(R.id.btn_hour));
		assertEquals(-15, game.iTimer);
		assertEquals("4", text(view(R.id.tv_hour)));
		app.setHourTimes(0);
		press(view(R.id.btn_hour));
		assertTrue(dialog() instanceof ShopDialog && dialog().isShowing());
	}

	@Test
	public void theBombBlowsUpATappedCarThenHelpIsRefusedAndWithNoBombsTheShopOpens() {
		app.setBombVisible();
		play(8, 0);
		assertEquals(View.VISIBLE, view(R.id.btn_bomb).getVisibility());
		press(view(R.id.btn_bomb));
		assertTrue(game.bBombing);
		tapCar(1);
		assertNull(car(1));
		assertFalse(board.arrStop.contains(1 * 7 + 3));
		assertEquals(4, app.getBombTimes());
		assertEquals("4", text(view(R.id.tv_bomb)));
		press(view(R.id.btn_help));
		assertEquals(View.VISIBLE, view(R.id.rl_guide_tip).getVisibility());
		assertEquals(app.getString(R.string.help_denied), tip());
		assertEquals(0, GameCanvas.iGameStatus);
		app.setBombTimes(0);
		press(view(R.id.btn_bomb));
		assertTrue(dialog() instanceof ShopDialog && dialog().isShowing());
	}

	@Test
	public void theHintPlaysTheLevelsHelpMovesForwardAndBackThenQuitsToPlay() throws Exception {
		play(8, 0); // help: car 1 (column 3) up to row 0, car 3 (column 6) down to row 4
		press(view(R.id.btn_help));
		assertEquals(View.VISIBLE, view(R.id.layoutHelp).getVisibility());
		press(view(R.id.btnNext));
		assertEquals(0, board.arrCar1.get(1)._iY);
		assertEquals("步数：1", text(view(R.id.tvStepHelp)));
		assertEquals(4, app.getHelpTimes());
		press(view(R.id.btnLast));
		assertEquals(1, board.arrCar1.get(1)._iY);
		press(view(R.id.btnPlay));
		for (int i = 0; i < 100 && GameCanvas.iGameStatus == 3; i++)
			frames(100);
		assertEquals(2, GameCanvas.iGameStatus);
		assertEquals(0, board.arrCar1.get(1)._iY);
		assertEquals(4, board.arrCar1.get(3)._iY);
		assertEquals("步数：2", text(view(R.id.tvStepHelp)));
		press(view(R.id.btnBack));
		assertEquals(0, GameCanvas.iGameStatus);
		assertEquals(View.GONE, view(R.id.layoutHelp).getVisibility());
		assertEquals(4, app.getHelpTimes());
		assertEquals(1, car(1)._iY);
	}

	@Test
	public void pauseStopsTheClockAndContinuesRestartsTogglesMusicAndLeaves() {
		play(5, 0);
		press(view(R.id.btn_pause_game));
		Dialog pause = dialog();
		idle(3000);
		assertEquals(0, game.iTimer);
		press(pause.findViewById(R.id.btn_dialog_pause_music));
		assertFalse(app.getMusic());
		assertEquals(R.drawable.dialog_pause_music_off_bg, RotateTest.bg(pause.findViewById(R.id.btn_dialog_pause_music)));
		press(pause.findViewById(R.id.btn_dialog_pause_continue));
		assertFalse(pause.isShowing());
		idle(2000);
		assertTrue(game.iTimer >= 2);
		drag(3, -1);
		assertEquals(1, board.iStep);
		press(view(R.id.btn_pause_game));
		press(dialog().findViewById(R.id.btn_dialog_pause_replay));
		assertEquals(4, app.getLives());
		assertEquals(0, board.iStep);
		assertEquals(3, car(3)._iX);
		assertEquals(0, game.iTimer);
		press(view(R.id.btn_pause_game));
		press(dialog().findViewById(R.id.btn_dialog_pause_menu));
		assertTrue(game.isFinishing());
		control.pause().stop().destroy();
		idle(2000);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // the clock stopped
	}

	/** The tip of the guide's step. */
	private void says(int guide, int step) {
		assertEquals(app.getString(app.getResources().getIdentifier("guide_" + guide + "_" + step, "string",
				app.getPackageName())), tip());
	}

	/** Steps from..: the tip of each, then a tap anywhere (the guide's mask takes it). */
	private void taps(int guide, int from, int n) {
		for (int k = from; k < from + n; k++) {
			says(guide, k);
			tapAt(10, 300);
		}
	}

	/** Steps 0..: the tip of each, then its car (a pair: id, cells) dragged inside the guide's rect. */
	private void moves(int guide, int... carCells) {
		for (int k = 0; k < carCells.length / 2; k++) {
			says(guide, k);
			drag(carCells[2 * k], carCells[2 * k + 1]);
		}
	}

	@Test
	public void tutorialsOneTwoAndFiveRunToTheirEnds() {
		tutorials(1, 2, 5);
		play(0, 0);
		moves(1, 1, 2, 2, 2);
		assertTrue(app.getGuided(1));
		assertEquals(1, GameCanvas.iGameStatus);
		idle(600);
		assertEquals(app.getString(R.string.guide_1_2), tip());
		play(0, 1);
		moves(2, 1, 1, 2, 1, 3, -1, 4, -1);
		taps(2, 4, 2);
		assertTrue(app.getGuided(2));
		play(3, 2);
		says(5, 0);
		press(view(R.id.btn_bomb));
		says(5, 1);
		tapCar(1);
		assertNull(car(1));
		assertTrue(app.getGuided(5));
		assertEquals(0, Constant.helpID);
	}

	/** The second lessons of moving and of the bomb (9, 10) come where the first ones (2, 5) were not given. */
	@Test
	public void tutorialsNineTenThreeAndFourRunToTheirEnds() {
		tutorials(2, 9, 5, 10, 3, 4);
		play(2, 0);
		moves(9, 1, 2, 2, 1, 3, 1, 4, -2);
		taps(9, 4, 2);
		assertTrue(app.getGuided(9) && app.getGuided(2));
		play(12, 0);
		says(10, 0);
		press(view(R.id.btn_bomb));
		says(10, 1);
		tapCar(1);
		assertNull(car(1));
		assertTrue(app.getGuided(10) && app.getGuided(5));
		play(5, 0);
		taps(3, 0, 2);
		says(3, 2);
		press(view(R.id.btn_hour)); // with the hour item the guide gave
		taps(3, 3, 1);
		assertTrue(app.getGuided(3));
		assertEquals(-15, game.iTimer);
		play(7, 0);
		taps(4, 0, 1);
		says(4, 1);
		press(view(R.id.btn_step));
		taps(4, 2, 1);
		assertTrue(app.getGuided(4));
		assertEquals(-10, board.iStep);
		assertEquals(5, app.getStepTimes());
		assertEquals(0, Constant.helpID);
	}

	@Test
	public void theWinTutorialLeadsFromTheDrawToThePicturesAndNext() throws Exception {
		tutorials(6);
		play(0, 0);
		Dialog win = winLevelZero();
		assertEquals(View.VISIBLE, win.findViewById(R.id.rl_dialog_win_cover).getVisibility());
		assertEquals(app.getString(R.string.guide_8_0), text(win.findViewById(R.id.tv_bat_result)));
		press(win.findViewById(R.id.btn_dialog_win_bat_a));
		assertEquals(1, Constant.iGuideStep);
		idle(9000);
		assertEquals(app.getString(R.string.guide_8_2), text(win.findViewById(R.id.tv_bat_result)));
		press(win.findViewById(R.id.btn_dialog_win_pic));
		assertEquals(PicturesActivity.class.getName(), started());
		control.pause().resume();
		idle(300);
		assertEquals(app.getString(R.string.guide_8_3), text(win.findViewById(R.id.tv_bat_result)));
		press(win.findViewById(R.id.btn_dialog_win_next));
		assertTrue(app.getGuided(6));
		assertEquals(View.GONE, win.findViewById(R.id.rl_dialog_win_cover).getVisibility());
		assertTrue(game.isFinishing());
	}

	@Test
	public void backOnTheWinDialogBeforeTheNewStarShinesOrAfterTheTutorialsDrawLeavesTheNextGameRunning() throws Exception {
		play(0, 0);
		winLevelZero().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
		idle(1000); // past the new star's 800 ms
		tutorials(6);
		play(0, 0);
		Dialog win = winLevelZero();
		press(win.findViewById(R.id.btn_dialog_win_bat_a));
		idle(9000);
		assertEquals(2, Constant.iGuideStep);
		win.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(app.getGuided(6));
		play(1, 0);
		idle(500);
		assertEquals(0, Constant.helpID);
		assertEquals(0, GameCanvas.iGameStatus);
	}

	// Rules the jobs rest on.

	@Test
	public void movesSnapToTheNearestCellAreRecordedForUndoAndWinOnlyWithTheWholeRowFree() {
		play(0, 0);
		float row3 = 50 * Constant.DENSITY_DEFAULT * Constant.SCALE_Y + 3 * 36 * Constant.DENSITY_DEFAULT * Constant.SCALE_Y;
		drag(1, 0.4f); // let go short of half a cell: back in place
		assertEquals(3, car(1)._iY);
		assertEquals(row3, car(1)._fY, 0.01);
		assertEquals(0, board.iStep);
		drag(1, 0.6f);
		assertEquals(4, car(1)._iY);
		assertEquals(1, board.iStep);
		assertEquals(1, board.arrUndo.get(0).getId());
		assertEquals(3, board.arrUndo.get(0).getPosition());
		assertEquals(row3, board.arrUndo.get(0).getDestination(), 0.01);
		drag(1, 5); // to the board's edge
		assertEquals(5, car(1)._iY);
		assertEquals(2, board.arrUndo.size());
		assertEquals(0, GameCanvas.iGameStatus); // car 2 still stands in row 3
		drag(2, 2);
		assertEquals(1, GameCanvas.iGameStatus);
		assertEquals(CarSprite.CAR_ANIM_ROTATE, car(0)._iAnimation);
	}

	@Test
	public void undoPutsTheLastMovedCarBack() {
		play(0, 0);
		drag(1, 1); // column 2, rows 3-4 to rows 4-5
		board.undo();
		assertEquals(3, car(1)._iY);
		assertTrue(board.arrStop.contains(3 * 7 + 2));
		assertFalse(board.arrStop.contains(5 * 7 + 2));
		assertTrue(board.arrUndo.isEmpty());
	}

	@Test
	public void offlineTheWheelStopsOnTheSetTheWeightedDrawPickedAndBackLeavesAtOnce() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int[] weights = Constant.card_weights.clone();
		Arrays.fill(Constant.card_weights, 0);
		// Only set 5 is drawn (but for the one draw in 2^30 that the rule gives to set 0); on the
		// wheel's ring it is position 9.
		Constant.card_weights[5] = 1 << 30;
		try {
			play(0, 0);
			Dialog win = winLevelZero();
			press(win.findViewById(R.id.btn_dialog_win_bat_a));
			idle(6000);
			assertEquals(5, litSlot(win));
			assertEquals(chipOf(5), text(win.findViewById(R.id.tv_bat_result)));
			assertTrue(app.getCollection(5).contains("1"));
			win.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // while the result shows
			control.pause().stop().destroy();
			idle(3000);
		} finally {
			System.arraycopy(weights, 0, Constant.card_weights, 0, weights.length);
		}
	}
}
