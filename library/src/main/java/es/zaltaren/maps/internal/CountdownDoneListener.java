/*
 * Forwards onDone to a delegate once it has been called as many times as there were non-null
 * objects at construction.
 */
package es.zaltaren.maps.internal;

public class CountdownDoneListener implements DoneListener {

    public DoneListener delegate;
    public int pending;

    public CountdownDoneListener(DoneListener delegate, Object ... objectsNeeded) {
        // Example: (delegate, a, null, b) gives pending 2, because only non-null arguments count.
        int count = 0;
        for (Object o : objectsNeeded) {
            if (o != null) {
                count++;
            }
        }
        this.delegate = delegate;
        this.pending = count;
    }

    @Override
    public void onDone() {
        // Pending stays at 0 once reached, so every later call forwards too; with no non-null
        // objects, the first call forwards.
        this.pending = (pending > 0) ? pending - 1 : 0;
        if (pending == 0 && delegate != null) {
            delegate.onDone();
        }
    }
}
