// Stand-in for the cn.o.app framework's crop task (not served by any registry; the cropper is the device's).
package cn.o.app.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** Crops a picture to width x height with the system cropper into a new file and hands back its Uri. */
public class CropPhotoTask extends PhotoTask {

	public interface CropPhotoListener {
		void onComplete(Uri uri);
	}

	protected CropPhotoListener mListener;
	protected File mFile;

	public CropPhotoTask(Activity activity, int requestCode) {
		super(activity, requestCode);
	}

	public void setListener(CropPhotoListener listener) {
		mListener = listener;
	}

	public void cropPhoto(Uri source, int width, int height) {
		mFile = newFile("crop_");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
		startActivityForResult(intent);
	}

	@Override
	protected void onActivityResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && mListener != null) {
			mListener.onComplete(Uri.fromFile(mFile));
		}
	}
}
