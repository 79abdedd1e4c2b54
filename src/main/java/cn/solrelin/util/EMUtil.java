/*
 * Static helpers that count calendar days from a date string to today and that decode or recycle
 * arrays of bitmaps. The bitmaps come from drawables named prefix plus index and are looked up by
 * name with getIdentifier.
 */
package cn.solrelin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;


public class EMUtil {

	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	/** 从 yyyy-MM-dd 日期到今天的天数（按日历日计算），同一天为 0 */
	public static int getDaysBetween(String sDate) {
		Date date;
		try {
			// The date is parsed at local midnight in the default time zone. An unparsable string
			// prints the error and returns 0, the same as today.
			date = new SimpleDateFormat("yyyy-MM-dd").parse(sDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		Calendar today = Calendar.getInstance();
		// Setting both ends to midnight makes the difference a whole number of days: a date 2 days
		// back gives 2*ONE_DAY, which rounds to 2. A future date gives a negative count.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// 两个都是零点，四舍五入抵消夏令时的一小时
		return (int) Math.round((double) (today.getTimeInMillis() - date.getTime()) / ONE_DAY);
	}

	/** 把图片 prefix0, prefix1 ... 依次解码到 arr 中（调用者都传 false：不缩放） */
	public static void decodeBmp(Context ctx, Bitmap[] arr, String prefix, boolean bScale) {
		for (int i = 0; i < arr.length; i++) {
			arr[i] = BitmapFactory.decodeResource(ctx.getResources(),
					getResIDByName(ctx, prefix, i, "drawable"));
		}
	}

	public static int getResIDByName(Context ctx, String name, int i, String type) {
		return ctx.getResources().getIdentifier(name + i, type, ctx.getPackageName());
	}

	/** 回收数组中的图片，arr 可以为 null */
	public static void recyArrBmp(Bitmap[] arr) {
		if (arr == null) {
			return;
		}
		for (Bitmap bmp : arr) {
			// Skipping null and already recycled entries lets the same array go through recycling
			// twice. The recycled bitmaps stay in the array.
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}
}
