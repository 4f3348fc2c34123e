/*
 * A superscript span that shrinks text by fontScale and raises its baseline so that the small
 * text's top lines up with the top of the surrounding text. A shiftPercentage above zero lowers it
 * by that fraction of the ascent. Measuring and drawing apply the same paint changes.
 */
package com.dravilia.buyer.widget;

import android.text.TextPaint;
import android.text.style.SuperscriptSpan;

public class TopAlignSuperscriptSpan extends SuperscriptSpan {

    /**
     * Defaults are half size and no shift; the constructor takes only values strictly between 0
     * and 1 and keeps these defaults otherwise.
     */
    protected float fontScale = 0.5f;
    protected float shiftPercentage = 0f;


    public TopAlignSuperscriptSpan() {
    }

    public TopAlignSuperscriptSpan(float fontScale, float shiftPercentage) {
        // 大于0，且小于1
        if (shiftPercentage > 0 && shiftPercentage < 1) {
            this.shiftPercentage = shiftPercentage;
        }
        if (fontScale > 0.0 && fontScale < 1.0) {
            this.fontScale = fontScale;
        }
    }


    @Override
    public void updateDrawState(TextPaint tp) {
        float ascent = tp.ascent();
        tp.setTextSize(tp.getTextSize() * fontScale);

        float newAscent = tp.getFontMetrics().ascent;
        // Ascents are negative; with ascent -40, scale 0.5 and newAscent -20, the shift is
        // -40-(-20)=-20, so the baseline moves up 20 px, and with shiftPercentage 0.25 it moves up
        // only 15.
        tp.baselineShift += (ascent - (ascent * shiftPercentage) - (newAscent - (newAscent * shiftPercentage)));
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        // Measuring with the same scaled paint makes the line height match the drawn text.
        updateDrawState(tp);
    }
}
