package sdkconfig;

/**
 * Stand-in for the third-party SDK's configuration (the SDK itself can't be had): it holds the
 * app name that FennovioApp gives it.
 */
public final class SdkConfig {
    private final String appName;

    private SdkConfig(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public static final class Builder {
        private String appName;

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(appName);
        }
    }
}
