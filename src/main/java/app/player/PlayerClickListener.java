/*
 * A single click-listener class whose kind picks which PlayerFragment static handler gets the
 * click. Kind 0 goes to onChannelSelected, 1 to onChannelClick, 2 to onEpgItemClick and 3 to
 * onDateClick, and any other value goes to onOverlayClick. The fragment and the clicked view are
 * passed through unchanged.
 */
package app.player;

import android.view.View;

import tv.fennovio.player.fragment.PlayerFragment;

public final class PlayerClickListener implements View.OnClickListener {
    public final int kind;
    public final PlayerFragment fragment;

    public PlayerClickListener(PlayerFragment playerFragment, int i) {
        this.kind = i;
        this.fragment = playerFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                PlayerFragment.onChannelSelected(this.fragment, view);
                return;
            case 1:
                PlayerFragment.onChannelClick(this.fragment, view);
                return;
            case 2:
                PlayerFragment.onEpgItemClick(this.fragment, view);
                return;
            case 3:
                PlayerFragment.onDateClick(this.fragment, view);
                return;
            default:
                PlayerFragment.onOverlayClick(this.fragment, view);
                return;
        }
    }
}
