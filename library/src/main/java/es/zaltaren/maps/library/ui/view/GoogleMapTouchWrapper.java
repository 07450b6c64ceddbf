/*
 * Frame layout that tells its map presenter about each new touch gesture, then passes the event on
 * unchanged. The presenter is called only for ACTION_DOWN, which is the first finger of a gesture,
 * and the normal dispatch result is always returned, so child views still get every event.
 */
package es.zaltaren.maps.library.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import es.zaltaren.maps.internal.MapViewPresenter;

public class GoogleMapTouchWrapper extends FrameLayout {

  public MapViewPresenter presenter;

  public GoogleMapTouchWrapper(Context context) {
    super(context);
  }

  public GoogleMapTouchWrapper(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GoogleMapTouchWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public GoogleMapTouchWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      // Throws NullPointerException if setPresenter has not been called before the first touch.
      presenter.updateUserActionIfReady();
    }
    return super.dispatchTouchEvent(ev);
  }

  public void setPresenter(MapViewPresenter presenter) {
    this.presenter = presenter;
  }
}
