package tv.fennovio;

import app.format.Defaults;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class AppNameProvider extends Lambda implements  Function0 {
      public static final AppNameProvider INSTANCE = new AppNameProvider();

      AppNameProvider() {
         super(0);
      }

      public Object invoke() {
         // Calls getInstance, so this must not run before FennovioApp.onCreate has set instance.
         return Defaults.INSTANCE.getAppName(FennovioApp.companion.getInstance(), "Vidoscope");
      }

}
