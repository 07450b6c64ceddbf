/*
 * Base RecyclerView adapter over a SortedList that the subclass creates and orders with its
 * comparator. The subclass supplies the list, normally built with createCallback so that changes
 * reach the adapter as range notifications, plus the comparator and isSameItem. replaceItems swaps
 * the content in one batch. From construction onward, a Handler loop rebinds every row each second
 * until stopRefresh is called.
 */
package es.zaltaren.maps.internal

import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList

abstract class SortedAdapter<T, U : SortedAdapter.BaseViewHolder<T>> : RecyclerView.Adapter<U>() {

    /**
     * Built during the superclass constructor, before subclass fields are initialized, so
     * createItems and createComparator must not rely on subclass state. This runs before
     * comparator is set, so the list must not be filled inside createItems.
     */
    val items: SortedList<T> = createItems()
    private val comparator: Comparator<T> = createComparator()
    /**
     * Never reset, so after stopRefresh the ticks of a later scheduleRefresh return at once.
     */
    private var refreshStopped = false

    init {
        setHasStableIds(true)
        scheduleRefresh()
    }

    abstract fun createItems(): SortedList<T>

    abstract fun createComparator(): Comparator<T>

    override fun onBindViewHolder(holder: U, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size()
    }

    fun replaceItems(newItems: List<T>?) {
        // A null list is ignored. The batch merges the change callbacks into one pass of
        // notifications.
        newItems?.let {
            items.beginBatchedUpdates()
            items.replaceAll(it)
            items.endBatchedUpdates()
        }
    }

    /**
     * Rebinds every row each 1000 ms and reschedules itself until stopRefresh. Handler() uses the
     * calling thread's Looper, so this must run on a thread that has one.
     */
    fun scheduleRefresh() {
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (refreshStopped) return
                notifyDataSetChanged()
                handler.postDelayed(this, 1000)
            }
        }, 1000)
    }

    fun stopRefresh() {
        refreshStopped = true
    }

    abstract fun isSameItem(item1: T, item2: T): Boolean

    fun createCallback(): SortedList.Callback<T> {
        return object : SortedList.Callback<T>() {
            override fun compare(item1: T, item2: T): Int {
                // Reaches the private comparator through the companion, which keeps it hidden from
                // subclasses.
                return comparatorOf(this@SortedAdapter).compare(item1, item2)
            }

            override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
                // Uses equals, so an item that isSameItem matches but whose contents differ
                // triggers onChanged and a rebind of that row.
                return oldItem == newItem
            }

            override fun areItemsTheSame(item1: T, item2: T): Boolean {
                return this@SortedAdapter.isSameItem(item1, item2)
            }

            override fun onInserted(position: Int, count: Int) {
                notifyItemRangeInserted(position, count)
            }

            override fun onRemoved(position: Int, count: Int) {
                notifyItemRangeRemoved(position, count)
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                notifyItemMoved(fromPosition, toPosition)
            }

            override fun onChanged(position: Int, count: Int) {
                notifyItemRangeChanged(position, count)
            }
        }
    }


    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnLongClickListener {
        init {
            // Each holder is its own long-click listener, so subclasses implement onLongClick.
            itemView.setOnLongClickListener(this)
        }

        abstract fun bind(point: T)
    } companion object {
        private fun <T> comparatorOf(adapter: SortedAdapter<T, *>): Comparator<T> {
            return adapter.comparator
        }
    }
}
