package cn.solrelin.game.qmcck;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.solrelin.game.qmcck.activity.GameActivity;
import cn.solrelin.game.qmcck.canvas.GameCanvas;
import cn.solrelin.game.qmcck.service.DBHelper;
import cn.solrelin.game.qmcck.sprite.BarrierSprite;
import cn.solrelin.game.qmcck.sprite.CarSprite;

/** The level strings as GameCanvas reads them: maps, their help, the tutorial boards, the level table. */
@RunWith(RobolectricTestRunner.class)
public class LevelDataTest {

	private CCKApp app;
	private GameActivity act;

	@Before
	public void setUp() throws InterruptedException {
		app = (CCKApp) RuntimeEnvironment.getApplication();
		Ui.joinStartUp(); // no start-up thread outlives its test
		act = Robolectric.buildActivity(GameActivity.class).get();
		act.app = app;
		act.arrExp = new Bitmap[0];
	}

	/** The level's board, parsed by GameCanvas.initGame. */
	private GameCanvas board(int s, int l, int d) {
		app.setCurScene(s);
		app.setCurLevel(l);
		act.iDifficulty = d;
		return new GameCanvas(act, new Handler(Looper.getMainLooper()));
	}

	/** The cells held by the cars but one and by the barriers; each piece on the board, none overlapping. */
	private static boolean[] held(GameCanvas v, List<CarSprite> cars, CarSprite except) {
		boolean[] g = new boolean[49];
		for (CarSprite c : cars)
			if (c != except)
				assertTrue("no overlap", mark(g, c._iX, c._iY, c._iDirection, c._iLength, true));
		for (BarrierSprite b : v.arrBarrier)
			assertTrue("no overlap", mark(g, b._iX, b._iY, b._iDirection, b._iLength, true));
		return g;
	}

	/** Tells whether all of a piece's cells are free, and with set, marks them. */
	private static boolean mark(boolean[] g, int x, int y, int dir, int len, boolean set) {
		for (int i = 0; i < len; i++) {
			int cx = x + (1 - dir) * i, cy = y + dir * i;
			assertTrue("on the board", cx >= 0 && cx < 7 && cy >= 0 && cy < 7);
			if (g[cy * 7 + cx])
				return false;
			if (set)
				g[cy * 7 + cx] = true;
		}
		return true;
	}

	/** Slides a car along its axis to column/row p through free cells, as GameThread bounds a drag. */
	private static void slide(GameCanvas v, List<CarSprite> cars, CarSprite c, int p) {
		boolean[] g = held(v, cars, c);
		int from = c._iDirection == 0 ? c._iX : c._iY;
		for (int q = Math.min(from, p); q <= Math.max(from, p); q++)
			assertTrue("slides through free cells", c._iDirection == 0 ? mark(g, q, c._iY, 0, c._iLength, false)
					: mark(g, c._iX, q, 1, c._iLength, false));
		if (c._iDirection == 0)
			c._iX = p;
		else
			c._iY = p;
	}

	/** The held cells right of the target car, as GameThread's win check counts them. */
	private static int blocking(GameCanvas v, List<CarSprite> cars) {
		CarSprite t = cars.get(v.iTargetCar);
		boolean[] g = held(v, cars, null);
		int n = 0;
		for (int x = t._iX + t._iLength; x < 7; x++)
			n += g[t._iY * 7 + x] ? 1 : 0;
		return n;
	}

	@Test
	public void everyHelpFreesTheTargetCarsWay() {
		boolean timed = false, stepped = false, barred = false;
		for (int s = 0; s < 4; s++)
			for (int l = 0; l < 50; l++)
				for (int d = 0; d < 3; d++) {
					String name = String.format("map_%02d_%02d_%02d", s, l, d);
					String[] map = act.getString(act.getResources().getIdentifier(name, "string",
							act.getPackageName())).split("\\|");
					GameCanvas v = board(s, l, d);
					assertEquals(name, 5, map.length);
					assertEquals(name, map[0].split(",").length, map[1].split(",").length);
					assertTrue(name, v.iTargetCar >= 0 && blocking(v, v.arrCar) > 0);
					int time = Integer.valueOf(map[3]), steps = Integer.valueOf(map[4]);
					v.help(true);
					List<CarSprite> cars = v.arrCar1;
					for (int n = 0; ; n++) {
						int[] at = new int[cars.size()];
						for (int i = 0; i < at.length; i++)
							at[i] = cars.get(i)._iX * 7 + cars.get(i)._iY;
						v.playHelp(true);
						if (v.iHelpStep == n) {
							assertTrue(name, n > 0 && (steps == 0 || steps >= n) && (time == 0 || time >= 10 * n));
							break;
						}
						CarSprite moved = null;
						for (int i = 0; i < at.length; i++)
							if (at[i] != cars.get(i)._iX * 7 + cars.get(i)._iY) {
								assertNull(name, moved);
								moved = cars.get(i);
							}
						int p = moved._iDirection == 0 ? moved._iX : moved._iY;
						moved._iX = at[cars.indexOf(moved)] / 7;
						moved._iY = at[cars.indexOf(moved)] % 7;
						slide(v, cars, moved, p);
					}
					assertEquals(name, 0, blocking(v, cars));
					timed |= time > 0;
					stepped |= steps > 0;
					barred |= !v.arrBarrier.isEmpty();
				}
		assertTrue(timed && stepped && barred);
	}

	/** A guide rect "a,b" of 1-based cells, as GameActivity case 1043 reads it. */
	private static boolean[] rect(String r) {
		String[] ab = r.split(",");
		int a = Integer.valueOf(ab[0]) - 1, b = Integer.valueOf(ab[1]) - 1;
		boolean[] in = new boolean[49];
		for (int y = Math.min(a, b) / 7; y <= Math.max(a, b) / 7; y++)
			for (int x = Math.min(a, b) % 7; x <= Math.max(a, b) % 7; x++)
				in[y * 7 + x] = true;
		return in;
	}

	/** The one car in the rect; no other piece lies in it, and the car lies wholly in it. */
	private static CarSprite inRect(GameCanvas v, boolean[] in) {
		CarSprite car = null;
		for (CarSprite c : v.arrCar)
			if (!mark(in, c._iX, c._iY, c._iDirection, c._iLength, false)) {
				assertNull(car);
				car = c;
			}
		boolean[] g = held(v, v.arrCar, car);
		for (int i = 0; i < 49; i++) {
			assertFalse(g[i] && in[i]);
			g[i] = !in[i];
		}
		assertTrue(mark(g, car._iX, car._iY, car._iDirection, car._iLength, false));
		return car;
	}

	/**
	 * Guide rects from GameActivity case 1043 and, for each, the cell GameThread checks on release
	 * (a car's left or top cell, 0-based); the way out opens only at helpID 1's last check.
	 */
	@Test
	public void tutorialBoardsFitTheirGuides() {
		guide(0, 0, 0, "24,45-18,46", 37, 31);
		guide(0, 0, 1, "46,48-25,46-24,3-35,14", 46, 31, 2, 13);
		guide(0, 2, 0, "44,47-24,45-5,7-33,5", 45, 30, 5, 4);
		// Bomb guides 5 and 10: the car in the rect blocks the way, and another car does too, so
		// the blast does not end the level before GameThread sends the guide's last step.
		for (int[] b : new int[][] { { 3, 2, 17, 24 }, { 12, 0, 25, 39 } }) {
			GameCanvas v = board(0, b[0], b[1]);
			int before = blocking(v, v.arrCar);
			v.arrCar.remove(inRect(v, rect(b[2] + "," + b[3])));
			assertTrue(before > blocking(v, v.arrCar) && blocking(v, v.arrCar) > 0);
		}
	}

	private void guide(int s, int l, int d, String rects, int... cells) {
		GameCanvas v = board(s, l, d);
		String[] r = rects.split("-");
		for (int i = 0; i < r.length; i++) {
			boolean[] in = rect(r[i]);
			CarSprite car = inRect(v, in);
			assertEquals(car._iDirection == 0 ? car._iY : car._iX, car._iDirection == 0 ? cells[i] / 7 : cells[i] % 7);
			slide(v, v.arrCar, car, car._iDirection == 0 ? cells[i] % 7 : cells[i] / 7);
			inRect(v, in);
			assertEquals(d == 0 && l == 0 && i == 1, blocking(v, v.arrCar) == 0);
		}
	}

	@Test
	public void levelTableIsFilledAtFirstStartAndReadLater() throws Exception {
		assertEquals(150, rows());
		app.onCreate();
		assertEquals(150, rows());
	}

	/** Rows of Data1 once CCKApp's start-up threads are done. */
	private int rows() throws InterruptedException {
		int n = -1;
		for (int i = 0; i < 50 && n != 150; i++) {
			Ui.joinStartUp();
			try {
				DBHelper h = new DBHelper(app);
				h.open();
				Cursor c = h.findList(false, "Data1", null, null, null, null, null, null, null);
				n = c.getCount();
				c.close();
				h.closeConnection();
			} catch (SQLiteException e) {
				Thread.sleep(100);
			}
		}
		return n;
	}
}
