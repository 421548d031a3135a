// Stand-in for the support library's listener interface android.support.v4.view.ay (ViewPager.OnPageChangeListener's shape)
// that customui.SlidingLayerListener extends; nothing in the app calls its members, so it declares none.
package android.support.v4.view;

public interface ay {
}
