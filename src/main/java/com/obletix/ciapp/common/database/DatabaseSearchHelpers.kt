/*
 * Turns free text into space-separated search terms. It lowercases the text, splits it on spaces
 * and slashes, and strips each piece to letters, hyphens and optionally digits. It then drops
 * short, repeated or excluded terms. The stop-word list comes from the Koin-provided ConfigReader,
 * resolved on first use.
 */
package com.obletix.ciapp.common.database

import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.koin.core.context.KoinContextHandler

val configuration: ConfigReader by lazy(LazyThreadSafetyMode.NONE) {
    KoinContextHandler.get().get<ConfigReader>()
}
fun buildSearchText(search: String, minLength: Int, excludeList: List<String>, alpha: Boolean) : String
{
    val result = ArrayList<String>()
    val searchPattern : Pattern = Pattern.compile(if (alpha) "[a-zA-Z\\-]+" else "[a-zA-Z0-9\\-]+")

    // Leading or doubled separators give empty pieces, which a minLength of 1 drops.
    val searchStrings = search.lowercase(Locale.US).split(Regex("[ /]+"))

    for(v in searchStrings){
        val cleanWordBuilder = StringBuilder(v.length)
        val matcher: Matcher = searchPattern.matcher(v)
        // Matches inside one piece are joined with no gap: "don't" becomes "dont", and with alpha
        // "mp3" becomes "mp".
        while (matcher.find()) {
            cleanWordBuilder.append(matcher.group())
        }
        val text = cleanWordBuilder.toString()
        // The checks use the cleaned lowercase term, so "A/b a" gives "a b", and exclusions must
        // be lowercase to match.
        if(text.length >= minLength && !result.contains(text) && !excludeList.contains(text)) {
            result.add(text)
        }
    }

    return result.joinToString(" ")
}

/**
 * The search text of a description, without the configured stop words.
 */
fun String.filterStopWords(): String =
    buildSearchText(this, 1, configuration.read(ConfigKey.SearchKey.StopWordsKey), false)

/**
 * Uses the same cleaning as filterStopWords but excludes nothing, so "Foo-2 foo" gives "foo-2
 * foo".
 */
fun String.cleanSearchString() : String
{
    return buildSearchText(this, 1, listOf(), false)
}
