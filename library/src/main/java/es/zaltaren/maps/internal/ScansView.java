package es.zaltaren.maps.internal;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * View receiving a list of scans of type T, plus indoor and outdoor totals.
 */
public interface ScansView<T> {

    void updateScans(@NotNull List<T> scans);

    void showScansSummary(int totalIndoor, int totalOutdoor, boolean outdoorMode);

    void subscribeFavouritesChanges(@NotNull StringSetStore storeListener);
}
