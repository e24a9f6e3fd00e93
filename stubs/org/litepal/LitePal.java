// Stand-in for LitePal (not served by a registry): the app keeps no data in it, so there is
// nothing to set up.
package org.litepal;

import android.content.Context;

public class LitePal {

    public static void initialize(Context context) {
    }
}
