/*
 * Each call starts its own thread. The thread derives a file name from the URL, decodes that file
 * if it exists, and otherwise downloads the bytes, writes them to the file and decodes them. Only
 * a non-null bitmap reaches the OnImageDownload callback, which runs on the activity's UI thread.
 * A failed download prints its stack trace and calls nothing.
 */
package image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches pictures on a worker thread, keeping each one as a file under external storage + dir,
 * where later calls find it without the network.
 */
public class ImageDownloader {
	public void imageDownload(final String url, final ImageView imageView, final String dir,
			final Activity activity, final OnImageDownload download) {
		new Thread(new Runnable() {
			public void run() {
				File file = new File(Environment.getExternalStorageDirectory() + dir,
						url.replaceAll("[^\\w.]", "_"));
				// A file that exists but does not decode also gives null, so it is downloaded
				// again.
				Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
				if (bitmap == null) {
					try {
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						byte[] data = com.URLData.readAll(conn.getInputStream());
						// Creates the folder on the first save.
						file.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
						// Decodes the bytes just written; if they are not a picture, the file
						// stays on storage but no callback is made.
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				final Bitmap result = bitmap;
				if (result != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							download.onDownloadSucc(result, url, imageView);
						}
					});
				}
			}
		}).start();
	}
}
