/*
 * Keeps one shared SoundManager that loads four short effects into a SoundPool and five looping
 * background tracks into MediaPlayers, indexed by the SOUND_* and BG_* constants in load order.
 * Effects and music start only while the application's getMusic() is true. pauseBg and pause act
 * on the public iBgID and iStreamID fields, which callers must set, since playBg and play only
 * return ids. release frees both and clears the singleton, so the next getInstance reloads
 * everything.
 */
package cn.solrelin.game.qmcck.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import cn.solrelin.game.qmcck.CCKApp;
import cn.solrelin.game.qmcck.R;

public class SoundManager {

	private static SoundManager instance;
	private SoundPool sp;
	private int[] arrSound;
	private MediaPlayer[] mediaBg;

	private CCKApp app;

	/**
	 * 当前背景音乐ID
	 */
	public int iBgID;
	/**
	 * 音效流ID
	 */
	public int iStreamID;

	public static final int BG_MAIN = 0;
	public static final int BG_GAME_0 = 1;
	public static final int BG_GAME_1 = 2;
	public static final int BG_GAME_2 = 3;
	public static final int BG_GAME_3 = 4;

	public static final int SOUND_CLICK = 0;
	public static final int SOUND_MOVE_CAR = 1;
	public static final int SOUND_START_CAR = 2;
	public static final int SOUND_BOMB_CAR = 3;

	/**
	 * Creates the instance on the first call with that call's context; later contexts are ignored
	 * until release clears the instance.
	 */
	public static SoundManager getInstance(Context ctx) {

		if (instance == null) {
			instance = new SoundManager(ctx);
		}
		return instance;
	}

	private SoundManager(Context ctx) {

		loadResouse(ctx);
	}

	/**
	 * 加载音频资源
	 * 
	 * @param ctx
	 */
	private void loadResouse(Context ctx) {
		// The application object must be a CCKApp, or this cast throws.
		app = ((CCKApp) ctx.getApplicationContext());
		// Up to seven effects may sound at once on the music stream.
		sp = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
		int[] arrRes = { R.raw.click, R.raw.movecar, R.raw.startcar, R.raw.boom, };
		arrSound = new int[arrRes.length];
		int index = 0;
		for (int rID : arrRes) {
			arrSound[index] = sp.load(ctx, rID, 1);

			Log.v("qq", "raw---" + index);
			index++;
		}

		int[] arrBgRes = { R.raw.bg_main, R.raw.bg_game0, R.raw.bg_game1, R.raw.bg_game2, R.raw.bg_game3 };
		mediaBg = new MediaPlayer[arrBgRes.length];
		index = 0;
		for (int rID : arrBgRes) {
			// MediaPlayer.create returns null when a track can't be prepared; every later method
			// skips null players.
			mediaBg[index] = MediaPlayer.create(ctx, rID);
			if (mediaBg[index] != null) {
				mediaBg[index].setLooping(true);
			}
			Log.v("qq", "media---" + index);
			index++;
		}
	}

	/**
	 * 播放背景音乐
	 * 
	 * @param iSoundID
	 *            背景ID
	 * @return 背景ID
	 */
	public int playBg(int iSoundID) {
		// The isPlaying check keeps a repeated call from restarting a track that is already
		// running.
		if (app.getMusic() && mediaBg != null && mediaBg[iSoundID] != null && !mediaBg[iSoundID].isPlaying()) {
			mediaBg[iSoundID].start();
		}
		return iSoundID;
	}

	/**
	 * 暂停
	 */
	public void pauseBg() {

		if (mediaBg != null && mediaBg[iBgID] != null && mediaBg[iBgID].isPlaying()) {
			// A player sitting at its end is rewound first so the next start begins from the top.
			if (mediaBg[iBgID].getCurrentPosition() == mediaBg[iBgID].getDuration()) {
				mediaBg[iBgID].seekTo(0);
			}
			mediaBg[iBgID].pause();
		}
	}

	/**
	 * 播放音频
	 * 
	 * @param iSoundID
	 *            音频ID
	 * @return 播放的流ID，未播放时为0
	 */
	public int play(int iSoundID) {
		Log.v("cc", "play");
		int streamID = 0;
		if (app.getMusic()) {
			if (sp != null) {
				Log.v("cc", "play" + iSoundID);
				streamID = sp.play(arrSound[iSoundID], 1, 1, 0, 0, 1);
			}
		}

		return streamID;
	}

	/**
	 * 暂停
	 */
	public void pause() {
		if (sp != null) {
			sp.pause(iStreamID);
		}
	}

	/**
	 * 停止播放，释放资源
	 */
	public void release() {
		if (sp != null) {
			sp.release();
			sp = null;
		}
		if (mediaBg != null) {
			for (MediaPlayer media : mediaBg) {
				if (media != null) {
					media.release();
				}
			}
			mediaBg = null;
		}
		instance = null;
	}
}
