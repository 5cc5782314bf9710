package app.account.session

import android.content.Context
import com.obletix.mobile.manager.application.LMApplicationManager
import com.obletix.mobile.manager.config.LMAppSettingsManager
import com.obletix.mobile.manager.device.LMDeviceManager
import com.obletix.mobile.manager.storage.LMDocStorageManager
import com.obletix.mobile.manager.storage.LMSecureStorageManager
import org.keyczar.interfaces.KeyczarReader

/**
 * The legacy app's secure storage as the migration reads it: the document store it keeps its
 * encrypted values in, and the Keyczar key they were encrypted with (seeded, as in the legacy app,
 * by the installation's unique id from "appsettings").
 */
class SecureStorageManager(context: Context, docStorageManager: LMDocStorageManager) :
    LMSecureStorageManager(context, docStorageManager,
        LMApplicationManager(context, LMAppSettingsManager(context), LMDeviceManager())) {

    val keyStore: LMDocStorageManager get() = mDocStorageManager

    val cryptedKey: KeyczarReader get() = loadKeyczarMetaAndKey()
}
