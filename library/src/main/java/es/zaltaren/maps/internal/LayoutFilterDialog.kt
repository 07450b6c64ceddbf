package es.zaltaren.maps.internal

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import es.zaltaren.maps.library.R

/**
 * Presents a list of layout names that allows multiple selection and positive & negative buttons
 * to accept or cancel the selection. Results will be notified to the provided callback,
 * that contains the uncheckedLayouts (the hidden layouts represented by their name).
 *
 * @property layouts The list of all layout names to present.
 * @property currentFilteredLayouts The currently hidden layouts.
 */
class LayoutFilterDialog(
    private val layouts: List<String>,
    private val currentFilteredLayouts: Set<String>
) {

    /**
     * The checkedItems array is shared by the item listener and the accept button, so it holds the
     * live selection. Cancel passes no listener, so the callback is never called on cancel.
     */
    fun show(context: Context, callback: (uncheckedLayouts: Set<String>) -> Unit) {
        val checkedItems = buildCheckedItems(HashSet<String>())
        AlertDialog.Builder(context)
            .setTitle(R.string.zaltaren_dialog_title_filter_layouts)
            .setMultiChoiceItems(
                layouts.map { beaconUuid -> BeaconVendors.describeUuid(beaconUuid) }.toTypedArray(),
                checkedItems
            ) { _, which, isChecked ->
                updateCheckedItem(checkedItems, which, isChecked)
            }
            .setPositiveButton(
                R.string.zaltaren_accept
            ) { _, _ ->
                notifyCallback(callback, checkedItems)
            }
            .setNegativeButton(R.string.zaltaren_cancel, null)
            .create()
            .show()
    }

    /**
     * @param notCheckedLayouts will be fulfilled with the layouts that should not be checked.
     * @return the array of booleans that corresponds to the checked layouts, all false when
     * there are no filtered layouts.
     */
    @VisibleForTesting
    fun buildCheckedItems(
        notCheckedLayouts: HashSet<String>
    ): BooleanArray =
        BooleanArray(layouts.size) { idx ->
            return@BooleanArray if (currentFilteredLayouts.isEmpty()) {
                // When nothing is hidden, every item starts unchecked. This all-false state means
                // "no filter", which matches the empty result of getUncheckedLayouts.
                false
            } else {
                // A layout in the hidden set starts unchecked. For example, layouts [a, b, c] with
                // hidden {b} give [true, false, true], and b is added to notCheckedLayouts.
                val isNotCheckedLayout = currentFilteredLayouts.contains(layouts[idx])
                // build the uncheckedLayouts set
                if (isNotCheckedLayout) {
                    notCheckedLayouts.add(layouts[idx])
                }
                !isNotCheckedLayout
            }
        }

    /**
     * @param checkedItems the array of booleans with the checked items.
     * @return the current uncheckedLayouts with the booleans, empty when no item is checked.
     */
    @VisibleForTesting
    fun getUncheckedLayouts(checkedItems: BooleanArray): Set<String> =
        if (!checkedItems.any { isChecked -> isChecked }) {
            // Unchecking every item hides nothing. It does not hide all layouts.
            emptySet()
        } else {
            HashSet<String>().apply {
                // This relies on checkedItems having the same size and order as layouts, which
                // buildCheckedItems guarantees.
                layouts.forEachIndexed { idx, layout ->
                    if (!checkedItems[idx]) {
                        add(layout)
                    }
                }
            }
        }

    private fun updateCheckedItem(
        checkedItems: BooleanArray,
        which: Int,
        isChecked: Boolean
    ) {
        // The which index follows the order of layouts passed to setMultiChoiceItems.
        checkedItems[which] = isChecked
    }

    private fun notifyCallback(
        callback: (uncheckedCategories: Set<String>) -> Unit,
        checkedItems: BooleanArray
    ) {
        callback(getUncheckedLayouts(checkedItems))
    }
}
