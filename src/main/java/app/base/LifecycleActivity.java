/*
 * Turns a plain Activity into a lifecycle owner and a key-event dispatcher component. A
 * LifecycleRegistry holds the lifecycle state. ReportFragment drives that state after onCreate,
 * and onSaveInstanceState lowers it to CREATED. Key and shortcut events first pass through
 * KeyEventDispatcher's pre-hierarchy hook before normal dispatch.
 */
package app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

import androidx.core.view.KeyEventDispatcher;

public class LifecycleActivity extends Activity implements LifecycleOwner, KeyEventDispatcher.Component {
    /**
     * Created with this activity as its owner; getLifecycle hands out this same registry.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    /**
     * Gives KeyEventDispatcher.Component a route to the default Activity key dispatch that bypasses
     * the override below.
     */
    public boolean superDispatchKeyEvent(KeyEvent ev) {
        return super.dispatchKeyEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        View rootView = getWindow().getDecorView();
        // A true result from dispatchBeforeHierarchy consumes the event before normal dispatch.
        if (rootView != null && KeyEventDispatcher.dispatchBeforeHierarchy(rootView, ev)) {
            return true;
        } else {
            // Otherwise KeyEventDispatcher routes the event and reaches the default dispatch
            // through superDispatchKeyEvent, so this override is not entered again.
            return KeyEventDispatcher.dispatchKeyEvent(this, rootView, this, ev);
        }
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent ev) {
        View rootView = getWindow().getDecorView();
        if (rootView != null && KeyEventDispatcher.dispatchBeforeHierarchy(rootView, ev)) {
            return true;
        } else {
            // Shortcut events skip the Component routing and go straight to the default Activity
            // dispatch.
            return super.dispatchKeyShortcutEvent(ev);
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the androidx reporting fragment, which pushes this activity's lifecycle events into
        // the registry returned by getLifecycle.
        ReportFragment.injectIfNeededIn(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The state is set to CREATED before saving, so observers no longer see the activity as
        // started or resumed once its state is saved.
        this.lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        super.onSaveInstanceState(outState);
    }
}
