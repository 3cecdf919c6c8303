/*
 * Lazily called factory that builds the media SimpleCache in a "downloads" folder under the chosen
 * download directory, using an evictor that never removes cached data.
 */
package app.dataupdater;

import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CacheFactorySupplier extends Lambda implements Function0 {
    public static final CacheFactorySupplier instance = new CacheFactorySupplier();

    public final Object invoke() {
        return new SimpleCache(new File(CacheProvider.getDownloadDirectory(CacheProvider.instance), "downloads"), new NoOpCacheEvictor());
    }

    CacheFactorySupplier() {
        super(0);
    }
}
