// Stand-in for com.radaee.pdf.Global of the RadaeePDF SDK (not served by any registry these
// machines reach). The licence check refuses every key, so the library stays unactivated and
// Document opens nothing.
package com.radaee.pdf;

import android.app.Activity;

public class Global {

    public static boolean debug_mode;
    public static String tmp_path;

    public static boolean Init(Activity act, int license_type, String company_name, String mail, String serial) {
        tmp_path = act.getCacheDir().getPath();
        return false;
    }
}
