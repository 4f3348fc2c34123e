/*
 * Thin static wrappers that look up a dimension, a colour or a drawable by resource id through the
 * context's Resources.
 */
package com.dravilia.common.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 资源读取
 */
public class ResourceReader {

    /** 尺寸，单位px */
    public static int readDimen(Context context, int resId) {
        // getDimensionPixelSize converts to whole pixels for the current display, rounding, and a
        // nonzero dimension never rounds down to 0.
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static int readColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    public static Drawable readDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }
}
