/*
 * Checks how the activity finds and binds the subscription provider service that the package
 * manager lists for the provider action. Services are registered on Robolectric's package manager
 * with that intent filter and backed by empty binders. One test expects the single service to be
 * bound, rebound after its binder dies and unbound on stop. The other expects no binding when no
 * service or two services match.
 */
package tv.fennovio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import subscription.SubscriptionInfoProvider;

/** The subscription service. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionServiceTest {
    /**
     * Records the activity's bind calls and hands out the binder set for each component.
     */
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    @Test
    public void bindsTheOneServiceRebindsAndUnbinds() throws Exception {
        ComponentName component = addService("Provider");
        SubscriptionInfoProvider.Stub first = new SubscriptionInfoProvider.Stub() {};
        shadowApp.setComponentNameAndServiceForBindService(component, first);
        AppDriver app = AppDriver.launch(true);
        assertSame(first, app.activity.getService());
        ServiceConnection connection = shadowApp.getBoundServiceConnections().get(0);

        SubscriptionInfoProvider.Stub second = new SubscriptionInfoProvider.Stub() {};
        shadowApp.setComponentNameAndServiceForBindService(component, second);
        ((IBinder.DeathRecipient) connection).binderDied();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, app.activity.getService());
        // Rebinding replaces the connection rather than adding a second one.
        assertEquals(1, shadowApp.getBoundServiceConnections().size());

        app.controller.pause().stop();
        // Stopping the activity must unbind the service.
        assertTrue(shadowApp.getBoundServiceConnections().isEmpty());
    }

    @Test
    public void staysUnboundWithNoneOrTwo() throws Exception {
        AppDriver app = AppDriver.launch(true);
        assertNull(app.activity.getService());
        assertTrue(shadowApp.getBoundServiceConnections().isEmpty());

        app.controller.pause().stop();
        for (String name : new String[] {"A", "B"}) {
            shadowApp.setComponentNameAndServiceForBindService(addService(name), new SubscriptionInfoProvider.Stub() {});
        }
        app.controller.restart(); // onRestart, onStart: looks for the service again
        // With two matching services, neither is chosen.
        assertNull(app.activity.getService());
        assertTrue(shadowApp.getBoundServiceConnections().isEmpty());
    }

    private static ComponentName addService(String name) throws Exception {
        // Each service shares one package and differs only by class name; the intent filter makes
        // it match the action the activity looks for, so two calls give two matching services.
        ComponentName component = new ComponentName("com.comigo.subscription", "com.comigo." + name);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addServiceIfNotPresent(component);
        pm.addIntentFilterForService(component, new IntentFilter("com.comigo.SUBSCRIPTION_INFO_PROVIDER"));
        return component;
    }
}
