/*
 * Supplies the private (mode 0) SharedPreferences file "FennovioApp" for FennovioApp's preferences
 * lazy, so it needs onCreate to have set the instance.
 */
package tv.fennovio;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class PrefsProvider extends Lambda implements  Function0 {
      public static final PrefsProvider INSTANCE = new PrefsProvider();



      public Object invoke() {
         return FennovioApp.companion.getInstance().getSharedPreferences("FennovioApp", 0);
      }

      PrefsProvider() {
         super(0);
      }

}
