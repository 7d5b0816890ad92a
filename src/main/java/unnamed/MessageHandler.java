package unnamed;

public interface MessageHandler {
    void onMessage(Object message, PlatformCheck reply);
}
