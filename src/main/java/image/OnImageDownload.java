/*
 * Callback that receives a downloaded bitmap with its URL and target ImageView.
 */
package image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {
	public void onDownloadSucc(Bitmap bitmap, String url,ImageView imageView);
}
