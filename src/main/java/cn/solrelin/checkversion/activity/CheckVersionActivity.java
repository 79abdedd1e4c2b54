/*
 * Shows the level layout, opens NextActivity whenever the image area is tapped, and starts a
 * CheckVersion check as soon as the activity is created.
 */
package cn.solrelin.checkversion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.solrelin.checkversion.CheckVersion;
import cn.solrelin.game.qmcck.R;

public class CheckVersionActivity extends Activity {

	private View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Every tap starts a new NextActivity, and this activity stays beneath it.
			Intent in = new Intent(CheckVersionActivity.this,
					NextActivity.class);
			startActivity(in);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level);
		
		findViewById(R.id.rlImgLayout).setOnClickListener(mClick);
		Log.v("qq", "check---");

		CheckVersion cv = new CheckVersion(this);
		cv.Check();


	}

}
