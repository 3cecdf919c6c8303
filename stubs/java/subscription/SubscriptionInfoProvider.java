package subscription;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the remote subscription service's interface (an AIDL interface of another app,
 * bound through the action com.comigo.SUBSCRIPTION_INFO_PROVIDER). The app calls none of its
 * methods, so it has none: only the Stub that turns a binder into the interface.
 */
public interface SubscriptionInfoProvider extends IInterface {

    abstract class Stub extends Binder implements SubscriptionInfoProvider {
        private static final String DESCRIPTOR = "subscription.SubscriptionInfoProvider";

        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static SubscriptionInfoProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof SubscriptionInfoProvider) {
                return (SubscriptionInfoProvider) local;
            }
            return new Proxy(binder);
        }

        private static final class Proxy implements SubscriptionInfoProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
