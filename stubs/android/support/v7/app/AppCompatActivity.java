// Stand-in for the Android support library's AppCompatActivity (not served by a registry):
// a platform Activity whose "support" action bar is the platform ActionBar.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /**
     * Returns the platform ActionBar, not the library's support ActionBar type.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
