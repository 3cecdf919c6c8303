/*
 * Application subclass that publishes itself as a static singleton in onCreate and exposes
 * process-wide values through three lazies built in the static initializer: the app name, the
 * shared preferences and the leanback flag. onCreate passes the app name into the SDK
 * configuration, starts the SDK client and session, and registers an activity tracker for
 * lifecycle callbacks. The app-name and preferences lazies reach the application through
 * getInstance, so they must not be read before onCreate assigns instance.
 */
package tv.fennovio;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.Locale;

import launcher.ActivityTracker;

import kotlin.Lazy;
import kotlin.LazyKt;

import sdk.SdkClient;
import sdk.SdkSession;

import sdkconfig.SdkConfig;

import kotlin.jvm.internal.Intrinsics;

public final class FennovioApp extends Application {
      /**
       * Always null; calls made through it, such as companion.getInstance(), are static, so Java
       * resolves them by type without reading the field.
       */
      public static final FennovioApp companion = null;
      public static FennovioApp instance;
      private static final Lazy<Boolean> leanbackLazy;
      private static final Lazy<String> appNameLazy;
      private static final Lazy<SharedPreferences> prefsLazy;
      private static final Locale defaultLocale;
      private final ActivityTracker activityTracker = new ActivityTracker();

      public void onCreate() {
         super.onCreate();
         // Must come before getAppName below, whose lazy reaches the application through
         // getInstance.
         instance = this;
         SdkConfig.Builder builder = new SdkConfig.Builder();
         String appName = getAppName();
         builder.setAppName(appName);
         SdkConfig config = builder.build();
         SdkClient.getInstance().init(this, config);
         SdkSession.getInstance();
         this.registerActivityLifecycleCallbacks(this.activityTracker);
      }

      public static final Locale getDefaultLocale() {
         return defaultLocale;
      }

      public static final Lazy getPrefsLazy() {
         return prefsLazy;
      }

      public static final Lazy getAppNameLazy() {
         return appNameLazy;
      }

      public static final Lazy getLeanbackLazy() {
         return leanbackLazy;
      }

      /**
       * Does not return null. If onCreate has not run, throwUninitializedPropertyAccessException
       * runs; should it return, throw null raises NullPointerException.
       */
      public static final FennovioApp getInstance() {
         FennovioApp app = instance;
         if (app == null) {
            Intrinsics.throwUninitializedPropertyAccessException("instance");
            throw null;
         }

         return app;
      }

      public static final SharedPreferences getPrefs() {
         Object value = getPrefsLazy().getValue();
         return (SharedPreferences)value;
      }

      public static final String getAppName() {
         return (String)getAppNameLazy().getValue();
      }

      public static final boolean isLeanback() {
         return (Boolean)getLeanbackLazy().getValue();
      }

      public static final void showToast(int msgResId) {
         // Uses the application as context, so it fails like getInstance if onCreate has not run;
         // duration 1 is Toast.LENGTH_LONG.
         Toast.makeText(getInstance(), getInstance().getString(msgResId), 1).show();
      }

      public final ActivityTracker getActivityTracker() {
         return this.activityTracker;
      }

      static {
         // LazyKt.lazy computes each value once, on the first getValue, and hands back the cached
         // result afterwards.
         leanbackLazy = LazyKt.lazy(LeanbackCheck.INSTANCE);
         appNameLazy = LazyKt.lazy(AppNameProvider.INSTANCE);
         prefsLazy = LazyKt.lazy(PrefsProvider.INSTANCE);
         Locale ENGLISH = Locale.ENGLISH;
         defaultLocale = ENGLISH;
      }

}
