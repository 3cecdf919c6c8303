/*
 * Launches PlayerActivity once against the shared API server and checks the startup wiring: the
 * application instance and SDK config, the activity tracker, and the keep-screen-on window flag.
 * It also checks for a PlayerFragment whose view holds the player and the three lists. It then
 * stops the activity and expects the SDK session to be inactive.
 */
package tv.fennovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sdk.SdkClient;
import sdk.SdkSession;
import stubs.api.ApiServer;
import tv.fennovio.player.fragment.PlayerFragment;
import tv.fennovio.player.view.PlayerView;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void startServer() {
        // The server is started once for the class, before any activity is built, so the app's
        // first requests have a server to reach.
        ApiServer.startShared();
    }

    @Test
    public void appStartsWithPlayerFragmentAndStopsTheSession() {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        PlayerActivity activity = controller.get();

        assertNotNull(FennovioApp.getInstance());
        assertEquals("Fennovio", SdkClient.getInstance().getConfig().getAppName());
        assertEquals(activity, FennovioApp.getInstance().getActivityTracker().getResumedActivity());
        // The flag is tested as one bit of the window's flags word, so other flags set alongside
        // it do not affect the result.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(2131362065);
        assertTrue(fragment instanceof PlayerFragment);
        View view = fragment.requireView();
        assertTrue(view.findViewById(R.id.playerView) instanceof PlayerView);
        assertNotNull(view.findViewById(R.id.listChannels));
        assertNotNull(view.findViewById(R.id.listEpg));
        assertNotNull(view.findViewById(R.id.listDate));

        // The session is captured while the activity is resumed, so the check after stop looks at
        // that same object.
        SdkSession session = SdkSession.getInstance();
        controller.pause().stop();
        assertTrue(!session.isActive());
    }
}
