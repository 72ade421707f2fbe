// Stand-in for SuperToasts' SuperActivityToast: its text (and icon) in a coloured bar at the
// bottom of the activity, removed when its duration has passed. Frame shapes and animations are
// left out.
package com.github.johnpersano.supertoasts.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SuperActivityToast {
    private final Activity activity;
    private final Style style;
    private String text;

    private SuperActivityToast(Activity activity, Style style) {
        this.activity = activity;
        this.style = style;
    }

    /**
     * The type argument is ignored, so every toast here is a plain text bar; SuperToasts uses it
     * to choose a standard, button or progress layout.
     */
    public static SuperActivityToast create(Context context, Style style, int type) {
        return new SuperActivityToast((Activity) context, style);
    }

    public SuperActivityToast setIconResource(int iconResource) {
        style.iconResource = iconResource;
        return this;
    }

    public SuperActivityToast setText(String text) {
        this.text = text;
        return this;
    }

    /** In milliseconds. */
    public SuperActivityToast setDuration(int duration) {
        style.duration = duration;
        return this;
    }

    public SuperActivityToast setFrame(int frame) {
        return this;
    }

    public SuperActivityToast setColor(int color) {
        style.color = color;
        return this;
    }

    public SuperActivityToast setAnimations(int animations) {
        return this;
    }

    /**
     * Each call adds its bar at once, so toasts shown close together overlap, whereas SuperToasts
     * queues them and shows one at a time.
     */
    public void show() {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(style.color);
        view.setCompoundDrawablesWithIntrinsicBounds(style.iconResource, 0, 0, 0);
        int padding = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setCompoundDrawablePadding(padding);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        new Handler(Looper.getMainLooper()).postDelayed(() -> content.removeView(view), style.duration);
    }
}
