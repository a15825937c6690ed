// Stand-in for the cn.o.app framework's camera task (not served by any registry; the camera is the device's).
package cn.o.app.media;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** Takes a photo with the system camera into a new file and hands back that file's Uri. */
public class TakePhotoTask extends PhotoTask {

	public interface TakePhotoListener {
		void onComplete(Uri uri);
	}

	protected TakePhotoListener mListener;
	protected File mFile;

	public TakePhotoTask(Activity activity, int requestCode) {
		super(activity, requestCode);
	}

	public void setListener(TakePhotoListener listener) {
		mListener = listener;
	}

	public void takePhoto() {
		mFile = newFile("photo_");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri output = Uri.fromFile(mFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// the camera may write to the file
		intent.setClipData(ClipData.newRawUri("", output));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent);
	}

	@Override
	protected void onActivityResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && mListener != null) {
			mListener.onComplete(Uri.fromFile(mFile));
		}
	}
}
