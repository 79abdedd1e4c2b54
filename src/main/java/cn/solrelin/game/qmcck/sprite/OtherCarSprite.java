/*
 * A car sprite that starts at the bottom edge of the screen at a fixed, scaled x position. It
 * rises by a scaled step of 5 units each time it is drawn, so how fast it moves depends on how
 * often draw is called.
 */
package cn.solrelin.game.qmcck.sprite;

import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.solrelin.game.qmcck.activity.GameActivity;
import cn.solrelin.game.qmcck.common.Constant;

public class OtherCarSprite {

    /**
     * The base x of 382 is scaled by screen density and horizontal scale, so the car keeps the
     * same relative position on any screen size.
     */
    private final int START_X = (int) (382 * Constant.DENSITY_DEFAULT * Constant.SCALE_X);
    public float _fY;

    private Matrix _matrix;
    private GameActivity _act;
    private int _iType;

    public OtherCarSprite(GameActivity act, int iType, int iScreenHeight) {
        _fY = iScreenHeight;
        _act = act;
        _iType = iType;
        _matrix = new Matrix();
        _matrix.postTranslate(START_X, _fY);
    }

    public void draw(Canvas canvas) {
        // _fY and the matrix are moved by the same amount, so callers can read _fY to tell where
        // the drawn bitmap is.
        _fY -= 5 * Constant.DENSITY_DEFAULT * Constant.SCALE_Y;
        _matrix.postTranslate(0, -5 * Constant.DENSITY_DEFAULT * Constant.SCALE_Y);
        canvas.drawBitmap(_act.arrOtherCar[_iType], _matrix, null);
    }
}
