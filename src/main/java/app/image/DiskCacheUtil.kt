package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/**
 * Reads the downloaded images kept in the app's cache folder, one file per image id.
 */
object DiskCacheUtil {
    fun loadBitmap(context: Context, key: String): Bitmap? {
        val file = File(context.cacheDir, key)
        return if (file.exists()) BitmapFactory.decodeFile(file.path) else null
    }
}
