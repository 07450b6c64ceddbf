/*
 * Contract for a set-like store of strings: add and remove take non-null values, and getAll
 * returns a non-null set.
 */
package es.zaltaren.maps.internal;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface StringSetStore {

    void add(@NotNull String element);

    void remove(@NotNull String element);

    @NotNull
    Set<String> getAll();

}
