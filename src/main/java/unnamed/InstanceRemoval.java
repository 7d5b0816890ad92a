/*
 * Anything that is not a WebView, null included, is ignored, and transform always returns null.
 */
package unnamed;

import android.webkit.WebView;

/** Destroys a removed WebView on the host's executor. */
public final class InstanceRemoval implements Converter {
    public final WebViewHost host;

    public InstanceRemoval(WebViewHost host) {
        this.host = host;
    }

    @Override
    public final Object transform(Object instance) {
        if (instance instanceof WebView) {
            host.executor.execute(((WebView) instance)::destroy);
        }
        return null;
    }
}
