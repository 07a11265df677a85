/*
 * Manages user consent and full-screen ads. start saves the activity and context and requests
 * consent info. Once ads may be requested, grantConsentOnce sends GDPR and CCPA flags to the
 * mediation SDKs and initializes Mobile Ads, which then loads one rewarded and one interstitial
 * ad. Each loaded ad gets a full-screen callback that sets AppViewModel busy state and reloads the
 * ad after dismissal or a failed show, while failed loads schedule coroutine retries. Interstitial
 * pacing reads and writes counters and timestamps in GameSettings, and the consent bits read from
 * IAB TCF preference strings feed both the GDPR flag and the pacing check.
 */
package ads

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import androidx.lifecycle.viewModelScope
import app.api.model.BuyItemRequest
import game.Game
import app.network.NetworkService
import app.settings2.GameSettings
import app.ui.AppViewModel
import com.applovin.sdk.AppLovinPrivacySettings
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.unity3d.ads.metadata.MetaData
import com.vungle.ads.VunglePrivacySettings
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

class AdService {

  /**
   * instance resolves lazily to the holder's single AdService, so every caller shares the loaded
   * ads, backoff state and saved activity.
   */
  companion object {
    private val instanceLazy: Lazy<AdService> = lazy { SingletonHolder.getService() }
    val instance: AdService by instanceLazy
  }

  /**
   * Holds the loaded ad, or null while nothing is loaded; each load clears it first.
   */
  private var rewardedAd: RewardedAd? = null
  private var interstitialAd: InterstitialAd? = null

  /**
   * Assigned in requestConsentInfo, so applyGdprConsent, onConsentFormResult and
   * isPrivacyOptionsRequired throw if they run before start.
   */
  private lateinit var consentInformation: ConsentInformation
  /**
   * Set by start; checkInterstitialReady, checkRewardedReady and onPrivacyOptionsFormResult
   * dereference it with !!, so they need start to have run.
   */
  private var activity: Activity? = null
  private var context: Context? = null
  /**
   * Both requestConsentInfo and the consent form callback can reach grantConsentOnce; this flag
   * lets only the first call apply consent and initialize ads.
   */
  private val initStarted = AtomicBoolean(false)
  /**
   * Retry delay in seconds. Each failed interstitial load doubles it: 2, 4, 8, 16, 32, 64. At 64,
   * neither loader schedules retries any more, and the check methods start loads themselves.
   */
  private var retryDelay = 2L
  /**
   * Stays true until an interstitial is actually shown; updateSessionCounter counts sessions only
   * while it is true.
   */
  private var needsInterstitial = true

  /** True once a rewarded video has paid its reward in this run. */
  var isRewardedAdWatched = false
    private set

  private object SingletonHolder {

    private val service = AdService()

    fun getService(): AdService =
      service
  }

  fun passThroughId(id: String): String =
    id

  private fun passId(id: String): String =
    id

  private fun passRewardId(id: String): String =
    id

  /**
   * Purpose numbers are 1-based. For "0101", purpose 2 reads index 1 and is granted, while purpose
   * 5 is past the end and is not. An empty string grants nothing.
   */
  private fun isPurposeGranted(input: String, purpose: Int): Boolean =
    input.length >= purpose && input[purpose - 1] == '1'

  /**
   * Every listed purpose must be granted in the consent string, and vendor consent must hold too.
   * An empty list reduces to vendorConsent alone.
   */
  private fun checkPurposesConsent(purposes: List<Int>, purposeConsent: String, vendorConsent: Boolean): Boolean =
    purposes.all { isPurposeGranted(purposeConsent, it) } && vendorConsent

  private fun checkLegitimateInterests(
    purposes: List<Int>,
    purposeConsent: String,
    purposeLI: String,
    vendorConsent: Boolean,
    vendorLI: Boolean
  ): Boolean {
    // Проверяем, что Legitimate Interest разрешено для всех перечисленных Purposes
    return purposes.all {
      // Each purpose passes through legitimate interest only when both its LI bit and the vendor
      // LI flag are set; otherwise it needs the same consent as in checkPurposesConsent.
      if (isPurposeGranted(purposeLI, it) && vendorLI) {
        // Legitimate interest дан для purpose
        true
      } else {
        // Legitimate interest не разрешен, проверяем согласие на purpose
        isPurposeGranted(purposeConsent, it) && vendorConsent
      }
    }
  }

  /**
   * The status is ignored; both ad types start loading once the SDK reports completion.
   */
  private fun onMobileAdsInitialized(activity: Activity, @Suppress("UNUSED_PARAMETER") status: InitializationStatus) {
    loadRewarded(activity)
    loadInterstitial(activity)
  }

  private fun applyCcpaConsent(@Suppress("UNUSED_PARAMETER") context: Context) {
    // Sets the same CCPA value on every run, whatever consent was collected.
    VunglePrivacySettings.setCCPAStatus(true)
  }

  private fun applyGdprConsent(context: Context) {
    // Any status other than OBTAINED counts as consent. With OBTAINED, the answer comes from the
    // TCF strings through hasRequiredConsents. The one value is then passed to all three SDKs
    // below.
    val consentGiven = consentInformation.consentStatus != ConsentInformation.ConsentStatus.OBTAINED ||
        hasRequiredConsents()
    val metaData = MetaData(context)
    metaData["gdpr.consent"] = consentGiven
    metaData.commit()
    VunglePrivacySettings.setGDPRStatus(consentGiven, "1.0.0")
    AppLovinPrivacySettings.setHasUserConsent(consentGiven, context)
  }

  private fun grantConsentOnce(context: Context) {
    // getAndSet returns the previous value, so only the first caller sees false and continues.
    if (initStarted.getAndSet(true))
      return

    applyGdprConsent(context)
    applyCcpaConsent(context)
    initializeAds()
  }

  private fun attachInterstitialCallback(context: Context) {
    // Captures context so both dismissal and failure can reload a fresh interstitial;
    // handleAdDismissed clears the busy flag set in onAdShowedFullScreenContent.
    interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
      override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()

        handleAdDismissed()
        loadInterstitial(context)
      }

      override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)

        Analytics.instance.logEvent("on_ad_failed_to_show")
        handleAdDismissed()
        loadInterstitial(context)
      }

      override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()

        AppViewModel.instance.busy.value = true
      }
    }
  }

  private fun attachRewardedCallback(context: Context) {
    // Unlike the interstitial callback, dismissal here only clears busy and reloads, with no scene
    // navigation.
    rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
      override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()

        AppViewModel.instance.busy.value = false
        loadRewarded(context)
      }

      override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)

        AppViewModel.instance.busy.value = false
        loadRewarded(context)
      }

      override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()

        AppViewModel.instance.busy.value = true
      }
    }
  }

  /**
   * Records the failure count in settings, which shouldShowInterstitial compares with 3, and
   * doubles the delay until it reaches 64.
   */
  private fun increaseRetryDelay() {
    GameSettings.settings.loadAdsError += 1
    if (retryDelay < 64L) {
      retryDelay *= 2
    }
  }

  /**
   * A successful interstitial load clears the failure count and backoff and releases paywallBusy.
   */
  private fun resetRetryDelay() {
    GameSettings.settings.loadAdsError = 0
    AppViewModel.instance.paywallBusy?.value = false
    retryDelay = 2L
  }

  private fun loadRewarded(context: Context) {
    // Detaches the previous ad's callback before dropping it, so that ad can no longer trigger a
    // reload.
    rewardedAd?.fullScreenContentCallback = null
    rewardedAd = null

    val adRequest = AdRequest.Builder().build()
    val id = passRewardId(passRewardId("YOUR_REWARDED_AD_UNIT_ID"))
    RewardedAd.load(context, id, adRequest, object : RewardedAdLoadCallback() {
      override fun onAdLoaded(ad: RewardedAd) {
        rewardedAd = ad
        attachRewardedCallback(context)
      }

      // Rewarded retries wait a fixed 60 seconds and leave retryDelay unchanged. They are
      // scheduled only while the interstitial backoff is below 64, and they are skipped if an ad
      // arrived in the meantime.
      override fun onAdFailedToLoad(loadError: LoadAdError) {
        rewardedAd = null

        if (retryDelay < 64L) {
          AppViewModel.instance.viewModelScope.launch {
            delay(60_000L)

            if (rewardedAd == null) {
              loadRewarded(context)
            }
          }
        }
      }
    })
  }

  private fun loadInterstitial(context: Context) {
    interstitialAd?.fullScreenContentCallback = null
    interstitialAd = null

    val adRequest = AdRequest.Builder().build()
    val id = passId("YOUR_INTERSTITIAL_AD_UNIT_ID")
    InterstitialAd.load(context, id, adRequest, object : InterstitialAdLoadCallback() {
      override fun onAdLoaded(ad: InterstitialAd) {
        resetRetryDelay()

        interstitialAd = ad
        attachInterstitialCallback(context)
      }

      // The retry waits retryDelay seconds, and increaseRetryDelay then doubles the delay. When
      // retryDelay is 32, a retry is still scheduled and the delay becomes 64, so the next failure
      // schedules nothing.
      override fun onAdFailedToLoad(loadError: LoadAdError) {
        interstitialAd = null
        if (retryDelay < 64L) {
          AppViewModel.instance.viewModelScope.launch {
            delay(1000 * retryDelay)

            if (interstitialAd == null) {
              loadInterstitial(context)
            }
          }
        }

        increaseRetryDelay()
      }
    })
  }

  /**
   * A null error prints "null: null". Both ads are reloaded afterward, which requires start to
   * have set the activity.
   */
  private fun onPrivacyOptionsFormResult(formError: FormError?) {
    println(String.format("%s: %s", formError?.errorCode, formError?.message))

    activity!!.let {
      loadInterstitial(it)
      loadRewarded(it)
    }
  }

  private fun loadConsentForm(activity: Activity, context: Context) {
    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) {
      onConsentFormResult(context, it)
    }
  }

  /**
   * Ads begin only if the form outcome allows them; grantConsentOnce ignores repeat calls.
   */
  private fun onConsentFormResult(context: Context, formError: FormError?) {
    println(String.format("%s: %s", formError?.errorCode, formError?.message))

    if (consentInformation.canRequestAds()) {
      grantConsentOnce(context)
    }
  }

  private fun logFormError(formError: FormError) {
    println(String.format("%s: %s", formError.errorCode, formError.message))
  }

  /**
   * Marks the reward as paid and asks the server for 5 coins. A non-null first result replaces the
   * product state, and the second component is ignored.
   */
  private fun onUserEarnedReward(rewardItem: RewardItem) {
    isRewardedAdWatched = true
    val viewModel = AppViewModel.instance
    viewModel.viewModelScope.launch {
      NetworkService.instance.buyItem(
        BuyItemRequest(
          item = "",
          coins = 5
        )
      ).let {
        val (result, _) = it
        if (result != null)
          viewModel.product.value = result
      }
    }
  }

  /**
   * Does nothing until start has stored an activity.
   */
  fun initializeAds() {
    val act = activity ?: return

    MobileAds.initialize(act) { status -> onMobileAdsInitialized(act, status) }
  }

  /**
   * Entry point; must run before any other public method, since activity, context and
   * consentInformation are set here.
   */
  fun start(context: Context, activity: Activity) {
    this.activity = activity
    this.context = context

    requestConsentInfo(context, activity)
  }

  /**
   * In Online or Tournament, closing an ad moves to Waiting. In Game, the deal advances only when
   * it has started and results are not showing. Any other scene only clears busy.
   */
  fun handleAdDismissed() {
    AppViewModel.instance.busy.value = false

    when (AppViewModel.instance.scene.value) {
      AppViewModel.Scene.Online, AppViewModel.Scene.Tournament -> AppViewModel.instance.navigate(AppViewModel.Scene.Waiting)
      AppViewModel.Scene.Game -> {
        // A null scene counts as not ended == false, so no restart happens.
        if (Game.instance.deal.isDealStarted && Game.instance.scene?.showResults?.value == false)
          Game.instance.deal.stateMachine.advance()
      }
      else -> { }
    }
  }

  /**
   * noAdsTime is compared as epoch milliseconds; the cooldown stays active up to and including
   * that instant.
   */
  fun isAdCooldownActive(): Boolean =
    System.currentTimeMillis() <= GameSettings.settings.noAdsTime

  fun isInterstitialReady(): Boolean =
    interstitialAd != null

  /**
   * Besides reporting readiness, it marks an interstitial as needed. Once automatic retries have
   * stopped at 64, it starts a fresh load.
   */
  fun checkInterstitialReady(): Boolean {
    val interstitialReady = interstitialAd != null
    if (!interstitialReady) {
      needsInterstitial = true
      if (retryDelay >= 64L)
        loadInterstitial(activity!!)
    }

    return interstitialReady
  }

  /**
   * Returns false even when it starts a load, because loading finishes later through the callback.
   */
  fun checkRewardedReady(): Boolean {
    val state = rewardedAd

    if (state == null && retryDelay >= 64L) {
      loadRewarded(activity!!)

      return false
    }

    return state != null
  }

  /**
   * Uses the default time zone. Timestamps at 23:59 and 00:01 the next day give false, even though
   * they are two minutes apart.
   */
  fun isSameDay(timestamp1: Long, timestamp2: Long): Boolean {
    val calendar1 = Calendar.getInstance().apply {
      timeInMillis = timestamp1
    }
    val calendar2 = Calendar.getInstance().apply {
      timeInMillis = timestamp2
    }

    return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
        calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)
  }

  fun shouldShowInterstitial(): Boolean {
    // lastInterstitialTime is stored in seconds (see showInterstitial), while dailyFreeGameDate is
    // stored in milliseconds.
    GameSettings.settings.let {
      val loadAdsError = it.loadAdsError
      val dailyFreeGameCount = it.dailyFreeGameCount
      val adsNoAdCooldown = isAdCooldownActive()
      val interstitialLoaded = interstitialAd != null
      // 345600 seconds = 4 days since the last interstitial
      val interstitialTimeExpired =
        System.currentTimeMillis() / 1_000 - it.lastInterstitialTime > 345_600L
      val lastGameDate = it.dailyFreeGameDate
      val currentDate = System.currentTimeMillis()

      // Moves the daily counter to a new day only when it is already positive, restarting at 1.
      // The local dailyFreeGameCount keeps the old value for the checks below.
      if (dailyFreeGameCount > 0 && !isSameDay(lastGameDate, currentDate)) {
        it.dailyFreeGameDate = currentDate
        it.dailyFreeGameCount = 1
      }

      // Returns early when the cooldown is active and the consents are granted.
      if (isAdCooldownActive() && hasRequiredConsents())
        return false

      // True only when all hold: more than 4 days since the last interstitial, no interstitial
      // loaded, no cooldown, at least 3 load errors, and a daily count at or above
      // interstitialLimit.
      return when {
        !interstitialTimeExpired -> false
        interstitialLoaded -> false
        adsNoAdCooldown -> false
        loadAdsError < 3 -> false
        dailyFreeGameCount < GameStateHolder.instance.interstitialLimit -> false

        else -> true
      }
    }
  }

  fun showPrivacyOptions() {
    UserMessagingPlatform.showPrivacyOptionsForm(activity) { onPrivacyOptionsFormResult(it) }
  }

  fun resetShownCount() {
    // Puts the count one below the limit, so the next counted session reaches interstitialLimit.
    GameSettings.settings.dailyFreeGameCount = GameStateHolder.instance.interstitialLimit - 1
  }

  fun updateSessionCounter() {
    // A session counts only with no cooldown and an interstitial still needed; any other session
    // resets the count to 0.
    val isFreeSession = !isAdCooldownActive() && needsInterstitial
    val session = GameSettings.settings

    if (isFreeSession) {
      val lastSessionDate = session.dailyFreeGameDate
      val currentDate = System.currentTimeMillis()

      session.dailyFreeGameCount += 1
    } else {
      session.dailyFreeGameCount = 0
    }
  }

  fun requestConsentInfo(context: Context, activity: Activity) {
    val params = ConsentRequestParameters
      .Builder()
      .setTagForUnderAgeOfConsent(false)
      .build()

    // The consent info is read here, before the update completes, so the canRequestAds check below
    // can use state cached from earlier sessions.
    consentInformation = UserMessagingPlatform.getConsentInformation(context)
    consentInformation.requestConsentInfoUpdate(
      activity,
      params,
      { loadConsentForm(activity, context) },
      { error -> logFormError(error) }
    )

    // Ads may start before the async update finishes; grantConsentOnce keeps the later form
    // callback from initializing twice.
    if (consentInformation.canRequestAds()) {
      grantConsentOnce(context)
    }
  }

  /**
   * On success it stores the show time in seconds and clears needsInterstitial. Without an ad or
   * an activity, it marks an interstitial as needed.
   */
  fun showInterstitial() {
    val interstitial = interstitialAd
    val currentActivity = activity
    if (interstitial != null && currentActivity != null) {
      interstitial.show(currentActivity)
      needsInterstitial = false
      GameSettings.settings.lastInterstitialTime = System.currentTimeMillis() / 1_000
      return
    }

    needsInterstitial = true
  }

  /**
   * Does nothing when no ad is loaded or no activity is set; the reward is handled in
   * onUserEarnedReward.
   */
  fun showRewarded() {
    rewardedAd?.let { rewarded ->
      activity?.let {
        rewarded.show(it, ::onUserEarnedReward)
      }
    }
  }

  fun isPrivacyOptionsRequired(): Boolean =
    consentInformation.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

  /**
   * Missing preference keys become empty strings, so no consent at all yields false. Needs context
   * from start.
   */
  fun hasRequiredConsents(): Boolean {
    val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    val purposeConsent = preferences.getString("IABTCF_PurposeConsents", "") ?: ""
    val vendorConsent = preferences.getString("IABTCF_VendorConsents", "") ?: ""
    val vendorLI = preferences.getString("IABTCF_VendorLegitimateInterests", "") ?: ""
    val purposeLI = preferences.getString("IABTCF_PurposeLegitimateInterests", "") ?: ""

    // Vendor consents
    val appLovinVendorConsent = isPurposeGranted(vendorConsent, 755)
    val appLovinVendorLI = isPurposeGranted(vendorLI, 755)

    // Purposes 1, 3 and 4 require consent. Purposes 2, 7, 9 and 10 accept either legitimate
    // interest or consent.
    val purposesToCheck = listOf(1, 3, 4)
    val legitimateInterestPurposes = listOf(2, 7, 9, 10)

    return checkPurposesConsent(purposesToCheck, purposeConsent, appLovinVendorConsent) &&
         checkLegitimateInterests(legitimateInterestPurposes, purposeConsent, purposeLI, appLovinVendorConsent, appLovinVendorLI)
  }
}
