/*
 * Watches WebView page loads for the Apple sign-in redirect URL, reads the JSON result out of that
 * page with JavaScript, and publishes the outcome on results. A true success flag becomes a
 * UserAccountModel through onNext. A false or missing flag, or any parsing error, ends results
 * with an error. Every other page goes through the base client unchanged, and page starts run an
 * SDK hook before the base behaviour.
 */
package app.auth.apple

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import app.inappbrowser.PageWebViewClient
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.account.repository.network.model.LoginRegisterNetworkModel
import com.obletix.ciapp.common.AppException.AppleError.AppleAuthenticationFailed
import com.obletix.ciapp.common.AppException.AppleError.GenericError
import com.obletix.ciapp.common.AppException.AppleError.GenericErrorWithMessage
import com.obletix.ciapp.common.apple.AppleAuthenticationModel
import com.obletix.ciapp.common.extensions.deserializeJson
import io.embrace.android.embracesdk.WebViewClientSwazzledHooks
import io.reactivex.rxjava3.subjects.PublishSubject
import org.json.JSONObject

/**
 * Reads the Apple sign-in result from the page the sign-in redirects to.
 */
class AppleSignInWebViewClient(
    val appleAuthentication: AppleAuthenticationModel
) : PageWebViewClient() {

    /**
     * PublishSubject does not replay, so subscribers must attach before the redirect page
     * finishes; after the first onError, any later signal is ignored.
     */
    val results = PublishSubject.create<UserAccountModel>()

    override fun onPageFinished(view: WebView, url: String) {
        // The redirect page is handled here, without calling `super.onPageFinished()`.

        if (url.contains(appleAuthentication.redirectUrl)) {
            // The view is hidden once the redirect page loads, and nothing in this class makes it
            // visible again.
            view.visibility = View.INVISIBLE
            // The result JSON is the content of the page's first <pre> element.
            view.evaluateJavascript("(function() { return (document.getElementsByTagName('pre')[0].innerHTML); })();") { jsonData ->
                var cleanJson: String = jsonData.replace("\\\"", "\"")
                // evaluateJavascript hands back the value JSON-encoded, so the page text arrives
                // wrapped in quotes with escaped inner quotes; for example "{\"success\":true}"
                // becomes {"success":true} after the replace above and the trimming of the outer
                // quote on each end.
                cleanJson = cleanJson.drop(1).dropLast(1)
                try {
                    val jsonObject = JSONObject(cleanJson)
                    // A missing success key counts as false and is reported as
                    // AppleAuthenticationFailed.
                    if (jsonObject.optBoolean("success", false)) {
                        // getJSONObject throws if data is absent, and that error lands in the
                        // catch below.
                        val dataObject = jsonObject.getJSONObject("data")
                        // The data object is turned back into text, deserialized into the network
                        // model, and build() turns that model into the account.
                        val user = dataObject.toString(0)
                            .deserializeJson(LoginRegisterNetworkModel::class.java)!!.build()
                        results.onNext(user)
                    } else {
                        results.onError(AppleAuthenticationFailed)
                    }
                } catch (e: Throwable) {
                    // Any throwable, including a JSON error or the !! on a null deserialization
                    // result, becomes GenericErrorWithMessage when it has a message and
                    // GenericError otherwise.
                    val message = e.message
                    if (message == null) {
                        results.onError(GenericError)
                    } else {
                        results.onError(GenericErrorWithMessage(message))
                    }
                }
            }
            return
        }
        // Only URLs that do not contain the redirect URL reach the base implementation.
        super.onPageFinished(view, url)
    }

    fun identifier(): Long = 1673208357L

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // The Embrace SDK hook runs before the base onPageStarted.
        WebViewClientSwazzledHooks._preOnPageStarted(view, url, favicon)
        super.onPageStarted(view, url, favicon)
    }
}
