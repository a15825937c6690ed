// Stand-in for the cn.o.app UI framework's OProvincePicker (not served by any registry; it carries
// no list of regions, so the three parts are typed in).
package cn.o.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.util.OUtil;

/** Asks for province, city and county; OK with all three hands the listener "province,city,county". */
public class OProvincePicker extends Dialog {

	public interface OnProvinceListener {
		void onPicked(OProvincePicker sender, String result);
	}

	protected OnProvinceListener mListener;
	protected EditText[] mParts = new EditText[3];

	public OProvincePicker(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setListener(OnProvinceListener listener) {
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		int pad = (int) OUtil.dp2px(context, 16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, 0);
		String[] hints = { "省", "市", "区/县" };
		for (int i = 0; i < mParts.length; i++) {
			mParts[i] = new EditText(context);
			mParts[i].setSingleLine();
			mParts[i].setHint(hints[i]);
			mParts[i].setTextColor(Color.BLACK);
			root.addView(mParts[i]);
		}
		TextView ok = new TextView(context);
		ok.setText(android.R.string.ok);
		ok.setTextColor(Color.rgb(0x1E, 0x6F, 0xD9));
		ok.setTextSize(16);
		ok.setGravity(Gravity.END);
		ok.setPadding(pad, pad, 0, pad);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder result = new StringBuilder();
				for (EditText part : mParts) {
					String text = part.getText().toString().trim();
					if (text.isEmpty()) {
						return;
					}
					result.append(result.length() > 0 ? "," : "").append(text);
				}
				dismiss();
				if (mListener != null) {
					mListener.onPicked(OProvincePicker.this, result.toString());
				}
			}
		});
		root.addView(ok);
		setContentView(root);
	}
}
