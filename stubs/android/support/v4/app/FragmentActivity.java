// Stand-in for the Android support library's FragmentActivity (not served by a registry). Nothing
// extends it: Glide 3.7 tests `instanceof FragmentActivity` on the activities it is given.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
