/*
 * Holds two lazily built, process-wide values: the download directory from
 * DownloadDirectorySupplier, and the SimpleCache from CacheFactorySupplier, which itself reads the
 * directory through getDownloadDirectory. createDataSourceFactory joins that cache with a network
 * upstream, so players read cached data and fetch the rest over HTTP. Neither value is created
 * until it is first read, and each lazy holder builds its value once per process.
 */
package app.dataupdater;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;

import java.io.File;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import tv.fennovio.FennovioApp;

public final class CacheProvider {
    public static final CacheProvider instance = new CacheProvider();

    private static final Lazy downloadDirectory = LazyKt.lazy(DownloadDirectorySupplier.instance);
    private static final Lazy cacheHolder = LazyKt.lazy(CacheFactorySupplier.instance);

    /**
     * The Kotlin non-null check throws if the lazy supplier returned null.
     */
    public static File getDownloadDirectory(CacheProvider instance) {
        Object value = downloadDirectory.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-downloadDirectory>(...)");
        return (File) value;
    }

    public final DataSource.Factory createDataSourceFactory() {
        FennovioApp companion = FennovioApp.companion;
        FennovioApp instance2 = FennovioApp.getInstance();
        String appName = FennovioApp.getAppName();
        // Reading cacheHolder here is what first builds the shared cache; the HTTP upstream sends
        // the app name as its user agent.
        return new CacheDataSourceFactory((Cache) cacheHolder.getValue(), new DefaultDataSourceFactory(instance2, new DefaultHttpDataSourceFactory(appName)), new FileDataSourceFactory(), null, 2, null);
    }

    private CacheProvider() {
    }
}
