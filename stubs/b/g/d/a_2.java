// Replacement for the AndroidX permission check the app calls as b.g.d.a_2.a: asks the platform for this process.
package b.g.d;

import android.content.Context;
import android.os.Process;

public class a_2 {

    private a_2() {
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
