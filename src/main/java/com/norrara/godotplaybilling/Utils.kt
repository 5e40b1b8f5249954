/*
 * Turns Play Billing ProductDetails and Purchase objects into org.json objects and arrays with
 * snake_case keys. Each list converter calls its single-item converter once per element, keeping
 * the input order. Product conversion hands its two optional offer sections to the extension
 * functions at the end, and only when the library returns them.
 */
package com.norrara.godotplaybilling

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import org.json.JSONArray
import org.json.JSONObject

fun convertProductDetailsToJson(details: ProductDetails): JSONObject = JSONObject().apply {
    this.put("name", details.name)
    this.put("description", details.description)
    this.put("product_id", details.productId)
    this.put("product_type", details.productType)
    this.put("title", details.title)
    // A null section adds no key at all, so readers must treat one_time_purchase_offer_details and
    // subscription_offer_detail_list as possibly absent.
    details.oneTimePurchaseOfferDetails?.let {
        this.put("one_time_purchase_offer_details", it.toJson())
    }
    details.subscriptionOfferDetails?.let {
        this.put("subscription_offer_detail_list", it.toSubscriptionOfferDetailsJson())
    }
}

fun convertProductDetailsListToJson(detailsList: List<ProductDetails>): JSONArray = JSONArray().apply {
    detailsList.forEach {
        this.put(convertProductDetailsToJson(it))
    }
}

fun convertPurchaseToJson(purchase: Purchase): JSONObject = JSONObject().apply {
    this.put("developer_payload", purchase.developerPayload)
    // orderId can be null, and JSONObject.put with a null value removes the key, so order_id may
    // be missing from the result.
    this.put("order_id", purchase.orderId)
    this.put("original_json", purchase.originalJson)
    this.put("package_name", purchase.packageName)
    // The product id strings are copied into a JSONArray so product_ids always serializes as an
    // array, even when it holds one id.
    val productsArray = JSONArray()
    purchase.products.forEach {
        productsArray.put(it)
    }
    this.put("product_ids", productsArray)
    this.put("purchase_token", purchase.purchaseToken)
    this.put("quantity", purchase.quantity)
    this.put("signature", purchase.signature)
    this.put("is_acknowledged", purchase.isAcknowledged)
    this.put("is_auto_renewing", purchase.isAutoRenewing)
    this.put("purchase_time", purchase.purchaseTime)
    this.put("purchase_state", purchase.purchaseState)
}

fun convertPurchaseListToJson(purchaseList:List<Purchase>):JSONArray = JSONArray().apply {
    purchaseList.forEach {
        this.put(convertPurchaseToJson(it))
    }
}

fun ProductDetails.OneTimePurchaseOfferDetails.toJson(): JSONObject = JSONObject().apply {
    this.put("formatted_price", formattedPrice)
    // The amount is in micros, so a price of 1.99 arrives as 1990000.
    this.put("price_amount_micros", priceAmountMicros)
    this.put("price_currency_code", priceCurrencyCode)
}

/**
 * Each offer maps to one JSONObject, and JSONArray wraps the mapped list in the same order.
 */
fun List<ProductDetails.SubscriptionOfferDetails>.toSubscriptionOfferDetailsJson(): JSONArray = JSONArray(map { offer ->
    JSONObject().apply {
        this.put("base_plan_id", offer.basePlanId)
        // offerId can be null, and the key is then dropped the same way as order_id.
        this.put("offer_id", offer.offerId)
        this.put("offer_token", offer.offerToken)
        this.put("offer_tags", JSONArray(offer.offerTags))
        this.put("pricing_phases", JSONArray(offer.pricingPhases.pricingPhaseList.map {
            JSONObject().apply {
                this.put("billing_period", it.billingPeriod)
                this.put("formatted_price", it.formattedPrice)
                this.put("price_amount_micros", it.priceAmountMicros)
                this.put("price_currency_code", it.priceCurrencyCode)
                this.put("billing_cycle_count", it.billingCycleCount)
                this.put("recurrence_mode", it.recurrenceMode)
            }
        }))
    }
})
