/*
 * Draws one bitmap stretched to fill the whole screen.
 */
package cn.solrelin.game.qmcck.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import cn.solrelin.game.qmcck.common.Constant;

public class StaticSprite {

    private RectF rectF;
    private Bitmap bmp;

    public StaticSprite(float x, float y, Bitmap bmp) {
        this.bmp = bmp;
        // Uses the screen size from Constant at the moment of construction, so the bitmap is
        // scaled to exactly that rectangle.
        rectF = new RectF(0, 0, Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT);
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bmp, null, rectF, null);
    }

}
