// Stand-in for Splunk Mint crash reporting (not rebuilt): a no-op.
package com.splunk.mint;

import android.content.Context;

public class Mint {

    public static void initAndStartSession(Context context, String apiKey) {
    }
}
