/*
 * Accumulates a ring's corners in insertion order; ShapeCollector appends to the list and reads it
 * directly through the public field.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * The corners of one ring, in order. The ring is closed implicitly: the last corner joins the
 * first, so the first corner is not repeated at the end.
 */
public class RingBuilder {

    public final List<Vertex> vertices = new ArrayList<>();

    public void add(Vertex vertex) {
        vertices.add(vertex);
    }
}
