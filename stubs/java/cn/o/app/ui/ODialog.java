// Stand-in for the cn.o.app UI framework's ODialog (not served by any registry).
package cn.o.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/** A dialog without a title or frame of its own: it shows just the content view it is given. */
public class ODialog extends Dialog {

	public ODialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setWindowAnimations(int resId) {
		getWindow().setWindowAnimations(resId);
	}

	public void requestLayout() {
		getWindow().getDecorView().requestLayout();
	}
}
