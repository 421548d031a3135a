// Stand-in for the support library's ViewPager.OnPageChangeListener shape (obfuscated android.support.v4.view.ay)
// that customui.SlidingLayerListener extends; nothing in the app calls its members, so it declares none.
package android.support.v4.view;

public interface ay {
}
