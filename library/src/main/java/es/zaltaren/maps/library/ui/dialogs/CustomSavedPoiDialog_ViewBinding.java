/*
 * Connects the four view fields of CustomSavedPoiDialog to views in its inflated layout, looking
 * each one up by id and failing with a message naming the field when a view is missing or has
 * another type. unbind sets those fields back to null and works only once; a second call throws
 * IllegalStateException.
 */
package es.zaltaren.maps.library.ui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.zaltaren.maps.library.R;

public class CustomSavedPoiDialog_ViewBinding implements Unbinder {
  public CustomSavedPoiDialog target;

  @UiThread
  public CustomSavedPoiDialog_ViewBinding(CustomSavedPoiDialog target, View source) {
    this.target = target;

    target.editTextPoiName = Utils.findRequiredViewAsType(source, R.id.et_poi_name, "field 'editTextPoiName'", TextView.class);
    target.editTextPoiDescription = Utils.findRequiredViewAsType(source, R.id.et_poi_description, "field 'editTextPoiDescription'", TextView.class);
    target.btnSavePoi = Utils.findRequiredViewAsType(source, R.id.btn_save_poi, "field 'btnSavePoi'", Button.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomSavedPoiDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields is what makes any later unbind call hit the
    // exception above.
    this.target = null;

    target.editTextPoiName = null;
    target.editTextPoiDescription = null;
    target.btnSavePoi = null;
    target.btnCancel = null;
  }
}
