/*
 * Turns the fragment_account_info_native layout into an object that holds a typed reference to
 * each of its views, so callers reach each widget through a field instead of repeated lookups.
 * Both inflate overloads build the view tree and hand it to bind. bind finds every required child,
 * stops if one is absent, and otherwise passes them all to the private constructor. bind can also
 * be called directly on a tree inflated elsewhere. The object holds nothing but those final
 * references, and getRoot returns the scroll view at the top of the tree.
 */
package com.selsalix.motionvibe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.selsalix.motionvibe.R;
import com.selsalix.motionvibe.views.FloatingLabelEditText;

public final class FragmentAccountInfoNativeBinding implements ViewBinding {
  /**
   * Root of the bound tree; bind casts the view it is given to NestedScrollView before storing it
   * here, and getRoot returns it with that narrower type rather than plain View.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ConstraintLayout accountInfoContainer;

  @NonNull
  public final TextView accountInfoText;

  @NonNull
  public final TextView accountInfoTitle;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView barcodeET;

  @NonNull
  public final TextView barcodeLabel;

  @NonNull
  public final Button cancelAccBtn;

  @NonNull
  public final ConstraintLayout contactInfoContainer;

  @NonNull
  public final TextView contactInfoTitle;

  @NonNull
  public final TextView contactNote;

  @NonNull
  public final EditText emailET;

  @NonNull
  public final TextView emailLabel;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView firstNameET;

  @NonNull
  public final FloatingLabelEditText passwordET;

  @NonNull
  public final View passwordETUnderline;

  @NonNull
  public final TextView passwordLabel;

  @NonNull
  public final EditText phoneET;

  @NonNull
  public final TextView phoneLabel;

  @NonNull
  public final TextView phoneText;

  @NonNull
  public final FloatingLabelEditText repeatPasswordET;

  @NonNull
  public final TextView repeatPasswordLabel;

  @NonNull
  public final View repeatPasswordUnderline;

  @NonNull
  public final Button saveEditBtn;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final EditText usernameET;

  @NonNull
  public final TextView usernameLabel;

  @NonNull
  public final TextView usernameText;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; each argument is
   * stored as given, which keeps the public fields non-null as their annotations state.
   */
  private FragmentAccountInfoNativeBinding(@NonNull NestedScrollView rootView,
      @NonNull ConstraintLayout accountInfoContainer, @NonNull TextView accountInfoText,
      @NonNull TextView accountInfoTitle, @NonNull ImageView back, @NonNull TextView barcodeET,
      @NonNull TextView barcodeLabel, @NonNull Button cancelAccBtn,
      @NonNull ConstraintLayout contactInfoContainer, @NonNull TextView contactInfoTitle,
      @NonNull TextView contactNote, @NonNull EditText emailET, @NonNull TextView emailLabel,
      @NonNull TextView emailText, @NonNull TextView firstNameET,
      @NonNull FloatingLabelEditText passwordET, @NonNull View passwordETUnderline,
      @NonNull TextView passwordLabel, @NonNull EditText phoneET, @NonNull TextView phoneLabel,
      @NonNull TextView phoneText, @NonNull FloatingLabelEditText repeatPasswordET,
      @NonNull TextView repeatPasswordLabel, @NonNull View repeatPasswordUnderline,
      @NonNull Button saveEditBtn, @NonNull TextView subtitle, @NonNull EditText usernameET,
      @NonNull TextView usernameLabel, @NonNull TextView usernameText) {
    this.rootView = rootView;
    this.accountInfoContainer = accountInfoContainer;
    this.accountInfoText = accountInfoText;
    this.accountInfoTitle = accountInfoTitle;
    this.back = back;
    this.barcodeET = barcodeET;
    this.barcodeLabel = barcodeLabel;
    this.cancelAccBtn = cancelAccBtn;
    this.contactInfoContainer = contactInfoContainer;
    this.contactInfoTitle = contactInfoTitle;
    this.contactNote = contactNote;
    this.emailET = emailET;
    this.emailLabel = emailLabel;
    this.emailText = emailText;
    this.firstNameET = firstNameET;
    this.passwordET = passwordET;
    this.passwordETUnderline = passwordETUnderline;
    this.passwordLabel = passwordLabel;
    this.phoneET = phoneET;
    this.phoneLabel = phoneLabel;
    this.phoneText = phoneText;
    this.repeatPasswordET = repeatPasswordET;
    this.repeatPasswordLabel = repeatPasswordLabel;
    this.repeatPasswordUnderline = repeatPasswordUnderline;
    this.saveEditBtn = saveEditBtn;
    this.subtitle = subtitle;
    this.usernameET = usernameET;
    this.usernameLabel = usernameLabel;
    this.usernameText = usernameText;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no container to build layout parameters from, so the
   * root's layout_ attributes are not applied until the caller adds the view somewhere.
   */
  @NonNull
  public static FragmentAccountInfoNativeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because the addView call
   * below dereferences it.
   */
  @NonNull
  public static FragmentAccountInfoNativeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters suited to it, while
    // attachment stays false; with true the inflater would return the parent, and bind would
    // search from the wrong root.
    View root = inflater.inflate(R.layout.fragment_account_info_native, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree that contains the required IDs, including one the caller inflated;
   * findViewById searches rootView and all of its descendants, however deeply the views are
   * nested.
   */
  @NonNull
  public static FragmentAccountInfoNativeBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    // Labeled block: a failed lookup breaks out past the constructor call, so reaching the return
    // means every view was found. Lookups run in a fixed order and stop at the first null, so only
    // one missing ID is reported; for example, if accountInfoContainer is present but
    // accountInfoText is absent, id still holds accountInfoText's ID at the break and the message
    // names it.
    missingId: {
      id = R.id.accountInfoContainer;
      ConstraintLayout accountInfoContainer = rootView.findViewById(id);
      if (accountInfoContainer == null) {
        break missingId;
      }

      // IDs here come from two R classes, this package's and com.motionvibe.thewac.R; a lookup
      // succeeds only if the constant it uses matches an ID actually present in the inflated
      // layout.
      id = com.motionvibe.thewac.R.id.accountInfoText;
      TextView accountInfoText = rootView.findViewById(id);
      if (accountInfoText == null) {
        break missingId;
      }

      id = R.id.accountInfoTitle;
      TextView accountInfoTitle = rootView.findViewById(id);
      if (accountInfoTitle == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.back;
      ImageView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.barcodeET;
      TextView barcodeET = rootView.findViewById(id);
      if (barcodeET == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.barcodeLabel;
      TextView barcodeLabel = rootView.findViewById(id);
      if (barcodeLabel == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.cancelAccBtn;
      Button cancelAccBtn = rootView.findViewById(id);
      if (cancelAccBtn == null) {
        break missingId;
      }

      id = R.id.contactInfoContainer;
      ConstraintLayout contactInfoContainer = rootView.findViewById(id);
      if (contactInfoContainer == null) {
        break missingId;
      }

      id = R.id.contactInfoTitle;
      TextView contactInfoTitle = rootView.findViewById(id);
      if (contactInfoTitle == null) {
        break missingId;
      }

      id = R.id.contactNote;
      TextView contactNote = rootView.findViewById(id);
      if (contactNote == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.emailET;
      EditText emailET = rootView.findViewById(id);
      if (emailET == null) {
        break missingId;
      }

      id = R.id.emailLabel;
      TextView emailLabel = rootView.findViewById(id);
      if (emailLabel == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.emailText;
      TextView emailText = rootView.findViewById(id);
      if (emailText == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.firstNameET;
      TextView firstNameET = rootView.findViewById(id);
      if (firstNameET == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.passwordET;
      // The local's declared type makes the generic findViewById cast its result, so a view with
      // this ID but of another class throws ClassCastException here instead of reaching the null
      // check.
      FloatingLabelEditText passwordET = rootView.findViewById(id);
      if (passwordET == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.passwordETUnderline;
      View passwordETUnderline = rootView.findViewById(id);
      if (passwordETUnderline == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.passwordLabel;
      TextView passwordLabel = rootView.findViewById(id);
      if (passwordLabel == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.phoneET;
      EditText phoneET = rootView.findViewById(id);
      if (phoneET == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.phoneLabel;
      TextView phoneLabel = rootView.findViewById(id);
      if (phoneLabel == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.phoneText;
      TextView phoneText = rootView.findViewById(id);
      if (phoneText == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.repeatPasswordET;
      FloatingLabelEditText repeatPasswordET = rootView.findViewById(id);
      if (repeatPasswordET == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.repeatPasswordLabel;
      TextView repeatPasswordLabel = rootView.findViewById(id);
      if (repeatPasswordLabel == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.repeatPasswordUnderline;
      View repeatPasswordUnderline = rootView.findViewById(id);
      if (repeatPasswordUnderline == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.saveEditBtn;
      Button saveEditBtn = rootView.findViewById(id);
      if (saveEditBtn == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.usernameET;
      EditText usernameET = rootView.findViewById(id);
      if (usernameET == null) {
        break missingId;
      }

      id = R.id.usernameLabel;
      TextView usernameLabel = rootView.findViewById(id);
      if (usernameLabel == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.usernameText;
      TextView usernameText = rootView.findViewById(id);
      if (usernameText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a NestedScrollView; a root of any other class
      // throws ClassCastException even after every child lookup has passed.
      return new FragmentAccountInfoNativeBinding((NestedScrollView) rootView, accountInfoContainer,
          accountInfoText, accountInfoTitle, back, barcodeET, barcodeLabel, cancelAccBtn,
          contactInfoContainer, contactInfoTitle, contactNote, emailET, emailLabel, emailText,
          firstNameET, passwordET, passwordETUnderline, passwordLabel, phoneET, phoneLabel,
          phoneText, repeatPasswordET, repeatPasswordLabel, repeatPasswordUnderline, saveEditBtn,
          subtitle, usernameET, usernameLabel, usernameText);
    }
    // Reached only through a break, with id holding the ID of the first lookup that returned null;
    // getResourceName turns it into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means no binding is ever built with a null field, so code holding an instance
    // can use every field without checking it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
