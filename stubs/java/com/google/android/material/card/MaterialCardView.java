/*
 * Stand-in for Material's MaterialCardView (not served here): a FrameLayout on a rounded, filled
 * background with an optional stroke.
 */
package com.google.android.material.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialCardView extends FrameLayout {
    private final GradientDrawable background = new GradientDrawable();

    public MaterialCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        background.setColor(Color.rgb(0xE8, 0xEE, 0xF4));
        setBackground(background);
    }

    public void setRadius(float radius) {
        background.setCornerRadius(radius);
    }

    public void setStrokeWidth(int width) {
        // Draws the stroke in fixed gray in this stub, unlike Material, which uses the separately
        // set stroke color.
        background.setStroke(width, Color.GRAY);
    }

    public void setCardElevation(float elevation) {
        setElevation(elevation);
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }
}
