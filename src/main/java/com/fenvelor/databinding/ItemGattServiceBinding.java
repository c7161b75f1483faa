/*
 * Binds the item_gatt_service layout, a LinearLayout holding a title text view and a nested
 * LinearLayout, to typed final fields. inflate builds the tree and passes it to bind, which
 * requires both children to be present and otherwise throws a NullPointerException naming the
 * missing id.
 */
package com.fenvelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvelor.R;

public final class ItemGattServiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A LinearLayout nested in the root, distinct from the root returned by getRoot; bind finds it
   * by id among rootView's descendants.
   */
  @NonNull
  public final LinearLayout characteristicsContainer;

  @NonNull
  public final TextView tvServiceTitle;

  private ItemGattServiceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout characteristicsContainer, @NonNull TextView tvServiceTitle) {
    this.rootView = rootView;
    this.characteristicsContainer = characteristicsContainer;
    this.tvServiceTitle = tvServiceTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGattServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGattServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_gatt_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGattServiceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Looked up before the title, so if both views are missing the exception names this id.
      id = R.id.characteristicsContainer;
      LinearLayout characteristicsContainer = ViewBindings.findChildViewById(rootView, id);
      if (characteristicsContainer == null) {
        break missingId;
      }

      id = R.id.tvServiceTitle;
      TextView tvServiceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, which throws ClassCastException if the layout's top
      // element is another type.
      return new ItemGattServiceBinding((LinearLayout) rootView, characteristicsContainer,
          tvServiceTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
