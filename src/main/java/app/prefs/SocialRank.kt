/*
 * Eight values, President through Undefined. isValid bounds saved ordinals by their count.
 */
package app.prefs

enum class SocialRank {
    President,
    VicePresident,
    Minister,
    Secretary,
    Concierge,
    ViceScum,
    Scum,
    Undefined
}
