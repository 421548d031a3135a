// Stand-in for the support library's android.support.v4.app.FragmentManager (the app has no usable support jar):
// wraps the framework's android.app.FragmentManager, to which the support DialogFragment shows itself.
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager manager;

    /**
     * The support library's FragmentManager is abstract; this one just wraps a framework manager.
     */
    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }
}
