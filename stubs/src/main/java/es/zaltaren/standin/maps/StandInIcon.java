/*
 * Stand-in for the part of Google Play services that renders maps on a device: what a
 * BitmapDescriptor made by BitmapDescriptorFactory holds (the image a marker or a ground overlay
 * would be drawn with). Nothing is drawn.
 */
package es.zaltaren.standin.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * The image behind a BitmapDescriptor: a bitmap (fromBitmap) or a drawable resource
 * (fromResource), which is decoded when first asked for.
 */
public final class StandInIcon {

    private final int resourceId;
    private Bitmap bitmap;

    private StandInIcon(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    static StandInIcon fromBitmap(Bitmap bitmap) {
        return new StandInIcon(bitmap, 0);
    }

    static StandInIcon fromResource(int resourceId) {
        return new StandInIcon(null, resourceId);
    }

    /** The icon inside a descriptor's wrapper, null for none. */
    static StandInIcon of(IObjectWrapper wrapper) {
        return wrapper == null ? null : (StandInIcon) ObjectWrapper.unwrap(wrapper);
    }

    /** The icon a descriptor made by BitmapDescriptorFactory holds, null for none. */
    public static StandInIcon of(BitmapDescriptor descriptor) {
        return descriptor == null ? null : of(descriptor.zza());
    }

    public boolean isResource() {
        return resourceId != 0;
    }

    /** The drawable resource of fromResource, 0 for fromBitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap of fromBitmap, or the decoded resource of fromResource (null if it does not decode). */
    public synchronized Bitmap getBitmap() {
        if (bitmap == null && resourceId != 0) {
            Context context = MapHostStandIn.context();
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
        return bitmap;
    }

    /** Height over width of the image, 0 when there is no image. */
    float aspectRatio() {
        Bitmap image = getBitmap();
        return image == null || image.getWidth() == 0 ? 0f : (float) image.getHeight() / image.getWidth();
    }

    @Override
    public String toString() {
        return isResource() ? "StandInIcon{resource=" + resourceId + "}" : "StandInIcon{bitmap=" + bitmap + "}";
    }
}
