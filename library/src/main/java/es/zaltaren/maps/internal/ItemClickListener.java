/*
 * Receives a click on a view together with the item's position.
 */
package es.zaltaren.maps.internal;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position);
}
