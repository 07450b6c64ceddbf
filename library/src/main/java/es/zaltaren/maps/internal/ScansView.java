package es.zaltaren.maps.internal;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * View receiving a list of scans of type T, plus the shown and total counts.
 */
public interface ScansView<T> {

    void updateScans(@NotNull List<T> scans);

    void showScansSummary(int filteredScans, int totalScans, boolean showFavourites);

    void subscribeFavouritesChanges(@NotNull StringSetStore storeListener);
}
