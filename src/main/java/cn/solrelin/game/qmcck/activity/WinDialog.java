/*
 * Dialog subclass that adds nothing; both constructors pass straight to Dialog's.
 */
package cn.solrelin.game.qmcck.activity;

import android.app.Dialog;
import android.content.Context;

public class WinDialog extends Dialog{

	public WinDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public WinDialog(Context context) {
		super(context);
	}
}
