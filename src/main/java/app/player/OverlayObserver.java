/*
 * Reacts to LiveData changes for the player screen's overlays, with one class serving four roles
 * chosen by kind. Kind 0 handles overlay-visibility flags, 1 handles the info message and its
 * progress bar, and 2 handles the channel caption. Any other kind shows a toast and also turns off
 * the buffering indicator. Each branch reads views through the fragment's findViewCached, and when
 * a message is shown it reports this to the view model through showInfo or showChannelInfo.
 */
package app.player;

import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import tv.fennovio.R;
import tv.fennovio.FennovioApp;
import tv.fennovio.player.view.PlayerView;

import app.viewmodel.OverlayMessage;
import app.viewmodel.ToastMessage;

public final class OverlayObserver implements Observer<Object> {
    /**
     * Selects the branch in onChanged; PlayerScreenFragment.onCreate registers instances with 0, 1
     * and 2.
     */
    public final int kind;
    public final PlayerScreenFragment fragment;

    public OverlayObserver(PlayerScreenFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch(kind) {
            case 0: {
                PlayerScreenFragment screen = this.fragment;
                // A null flag changes nothing.
                Boolean bool = (Boolean)obj;
                int defaultTag = PlayerScreenFragment.defaultTag;
                if (bool != null) {
                    bool.booleanValue();
                    // True also hides the player controller; either value then hides the info
                    // overlay, since 8 is View.GONE.
                    if (bool.booleanValue()) {
                        ((PlayerView)screen.findViewCached(R.id.playerView)).hideController();
                    }
                    FrameLayout frameLayout = (FrameLayout)screen.findViewCached(R.id.overlayInfoView);
                    frameLayout.setVisibility(8);
                }
                return;
            }

            case 1: {
                PlayerScreenFragment screen = this.fragment;
                OverlayMessage overlayMessage = (OverlayMessage)obj;
                int defaultTag = PlayerScreenFragment.defaultTag;
                if (overlayMessage != null) {
                    // A hidden message collapses the info box; otherwise the text, progress and
                    // bar visibility are set before the box is shown.
                    if (overlayMessage.isHidden()) {
                        FrameLayout frameLayout = (FrameLayout)screen.findViewCached(R.id.overlayInfoView);
                        frameLayout.setVisibility(8);
                    } else {
                        ((TextView)screen.findViewCached(R.id.overlayInfoTextView)).setText(overlayMessage.getText());
                        // A persistent message is the seek's: it shows its position in the program.
                        ProgressBar progressBar = (ProgressBar)screen.findViewCached(R.id.overlayInfoProgress);
                        // Progress is a percentage cast to int; onSeekDelta passes 50 for a seek
                        // target halfway through the duration.
                        progressBar.setProgress((int)overlayMessage.getProgress());
                        // The bar is VISIBLE (0) only for persistent messages and GONE (8)
                        // otherwise.
                        progressBar.setVisibility(overlayMessage.getPersistent() ? 0 : 8);
                        FrameLayout frameLayout = (FrameLayout)screen.findViewCached(R.id.overlayInfoView);
                        frameLayout.setVisibility(0);
                        screen.getViewModel().showInfo();
                    }
                }
                return;
            }

            case 2: {
                PlayerScreenFragment screen = this.fragment;
                OverlayMessage overlayMessage = (OverlayMessage)obj;
                int defaultTag = PlayerScreenFragment.defaultTag;
                if (overlayMessage != null) {
                    // Only the channel text view is toggled here, with no separate container.
                    if (overlayMessage.isHidden()) {
                        TextView textView = (TextView)screen.findViewCached(R.id.overlayChannelTextView);
                        textView.setVisibility(8);
                    } else {
                        ((TextView)screen.findViewCached(R.id.overlayChannelTextView)).setText(overlayMessage.getText());
                        TextView textView = (TextView)screen.findViewCached(R.id.overlayChannelTextView);
                        textView.setVisibility(0);
                        // Shown captions are reported to the view model, just as case 1 calls
                        // showInfo.
                        screen.getViewModel().showChannelInfo();
                    }
                }
                return;
            }

            default: {
                PlayerScreenFragment screen = this.fragment;
                ToastMessage toastMessage = (ToastMessage)obj;
                int defaultTag = PlayerScreenFragment.defaultTag;
                ((PlayerView)screen.findViewCached(R.id.playerView)).setShowBuffering(0);
                // Unlike the other branches there is no null check, so the value must be a
                // non-null ToastMessage whose content is a String; the toast uses the application
                // context.
                Toast.makeText(FennovioApp.getInstance(), (String)toastMessage.getContent(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
