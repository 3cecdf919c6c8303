package sdk;

/**
 * Stand-in for the third-party SDK's session (the SDK itself can't be had): the first
 * getInstance starts it, stop ends it.
 */
public final class SdkSession {
    private static SdkSession instance;
    private boolean active = true;

    private SdkSession() {
    }

    public static synchronized SdkSession getInstance() {
        if (instance == null || !instance.active) {
            instance = new SdkSession();
        }
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    public void stop() {
        active = false;
    }
}
