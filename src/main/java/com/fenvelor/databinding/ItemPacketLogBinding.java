/*
 * Binds the item_packet_log layout, a LinearLayout with six text views, to typed final fields.
 * inflate creates the tree, adds it to parent only when attachToParent is true, and passes the
 * root to bind. bind looks up the six views by id in order and either returns a new instance or
 * throws a NullPointerException naming the first missing id.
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

public final class ItemPacketLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each text view field is final and non-null once bind returns; the binding holds references
   * only and sets no text itself.
   */
  @NonNull
  public final TextView tvLogDirection;

  @NonNull
  public final TextView tvLogHex;

  @NonNull
  public final TextView tvLogLevel;

  @NonNull
  public final TextView tvLogMessage;

  @NonNull
  public final TextView tvLogTime;

  @NonNull
  public final TextView tvLogTransport;

  private ItemPacketLogBinding(@NonNull LinearLayout rootView, @NonNull TextView tvLogDirection,
      @NonNull TextView tvLogHex, @NonNull TextView tvLogLevel, @NonNull TextView tvLogMessage,
      @NonNull TextView tvLogTime, @NonNull TextView tvLogTransport) {
    this.rootView = rootView;
    this.tvLogDirection = tvLogDirection;
    this.tvLogHex = tvLogHex;
    this.tvLogLevel = tvLogLevel;
    this.tvLogMessage = tvLogMessage;
    this.tvLogTime = tvLogTime;
    this.tvLogTransport = tvLogTransport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPacketLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPacketLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed for layout parameters only; with attachToParent true, a null parent fails
    // at the addView below.
    View root = inflater.inflate(R.layout.item_packet_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPacketLogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The id is stored before each lookup so that, if tvLogDirection is present but tvLogHex is
      // not, the break leaves id at tvLogHex and the four later lookups never run.
      id = R.id.tvLogDirection;
      TextView tvLogDirection = ViewBindings.findChildViewById(rootView, id);
      if (tvLogDirection == null) {
        break missingId;
      }

      id = R.id.tvLogHex;
      TextView tvLogHex = ViewBindings.findChildViewById(rootView, id);
      if (tvLogHex == null) {
        break missingId;
      }

      id = R.id.tvLogLevel;
      TextView tvLogLevel = ViewBindings.findChildViewById(rootView, id);
      if (tvLogLevel == null) {
        break missingId;
      }

      id = R.id.tvLogMessage;
      TextView tvLogMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvLogMessage == null) {
        break missingId;
      }

      id = R.id.tvLogTime;
      TextView tvLogTime = ViewBindings.findChildViewById(rootView, id);
      if (tvLogTime == null) {
        break missingId;
      }

      id = R.id.tvLogTransport;
      TextView tvLogTransport = ViewBindings.findChildViewById(rootView, id);
      if (tvLogTransport == null) {
        break missingId;
      }

      // The six views are passed in lookup order, which must match the constructor's parameter
      // order.
      return new ItemPacketLogBinding((LinearLayout) rootView, tvLogDirection, tvLogHex, tvLogLevel,
          tvLogMessage, tvLogTime, tvLogTransport);
    }
    // getResourceName throws Resources.NotFoundException if the id is not in rootView's resources;
    // otherwise its name goes into the message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
