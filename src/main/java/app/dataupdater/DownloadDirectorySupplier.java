/*
 * Picks the root folder for downloads: the app's external files directory when the platform
 * returns one, otherwise the internal files directory, both taken from the application instance.
 */
package app.dataupdater;

import java.io.File;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import tv.fennovio.FennovioApp;

final class DownloadDirectorySupplier extends Lambda implements Function0 {
    public static final DownloadDirectorySupplier instance = new DownloadDirectorySupplier();

    public final Object invoke() {
        FennovioApp companion = FennovioApp.companion;
        File externalFilesDir = FennovioApp.getInstance().getExternalFilesDir(null);
        if (externalFilesDir != null) {
            return externalFilesDir;
        }
        return FennovioApp.getInstance().getFilesDir();
    }

    DownloadDirectorySupplier() {
        super(0);
    }
}
