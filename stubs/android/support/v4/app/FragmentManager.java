// Stand-in for the support library's FragmentManager: holds the activity's framework fragment
// manager for the pager adapter.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager framework;

    FragmentManager(android.app.FragmentManager framework) {
        this.framework = framework;
    }
}
