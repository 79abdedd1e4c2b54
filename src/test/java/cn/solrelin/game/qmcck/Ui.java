package cn.solrelin.game.qmcck;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** Test helper: a finger tap on a view, time passing on the main looper, and waiting for threads. */
public final class Ui {

	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	public static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Starts the game server stand-in (stubs/GameServer.java, in the default package). */
	public static void startServer() throws Exception {
		Class.forName("GameServer").getMethod("start").invoke(null);
	}

	/** Waits for CCKApp's start-up threads: the server sync and the level table. */
	public static void joinStartUp() throws InterruptedException {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement f : t.getValue())
				if (f.getClassName().startsWith(CCKApp.class.getName() + "$"))
					t.getKey().join(10000);
	}

	/** Runs r, then waits for the threads it started. */
	public static void joinNew(Runnable r) throws InterruptedException {
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		r.run();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t))
				t.join(10000);
	}
}
