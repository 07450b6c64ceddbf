/*
 * Base class for drawing into a bitmap whose size is raised from a given width and height. The
 * constructor sets one scale so that the longer side becomes 2048 pixels, or 4096 if it is already
 * longer than 2048. render creates an ARGB_8888 bitmap of the scaled size and lets the subclass
 * draw on it through drawContent. drawCoordinates plots points given in unscaled units.
 */
package es.zaltaren.maps.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.List;

public abstract class ScaledBitmapRenderer {
    public final int width;
    public final int height;
    public final double scale;

    public ScaledBitmapRenderer(int width, int height) {
        this.width = width;
        this.height = height;
        // For 1024 by 512 the scale is 2.0, giving a 2048 by 1024 bitmap. For 3000 by 1500 it is
        // 4096/3000, about 1.365, giving 4096 by 2048.
        if(Math.max(width, height) > 2048){
            scale = 4096.0/Math.max(width, height);
        }else{
            scale = 2048.0/Math.max(width, height);
        }
    }

    public Bitmap render() {
        // Casting truncates, so the scaled sides can fall a pixel short of their exact product.
        Bitmap image = Bitmap.createBitmap((int) (width * scale), (int) (height * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawContent(canvas);
        return image;
    }

    public abstract void drawContent(Canvas canvas);

    public void drawCoordinates(Canvas canvas, List<CartesianCoordinate> gridPoints) {
        Paint circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.BLUE);
        circlePaint.setAntiAlias(true);
        circlePaint.setFilterBitmap(true);
        // The radius grows with the scale and is at least one pixel: a scale of 2 gives 1.4,
        // truncated to 1, and a scale of 10 gives 3.
        int radius = (int) ((scale/5) + 1);
        for (CartesianCoordinate point : gridPoints) {
            // Points are in unscaled units, so each is multiplied by the scale and rounded to the
            // nearest pixel.
            int x = (int) Math.round(point.getX() * scale);
            int y = (int) Math.round(point.getY() * scale);
            canvas.drawCircle(x, y, radius, circlePaint);
        }
    }
}
