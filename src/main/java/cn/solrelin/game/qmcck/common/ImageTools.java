/*
 * Decodes car-set images by number from drawables named car_set_<i>. Results are cached in
 * Constant.bitMap_hash as soft references, keyed car<i> for the full image and ico<i> for a copy
 * scaled to 70x42 times SCALE_X and SCALE_Y. getCache treats a cleared or recycled entry as
 * missing, so either getter then decodes and stores the image again.
 */
package cn.solrelin.game.qmcck.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;

/** 
 * @Description: 车型图片工具类，缓存在 Constant.bitMap_hash 中的图片被回收后重新解码
 */
public class ImageTools {

	/** 返回缩放到 w x h 的新图片，从不返回 src 本身 */
	public static Bitmap getBitmap(Bitmap src, int w, int h) {
		Bitmap bmp = Bitmap.createScaledBitmap(src, w, h, true);
		// createScaledBitmap returns src itself when the size already matches. The copy keeps the
		// icon alive after getIcoBmp recycles src.
		if (bmp == src) {
			bmp = src.copy(src.getConfig(), false);
		}
		return bmp;
	}

	public static Bitmap getIcoBmp(Context ctx, int i) {
		Bitmap bmp = getCache("ico" + i);
		if (bmp == null) {
			Bitmap src = decodeCarSet(ctx, i);
			bmp = getBitmap(src, (int) (70 * Constant.SCALE_X), (int) (42 * Constant.SCALE_Y));
			src.recycle();
			Constant.bitMap_hash.put("ico" + i, new SoftReference<Bitmap>(bmp));
		}
		return bmp;
	}

	public static Bitmap getCarBmp(Context ctx, int i) {
		Bitmap bmp = getCache("car" + i);
		if (bmp == null) {
			bmp = decodeCarSet(ctx, i);
			Constant.bitMap_hash.put("car" + i, new SoftReference<Bitmap>(bmp));
		}
		return bmp;
	}

	private static Bitmap getCache(String key) {
		SoftReference<Bitmap> ref = Constant.bitMap_hash.get(key);
		Bitmap bmp = ref == null ? null : ref.get();
		if (bmp == null || bmp.isRecycled()) {
			return null;
		}
		return bmp;
	}

	private static Bitmap decodeCarSet(Context ctx, int i) {
		int iRes = ctx.getResources().getIdentifier("car_set_" + i, "drawable", ctx.getPackageName());
		return BitmapFactory.decodeStream(ctx.getResources().openRawResource(iRes));
	}
}
