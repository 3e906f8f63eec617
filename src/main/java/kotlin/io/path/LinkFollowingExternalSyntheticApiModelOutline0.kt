/*
 * Groups stateless one-line static helpers, each forwarding to a single Android or JDK call:
 * building a job's content trigger URI, reading a snackbar layout's root window insets, creating a
 * delegate-last class loader, constructing a file-system exception, or setting a bitmap decode
 * option or an app bar's keyboard navigation cluster flag. Overloads named m differ only by
 * parameter types; three helpers take no arguments and do nothing.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package kotlin.io.path

import android.app.job.JobInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorSpace
import android.net.Uri
import android.view.WindowInsets
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import dalvik.system.DelegateLastClassLoader
import java.nio.file.FileSystemException

object `LinkFollowing$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(uri: Uri, flags: Int): JobInfo.TriggerContentUri {
        return JobInfo.TriggerContentUri(uri, flags)
    }

    @JvmStatic
    fun m(snackbarBaseLayout: BaseTransientBottomBar.SnackbarBaseLayout): WindowInsets? {
        // Null when the layout is not attached to a window.
        return snackbarBaseLayout.rootWindowInsets
    }

    @JvmStatic
    fun m(dexPath: String?, classLoader: ClassLoader?): DelegateLastClassLoader {
        // The loader searches dexPath before asking the parent classLoader.
        return DelegateLastClassLoader(dexPath, classLoader)
    }

    @JvmStatic
    fun m(file: String?): FileSystemException {
        return FileSystemException(file)
    }

    @JvmStatic
    fun m() {
    }

    @JvmStatic
    fun m(options: BitmapFactory.Options, config: Bitmap.Config?) {
        options.outConfig = config
    }

    @JvmStatic
    fun m(options: BitmapFactory.Options, colorSpace: ColorSpace?) {
        options.inPreferredColorSpace = colorSpace
    }

    @JvmStatic
    fun m(appBarLayout: AppBarLayout, isCluster: Boolean) {
        appBarLayout.setKeyboardNavigationCluster(isCluster)
    }

    @JvmStatic
    fun `m$1`() {
    }

    @JvmStatic
    fun `m$1`(options: BitmapFactory.Options, colorSpace: ColorSpace?) {
        options.outColorSpace = colorSpace
    }

    @JvmStatic
    fun `m$2`() {
    }
}
