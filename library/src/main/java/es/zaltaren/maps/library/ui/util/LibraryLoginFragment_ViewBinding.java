/*
 * Butter Knife binding that finds the login fragment's progress view in the source view and stores
 * it on the target; unbind clears both the target reference and that field.
 */
package es.zaltaren.maps.library.ui.util;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.zaltaren.maps.library.R;

public class LibraryLoginFragment_ViewBinding implements Unbinder {
  public LibraryLoginFragment target;

  @UiThread
  public LibraryLoginFragment_ViewBinding(LibraryLoginFragment target, View source) {
    this.target = target;

    target.progressView = Utils.findRequiredView(source, R.id.login_fallback_progress, "field 'progressView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LibraryLoginFragment target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressView = null;
  }
}
