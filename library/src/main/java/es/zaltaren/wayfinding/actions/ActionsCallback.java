package es.zaltaren.wayfinding.actions;

/**
 * Reports the progress of an action started through the library, such as selecting a POI or
 * centering a building. Only the conclusion has to be handled.
 */
public interface ActionsCallback {

    /**
     * The action has started.
     */
    default void onActionStarted() {}

    /**
     * The action has finished.
     */
    void onActionConcluded();

    /**
     * The action was replaced by a newer one of the same type before it finished.
     */
    default void onActionCanceled() {}
}
