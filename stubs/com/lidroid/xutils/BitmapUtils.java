// Small working replacement of xUtils' BitmapUtils (not served by any registry): display() loads a local file
// path or an http URL off the main thread and sets the decoded bitmap on the view. No disk cache is kept.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}

	/**
	 * diskCachePath is ignored here; xUtils keeps its disk cache under it.
	 */
	public BitmapUtils(Context context, String diskCachePath) {
	}

	public void display(final ImageView view, final String uri) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = uri.startsWith("http") ? new URL(uri).openStream() : new FileInputStream(uri)) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					final Bitmap bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
					if (bitmap != null) {
						view.post(new Runnable() {
							@Override
							public void run() {
								view.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					System.out.println("BitmapUtils: " + uri + " " + e);
				}
			}
		}).start();
	}
}
