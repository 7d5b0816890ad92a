/*
 * Pairs a new WebViewRegistrar on the messenger with the context's main executor; a context that
 * overrides getMainExecutor decides where tasks then run.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

/** The WebView plug-in's host: its registrar and the main thread's executor. */
public final class WebViewHost {
    public final WebViewRegistrar registrar;
    public final Executor executor;

    public WebViewHost(Context context, BinaryMessenger messenger) {
        this.registrar = new WebViewRegistrar(messenger);
        this.executor = context.getMainExecutor();
    }
}
