/*
 * Turns single taps on RecyclerView rows into ItemClickListener calls with the tapped view and its
 * adapter position, without consuming any touch.
 */
package es.zaltaren.maps.internal;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    public GestureDetector gestureDetector;
    public ItemClickListener clickListener;

    public RecyclerItemClickListener(Context context, ItemClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector =
                new GestureDetector(
                        context,
                        new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onSingleTapUp(MotionEvent e) {
                                // Returning true makes the detector report true only for the
                                // tap-up of a single tap, which is what gates the click below.
                                return true;
                            }
                        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            int position = rv.getChildAdapterPosition(childView);
            // Skips children whose adapter position is negative, such as views being removed, or
            // beyond the adapter's current item count.
            if (position >= 0 && position < rv.getAdapter().getItemCount()) {
                clickListener.onClick(childView, position);
            }
        }
        // Always false, so scrolling and child clicks still reach the list.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
