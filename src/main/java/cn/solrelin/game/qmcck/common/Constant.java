/*
 * Holds app-wide constants and mutable static state for the game: time spans in milliseconds,
 * board and level sizes, game-status and Handler message codes, URL templates for String.format,
 * the parallel payment tables read by PayUtil, and runtime flags, screen metrics and a bitmap
 * cache. Nothing here is instance state. The non-final fields are public statics, so any class can
 * change them, and their values last for the life of the process. ROOT_FOLDER is resolved once,
 * when the class is first loaded.
 */
package cn.solrelin.game.qmcck.common;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @ClassName: Constant
 * @Description: 保存常量
 * 
 */
public class Constant {
	/** 各种预设的常量 */
	public static float DENSITY_LOCAL;
	public static float DENSITY_DEFAULT;
	public static final long ONE_MINUTE = 1000 * 60;// 一分钟
	public static final long ONE_HOUR = 1000 * 60 * 60;// 一小时
	public static final long ONE_DAY = 1000 * 60 * 60 * 24;// 1天
	/**
	 * The long literal 1000L is needed because 30 days is 2,592,000,000 ms, more than int's
	 * maximum of 2,147,483,647; int arithmetic would overflow before widening.
	 */
	public static final long ONE_MONTH = 1000L * 60 * 60 * 24 * 30;// 一个月
	/**
	 * A year here is counted as 360 days, i.e. 12 of the 30-day months above, not 365.
	 */
	public static final long ONE_YEAR = 1000L * 60 * 60 * 24 * 360;// 一年

	public static final int SCENE_ICLICKABLE = 0;
	public static final int SCENE_IMOVE = 2;
	public static final int SCENE_SIZE = 4;
	public static final int TOTAL_PIECES = 9; // 关卡块数总数
	/** 大关卡的关数 */
	public static final int LEVEL_SIZE = 10;
	/** 总共的大关数 */
	public static final int TOTAL_LEVEL = 50;
	/** 无关 免费 主题？ 场景？ */
	public static final int ANIM_NO = 0, ANIM_LEVEL = 1, ANIM_THEME = 2, ANIM_SCENE = 3, FREE_LEVEL = 5;

	/**
	 * The game-status codes 0 to 6 are distinct, so one int can hold exactly one of these states.
	 */
	public static final int GAME_STATUS_RUNNING = 0;
	public static final int GAME_STATUS_PASS = 1;
	public static final int GAME_STATUS_HELP = 2;
	public static final int GAME_STATUS_HELP_PLAYING = 3;
	public static final int GAME_STATUS_PAUSE = 4;
	public static final int GAME_STATUS_LOSE = 5;
	public static final int GAME_STATUS_GUIDE = 6;

	/** cell的宽度,36 */
	public static final int WIDTH_GRID = 36;
	public static final int LAYOUT_MARGIN_TOP = 50;
	public static final int LAYOUT_MARGIN_LEFT = 75;
	/** 游戏中cell 7x7 */
	public static final int NUM_X = 7;
	public static final int NUM_Y = 7;
	public static final int LOADING_DELAYED = 2000;// loading时间

	public static final int TOTAL_TYPES = 10;// 给的帮助类型的种类数10（随机数字1~9）
	public static final int TOTAL_SCENE = 4;// 场景的种类4
	public static final int TOTAL_PARTS = 20;// 代表类型的碎片的总数(总天数)
	public static final int REWARD_MAX_DAY = 5;// 代表外链的总天数
	// 领奖机器 的位置权重
	public static final int[] card_weights = new int[] { 9, 8, 7, 7, 5, 4, 3,
			2, 2, 8, 9 };
	/**
	 * Holds twenty comma-separated zeros, the same count as TOTAL_PARTS and as NUMBER_OF_ROW times
	 * NUMBER_OF_COLUMN (5 x 4 = 20).
	 */
	public static final String DEFAULT_VALUE = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
	public static final int NUMBER_OF_ROW = 5;// 5行
	public static final int NUMBER_OF_COLUMN = 4;// 4列

	/**
	 * Message codes are used as Handler "what" values, so each must stay unique among the codes
	 * one handler receives.
	 */
	public static final int MSG_FRESH_HELPS = 990;
	public static final int MSG_FRESH_STEPS = 989;// 更新步数
	public static final int MSG_FRESH_HOURS = 988;// 更新小时
	public static final int MSG_CLOSE_SHOP = 991;// 关闭商店
	public static final int MSG_LOSE_STEP = 992; // gameover 失败
	public static final int MSG_WARN_STEP = 993; // warn play it
	public static final int MSG_FRESH_BOMBS = 995; // 更新炸弹
	public static final int MSG_FRESH_LIVES = 994; // un lock lives and
													// time
	public static final int MSG_DIALOG_DISS = 996; // diss dialog
	public static final int MSG_MONITOR_END = 997;// 关闭监控
	public static final int MSG_MONITOR_WRITE = 998;// 填写监控结果
	public static final int MSG_MONITOR_START = 999; // 启动监控
	public static final int MSG_FINISH_GAME = 1002; // close activity
	public static final int MSG_ADD_GASCARD = 1077;
	public static final int MSG_REFRESH_HELP_STEP = 1005;
	public static final int MSG_GUIDE_29_TAILE = 1063; // 引导提示 29 拼图
	public static final int MSG_FRESH_TVSTEP = 1042;
	public static final int MSG_SHOW_HELP = 1043;

	/** 引导步数 **/
	public static final int MSG_GUIDE_ZHUAN = 10017;
	public static final int MSG_GUIDE_FIVE = 10018;
	public static final int MSG_GUIDE_OVER = 10019;
	public static final int MSG_GUIDE_LING = 10022;
	public static final int MSG_GUIDE_QUIT = 10023;

	public static final int TAG_SHOP = 250;
	public static final int TAG_CAR_GRID = 300;

	/** 播放视频的名字 */
	public static final String VIDEO_NAME = "bmw.mp4";
	/** 获取七码彩金币气泡数目的地址 */
	public static final String URL_CHECK_CARD = "http://game.example/index.php?do=Game.getInfo&device=%s&guild=%s&star=%s";
	/** 抽奖的地址 */
	public static final String URL_LOTTERY = "http://game.example/index.php?do=Game.unblockRoulette&device=%s&number=%s&clientTime=%s&single=%s";
	/** 模拟限时消除的地址 */
	public static final String URL_BAT = "http://game.example/index.php?do=Game.unblockClearanceDrawing&device=%s&isWin=1&sceneId=%d&pass=%d&difficulty=%d";;
	/** 购买体力地址 */
	public static final String URL_BUY_LIBAO = "http://game.example/index.php?do=Tool.addItem&category=1&typeId=10&number=%d&device=%s";

	/**
	 * UNICOM_STRING, PRO_ID, PAY_RMB and PAY_CODE are parallel six-entry tables indexed by the
	 * same pay index in PayUtil.showPayDialog; entries 2 to 5 share one product id, price and
	 * code, and all four must stay the same length and order.
	 */
	public static final String[] UNICOM_STRING = { "购买体力", "礼包", "过关道具",
			"过关道具", "过关道具", "过关道具" };
	/** 道具value */
	public static final int[] PRO_ID = { 71001, 71003, 71002, 71002, 71002,
			71002 };// 交易代码
	public static final int[] PAY_RMB = { 400, 600, 200, 200, 200, 200 };
	public static final String[] PAY_CODE = { "30000830499701",
			"30000830499703", "30000830499702", "30000830499702",
			"30000830499702", "30000830499702" };

	/**
	 * 金币兑换
	 */
	public static int ADD_STEP = 10;
	/**
	 * These are public non-final statics, so their values can be changed at runtime and the new
	 * values are seen everywhere.
	 */
	public static int ADD_TIME = 15;
	/** 时间限制 */
	public static int iTimeLimit = 100;
	/** 步数限制 */
	public static int iStepLimit = 100;

	/**
	 * Evaluated in the static initializer, so the external storage path is read once, when
	 * Constant is first used, and is not updated afterwards.
	 */
	public static final String ROOT_FOLDER = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "solrelin" + File.separator + "unblockbmw";
	/**
	 * Format template that takes exactly six integer arguments, joined by hyphens.
	 */
	public static final String FORMATER = "%d-%d-%d-%d-%d-%d";
	/**
	 * As a compile-time constant, any branch guarded by this flag is fixed when the code is built,
	 * not at runtime.
	 */
	public static final boolean bTestMode = false;// 测试模式 true 开启一切选项
													// ；false 关闭一切选项

	// 游戏状态
	public static boolean bShowing = false;
	public static boolean bPicing = false;

	public static boolean bLeveling = false;
	public static boolean bGameing = false;

	/* 存放篮子里面的三个关卡小图的保存关卡名称的数据结构 */
	public static ArrayList<String> mList = new ArrayList<String>();

	/* 保存帮助的种类(1到10的随机数，总共有10中帮助，其中1到9为数独，10为消除所有小球) */
	public static int helpID = 0;

	/**
	 * The game-state flags and counters below are shared process-wide mutable fields, initialized
	 * here and changed only by assignments in other classes.
	 */
	public static int iGuideStep = 0;
	public static boolean bDialoging = false;
	public static boolean bNexting = false;
	public static boolean bClearace = false;
	public static boolean bInterrupted = false;
	public static boolean bWon = false;
	public static boolean bCollectAll = false;

	/** 方块加载过的标志，如果加载过,则不再加载,只需赋值给holder */
	public static HashMap<String, SoftReference<Bitmap>> bitMap_hash = null;

	/** 屏幕的长度宽度*/
	public static int SCREEN_WIDTH, SCREEN_HEIGHT;
	/** 屏幕和标准屏的缩放值 */
	public static float SCALE_X, SCALE_Y;

	/** 当前关卡状态（1：通过） */
	public static int iTopLevel = 0;
	/**
	 * Each cache value is a SoftReference, so the garbage collector may clear a bitmap under
	 * memory pressure and a lookup can return a reference whose get() is null; the map itself is
	 * null until it is assigned.
	 */
	public static long t;

	public static int totalStar = -1, oldStar = -1;

}
