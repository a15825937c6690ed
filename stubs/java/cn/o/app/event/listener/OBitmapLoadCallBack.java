// Stand-in for the cn.o.app framework's image load callback (not served by any registry).
package cn.o.app.event.listener;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

/**
 * The callback BitmapUtils.display uses by default: a loaded picture is put on the view (an
 * ImageView's image, otherwise its background); a failed load leaves the view as it is.
 */
public class OBitmapLoadCallBack<T extends View> extends BitmapLoadCallBack<T> {

	@Override
	public void onLoadCompleted(T container, String uri, Bitmap bitmap) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
		}
	}

	@Override
	public void onLoadFailed(T container, String uri, Drawable drawable) {
	}
}
