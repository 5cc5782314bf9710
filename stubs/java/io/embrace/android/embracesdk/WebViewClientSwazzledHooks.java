// Stand-in for the Embrace SDK's WebViewClient hooks, which no registry here serves: logs the page start.
package io.embrace.android.embracesdk;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;

public final class WebViewClientSwazzledHooks {
    public static void _preOnPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("Embrace", "page started: " + url);
    }
}
