/*
 * Stateless static helpers for density, margins and action bar colour. dpToPx and toPixels give
 * the same result, as do setBottomMargin and setViewBottomMargin, since each second name only
 * delegates to the first.
 */
package es.zaltaren.maps.internal;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Density conversions, bottom margins and the theme of a screen's action bar.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Density-independent pixels to pixels, unrounded: 8 dp at density 2.0 gives 16.0.
     */
    public static float dpToPx(float dp, Context context) {
        // The result is a float, and callers needing whole pixels round it themselves; for
        // example, 1.5 dp at density 1.5 gives 2.25.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Same conversion as dpToPx.
     */
    public static float toPixels(float dp, Context context) {
        return dpToPx(dp, context);
    }

    public static void setBottomMargin(View view, int bottomMargin) {
        setViewBottomMargin(view, bottomMargin);
    }

    /**
     * Does nothing for a view whose layout params carry no margins.
     */
    public static void setViewBottomMargin(View view, int bottomMargin) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = bottomMargin;
            // Setting the params again makes the view request a new layout, so the changed margin
            // takes effect.
            view.setLayoutParams(params);
        }
    }

    /**
     * Colours the action bar with the theme's primary colour. A null theme, a theme without
     * colours or a screen without an action bar is left as it is.
     */
    public static void applyTheme(AppCompatActivity activity, @Nullable AppTheme theme) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (theme == null || theme.getColors() == null || actionBar == null) {
            return;
        }
        // getPrimary is used as a packed colour int, the form ColorDrawable takes.
        actionBar.setBackgroundDrawable(new ColorDrawable(theme.getColors().getPrimary()));
    }
}
