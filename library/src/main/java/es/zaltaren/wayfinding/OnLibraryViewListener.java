package es.zaltaren.wayfinding;

import android.widget.FrameLayout;

/**
 * Receives the container that the addView overloads place child views into.
 */
public interface OnLibraryViewListener {
    /**
     * Called when the library view is created.
     * @param container The view container that holds the library view.
     */
    void onLibraryViewCreated(FrameLayout container);
}
