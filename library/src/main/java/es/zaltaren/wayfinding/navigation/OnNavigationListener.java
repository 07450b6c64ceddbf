package es.zaltaren.wayfinding.navigation;

public interface OnNavigationListener {

    /** Notifies when navigation is requested.
     */
    void onNavigationRequested(Navigation navigation);

    /** Notifies when navigation is started.
     */
    void onNavigationStarted(Navigation navigation);

    /**
     * Reports a failure, passing the affected navigation together with its NavigationError.
     */
    void onNavigationError(Navigation navigation, NavigationError error);

    void onNavigationFinished(Navigation navigation);

}
