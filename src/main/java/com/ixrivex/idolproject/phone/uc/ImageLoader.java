/*
 * Keeps one shared loader that decodes local images on a fixed thread pool and posts each result
 * to the main thread. Each request tags the ImageView with its path, and the bitmap is set only if
 * the tag still equals that path when the result arrives. So a view that was reused for another
 * path shows only its latest request.
 */
package com.ixrivex.idolproject.phone.uc;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ixrivex.idolproject.picture.FileUtils;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** 本地图片异步读取：threads 个线程，LIFO 先读最后请求的；读完时 ImageView 还等着这张才显示 */
public class ImageLoader {
	public enum Type {
		LIFO
	}

	private static ImageLoader instance;
	private ThreadPoolExecutor pool;
	private Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threads) {
		// Once all threads are busy, execute queues tasks through offer. Redirecting offer to
		// offerFirst makes the newest waiting task run next. The core and maximum sizes are equal,
		// so the pool size stays fixed.
		pool = new ThreadPoolExecutor(threads, threads, 0, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>() {
			@Override
			public boolean offer(Runnable task) {
				return offerFirst(task);
			}
		});
	}

	/**
	 * Only the first call creates the loader, so later calls get the same instance and their
	 * threads argument has no effect.
	 */
	public static synchronized ImageLoader getInstance(int threads, Type type) {
		if (instance == null) {
			instance = new ImageLoader(threads);
		}
		return instance;
	}

	public void loadImage(final String path, final ImageView imageView) {
		imageView.setTag(path);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				// Decoding runs on a pool thread; only setting the bitmap happens on the main
				// thread.
				final Bitmap bitmap = FileUtils.getSmallBitmap(path);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
