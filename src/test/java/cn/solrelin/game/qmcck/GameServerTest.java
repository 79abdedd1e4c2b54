package cn.solrelin.game.qmcck;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;


import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.solrelin.game.qmcck.activity.ChuCheKuActivity;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.common.HttpUtils;

/** The app's server jobs against the game server stand-in (stubs/GameServer.java). */
@RunWith(RobolectricTestRunner.class)
public class GameServerTest {

	/** The request GameActivity.bat_request sends after a win. */
	private static final String DRAW = "http://game-api.example/index.php?do=Game.unblockClearanceDrawing&device=%s&isWin=1&sceneId=%d&pass=%d&difficulty=%d";
	private static final String API = "http://game.example/index.php?do=";

	private CCKApp app;
	private SharedPreferences prefs;

	@Before
	public void start() throws Exception {
		Ui.startServer();
		Constant.helpID = 0;
		Constant.bShowing = false;
		Constant.bDialoging = false;
		app = (CCKApp) RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("chucheku.data", Context.MODE_PRIVATE);
		Ui.joinStartUp(); // the start-up sync of the app Robolectric just made
	}

	/** Starts the app again as this device (CCKApp keeps the phoneid it finds) and waits for its sync. */
	private void startAs(String device) throws Exception {
		prefs.edit().putString("phoneid", device).commit();
		Constant.totalStar = Constant.oldStar = -1;
		Ui.joinNew(app::onCreate);
	}

	private static JSONObject get(String url) throws Exception {
		return new JSONObject(HttpUtils.getJsonString(url, null, 1));
	}

	@Test
	public void startUpStoresTheServersCounts() throws Exception {
		String device = "sync-" + System.nanoTime();
		get(String.format(DRAW, device, 0, 3, 1)); // two stars
		get(API + "Test.set&card=7&chip=12&mobile=34&device=" + device);
		startAs(device);
		assertEquals(7, prefs.getInt("cardsum", 0));
		assertEquals(12, prefs.getInt("chipsum", 0));
		assertEquals(34, prefs.getInt("faresum", 0));
		assertTrue(prefs.getBoolean("gasable", false));
		assertEquals(2, Constant.totalStar);
	}

	@Test
	public void starsAreEachLevelsBestDifficultyPlusOneAndFiveGiveAGasCard() throws Exception {
		String device = "stars-" + System.nanoTime();
		int[][] wins = { { 0, 0, 0 }, { 0, 0, 2 }, { 0, 0, 1 }, { 1, 4, 1 } }; // scene, level, difficulty
		int[] totals = { 1, 3, 3, 5 };
		int slotCards = 0; // the wheel's slot 10 is a gas card
		for (int i = 0; i < wins.length; i++) {
			JSONObject data = get(String.format(DRAW, device, wins[i][0], wins[i][1], wins[i][2])).getJSONObject("data");
			assertEquals(totals[i], data.getInt("totalStar"));
			int slot = data.getInt("id");
			assertTrue(slot >= 1 && slot <= 10);
			slotCards += slot == 10 ? 1 : 0;
		}
		startAs(device);
		assertEquals(5, Constant.totalStar);
		assertEquals(1 + slotCards, prefs.getInt("cardsum", 0));
	}

	@Test
	public void rouletteRefusesWithoutAGasCardAndTakesOneOtherwise() throws Exception {
		startAs("lottery-" + System.nanoTime()); // a new device has no gas card
		ChuCheKuActivity menu = Robolectric.buildActivity(ChuCheKuActivity.class).setup().get();
		menu.onWindowFocusChanged(true);
		Ui.tap(menu.findViewById(R.id.btnLottery));
		Ui.idle(500);
		Dialog lottery = ShadowDialog.getLatestDialog();
		TextView tip = (TextView) lottery.findViewById(R.id.tv_lottery_info);
		String denied = app.getString(R.string.lottery_denied);

		spin(lottery);
		assertEquals(denied, tip.getText().toString());

		get(API + "Tool.addItem&category=1&typeId=10&number=2&device=" + app.gPhoneID);
		spin(lottery);
		assertNotEquals(denied, tip.getText().toString());
		assertEquals(1, app.getCardSum()); // the dialog's own sync after the spin
	}

	@Test
	public void aReplyOtherThan200GivesNoText() throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> { ex.sendResponseHeaders(404, -1); ex.close(); });
		s.start();
		try {
			assertNull(HttpUtils.getJsonString("http://127.0.0.1:" + s.getAddress().getPort() + "/", null, 1));
		} finally {
			s.stop(0);
		}
	}

	/** Taps GO, waits for the dialog's request thread, then lets the wheel run out and waits for its count refresh. */
	private void spin(Dialog lottery) throws Exception {
		Ui.joinNew(() -> {
			Ui.tap(lottery.findViewById(R.id.btnLotteryGo1));
			Ui.idle(100);
		});
		Ui.joinNew(() -> Ui.idle(5000));
	}
}
