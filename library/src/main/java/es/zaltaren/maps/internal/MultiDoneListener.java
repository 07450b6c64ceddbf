/*
 * Lets the object that starts a wait also count its own completion, so starting and reporting are
 * one call; the counting itself is done by CountdownDoneListener.
 */
package es.zaltaren.maps.internal;

/**
 * A CountdownDoneListener whose starter is one of the objects it waits for: start() is the
 * starter's own report, and the delegate hears once every non-null object has reported.
 */
public class MultiDoneListener extends CountdownDoneListener {

    public MultiDoneListener(DoneListener delegate, Object... objectsNeeded) {
        super(delegate, objectsNeeded);
    }

    public void start() {
        onDone();
    }
}
