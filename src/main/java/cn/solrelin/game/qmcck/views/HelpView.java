/*
 * A full-screen overlay that dims everything except one highlighted rectangle, the one for the
 * current help step. setStep chooses which entry of rects is shown and makes the overlay visible.
 * Touches outside that rectangle are consumed so nothing beneath receives them. Touches inside it
 * get the normal View handling.
 */
package cn.solrelin.game.qmcck.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * @Title: 协助玩家进行操作的明罩
 * 
 */
public class HelpView extends View {

    private ArrayList<RectF> rects;
    int handX, handY;
    int helpTextX, helpTextY;
    int[] helpX;
    int[] helpY;

    Bitmap bmpHand;
    Paint mPaint;
    public boolean visible;
    DisplayMetrics dm;
    int iStep;

    public HelpView(Context context, final AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
    }

    public HelpView(Context context, int bmpId, ArrayList<RectF> rects) {
        super(context);
        this.rects = rects;
        mPaint = new Paint();
        // setStep is called from the constructor. A subclass override therefore runs before the
        // subclass constructor body.
        setStep(0);
        visible = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (visible) {
            canvas.save();
            // DIFFERENCE clips out the step's rectangle, so the half-transparent black fill (alpha
            // 127) covers the rest of the screen. save and restore keep this clip from affecting
            // later drawing, and iStep must be a valid index into rects.
            canvas.clipRect(rects.get(iStep), Region.Op.DIFFERENCE);
            canvas.drawColor(Color.argb(127, 0, 0, 0));
            canvas.restore();
        }
    }

    public void setStep(int iStep) {
        this.iStep = iStep;
        visible = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For down, move and up, a point inside the current rectangle is handed to the default
        // View handling. A point outside it returns true, which swallows the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (rects.get(iStep).contains(event.getX(), event.getY())) {
                return super.onTouchEvent(event);
            }
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (rects.get(iStep).contains(event.getX(), event.getY())) {
                return super.onTouchEvent(event);
            }
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (rects.get(iStep).contains(event.getX(), event.getY())) {
                return super.onTouchEvent(event);
            }
            return true;
        }
        // Any other action, such as a cancel, takes the default handling without the rectangle
        // check.
        return super.onTouchEvent(event);
    }

}
