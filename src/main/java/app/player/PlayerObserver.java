/*
 * Dispatches LiveData updates for PlayerFragment, with kind choosing the target. Kind 0 handles an
 * update-check result itself, while every other kind casts the value to the expected type and
 * forwards it to a PlayerFragment static handler. For kind 0, the first entry in the update list
 * whose app id matches opens its URL through AppLauncher, but only when its version is above 12
 * and the device SDK meets the entry's minimum.
 */
package app.player;

import android.os.Build;

import androidx.lifecycle.Observer;

import java.util.List;

import launcher.AppLauncher;

import app.tvguide.TVChannel;
import app.tvguide.UpdateInfo;

import com.google.android.exoplayer2.Player;

import app.repository.PlayerResult;

import org.joda.time.DateTime;

import tv.fennovio.PlayerActivity;
import tv.fennovio.player.fragment.PlayerFragment;

public final class PlayerObserver implements Observer<Object> {
    /**
     * Fixed at construction; it picks the branch in onChanged.
     */
    public final int kind;
    public final PlayerFragment fragment;

    public PlayerObserver(PlayerFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch(kind) {
            case 0:
                PlayerFragment playerFragment = this.fragment;
                PlayerResult playerResult = (PlayerResult)obj;
                int initialValue = PlayerFragment.INITIAL_VALUE;
                // Non-SUCCESS results and null data are ignored.
                if (playerResult != null && playerResult.getStatus() == PlayerResult.Status.SUCCESS && playerResult.getData() != null) {
                    List<UpdateInfo> list = (List)playerResult.getData();
                    // only the first entry for this app is considered
                    for (UpdateInfo updateInfo : list) {
                        if ("tv.fennovio.android".equals(updateInfo.getAppId())) {
                            // For example, version 13 with minSdk 21 launches on SDK 21 or later,
                            // while version 12 never launches.
                            if (12 < updateInfo.getVersion() && Build.VERSION.SDK_INT >= updateInfo.getMinSdk()) {
                                AppLauncher.launch((PlayerActivity)playerFragment.requireActivity(), updateInfo.getUrl());
                            }
                            return;
                        }
                    }
                }
                return;

            case 1:
                PlayerFragment.onEpgLoaded(this.fragment, (PlayerResult)obj);
                return;

            case 2:
                PlayerFragment.onChannelRefresh(this.fragment, (TVChannel)obj);
                return;

            case 3:
                PlayerFragment.onDateRefresh(this.fragment, (DateTime)obj);
                return;

            case 4:
                PlayerFragment.onPositionUpdate(this.fragment, (Long)obj);
                return;

            case 5:
                PlayerFragment.onPlaybackResult(this.fragment, (PlayerResult)obj);
                return;

            case 6:
                PlayerFragment.onPlayerChanged(this.fragment, (Player)obj);
                return;

            case 7:
                PlayerFragment.onChannelsLoaded(this.fragment, (PlayerResult)obj);
                return;

            // Any kind above 7 lands here as a play-data result.
            default:
                PlayerFragment.onPlayDataLoaded(this.fragment, (PlayerResult)obj);
        }
    }
}
