// Stand-in for Google Play Billing (com.android.billingclient:billing), which needs the Play Store. Only the members the
// shop calls are here. The store answers every purchase as unpaid (USER_CANCELED); only a test may set testPaid itself.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingResult(val responseCode: Int)

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(result: BillingResult, details: List<ProductDetails>)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
    fun onBillingServiceDisconnected()
}

class Purchase(val products: List<String>, val purchaseState: Int, val purchaseToken: String) {
    object PurchaseState { const val PURCHASED = 1 }
}

class ProductDetails(val productId: String, val name: String, val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?) {
    class OneTimePurchaseOfferDetails(val formattedPrice: String)
}

class QueryProductDetailsParams(val products: List<Product>) {
    class Product(val productId: String) {
        class Builder {
            private var id = ""
            fun setProductId(id: String) = apply { this.id = id }
            fun setProductType(@Suppress("UNUSED_PARAMETER") type: String) = this
            fun build() = Product(id)
        }
        companion object { fun newBuilder() = Builder() }
    }
    class Builder {
        private var list = listOf<Product>()
        fun setProductList(list: List<Product>) = apply { this.list = list }
        fun build() = QueryProductDetailsParams(list)
    }
    companion object { fun newBuilder() = Builder() }
}

class BillingFlowParams(val products: List<ProductDetailsParams>) {
    class ProductDetailsParams(val details: ProductDetails) {
        class Builder {
            private lateinit var details: ProductDetails
            fun setProductDetails(details: ProductDetails) = apply { this.details = details }
            fun build() = ProductDetailsParams(details)
        }
        companion object { fun newBuilder() = Builder() }
    }
    class Builder {
        private var list = listOf<ProductDetailsParams>()
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { this.list = list }
        fun build() = BillingFlowParams(list)
    }
    companion object { fun newBuilder() = Builder() }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode { const val OK = 0; const val USER_CANCELED = 1 }
    object ProductType { const val INAPP = "inapp" }

    class Builder {
        private var listener = PurchasesUpdatedListener { _, _ -> }
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener)
    }

    companion object {
        /** Set only by a test's own call: the next purchases are then paid. */
        @Volatile var testPaid = false
        fun newBuilder(@Suppress("UNUSED_PARAMETER") context: Context) = Builder()
    }

    /**
     * Reports setup as OK at once, inside this call. The real client binds to the Play Store
     * service and answers later, possibly with an error.
     */
    fun startConnection(listener: BillingClientStateListener) =
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) =
        listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), params.products.map {
            // Every product comes back with its id as its name and a fixed price, without any
            // store lookup.
            ProductDetails(it.productId, it.productId, ProductDetails.OneTimePurchaseOfferDetails("0.99 €"))
        })

    /**
     * Calls the purchase listener synchronously, before returning, with no purchase screen shown.
     * The real client opens Google Play's purchase screen and reports the outcome later.
     */
    fun launchBillingFlow(@Suppress("UNUSED_PARAMETER") activity: Activity, params: BillingFlowParams): BillingResult {
        if (testPaid) {
            val bought = params.products.map { it.details.productId }
            listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK),
                listOf(Purchase(bought, Purchase.PurchaseState.PURCHASED, "token-" + System.nanoTime())))
        } else {
            listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun endConnection() {}
}
