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
    override suspend fun invoke(scope: CoroutineScope) {
        val context = updateManager.context
        val current = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        val latest = try {
            RetrofitClient.apiService.getAppVersion(mapOf("version_code" to current)).body()?.takeIf { it.success }?.data
        } catch (e: Exception) {
            null
        }
        withContext(Dispatchers.Main) {
            if (latest != null && latest.versionCode > current && !latest.apkUrl.isNullOrBlank()) {
                onUpdateResult(true, latest.forceUpdate)
                updateManager.showUpdateDialog(latest.apkUrl, latest.versionName, latest.forceUpdate, onUpdateResult)
            } else {
                onUpdateResult(false, false)
            }
        }
    }
}
