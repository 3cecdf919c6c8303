package app.playback;

import tv.fennovio.player.view.PlayerView2;

/**
 * Runs one of two actions on the owner view. Kind 0 updates progress, and any other kind
 * refreshes.
 */
public final class ViewTask implements Runnable {
    public final int kind;
    public final PlayerView2 owner;

    public ViewTask(PlayerView2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PlayerView2.updateProgress(owner);
                return;
            default:
                owner.refresh();
                return;
        }

    }
}
