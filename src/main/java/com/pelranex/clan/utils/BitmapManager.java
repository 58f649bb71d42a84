/*
 * Wraps a shared image loader and adds round cropping and PNG saving. The loader is configured
 * once: at class load from the application instance, or later from loadImage if no context was
 * available then. loadImage turns empty-path URLs into null, builds display options for each call
 * and hands the work to the loader. The round displayer calls getRoundBitmap, so loaded images and
 * direct calls are cropped the same way.
 */
package com.pelranex.clan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.pelranex.clan.ClanApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片加载(Universal Image Loader)及图片处理
 * */
public class BitmapManager {

	/** 图片加载器，第一次使用时初始化 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	/** 圆形显示 */
	private static final BitmapDisplayer ROUND_DISPLAYER = new BitmapDisplayer() {
		public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
			// The output keeps the loaded size: a 200x100 image becomes a 200x100 bitmap with a
			// 100-pixel circle in the middle and transparent sides.
			Bitmap round = getRoundBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
			imageView.setImageBitmap(round);
			return round;
		}
	};

	static {
		// 直接使用imageLoader的地方(如ZoonImageActivity)不经过loadImage，这里先用应用的Context初始化
		init(ClanApplication.getInstance());
	}

	/**
	 * 用配置初始化ImageLoader(只初始化一次)
	 */
	private static synchronized void init(Context context) {
		// Returns early once set up, so later calls do not reconfigure the loader; a null context
		// leaves it uninitialized until a later call supplies one.
		if (imageLoader.isInited() || context == null) {
			return;
		}
		// LIFO order loads the most recently requested images first, and only one decoded size per
		// image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		imageLoader.init(config);
	}

	/**
	 * 异步加载图片
	 * @param url 图片地址；以"/"或"/null"结尾(路径为空)时直接显示errorRes
	 * @param defaultRes 加载中显示的图片
	 * @param errorRes 地址为空或加载失败时显示的图片
	 * @param round 是否显示为圆形
	 */
	public static void loadImage(Context context, String url, ImageView imageView, int defaultRes, int errorRes, boolean round) {
		if (imageView == null) {
			return;
		}
		init(context);
		// A URL ending in a slash or in "/img/null" has no real path, so it becomes null and the
		// error image shows at once, without a download.
		if (url != null && (url.endsWith("/") || url.endsWith("/null"))) {
			url = null;
		}
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(drawableOrZero(context, errorRes))
				.showImageOnFail(drawableOrZero(context, errorRes))
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
		// A loading image is set only for image-type resources; a layout ID, a string ID or 0 sets
		// none.
		int stub = drawableOrZero(context, defaultRes);
		if (stub != 0) {
			builder.showStubImage(stub);
		}
		if (round) {
			builder.displayer(ROUND_DISPLAYER);
		}
		imageLoader.displayImage(url, imageView, builder.build());
	}

	/**
	 * 只接受图片资源(drawable/mipmap/color)，其它id返回0
	 */
	private static int drawableOrZero(Context context, int resId) {
		// An ID that does not exist makes getResourceTypeName throw, and that case also returns 0.
		if (resId == 0 || context == null) {
			return 0;
		}
		try {
			String type = context.getResources().getResourceTypeName(resId);
			if ("drawable".equals(type) || "mipmap".equals(type) || "color".equals(type)) {
				return resId;
			}
		} catch (Exception e) {
			// 不存在的资源
		}
		return 0;
	}

	/**
	 * 得到圆形图片
	 * @param bitmap 原图
	 * @param width 结果的宽
	 * @param height 结果的高
	 */
	public static Bitmap getRoundBitmap(Bitmap bitmap, float width, float height) {
		if (bitmap == null) {
			return null;
		}
		// Clamps to at least 1 pixel, because createBitmap rejects a zero width or height.
		int w = Math.max(1, (int) width);
		int h = Math.max(1, (int) height);
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		RectF dst = new RectF(0, 0, w, h);
		float size = Math.min(w, h);
		RectF circle = new RectF((w - size) / 2f, (h - size) / 2f, (w + size) / 2f, (h + size) / 2f);
		// The opaque circle is drawn first; SRC_IN then keeps the bitmap's pixels only where the
		// circle is.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(circle, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// 取原图中间与结果同比例的部分
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		Rect src;
		// Takes a centered crop with the output's aspect ratio: a 300x100 source drawn into
		// 100x100 gives 30000 > 10000, so sw = 100 and the crop spans x 100 to 200.
		if (bw * h > bh * w) {
			int sw = bh * w / h;
			src = new Rect((bw - sw) / 2, 0, (bw + sw) / 2, bh);
		} else {
			int sh = bw * h / w;
			src = new Rect(0, (bh - sh) / 2, bw, (bh + sh) / 2);
		}
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * 保存图片到文件(PNG)
	 */
	public static void saveImage(Context context, String path, Bitmap bitmap) {
		if (path == null || bitmap == null) {
			return;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG ignores the quality argument; an IOException is printed and not rethrown, so the
			// caller is not told the save failed.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * SD卡临时PNG文件路径
	 */
	public static String createSdTempPNG() {
		return FileUtils.createSdTempPNG();
	}
}
