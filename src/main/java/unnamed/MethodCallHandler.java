package unnamed;

public interface MethodCallHandler {
    void onMethodCall(PlatformCheck call, MethodCall result);
}
