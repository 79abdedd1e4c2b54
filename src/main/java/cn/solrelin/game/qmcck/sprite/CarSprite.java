/*
 * Models one car on a seven-wide grid, turning its grid cell into scaled pixels and advancing its
 * animation each time getSprite is called. In translate mode it steps toward _fDestination; help
 * sets that destination from a solution index and records the old position in the canvas undo
 * list. Rotate mode runs a four-phase sequence of delay, slide, quarter turn and climb off the
 * top, which ends by sending MSG_FINISH_GAME to the handler.
 */
package cn.solrelin.game.qmcck.sprite;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import cn.solrelin.game.qmcck.activity.GameActivity;
import cn.solrelin.game.qmcck.canvas.GameCanvas;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.dataitem.UndoItem;

public class CarSprite {
	/**
	 * 不做任何动画
	 */
	public static final int CAR_ANIM_STOP = 0;
	/**
	 * 平移
	 */
	public static final int CAR_ANIM_TRANSLATE = 1;
	/**
	 * 旋转
	 */
	public static final int CAR_ANIM_ROTATE = 2;
	/**
	 * 汽车移动方向，1，上下；0，左右
	 */
	public static final int CAR_DIRECTION_X = 0;
	public static final int CAR_DIRECTION_Y = 1;
	/**
	 * 主车开始移动前的延迟帧数
	 */
	private final int DURATION = 50;

	public int _iX;
	public int _iY;

	private GameActivity _act;
	private GameCanvas mCanvas;

	public Matrix _matrix;
	public int _iDirection;
	public int _iLength;
	public float _fX;
	public float _fY;
	public float _fWidth;
	public float _fHight;
	private int _iType;
	private Handler _mHandler;
	/**
	 * 已延迟的帧数
	 */
	private int _iDuration;
	/**
	 * 汽车动画， 0停止，1平移，2旋转
	 */
	public int _iAnimation;
	/**
	 * 当前汽车id
	 */
	public int _iID;
	/**
	 * 汽车爆炸状态
	 */
	private int iState;
	/**
	 * 移动目标
	 */
	public float _fDestination;
	/**
	 * 旋转角度
	 */
	private float _fDegrees;

	public CarSprite(int iX, int iY, int iType, int iID, Handler handler, GameActivity act, GameCanvas canvas) {

		_iDuration = 0;
		_iAnimation = CAR_ANIM_STOP;
		iState = 0;
		_iID = iID;
		_iY = iY;
		_iType = iType;
		_mHandler = handler;
		mCanvas = canvas;
		_act = act;
		switch (iType) {
		case 0: // 主车
			// Horizontal cars are given by their rightmost cell, so the start column moves back by
			// length minus one; vertical cars keep the given row as their top.
			_iX = iX - 1;
			_fWidth = 72.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_X;
			_fHight = 36.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_Y;
			_iDirection = CAR_DIRECTION_X;
			_iLength = 2;
			break;
		case 1:
			_iX = iX - 1;
			_fWidth = 72.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_X;
			_fHight = 36.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_Y;
			_iDirection = CAR_DIRECTION_X;
			_iLength = 2;
			break;
		case 2:
			_iX = iX - 2;
			_fWidth = 108.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_X;
			_fHight = 36.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_Y;
			_iDirection = CAR_DIRECTION_X;
			_iLength = 3;
			break;
		case 3:
			_iX = iX;
			_fWidth = 36.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_X;
			_fHight = 72.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_Y;
			_iDirection = CAR_DIRECTION_Y;
			_iLength = 2;
			break;
		case 4:
			_iX = iX;
			_fWidth = 36.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_X;
			_fHight = 108.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_Y;
			_iDirection = CAR_DIRECTION_Y;
			_iLength = 3;
			break;

		default:
			break;
		}

		_fX = 75.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_X + 36.00f * Constant.DENSITY_DEFAULT
				* Constant.SCALE_X * _iX;
		_fY = 50.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_Y + 36.00f * Constant.DENSITY_DEFAULT
				* Constant.SCALE_Y * _iY;

		_matrix = new Matrix();
		_matrix.postTranslate(_fX, _fY);
	}

	/**
	 * 汽车平移移动到_fDestination位置，到达时停止移动，如果游戏状态为解法状态，播放下一步解法帮助
	 * 
	 * @return 当前汽车sprite
	 */
	public Bitmap getSprite() {

		// Each call moves 5 scaled units and snaps onto the destination once it is passed, so a
		// 72-unit trip takes 15 calls, the last one clamped.
		if (_iAnimation == CAR_ANIM_TRANSLATE) { // 移动
			if (_iDirection == CAR_DIRECTION_X) { // 方向从左到右，或从右到左
				if (_fX > _fDestination) {
					_fX -= 5.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_X;
					if (_fX <= _fDestination) {
						_fX = _fDestination;
						_iAnimation = CAR_ANIM_STOP;
						if (GameCanvas.iGameStatus == Constant.GAME_STATUS_HELP_PLAYING) {
							mCanvas.playHelp(true);
						}
					}
				} else if (_fX < _fDestination) {
					_fX += 5.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_X;
					if (_fX >= _fDestination) {
						_fX = _fDestination;
						_iAnimation = CAR_ANIM_STOP;
						if (GameCanvas.iGameStatus == Constant.GAME_STATUS_HELP_PLAYING) {
							mCanvas.playHelp(true);
						}
					}
				}
			} else {
				if (_fY > _fDestination) {
					_fY -= 5.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_Y;
					if (_fY <= _fDestination) {
						_fY = _fDestination;
						_iAnimation = CAR_ANIM_STOP;
						if (GameCanvas.iGameStatus == Constant.GAME_STATUS_HELP_PLAYING) {
							mCanvas.playHelp(true);
						}
					}
				} else if (_fY < _fDestination) {
					_fY += 5.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_Y;
					if (_fY >= _fDestination) {
						_fY = _fDestination;
						_iAnimation = CAR_ANIM_STOP;
						if (GameCanvas.iGameStatus == Constant.GAME_STATUS_HELP_PLAYING) {
							mCanvas.playHelp(true);
						}
					}
				}
			}
			// setTranslate replaces the whole matrix, so no earlier rotation carries over.
			_matrix.setTranslate(_fX, _fY);
		} else if (_iAnimation == CAR_ANIM_ROTATE) { // 爆炸
			/* 主车延迟 */
			if (iState == 0) {
				// Waits DURATION calls, then slides right 5 units per call until reaching
				// _fDestination.
				if (_iDuration < DURATION) {
					_iDuration++;
				} else if (_iDuration == DURATION) {
					_fX += 5.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_X;
					if (_fX >= _fDestination) {
						_fX = _fDestination;
						iState = 1;
					}
				}
				_matrix.setTranslate(_fX, _fY);

			}
			/* 开始旋转 */
			else if (iState == 1) {
				// Turns 5 degrees and moves right 3 units per call, so the quarter turn to -90
				// takes 18 calls.
				_fDegrees -= 5;
				_fX += 3 * Constant.DENSITY_DEFAULT * Constant.SCALE_X;
				if (_fDegrees <= -90) {
					_fDegrees = -90f;
					iState = 2;
				}
				_matrix.setTranslate(_fX, _fY);// 平移
				_matrix.postRotate(_fDegrees, _fX, _fY);
			}
			/* 爆竹炸飞 */
			else {
				// Climbs 5 units per call while held at -90 degrees; at the top edge the animation
				// stops and the handler is told the game is finished.
				_fY -= 5.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_Y;
				if (_fY <= 0) {
					_fY = 0;
					_iAnimation = CAR_ANIM_STOP;
					_mHandler.sendEmptyMessage(Constant.MSG_FINISH_GAME);
				}
				_matrix.setTranslate(_fX, _fY);// 平移
				_matrix.postRotate(-90f, _fX, _fY);

			}
		}
		// Type 0 uses bmpMyCar; types 1 to 4 map to bmpCar indices 0 to 3.
		return _iType == 0 ? _act.bmpMyCar : _act.bmpCar[_iType - 1];
	}

	/**
	 * 汽车按解法移动
	 * 
	 * @param index
	 *            字符串的代表位置
	 */
	public void help(int index) {
		// The index is a cell in a row-major grid seven wide: column is index % 7, row is index /
		// 7.
		_iAnimation = CAR_ANIM_TRANSLATE;
		// The undo item captures the pixel position and grid cell from before this move.
		UndoItem undoItem = new UndoItem();
		undoItem.setId(_iID);
		if (_iDirection == CAR_DIRECTION_X) {
			undoItem.setDestination(_fX);
			undoItem.setPosition(_iX);
			if (_iType == 0 || _iType == 1) {
				// Horizontal targets name the car's rightmost cell; index 17 gives column 3, so a
				// two-cell car starts at 2 and a three-cell car at 1.
				_iX = index % 7 - 1;
			} else {
				_iX = index % 7 - 2;
			}
			_fDestination = 75.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_X + 36.00f * Constant.DENSITY_DEFAULT
					* Constant.SCALE_X * _iX;
		} else {
			undoItem.setDestination(_fY);
			undoItem.setPosition(_iY);
			// Vertical targets name the top cell; index 17 gives row 2.
			_iY = index / 7;
			_fDestination = 50.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_Y + 36.00f * Constant.DENSITY_DEFAULT
					* Constant.SCALE_Y * _iY;
		}
		mCanvas.arrUndo.add(undoItem);

	}
}
