/*
 * Maps each Mode to an int, and REALTIME_MODE is the only Mode.
 */
package es.zaltaren.maps.internal;

/**
 * Tells RealTimePresenter the mode of a real-time feature: 1 means off.
 */
public interface RealTimeView {

    enum Mode {
        REALTIME_MODE
    }

    int getMode(Mode mode);
}
