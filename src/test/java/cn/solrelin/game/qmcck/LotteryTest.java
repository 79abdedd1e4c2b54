package cn.solrelin.game.qmcck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.solrelin.game.qmcck.activity.ChuCheKuActivity;
import cn.solrelin.game.qmcck.activity.ConvertDialog;
import cn.solrelin.game.qmcck.activity.LotteryDialog;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.common.HttpUtils;

/** The gas-card roulette opened from the main menu, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

	private ChuCheKuActivity menu;
	private CCKApp app;
	private Dialog lottery;

	@Before
	public void start() throws Exception {
		Ui.startServer();
		// These are static fields, so they can still hold values from an earlier test; they are
		// reset before the activity reads them.
		Constant.bShowing = false;
		Constant.bDialoging = false;
		Constant.helpID = 0;
		menu = Robolectric.buildActivity(ChuCheKuActivity.class).setup().get();
		menu.onWindowFocusChanged(true);
		app = (CCKApp) menu.getApplication();
		Ui.joinStartUp(); // CCKApp's start-up sync may still be writing the counters
		app.gPhoneID = "lottery-" + System.nanoTime(); // a device no other test touches
	}

	/** Sets this device's gas cards, chips and fare at the server and in the app. */
	private void seed(int card, int chip, int fare) throws Exception {
		// The server's counts are set first, then the app's cached sums below, so the dialog's
		// display and the server's checks agree.
		HttpUtils.getJsonString(String.format("http://game.example/index.php?do=Test.set&card=%d&chip=%d&mobile=%d&device=%s",
				card, chip, fare, app.gPhoneID), null, 1);
		app.setCardSum(card);
		app.setChipSum(chip);
		app.setFareSum(fare);
	}

	private void openLottery() {
		Ui.tap(menu.findViewById(R.id.btnLottery));
		// 200 ms of looper time lets the tap's click handler run and the dialog show before it is
		// fetched as the latest dialog.
		Ui.idle(200);
		lottery = ShadowDialog.getLatestDialog();
		assertTrue(lottery instanceof LotteryDialog && lottery.isShowing());
	}

	private View view(int id) {
		return lottery.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private int background(int id) {
		// The shadow reports the drawable resource the background was built from, so a digit is
		// compared by its resource id rather than by pixels.
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	/** Taps GO and lets the main looper run until the server's answer has arrived. */
	private void go() throws InterruptedException {
		// The current tip is kept so the loop can stop on either outcome: the arrow starts
		// turning, or the text changes to a refusal or error. The loop runs at most 100 rounds of
		// 50 ms sleep plus 10 ms idle; the sleep gives the request thread time and the idle runs
		// what it posted.
		String tip = text(R.id.tv_lottery_info1);
		Ui.tap(view(R.id.btnLotteryGo1));
		for (int i = 0; i < 100 && view(R.id.imgLotteryArrow).getAnimation() == null
				&& text(R.id.tv_lottery_info1).equals(tip); i++) {
			Thread.sleep(50);
			Ui.idle(10);
		}
	}

	@Test
	public void showsCardsChipsAndFareAndTheBackImageClosesIt() throws Exception {
		seed(123, 7, 45);
		openLottery();
		// 123 cards are split into three digits, hundreds first: 1, 2, 3.
		assertEquals(R.drawable.img_lottery_num1, background(R.id.tvLotteryCardNum1));
		assertEquals(R.drawable.img_lottery_num2, background(R.id.tvLotteryCardNum2));
		assertEquals(R.drawable.img_lottery_num3, background(R.id.tvLotteryCardNum3));
		assertEquals("7/30", text(R.id.tvModelNum));
		// A fare of 45 needs two digit slots, so the third is hidden; fare2 holds the tens (4) and
		// fare1 the units (5).
		assertEquals(View.GONE, view(R.id.dialog_lottery_fare3).getVisibility());
		assertEquals(R.drawable.img_start_number4, background(R.id.dialog_lottery_fare2));
		assertEquals(R.drawable.img_start_number5, background(R.id.dialog_lottery_fare1));
		assertEquals(R.drawable.btn_expiry_off, background(R.id.btnConvertModel));
		Ui.tap(view(R.id.imgLotteryBack));
		Ui.idle(100);
		assertFalse(lottery.isShowing());
		// Closing the dialog also clears the shared bDialoging flag.
		assertFalse(Constant.bDialoging);
	}

	@Test
	public void goSpendsAGasCardAndTurnsTheArrowToThePrizeTheServerDrew() throws Exception {
		seed(2, 0, 0);
		openLottery();
		go();
		Animation turn = view(R.id.imgLotteryArrow).getAnimation();
		// The spin's end angle is read from the animation's private field by reflection.
		float degrees = (Float) ReflectionHelpers.getField(turn, "mToDegrees");
		// The end angle is two full turns plus the sector index times 27.69 degrees (about
		// 360/13). For example, 858.45 gives (858.45 - 720) / 27.69 = 5.
		int sector = Math.round((degrees - 720) / 27.69f);
		// 3.1 s of looper time lets the spin run out before the counts are read.
		Ui.idle(3100);
		// Cards drop from 2 to 1, so the units digit turning into img_lottery_num1 marks the
		// refreshed count.
		for (int i = 0; i < 100 && background(R.id.tvLotteryCardNum3) != R.drawable.img_lottery_num1; i++) {
			Thread.sleep(50); // the counts come back from the server on another thread
			Ui.idle(10);
		}
		String[] tools = menu.getResources().getStringArray(R.array.arr_shop_titles);
		// Sectors 0, 3, 6 and 9 are fares and 1, 4, 7 and 10 are chips. 2, 5, 8 and 11 are tools,
		// and 12 is empty. Sector 5, for example, expects lottery_tools plus tools[2] with "×3"
		// removed; sector 4 expects won[1] from arr_lottery_models.
		String[] won = menu.getResources().getStringArray(sector % 3 == 0 ? R.array.arr_lottery_fares
				: R.array.arr_lottery_models);
		String prize = sector == 12 ? menu.getString(R.string.lottery_empty)
				: sector % 3 == 2 ? menu.getString(R.string.lottery_tools) + tools[sector / 3 + 1].replace("×3", "")
				: menu.getString(R.string.lottery_models_fares) + won[sector / 3];
		assertEquals(prize, text(R.id.tv_lottery_info1));
		assertEquals(1, app.getCardSum());
		assertEquals(R.drawable.img_lottery_num1, background(R.id.tvLotteryCardNum3));
		// Only a chip sector adds one chip, and only a fare sector below 12 adds one fare.
		assertEquals((sector % 3 == 1 ? 1 : 0) + "/30", text(R.id.tvModelNum));
		assertEquals(sector % 3 == 0 && sector < 12 ? 1 : 0, app.getFareSum());
	}

	@Test
	public void withNoGasCardTheServerRefusesTheSpin() throws Exception {
		seed(0, 0, 0);
		openLottery();
		go();
		// A refused spin leaves the arrow with no animation at all.
		assertNull(view(R.id.imgLotteryArrow).getAnimation());
		assertEquals(menu.getString(R.string.lottery_denied), text(R.id.tv_lottery_info1));
		Ui.tap(view(R.id.imgLotteryBack));
		Ui.idle(100);
		assertFalse(lottery.isShowing());
	}

	@Test
	public void aReplyWithoutAKnownPrizeLeavesGoWorking() throws Exception {
		seed(1, 0, 0);
		openLottery();
		String device = app.gPhoneID;
		// The suffix appends another do= parameter to the request the app builds from gPhoneID.
		app.gPhoneID = device + "&do=Game.getInfo"; // the server answers with its info, not a prize
		go();
		// A reply that is not a prize shows network_err.
		assertEquals(menu.getString(R.string.network_err), text(R.id.tv_lottery_info1));
		app.gPhoneID = device + "&do=Game.unblockClearanceDrawing&isWin=0"; // a prize id the wheel lacks
		// joinNew waits for the request thread this tap starts, so its reply has come back before
		// the id is restored.
		Ui.joinNew(() -> {
			Ui.tap(view(R.id.btnLotteryGo1));
			Ui.idle(10);
		});
		// The idle runs the callbacks that the finished thread posted to the main looper.
		Ui.idle(10);
		app.gPhoneID = device;
		go();
		// After both bad replies, GO still works: with the real id the arrow turns.
		assertNotNull(view(R.id.imgLotteryArrow).getAnimation());
	}

	@Test
	public void theGasCardShopOpensAndCloses() throws Exception {
		seed(5, 0, 0);
		openLottery();
		Ui.tap(view(R.id.imgLotteryCardShop));
		Ui.idle(100);
		Dialog shop = ShadowDialog.getLatestDialog();
		// The shop is a second dialog stacked over the lottery.
		assertTrue(shop != lottery && shop.isShowing());
		TextView ka = (TextView) shop.findViewById(R.id.tvLotteryKa);
		assertEquals(menu.getResources().getColor(R.color.card_color), ka.getCurrentTextColor());
		Ui.tap(shop.findViewById(R.id.lotteryshopBack));
		Ui.idle(100);
		assertFalse(shop.isShowing());
		// Closing the shop leaves the lottery underneath still showing.
		assertTrue(lottery.isShowing());
	}

	@Test
	public void convertNeedsThirtyChipsOrTheFareAndANameAndPhone() throws Exception {
		seed(5, 29, 60);
		openLottery();
		// With 29 chips the convert button opens nothing, so the latest dialog is still the
		// lottery.
		Ui.tap(view(R.id.btnConvertModel));
		Ui.idle(100);
		assertSame(lottery, ShadowDialog.getLatestDialog());
		// Only the app's cached chip count is raised; the form below opens from that.
		app.setChipSum(30);
		Ui.tap(view(R.id.btnConvertModel));
		Ui.idle(100);
		Dialog form = ShadowDialog.getLatestDialog();
		assertTrue(form instanceof ConvertDialog && form.isShowing());
		((EditText) form.findViewById(R.id.et_name)).setText("张三");
		Ui.tap(form.findViewById(R.id.btn_submit));
		Ui.idle(100);
		// A name with no phone is rejected with the incomplete-form toast.
		assertEquals("请把信息填写完整", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_phone)).setText("13800000000");
		Ui.tap(form.findViewById(R.id.btn_submit));
		Ui.idle(100);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		Ui.tap(form.findViewById(R.id.btnConvertClose));
		Ui.idle(100);
		assertFalse(form.isShowing());
		// With a fare of 60, the fare button opens a new ConvertDialog, distinct from the closed
		// form.
		Ui.tap(view(R.id.btnConvertBill));
		Ui.idle(100);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ConvertDialog && ShadowDialog.getLatestDialog() != form);
	}
}
