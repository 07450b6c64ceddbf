/*
 * Callback pair for a levels lookup: a MarkerState list or a failure.
 */
package es.zaltaren.maps.internal;

import java.util.List;

public interface LevelsListener {

    void onLevels(List<MarkerState> levels);

    void onError();
}
