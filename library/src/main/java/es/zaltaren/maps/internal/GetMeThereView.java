/*
 * View told whether its get-me-there button should stay gone.
 */
package es.zaltaren.maps.internal;

public interface GetMeThereView {
    void neverShowGetMeThereButton(boolean gone);
}
