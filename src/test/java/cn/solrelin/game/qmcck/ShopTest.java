/*
 * Robolectric tests of the shop dialog opened from the main menu and of its purchases through the
 * pay dialog. Setup builds and focuses the menu, waits for CCKApp's start-up threads, then fixes
 * the tool counts at 1, 2, 3, 4 and the gas cards at 5. The static EMMMIntenetManager.purchase may
 * be replaced by a test, so the @After method restores the default one and the guide statics. buy
 * taps an item's button, found by resource name, and confirms the pay dialog that appears.
 */
package cn.solrelin.game.qmcck;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.solrelin.android.pay.common.OnLoginFinishListener;
import cn.solrelin.android.pay.mmbilling.EMMMPayDialog;
import cn.solrelin.android.pay.mminenet.EMMMIntenetManager;
import cn.solrelin.game.qmcck.activity.ChuCheKuActivity;
import cn.solrelin.game.qmcck.activity.ShopDialog;
import cn.solrelin.game.qmcck.common.Constant;

/** The shop opened from the main menu, and its purchases through PayUtil and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	private ChuCheKuActivity menu;
	private CCKApp app;
	private Dialog shop;

	@Before
	public void start() throws InterruptedException {
		Constant.bShowing = false;
		Constant.bDialoging = false;
		Constant.helpID = 0;
		Constant.iGuideStep = 0;
		menu = Robolectric.buildActivity(ChuCheKuActivity.class).setup().get();
		menu.onWindowFocusChanged(true);
		app = (CCKApp) menu.getApplication();
		Ui.joinStartUp(); // CCKApp's start-up sync may still be writing the gas-card count
		// These values make counts() read "1234" before any purchase.
		app.setHourTimes(1);
		app.setBombTimes(2);
		app.setHelpTimes(3);
		app.setStepTimes(4);
		app.setCardSum(5);
	}

	@After
	public void unpaidAgain() {
		EMMMIntenetManager.purchase = Purchase.getInstance();
		Constant.helpID = 0;
		Constant.iGuideStep = 0;
	}

	private void openShop() {
		Ui.tap(menu.findViewById(R.id.btnShop));
		Ui.idle(200);
		shop = ShadowDialog.getLatestDialog();
		assertTrue(shop instanceof ShopDialog && shop.isShowing());
	}

	private String text(int id) {
		return ((TextView) shop.findViewById(id)).getText().toString();
	}

	private String counts() {
		return text(R.id.tv_shop_hour) + text(R.id.tv_shop_bomb) + text(R.id.tv_shop_help) + text(R.id.tv_shop_step);
	}

	/** Taps item i's buy button and confirms the pay dialog PayUtil opens. */
	private void buy(int i) {
		// Item i's button id is resolved at run time from the name "iv_shop_item_buy_" + i; the
		// tests use items 0 to 4.
		Ui.tap(shop.findViewById(menu.getResources().getIdentifier("iv_shop_item_buy_" + i, "id",
				menu.getPackageName())));
		EMMMPayDialog pay = (EMMMPayDialog) ShadowDialog.getLatestDialog();
		assertTrue(pay.isShowing());
		((ViewGroup) pay.btnNo.getParent()).getChildAt(1).performClick(); // its "确定" button
		Ui.idle(200);
	}

	@Test
	public void opensFromTheMenuShowsTheCountsAndCloses() {
		// setGasable is called before opening, and item 0's info then reads shop_gas_info.
		app.setGasable();
		openShop();
		assertEquals("1234", counts());
		assertEquals(menu.getString(R.string.shop_gas_info), text(R.id.tv_shop_item_info_0));
		assertEquals(menu.getResources().getStringArray(R.array.arr_shop_titles)[3], text(R.id.tv_shop_item_title_3));
		Ui.tap(shop.findViewById(R.id.btn_dialog_shop_close));
		Ui.idle(200);
		assertFalse(shop.isShowing());
		assertFalse(Constant.bDialoging);
	}

	@Test
	public void theBillingStandInAnswersUnpaidAndNothingIsAdded() {
		openShop();
		buy(2);
		// An unpaid order shows the failure toast, changes no count and leaves the shop open.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals("1234", counts());
		assertEquals(2, app.getBombTimes());
		assertTrue(shop.isShowing());
	}

	@Test
	public void eachPaidItemGrantsWhatTheCodeSays() {
		// Paid orders, from the tests alone: after the app's billing init, a Purchase that answers 102.
		EMMMIntenetManager.getInstance(menu).init(menu, new OnLoginFinishListener() {
			public void onLoginFinish(int code) {
			}
		});
		// Every order is answered at once with code 102, which this test treats as paid.
		EMMMIntenetManager.purchase = new Purchase() {
			public void order(Context c, String code, int n, String data, boolean once, OnPurchaseListener l) {
				l.onBillingFinish(102, new HashMap());
			}
		};
		openShop();
		buy(0);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// Item 0 adds three of each tool, turning 1, 2, 3, 4 into 4, 5, 6, 7, and 15 gas cards,
		// turning 5 into 20.
		assertEquals("4567", counts());
		assertEquals(20, app.getCardSum());
		buy(1);
		// Items 1 to 4 each add three of a single tool: hours 4→7, bombs 5→8, help 6→9, steps
		// 7→10. The card count is unchanged.
		assertEquals(7, app.getHourTimes());
		buy(2);
		assertEquals(8, app.getBombTimes());
		buy(3);
		assertEquals(9, app.getHelpTimes());
		buy(4);
		assertEquals(10, app.getStepTimes());
		assertEquals("78910", counts());
		assertEquals(20, app.getCardSum());
	}

	@Test
	public void inTheShopGuideTheGiftPackIsClaimedWithoutPayingEvenWithTheServerUnreachable() throws Exception {
		openShop();
		// helpID 8 with step 1 puts the shop into its guide.
		Constant.helpID = 8;
		Constant.iGuideStep = 1;
		// the game server can't be reached: connections go through a proxy that refuses them
		System.setProperty("socksProxyHost", "127.0.0.1");
		System.setProperty("socksProxyPort", "1");
		try {
			// joinNew waits for the request thread the tap starts, so its failure is handled
			// before the proxy setting is removed.
			Ui.joinNew(() -> {
				Ui.tap(shop.findViewById(R.id.iv_shop_item_buy_0));
				Ui.idle(200);
			});
		} finally {
			// Clearing the host alone turns the SOCKS proxy off; the port setting is not read
			// without it.
			System.clearProperty("socksProxyHost");
		}
		Ui.idle(10);
		// With the server unreachable, the shop shows this toast and no new dialog opens over it.
		assertEquals("请求不能识别，稍后重试", ShadowToast.getTextOfLatestToast());
		assertSame(shop, ShadowDialog.getLatestDialog());
		assertTrue(shop.isShowing());
		// Guide 8 is still recorded as done, while the card count stays at 5.
		assertTrue(app.getGuided(8));
		assertEquals(5, app.getCardSum());
	}
}
