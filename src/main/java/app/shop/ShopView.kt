package app.shop

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.summitgames.president.R
import kotlinx.coroutines.launch
import app.ui.AppViewModel
import ads.AdService
import ads.Analytics
import dimens.scaledSize

/**
 * Shows the shop as a dimmed full-screen layer with a centered card, plus a confirmation dialog
 * whenever the view model exposes a purchase state. The buy button sends the selected item to a
 * store purchase, a rewarded ad or the view model's own request.
 */
@Composable
fun ShopView(
    appViewModel: AppViewModel,
    viewModel: ShopViewModel
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The store purchase call needs an Activity, so the hosting context is cast to one and
    // ShopView must be placed in an Activity context.
    val activity = context as Activity

    // Keyed on a constant, so the screen is logged once each time ShopView enters composition, not
    // on every recomposition.
    LaunchedEffect(true) {
        Analytics.instance.logScreen("shop_view", "ShopView")
    }

    // Loading starts once on entry and dispose runs when ShopView leaves composition. loadShop
    // runs in the composition's coroutine scope, which is cancelled at that same point.
    DisposableEffect(true) {
        scope.launch { viewModel.loadShop() }
        onDispose { viewModel.dispose() }
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black.copy(alpha = 0.4f)
    ) {
        BoxWithConstraints {
            // The card takes 60% of the available width and 80% of the height, so an 800 by 400
            // area gives a 480 by 320 card. The Double results are converted with .dp.
            val cardWidth = maxWidth.value * 0.6
            val cardHeight = maxHeight.value * 0.8
            Surface(
                modifier = Modifier
                    .width(cardWidth.dp)
                    .height(cardHeight.dp)
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(10.dp)),
                shape = RoundedCornerShape(5),
                color = Color.Black
            ) {
                ShopBoxContent(appViewModel, viewModel)
            }

            // Reading the state value here makes the dialog appear or vanish on recomposition. A
            // null state means no dialog.
            val state = viewModel.purchaseState.value
            if (state != null) {
                AlertDialog(
                    onDismissRequest = { viewModel.dismissOverlay() },
                    confirmButton = {
                        Button(
                            onClick = {
                                scope.launch {
                                    // The selected item is read at click time. With none selected,
                                    // the dialog just closes and nothing is bought.
                                    val item = viewModel.selectedItem.value ?: run {
                                        viewModel.dismissOverlay()
                                        return@launch
                                    }
                                    val details = item.details
                                    // Items that carry store details always go straight to the
                                    // store purchase, whatever the dialog state is.
                                    if (details != null) {
                                        viewModel.purchase(details, activity)
                                    } else {
                                        // Without store details the offer is either a rewarded video or handled by the view model
                                        if (state == ShopViewModel.PurchaseState.AskVideo) {
                                            // When no ad is ready, showRewarded is skipped and the
                                            // dialog still closes below without any message.
                                            val ad = AdService.instance
                                            if (ad.checkRewardedReady()) {
                                                ad.showRewarded()
                                            }
                                        } else {
                                            viewModel.requestPurchase(item)
                                        }
                                    }

                                    // This runs after every branch, so the dialog closes once
                                    // whichever action call has returned.
                                    viewModel.dismissOverlay()
                                }
                            },
                            colors = ButtonDefaults.buttonColors(backgroundColor = appViewModel.background.value)
                        ) {
                            Text(text = stringResource(R.string.SHOP_BUY), fontSize = 16.sp)
                        }
                    },
                    dismissButton = {
                        Button(
                            onClick = { viewModel.dismissOverlay() },
                            colors = ButtonDefaults.buttonColors(backgroundColor = appViewModel.background.value)
                        ) {
                            Text(text = stringResource(android.R.string.cancel))
                        }
                    },
                    text = {
                        when (state) {
                            ShopViewModel.PurchaseState.AskVideo ->
                                Text(text = stringResource(R.string.EARN_COINS_MESSAGE))
                            ShopViewModel.PurchaseState.AskBuy ->
                                Text(text = stringResource(R.string.SHOP_BUY))
                            ShopViewModel.PurchaseState.VideoNotReady ->
                                Text(text = stringResource(R.string.EARN_COINS_NOT_AVAILABLE_MESSAGE))
                            else -> {}
                        }
                    }
                )
            }
        }
    }
}

/**
 * Fills the card with a scrolling column of item sections and a close icon at its top-right
 * corner.
 */
@Composable
private fun ShopBoxContent(
    appViewModel: AppViewModel,
    viewModel: ShopViewModel
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = scaledSize(16).dp, end = scaledSize(16).dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(scaledSize(16).dp))
        // While loading, only the spinner shows between the two spacers. Afterwards each section
        // appears only if its list is non-empty, so an empty shop shows just the spacers.
        if (viewModel.isLoading.value) {
            CircularProgressIndicator(color = Color.White)
        } else {
            // Sections are stacked in this fixed order.
            if (viewModel.skuItems.value.isNotEmpty()) ShopSkuList(appViewModel, viewModel)
            if (viewModel.boxItems.value.isNotEmpty()) ShopBoxList(appViewModel, viewModel)
            if (viewModel.coinItems.value.isNotEmpty()) ShopCoinList(appViewModel, viewModel)
            if (viewModel.extraItems.value.isNotEmpty()) ShopExtraList(appViewModel, viewModel)
            if (viewModel.footerItems.value.isNotEmpty()) ShopFooterList(appViewModel, viewModel)
        }
        Spacer(modifier = Modifier.height(scaledSize(16).dp))
    }

    // The Row is emitted after the scrolling column, so inside the card's Surface it is drawn over
    // the top of the list and does not scroll with it.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End
    ) {
        // The offset moves the 30-unit icon 6 units left and 6 units down from the corner, scaled
        // with scaledSize like the padding. Tapping it calls closeOverlay, which differs from the
        // dismissOverlay used by the dialog.
        Image(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = null,
            modifier = Modifier
                .size(scaledSize(30).dp, scaledSize(30).dp)
                .offset(-scaledSize(6).dp, scaledSize(6).dp)
                .clickable { viewModel.closeOverlay() }
        )
    }
}
