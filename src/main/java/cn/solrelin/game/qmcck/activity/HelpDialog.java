/*
 * Five-page help dialog. intView adds five inflated lesson pages to a ScrollLayout, and the left
 * and right buttons step between pages 0 and 4. When the layout reports a new page, the button set
 * changes: the first page offers only forward, the last offers back and close, and the pages in
 * between offer back and forward. Close does not dismiss the dialog itself; it sends
 * Constant.MSG_DIALOG_DISS to the handler the owner passed in.
 */
package cn.solrelin.game.qmcck.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.solrelin.game.qmcck.R;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.common.SoundManager;
import cn.solrelin.game.qmcck.common.OnItemSelectedListener;
import cn.solrelin.game.qmcck.common.ScrollLayout;

public class HelpDialog extends Dialog {

	private Handler mHandler;

	private Context context;

	private ScrollLayout mScrollLayout;
	private int iCurPosition;

	private Button btn_close;
	private Button btn_left;
	private Button btn_right;

	private LayoutInflater inflater;

	private SoundManager sm;

	/**
	 * The bounds 0 and 4 match the five pages added in intView, so adding or removing a page means
	 * changing them here and in mClick.
	 */
	private OnItemSelectedListener mItemSelected = new OnItemSelectedListener() {
		public void onItemSelected(ScrollLayout scrollLayout, int position) {
			iCurPosition = position;

			if (iCurPosition == 0) {
				btn_right.setVisibility(View.VISIBLE);
				btn_close.setVisibility(View.GONE);
				btn_left.setVisibility(View.GONE);
			} else if (iCurPosition == 4) {
				btn_right.setVisibility(View.GONE);
				btn_close.setVisibility(View.VISIBLE);
				btn_left.setVisibility(View.VISIBLE);
			} else {
				btn_right.setVisibility(View.VISIBLE);
				btn_close.setVisibility(View.GONE);
				btn_left.setVisibility(View.VISIBLE);
			}
		}
	};

	private View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// A sound plays for every click, so sm must come through the four-argument
			// constructor.
			sm.play(0);
			switch (id) {
			case R.id.btn_dialog_help_left: {
				if (mScrollLayout.getCurScreen() > 0) {
					mScrollLayout.setCurScreen(mScrollLayout.getCurScreen() - 1);
				}
			}
				break;
			case R.id.btn_dialog_help_right: {
				if (mScrollLayout.getCurScreen() < 4) {
					mScrollLayout.setCurScreen(mScrollLayout.getCurScreen() + 1);
				}
			}
				break;
			case R.id.btn_dialog_help_close: {
				// mHandler is set only by the four-argument constructor, and its owner is expected
				// to dismiss the dialog on this message.
				mHandler.sendEmptyMessage(Constant.MSG_DIALOG_DISS);
			}
				break;

			default:
				break;
			}
		}
	};

	public HelpDialog(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public HelpDialog(Context context, int theme, Handler mHandler,
			SoundManager sm) {
		super(context, theme);
		this.context = context;
		this.mHandler = mHandler;
		this.sm = sm;
		inflater = LayoutInflater.from(this.context);
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.help);

		btn_right = (Button) findViewById(R.id.btn_dialog_help_right);
		btn_left = (Button) findViewById(R.id.btn_dialog_help_left);
		btn_close = (Button) findViewById(R.id.btn_dialog_help_close);

		btn_right.setOnClickListener(mClick);
		btn_left.setOnClickListener(mClick);
		btn_close.setOnClickListener(mClick);

		mScrollLayout = (ScrollLayout) findViewById(R.id.scrollLayoutHelp);
		mScrollLayout.setOnItemSelectedListener(mItemSelected);
		iCurPosition = 0;
		// Selects the first page; the pages themselves are added by intView right after.
		mScrollLayout.setCurScreen(iCurPosition);

		intView();
	}

	private void intView() {
		// Each lesson is inflated without a parent and its root is cast to RelativeLayout, so
		// every help_lesson layout needs a RelativeLayout root. Centering keeps the content in the
		// middle of its page.
		View view1 = inflater.inflate(R.layout.help_lesson_1, null);
		View view2 = inflater.inflate(R.layout.help_lesson_2, null);
		View view3 = inflater.inflate(R.layout.help_lesson_3, null);
		View view4 = inflater.inflate(R.layout.help_lesson_4, null);
		View view5 = inflater.inflate(R.layout.help_lesson_5, null);

		((RelativeLayout) view1).setGravity(Gravity.CENTER);
		((RelativeLayout) view2).setGravity(Gravity.CENTER);
		((RelativeLayout) view3).setGravity(Gravity.CENTER);
		((RelativeLayout) view4).setGravity(Gravity.CENTER);
		((RelativeLayout) view5).setGravity(Gravity.CENTER);

		// The add order sets the page order: lesson 1 is screen 0 and lesson 5 is screen 4.
		mScrollLayout.addView(view1);
		mScrollLayout.addView(view2);
		mScrollLayout.addView(view3);
		mScrollLayout.addView(view4);
		mScrollLayout.addView(view5);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Search and menu keys are swallowed while help is shown. Back and other keys fall through
		// to Dialog's default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
