/*
 * Binds the four views of PrinterActivity by resource id into its package-visible fields, and
 * returns an Unbinder that later sets those fields back to null. bind looks up each view through
 * the Finder, which requires the view to exist, and casts it to the field's type. The returned
 * unbinder can clear the bindings only once.
 */
package com.lanrilin.pd.doctor;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class PrinterActivity$$ViewBinder<T extends PrinterActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.castView(finder.findRequiredView(source, R.id.btn_search, "field 'btnSearch'"), R.id.btn_search, "field 'btnSearch'");
    target.btnSearch = (Button) view;
    view = finder.castView(finder.findRequiredView(source, R.id.btn_disconnect, "field 'btnDisconnect'"), R.id.btn_disconnect, "field 'btnDisconnect'");
    target.btnDisconnect = (Button) view;
    view = finder.castView(finder.findRequiredView(source, R.id.rl_device, "field 'rlDevice'"), R.id.rl_device, "field 'rlDevice'");
    target.rlDevice = (RecyclerView) view;
    view = finder.castView(finder.findRequiredView(source, R.id.btn_print_label, "field 'btnPrintLabel'"), R.id.btn_print_label, "field 'btnPrintLabel'");
    target.btnPrintLabel = (Button) view;
    return unbinder;
  }

  /**
   * Subclasses may override this to return an InnerUnbinder subclass whose unbind(T) clears
   * further fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends PrinterActivity> implements Unbinder {
    /**
     * Holds the activity until unbind runs; null afterwards, which is how a repeated unbind is
     * detected.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws instead of nulling the fields again, so the bindings are cleared
      // exactly once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.btnSearch = null;
      target.btnDisconnect = null;
      target.rlDevice = null;
      target.btnPrintLabel = null;
    }
  }
}
