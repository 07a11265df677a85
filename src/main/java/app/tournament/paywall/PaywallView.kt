/*
 * Shows a paywall modal on a dimmed full-screen backdrop. It offers a coin payment or a trip to
 * the shop, a remove-ads shortcut, and, when the ad service reports a rewarded ad is ready and not
 * yet watched, a button that starts that ad. The view decides nothing itself: the pay-or-shop
 * choice comes from comparing the product's coins with the paywall price, and every tap is passed
 * on to AppViewModel or AdService. Those calls suspend a purchase, change the overlay scene or
 * flip flags.
 */
package app.tournament.paywall

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat

import com.google.accompanist.drawablepainter.rememberDrawablePainter
import com.summitgames.president.R

import kotlinx.coroutines.launch

import ads.AdService
import ads.SoundManager
import ads.GameStateHolder
import app.ui.AppViewModel
import app.ui.AppViewModel.Scene
import dimens.scaled
import screen.ScreenUtils

@Composable
fun PaywallView(appViewModel: AppViewModel) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Evaluated once per composition; the result is not used
    remember { ScreenUtils.isTablet(configuration) }
    // The product value is read during composition, so a coin change that updates this state
    // recomposes the view and re-evaluates canPay.
    val player = appViewModel.product.value
    // A null product counts as 0 coins. For example, 40 coins against a price of 50 gives false,
    // so the first button reads as buy coins and opens the shop. 50 coins against 50 gives true,
    // because the comparison is inclusive.
    val canPay = (player?.coins ?: 0) >= GameStateHolder.instance.paywallPrice
    // The scope is tied to this composition, so a purchase launched from it is cancelled if the
    // paywall leaves the screen before paywallBuy finishes.
    val scope = rememberCoroutineScope()
    // Remembered so the loading flag survives recompositions. Only the ad button below reads or
    // writes it, and this function only ever sets it to true.
    val loadingAd = remember { mutableStateOf(false) }

    // The 0.6 alpha black fill covers the whole screen behind the modal.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black.copy(alpha = 0.6f)
    ) {
        // BoxWithConstraints exposes maxWidth so the panel can be sized as a fraction of the space
        // it is given.
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // The panel takes 60 percent of the available width, for example 800 dp gives 480 dp.
            // Its height follows the Column inside it.
            Box(
                modifier = Modifier
                    .width((maxWidth.value * 0.6).dp)
                    .align(Alignment.Center)
            ) {
                // matchParentSize makes the background take the Box size measured from the Column,
                // and FillBounds stretches the image to fit without keeping its aspect ratio.
                Image(
                    painter = rememberDrawablePainter(ContextCompat.getDrawable(context, 2131231484)),
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.FillBounds
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(scaled(32).dp))
                    Text(
                        text = stringResource(R.string.PAYWALL_TEXT),
                        color = Color.White,
                        fontSize = scaled(18).sp,
                        textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.height(scaled(16).dp))
                    // SpaceEvenly puts equal gaps around the two fixed-size buttons. Each button
                    // is scaled(200) dp wide and 45 dp high.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly
                    ) {
                        // Pays with coins when the player has enough, otherwise opens the shop
                        Box(
                            modifier = Modifier
                                .paint(
                                    painter = rememberDrawablePainter(ContextCompat.getDrawable(context, 2131231015)),
                                    contentScale = ContentScale.FillBounds
                                )
                                .size(scaled(200).dp, 45.dp)
                                .clickable {
                                    SoundManager.instance.playClick()
                                    if (canPay) {
                                        // paywallBuy is launched rather than called, since it runs
                                        // as a coroutine.
                                        scope.launch { appViewModel.paywallBuy() }
                                    } else {
                                        // Hides the paywall before switching to the shop; the
                                        // remove-ads button below leaves paywallBusy unchanged.
                                        appViewModel.paywallBusy.value = false
                                        // Setting overlay to Shop switches the view model to the
                                        // shop scene.
                                        appViewModel.overlay.value = Scene.Shop
                                    }
                                }
                        ) {
                            // The label uses the same canPay value as the click handler, so the
                            // text always matches the action the tap performs.
                            val buttonText = if (canPay) {
                                // The price is passed as a format argument, so the string resource
                                // must contain a placeholder for it.
                                stringResource(R.string.PAYWALL_BUTTON_PAY, GameStateHolder.instance.paywallPrice)
                            } else {
                                stringResource(R.string.PAYWALL_BUTTON_BUY_COINS)
                            }
                            Text(
                                text = buttonText,
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .padding(vertical = 10.dp),
                                color = Color.White,
                                fontSize = scaled(18).sp
                            )
                        }
                        Box(
                            modifier = Modifier
                                .paint(
                                    painter = rememberDrawablePainter(ContextCompat.getDrawable(context, 2131231015)),
                                    contentScale = ContentScale.FillBounds
                                )
                                .size(scaled(200).dp, 45.dp)
                                .clickable {
                                    SoundManager.instance.playClick()
                                    // The flag is set before the overlay changes, so the shop
                                    // already sees highlightRemoveAds as true when it opens.
                                    appViewModel.highlightRemoveAds.value = true
                                    appViewModel.overlay.value = Scene.Shop
                                }
                        ) {
                            Text(
                                text = stringResource(R.string.PAYWALL_BUTTON_REMOVE_ADS),
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .padding(vertical = 10.dp),
                                color = Color.White,
                                fontSize = scaled(18).sp
                            )
                        }
                    }
                    val adService = AdService.instance
                    // Both conditions are read on each composition. The rewarded row, with its
                    // spacer, is left out entirely unless an ad is ready and the rewarded ad has
                    // not been watched.
                    if (adService.checkRewardedReady() && !adService.isRewardedAdWatched) {
                        Spacer(modifier = Modifier.height(scaled(4).dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly
                        ) {
                            // Ignores further taps while an ad is loading
                            val onConsentClick = remember(loadingAd) {
                                {
                                    // Checking and setting the flag before calling showRewarded
                                    // makes a second tap see true and return without a click sound
                                    // or a second ad request.
                                    if (!loadingAd.value) {
                                        loadingAd.value = true
                                        SoundManager.instance.playClick()
                                        AdService.instance.showRewarded()
                                    }
                                }
                            }
                            Box(
                                modifier = Modifier
                                    .paint(
                                        painter = rememberDrawablePainter(ContextCompat.getDrawable(context, 2131231015)),
                                        contentScale = ContentScale.FillBounds
                                    )
                                    .size(scaled(350).dp, 45.dp)
                                    .clickable(onClick = onConsentClick)
                            ) {
                                // Reading loadingAd.value here subscribes the label to the flag.
                                // After the first tap it recomposes to show the loading text.
                                val textId = if (loadingAd.value) {
                                    R.string.PAYWALL_LOADING_AD
                                } else {
                                    R.string.PAYWALL_BUTTON_CONSENT
                                }
                                Text(
                                    text = stringResource(textId),
                                    modifier = Modifier
                                        .align(Alignment.Center)
                                        .padding(vertical = 10.dp),
                                    color = Color.White,
                                    fontSize = scaled(18).sp
                                )
                            }
                        }
                    }
                    // The bottom spacer balances the top spacer, so the stretched background keeps
                    // some margin below the last row of buttons.
                    Spacer(modifier = Modifier.height(scaled(16).dp))
                }
            }
        }
    }
}
