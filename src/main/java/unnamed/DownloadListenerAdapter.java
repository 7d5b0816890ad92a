/*
 * Hands each WebView download start to the host's executor as a DownloadRequest that carries every
 * callback argument, so the work runs wherever that executor runs it.
 */
package unnamed;

import android.webkit.DownloadListener;

public final class DownloadListenerAdapter implements DownloadListener {
  public final WebViewHost host;
  public DownloadListenerAdapter(final WebViewHost webViewHost) {
    this.host = webViewHost;
  }

  @Override
  public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
    this.host.executor.execute(new DownloadRequest(this, url, userAgent, contentDisposition, mimetype, contentLength));
  }
}
