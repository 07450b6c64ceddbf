/*
 * Compound view that inflates a layout with backward and forward buttons and a seek bar, and
 * passes their events to three optional listener properties. Each button click calls its matching
 * ActionListener. Seek bar changes reach the ProgressListener only when the user moved the thumb.
 * Each event reads the listener property at the moment it fires, so listeners can be assigned or
 * cleared at any time.
 */
package es.zaltaren.maps.library.ui.debug

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import es.zaltaren.maps.library.R

class ProtobufSimulatorControls @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var onBackwardClickListener: ActionListener? = null
    var onForwardClickListener: ActionListener? = null
    var onProgressChangeListener: ProgressListener? = null

    init {
        inflate(context, R.layout.zaltaren_view_debug_protobuf_simulator_controls, this)

        findViewById<Button>(R.id.backward).setOnClickListener(this::handleBackwardClick)
        findViewById<Button>(R.id.forward).setOnClickListener(this::handleForwardClick)

        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress set from code is ignored, so a caller that updates the bar itself does
                // not get its own change reported back.
                if (fromUser) {
                    onProgressChangeListener?.onProgress(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Not used
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Not used
            }
        })
    }

    private fun handleBackwardClick(view: View) {
        onBackwardClickListener?.onClick()
    }

    private fun handleForwardClick(view: View) {
        onForwardClickListener?.onClick()
    }

    interface ActionListener {
        fun onClick()
    }

    interface ProgressListener {
        fun onProgress(progress: Int)
    }
}
