package es.zaltaren.maps.internal;

/**
 * Calls from the building info view: its update, the go-inside button and the building info click.
 */
public interface MapLifecycle {

    void onUpdate();

    void onGoInsideClick();

    void onBuildingInfoClick();
}
