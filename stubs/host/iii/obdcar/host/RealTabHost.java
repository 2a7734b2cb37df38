/*
 * Part of the phone (not part of the app): Robolectric's own TabHost shadow keeps the tabs in a
 * list of its own, so the support FragmentTabHost of MenuActivity would get no tab views in its
 * TabWidget. This shadow replaces it and lets the platform's TabHost run as on a phone.
 */
package iii.obdcar.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
