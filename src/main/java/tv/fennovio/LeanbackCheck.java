/*
 * Function object that the leanback lazy in FennovioApp calls once to produce the leanback flag.
 */
package tv.fennovio;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LeanbackCheck extends Lambda implements  Function0 {
      public static final LeanbackCheck INSTANCE = new LeanbackCheck();



      // Checks whether the platform name is "leanback" or "support"
      public Object invoke() {
         boolean result;
         // The compared value is the literal "mobile", so neither test matches and invoke returns
         // false.
         if (!Intrinsics.areEqual("mobile", "leanback")) {
            if (!Intrinsics.areEqual("mobile", "support")) {
               result = false;
               return result;
            }
         }

         result = true;
         return result;
      }

      LeanbackCheck() {
         super(0);
      }


}
