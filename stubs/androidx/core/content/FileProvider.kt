/*
 * Stand-in for androidx.core.content.FileProvider: content:// URIs for the app's own files, by
 * the roots that the provider's FILE_PROVIDER_PATHS meta-data names, and the provider that
 * opens them for ContentResolver.
 */
package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.webkit.MimeTypeMap
import java.io.File
import org.xmlpull.v1.XmlPullParser

open class FileProvider : ContentProvider() {
    override fun onCreate() = true

    private fun fileOf(uri: Uri): File {
        val root = roots(context!!, uri.authority!!)[uri.pathSegments[0]] ?: throw IllegalArgumentException("No root for $uri")
        return File(root, uri.pathSegments.drop(1).joinToString("/"))
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri): String = fileOf(uri).extension.let {
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) ?: "application/octet-stream"
    }

    /**
     * Gives no cursor, whereas the real FileProvider answers with the display name and size.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    /**
     * insert and update give null and 0, whereas the real FileProvider throws
     * UnsupportedOperationException for both.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = if (fileOf(uri).delete()) 1 else 0

    companion object {
        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            val path = file.canonicalPath
            val (name, root) = roots(context, authority).entries
                .filter { path.startsWith(it.value.canonicalPath + "/") }
                .maxByOrNull { it.value.canonicalPath.length }
                ?: throw IllegalArgumentException("Failed to find configured root that contains $path")
            return Uri.Builder().scheme("content").authority(authority).appendPath(name)
                .appendEncodedPath(Uri.encode(path.removePrefix(root.canonicalPath + "/"), "/")).build()
        }

        /** The named roots from the provider's paths XML */
        private fun roots(context: Context, authority: String): Map<String, File> {
            val pm = context.packageManager
            val info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                ?: throw IllegalArgumentException("Couldn't find meta-data for provider with authority $authority")
            val xml = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS")
            val roots = mutableMapOf<String, File>()
            while (xml.next() != XmlPullParser.END_DOCUMENT) {
                if (xml.eventType != XmlPullParser.START_TAG) continue
                // Only three path tags are read; the real FileProvider also maps root-path,
                // external-path, external-cache-path and external-media-path.
                val base = when (xml.name) {
                    "files-path" -> context.filesDir
                    "cache-path" -> context.cacheDir
                    "external-files-path" -> context.getExternalFilesDir(null)
                    else -> null
                } ?: continue
                roots[xml.getAttributeValue(null, "name")] = File(base, xml.getAttributeValue(null, "path") ?: ".")
            }
            return roots
        }
    }
}
