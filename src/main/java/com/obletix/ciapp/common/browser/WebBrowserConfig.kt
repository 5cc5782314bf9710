/*
 * Fetches the config reader from Koin once, on first use.
 */
package com.obletix.ciapp.common.browser

import app.config.keys.ConfigReader
import org.koin.core.context.KoinContextHandler

/**
 * Without locking, first reads racing on several threads may each fetch it.
 */
val webBrowserConfig: ConfigReader by lazy(LazyThreadSafetyMode.NONE) {
    KoinContextHandler.get().get<ConfigReader>()
}
