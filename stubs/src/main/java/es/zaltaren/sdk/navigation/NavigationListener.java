// Stand-in for the maker's positioning SDK: receives the events of a navigation along a route.
package es.zaltaren.sdk.navigation;

import es.zaltaren.sdk.model.navigation.NavigationProgress;

public interface NavigationListener {

    void onProgress(NavigationProgress progress);

    void onDestinationReached();

    void onUserOutsideRoute();
}
