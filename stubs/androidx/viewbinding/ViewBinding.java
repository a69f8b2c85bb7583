// Stand-in for androidx.viewbinding (not served here): the one method a binding has.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
