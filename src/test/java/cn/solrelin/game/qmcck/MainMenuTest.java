/*
 * Robolectric tests of the main menu ChuCheKuActivity and the version-check screen. Each test
 * waits for CCKApp's start-up threads, clears the shared dialog flags, then builds and focuses the
 * menu. Interaction goes through Ui.tap or performClick, and Ui.idle advances the main looper's
 * clock so that animations and delayed actions finish. The tests cover the title animation, Play
 * opening the scene carousel, the settings panel, the music toggle, the help pager and the exit
 * prompt on Back.
 */
package cn.solrelin.game.qmcck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.solrelin.checkversion.activity.CheckVersionActivity;
import cn.solrelin.checkversion.activity.NextActivity;
import cn.solrelin.game.qmcck.activity.ChuCheKuActivity;
import cn.solrelin.game.qmcck.activity.HelpDialog;
import cn.solrelin.game.qmcck.activity.RotateActivity;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.common.ScrollLayout;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private ChuCheKuActivity menu;

	@Before
	public void start() throws InterruptedException {
		Ui.joinStartUp(); // no start-up thread outlives its test
		Constant.bShowing = false;
		Constant.bDialoging = false;
		menu = Robolectric.buildActivity(ChuCheKuActivity.class).setup().get();
		// Focus is delivered by hand; Robolectric's setup() does not call onWindowFocusChanged.
		menu.onWindowFocusChanged(true);
	}

	private View view(int id) {
		return menu.findViewById(id);
	}

	private int background(int id) {
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void titleDropsThenSwingsForever() {
		// 2.5 s of looper time lets the drop end, so the title's animation is now the swing.
		Ui.idle(2500);
		RotateAnimation swing = (RotateAnimation) view(R.id.title).getAnimation();
		assertEquals(Animation.INFINITE, swing.getRepeatCount());
	}

	@Test
	public void playOpensTheSceneCarousel() {
		Ui.tap(view(R.id.btnPlayMain));
		// Starting the next screen is delayed, so 1.2 s is idled before the recorded intent is
		// read; the menu finishes itself as it leaves.
		Ui.idle(1200);
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(RotateActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void theVersionCheckScreenOpensTheNextScreenOnATap() {
		CheckVersionActivity check = Robolectric.setupActivity(CheckVersionActivity.class);
		check.findViewById(R.id.rlImgLayout).performClick();
		assertEquals(NextActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsPanelOpensAndClosesBothButtons() {
		Ui.tap(view(R.id.btnSetUp));
		// 600 ms lets the panel's open animation finish before visibility is checked.
		Ui.idle(600);
		assertEquals(View.VISIBLE, view(R.id.btnHelp).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.btnMusic_main).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.bgtrs2).getVisibility());
		// A second tap on the same button closes the panel and hides all three views again.
		Ui.tap(view(R.id.btnSetUp));
		Ui.idle(600);
		assertEquals(View.INVISIBLE, view(R.id.bgtrs2).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.btnHelp).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.btnMusic_main).getVisibility());
	}

	@Test
	public void musicTogglesThePreferenceAndTheLook() {
		CCKApp app = (CCKApp) menu.getApplication();
		// A freshly built app starts with music on.
		assertTrue(app.getMusic());
		Ui.tap(view(R.id.btnMusic_main));
		Ui.idle(200);
		assertFalse(app.getMusic());
		// The button's look follows the preference, checked as the background's drawable resource.
		assertEquals(R.drawable.btn_music_off, background(R.id.btnMusic_main));
		Ui.tap(view(R.id.btnMusic_main));
		Ui.idle(200);
		assertTrue(app.getMusic());
		assertEquals(R.drawable.btn_music_bg, background(R.id.btnMusic_main));
	}

	@Test
	public void helpPagesLeftAndRightAndCloses() {
		Ui.tap(view(R.id.btnHelp));
		Ui.idle(200);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof HelpDialog && help.isShowing());
		ScrollLayout pages = (ScrollLayout) help.findViewById(R.id.scrollLayoutHelp);
		// There are five pages, indexed 0 to 4, so four taps to the right land on 1, 2, 3 and 4 in
		// turn.
		assertEquals(5, pages.getChildCount());
		for (int i = 1; i <= 4; i++) {
			help.findViewById(R.id.btn_dialog_help_right).performClick();
			assertEquals(i, pages.getCurScreen());
		}
		help.findViewById(R.id.btn_dialog_help_left).performClick();
		// One tap left from page 4 goes back to 3.
		assertEquals(3, pages.getCurScreen());
		help.findViewById(R.id.btn_dialog_help_right).performClick();
		// Back on the last page, the close button is visible.
		assertEquals(View.VISIBLE, help.findViewById(R.id.btn_dialog_help_close).getVisibility());
		help.findViewById(R.id.btn_dialog_help_close).performClick();
		Ui.idle(100);
		assertFalse(help.isShowing());
	}

	@Test
	public void backAsksBeforeLeavingAndCancelStays() {
		// Back is consumed (returns true) and shows a prompt instead of leaving.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(menu.getString(R.string.exit_tip), shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.idle(100);
		assertFalse(exit.isShowing());
		// Cancel only dismisses the prompt; the menu does not finish.
		assertFalse(menu.isFinishing());
	}
}
