package es.zaltaren.maps.internal;

/**
 * Three lifecycle hooks with no arguments and no results.
 */
public interface MapLifecycle {

    void start();

    void stop();

    void destroy();
}
