/*
 * Fills a given rectangle with black at alpha 150; only the RectF constructor sets the paint and
 * rectangle that draw needs.
 */
package cn.solrelin.game.qmcck.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class CoverSprite {
	private Paint paint;
	private RectF rect;

	public CoverSprite() {

	}

	public CoverSprite(RectF rect) {
		paint = new Paint();
		paint.setARGB(150, 0, 0, 0);
		this.rect = rect;
	}

	public void draw(Canvas canvas) {
		canvas.save();
		canvas.drawRect(rect, paint);
		canvas.restore();
	}
}
