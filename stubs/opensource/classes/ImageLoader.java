/*
 * Stand-in for the open-source ImageLoader helper the app carried: it shows the picture at a URL
 * in an ImageView, downloading it off the UI thread. Only the members the app uses are here.
 */
package opensource.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

	/**
	 * Nothing is cached here, so every call downloads again; the common open-source ImageLoader
	 * keeps memory and file caches.
	 */
	public ImageLoader(Context context) {
	}

	/**
	 * Loads the picture in the background and sets it on the view on the UI thread. A null or
	 * failing URL leaves the view as it was.
	 */
	public void DisplayImage(String url, final ImageView imageView) {
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				return getBitmap(params[0]);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	/**
	 * Downloads and decodes the picture at the URL; null on any failure.
	 */
	public static Bitmap getBitmap(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
