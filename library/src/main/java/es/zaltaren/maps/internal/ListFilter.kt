/*
 * Keeps a text query and returns, in input order, the elements that the subclass's matches test
 * accepts for that query.
 */
package es.zaltaren.maps.internal

abstract class ListFilter<T> {
    var query: String = ""

    fun clearQuery() {
        query = ""
    }

    abstract fun matches(item: T, query: String): Boolean

    /**
     * Reads the current query on each call, so changing or clearing it changes the result of later
     * calls.
     */
    open fun filter(elements: List<T>): List<T> {
        val toReturn: MutableList<T> = ArrayList()
        for (item in elements) {
            if (matches(item, query)) {
                toReturn.add(item)
            }
        }
        return toReturn
    }
}
