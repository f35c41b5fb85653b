/*
 * Stand-in for androidx.activity.result.contract: the contracts the app launches, as tags that
 * the phone stand-in answers (I is what launch takes, O what the result callback gets).
 */
package androidx.activity.result.contract

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.result.PickVisualMediaRequest

abstract class ActivityResultContract<I, O>

object ActivityResultContracts {
    class TakePicture : ActivityResultContract<Uri, Boolean>()
    class TakePicturePreview : ActivityResultContract<Void?, Bitmap?>()
    open class PickVisualMedia : ActivityResultContract<PickVisualMediaRequest, Uri?>() {
        interface VisualMediaType
        object ImageOnly : VisualMediaType
    }
    class PickMultipleVisualMedia : ActivityResultContract<PickVisualMediaRequest, List<Uri>>()
    class GetContent : ActivityResultContract<String, Uri?>()
    class OpenDocument : ActivityResultContract<Array<String>, Uri?>()
    class RequestPermission : ActivityResultContract<String, Boolean>()
}
