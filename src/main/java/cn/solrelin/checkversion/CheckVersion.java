/*
 * Reads this package's version code and name from PackageManager and logs them at info level.
 */
package cn.solrelin.checkversion;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/** 
 * @Description: 版本检测，没有更新服务的地址，只把已安装的版本写入日志
 */
public class CheckVersion {

	private Activity activity;

	public CheckVersion(Activity activity) {
		this.activity = activity;
	}

	public void Check() {
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			Log.i("CheckVersion", "versionCode = " + info.versionCode
					+ "  versionName = " + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, only the stack trace is printed and Check returns
			// normally.
			e.printStackTrace();
		}
	}
}
