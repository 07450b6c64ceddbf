/*
 * Accepts a Context in its constructor but stores nothing and has no members.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

public class MapContextHolder {

    public MapContextHolder(Context context) {
    }

}
