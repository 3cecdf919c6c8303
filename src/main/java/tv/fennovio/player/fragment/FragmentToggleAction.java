package tv.fennovio.player.fragment;

import p1.Unit;

import x1.Function1;

import y1.Lambda;

final class FragmentToggleAction extends Lambda implements Function1 {
      final boolean enabled;
      final PlayerFragment fragment;

      /**
       * The argument is only unboxed: a non-Boolean fails with ClassCastException and null fails
       * with NullPointerException. Playback uses the flag captured at construction.
       */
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
