// Stand-in for the cn.o.app framework's gallery pick task (not served by any registry; the gallery is the device's).
package cn.o.app.media;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks pictures with the system gallery. Mode 1 picks one and hands back its file path (and a
 * file Uri); mode 0 picks several and hands back the paths given before plus the picked ones,
 * each followed by a comma.
 */
public class PickPhotoTask extends PhotoTask {

	public static class PickPhotoListener {

		public void onComplete(String path) {
		}

		public void onComplete(Uri uri) {
		}
	}

	protected PickPhotoListener mListener;
	protected int mMode;
	protected String mSelected;

	public PickPhotoTask(Activity activity, int requestCode) {
		super(activity, requestCode);
	}

	public void setListener(PickPhotoListener listener) {
		mListener = listener;
	}

	public void pickPhoto() {
		pickPhoto(1, "");
	}

	public void pickPhoto(int mode, String selected) {
		mMode = mode;
		mSelected = selected == null ? "" : selected;
		Intent intent;
		if (mode == 0) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
		}
		startActivityForResult(intent);
	}

	@Override
	protected void onActivityResult(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null || mListener == null) {
			return;
		}
		if (mMode != 0) {
			String path = getPath(data.getData());
			if (path != null) {
				mListener.onComplete(path);
				mListener.onComplete(Uri.fromFile(new File(path)));
			}
			return;
		}
		StringBuilder sb = new StringBuilder(mSelected);
		ClipData clip = data.getClipData();
		int count = clip == null ? 1 : clip.getItemCount();
		for (int i = 0; i < count; i++) {
			String path = getPath(clip == null ? data.getData() : clip.getItemAt(i).getUri());
			if (path != null && !("," + sb).contains("," + path + ",")) {
				sb.append(path).append(",");
			}
		}
		mListener.onComplete(sb.toString());
	}

	/** The file path of a picked picture; content the gallery does not give as a file is copied into one. */
	protected String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = mActivity.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			// no file column: copied below
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		File file = newFile("pick_");
		try {
			InputStream in = mActivity.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return file.getPath();
		} catch (Exception e) {
			return null;
		}
	}
}
