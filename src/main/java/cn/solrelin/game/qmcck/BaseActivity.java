/*
 * Reports each resume and pause to MobileAgent, after the framework's own handling.
 */
package cn.solrelin.game.qmcck;

import android.app.Activity;

import com.chinaMobile.MobileAgent;

public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobileAgent.onResume(BaseActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileAgent.onPause(BaseActivity.this);
	}

}
