/*
 * Shows a collection screen of nine car sets, each drawn as a grid whose progress comes from a
 * comma-separated string held by CCKApp. onCreate only sets the layout and posts MSG_INIT 10 ms
 * later. The handler then calls init, which builds rows of four items and schedules the tip to
 * hide after 4.5 s and a timestamp refresh after 2 s. The shared flag Constant.bShowing gates item
 * taps: it is set in onCreate and while a car detail dialog is open, and cleared when the window
 * gains focus or the dialog image is tapped. Background music chosen by the bgtype extra starts on
 * resume and pauses on pause.
 */
package cn.solrelin.game.qmcck.activity;

import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solrelin.game.qmcck.BaseActivity;
import cn.solrelin.game.qmcck.CCKApp;
import cn.solrelin.game.qmcck.R;
import cn.solrelin.game.qmcck.adapter.CollectAdapter;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.common.ImageTools;
import cn.solrelin.game.qmcck.common.SoundManager;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PicturesActivity extends BaseActivity  {

		/**
		 * Message codes handled by mHandler. MSG_SHOW and MSG_QUIT do nothing there, and all five
		 * are removed in onDestroy.
		 */
		private final int MSG_INIT = 123;
		private final int MSG_SHOW = 124;
		private final int MSG_QUIT = 125;
		private final int MSG_LOAD_OVER = 126;
		private final int MSG_TIP_DISS = 127;
		/**
		 * Row count, computed in init from the nine collections.
		 */
		private int iRows = 0;
		private final int COLUMN_SIZE = 4;// 列数
		RelativeLayout rl_scroll;
		private ArrayList<String> list;
		private CCKApp app;
		private Dialog dialog_car;
		private int bgtype = 0;
		private RelativeLayout rl_pic_tip;
		private TextView tv_pic_tip1;
		private SoundManager sm;
				
		/**
		 * Page name reported to the analytics agent in onResume and onPause.
		 */
		private String mPageName = "PictureActivity";
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			MobclickAgent.setDebugMode( true );
			MobclickAgent.openActivityDurationTrack(false);
			MobclickAgent.updateOnlineConfig( this );
	        
			try {
				app = ((CCKApp) getApplication());
				// Selects the background track in onResume; values outside 0 to 4 start no track.
				bgtype = getIntent().getIntExtra("bgtype", 0);
				// Set before any item exists, so taps are ignored until onWindowFocusChanged
				// clears it.
				Constant.bShowing = true; 
				sm = SoundManager.getInstance(PicturesActivity.this);
				Constant.t = System.currentTimeMillis();
				setContentView(R.layout.pictures);
				findViewById(R.id.btn_pictures_back).setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						sm.play(0);
						finish();
					}
				});
				list = new ArrayList<String>();
				// Building the grid is deferred through the handler so onCreate returns first.
				// init relies on list, created just above.
				mHandler.sendEmptyMessageDelayed(MSG_INIT, 10);
			} catch (Exception e) {
				Log.e("cc","nimeia!!!");
				finish();
				e.printStackTrace();
			}
		}
				

		private void init() {
			Constant.t = System.currentTimeMillis();
			rl_scroll = (RelativeLayout) findViewById(R.id.rl_collects_scroll);
			// Collections are loaded by index 0 to 8. The same index later picks each item's name
			// string, icon and adapter.
			for (int i = 0; i < 9; i++) {
				String sType = app.getCollection(i);
				list.add(sType);
			}
			// Worked example: 9 / 4 = 2, and since 2 % 4 = 2 > 0 the count becomes 3 rows, giving
			// 12 slots for 9 collections.
			iRows = (9 / COLUMN_SIZE);		
			iRows = iRows % COLUMN_SIZE > 0 ? iRows + 1 : iRows;

			LinearLayout linerAll = new LinearLayout(this);
			LinearLayout.LayoutParams linerRowLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			linerAll.setLayoutParams(linerRowLP);
			linerAll.setOrientation(LinearLayout.VERTICAL);
			for (int i = 0; i < iRows; i++) {
				// Row i covers collection indices i*4 to i*4+3, so row 2 covers 8 to 11.
				int iStart = i*COLUMN_SIZE;
				int iEnd = iStart + COLUMN_SIZE;
				RelativeLayout relativeRow = new RelativeLayout(this);
				LinearLayout.LayoutParams relativeRowLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
				relativeRow.setLayoutParams(relativeRowLP);
				// A background line image sits under each row's item strip inside the
				// RelativeLayout.
				ImageView ivline = new ImageView(this);
				LinearLayout.LayoutParams ivlineLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
				ivline.setLayoutParams(ivlineLP);
				ivline.setBackgroundResource(R.drawable.collect_line_bg);
				relativeRow.addView(ivline);
				LinearLayout linearRow = new LinearLayout(this);
				for (int j = iStart; j < iEnd ; j++) {						
					final View collectItem = LayoutInflater.from(this).inflate(R.layout.collect_item, null);
					// The click listener reads this tag back to find which collection was tapped.
					collectItem.setTag(j);
					if(j < list.size()){
						// Each comma-separated entry is parsed as an integer and summed, and total
						// is the entry count, so "1,0,1" gives 2/3. A non-numeric entry makes
						// Integer.valueOf throw out of init.
						String []items = list.get(j).split(",");
						int total = items.length;
						int now = 0;
						for (int k = 0; k < items.length; k++) {
							now += Integer.valueOf(items[k]);
						}
						TextView tv = (TextView) collectItem.findViewById(R.id.tv_collect_percentage);
						TextView tv1 = (TextView) collectItem.findViewById(R.id.tv_collect_percentage1);
						// The second text view gets the same text drawn with a stroke-style paint,
						// so the pair shows an outlined label.
						Paint ptvp = tv1.getPaint();
						ptvp.setStyle(Paint.Style.STROKE);
						ptvp.setStrokeWidth(4);
						ImageView iv = (ImageView) collectItem.findViewById(R.id.iv_collect_all);
						// When the sum equals the entry count, the numeric labels are hidden and
						// the completed image is shown instead.
						if(now==total){
							tv.setVisibility(View.INVISIBLE);
							tv1.setVisibility(View.INVISIBLE);
							iv.setVisibility(View.VISIBLE);
						}else{
							tv.setText(now + "/" + total);
							tv1.setText(now + "/" + total);
						}
						
						TextView tvt = (TextView) collectItem.findViewById(R.id.tv_collect_title);
						TextView tvt1 = (TextView) collectItem.findViewById(R.id.tv_collect_title1);
						// The name is looked up as the string resource car_set_name_<j>. If none
						// exists, getIdentifier returns 0 and getString throws.
						String sname = String.format("car_set_name_%d", j);
						int iname = getResources().getIdentifier(sname, "string", this.getPackageName());
						String st = getResources().getString(iname);
						Paint ptt = tvt1.getPaint();
						ptt.setStyle(Paint.Style.STROKE);
						ptt.setStrokeWidth(5);
						tvt.setText(st);
						tvt1.setText(st);
						ImageView iv_car_bg =((ImageView) collectItem.findViewById(R.id.iv_collect_car));
						iv_car_bg.setImageBitmap(ImageTools.getIcoBmp(PicturesActivity.this, j));
						GridView gd = (GridView) collectItem.findViewById(R.id.collect_item_grid);
						gd.setScrollContainer(false);
						gd.setHorizontalSpacing(0);
						gd.setVerticalSpacing(0);
						gd.setPadding(0, 0, 0, 0);
						// A transparent selector removes the grid's default touch highlight.
						gd.setSelector(new ColorDrawable(0)); 
						gd.setAdapter(new CollectAdapter(this, list.get(j), j,sm ));
						collectItem.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								sm.play(0);
								// Taps are ignored while bShowing is true, which covers the time
								// before first focus and while a detail dialog is open.
								if(!Constant.bShowing){
									int sort = (Integer)collectItem.getTag();
									// Any '0' character anywhere in the string blocks the detail
									// view.
									if(list.get(sort).contains("0")){
										return;
									}
									Constant.bShowing = true;
									show_car(sort);
									}
							}
						});
					}else{
						// Slots 9 to 11 of the last row are hidden but still added, so that row
						// keeps the same width and centering as full rows.
						collectItem.setVisibility(View.INVISIBLE);
					}
					linearRow.addView(collectItem);
				}
				RelativeLayout.LayoutParams  linearRowLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				// -1 equals RelativeLayout.TRUE, which centers the item strip over the background
				// line.
				linearRowLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				linearRow.setLayoutParams(linearRowLP);
				relativeRow.addView(linearRow);
				linerAll.addView(relativeRow);
			}
			rl_scroll.addView(linerAll);
			Constant.t = System.currentTimeMillis();
			rl_pic_tip = (RelativeLayout) findViewById(R.id.rl_pic_tip);
			tv_pic_tip1 = (TextView) findViewById(R.id.tv_pic_tip1);
			Paint tvPaint = tv_pic_tip1.getPaint();
			tvPaint.setStyle(Paint.Style.STROKE);
			tvPaint.setStrokeWidth(4);
			// The tip shows only for guide 6 at step 2 while that guide is not yet done, and
			// MSG_TIP_DISS hides it 4.5 s later.
			if(!app.getGuided(6)&&Constant.helpID == 6&& Constant.iGuideStep == 2){
				rl_pic_tip.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(MSG_TIP_DISS, 4500);
			}
			// MSG_LOAD_OVER only refreshes Constant.t two seconds after the grid is built.
			mHandler.sendEmptyMessageDelayed(MSG_LOAD_OVER, 2000);
		}

		/**
		 * Builds a full-screen dialog for collection j, loading its title drawable
		 * car_set_<j>_title, its image and its info string car_set_info_<j> by resource name.
		 * Tapping the image clears bShowing and cancels the dialog, which lets the grid accept
		 * taps again.
		 */
		protected void show_car(int j) {
			dialog_car = new Dialog(PicturesActivity.this, R.style.dialogcar);
			dialog_car.setContentView(R.layout.dialog_car);
			dialog_car.getWindow().setLayout(Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT);
			String sTi = String.format("%s%d_title", "car_set_", j);
			int iResTi = getResources().getIdentifier(sTi, "drawable",
					this.getPackageName());
			dialog_car.findViewById(R.id.iv_dialog_car_name).setBackgroundResource(iResTi);
			ImageView iv_car_content = (ImageView) dialog_car.findViewById(R.id.iv_dialog_car_content);
			iv_car_content.setImageBitmap(ImageTools.getCarBmp(this, j));
			String sInfo = String.format("%s%d", "car_set_info_", j);
			int iResInfo = getResources().getIdentifier(sInfo, "string",
					this.getPackageName());
			String sInfo2 = getResources().getString(iResInfo);
			TextView tv = (TextView) dialog_car.findViewById(R.id.tv_dialog_car_info);
			tv.setText(sInfo2);
			dialog_car.findViewById(R.id.iv_dialog_car_content).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sm.play(0);
					Constant.bShowing = false;
					dialog_car.cancel();
					dialog_car = null;
				}
			});
			if (dialog_car == null || dialog_car.isShowing() || isFinishing())
				return;
			dialog_car.show();
		}

		/**
		 * Dispatches the delayed messages posted from onCreate and init, so init and the tip
		 * hiding run on the thread that created the activity.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW:
						break;
				case MSG_INIT:
					init();
					break;
				case MSG_QUIT:
					break;
				case MSG_LOAD_OVER:
					Constant.t = System.currentTimeMillis();
					break;
				case MSG_TIP_DISS:
					rl_pic_tip.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};

		public AdapterView.OnItemClickListener listeners = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		};

		@Override
		protected void onResume() {
			MobclickAgent.onPageStart(mPageName); 
			MobclickAgent.onResume(this);
			// Values 0 to 4 are passed unchanged to playBg, and the returned stream id is stored
			// on the sound manager.
			switch (bgtype) {
			case 0:
				sm.iBgID = sm.playBg(0);
				break;
			case 1:
				sm.iBgID = sm.playBg(1);
				break;
			case 2:
				sm.iBgID = sm.playBg(2);
				break;
			case 3:
				sm.iBgID = sm.playBg(3);
				break;
			case 4:
				sm.iBgID = sm.playBg(4);
				break;
			default:
				break;
			}
			super.onResume();
		}
		@Override
		protected void onPause() {
			// Both sound effects and background music pause when the screen leaves the foreground.
			sm.pause();
			sm.pauseBg();
			super.onPause();
			MobclickAgent.onPageEnd(mPageName); 
			MobclickAgent.onPause(this);
		}
		
		@Override
		protected void onDestroy() {
			// Pending messages are removed so a delayed init or tip hide cannot run against the
			// fields nulled below.
			Constant.bShowing = false;
			mHandler.removeMessages(MSG_INIT);
			mHandler.removeMessages(MSG_SHOW);
			mHandler.removeMessages(MSG_QUIT);
			mHandler.removeMessages(MSG_LOAD_OVER);
			mHandler.removeMessages(MSG_TIP_DISS);
			rl_scroll = null;
			list = null;
			if (dialog_car != null)
				dialog_car.dismiss();
			dialog_car = null;
			// Swapping to an empty layout detaches the built grid and its bitmaps from the window
			// before destruction.
			setContentView(R.layout.null_layout);
			super.onDestroy();
		}

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			// Gaining focus, on first display or after a dialog closes, re-enables item taps.
			if(hasFocus){
				Constant.bShowing = false;
			}
			super.onWindowFocusChanged(hasFocus);
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Menu and search are consumed; every other key goes to the default handling.
			if (keyCode == KeyEvent.KEYCODE_MENU
					|| keyCode == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		

	}
