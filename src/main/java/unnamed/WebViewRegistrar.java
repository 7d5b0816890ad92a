/*
 * Gives each registrar the messenger and its own empty InstanceManager.
 */
package unnamed;

public final class WebViewRegistrar {
    public final BinaryMessenger messenger;
    public final InstanceManager instanceManager = new InstanceManager();

    public WebViewRegistrar(BinaryMessenger messenger) {
        this.messenger = messenger;
    }
}
