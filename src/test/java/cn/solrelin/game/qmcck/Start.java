package cn.solrelin.game.qmcck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's Run command: starts the game server stand-in (stubs/GameServer.java) before the
 * application is created, then the game
 * as a user would, with CCKApp as the application and the manifest's MAIN/LAUNCHER activity created, resumed and focused, then writes a picture of
 * that screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@BeforeClass
	public static void server() throws Exception {
		Ui.startServer();
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo main = pm.queryIntentActivities(launch, 0).get(0);
		launch.setClassName(app, main.activityInfo.name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(main.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		activity.onWindowFocusChanged(true);
		Ui.idle(3000);

		View screen = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bmp));
		File png = new File("target", "start.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(main.activityInfo.name + " is on screen: " + png.getAbsolutePath());
	}
}
