// Stand-in for the u12b.ueduec.bi hook of an outside SDK that HomeActivity calls first in onCreate
// (that SDK is not part of this program): a plain no-op.
package u12b.ueduec;

import android.app.Activity;

public final class bi {
    private bi() {
    }

    public static void b(Activity activity) {
    }
}
