/*
 * Extends the help overlay with a per-step limit that setStep derives from Constant.helpID and the
 * step number. While limited, presses go through the parent's rectangle filter. Otherwise a press
 * anywhere posts a show-help message to the supplied handler.
 */
package cn.solrelin.game.qmcck.views;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import cn.solrelin.game.qmcck.common.Constant;

import java.util.ArrayList;

public class HelpView2 extends HelpView {
    private Handler mHandler;
    /**
     * This field has no initializer, so the value set by setStep during the parent constructor is
     * kept.
     */
    private boolean bLimited;

    public HelpView2(Context context, int resId, ArrayList<RectF> rects, Handler handler) {
        super(context, resId, rects);
        this.mHandler = handler;
    }

    public void setLimited(boolean b) {
        bLimited = b;
    }

    @Override
    public void setStep(int iStep) {
        // Because && binds tighter than ||, each pairing is checked on its own. For example,
        // helpID 2 with step 3 is limited, step 4 is not, and helpID 4 is limited only at step 1.
        if (iStep == 1 && Constant.helpID == 4 || iStep == 2 && Constant.helpID == 3
                || (Constant.helpID == 5 || Constant.helpID == 10) && (iStep == 0 || iStep == 1)
                || (Constant.helpID == 2 || Constant.helpID == 9) && iStep < 4
                || Constant.helpID == 1 && iStep < 2) {
            bLimited = true;
        } else {
            bLimited = false;
        }
        super.setStep(iStep);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (bLimited) {
                return super.onTouchEvent(event);
            }
            // Otherwise a press anywhere sends Constant.MSG_SHOW_HELP with the current helpID and is
            // consumed. mHandler must be non-null here.
            Message msg = mHandler.obtainMessage(Constant.MSG_SHOW_HELP);
            msg.arg1 = Constant.helpID;
            mHandler.sendMessage(msg);

            return true;
        }
        // Moves, ups and other actions always go through the parent's rectangle filter, whatever
        // bLimited is.
        return super.onTouchEvent(event);
    }

}
