/*
 * One-argument callback that unboxes its argument as a Boolean, which throws on null or a
 * non-Boolean, then ignores it and calls PlayerFragment.updatePlayback with the captured fragment
 * and flag.
 */
package tv.fennovio.player.fragment;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class FragmentToggleAction extends Lambda implements Function1 {
      final boolean enabled;
      final PlayerFragment fragment;

      public Object invoke(Object value) {
         ((Boolean)value).booleanValue();
         PlayerFragment.updatePlayback(this.fragment, this.enabled);
         return Unit.INSTANCE;
      }

      FragmentToggleAction(PlayerFragment fragment, boolean enabled) {
         super(1);
         this.fragment = fragment;
         this.enabled = enabled;
      }
}
