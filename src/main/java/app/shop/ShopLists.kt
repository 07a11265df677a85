/*
 * Builds the shop's lists from one private composable. Each public function passes ShopSection a
 * title and a list read from ShopViewModel state, so a section redraws when its list changes. A
 * row shows the offer's title and a price text. The store and extras sections draw yellow borders
 * when highlightRemoveAds is on, and the footer's title carries the current coin balance.
 */
package app.shop

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.AppViewModel
import com.summitgames.president.R
import dimens.scaledSize

// One section of the shop: a title, then one row per offer. A tap selects the offer and asks to confirm.
@Composable
private fun ShopSection(appViewModel: AppViewModel, viewModel: ShopViewModel, title: String, items: List<ShopViewModel.ShopItem>, highlight: Boolean = false) {
    Text(title, color = Color.White, fontSize = scaledSize(18).sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = scaledSize(12).dp, bottom = scaledSize(4).dp))
    // A store price from the billing details wins. Otherwise a negative coins value is a cost
    // shown without its sign, so -50 gives 50, and zero or more is shown as coins earned.
    items.forEach { item ->
        val price = item.details?.oneTimePurchaseOfferDetails?.formattedPrice
            ?: if (item.coins < 0) stringResource(R.string.SHOP_PRICE_COINS, -item.coins) else stringResource(R.string.SHOP_EARN_COINS, item.coins)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = scaledSize(3).dp)
                .clip(RoundedCornerShape(8.dp))
                .border(2.dp, if (highlight) Color.Yellow else appViewModel.background.value, RoundedCornerShape(8.dp))
                .clickable { viewModel.select(item) }
                .padding(scaledSize(10).dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The item id, with a leading "r" dropped, fills the title's format argument.
            // removePrefix leaves ids without that prefix unchanged.
            Text(stringResource(item.title, item.item.removePrefix("r")), color = Color.White, fontSize = scaledSize(16).sp)
            Text(price, color = Color.White, fontSize = scaledSize(16).sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * The store list passes highlightRemoveAds as its highlight, as the extras list does.
 */
@Composable
fun ShopSkuList(appViewModel: AppViewModel, viewModel: ShopViewModel) =
    ShopSection(appViewModel, viewModel, stringResource(R.string.SHOP_STORE), viewModel.skuItems.value, appViewModel.highlightRemoveAds.value)

@Composable
fun ShopBoxList(appViewModel: AppViewModel, viewModel: ShopViewModel) =
    ShopSection(appViewModel, viewModel, stringResource(R.string.SHOP_REACTIONS), viewModel.boxItems.value)

@Composable
fun ShopCoinList(appViewModel: AppViewModel, viewModel: ShopViewModel) =
    ShopSection(appViewModel, viewModel, stringResource(R.string.SHOP_COINS), viewModel.coinItems.value)

@Composable
fun ShopExtraList(appViewModel: AppViewModel, viewModel: ShopViewModel) =
    ShopSection(appViewModel, viewModel, stringResource(R.string.SHOP_EXTRAS), viewModel.extraItems.value, appViewModel.highlightRemoveAds.value)

// The footer also tells the player's balance, so a purchase shows its effect at once.
@Composable
fun ShopFooterList(appViewModel: AppViewModel, viewModel: ShopViewModel) =
    ShopSection(appViewModel, viewModel, stringResource(R.string.SHOP_BALANCE, appViewModel.product.value?.coins ?: 0), viewModel.footerItems.value)
