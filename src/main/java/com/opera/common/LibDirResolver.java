/*
 * Returns ApplicationInfo.nativeLibraryDir, the folder where the system places the app's native
 * libraries.
 */
package com.opera.common;

import android.content.pm.ApplicationInfo;

final class LibDirResolver {
    static String resolve(ApplicationInfo info) {
        return info.nativeLibraryDir;
    }
}
