/*
 * Activity that hosts a PlayerFragment and keeps a binding to a subscription info service while
 * started. onStart resolves the service action to one explicit component and binds it through a
 * single ServiceConnectionCallback, which also acts as the death recipient. onStop stops the SDK
 * session, unlinks that recipient, clears the stored service and unbinds. onResume caches the
 * fragment found in the layout and onPause drops it; while it is cached, the fragment receives
 * every key event in place of the default dispatch.
 */
package tv.fennovio;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.List;

import app.format.Defaults;

import launcher.AppLauncher;

import sdk.SdkSession;

import subscription.SubscriptionInfoProvider;

import tv.fennovio.player.fragment.PlayerFragment;

public final class PlayerActivity extends FragmentActivity {
      private PlayerFragment fragment;
      private SubscriptionInfoProvider service;
   private final ServiceConnectionCallback connection;

      /**
       * Called from binderDied; unbindService throws IllegalArgumentException when the connection
       * is not bound, and that exception is swallowed here.
       */
      public static final void unbindRemoteService(PlayerActivity activity) {
         try {
            activity.unbindService(activity.connection);
         } catch (Exception e) {
         }
      }

      /**
       * Binds only when the implicit action matches exactly one service; no match or several
       * matches are logged and nothing is bound, leaving service null.
       */
      private final void bindRemoteService() {
         Intent implicitIntent = new Intent("com.comigo.SUBSCRIPTION_INFO_PROVIDER");
         PackageManager packageManager = getPackageManager();
         Intent explicitIntent = null;
         if (packageManager == null) {
            Log.e("SubscriptionInfoApi", "Can`t get packageManager for provided context");
         } else {
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(implicitIntent, 0);
            if (resolveInfoList != null && !resolveInfoList.isEmpty()) {
               if (resolveInfoList.size() == 1) {
                 ResolveInfo info = resolveInfoList.get(0);
                  String packageName = info.serviceInfo.packageName;
                  String name = info.serviceInfo.name;
                  ComponentName componentName = new ComponentName(packageName, name);
                  Intent intent = new Intent();
                  intent.setComponent(componentName);
                  explicitIntent = intent;
               } else {
                  Log.e("SubscriptionInfoApi", "More than one possible launch intent!!! Can`t resolve which one to return");
               }
            } else {
               Log.e("SubscriptionInfoApi", "Can`t resolve service explicit intent");
            }
         }

         Intent serviceIntent = explicitIntent;
         if (serviceIntent != null) {
            // Flag 1 is BIND_AUTO_CREATE, so the service is created if it is not running; the
            // binder arrives in onServiceConnected.
            bindService(serviceIntent, this.connection, 1);
         }

      }

      protected void onStop() {
         super.onStop();
         SdkSession.getInstance().stop();
         if (this.service != null) {
            // A death after the stop must not bind again; onStart binds and links anew.
            this.service.asBinder().unlinkToDeath(this.connection, 0);
            this.setService(null);
         }
         // Runs even when no service ever connected, so the exception from an unbound connection
         // is ignored.
         try {
            this.unbindService(this.connection);
         } catch (Exception e) {
         }

      }

   public PlayerActivity() {
      super();
      new LinkedHashMap();
      // The same connection object is used for bind, unbind, linkToDeath and unlinkToDeath, so it
      // must stay fixed for the activity's life.
      this.connection = new ServiceConnectionCallback();
   }

   private final class ServiceConnectionCallback implements ServiceConnection, IBinder.DeathRecipient {
         public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is stored even when the binder is null; only a non-null binder gets the
            // death link.
            PlayerActivity.this.setService(SubscriptionInfoProvider.Stub.asInterface(service));
            if (service != null) {
               try {
                     // Registers this callback so binderDied runs if the remote process dies.
                     service.linkToDeath(this, 0);
                  return;
               } catch (RemoteException e) {
                  Log.e("Vidoscope", "Failed to bind a death recipient.", e);
               }
            }

         }

         public void onServiceDisconnected(ComponentName name) {
            PlayerActivity.this.setService( null);
         }

         /**
          * Drops the dead binding, then resolves and binds the service again through the same
          * connection.
          */
         public void binderDied() {
            PlayerActivity.unbindRemoteService(PlayerActivity.this);
            PlayerActivity.rebindRemoteService(PlayerActivity.this);
         }
   }

      public static final void rebindRemoteService(PlayerActivity activity) {
         activity.bindRemoteService();
      }

      public boolean dispatchKeyEvent( KeyEvent event) {
         // 131 is KEYCODE_F1
         if (event.getKeyCode() == 131) {
            Defaults defaults = Defaults.INSTANCE;
            Toast.makeText(this, defaults.getDebugInfo(this) + " | " + defaults.getBuildInfo(), 1).show();
         }

         PlayerFragment fragment = this.fragment;
         // The fragment's answer replaces the default dispatch, so while a fragment is cached,
         // keys reach views only through handleKeyEvent; F1 still goes to it after the toast.
         return fragment != null ? fragment.handleKeyEvent(event) : super.dispatchKeyEvent(event);
      }

      protected void onCreate( Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         this.setContentView(2131492864);
         // Flag 128 is FLAG_KEEP_SCREEN_ON, which keeps the display awake while this window is
         // shown.
         this.getWindow().addFlags(128);
      }

      protected void onPause() {
         super.onPause();
         this.fragment = null;
         AppLauncher.reset();
      }

      protected void onResume() {
         super.onResume();
         // Looked up on every resume so that dispatchKeyEvent has a target; anything other than a
         // PlayerFragment leaves no target.
         Fragment found = this.getSupportFragmentManager().findFragmentById(2131362065);
         if (found instanceof PlayerFragment) {
            this.fragment = (PlayerFragment)found;
         } else {
            this.fragment = null;
         }

      }

      protected void onStart() {
         super.onStart();
         this.bindRemoteService();
      }

      public final SubscriptionInfoProvider getService() {
         return service;
      }

      public final void setService( SubscriptionInfoProvider service) {
         this.service = service;
      }

}
