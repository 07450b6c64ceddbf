package es.zaltaren.maps.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import es.zaltaren.maps.library.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates bitmap from resources.
 */
public class BitmapUtils {

    /**
     * A BitmapDrawable returns its own bitmap and ignores scale. Other drawables render at
     * intrinsic size times scale, so 24x24 at 1.8 gives 43x43 after int truncation.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, float scale) {

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // Drawables without an intrinsic size report -1, and clamping avoids a zero-size bitmap,
        // which createBitmap rejects.
        if(width <= 0) width = 1;
        if(height <= 0) height = 1;

        width *= scale;
        height *= scale;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds cover the whole canvas so the drawable stretches to the scaled size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Scales a bitmap to make it smaller keeping the aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidthHeight) {
        int heightOrig = bitmap.getHeight();
        int widthOrig = bitmap.getWidth();
        // Fits the image inside a maxWidthHeight square. For example, 400x200 with max 100 gives
        // min(0.25, 0.5) = 0.25, which yields 100x50.
        float scale = Math.min( maxWidthHeight / (float) widthOrig, maxWidthHeight / (float) heightOrig);
        // Never upscales, and in that case the same instance is returned rather than a copy.
        if (scale >= 1) return bitmap; // No need to scale.
        int width = (int) (widthOrig * scale);
        int height = (int) (heightOrig * scale);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
    /*
     * Loads an image from the filename asset, if available, and as a fallback from resId drawable resource.
     *
     * Optionally, the fallback image will be resized after loading (scale != 1).
     */
    public static Bitmap loadBitmap(Context context,
                             @Nullable String filename,
                             @DrawableRes int resId,
                             float scale) {

        if(filename != null) {
            try {
                // A missing asset throws IOException and falls through to the resource, and scale
                // is never applied to asset images.
                try (InputStream ims = context.getAssets().open(filename)) {
                    return BitmapFactory.decodeStream(ims);
                }
            } catch(IOException ignored) { }
        }

        Bitmap bitmap = loadBitmapResource(context, resId);

        // The unscaled original is recycled, so only the scaled copy stays usable. For example,
        // 120x80 at 0.5 gives 60x40.
        if(scale != 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    (int)(bitmap.getWidth() * scale),
                    (int)(bitmap.getHeight() * scale),
                    true);
            bitmap.recycle();
            bitmap = scaled;
        }

        return bitmap;
    }

    /**
     * Tints a bitmap with the given color.
     */
    public static Bitmap tintBitmap(@NonNull Bitmap bitmap, int color) {
        Paint paint = new Paint();
        // SRC_IN keeps the source alpha and replaces every colour, and the input bitmap is left
        // unchanged.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(tinted).drawBitmap(bitmap, 0f, 0f, paint);
        return tinted;
    }

    /*
     * Loads an image from the given resId Drawable resource.
     */
    public static Bitmap loadBitmapResource(Context context, @DrawableRes int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution with no subsampling.
        options.inSampleSize = 1;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Resizes a bitmap scaling it to dimenRes dimension => dimenRes = height.
     */
    public static Bitmap scaleBitmapToDimension(Context context,
                                                Bitmap bitmap,
                                                @DimenRes int dimenRes) {
        // Width follows from the dimen height and the aspect ratio. For example, 200x100 with a
        // 48px dimen gives 96x48.
        float aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
        int height = context.getResources().getDimensionPixelSize(dimenRes);
        int width = (int)(height * aspectRatio);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Creates a Bitmap with {dst} under a caption with text {text}.
     * @param context android context.
     * @param dst bitmap to draw under the caption.
     * @param text text of the caption to draw.
     * @param isGps whether the caption uses the info color instead of the accent color.
     */
    public static Bitmap addCaptionToBitmap(final Context context, final Bitmap dst, final String text, boolean isGps) {

        // Options.
        int fontSize = 34; // Font size.
        int strokeWidth = 6; // Stroke width of the caption text outline.
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMul = 1;
        float spacingAdd = 0;
        int margin = 14; // Margin between bitmap and caption in px.
        boolean includePad = false; // No extra font padding.
        final int size = 3; // Ratio R = output.width / dst.width

        // Text configuration for drawing.

        // Set up the paint for use with TextLayout - fill.
        final int layoutWidth = dst.getWidth() * size;
        // The output is three times as wide as dst so longer captions fit. For example, a
        // 40px-wide dst gives a 120px layout and is drawn at x = 40.
        final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TextPaint textPaintFill = new TextPaint();
        textPaintFill.setStyle(Paint.Style.FILL);
        textPaintFill.setAntiAlias(true);
        textPaintFill.setTextSize(fontSize);
        if(isGps){
            textPaintFill.setColor(ContextCompat.getColor(context, R.color.zaltaren_info_color));
        }else {
            textPaintFill.setColor(ContextCompat.getColor(context, R.color.zaltaren_colorAccent));
        }


        // Set up the paint for use with TextLayout - stroke.
        TextPaint textPaintStroke = new TextPaint();
        textPaintStroke.setStyle(Paint.Style.STROKE);
        textPaintStroke.setStrokeWidth(strokeWidth);
        textPaintStroke.setAntiAlias(true);
        textPaintStroke.setTextSize(fontSize);
        // The stroke uses the primary colour and sits under the fill, which forms an outline
        // around the glyphs.
        textPaintStroke.setColor(ContextCompat.getColor(context, R.color.zaltaren_colorPrimary));

        // Produce 2 text layouts, one for fill and one for an outline for the text.
        StaticLayout staticLayout;
        StaticLayout staticLayoutStroke;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // SDK >= 23 (Marshmallow 6.0.0).
            // Text configuration.
            StaticLayout.Builder layoutBuilderFill = StaticLayout.Builder.obtain(
                    text,
                    0,
                    text.length(),
                    textPaintFill,
                    layoutWidth)
                    .setAlignment(alignment);

            StaticLayout.Builder layoutBuilderStroke = StaticLayout.Builder.obtain(
                    text,
                    0,
                    text.length(),
                    textPaintStroke,
                    layoutWidth)
                    .setAlignment(alignment);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                staticLayout = layoutBuilderFill.build();
                staticLayoutStroke = layoutBuilderStroke.build();
            } else {
                // From Q on, use high quality line breaking.
                staticLayout = layoutBuilderFill.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY).build();
                staticLayoutStroke = layoutBuilderStroke.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY).build();
            }
        } else {
            // StaticLayout.Builder is not available for SDK < 23
            staticLayout = new StaticLayout(text,
                    textPaintFill,
                    layoutWidth,
                    alignment,
                    1.0f,
                    0,
                    false);
            staticLayoutStroke = new StaticLayout(text,
                    textPaintStroke,
                    layoutWidth,
                    alignment,
                    spacingMul,
                    spacingAdd,
                    includePad);
        }

        // Create a bitmap to be returned with the captioned bitmap.
        final float textHeight = staticLayout.getHeight(); // Get the dimensions of the text.
        // Height is dst plus fill text height plus margin. For example, 50 + 40 + 14 gives 104.
        Bitmap ret = Bitmap.createBitmap(layoutWidth, dst.getHeight() + (int)textHeight + margin, Bitmap.Config.ARGB_8888); // Size the output bitmap.

        Canvas canvas = new Canvas(); // TextLayout's rendering canvas.
        canvas.setBitmap(ret);

        //  Draw the Bitmap and the caption.
        staticLayoutStroke.draw(canvas);
        // The fill is drawn after the stroke so it covers the stroke's inner half.
        staticLayout.draw(canvas);
        // dst starts margin pixels below the text, which begins at y = 0. With 40px of text, dst
        // is drawn at y = 54.
        canvas.drawBitmap(dst, (layoutWidth - dst.getWidth()) / 2f, margin + textHeight, bitmapPaint);

        return ret;
    }
}
