/*
 * A stateless Kotlin function object that supplies a fresh NewInstanceFactory on each call;
 * PlayerScreenFragment passes the shared INSTANCE as its view model factory producer.
 */
package app.player;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import androidx.lifecycle.ViewModelProvider;

final class ViewModelInitializer extends Lambda implements Function0 {
    public static final ViewModelInitializer INSTANCE = new ViewModelInitializer();

    ViewModelInitializer() {
        super(0);
    }

    @Override
    public final ViewModelProvider.NewInstanceFactory invoke() {
        return new ViewModelProvider.NewInstanceFactory();
    }
}
