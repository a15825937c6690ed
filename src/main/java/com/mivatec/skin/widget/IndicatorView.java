/*
 * Horizontal strip with one thin coloured bar that slides between equal-width slots. setNum must
 * run before translateX: it creates the bar on the first call, keeps that first slot count and
 * sizes the bar to one slot of the current width. translateX animates the bar from the previous
 * slot to the new one, then stores the new slot as the start of the next move.
 */
package com.mivatec.skin.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorView extends LinearLayout{


    public IndicatorView(Context context) {
        super(context);
    }

    int mWidth;
    int mSize;
    int mPrePos;
    View mIndicator;
    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    LinearLayout.LayoutParams params;
    public void setNum(int size){
        mWidth=getWidth();
        if(mIndicator==null){
            mSize=size;
            mIndicator=new View(getContext());
            addView(mIndicator);
            params=(LayoutParams) mIndicator.getLayoutParams();
            params.height=3;
            params.width=LinearLayout.LayoutParams.WRAP_CONTENT;
            mIndicator.setBackgroundColor(Color.parseColor("#757AB6"));
        }
        // Before layout getWidth() returns 0, so the bar falls back to 100 pixels; otherwise a
        // width of 900 with 3 slots gives a 300-pixel bar.
        if(mWidth==0){
            params.width=100;
        }else{
            params.width=mWidth/mSize;
        }
        mIndicator.setLayoutParams(params);
    }

    public void translateX(int pos){
        anim(pos);
        mPrePos=pos;
    }
    private void anim(int pos){
        mIndicator.getAnimation();
        // Offsets use the width captured by setNum, so with width 900 and 3 slots a move from 0 to
        // 2 animates translation from 0 to 600 over 500 ms.
        final int from = mWidth*mPrePos/mSize;
        final int to = mWidth*pos/mSize;
        ValueAnimator anim=ValueAnimator.ofInt(from, to);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val=(Integer) animation.getAnimatedValue();
                mIndicator.setTranslationX(val);
            }
        });
        anim.start();
    }
}
