// Replacement for AndroidX's AppCompatActivity: a plain Activity whose action bar hands on to the platform.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    /** The support action bar, wrapping getActionBar(). */
    public ActionBar getSupportActionBar() {
        // Never null here, unlike AndroidX, which gives null when the window has no action bar.
        return new ActionBar(getActionBar());
    }
}
