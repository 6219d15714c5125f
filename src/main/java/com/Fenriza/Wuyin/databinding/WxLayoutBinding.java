/*
 * Binds the wx_layout resource, whose root is itself a LinearLayout: inflate creates the view and
 * passes it to bind, which casts the root and stores it twice, once as the root and once as
 * wxLinearLayout.
 */
package com.Fenriza.Wuyin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.Fenriza.Wuyin.R;

public final class WxLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout wxLinearLayout;

  private WxLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout wxLinearLayout) {
    this.rootView = rootView;
    this.wxLinearLayout = wxLinearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WxLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WxLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; when attachToParent is true the view is added afterwards,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.wx_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WxLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a LinearLayout.
    LinearLayout wxLinearLayout = (LinearLayout) rootView;

    return new WxLayoutBinding((LinearLayout) rootView, wxLinearLayout);
  }
}
