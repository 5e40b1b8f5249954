/*
 * Unit tests check that the JSON converters for billing purchases and product details rename
 * fields to snake case, carry nested values through, and omit keys missing from the source JSON.
 * Each test builds library objects from raw JSON strings, converts a two-item list, and reads the
 * resulting array by index.
 */
package com.norrara.godotplaybilling

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class UtilsTest {
    @Test
    fun purchasesToJson() {
        val json = convertPurchaseListToJson(listOf(
            Purchase("""{"orderId":"o","productIds":["a","b"]}""", "s"),
            Purchase("{}", "s")))
        assertEquals("""["a","b"]""", json.getJSONObject(0).getJSONArray("product_ids").toString())
        assertFalse(json.getJSONObject(1).has("order_id"))
    }

    @Test
    fun productDetailsToJson() {
        // ProductDetails is built through its String constructor via reflection, made accessible
        // first so the test can create instances from raw JSON.
        val make = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
        val json = convertProductDetailsListToJson(listOf(
            make.newInstance("""{"productId":"g","type":"inapp","oneTimePurchaseOfferDetails":{"priceAmountMicros":5}}"""),
            make.newInstance("""{"productId":"v","type":"subs","subscriptionOfferDetails":[{"offerIdToken":"t",""" +
                """"offerTags":[],"pricingPhases":[{"billingPeriod":"P1M"}]}]}""")))
        val inapp = json.getJSONObject(0)
        assertEquals(5, inapp.getJSONObject("one_time_purchase_offer_details").getInt("price_amount_micros"))
        // An in-app product with no subscription offers is expected to produce no subscription
        // list key.
        assertFalse(inapp.has("subscription_offer_detail_list"))
        // The subscription product's first offer exposes offerIdToken as offer_token, and its
        // pricing phase's billingPeriod as billing_period.
        val offer = json.getJSONObject(1).getJSONArray("subscription_offer_detail_list").getJSONObject(0)
        assertEquals("t", offer.getString("offer_token"))
        assertEquals("P1M", offer.getJSONArray("pricing_phases").getJSONObject(0).getString("billing_period"))
    }
}
