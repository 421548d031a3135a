// Stand-in for the support library's android.support.v4.app.DialogFragment (the app has no usable support jar):
// a framework android.app.DialogFragment with the support show(FragmentManager, tag) used by CancelableDialogFragment.
package android.support.v4.app;

/**
 * Extends the framework DialogFragment, unlike the support library's, which extends the support
 * Fragment.
 */
public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        show(manager.manager, tag);
    }
}
