/*
 * Reports when the positioning button is shown or hidden, and whether it should never be shown.
 */
package es.zaltaren.maps.internal;

public interface PositioningButtonCallback {

    void onPositioningButtonShown();

    void onPositioningButtonHidden();

    void neverShowPositioningButton(boolean neverShow);
}
