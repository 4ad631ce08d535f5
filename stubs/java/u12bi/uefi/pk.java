// Stand-in for the u12bi.uefi.pk hook of an outside SDK that HomeActivity calls first in onCreate
// (that SDK is not part of this program): a plain no-op.
package u12bi.uefi;

import android.app.Activity;

public final class pk {
    private pk() {
    }

    public static void process(Activity activity) {
    }
}
