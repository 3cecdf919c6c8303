/*
 * Runnable that performs one of two updates on a player controller, chosen by kind at
 * construction.
 */
package app.playback;

import tv.fennovio.player.view.PlayerController;

public final class ViewTask implements Runnable {
    public final int kind;
    public final PlayerController owner;

    public ViewTask(PlayerController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kind 0 updates progress; every other value refreshes the controller.
            case 0:
                PlayerController.updateProgress(owner);
                return;
            default:
                owner.refresh();
                return;
        }

    }
}
