package utils

import app.utils.DownloadController
import androidx.core.content.pm.PackageInfoCompat
import com.dorrerio.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks the server for the newest app version and compares it with this app's versionCode. The
 * callback gets (updateAvailable, forceUpdate); (false, false) lets Splash move on, which is also
 * what a failed check gives.
 */
class UpdateCheck(
    private val updateManager: DownloadController,
    private val onUpdateResult: Function2<Boolean, Boolean, Any?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        val context = updateManager.context
        val current = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        val latest = try {
            RetrofitClient.apiService.getAppVersion(mapOf("version_code" to current)).body()?.takeIf { it.success }?.data
        } catch (e: Exception) {
            null
        }
        withContext(Dispatchers.Main) {
            if (latest != null && latest.version_code > current && !latest.apk_url.isNullOrBlank()) {
                onUpdateResult(true, latest.force_update)
                updateManager.showUpdateDialog(latest.apk_url, latest.version_name, latest.force_update, onUpdateResult)
            } else {
                onUpdateResult(false, false)
            }
        }
    }
}
