/* Stand-in for androidx.viewbinding.ViewBinding: androidx.databinding:viewbinding is not served here,
   so this holds the one member that ActivityMainBinding uses. */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}
