/*
 * Binds the item_device layout, a LinearLayout holding one button and three text views, to typed
 * final fields. inflate builds the tree from the layout, optionally adds it to a parent, and calls
 * bind. bind finds each child by id and either returns the instance or throws a
 * NullPointerException naming the first id that is missing.
 */
package com.fenvelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvelor.R;

public final class ItemDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConnectItem;

  @NonNull
  public final TextView tvDeviceAddress;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDeviceRssi;

  private ItemDeviceBinding(@NonNull LinearLayout rootView, @NonNull Button btnConnectItem,
      @NonNull TextView tvDeviceAddress, @NonNull TextView tvDeviceName,
      @NonNull TextView tvDeviceRssi) {
    this.rootView = rootView;
    this.btnConnectItem = btnConnectItem;
    this.tvDeviceAddress = tvDeviceAddress;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceRssi = tvDeviceRssi;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so parent only supplies layout parameters; the explicit
    // addView below attaches the root when requested, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.item_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // A null result breaks out of the labeled block with id set to this lookup's id, so the
      // error below would report btnConnectItem and the remaining three lookups would not run.
      id = R.id.btnConnectItem;
      Button btnConnectItem = ViewBindings.findChildViewById(rootView, id);
      if (btnConnectItem == null) {
        break missingId;
      }

      id = R.id.tvDeviceAddress;
      TextView tvDeviceAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceAddress == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tvDeviceRssi;
      TextView tvDeviceRssi = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceRssi == null) {
        break missingId;
      }

      return new ItemDeviceBinding((LinearLayout) rootView, btnConnectItem, tvDeviceAddress,
          tvDeviceName, tvDeviceRssi);
    }
    // Reached only after a break; id still holds the failed lookup's id, which is turned into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
