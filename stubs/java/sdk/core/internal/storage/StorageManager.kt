// Stand-in for the location SDK's storage manager: the SDK's own files directory.
package sdk.core.internal.storage

import android.content.Context
import java.io.File

class StorageManager(context: Context) {
    val directory: File = File(context.filesDir, "pilgrimsdk").apply { mkdirs() }
}
