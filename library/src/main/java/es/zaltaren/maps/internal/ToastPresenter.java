/*
 * Shows short toasts using the application context taken at construction, so no activity context
 * is kept.
 */
package es.zaltaren.maps.internal;

import android.content.Context;
import android.widget.Toast;

public class ToastPresenter {

    public final Context context;

    public ToastPresenter(Context context) {
        this.context = context.getApplicationContext();
    }

    public void show(String content) {
        Toast.makeText(this.context, content, Toast.LENGTH_SHORT).show();
    }
}
