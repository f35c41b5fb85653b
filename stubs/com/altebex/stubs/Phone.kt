/*
 * Phone stand-in: answers what the app asks of the device. The activity-result launchers get
 * files (camera, photo picker, document pickers) from answers that tests queue, or else from
 * `chooser` (the window's file chooser); permission prompts are granted and recorded. The
 * gallery and downloads that the app writes through MediaStore land as files under `storage`.
 */
package com.altebex.stubs

import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

object Phone {
    /** Where saved pictures and downloads land, as Pictures/… and Download/… */
    var storage = File("phone")

    /** Answers for the next launches, in order: the files handed over, or null for a cancel */
    val answers = ArrayDeque<List<File>?>()

    /** Asks a person for files when no answer is queued; gets what is asked for */
    var chooser: ((String) -> List<File>?)? = null

    /** Permissions granted at a prompt */
    val granted = mutableListOf<String>()

    /** Makes the app's providers reachable through ContentResolver, in this Robolectric environment */
    fun install() {
        Robolectric.setupContentProvider(FileProvider::class.java, "com.altebex.app.fileprovider")
        Robolectric.setupContentProvider(MediaFiles::class.java, MediaStore.AUTHORITY)
    }

    private fun next(what: String): List<File>? =
        if (answers.isNotEmpty()) answers.removeFirst()
        else (chooser ?: error("The phone has no answer for: $what"))(what)

    @Suppress("UNCHECKED_CAST")
    fun <I, O> launch(contract: ActivityResultContract<I, O>, input: I, deliver: (O) -> Unit) {
        val app = RuntimeEnvironment.getApplication()
        val result: Any? = when (contract) {
            is ActivityResultContracts.RequestPermission -> {
                shadowOf(app as Application).grantPermissions(input as String)
                granted.add(input)
                true
            }
            is ActivityResultContracts.TakePicture -> next("camera")?.firstOrNull()?.let { f ->
                app.contentResolver.openOutputStream(input as Uri)!!.use { it.write(f.readBytes()) }
                true
            } ?: false
            is ActivityResultContracts.TakePicturePreview -> next("camera")?.firstOrNull()?.readBytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            is ActivityResultContracts.PickMultipleVisualMedia -> next("gallery").orEmpty().map { Uri.fromFile(it) }
            is ActivityResultContracts.GetContent -> next("file $input")?.firstOrNull()?.let { Uri.fromFile(it) }
            is ActivityResultContracts.OpenDocument ->
                next("document ${(input as Array<*>).joinToString()}")?.firstOrNull()?.let { Uri.fromFile(it) }
            else -> error("Unknown contract $contract")
        }
        deliver(result as O)
    }

    /** MediaStore's files: each insert becomes a file under storage, at its RELATIVE_PATH */
    class MediaFiles : ContentProvider() {
        private val files = mutableMapOf<Long, File>()

        override fun onCreate() = true

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val dir = values?.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                ?: if (uri.pathSegments.contains("downloads")) "Download" else "Pictures"
            val file = File(File(storage, dir), values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "file_${files.size}")
            file.parentFile!!.mkdirs()
            file.createNewFile()
            val id = files.size + 1L
            files[id] = file
            return ContentUris.withAppendedId(uri, id)
        }

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(files.getValue(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode))

        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 1
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    }
}
