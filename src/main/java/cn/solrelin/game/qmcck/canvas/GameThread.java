/*
 * Runs a drawing loop that locks the SurfaceHolder canvas, has GameCanvas.onDraw paint it and
 * posts it, pacing frames to at least 20 ms each, while doOnTouch turns touch events into car
 * drags, grid snaps, bombings and guide messages. Touch handling is a DOWN, MOVE, UP sequence that
 * shares the picked car or barrier, the grip offset and the slide limits through fields. The board
 * is 7 columns wide and each cell is indexed as row * 7 + column in gameCanvas.arrStop, which
 * holds occupied cells. Results reach the UI as messages on gameCanvas.mHandler, and doOnTouch
 * holds the mHolder lock for its whole run.
 */
package cn.solrelin.game.qmcck.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.common.SoundManager;
import cn.solrelin.game.qmcck.dataitem.UndoItem;
import cn.solrelin.game.qmcck.sprite.BarrierSprite;
import cn.solrelin.game.qmcck.sprite.CarSprite;
import cn.solrelin.game.qmcck.sprite.ExplorsionSprite;

public class GameThread extends Thread {
	/**
	 * Finger position at ACTION_DOWN and at the latest ACTION_MOVE; a squared distance between
	 * them above 100 (10 pixels) counts as a drag rather than a tap.
	 */
	private float fStartX,fStartY,fEndX,fEndY;
	private float fTouchX,fTouchY;
	/**
	 * Barrier and car under the finger at the last ACTION_DOWN; both are reset on each DOWN, and
	 * at most one of them is set.
	 */
	private BarrierSprite curBar;
	private CarSprite curCar;
	/**
	 * Distance from the car's leading edge to the finger along its axis, so the car keeps the same
	 * grip point while it follows the finger.
	 */
	private float fLength;
	/**
	 * Pixel range the picked car may occupy, computed on DOWN and used to clamp it on MOVE.
	 */
	private float fBorderLeft,fBorderRight,fBorderTop,fBorderBottom; // 车的边界
	/**
	 * Volatile so that a change made through setFlag from another thread is seen by the drawing
	 * loop.
	 */
	private volatile boolean bThreadFlag;
	private SoundManager sm; 
	/**
	 * Set only on ACTION_UP when the finger travelled over 10 pixels, and reset on each DOWN.
	 */
	private boolean bMoved;
	SurfaceHolder mHolder;
	GameCanvas gameCanvas;
	
	/**
	 * Keeps the surface holder and the canvas whose onDraw and game state the thread uses; sounds
	 * come from the shared SoundManager of the canvas activity.
	 */
	public GameThread(SurfaceHolder holder, GameCanvas panel) {
		mHolder = holder;
		gameCanvas = panel;
		bThreadFlag = true;
		sm = SoundManager.getInstance(gameCanvas.act);
		bMoved = false;
	}

	/**
	 * Repeats until setFlag(false): lock, draw, pace, post.
	 */
	public void run() {
		Canvas c = null;
		while (bThreadFlag) {
			try {
				// Passing null locks the whole surface.
				c = mHolder.lockCanvas(null);
				long lBeforeDraw = System.currentTimeMillis();
				gameCanvas.onDraw(c);
				long lAfterDraw = System.currentTimeMillis();
				// Frame pacing: if drawing took 8 ms the thread sleeps 12 ms, so a frame lasts at
				// least 20 ms, about 50 frames per second at most.
				int iDuration = (int)(lAfterDraw - lBeforeDraw);
				if(iDuration < 20){
					Thread.sleep(20 - iDuration);
				}
				
			} catch (Exception e) {
				// Any exception, including an interrupted sleep, is printed and the loop goes on;
				// the finally block still posts the canvas first.
				e.printStackTrace();
				continue;
			} finally {
				// Unlocks only when the lock returned a canvas.
				if (c != null) {
					mHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}

	/**
	 * Clearing the flag stops the loop after the frame in progress.
	 */
	public void setFlag(boolean flag) {
		bThreadFlag = flag;
	}

	/**
	 * Touches are handled only while the game is running or in guide mode; the method returns true
	 * in every case.
	 */
	public boolean doOnTouch(MotionEvent event) {
		synchronized (mHolder) {
			if (GameCanvas.iGameStatus == Constant.GAME_STATUS_RUNNING || GameCanvas.iGameStatus == Constant.GAME_STATUS_GUIDE) {
				fTouchX = event.getX(); // 记录下触摸时的X坐标
				fTouchY = event.getY(); // 记录下触摸时的Y坐标
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					fStartX = event.getX(); // 记录下开始时触摸时的X坐标
					fStartY = event.getY(); // 记录下开始时触摸时的Y坐标
					fEndX = fStartX; // 记录下结束时触摸时的X坐标为起点X坐标
					fEndY = fStartY; // 记录下结束时触摸时的Y坐标为起点Y坐标
					bMoved = false;
					curCar = null;
					curBar = null;
					boolean bNormal = false;
					// The first car whose rectangle strictly contains the touch point is picked,
					// so a touch exactly on an edge picks nothing.
					for (CarSprite c : gameCanvas.arrCar) { // 判断曾点击到车上
						if (fTouchX > c._fX
								&& fTouchX < (c._fX + c._fWidth)
								&& fTouchY > c._fY
								&& fTouchY < (c._fY + c._fHight)) {
							curCar = c;
							if (c._iDirection == CarSprite.CAR_DIRECTION_X) { // Horizential
								fLength = fTouchX - c._fX;
								// Board geometry: columns start 75 scaled units from the left,
								// rows 50 from the top, and each cell is 36 units; with density
								// and scale 1 the default limits are 75 and 75 + 7 * 36 = 327.
								fBorderLeft = 75 * Constant.DENSITY_DEFAULT
										* Constant.SCALE_X; // 车在同行中向左活动的边界
								fBorderRight = 75 * Constant.DENSITY_DEFAULT
										* Constant.SCALE_X + 36
										* Constant.DENSITY_DEFAULT
										* Constant.SCALE_X * 7; // 车辆在同行中向右活动的边界
								// Scans left from the column before the car for the nearest
								// occupied cell in its row; the limit becomes that cell's right
								// edge, e.g. car at column 3 with cell row * 7 + 1 taken gives 75
								// + 2 * 36 = 147.
								for (int i = curCar._iX - 1; i >= 0; i--) {
									if (gameCanvas.arrStop.contains(curCar._iY
											* 7 + i)) {
										fBorderLeft = 75
												* Constant.DENSITY_DEFAULT
												* Constant.SCALE_X
												+ (i + 1)
												* 36
												* Constant.DENSITY_DEFAULT
												* Constant.SCALE_X; // 车在同行中向左活动的边界
										break;
									}
								}
								// Scans right from the first column past the tail; the limit
								// becomes the left edge of the first occupied cell.
								for (int i = curCar._iX + curCar._iLength; i < 7; i++) {
									if (gameCanvas.arrStop.contains(curCar._iY
											* 7 + i)) {
										fBorderRight = 75
												* Constant.DENSITY_DEFAULT
												* Constant.SCALE_X
												+ i
												* 36
												* Constant.DENSITY_DEFAULT
												* Constant.SCALE_X; // 车辆在同行中向右活动的边界
										break;
									}
								}
								// In guide mode the rectangle of the current guide step replaces
								// the grid limits, except for help 5, which keeps them.
								if (GameCanvas.iGameStatus == Constant.GAME_STATUS_GUIDE){
									if(Constant.helpID == 5){
										
									} else {
										fBorderLeft = gameCanvas.act.rects.get(Constant.iGuideStep).left;
										fBorderRight = gameCanvas.act.rects.get(Constant.iGuideStep).right;
									}
								}
							} else {
								// Vertical cars get the same scans along their column, measured
								// from the top origin.
								fLength = fTouchY - c._fY;
								fBorderTop = 50 * Constant.DENSITY_DEFAULT
										* Constant.SCALE_Y; // 车在同行中向前活动的边界
								fBorderBottom = 50 * Constant.DENSITY_DEFAULT
										* Constant.SCALE_Y + 36
										* Constant.DENSITY_DEFAULT
										* Constant.SCALE_Y * 7; // 车辆在同行中向后活动的边界
								for (int i = curCar._iY - 1; i >= 0; i--) {
									if (gameCanvas.arrStop.contains(i * 7 + curCar._iX)) {
										fBorderTop = 50
												* Constant.DENSITY_DEFAULT
												* Constant.SCALE_Y
												+ (i + 1)
												* 36
												* Constant.DENSITY_DEFAULT
												* Constant.SCALE_Y; // 车在同行中向前活动的边界
										break;
									}
								}
								for (int i = curCar._iY + curCar._iLength; i < 7; i++) {
									if (gameCanvas.arrStop.contains(i * 7 + curCar._iX)) {
										fBorderBottom = 50
												* Constant.DENSITY_DEFAULT
												* Constant.SCALE_Y
												+ i
												* 36
												* Constant.DENSITY_DEFAULT
												* Constant.SCALE_Y; // 车辆在同行中向后活动的边界
										break;
									}
								}
								if (GameCanvas.iGameStatus == Constant.GAME_STATUS_GUIDE){
									if(Constant.helpID == 5){
										
									} else {
										fBorderTop = gameCanvas.act.rects.get(Constant.iGuideStep).top;
										fBorderBottom = gameCanvas.act.rects.get(Constant.iGuideStep).bottom;
									}
								}
							}
							// Marks that a car was hit, so barriers are only tested when no car is
							// under the finger.
							bNormal = true;
							break;
						}
					}
					
					if(!bNormal){
						// A barrier is only recorded here; it is used on ACTION_UP for bombing.
						for(BarrierSprite b : gameCanvas.arrBarrier){
							if (fTouchX > b._fX
									&& fTouchX < (b._fX + b._fWidth)
									&& fTouchY > b._fY
									&& fTouchY < (b._fY + b._fHight)) {
								curBar = b;
								break;
							}
						}
					}
					// =======================================================================================
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// The latest point is kept for the tap-or-drag test on ACTION_UP.
					fEndX = event.getX(); // 记录下结束时触摸时的X坐标
					fEndY = event.getY(); // 记录下结束时触摸时的Y坐标

					// 根据触摸前后的坐标点是否相等得到触摸是等效于点击还是移动
					if (((fStartX - fEndX) * (fStartX - fEndX) + (fStartY - fEndY)
							* (fStartY - fEndY)) > 100 && gameCanvas.act.bBombing) {
						return true;
					}
					
					if(curCar == null){
						return true;
					}

						if (curCar._iDirection == CarSprite.CAR_DIRECTION_X) { // 车平行移动
							// The car follows the finger minus the grip offset and is clamped to
							// the limits set on DOWN.
							curCar._fX = (fTouchX - fLength);
							if (curCar._fX <= fBorderLeft) { // 车辆左边界越界，使车头和左边界对齐
								curCar._fX = fBorderLeft;
							} else if ((curCar._fX + curCar._fWidth) >= fBorderRight) {
								// 车辆向右越界，使车尾和右边界对齐
								curCar._fX = fBorderRight - curCar._fWidth;
							}
						} else { // 车垂直移动
							curCar._fY = (fTouchY - fLength);
							if (curCar._fY <= fBorderTop) { // 车辆前方越界，使车头和上边界对齐
								curCar._fY = fBorderTop;
							} else if ((curCar._fY + curCar._fHight) >= fBorderBottom) {
								// 车辆后方越界，使车尾和下边界对齐
								curCar._fY = fBorderBottom - curCar._fHight;
							}
						}
						// The draw matrix is updated so the next frame shows the new position.
						curCar._matrix.setTranslate(curCar._fX, curCar._fY);

					// =======================================================================================
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 根据UP和DOWN事件中记录下的坐标判断不同状态下的操作

					// 如果手指在车上移动了一定距离，则表示是移动车，否则，不动（即车本来在哪就在哪）
					if (((fStartX - fEndX) * (fStartX - fEndX) + (fStartY - fEndY)
							* (fStartY - fEndY)) > 100) {
						bMoved = true;
					}
					if(curCar != null){
					// 根据车辆所在位置计算出其应该在的位置要考虑取整
					if (curCar._iDirection == CarSprite.CAR_DIRECTION_X) {
						// fTempDestination is the pixel position of the old column, used to snap
						// back and stored for undo.
						int iTempX = curCar._iX;
						float fTempDestination = 75 * Constant.DENSITY_DEFAULT
								* Constant.SCALE_X + 36
								* Constant.DENSITY_DEFAULT * Constant.SCALE_X * iTempX;
						// Adds half a cell before integer division to round to the nearest column:
						// with factors 1, x = 130 gives (130 - 75 + 18) / 36 = 2, so the car snaps
						// to 147.
						curCar._iX = (int) ((curCar._fX - 75
								* Constant.DENSITY_DEFAULT * Constant.SCALE_X + 36
								* Constant.DENSITY_DEFAULT * Constant.SCALE_X / 2) / (36
								* Constant.DENSITY_DEFAULT * Constant.SCALE_X));
						
						if (iTempX != curCar._iX) {
							sm.play(SoundManager.SOUND_MOVE_CAR);
							// Old cells are removed before new ones are added, so cells shared by
							// both positions end up occupied, e.g. a length-2 car moving from
							// column 1 to 2 keeps column 2.
							for (int i = 0; i < curCar._iLength; i++) {
								gameCanvas.arrStop.remove(Integer
										.valueOf(curCar._iY * 7 + iTempX + i));
							}
							curCar._fX = 75 * Constant.DENSITY_DEFAULT
									* Constant.SCALE_X + 36 * Constant.DENSITY_DEFAULT
									* Constant.SCALE_X * curCar._iX;
							for (int i = 0; i < curCar._iLength; i++) {
								gameCanvas.arrStop
										.add(Integer.valueOf(curCar._iY * 7
												+ curCar._iX + i));
							}
							// A changed cell counts as one step; the step view is refreshed and an
							// undo entry records the car id, old pixel position and old index.
							gameCanvas.iStep++;
							gameCanvas.mHandler
									.sendEmptyMessage(Constant.MSG_FRESH_TVSTEP);
							UndoItem undo = new UndoItem();
							undo.setId(curCar._iID);
							undo.setDestination(fTempDestination);
							undo.setPosition(iTempX);
							gameCanvas.arrUndo.add(undo);
						} else {
							// Same cell: the car snaps back to its grid position and no step is
							// counted.
							curCar._fX = fTempDestination;
						}
					} else {
						int iTempY = curCar._iY;
						float fTempDestination = 50 * Constant.DENSITY_DEFAULT
								* Constant.SCALE_Y + 36
								* Constant.DENSITY_DEFAULT * Constant.SCALE_Y * iTempY;
						curCar._iY = (int) ((curCar._fY - 50
								* Constant.DENSITY_DEFAULT * Constant.SCALE_Y + 36
								* Constant.DENSITY_DEFAULT * Constant.SCALE_Y / 2) / (36
								* Constant.DENSITY_DEFAULT * Constant.SCALE_Y));
						if (iTempY != curCar._iY) {
							sm.play(SoundManager.SOUND_MOVE_CAR);
							for (int i = 0; i < curCar._iLength; i++) {
								gameCanvas.arrStop.remove(Integer
										.valueOf((iTempY + i) * 7 + curCar._iX));
							}
							curCar._fY = 50 * Constant.DENSITY_DEFAULT
									* Constant.SCALE_Y + 36 * Constant.DENSITY_DEFAULT
									* Constant.SCALE_Y * curCar._iY;
							for (int i = 0; i < curCar._iLength; i++) {
								gameCanvas.arrStop
										.add(Integer.valueOf((curCar._iY + i) * 7
												+ curCar._iX));
							}
							gameCanvas.iStep++;
							gameCanvas.mHandler
									.sendEmptyMessage(Constant.MSG_FRESH_TVSTEP);
							UndoItem undo = new UndoItem();
							undo.setId(curCar._iID);
							undo.setDestination(fTempDestination);
							undo.setPosition(iTempY);
							gameCanvas.arrUndo.add(undo);
						} else {
							curCar._fY = fTempDestination;
						}
					}
					curCar._matrix.setTranslate(curCar._fX, curCar._fY);

					// A tap with a bomb armed on any car but the target destroys it.
					if (!bMoved) {
						// 用户点击车尝试bomb
						if (gameCanvas.act.bBombing
								&& curCar._iID != gameCanvas.iTargetCar) {
							// 炸弹触发，炸这辆车
							float expX = curCar._fX + 36
									* Constant.DENSITY_DEFAULT * Constant.SCALE_X / 2;
							// The explosion is centred on the car's first cell.
							float expY = curCar._fY + 36
									* Constant.DENSITY_DEFAULT * Constant.SCALE_Y / 2;
							// Type 1 to 4 and the wreck bitmap are chosen by orientation and by
							// length 2 or not.
							int type = 0;
							Bitmap bmpTarget = null;
							if (curCar._iDirection == CarSprite.CAR_DIRECTION_X) {
								if (curCar._iLength == 2) {
									type = 1;
									bmpTarget = gameCanvas.act.bmpCar[0];
								} else {
									type = 2;
									bmpTarget = gameCanvas.act.bmpCar[1];
								}
							} else {
								if (curCar._iLength == 2) {
									type = 3;
									bmpTarget = gameCanvas.act.bmpCar[2];
								} else {
									type = 4;
									bmpTarget = gameCanvas.act.bmpCar[3];
								}
							}
							// 清空车所占空间
							if (curCar._iDirection == CarSprite.CAR_DIRECTION_X) {
								for (int i = 0; i < curCar._iLength; i++) {
									gameCanvas.arrStop.remove(Integer
											.valueOf(curCar._iY * 7
													+ curCar._iX + i));
								}
							} else {
								for (int i = 0; i < curCar._iLength; i++) {
									gameCanvas.arrStop.remove(Integer
											.valueOf((curCar._iY + i) * 7
													+ curCar._iX));
								}
							}
							// The car leaves the car list after its cells are freed; the bomb is
							// disarmed, the bomb count drops by one, message 995 goes to the
							// handler and an explosion sprite is started.
							gameCanvas.arrCar.remove(curCar);
							gameCanvas.act.bBombing = false;
							gameCanvas.act.app
									.setBombTimes(gameCanvas.act.app
											.getBombTimes() - 1);
							Message msg = gameCanvas.mHandler
									.obtainMessage();
							msg.what = 995;
							gameCanvas.mHandler.sendMessage(msg);
							gameCanvas.mEpSprite = new ExplorsionSprite(
									expX, expY,
									gameCanvas.act.arrExp, false, type,
									bmpTarget);
							SoundManager.getInstance(gameCanvas.act)
									.play(SoundManager.SOUND_BOMB_CAR);
						}
					}

				// 移动车结束，判断通过
				// 处理通过事件
				CarSprite targetCar = null;
				// Finds the target car by id; the pass test treats it as horizontal.
				for (CarSprite car : gameCanvas.arrCar) {
					if (car._iID == gameCanvas.iTargetCar) {
						targetCar = car;
						break;
					}
				}

				boolean bTempPass = true;
				// The level is passed when no cell from the target's tail to column 6 is occupied,
				// e.g. row 2, column 3, length 2 checks cells 19 and 20.
				for (int i = targetCar._iX + targetCar._iLength; i < 7; i++) {
					if (gameCanvas.arrStop
							.contains(targetCar._iY * 7 + i)) {
						bTempPass = false;
						break;
					}
				}
				// For helps 1, 2 and 9 a help message is sent only when the touched car's head
				// cell matches the cell expected at the current guide step, with the step in arg2.
				if (bTempPass) {
					if(Constant.helpID == 1){
						int helpID = 1;
						Message msg = gameCanvas.mHandler.obtainMessage(Constant.MSG_SHOW_HELP);
						msg.arg1 = helpID; 
						if ((curCar._iY * 7 + curCar._iX) == 31 && Constant.iGuideStep == 1){
							msg.arg2 = 1;
							gameCanvas.mHandler.sendMessage(msg);
						}
					} 	
				} else {	
					if (Constant.helpID == 1) {
						int helpID = 1;
						Message msg = gameCanvas.mHandler.obtainMessage(Constant.MSG_SHOW_HELP);
						// 发送消息“刷新helpbtn”
						msg.arg1 = helpID; //帮助方式的编号
						if (curCar._iY * 7 + curCar._iX == 37 && Constant.iGuideStep == 0) {
							msg.arg2 = 0;
							gameCanvas.mHandler.sendMessage(msg);
						}
					} else if (Constant.helpID == 2) {
						int helpID = 2;
						Message msg = gameCanvas.mHandler.obtainMessage(Constant.MSG_SHOW_HELP);
						// 发送消息“刷新helpbtn”
						msg.arg1 = helpID; //帮助方式的编号
						if (curCar._iY * 7 + curCar._iX == 46 && Constant.iGuideStep == 0) {
							msg.arg2 = 0;
							gameCanvas.mHandler.sendMessage(msg);
						} else if (curCar._iY * 7 + curCar._iX == 31 && Constant.iGuideStep == 1){
							msg.arg2 = 1;
							gameCanvas.mHandler.sendMessage(msg);
						} else if (curCar._iY * 7 + curCar._iX == 2 && Constant.iGuideStep == 2){
							msg.arg2 = 2;
							gameCanvas.mHandler.sendMessage(msg);
						} else if (curCar._iY * 7 + curCar._iX == 13 && Constant.iGuideStep == 3){
							msg.arg2 = 3;
							gameCanvas.mHandler.sendMessage(msg);
						}

					} else if (Constant.helpID == 9) {
						int helpID = 9;
						Message msg = gameCanvas.mHandler.obtainMessage(Constant.MSG_SHOW_HELP);
						// 发送消息“刷新helpbtn”
						msg.arg1 = helpID; //帮助方式的编号
						if (curCar._iY * 7 + curCar._iX == 45 && Constant.iGuideStep == 0) {
							msg.arg2 = 0;
							gameCanvas.mHandler.sendMessage(msg);
						} else if (curCar._iY * 7 + curCar._iX == 30 && Constant.iGuideStep == 1){
							msg.arg2 = 1;
							gameCanvas.mHandler.sendMessage(msg);
						} else if (curCar._iY * 7 + curCar._iX == 5 && Constant.iGuideStep == 2){
							msg.arg2 = 2;
							gameCanvas.mHandler.sendMessage(msg);
						} else if (curCar._iY * 7 + curCar._iX == 4 && Constant.iGuideStep == 3){
							msg.arg2 = 3;
							gameCanvas.mHandler.sendMessage(msg);
						}

					}
				}
				
				// On a pass, message 997 carries steps and time, the status becomes PASS, the
				// start sound's stream id is kept and the target car rotates out to the right
				// board edge; otherwise, with step limits on, reaching the limit exactly sends
				// MSG_WARN_STEP.
				if (bTempPass) {
					// 发送通关message
					Message msg = gameCanvas.mHandler.obtainMessage();
					msg.what = 997;
					msg.arg1 = gameCanvas.iStep;
					msg.arg2 = gameCanvas.act.iTimer;
					gameCanvas.mHandler.sendMessage(msg);
					// 递交一个标志，表明通过了
					GameCanvas.iGameStatus = Constant.GAME_STATUS_PASS;
					sm.iStreamID = sm.play(SoundManager.SOUND_START_CAR);
					// 将目标车的动画改为通过动画
					targetCar._iAnimation = CarSprite.CAR_ANIM_ROTATE;
					targetCar._fDestination = 75 * Constant.DENSITY_DEFAULT
							* Constant.SCALE_X + 36
							* Constant.DENSITY_DEFAULT * Constant.SCALE_X * 7;
				} else {
					// 如果没有通过，判断是否达到步数限制，如果达到，游戏结束，不达到， 游戏进行
					if ((Constant.iStepLimit - gameCanvas.iStep) == 0
							&& gameCanvas.act.bStepable) {
						// 发送失败message
						gameCanvas.mHandler.sendEmptyMessage(Constant.MSG_WARN_STEP);
					}
				}
					// The picked car is dropped once the gesture is finished.
					curCar = null;
				}
				// A tap with a bomb armed on a barrier destroys it the same way as a car, centred
				// on the barrier, with type 0 and no wreck bitmap.
				if(curBar != null && !bMoved && gameCanvas.act.bBombing) {
					 // 用户点击障碍尝试bomb
					 // 炸弹触发，炸这个障碍
					float expX = curBar._fX + curBar._fWidth / 2;
					float expY = curBar._fY + curBar._fHight / 2;
					
					 // 清空障碍所占空间
					if(curBar._iDirection == BarrierSprite.CAR_DIRECTION_X){
						 for(int i = 0; i < curBar._iLength; i ++){
							 gameCanvas.arrStop.remove(Integer.valueOf(curBar._iY * 7 + curBar._iX + i));
						 }
					 } else {
						 for(int i = 0; i < curBar._iLength; i ++){
							 gameCanvas.arrStop.remove(Integer.valueOf((curBar._iY + i) * 7 + curBar._iX));
						 }
					 }
					gameCanvas.arrBarrier.remove(curBar);
					gameCanvas.act.bBombing = false;
					gameCanvas.act.app.setBombTimes(gameCanvas.act.app
							.getBombTimes() - 1);
					Message msg = gameCanvas.mHandler.obtainMessage();
					msg.what = 995;
					gameCanvas.mHandler.sendMessage(msg);
					curBar = null; 
					gameCanvas.mEpSprite = new ExplorsionSprite(
							expX, expY, gameCanvas.act.arrExp, false,
							0, null);
					SoundManager.getInstance(gameCanvas.act).play(
							SoundManager.SOUND_BOMB_CAR);
				}
				
				// HELP模式下Touch逻辑
				if(GameCanvas.iGameStatus == Constant.GAME_STATUS_GUIDE){
					 // For helps 3, 4, 5 and 10 the guide advances when the release point lies
					 // inside the rectangle of the current step; help 3 checks steps 0, 1 and 3.
					 if(Constant.helpID == 3){
						int helpID = 3;
						Message msg = gameCanvas.mHandler.obtainMessage(Constant.MSG_SHOW_HELP);
						msg.arg1 = helpID; 
						if(gameCanvas.act.rects.get(0).contains(event.getX(), event.getY()) && Constant.iGuideStep == 0){
							msg.arg2 = 0;
							gameCanvas.mHandler.sendMessage(msg);
						} else if (gameCanvas.act.rects.get(1).contains(event.getX(), event.getY()) && Constant.iGuideStep == 1){
							msg.arg2 = 1;
							gameCanvas.mHandler.sendMessage(msg);
						} else if (gameCanvas.act.rects.get(3).contains(event.getX(), event.getY()) && Constant.iGuideStep == 3){
							msg.arg2 = 3;
							gameCanvas.mHandler.sendMessage(msg);
						}
						
						
					} else if (Constant.helpID == 4){
						int helpID = 4;
						Message msg = gameCanvas.mHandler.obtainMessage(Constant.MSG_SHOW_HELP);
						msg.arg1 = helpID; 
						if(gameCanvas.act.rects.get(0).contains(event.getX(), event.getY()) && Constant.iGuideStep == 0){
							msg.arg2 = 0;
							gameCanvas.mHandler.sendMessage(msg);
						} else if (gameCanvas.act.rects.get(1).contains(event.getX(), event.getY()) && Constant.iGuideStep == 1){
							msg.arg2 = 1;
							gameCanvas.mHandler.sendMessage(msg);
						} else if (gameCanvas.act.rects.get(2).contains(event.getX(), event.getY()) && Constant.iGuideStep == 2){
							msg.arg2 = 2;
							gameCanvas.mHandler.sendMessage(msg);
						}
						
						
					} else if (Constant.helpID == 5){
						int helpID = 5;
						Message msg = gameCanvas.mHandler.obtainMessage(Constant.MSG_SHOW_HELP);
						msg.arg1 = helpID; 
						if(gameCanvas.act.rects.get(0).contains(event.getX(), event.getY()) && Constant.iGuideStep == 0){
							msg.arg2 = 0;
							gameCanvas.mHandler.sendMessage(msg);
						} else if (gameCanvas.act.rects.get(1).contains(event.getX(), event.getY()) && Constant.iGuideStep == 1){
							msg.arg2 = 1;
							gameCanvas.mHandler.sendMessage(msg);
						}
					} else if (Constant.helpID == 10){
						int helpID = 10;
						Message msg = gameCanvas.mHandler.obtainMessage(Constant.MSG_SHOW_HELP);
						msg.arg1 = helpID; 
						if(gameCanvas.act.rects.get(0).contains(event.getX(), event.getY()) && Constant.iGuideStep == 0){
							msg.arg2 = 0;
							gameCanvas.mHandler.sendMessage(msg);
						} else if (gameCanvas.act.rects.get(1).contains(event.getX(), event.getY()) && Constant.iGuideStep == 1){
							msg.arg2 = 1;
							gameCanvas.mHandler.sendMessage(msg);
						}
					}
				}
				}
			}
			// The event is reported as consumed even when the game status ignored it.
			return true;
		}
	}
}
