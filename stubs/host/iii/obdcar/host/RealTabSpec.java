/*
 * Part of the phone (not part of the app): replaces Robolectric's TabSpec shadow, as RealTabHost
 * replaces its TabHost shadow, so that a tab's indicator is the platform's.
 */
package iii.obdcar.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
