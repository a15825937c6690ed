/*
 * Horizontal tab bar that keeps one child selected and styles it apart from the rest. After
 * inflation it becomes the click listener of each OTabItemNew, gives unindexed items their
 * position and selects the first child. A click is turned into an index and passed to
 * setSelectedIndex, which lets the listener veto the change, moves the selected state and text
 * styling, and then reports the change on a later pass of the calling thread's message loop.
 */
package com.mivatec.skin.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.event.listener.OnSelectedChangeListener;
import cn.o.app.ui.OTabItem;
import cn.weldevel.R;

/**
 * 新tab样式
 */
public class OTabNew extends LinearLayout implements View.OnClickListener {
    protected int mSelectedIndex = -1;
    protected OnSelectedChangeListener mOnSelectedChangeListener;
    protected Handler mSelectedDispatcher;

    public OTabNew(Context context) {
        super(context);
    }
    public OTabNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            View item = getChildAt(i);
            if (item instanceof OTabItemNew) {
                OTabItemNew tabItem = (OTabItemNew) item;
                TextView text=tabItem.getTextView();
                tabItem.setOnClickListener(this);
                // An index set beforehand is kept, and only the -1 default is replaced with the
                // child position.
                if (tabItem.getIndex() == -1) {
                    tabItem.setIndex(i);
                }
                // Child 0 starts selected, matching mSelectedIndex, so a later setSelectedIndex(0)
                // counts as no change.
                if (i == 0) {
                    item.setSelected(true);
                    mSelectedIndex = 0;
                    text.setTextColor(Color.parseColor("#EA6F7E"));
                    text.setBackgroundResource(R.drawable.bg_bottom_border_border_blue);
                }else{
                    text.setTextColor(Color.parseColor("#4A4A4A"));
                    text.setBackgroundResource(R.color.transparent);
                }
            }
        }
    }

    /**
     * Enables or disables the child at index, and an index at or past the child count is ignored.
     */
    public void setEnabled(boolean enabled, int index) {
        if (index < getChildCount()) {
            getChildAt(index).setEnabled(enabled);
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Out-of-range indexes and reselecting the current tab do nothing, so no listener call
        // follows.
        if (selectedIndex >= 0 && selectedIndex < getChildCount() && mSelectedIndex != selectedIndex) {
            // Returning true from onInterceptChange vetoes the change and leaves everything as it
            // was.
            if (mOnSelectedChangeListener == null || !mOnSelectedChangeListener.onInterceptChange(this, selectedIndex)) {
                if (mSelectedIndex >= 0) {
                    getChildAt(mSelectedIndex).setSelected(false);
                }
                mSelectedIndex = selectedIndex;
                getChildAt(mSelectedIndex).setSelected(true);
                int count = getChildCount();
                // Every child is restyled, so each one must be an OTabItemNew for the cast to
                // succeed.
                for(int i=0;i<count;i++){
                    OTabItemNew tabItem = (OTabItemNew) getChildAt(i);
                    TextView text=tabItem.getTextView();
                    if(i==mSelectedIndex){
                        text.setTextColor(Color.parseColor("#EA6F7E"));
                        text.setBackgroundResource(R.drawable.bg_bottom_border_border_blue);
                    }else{
                        text.setTextColor(Color.parseColor("#4A4A4A"));
                        text.setBackgroundResource(R.color.transparent);
                    }
                }
                if (mOnSelectedChangeListener != null) {
                    // The Handler is created lazily on the calling thread's looper, and pending
                    // posts are cleared so rapid changes deliver a single onChanged.
                    if (mSelectedDispatcher == null) {
                        mSelectedDispatcher=new Handler();
                    } else {
                        mSelectedDispatcher.removeCallbacksAndMessages(null);
                    }
                    mSelectedDispatcher.post(new Runnable() {
                        @Override
                        public void run() {
                            // mSelectedIndex is read when the post runs, so the latest selection
                            // is reported, and nothing is sent if the listener was cleared
                            // meanwhile.
                            if (mOnSelectedChangeListener != null) {
                                mOnSelectedChangeListener.onChanged(OTabNew.this, mSelectedIndex);
                        }}});
                }
            }
        }
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        mOnSelectedChangeListener = listener;
    }

    @Override
    public void onClick(View v) {
        int index;
        // OTabItemNew does not extend OTabItem, so its cells take the else path and select by
        // child position.
        if (v instanceof OTabItem) {
            index = ((OTabItem) v).getIndex();
            if (index < 0) {
                index = indexOfChild(v);
            }
        } else {
            index = indexOfChild(v);
        }
        setSelectedIndex(index);
    }
}
