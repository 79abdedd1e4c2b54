/*
 * Builds a list of rectangles and draws a translucent black layer over everything outside them, by
 * clipping each rectangle away before filling. While bombing with both lists given, every car but
 * the target and every barrier stays uncovered; when not bombing, one full-screen rectangle is
 * used, which setRect can later shrink to a chosen cell area.
 */
package cn.solrelin.game.qmcck.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Region;

import cn.solrelin.game.qmcck.common.Constant;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class BorderSprite {
	ArrayList<RectF> rects;

	public BorderSprite() {

	}

	public BorderSprite(CopyOnWriteArrayList<CarSprite> arrCars, ArrayList<BarrierSprite> arrBarrier,
			int iTargetCar, boolean bBombing) {
		rects = new ArrayList<RectF>();
		if (bBombing) {
			if (arrCars != null && arrBarrier != null) {
				for (CarSprite carSp : arrCars) {
					// The target car gets no rectangle, so the dim layer covers it along with the
					// empty cells.
					if (carSp._iID == iTargetCar) {

					} else {
						RectF rect = new RectF(carSp._fX, carSp._fY, carSp._fX + carSp._fWidth, carSp._fY + carSp._fHight);
						rects.add(rect);
					}

				}
				for (BarrierSprite bar : arrBarrier) {
					RectF rect = new RectF(bar._fX, bar._fY, bar._fX + bar._fWidth, bar._fY + bar._fHight);
					rects.add(rect);
				}
			} else {
				RectF rect = null;
				if (arrCars != null) {
					for (CarSprite carSp : arrCars) {
						if (carSp._iID == iTargetCar) {
							rect = new RectF(carSp._fX, carSp._fY, carSp._fX + carSp._fWidth, carSp._fY
									+ carSp._fHight);
							rects.add(rect);
							break;
						}
					}
				} else {
					rect = new RectF(0, 0, 0, 0);
				}
				rects.add(rect);
			}
		} else {
			// Clipping away the whole screen leaves nothing for the fill to cover until setRect
			// changes this rectangle.
			RectF rect = new RectF(0, 0, Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT);
			rects.add(rect);
		}
	}

	/**
	 * 被汽车爆炸覆盖的边框
	 * 
	 * @param canvas
	 */
	public void draw(Canvas canvas) {
		canvas.save();

		// Each DIFFERENCE clip removes one rectangle from the drawable area; save and restore keep
		// these clips from reaching later drawing.
		for (int i = 0; i < rects.size(); i++)
			canvas.clipRect(rects.get(i), Region.Op.DIFFERENCE);
		canvas.drawColor(Color.argb(150, 0, 0, 0));
		canvas.restore();

	}

	/**
	 * 根据格数设置显示格子
	 * 
	 * @param idx
	 * @param left_top_x
	 * @param left_top_y
	 * @param right_bottom_x
	 * @param right_bottom_y
	 */
	public void setRect(int idx, float left_top_x, float left_top_y, float right_bottom_x, float right_bottom_y) {
		// Insets the rectangle by one density unit at left and top and two at right and bottom;
		// with DENSITY_DEFAULT 2, a 0 to 72 span becomes 2 to 68.
		rects.get(idx).set(left_top_x + Constant.DENSITY_DEFAULT * 1, left_top_y + Constant.DENSITY_DEFAULT * 1,
				right_bottom_x - Constant.DENSITY_DEFAULT * 2, right_bottom_y - Constant.DENSITY_DEFAULT * 2);
	}

}
