/*
 * Connects a POIFragment to the views of its layout. The constructor finds each required view by
 * id, assigns it to the fragment's public fields and attaches click handlers that call the
 * fragment's onPoiSummaryClick and onBtnInfoClick. unbind reverses this by clearing the fragment's
 * fields and the two click listeners, and it may be called only once per binding.
 */
package es.zaltaren.maps.library.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.zaltaren.maps.library.R;

public class POIFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks a binding that has already
   * been released.
   */
  public POIFragment target;

  /**
   * This and infoButton are kept so unbind can remove the listeners set on them.
   */
  public View poiSummaryView;

  public View infoButton;

  @UiThread
  public POIFragment_ViewBinding(final POIFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup needs a view of the given id and class in source; the string only names the
    // target in the lookup's error message.
    target.txtPOIName = Utils.findRequiredViewAsType(source, R.id.txt_poi_name, "field 'txtPOIName'", TextView.class);
    target.txtPoiFloor = Utils.findRequiredViewAsType(source, R.id.txt_poi_floor, "field 'txtPoiFloor'", TextView.class);
    target.txtPoiBuilding = Utils.findRequiredViewAsType(source, R.id.txt_poi_building, "field 'txtPoiBuilding'", TextView.class);
    target.getMeThereButton = Utils.findRequiredViewAsType(source, R.id.get_me_there_button, "field 'getMeThereButton'", AppCompatImageButton.class);
    target.createCustomPoiButton = Utils.findRequiredViewAsType(source, R.id.create_custom_poi_button, "field 'createCustomPoiButton'", AppCompatImageButton.class);
    target.editCustomPoiButton = Utils.findRequiredViewAsType(source, R.id.edit_custom_poi_button, "field 'editCustomPoiButton'", AppCompatImageButton.class);
    target.deleteCustomPoiButton = Utils.findRequiredViewAsType(source, R.id.delete_custom_poi_button, "field 'deleteCustomPoiButton'", AppCompatImageButton.class);
    view = Utils.findRequiredView(source, R.id.poi_summary_view, "method 'onPoiSummaryClick'");
    poiSummaryView = view;
    // DebouncingOnClickListener ignores taps that arrive in quick succession, so a double tap
    // calls onPoiSummaryClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPoiSummaryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_info, "method 'onBtnInfoClick'");
    infoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnInfoClick();
      }
    });
    // The three buttons already bound to single fields are looked up again to build the list;
    // listFilteringNull drops null entries before the list is stored.
    target.customPoiButtons = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.create_custom_poi_button, "field 'customPoiButtons'", AppCompatImageButton.class), 
        Utils.findRequiredViewAsType(source, R.id.edit_custom_poi_button, "field 'customPoiButtons'", AppCompatImageButton.class), 
        Utils.findRequiredViewAsType(source, R.id.delete_custom_poi_button, "field 'customPoiButtons'", AppCompatImageButton.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    POIFragment target = this.target;
    // Clearing target before the fields makes a second unbind fail here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtPOIName = null;
    target.txtPoiFloor = null;
    target.txtPoiBuilding = null;
    target.getMeThereButton = null;
    target.createCustomPoiButton = null;
    target.editCustomPoiButton = null;
    target.deleteCustomPoiButton = null;
    target.customPoiButtons = null;

    // Removing the listeners stops these views from holding the anonymous handlers, which
    // reference the fragment.
    poiSummaryView.setOnClickListener(null);
    poiSummaryView = null;
    infoButton.setOnClickListener(null);
    infoButton = null;
  }
}
