/*
 * Exposes a ConstraintLayout as the root view that the ViewBinding interface requires.
 */
package com.talderix.id1686878766739.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityMainBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

}
