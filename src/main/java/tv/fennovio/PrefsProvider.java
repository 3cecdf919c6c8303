package tv.fennovio;

import x1.Function0;

import y1.Lambda;

final class PrefsProvider extends Lambda implements  Function0 {
      public static final PrefsProvider INSTANCE = new PrefsProvider();



      public Object invoke() {
         // getInstance is static, so calling it through the null companion field does not throw.
         // Mode 0 is MODE_PRIVATE.
         return FennovioApp.companion.getInstance().getSharedPreferences("FennovioApp", 0);
      }

      PrefsProvider() {
         super(0);
      }

}
