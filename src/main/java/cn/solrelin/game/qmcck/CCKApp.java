/*
 * Sets up game-wide state when the process starts, then serves as the store for the player's
 * progress. onCreate works out screen scale factors, loads or creates a device ID, caches car
 * bitmaps, builds the level database on one background thread, refills lives from the time that
 * has passed, and fetches account counters from a web service on a second thread. Most other
 * methods wrap one SharedPreferences file. Per-scene and per-car data are kept there as
 * comma-separated strings: getters split them and index by the scene, and setters rebuild the
 * whole string and commit right away. Many methods index by getCurScene, so setCurScene must come
 * first to target another scene.
 */
package cn.solrelin.game.qmcck;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.common.HttpUtils;
import cn.solrelin.game.qmcck.common.ImageTools;
import cn.solrelin.game.qmcck.service.DBHelper;
import cn.solrelin.util.EMUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCKApp extends Application {
	/**
	 * Name of the single preferences file that every getter and setter here reads and writes.
	 */
	private final String PREFER_FILE = "chucheku.data";
	private final String PREFER_CURLEVEL = "curlevel";
	/**
	 * Holds four comma-separated top levels, one per scene, indexed by getCurScene in getTopLevel2
	 * and setTopLevel2.
	 */
	private static final String PREFER_TOPLEVEL = "toplevel";
	private final String PREFER_CURSCENE = "curscene";
	private final String PREFER_TOPSCENE = "topscene";
	private final String PREFER_MUSIC = "music";
	private final String PREFER_LIVES = "lives";
	private final String PREFER_CURCAR = "curcar";
	private final String PREFER_PHONE_ID = "phoneid";
	/**
	 * Prefix for the key; the scene number is appended, e.g. "level_difficulty2", and the value is
	 * 50 comma-separated star counts.
	 */
	private static final String LEVEL_DIFFICULTY = "level_difficulty";
	/**
	 * Prefix for the key; the car index is appended, and the value is 20 comma-separated 0/1 card
	 * flags for that car.
	 */
	private static final String CAR_TYPE = "car_type";
	
	private final String PREFER_BEST="best";
	private final String PREFER_BEST1="best1";
	private final String PREFER_BEST2="best2";
	private final String PREFER_BEST3="best3";
	public String gBest,gBest1,gBest2,gBest3;	// 排行榜信息
	
	private final String PREFER_MARK="mark";
	private final static String PREFER_TAG_HELP = "help";
	private final static String PREFER_TAG_STEP  = "step";
	private final static String PREFER_TAG_BOMB = "bomb";
	private final static String PREFER_TAG_HOUR = "hour";
	
	private final static String PREFER_TAG_LOGIN_DATE = "login_date";
	private final static String PREFER_TAG_LOGIN_TIMES = "login_times";
	private final static String PREFER_TAG_OPEN = "open";
	private static final String PREFER_UPDATED = "updated";
	private static final String PREFER_CARDSUM = "cardsum";
	private static final String PREFER_FARESUM = "faresum";
	private static final String PREFER_CHIPSUM = "chipsum";
	private static final String PREFER_GASABLE = "gasable";
	private static final String PREFER_BOMBVISIBLE = "visible";
	private static final String PREFER_GUIDE = "guide";

	
	
	/**
	 * Opened once in onCreate; every setter shares this one editor and commits right away,
	 * including setters called from the network thread.
	 */
	private SharedPreferences spf;
	private SharedPreferences.Editor edt;
	
	public int gCurCar;
	public String gPhoneID;
	
	private DBHelper helper;
	
	/**
	 * sOpen caches the four comma-separated open flags so that getOpen can skip the preferences
	 * file; setOpen updates both copies.
	 */
	private String sLoginDate, sOpen;
	/**
	 * Count of consecutive login days, at most 5, kept between login calls.
	 */
	private int iLoginTimes;
	
	/**
	 * Must run before any getter, because spf and edt are only assigned here; the network and
	 * database threads are started but not joined.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		// The game runs in landscape, so the larger side is always treated as the width, whatever
		// orientation the metrics report.
		if(dm.heightPixels < dm.widthPixels){
			Constant.SCREEN_WIDTH = dm.widthPixels; 
			Constant.SCREEN_HEIGHT = dm.heightPixels;
		}else{
			Constant.SCREEN_WIDTH = dm.heightPixels; 
			Constant.SCREEN_HEIGHT = dm.widthPixels;
		}
		
		// Scales against a 480×320 dp base, with the width base stretched by 10/9. For example,
		// 1280×720 at density 2 gives SCALE_X = 1280/1066.67 = 1.2 and SCALE_Y = 720/640 = 1.125.
		Constant.SCALE_X = (float) Constant.SCREEN_WIDTH / (480f*dm.density*10f/9f);
		Constant.SCALE_Y = (float) Constant.SCREEN_HEIGHT / (320f*dm.density);
		
		Constant.DENSITY_DEFAULT = dm.density;
		// Local density ignores the system density and uses height alone: 720 / 320 = 2.25 on that
		// same screen.
		Constant.DENSITY_LOCAL = Constant.SCREEN_HEIGHT / 320f;
		
		Log.e("dm","SCREEN_WIDTH = "+Constant.SCREEN_WIDTH+"  SCREEN_HEIGHT = "+Constant.SCREEN_HEIGHT+"  DENSITY_DEFAULT = "+ Constant.DENSITY_DEFAULT+ "  SCALE_X = "+ Constant.SCALE_X+"  SCALE_Y = "+ Constant.SCALE_Y);
		
		spf = getApplicationContext().getSharedPreferences(PREFER_FILE, MODE_PRIVATE);
		edt = spf.edit();
		
		gCurCar = spf.getInt(PREFER_CURCAR, 0);
		// The key name is the default value, so getting it back means no ID has been stored yet
		// and one must be made.
		gPhoneID = spf.getString(PREFER_PHONE_ID, PREFER_PHONE_ID);
		
		if(gPhoneID.equals(PREFER_PHONE_ID)){
			final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

			final String tmDevice, tmSerial, androidId;
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

			// The ANDROID_ID hash forms the most significant 64 bits, and the device ID and SIM
			// serial hashes are merged into the least significant. The "" + prefixes turn a null
			// from these APIs into "null" rather than throwing.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			gPhoneID = deviceUuid.toString();

			// Stored at once so that later launches reuse the same ID instead of working it out
			// again.
			edt.putString(PREFER_PHONE_ID, gPhoneID);
			edt.commit();
		}
		Log.e("app","gPhoneID = "+gPhoneID);
		
		iLoginTimes = spf.getInt(PREFER_TAG_LOGIN_TIMES, 0);
		sLoginDate = spf.getString(PREFER_TAG_LOGIN_DATE, "0-0-0");
		// One "true"/"false" entry per scene; getOpen and setOpen need getCurScene to be between 0
		// and 3.
		sOpen = spf.getString(PREFER_TAG_OPEN, "false,false,false,false");
		
		gBest = spf.getString(PREFER_BEST,"0,");
		gBest1 = spf.getString(PREFER_BEST1,"0,");
		gBest2 = spf.getString(PREFER_BEST2,"0,");
		gBest3 = spf.getString(PREFER_BEST3, "0,");

		// Soft references let the runtime reclaim these bitmaps under memory pressure, so readers
		// of bitmap_hash must expect a null get().
		Constant.bitMap_hash = new HashMap<String, SoftReference<Bitmap>>();
		
		String sID;
		int iRes;
		// Loads drawables car_set_0 to car_set_8 and stores each as "carN", plus an icon at 70×42
		// base units times the scale factors as "icoN".
		for (int i = 0; i < 9; i++) {
			sID = String.format("%s%d", "car_set_", i);
			
			iRes= getResources().getIdentifier(sID, "drawable", getPackageName()); 
			InputStream in = getResources().openRawResource(iRes);
			Bitmap bmp= BitmapFactory.decodeStream(in);
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Constant.bitMap_hash.put("car" + i, new SoftReference<Bitmap>(bmp));
			Constant.bitMap_hash.put("ico" + i, new SoftReference<Bitmap>(ImageTools.getBitmap(bmp, (int) (70 * Constant.SCALE_X), (int) (42 * Constant.SCALE_Y))));
			bmp = null;
		}

		// Database work runs off the main thread. The helper field is assigned inside this thread,
		// so code that reads it on another thread may see it unset.
		new Thread(new Runnable() {
			public void run() {
				
				helper = new DBHelper(getApplicationContext());
								
				helper.open();
				
				// If the table exists, the rows are only logged; seeding happens just once, on the
				// first launch without a Data1 table.
				if(helper.isTableExist("Data1")){
					Log.i("vv", "table exist !!!");
					
					Cursor returnCursor;
					 returnCursor = helper.findList(true, "Data1", new String[]{"slevel","ilevel", "scars", "spositions", "itimelimit", "isteplimit", "slockcars"}, null, null, null, null, null, null);
					 
					 String[] sName = returnCursor.getColumnNames();
					 for(String string : sName){
						 Log.i("vv", "column = " + string);
					 }
					 
					 int i = 0;
					 while(returnCursor.moveToNext()){
						String slevel =  returnCursor.getString(0);
						String ilevel = returnCursor.getString(1);
						String scars = returnCursor.getString(2);
						String spositions = returnCursor.getString(3);
						Log.i("vv", i + " slevel=" + slevel + "  ilevel="+ ilevel +"  scars="+ scars +"  spositions =" +spositions); 
						i++;
					}
					returnCursor.close();
				}else {
					
					String sqlCreate = "CREATE TABLE Data1 (id integer primary key autoincrement, slevel char(16) ,ilevel integer default 0,scars varchar (200) , spositions varchar  (300) , itimelimit integer default 0 ,isteplimit integer default 0 , slockcars varchar (200) )";
					helper.execSQL(sqlCreate);
										
					// Seeds 1 × 50 × 3 = 150 rows from string resources named like map_00_07_02.
					// Each resource is split on "|": part 2 goes to ilevel, part 0 to scars and
					// part 1 to spositions.
					for( int i=0;i<1;i++){
						for( int j=0;j<50;j++){
							for( int k=0;k<3;k++){
								String sID = String.format("map_%02d_%02d_%02d", i,j,k);
								int iRes= getResources().getIdentifier(sID, "string", getPackageName()); 
								String sMap = getString(iRes); 
								
								String[] arrString= sMap.split("\\|");
								String strInsert = "INSERT INTO Data1 (slevel,ilevel,scars,spositions,itimelimit,isteplimit,slockcars) VALUES (?,?,?,?,?,?,?)";
								helper.execSQL(strInsert, new String[]{sID, arrString[2],arrString[0],arrString[1],"0","0",""});
							}
						}
					}
					Log.i("vv", "column exist - " + helper.isColumnExist("Data1", "slockcars") + " - " + helper.isColumnExist("Data1", "Data1"));
					
				}
				
				// Closing happens after either branch, so the helper is opened and closed within
				// this one thread run.
				helper.closeConnection();
			}
		}).start();
		
		// Runs on the main thread after the database thread has started; it touches only
		// preferences.
		initTime();
		
		 ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		 // The request is skipped when no network is active; the counters then keep the values
		 // stored on earlier runs.
		 if(networkInfo != null&&networkInfo.isAvailable()) {
			 
			 new Thread(new Runnable() {
					public void run() {
						
						Log.v("cc", "Req -- app = " + String.format(
								"http://service.example/index.php?do=Game.getInfo&device=%s&guild=%s&star=%s",
								gPhoneID, 0, getTotalXing()));
						
						// getData returns null on an empty response, a timeout or an I/O error,
						// which the null check below handles.
						String string = getData(String.format(
								"http://service.example/index.php?do=Game.getInfo&device=%s&guild=%s&star=%s",
								gPhoneID, 0, getTotalXing()));
						
						JSONObject jsonObject;
						if (string != null) {
							try {
								jsonObject = new JSONObject(string);
								int retcode = jsonObject.getInt("retcode");
								String retmsg = jsonObject.getString("retmsg");
								
								// A retcode of -1 means the server refused; no local counters
								// change in that case.
								if(retcode == -1) {
									Log.v("cc", "Req -- app = retcode deny ");
								} else {
									
									JSONObject jsonData = jsonObject.getJSONObject("data");
									
									JSONArray jsonArray = jsonData.getJSONArray("userItem");
									if(jsonArray != null) {
										JSONObject jObject;
										// Only the first item with category 1 and typeId 10 sets
										// the card sum. If none matches, the stored sum stays as
										// it was.
										for (int i = 0; i < jsonArray.length(); i++) {
											jObject = jsonArray.getJSONObject(i);
											int id = jObject.getInt("id");
											String device = jObject.getString("device");	// 终端唯一识别码
											int category = jObject.getInt("category");
											int typeId = jObject.getInt("typeId");
											int number = jObject.getInt("number");
											
											if (category == 1 && typeId == 10) {
												setCardSum(number);
												break;
											}
										}
									} else {
										setCardSum(0);
									}
									// The chip and mobile values from userRoulette overwrite the
									// local chip and fare sums outright, with no merging.
									JSONObject jsonMF = jsonData.getJSONObject("userRoulette");
									int chip = jsonMF.getInt("chip");
									setChipSum(chip);
									
									int mobile = jsonMF.getInt("mobile");
									setFareSum(mobile);
									
									JSONObject jsonFunc = jsonData.getJSONObject("functionOpen");
									
									int gasCard = jsonFunc.getInt("gasCard");
									// The gasable flag is only ever turned on; nothing shown here
									// clears it.
									if (gasCard == 1) {
										setGasable();
									}
									
									Constant.totalStar = jsonData.getInt("totalStar");
									// oldStar is seeded once, from the first totalStar received,
									// while it still holds -1; later responses update only
									// totalStar.
									if (Constant.oldStar == -1) {
										Constant.oldStar = Constant.totalStar;
									}
								}
							} catch (JSONException e) {
								//出错了,提示异常
								Log.v("cc", "Req -- app = JSONException ");
							}
						} else {
							Log.v("cc", "Req -- app = String = null ");
						}
					}
				}).start();
		 } else {
			 Log.v("cc", "Req -- app = Network is a SHIT");
		 }
	}
	
	public boolean getGasable() {
		return spf.getBoolean(PREFER_GASABLE, false);
	}
	
	public void setGasable() {
		edt.putBoolean(PREFER_GASABLE, true).commit();
	}
	
	public int getCardSum() {
		return spf.getInt(PREFER_CARDSUM, 0);
	}
	
	public void setCardSum(int iSum) {
		edt.putInt(PREFER_CARDSUM, iSum).commit();
	}
	
	public int getChipSum() {
		return spf.getInt(PREFER_CHIPSUM, 0);
	}
	
	public void setChipSum(int iSum) {
		edt.putInt(PREFER_CHIPSUM, iSum).commit();
	}
	
	public int getFareSum() {
		return spf.getInt(PREFER_FARESUM, 0);
	}
	
	public void setFareSum(int iSum) {
		edt.putInt(PREFER_FARESUM, iSum).commit();
	}	
	
	public boolean getOpen() {
		String[] arrOpen = sOpen.split(",");
		// Reads the flag for the current scene from the cached sOpen; Boolean.valueOf gives false
		// for any text other than "true".
		return Boolean.valueOf(arrOpen[getCurScene()]);
	}
	
	
	public void setOpen() {
		String[] arrOpen = sOpen.split(",");
		// Marks the current scene as open, then writes the rebuilt string to both the cache and
		// preferences.
		arrOpen[getCurScene()] = "true";
		sOpen = getStringFromArr(arrOpen);
		
		edt.putString(PREFER_TAG_OPEN, sOpen);
		edt.commit();
	}
	
	public boolean getMusic() {
		return spf.getBoolean(PREFER_MUSIC, true);
	}

	public void setMusic(boolean bMusic) {
		edt.putBoolean(PREFER_MUSIC, bMusic).commit();
	}

	public int login() {
		// A count of days since the stored login date, which is "0-0-0" before the first login.
		int iDuration = EMUtil.getDaysBetween(sLoginDate);
		
		// A gap of 1 day extends the streak, at most to 5; a longer gap resets it to 1; 0 or less
		// returns 0 and changes nothing.
		if (iDuration > 0) {
			if (iDuration == 1) {
				if (iLoginTimes < 5) {
					iLoginTimes++;
				}
			} else {
				iLoginTimes = 1;
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			sLoginDate = format.format(Calendar.getInstance().getTime());
			
			// The bonus equals the streak length. For example, a streak of 3 plus a login the next
			// day makes 4, so help goes up by 4.
			int iHelp = getHelpTimes() + iLoginTimes;
			
			
			// The date, the streak and the help count are committed together, so they stay in
			// step.
			SharedPreferences pref = getSharedPreferences(PREFER_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(PREFER_TAG_LOGIN_DATE, sLoginDate);
			editor.putInt(PREFER_TAG_LOGIN_TIMES, iLoginTimes);
			editor.putInt(PREFER_TAG_HELP, iHelp);
			
			editor.commit();
			
			return iLoginTimes;
		}
		
		return 0;
	}

	public int getCurScene(){
		return spf.getInt(PREFER_CURSCENE, 0);
	}
	public void setCurScene(int iScene){
		edt.putInt(PREFER_CURSCENE,iScene).commit();
	}

	public int getTopScene(){
		return spf.getInt(PREFER_TOPSCENE, 0);
	}
	public void setTopScene(int iScene){
		edt.putInt(PREFER_TOPSCENE,iScene).commit();
	}
	public int getCurLevel(){
		// The default holds four entries, so the current scene must be between 0 and 3.
		String[] arrLevel= spf.getString(PREFER_CURLEVEL,"0,0,0,0").split(",");
		return Integer.valueOf(arrLevel[getCurScene()]);
	}
	
	public int getCurLevel(int iScene){
		String[] arrLevel= spf.getString(PREFER_CURLEVEL,"0,0,0,0").split(",");
		// Same lookup as getCurLevel, but for a scene passed in rather than the current one.
		return Integer.valueOf(arrLevel[iScene]);	// 对应到关卡
	}
	
	public void setCurLevel(int iLevel){
		String[] arrLevel= spf.getString(PREFER_CURLEVEL,"0,0,0,0").split(",");
		arrLevel[getCurScene()] = ""+iLevel;
		String sNewLevel = getStringFromArr(arrLevel);
		edt.putString(PREFER_CURLEVEL, sNewLevel).commit();  
	}
	public int getTopLevel2(){
		String[] arrTop = spf.getString(PREFER_TOPLEVEL,"0,0,0,0").split(",");
		return Integer.valueOf(arrTop[getCurScene()]);
	}
	
	/**
	 * 获取最高通关卡
	 */
	public int getTopLevel(int iScene){
		
		// Gives the index of the first level with 0 stars, e.g. "3,2,0,0,..." gives 2. If every
		// level has stars, it gives the last index, 49.
		String sDiff = getDifficulty(iScene);
		Log.v("aa", "dif" + iScene + " = " + sDiff);
		String[] arrDif= sDiff.split(",");
		
		for (int i = 0; i < arrDif.length; i++) {
			if (arrDif[i].equals("0")) {
				return i;
			}
		}
		
		return arrDif.length-1;
	}
	
	
	
	public void setTopLevel2(int iLevel){
		String[] arrTop = spf.getString(PREFER_TOPLEVEL,"0,0,0,0").split(",");
		arrTop[getCurScene()] = ""+iLevel;

		String sNewLevel = getStringFromArr(arrTop);
		edt.putString(PREFER_TOPLEVEL, sNewLevel).commit();
	}
	public String getDifficulty(int iScene){
		// Seeds the scene lazily with 50 zeros, one per level, the first time it is read, so
		// callers always get a full list.
		if(spf.getString(LEVEL_DIFFICULTY+iScene, "").equals("")){
			StringBuffer sb = new StringBuffer();
			int iLevelSize = 50;
			for( int i =0;i<iLevelSize;i++){
				sb.append("0");
				if(i<iLevelSize -1)
					sb.append(",");
			}
			edt.putString(LEVEL_DIFFICULTY + iScene, sb.toString()).commit();
		}
		return spf.getString(LEVEL_DIFFICULTY + iScene, "");
	}
	
	public int getTotalXing() {
		int iTotal = 0;
		// Adds up the stars over scenes 0 to 3 and seeds any scene not yet stored; this total is
		// sent as the star parameter of the request.
		for (int i = 0; i < 4; i++) {
			String[] arrScene= getDifficulty(i).split(",");
			for (int j = 0; j < arrScene.length; j++) {
				iTotal += Integer.parseInt(arrScene[j]);
			}
		}
		return iTotal;
	}
	
	public void setDifficulty(int iScene,String sDifficuty){
		edt.putString(LEVEL_DIFFICULTY + iScene, sDifficuty).commit();
	}
	
	public String getDifficulty(){
		// Same lazy seeding as getDifficulty(int), but keyed by the current scene.
		if(spf.getString(LEVEL_DIFFICULTY+getCurScene(), "").equals("")){
			StringBuffer sb = new StringBuffer();
			int iLevelSize = 50;
			for( int i =0;i<iLevelSize;i++){
				sb.append("0");
				if(i<iLevelSize -1)
					sb.append(",");
			}
			edt.putString(LEVEL_DIFFICULTY + getCurScene(), sb.toString()).commit();
		}		
		return spf.getString(LEVEL_DIFFICULTY+getCurScene(), "");
	}
	
	public void setDifficulty(String sDifficuty){
		edt.putString(LEVEL_DIFFICULTY + getCurScene(), sDifficuty).commit();
	}
	
	public int getDifficulty(int iScene,int iLevel){
		// Seeds before indexing, so iLevel from 0 to 49 is always in range for a scene never
		// played.
		if(spf.getString(LEVEL_DIFFICULTY+iScene, "").equals("")){
			StringBuffer sb = new StringBuffer();
			int iLevelSize = 50;
			for( int i =0;i<iLevelSize;i++){
				sb.append("0");
				if(i<iLevelSize -1)
					sb.append(",");
			}
			edt.putString(LEVEL_DIFFICULTY + iScene, sb.toString()).commit();
		}		
		String[] arrDificuty = spf.getString(LEVEL_DIFFICULTY + iScene, "").split(",");
		return Integer.valueOf(arrDificuty[iLevel]);
	}
	public void setDifficulty(int iScene,int iLevel,int iDifficuty){
		// Applies no seeding, so it relies on an earlier getDifficulty call for this scene to have
		// stored the 50-entry list.
		String[] arrDif= spf.getString(LEVEL_DIFFICULTY + iScene, "").split(",");
		arrDif[iLevel] = ""+iDifficuty;
		edt.putString(LEVEL_DIFFICULTY + iScene, getStringFromArr(arrDif)).commit();
	}
	
	public void save(){
		
		// Writes the public leaderboard strings and the current car, which callers change in
		// memory and persist only through this call.
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREFER_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREFER_BEST, gBest);
		editor.putString(PREFER_BEST1, gBest1);
		editor.putString(PREFER_BEST2, gBest2);
		editor.putString(PREFER_BEST3, gBest3);
		
		editor.putInt(PREFER_CURCAR, gCurCar);
		// Writes back the help count's current value unchanged.
		editor.putInt(PREFER_TAG_HELP, getHelpTimes());
		
		editor.commit();
		
	}
	/**
	 * Joins with commas and no trailing comma: {"1","0","1"} becomes "1,0,1"; an empty array gives
	 * "".
	 */
	private String getStringFromArr(String[] arr){
		StringBuffer sb = new StringBuffer();
		int iCount = arr.length;
		
		int i= 0;
		for(String s:arr){
			sb.append(s);
			if(i<iCount-1){
				sb.append(",");
			}
			i++;
		}
		return sb.toString();
	}
	
	public boolean addCurLevel() {
		int iCurLevel = getCurLevel();
		// 49 is the last of the 50 levels; the level is not raised past it, and true signals the
		// end of the scene.
		if(iCurLevel == 49){
			return true;
		}else{
			iCurLevel ++;
			setCurLevel(iCurLevel);
			return false;
		}
	}
	
	public int getHelpTimes(){
		
		// A new player starts with 5 of each of these counters until a setter stores another
		// value.
		return spf.getInt(PREFER_TAG_HELP, 5);
	}
	
	public void setHelpTimes(int iHelp){
		edt.putInt(PREFER_TAG_HELP,iHelp).commit();
		
	}
	
	public int getStepTimes(){
		return spf.getInt(PREFER_TAG_STEP, 5);
	}
	
	public void setStepTimes(int iStep){
		edt.putInt(PREFER_TAG_STEP, iStep).commit();
	}
	
	public int getBombTimes(){
		return spf.getInt(PREFER_TAG_BOMB, 5);
	}
	
	public void setBombTimes(int iBomb){
		edt.putInt(PREFER_TAG_BOMB, iBomb).commit();
	}
	
	public int getHourTimes(){
		return spf.getInt(PREFER_TAG_HOUR, 5);
	}
	
	public void setHourTimes(int iHour){
		edt.putInt(PREFER_TAG_HOUR, iHour).commit();
	}
	
	
	public String getCollection(int iType){
		// The rebuild runs only when an empty string is stored for this type; a missing key
		// already reads as the 20-zero default.
		if(spf.getString(CAR_TYPE + iType, "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0").equals("")){
			StringBuffer sb = new StringBuffer();
			
			int iLevelSize = 20;
			for( int i =0;i<iLevelSize;i++){
				sb.append("0");
				if(i<iLevelSize - 1)
					sb.append(",");
			}
			edt.putString(CAR_TYPE + iType, sb.toString()).commit();
		}		
		return spf.getString(CAR_TYPE + iType, "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
	}
	
	public int getCollection(int iType,int iPos){	// 收集
		if( spf.getString(CAR_TYPE + iType, "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0").equals("")){
			StringBuffer sb = new StringBuffer();
			int iLevelSize = 20;
			for( int i =0;i<iLevelSize;i++){
				sb.append("0");
				if(i<iLevelSize - 1)
					sb.append(",");
			}
			edt.putString(CAR_TYPE + iType, sb.toString()).commit();
		}	
		String[] arrType = spf.getString(CAR_TYPE + iType, "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0").split(",");
		return Integer.valueOf(arrType[iPos]);
	}
	
	public void setCollection(int iType, int iPos) {
		String[] arrType = spf.getString(CAR_TYPE + iType, "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0").split(",");
		// Sets the flag at iPos, which must be between 0 and 19, to collected; setting it twice
		// has no further effect.
		arrType[iPos] = "1";
		edt.putString(CAR_TYPE + iType, getStringFromArr(arrType)).commit();
	}
	
	public boolean setCarCards(int iCar) {
		// Reset first, so bCollectAll is true only when this call collects the last missing card.
		Constant.bCollectAll = false;
		String[] arrCards = spf.getString(CAR_TYPE + iCar, "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0").split(",");
		
		ArrayList<String> tmp = new ArrayList<String>();
		for (int i = 0; i < arrCards.length; i++) {
			// Gathers the indexes of uncollected cards; a random one of them is then marked, so no
			// card is awarded twice.
			if (arrCards[i].equals("0")) {
				tmp.add(i+"");
			}
		}
		if (tmp.size() != 0) {
			if (tmp.size() == 1) {
				Constant.bCollectAll = true;
			}
			
			Random r = new Random();
			int pos = r.nextInt(tmp.size());	// 0 ~ size - 1
			int idx = Integer.valueOf(tmp.get(pos));	
			arrCards[idx] = "1";
			
			edt.putString(CAR_TYPE + iCar, getStringFromArr(arrCards)).commit();
			
			return true;
		}
		// False means every card for this car was already collected, and nothing was written.
		return false;
	}
	
	public String getCarSets() {
		StringBuffer sb = new StringBuffer();
		boolean bSet = false;
		for (int i = 0; i < 9; i++) {
			String[] arrCards = spf.getString(CAR_TYPE + i, "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0").split(",");
			
			int cnt = 0;
			for (int j = 0; j < arrCards.length; j++) {
				cnt += Integer.valueOf(arrCards[j]);
			}
			// A car counts as a full set only when all 20 flags are 1; the result lists such cars
			// in order, e.g. "0,3", or "" if there are none.
			if (cnt == 20) {
				if (bSet) {
					sb.append(",");
				}
				sb.append(i);
				bSet = true;
			}
		}
		return bSet ? sb.toString() : "";
	}
	
	public int getLives(){
		return spf.getInt(PREFER_LIVES, 5);
	}

	public void setLives(int iLives){
		edt.putInt(PREFER_LIVES, iLives).commit();
	}
	
	public boolean getGuided(int index) {
		return spf.getBoolean(PREFER_GUIDE + index, false);
	}
	
	public void setGuided(int index) {
		edt.putBoolean(PREFER_GUIDE + index, true).commit();
	}
	
	public boolean getBombVisible() {
		return spf.getBoolean(PREFER_BOMBVISIBLE, false);
	}
	
	public void setBombVisible() {
		edt.putBoolean(PREFER_BOMBVISIBLE, true).commit();
	}
	
	public void initTime() {
		// -1 marks the first run: no lives are added, and only the timestamp is set.
		long lastTime = spf.getLong(PREFER_UPDATED, -1);
		long currentTime = System.currentTimeMillis();
		long timePassed = currentTime - lastTime;
		
		int addtion = 0;
		long timeTail = 0;
		// A negative gap, when the clock has gone backward, also adds nothing, and the timestamp
		// is reset to now.
		if (lastTime != -1 && timePassed >= 0) {
			// Any gap of at least 6000000 ms gives the full 5 lives, so the four branches at or
			// above it all have the same effect.
			if (timePassed >= 31104000000L) {
				addtion = 5;
			} else if (timePassed >= 2592000000L) {
				addtion = 5;
			} else if (timePassed >= 86400000L) {
				addtion = 5;
			} else if (timePassed >= 6000000L) {	// 100分钟
				addtion = 5;
			} else {
				// One life per 1200000 ms (20 minutes). For example, a gap of 3000000 ms adds 2
				// lives and leaves a 600000 ms tail.
				long timeIntoFormat = timePassed / 1200000;
				addtion = (int) timeIntoFormat;
				timeTail = timePassed % 1200000;
			}
		}

		// The stored time is moved back by the tail, so the partial interval carries over to the
		// next check instead of being lost.
		edt.putLong(PREFER_UPDATED, currentTime - timeTail).commit();
		// Lives refill only when below 5 and are capped at 5; a total already above 5 is left
		// alone.
		if (getLives() < 5) {
			if (getLives() + addtion >= 5) {
				setLives(5);
			} else {
				setLives(getLives() + addtion);
			}
		}
	}
	
	public long getLastTime() {
		return spf.getLong(PREFER_UPDATED, -1);
	}
	
	public void setLastTime(long curTime) {
		edt.putLong(PREFER_UPDATED, curTime).commit();
	}
	
	/** 获取网络数据(json)
	 */
	private String getData(String path) {
		// Returns null for a null or empty body, and also after a caught timeout or I/O error,
		// since jsonString is still null then.
		String jsonString = null;
		
		try {
			jsonString = HttpUtils.getJsonString(path, null, HttpUtils.METHOD_GET);
			if (jsonString == null || "".equals(jsonString)) {
				return null;
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		return jsonString;
	}
}
