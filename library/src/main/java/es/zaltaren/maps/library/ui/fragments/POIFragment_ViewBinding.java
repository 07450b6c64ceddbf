/*
 * Connects POIFragment to its inflated layout. The constructor looks up each required view by id
 * and assigns it to the fragment's public fields. It also attaches debounced click listeners to
 * the summary view and the info button and gathers the three custom point buttons into a list.
 * unbind undoes this once by nulling the fragment fields and removing the listeners, and it
 * refuses a second call.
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
  public POIFragment target;

  public View poiSummaryView;
  public View btnInfoView;

  @UiThread
  public POIFragment_ViewBinding(final POIFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted text names the field in that error.
    target.txtPOIName = Utils.findRequiredViewAsType(source, R.id.txt_poi_name, "field 'txtPOIName'", TextView.class);
    target.txtPOIDetail = Utils.findRequiredViewAsType(source, R.id.txt_poi_detail, "field 'txtPOIDetail'", TextView.class);
    target.getMeThereButton = Utils.findRequiredViewAsType(source, R.id.get_me_there_button, "field 'getMeThereButton'", AppCompatImageButton.class);
    target.createCustomPoiButton = Utils.findRequiredViewAsType(source, R.id.create_custom_poi_button, "field 'createCustomPoiButton'", AppCompatImageButton.class);
    target.editCustomPoiButton = Utils.findRequiredViewAsType(source, R.id.edit_custom_poi_button, "field 'editCustomPoiButton'", AppCompatImageButton.class);
    target.deleteCustomPoiButton = Utils.findRequiredViewAsType(source, R.id.delete_custom_poi_button, "field 'deleteCustomPoiButton'", AppCompatImageButton.class);
    view = Utils.findRequiredView(source, R.id.poi_summary_view, "method 'onPoiSummaryClick'");
    poiSummaryView = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a fast double tap reaches
    // onPoiSummaryClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPoiSummaryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_info, "method 'onBtnInfoClick'");
    btnInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnInfoClick();
      }
    });
    // Looks the three buttons up again, so the list holds the same instances as the single fields;
    // required lookups never return null, so nothing is filtered out.
    target.customPoiButtons = Utils.listFilteringNull(
        Utils.<AppCompatImageButton>findRequiredViewAsType(source, R.id.create_custom_poi_button, "field 'customPoiButtons'", AppCompatImageButton.class), 
        Utils.<AppCompatImageButton>findRequiredViewAsType(source, R.id.edit_custom_poi_button, "field 'customPoiButtons'", AppCompatImageButton.class), 
        Utils.<AppCompatImageButton>findRequiredViewAsType(source, R.id.delete_custom_poi_button, "field 'customPoiButtons'", AppCompatImageButton.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    POIFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of touching fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtPOIName = null;
    target.txtPOIDetail = null;
    target.getMeThereButton = null;
    target.createCustomPoiButton = null;
    target.editCustomPoiButton = null;
    target.deleteCustomPoiButton = null;
    target.customPoiButtons = null;

    // Removing the listeners stops the stored views from holding references to the fragment.
    poiSummaryView.setOnClickListener(null);
    poiSummaryView = null;
    btnInfoView.setOnClickListener(null);
    btnInfoView = null;
  }
}
