package app.shop

import android.app.Activity
import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import ads.AdService
import app.api.model.BuyItemRequest
import app.network.NetworkService
import app.ui.AppViewModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.summitgames.president.R
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ShopViewModel(app: Application) : AndroidViewModel(app) {

    enum class PurchaseState { AskVideo, AskBuy, VideoNotReady }

    /**
     * One offer. item is the name the server adds to the player (empty for plain coins) and coins the change of the
     * balance: negative for a price in coins, positive for coins earned. sku is the store product, details its store data.
     */
    data class ShopItem(val item: String, val title: Int, val coins: Int, val sku: String? = null, val details: ProductDetails? = null)

    val isLoading = mutableStateOf(true)
    val skuItems = mutableStateOf(listOf<ShopItem>())
    val boxItems = mutableStateOf(listOf<ShopItem>())
    val coinItems = mutableStateOf(listOf<ShopItem>())
    val extraItems = mutableStateOf(listOf<ShopItem>())
    val footerItems = mutableStateOf(listOf<ShopItem>())
    val selectedItem = mutableStateOf<ShopItem?>(null)
    val purchaseState = mutableStateOf<PurchaseState?>(null)

    private var billing: BillingClient? = null

    // "no_ads_<epoch seconds>" is read back by AppViewModel.applyNoAdsPromotion.
    private fun noAds(days: Int) = "no_ads_${System.currentTimeMillis() / 1000 + days * 86400L}"

    suspend fun loadShop() {
        isLoading.value = true
        NetworkService.instance.getPlayer()
        val store = listOf(
            ShopItem(noAds(365), R.string.SHOP_REMOVE_ADS, 0, "remove_ads"),
            ShopItem("", R.string.SHOP_COINS_100, 100, "coins_100"),
            ShopItem("", R.string.SHOP_COINS_500, 500, "coins_500")
        )
        val client = BillingClient.newBuilder(getApplication()).setListener(::onPurchasesUpdated).enablePendingPurchases().build()
        billing = client
        val details = suspendCoroutine { cont ->
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    if (result.responseCode != BillingClient.BillingResponseCode.OK) return cont.resume(emptyList())
                    val params = QueryProductDetailsParams.newBuilder().setProductList(store.map {
                        QueryProductDetailsParams.Product.newBuilder().setProductId(it.sku!!).setProductType(BillingClient.ProductType.INAPP).build()
                    }).build()
                    client.queryProductDetailsAsync(params) { _, list -> cont.resume(list) }
                }

                override fun onBillingServiceDisconnected() {}
            })
        }
        // Store offers are listed only when the store knows them.
        val offers = store.mapNotNull { s -> details.firstOrNull { it.productId == s.sku }?.let { s.copy(details = it) } }
        skuItems.value = offers.filter { it.coins == 0 }
        coinItems.value = offers.filter { it.coins > 0 }
        boxItems.value = (8..11).map { ShopItem("r$it", R.string.SHOP_REACTION, -50) }
            .filter { AppViewModel.instance.product.value?.items?.contains(it.item) != true }
        extraItems.value = listOf(ShopItem(noAds(7), R.string.SHOP_NO_ADS_WEEK, -300))
        footerItems.value = listOf(ShopItem("", R.string.SHOP_VIDEO, 5))
        isLoading.value = false
    }

    fun dispose() {
        billing?.endConnection()
        billing = null
        AppViewModel.instance.highlightRemoveAds.value = false
    }

    /** A tap on an offer: the video offer asks to watch (or tells it is not ready), the others ask to buy. */
    fun select(item: ShopItem) {
        val video = item.details == null && item.coins > 0
        val ready = !video || AdService.instance.checkRewardedReady()
        selectedItem.value = if (ready) item else null
        purchaseState.value = if (!video) PurchaseState.AskBuy else if (ready) PurchaseState.AskVideo else PurchaseState.VideoNotReady
    }

    /** Buys an offer priced in coins; the server spends the coins and returns the player with the item. */
    fun requestPurchase(item: ShopItem) {
        viewModelScope.launch { grant(item) }
    }

    private suspend fun grant(item: ShopItem) {
        val (player, _) = NetworkService.instance.buyItem(BuyItemRequest(item.item, item.coins))
        if (player != null) {
            AppViewModel.instance.product.value = player
            AppViewModel.instance.applyNoAdsPromotion()
            boxItems.value = boxItems.value.filter { player.items?.contains(it.item) != true }
        }
    }

    fun purchase(details: ProductDetails, activity: Activity) {
        val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()
        billing?.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params)).build())
    }

    // Only a paid purchase gives the player what it bought; the stand-in store answers unpaid.
    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        purchases?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }?.forEach { purchase ->
            (skuItems.value + coinItems.value).filter { it.sku in purchase.products }.forEach {
                viewModelScope.launch { grant(it) }
            }
        }
    }

    fun dismissOverlay() {
        purchaseState.value = null
        selectedItem.value = null
    }

    fun closeOverlay() {
        AppViewModel.instance.clearOverlay()
    }
}
