/*
 * A Runnable that carries one download's details and, when run, sends them as a single plain
 * message to Dart on the download-start channel, with no answer awaited.
 */
package unnamed;

import java.util.Arrays;

/** Tells Dart that a download starts, on the WebView host's messenger. */
public final class DownloadRequest implements Runnable {
    public final DownloadListenerAdapter adapter;
    public final String url;
    public final String userAgent;
    public final String contentDisposition;
    public final String mimetype;
    public final long contentLength;

    public DownloadRequest(DownloadListenerAdapter adapter, String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        this.adapter = adapter;
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimetype = mimetype;
        this.contentLength = contentLength;
    }

    @Override
    public final void run() {
        // A fresh channel is built on each run. The list order is url, userAgent,
        // contentDisposition, mimetype, contentLength, and contentLength is boxed to a Long. The
        // null listener makes the messenger send with reply id 0.
        new MessageChannelBase(adapter.host.registrar.messenger, "dev.flutter.pigeon.webview_flutter_android.DownloadListener.onDownloadStart")
                .send(Arrays.asList(url, userAgent, contentDisposition, mimetype, contentLength), null);
    }
}
