/*
 * Android helpers with no state of their own. One reads an asset into a Bitmap, one writes a
 * bitmap as a JPEG into the public Pictures folder and returns the file's Uri, and one reads the
 * device id only when READ_PHONE_STATE is granted.
 */
package cn.dorvovel.sixsixsix

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.support.v4.content.ContextCompat
import java.io.File
import java.io.FileOutputStream

object Utils {

    //从assets中读取图片
    fun getImageFromAssetsFile(context: Context, fileName: String): Bitmap =
            context.assets.open(fileName).use { BitmapFactory.decodeStream(it) }

    //保存为其他应用可读的图片文件
    fun saveBitmap(bitmap: Bitmap, name: String): Uri {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // mkdirs makes the folder if it is missing and leaves an existing folder as it is.
        dir.mkdirs()
        val file = File(dir, "$name.jpg")
        // JPEG at quality 90; use closes the stream even if compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    //设备id，没有读取设备的权限时为""
    fun getUDID(context: Context): String {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return ""
        // ANDROID_ID can be null, which also becomes "".
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}
