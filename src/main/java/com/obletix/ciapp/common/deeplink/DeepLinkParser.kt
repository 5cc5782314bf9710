/*
 * Turns an incoming Uri into a DeepLinkModel of navigation sections plus an optional destination,
 * or returns null when the link is rejected. parse checks the scheme against a configured value,
 * requires a host and no path, maps the host to a slash-separated navigation path, splits that
 * into Section values, and reads at most one query parameter. The config reader is fetched lazily
 * from Koin on first use, so Koin must be started before parse runs. Each rejection is logged
 * under the "DeepLink" tag.
 */
package com.obletix.ciapp.common.deeplink

import android.net.Uri
import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import app.deeplink.DeepLinkParser2
import app.deeplink.model.Destination
import app.deeplink.model.Section
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import com.obletix.ciapp.common.logger.QLog
import org.koin.core.context.KoinContextHandler
import kotlin.LazyThreadSafetyMode

class DeepLinkParser : DeepLinkParser2 {

	// Deep link host -> navigation path
	private val navigationPathMap by lazy {
		// Keys are matched case-sensitively against the Uri host; for example, host "signin"
		// yields "offers/profile/login", which splits into three segments.
		mapOf(
			"offers" to "offers",
			"profile" to "offers/profile",
			"redeem" to "redeem",
			"paymentMethod" to "offers/profile/paymentMethod",
			"redemptionHistory" to "offers/profile/redemptionHistory",
			"shoppingList" to "list",
			"signin" to "offers/profile/login",
			"signup" to "offers/profile/register",
			"weblink" to "offers/weblink",
		)
	}

	/**
	 * NONE mode takes no lock, so two threads touching this for the first time at once could each
	 * query Koin.
	 */
	private val configService: ConfigReader by lazy(LazyThreadSafetyMode.NONE) {
		KoinContextHandler.get().get<ConfigReader>()
	}
	/**
	 * The cast throws ClassCastException if the configured value is not a String.
	 */
	private val deepLinkScheme by lazy { configService.read(ConfigKey.NavigationKey.DeepLinkSchemeKey) as String }

	override fun parse(uri: Uri): DeepLinkModel? {
		// A null scheme is rejected as well, because the safe call then yields null rather than
		// true.
		if (uri.scheme?.equals(deepLinkScheme) != true) {
			QLog.logInfo("DeepLink") { "Deep link scheme mismatch: scheme=${uri.scheme}" }
			return null
		}

		val navigationPath = uri.host ?: run {
			QLog.logInfo("DeepLink") { "Deep link host is null" }
			return null
		}

		if (!uri.path.isNullOrEmpty()) {
			QLog.logInfo("DeepLink") { "Deep link path segments not supported: path=${uri.path}" }
			return null
		}

		val path = navigationPathMap[navigationPath] ?: run {
			QLog.logInfo("DeepLink") { "Navigation path not found: path=$navigationPath" }
			return null
		}

		// Unmatched segments are dropped one by one, so a partial list can survive; only a path
		// with no matches at all is rejected below.
		val pathSegments = path.split("/").mapNotNull {
			when (it) {
				Section.Offers.path -> Section.Offers
				Section.Profile.path -> Section.Profile
				Section.Login.path -> Section.Login
				Section.Register.path -> Section.Register
				Section.PaymentMethod.path -> Section.PaymentMethod
				Section.RedemptionHistory.path -> Section.RedemptionHistory
				Section.ListPage.path -> Section.ListPage
				Section.Redeem.path -> Section.Redeem
				Section.Weblink.path -> Section.Weblink
				else -> {
					QLog.logInfo("DeepLink") { "Deep link segments not found: segments=$it" }
					null
				}
			}
		}

		if (pathSegments.isEmpty()) {
			QLog.logInfo("DeepLink") { "Deep link segments not found: navigationPath=$path" }
			return null
		}

		// Exactly one parameter selects a destination; for example, ?offerId=42 gives
		// OfferId("42"). A key with no value becomes an empty string. Zero or several parameters
		// give a null destination, but the link is still returned.
		val destination = if (uri.queryParameterNames.size == 1) {
			val key = uri.queryParameterNames.first()
			val value = uri.getQueryParameter(key) ?: ""

			when (key) {
				"offerId" -> Destination.OfferTarget.OfferId(value)
				"omscid" -> Destination.OfferTarget.PlainTarget(value)
				"categoryId" -> Destination.Category(value)
				"url" -> Destination.Url(value)
				"tripId" -> Destination.ShoppingTrip(value)
				else -> {
					QLog.logInfo("DeepLink") { "Deep link query not supported: query=$key" }
					null
				}
			}
		} else {
			if (uri.queryParameterNames.size > 1) {
				QLog.logInfo("DeepLink") { "Only one query parameter is supported" }
			}
			null
		}

		val link = DeepLinkModel(pathSegments, destination)
		QLog.logDebug("DeepLink") { "Deep link parsed: link=$link" }

		return link
	}
}
