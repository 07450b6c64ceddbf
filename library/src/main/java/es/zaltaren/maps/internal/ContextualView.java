/*
 * Pairs a view of any type with a context, which stays null until setContext is called.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

public class ContextualView<ViewT> {

    public Context context;
    public ViewT view;

    public ContextualView(ViewT view) {
        this.view = view;
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
