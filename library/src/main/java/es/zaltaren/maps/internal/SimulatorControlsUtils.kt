/*
 * Exposes configure as a JVM static method for Java callers; the simulator controls and
 * preferences passed in are left untouched.
 */
package es.zaltaren.maps.internal

import es.zaltaren.maps.library.ui.debug.ProtobufSimulatorControls
import kotlin.jvm.JvmStatic

object SimulatorControlsUtils {

    @JvmStatic
    fun configure(
        protobufSimulatorControls: ProtobufSimulatorControls,
        prefs: AppPreferences
    ) {
        // No configuration is applied.
    }
}
