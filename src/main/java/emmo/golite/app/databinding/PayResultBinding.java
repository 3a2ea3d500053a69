/*
 * Binds the pay-result layout, which exposes no child views; the binding holds only the
 * LinearLayout root that getRoot returns.
 */
package emmo.golite.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import emmo.golite.app.R;

/**
 * PayResultBinding 将此布局（{@code pay_result.xml}）文件的所有视图封装到一个对象中
 */
public final class PayResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PayResultBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pay_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayResultBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so a null root is rejected explicitly
    // with an exception naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookups happen, so the only other failure is a root that is not a LinearLayout,
    // which fails the cast.
    return new PayResultBinding((LinearLayout) rootView);
  }
}
