/*
 * Receives the open and close events set through SearchViewComponent.
 */
package es.zaltaren.maps.internal;

/**
 * Told when the search results open or close.
 */
public interface SearchViewStateChangeListener {

    void onSearchOpened();

    void onSearchClosed();
}
