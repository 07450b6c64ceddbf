// Stand-in for the maker's positioning SDK: the positioning engine's entry for ground-truth points.
package es.zaltaren.sdk.model.location.groundtruth;

public interface GroundTruth {

    /**
     * @return true if the positioning engine accepted the point
     */
    boolean send(GroundTruthEvent event);
}
