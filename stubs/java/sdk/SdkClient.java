package sdk;

import android.app.Application;

import sdkconfig.SdkConfig;

/**
 * Stand-in for the third-party SDK's client (the SDK itself can't be had): init keeps the
 * configuration it is given, and nothing more.
 */
public final class SdkClient {
    private static final SdkClient INSTANCE = new SdkClient();
    private SdkConfig config;

    private SdkClient() {
    }

    public static SdkClient getInstance() {
        return INSTANCE;
    }

    public void init(Application application, SdkConfig config) {
        this.config = config;
    }

    public SdkConfig getConfig() {
        return config;
    }
}
