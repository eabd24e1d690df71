// Stand-in for the B4A runtime's WebViewWrapper (not served by any registry): a WebView that keeps the pages
// it loads.
package anywheresoftware.b4a.objects;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import anywheresoftware.b4a.BA;

public class WebViewWrapper extends ViewWrapper<WebView> {
    /**
     * eventName is ignored, so PageFinished is never raised, unlike B4A's WebView.
     */
    public void Initialize(BA ba, String eventName) {
        setObject(new WebView(ba.context));
        getObject().setWebViewClient(new WebViewClient());
    }

    public void LoadHtml(String html) {
        getObject().loadDataWithBaseURL("file:///", html, "text/html", "UTF8", null);
    }

    public void LoadUrl(String url) {
        getObject().loadUrl(url);
    }
}
