/*
 * Places one fixed obstacle on the board from its type: type 5 is a single cell, 6 and 7 span two
 * and three cells horizontally, 8 and 9 span two and three cells vertically. The constructor turns
 * the grid cell into a scaled pixel position held in a translate matrix, and draw picks the bitmap
 * from GameActivity by type.
 */
package cn.solrelin.game.qmcck.sprite;

import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.solrelin.game.qmcck.activity.GameActivity;
import cn.solrelin.game.qmcck.common.Constant;

public class BarrierSprite {
	/**
	 * 汽车移动方向，1，上下；0，左右
	 */
	public static final int CAR_DIRECTION_X = 0;
	public static final int CAR_DIRECTION_Y = 1;

	public int _iX;
	public int _iY;
	private GameActivity _act;
	private Matrix _matrix;
	public int _iDirection;
	public int _iLength;
	public float _fX;
	public float _fY;
	public float _fWidth;
	public float _fHight;
	private int _iType;
	public int _iID;

	public BarrierSprite(int iX, int iY, int iType, int iID, GameActivity act) {
		_iID = iID;
		_iType = iType;
		_iY = iY;
		switch (iType) {
		case 5:
			_iX = iX;
			_fWidth = 36.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_X;
			_fHight = 36.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_Y;
			_iDirection = CAR_DIRECTION_X;
			_iLength = 1;
			break;
		case 6:
			// For horizontal pieces the given column is the rightmost cell, so the start column
			// backs off by length minus one.
			_iX = iX - 1;
			_fWidth = 72.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_X;
			_fHight = 36.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_Y;
			_iDirection = CAR_DIRECTION_X;
			_iLength = 2;
			break;
		case 7:
			_iX = iX - 2;
			_fWidth = 108.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_X;
			_fHight = 36.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_Y;
			_iDirection = CAR_DIRECTION_X;
			_iLength = 3;
			break;
		case 8:
			_iX = iX;
			_fWidth = 36.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_X;
			_fHight = 72.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_Y;
			_iDirection = CAR_DIRECTION_Y;
			_iLength = 2;
			break;
		case 9:
			_iX = iX;
			_fWidth = 36.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_X;
			_fHight = 108.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_Y;
			_iDirection = CAR_DIRECTION_Y;
			_iLength = 3;
			break;

		default:
			break;
		}

		// The pixel origin is a fixed offset plus 36 units per cell, both scaled; column 2 gives
		// (75 + 72) times DENSITY_DEFAULT times SCALE_X.
		_fX = 75.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_X + 36.00f * Constant.DENSITY_DEFAULT
				* Constant.SCALE_X * _iX;
		_fY = 50.00f * Constant.DENSITY_DEFAULT * Constant.SCALE_Y + 36.00f * Constant.DENSITY_DEFAULT
				* Constant.SCALE_Y * _iY;

		_act = act;
		_matrix = new Matrix();
		_matrix.postTranslate(_fX, _fY);
	}

	public void draw(Canvas canvas) {
		if (_iType == 5) {
			canvas.drawBitmap(_act.bmpBAR, _matrix, null);
		} else {
			// Types 6 to 9 map to bmpBar indices 0 to 3.
			canvas.drawBitmap(_act.bmpBar[_iType - 6], _matrix, null);
		}
	}
}
