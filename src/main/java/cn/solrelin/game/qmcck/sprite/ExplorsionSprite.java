/*
 * Plays a time-driven explosion at a point: a fading copy of a target bitmap and up to three frame
 * animations, each advancing one frame once over 100 ms have passed since its last advance. The
 * main burst starts at once; iType 1 to 4 chain a second burst one cell right (1, 2) or below (3,
 * 4) when the first reaches frame 3, and types 2 and 4 chain a third two cells away when the
 * second reaches frame 3. drawFrame(Canvas) must be called each frame to draw and advance all of
 * them.
 */
package cn.solrelin.game.qmcck.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import cn.solrelin.game.qmcck.common.Constant;

public class ExplorsionSprite {
	private static final int FRAME_WIDTH = 50; // 每帧的宽
	private static final int FRAME_HEIGHT = 50; // 每帧的高
	private static final int ANIM_TIME = 100;
	private long mLastPlayTime = 0;
	private long mLastPlayTime1 = 0;
	private long mLastPlayTime2 = 0;
	private long mLastPlayTime3 = 0;
	private int mPlayID = 0; // 第几帧
	private int mPlayID1 = 0;
	private int mPlayID2 = 0;
	private int mPlayAlpha = 254;
	private int mFrameCount = 0; // 图片总帧数
	private Bitmap[] mFrameBitmap = null; // 帧图片集合
	private float fX0, fY0;
	private float fX, fY;
	private float fX1, fY1;
	private float fX2, fY2;
	private boolean mIsLoop = false;
	private boolean mIsEnd = true;
	private boolean mIsEnd1 = true;
	private boolean mIsEnd2 = true;
	private boolean mIsEnd3 = true;
	/**
	 * 爆炸类型，决定连带爆炸的位置
	 */
	private int iType;
	private Bitmap bmpTarget;

	/**
	 * 实例化ExplorsionSprite类并设置参数
	 * 
	 * @param x
	 *            爆竹x坐标
	 * @param y
	 *            爆竹y坐标
	 * @param frameArray
	 *            帧图片集合
	 * @param isLoop
	 *            是否循环播放帧动画
	 */
	public ExplorsionSprite(float x, float y, Bitmap[] frameArray, boolean isLoop, int iType, Bitmap target) {
		mFrameCount = frameArray.length;
		mFrameBitmap = frameArray;
		// fX0 and fY0 center a 36-unit cell on the point; fX and fY center a 50-unit frame.
		fX0 = x - Constant.DENSITY_DEFAULT * 36 * Constant.SCALE_X / 2;
		fY0 = y - Constant.DENSITY_DEFAULT * 36 * Constant.SCALE_Y / 2;
		fX = x - FRAME_WIDTH * Constant.DENSITY_DEFAULT * Constant.SCALE_X / 2;
		fY = y - FRAME_HEIGHT * Constant.DENSITY_DEFAULT * Constant.SCALE_X / 2;
		mIsLoop = isLoop;
		this.iType = iType;
		bmpTarget = target;
		// The main burst and the target fade start active; the chained bursts wait for their
		// trigger.
		mIsEnd = false;
		mIsEnd1 = true;
		mIsEnd2 = true;
		mIsEnd3 = false;
		switch (iType) {
		case 1:
			fX1 = fX + Constant.DENSITY_DEFAULT * 36 * Constant.SCALE_X;
			fY1 = fY;
			break;
		case 2:
			fX1 = fX + Constant.DENSITY_DEFAULT * 36 * Constant.SCALE_X;
			fY1 = fY;
			fX2 = fX + Constant.DENSITY_DEFAULT * 36 * Constant.SCALE_X * 2;
			fY2 = fY;
			break;
		case 3:
			fX1 = fX;
			fY1 = fY + Constant.DENSITY_DEFAULT * 36 * Constant.SCALE_X;
			break;
		case 4:
			fX1 = fX;
			fY1 = fY + Constant.DENSITY_DEFAULT * 36 * Constant.SCALE_X;
			fX2 = fX;
			fY2 = fY + Constant.DENSITY_DEFAULT * 36 * Constant.SCALE_X * 2;
			break;
		}
	}

	/**
	 * 绘制指定的帧图片
	 */
	public void drawFrame(Canvas canvas, int frameID) {
		canvas.drawBitmap(mFrameBitmap[frameID], fX, fY, null);

	}

	public void drawFrame(Canvas canvas) {
		long timeNow = System.currentTimeMillis();
		if (!mIsEnd3) {
			if (bmpTarget != null) {
				Paint paintTarget = new Paint();
				paintTarget.setAlpha(mPlayAlpha);
				canvas.drawBitmap(bmpTarget, fX0, fY0, paintTarget);
			}
			if (timeNow - mLastPlayTime3 > ANIM_TIME) {
				// Alpha drops by 60 per step, 254, 194, 134, 74, 14, then below zero, so the fade
				// ends after five steps unless looping or a burst is still running, which restarts
				// it at 254.
				mPlayAlpha -= 60;
				mLastPlayTime3 = timeNow;
				if (mPlayAlpha <= 0) {
					mIsEnd3 = true;
					if (mIsLoop || !mIsEnd1 || !mIsEnd2 || !mIsEnd) {
						mIsEnd3 = false;
						mPlayAlpha = 254;
					}
				}
			}
		}

		if (!mIsEnd) {
			canvas.drawBitmap(mFrameBitmap[mPlayID], fX, fY, null);
			// mLastPlayTime starts at 0, so the first call draws frame 0 and advances at once;
			// later frames each hold for over 100 ms.
			if (timeNow - mLastPlayTime > ANIM_TIME) {
				mPlayID++;
				mLastPlayTime = timeNow;
				if (mPlayID >= mFrameCount) {
					mIsEnd = true;
					if (mIsLoop) {
						mIsEnd = false;
						mPlayID = 0;
					}
				} else if (mPlayID == 3 && iType > 0) {
					mIsEnd1 = false;
				}
			}
		}
		if (!mIsEnd1) {
			canvas.drawBitmap(mFrameBitmap[mPlayID1], fX1, fY1, null);
			if (timeNow - mLastPlayTime1 > ANIM_TIME) {
				mPlayID1++;
				mLastPlayTime1 = timeNow;
				if (mPlayID1 >= mFrameCount) {
					mIsEnd1 = true;
					if (mIsLoop) {
						mIsEnd1 = false;
						mPlayID1 = 0;
					}
				} else if (mPlayID1 == 3 && iType % 2 == 0) {
					mIsEnd2 = false;
				}
			}
		}
		if (!mIsEnd2) {
			canvas.drawBitmap(mFrameBitmap[mPlayID2], fX2, fY2, null);
			if (timeNow - mLastPlayTime2 > ANIM_TIME) {
				mPlayID2++;
				mLastPlayTime2 = timeNow;
				if (mPlayID2 >= mFrameCount) {
					mIsEnd2 = true;
					if (mIsLoop) {
						mIsEnd2 = false;
						mPlayID2 = 0;
					}
				}
			}
		}
	}
}
