/*
 * Centred, clickable tab cell that wraps one TextView whose text comes from the myAttr text
 * attribute in XML. Only the two-argument constructor, the one used during inflation, builds the
 * TextView, so cells made with the other constructors return null from getTextView. The index
 * starts at -1, meaning unassigned, and OTabNew replaces it with the child position while it is
 * still -1.
 */
package com.mivatec.skin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.weldevel.R;

/**
 * 新tab样式
 */
public class OTabItemNew extends LinearLayout {
    TextView mText;
    protected int mIndex=-1;
    public OTabItemNew(Context context) {
        super(context);
    }
    @SuppressLint("NewApi")
    public OTabItemNew(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
    }
    public OTabItemNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        initTextView(context, attrs);
    }
    public TextView getTextView(){
        return mText;
    }
    private void initTextView(Context context, AttributeSet attrs){
        setClickable(true);
        mText=new TextView(getContext());
        addView(mText);
        LinearLayout.LayoutParams params=(LayoutParams) mText.getLayoutParams();
        params.weight=LinearLayout.LayoutParams.WRAP_CONTENT;
        params.height=LinearLayout.LayoutParams.MATCH_PARENT;
        params.gravity=Gravity.CENTER;
        mText.setGravity(Gravity.CENTER);
        mText.setLayoutParams(params);
        TypedArray types = context.obtainStyledAttributes(attrs,
                R.styleable.myAttr, 0, 0);
        String text = types.getString(R.styleable.myAttr_text);
        mText.setText(text);
        // This overload takes the size in scaled pixels, so 14 follows the user's font-size
        // setting.
        mText.setTextSize(14);
    }
    public int getIndex(){
        return mIndex;
    }
    public void setIndex(int index){
        mIndex=index;
    }
}
