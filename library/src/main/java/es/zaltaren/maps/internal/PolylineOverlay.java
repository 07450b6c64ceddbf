/*
 * Draws one or more polylines, given in map units, onto a scaled bitmap canvas with rounded joins,
 * caps and corners. drawContent multiplies the width by the renderer's scale and strokes every
 * path. It then passes every point from all paths, flattened in order, to drawCoordinates.
 */
package es.zaltaren.maps.internal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.ArrayList;
import java.util.List;

public class PolylineOverlay extends ScaledBitmapRenderer {

    /**
     * Alpha 100 of 255 makes the line partly see-through.
     */
    public static final int DEFAULT_COLOR = Color.argb(100, 0, 117, 201);

    static {
        Color.argb(100, 102, 255, 102);
        Color.argb(180, 102, 255, 102);
    }

    /**
     * Each inner list is a separate polyline; empty inner lists are skipped when drawing.
     */
    public final List<List<CartesianCoordinate>> paths;
    public final float widthInUnits;
    public final int color;

    public PolylineOverlay(int widthInPixels, int heightInPixels, List<List<CartesianCoordinate>> paths, float width, int color) {
        super(widthInPixels, heightInPixels);
        this.paths = paths;
        this.widthInUnits = width;
        this.color = color;
    }

    @Override
    public void drawContent(Canvas canvas) {
        List<CartesianCoordinate> representedSteps = new ArrayList<>();
        for(List<CartesianCoordinate> pathList : paths) {
            representedSteps.addAll(pathList);
        }

        // Example: a width of 0.5 units at scale 40 gives a 20 pixel stroke.
        float widthInPixels = (float) (widthInUnits * scale);
        drawPaths(canvas, color, widthInPixels);
        drawCoordinates(canvas, representedSteps);

    }

    public final void drawPaths(Canvas canvas, int color, float widthInPixels) {

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(widthInPixels);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Corners are rounded with a fixed radius of 10, not scaled.
        paint.setPathEffect(new CornerPathEffect(10));

        // One Paint serves every path, so all paths share the same color and width.
        for (List<CartesianCoordinate> path: paths) {
            if (path.isEmpty()) {
                continue;
            }

            Path pathToDraw = new Path();
            // Each path starts with moveTo, so separate lists are never joined; every coordinate
            // is multiplied by scale.
            pathToDraw.moveTo((float)(scale * path.get(0).getX()), (float) (scale * path.get(0).getY()));

            for (int i = 1; i < path.size(); i++) {
                CartesianCoordinate coordinate = path.get(i);
                pathToDraw.lineTo((float) (scale * coordinate.getX()), (float) (scale * coordinate.getY()));

            }


            canvas.drawPath(pathToDraw, paint);
        }
    }

}
