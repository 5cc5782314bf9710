/*
 * Part of the M2 replacement (M2Server.kt): the paper receipts of a user's shopping history come
 * from what the receipt server's replacement (velnemex.server.ApiServer) recorded for that user,
 * read at each request, so a review (ApiServer.inquire) and a resubmission show at once: the rewards'
 * statuses, the credited total (the accepted rewards) and the receipt's uploaded pictures. The start
 * and the tests join the two servers with shareReceipts.
 */
package m2

import velnemex.server.ApiServer

/** M2's history then lists, for each user, the receipts submitted with the SDK token M2 gave them (jwtToken). */
fun M2Server.shareReceipts(receipts: ApiServer) {
    receiptTransactions = { user -> receipts.submissions("jwt.${user.userId}").map { receiptTransaction(it, receipts.uploads()) } }
}

private fun receiptTransaction(submission: com.google.gson.JsonObject, uploads: Map<String, ByteArray>): Map<String, Any?> {
    val submitted = java.time.Instant.parse(submission.get("submitted_at").asString).toEpochMilli()
    val rewards = submission.getAsJsonArray("coupons").map { it.asJsonObject }.mapNotNull { coupon ->
        val offer = M2Server.OFFERS.firstOrNull { it["omsCid"] == coupon.getAsJsonObject("offer").get("id").asInt } ?: return@mapNotNull null
        mapOf(
            "rewardStatus" to when (coupon.get("coupon_status").asString) {
                "admin_inquired" -> "Inquired"
                "admin_accepted", "admin_paid" -> "Accepted"
                else -> "Processing"
            },
            "rewardValue" to (offer["rewardValue"] as String).toDouble(),
            "rewardStatusDetails" to coupon.get("status_details")?.asString, "rebateOfferType" to offer["rebateOfferType"],
            "offerDetails" to mapOf(
                "rebateOfferId" to offer["offerId"], "offerDescription" to offer["description"], "offerSummary" to offer["rewardValue"],
                "offerBrand" to offer["brandName"], "rewardValue" to offer["rewardValue"], "offerImage" to offer["images"],
                "purchaseCondition" to offer["purchaseCondition"]
            )
        )
    }
    // the store the app named for the receipt (its alias, the SDK's chain)
    val store = M2Server.RETAILERS.firstOrNull { it["storeNameAlias"] == submission.get("given_chain_alias")?.asString }
    // the receipt's pictures: the uploads its proofs name, as data URLs
    val pictures = submission.getAsJsonArray("proofs").mapNotNull { uploads[it.asJsonObject.get("reference").asString] }
        .map { "data:image/jpeg;base64," + java.util.Base64.getEncoder().encodeToString(it) }
    return mapOf(
        "transactionId" to "receipt-${submission.get("id").asInt}", "partnerId" to (store?.get("id") ?: ""), "bannerOMSPid" to 0,
        "transactionDate" to submitted, "tripDate" to submitted, "totalRewardValue" to rewards.filter { it["rewardStatus"] == "Accepted" }.sumOf { it["rewardValue"] as Double }, "currency" to "USD",
        "transactionType" to "PaperReceipt", "receiptSubmissionId" to submission.get("id").asInt,
        "receiptDetails" to listOf(mapOf("receiptUrls" to pictures, "receiptUploadDate" to submitted)),
        "retailerName" to (store?.get("name") ?: "Receipt"), "mobileLogoImage" to "", "displayName" to (store?.get("displayName") ?: "Receipt"),
        "rewards" to rewards
    )
}
