/* Stand-in for androidx.activity.result.PickVisualMediaRequest: what the photo picker is asked for. */
package androidx.activity.result

import androidx.activity.result.contract.ActivityResultContracts

class PickVisualMediaRequest(val mediaType: ActivityResultContracts.PickVisualMedia.VisualMediaType)
