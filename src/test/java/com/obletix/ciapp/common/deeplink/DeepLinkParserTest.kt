/*
 * Checks that DeepLinkParser turns a URI into a DeepLinkModel only when its scheme equals what
 * ConfigReader returns for DeepLinkSchemeKey, inside a Koin context started before and stopped
 * after each test. A known host yields its sections and a query parameter yields its destination;
 * anything else makes parse return null.
 */
package com.obletix.ciapp.common.deeplink

import android.app.Application
import android.net.Uri
import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import app.deeplink.model.Destination
import app.deeplink.model.Section
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeepLinkParserTest {

    @Before
    fun setUp() {
        startKoin {
            modules(module {
                single<ConfigReader> {
                    // Any key but the deep-link scheme throws with the key in the message, so a
                    // test fails at once if the parser reads another setting.
                    object : ConfigReader {
                        @Suppress("UNCHECKED_CAST")
                        override fun <T> read(key: ConfigKey): T =
                            (if (key == ConfigKey.NavigationKey.DeepLinkSchemeKey) "coupons" else error("$key")) as T
                    }
                }
            })
        }
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun aKnownHostGivesItsSectionsAndTheQueryItsDestination() {
        assertEquals(
            DeepLinkModel(listOf(Section.Offers, Section.Profile, Section.Login), Destination.OfferTarget.OfferId("42")),
            DeepLinkParser().parse(Uri.parse("coupons://signin?offerId=42"))
        )
    }

    @Test
    fun anUnknownHostOrAnotherSchemeIsRejected() {
        assertNull(DeepLinkParser().parse(Uri.parse("coupons://nowhere")))
        // Same host as the accepted link, but https instead of the configured scheme, so it is
        // rejected.
        assertNull(DeepLinkParser().parse(Uri.parse("https://signin")))
    }
}
