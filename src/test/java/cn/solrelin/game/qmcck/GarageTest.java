/*
 * Robolectric tests of the garage screen, PicturesActivity, which shows collected car sets as
 * cards. Before each test, preferences are seeded so that set 0 is fully collected and set 1 has
 * only its first three pieces. Each test opens the screen either through the main menu's Garage
 * button or straight from an intent. It then walks the view tree through item and piece to check
 * the set cards and piece covers, the car dialog, both ways of leaving, and the music chosen by
 * the "bgtype" extra.
 */
package cn.solrelin.game.qmcck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.solrelin.game.qmcck.activity.ChuCheKuActivity;
import cn.solrelin.game.qmcck.activity.PicturesActivity;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.common.SoundManager;

@RunWith(RobolectricTestRunner.class)
public class GarageTest {

	/**
	 * Twenty comma-separated piece flags per set: ALL marks every piece collected, and THREE marks
	 * only pieces 0 to 2, which is why set 1 later reads "3/20".
	 */
	private static final String ALL = "1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1";
	private static final String THREE = "1,1,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";

	private PicturesActivity garage;

	@Before
	public void collect() throws InterruptedException {
		Ui.joinStartUp(); // no start-up thread outlives its test
		// These are static flags that outlive a test, so they are cleared here so that a dialog or
		// overlay left open by an earlier test cannot change this one.
		Constant.bShowing = false;
		Constant.bDialoging = false;
		// commit() writes synchronously, so both sets are stored before any activity is built and
		// reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("chucheku.data", 0).edit()
				.putString("car_type0", ALL).putString("car_type1", THREE).commit();
	}

	/** Opens the garage as the main menu's Garage button does. */
	private void fromMenu() {
		ChuCheKuActivity menu = Robolectric.buildActivity(ChuCheKuActivity.class).setup().get();
		// Window focus is given by hand, as a shown window would receive it, before the button is
		// tapped.
		menu.onWindowFocusChanged(true);
		Ui.tap(menu.findViewById(R.id.btnGarage));
		// The 1200 ms of main-looper time let the menu's reaction to the tap finish, so the
		// started intent can be read next.
		Ui.idle(1200);
		// The garage is built from the exact intent the menu started, so any extras the menu adds
		// reach it.
		open(shadowOf(menu).getNextStartedActivity());
	}

	private void open(Intent intent) {
		garage = Robolectric.buildActivity(PicturesActivity.class, intent).setup().get();
		garage.onWindowFocusChanged(true);
		Ui.idle(100);
	}

	private void tap(View v) {
		Ui.tap(v);
		Ui.idle(100);
	}

	private View item(int set) {
		// The scroll view's first child holds one row per four sets, and each row keeps its cards
		// in its second child; for example, set 5 is row 5/4 = 1, card 5%4 = 1.
		ViewGroup rows = (ViewGroup) ((ViewGroup) garage.findViewById(R.id.rl_collects_scroll)).getChildAt(0);
		return ((ViewGroup) ((ViewGroup) rows.getChildAt(set / 4)).getChildAt(1)).getChildAt(set % 4);
	}

	private View piece(int set, int i) {
		return ((GridView) item(set).findViewById(R.id.collect_item_grid)).getChildAt(i);
	}

	private String text(int set, int id) {
		return ((TextView) item(set).findViewById(id)).getText().toString();
	}

	@Test
	public void menuGarageShowsNineSetsWithTheirPieces() {
		fromMenu();
		ViewGroup rows = (ViewGroup) ((ViewGroup) garage.findViewById(R.id.rl_collects_scroll)).getChildAt(0);
		assertEquals(3, rows.getChildCount());
		// Three rows give twelve cards; only the first nine hold sets, and cards 9 to 11 stay
		// invisible.
		for (int set = 0; set < 12; set++) {
			assertEquals(set < 9 ? View.VISIBLE : View.INVISIBLE, item(set).getVisibility());
		}
		for (int set = 0; set < 9; set++) {
			assertNotNull(((ImageView) item(set).findViewById(R.id.iv_collect_car)).getDrawable());
			GridView grid = (GridView) item(set).findViewById(R.id.collect_item_grid);
			assertEquals(4, grid.getNumColumns());
			assertEquals(20, grid.getChildCount());
		}
		assertEquals(garage.getString(R.string.car_set_name_0), text(0, R.id.tv_collect_title));
		assertEquals(garage.getString(R.string.car_set_name_8), text(8, R.id.tv_collect_title));
		assertEquals(View.VISIBLE, item(0).findViewById(R.id.iv_collect_all).getVisibility());
		assertEquals(View.INVISIBLE, item(0).findViewById(R.id.tv_collect_percentage).getVisibility());
		assertEquals("3/20", text(1, R.id.tv_collect_percentage));
		assertEquals(View.INVISIBLE, item(1).findViewById(R.id.iv_collect_all).getVisibility());
		assertEquals("0/20", text(8, R.id.tv_collect_percentage));
		// Piece 2 of set 1 is collected and shows a plain color, while piece 3 is not and shows
		// the img_model1 cover.
		assertTrue(piece(1, 2).findViewById(R.id.iv_collect_item_cover).getBackground() instanceof ColorDrawable);
		assertEquals(R.drawable.img_model1,
				shadowOf(piece(1, 3).findViewById(R.id.iv_collect_item_cover).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aReusedPieceCellShowsItsOwnPiece() {
		open(new Intent());
		GridView grid = (GridView) item(1).findViewById(R.id.collect_item_grid);
		// Passing collected piece 0's cell as convertView checks that the adapter replaces the
		// recycled cover rather than keeping it.
		View cell = grid.getAdapter().getView(3, piece(1, 0), grid); // 0 is collected, 3 is not
		assertEquals(R.drawable.img_model1,
				shadowOf(cell.findViewById(R.id.iv_collect_item_cover).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theCarPictureCachedAtStartIsUsable() {
		// The cache holds a reference wrapper, so get() twice reaches the bitmap, which must not
		// have been recycled after start-up.
		assertFalse(Constant.bitMap_hash.get("car0").get().isRecycled());
	}

	/** Taps v and returns the car dialog it opened, or null. */
	private Dialog tapForDialog(View v) {
		// Clearing the shadow's record first means a tap that opens nothing yields null instead of
		// a dialog from an earlier tap.
		ShadowDialog.reset();
		tap(v);
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	@Test
	public void completeSetOrItsPieceOpensTheCarDialog() {
		open(new Intent());
		// Set 1 is incomplete, so neither its card nor its collected piece 0 opens the car dialog.
		assertNull(tapForDialog(item(1)));
		assertNull(tapForDialog(piece(1, 0)));
		for (View v : new View[] { item(0), piece(0, 5) }) {
			Dialog d = tapForDialog(v);
			assertNotNull(d);
			assertEquals(R.drawable.car_set_0_title,
					shadowOf(d.findViewById(R.id.iv_dialog_car_name).getBackground()).getCreatedFromResId());
			ImageView car = (ImageView) d.findViewById(R.id.iv_dialog_car_content);
			assertNotNull(((BitmapDrawable) car.getDrawable()).getBitmap());
			assertEquals(garage.getString(R.string.car_set_info_0),
					((TextView) d.findViewById(R.id.tv_dialog_car_info)).getText().toString());
			// A tap on the car picture is what closes the dialog.
			tap(car);
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void backButtonAndBackKeyLeave() {
		open(new Intent());
		tap(garage.findViewById(R.id.btn_pictures_back));
		assertTrue(garage.isFinishing());
		open(new Intent());
		// Both the down and the up event are sent so the activity's back handling receives a
		// complete key press.
		garage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		garage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Ui.idle(100);
		assertTrue(garage.isFinishing());
	}

	@Test
	public void musicFollowsBgtype() {
		// Scene music id follows the extra: bgtype 3 gives iBgID 3, and with no extra it falls
		// back to 0.
		open(new Intent().putExtra("bgtype", 3));
		assertEquals(3, SoundManager.getInstance(garage).iBgID);
		open(new Intent());
		assertEquals(0, SoundManager.getInstance(garage).iBgID);
	}
}
