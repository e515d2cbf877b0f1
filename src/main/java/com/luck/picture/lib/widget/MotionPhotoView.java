/*
 * A LinearLayout subclass that provides the three standard view constructors, each passing its
 * arguments straight to the parent, and adds no behavior of its own.
 */
package com.luck.picture.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class MotionPhotoView extends LinearLayout {

    public MotionPhotoView(Context context) {
        super(context);
    }

    public MotionPhotoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MotionPhotoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
