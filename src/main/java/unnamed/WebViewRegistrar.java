package unnamed;

public final class WebViewRegistrar {
    public final v4 messenger;
    public final InstanceManager instanceManager = new InstanceManager();

    public WebViewRegistrar(v4 messenger) {
        this.messenger = messenger;
    }
}
