/*
 * LinearLayoutManager with auto-measure turned on, so the RecyclerView can size itself to its
 * items, and with predictive item animations turned off.
 */
package es.zaltaren.maps.library.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
