/*
 * Listener told which non-null level info was chosen for display.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;

public interface DisplayListener {
    void onDisplaySelected(@NonNull LevelInfo selected);
}
