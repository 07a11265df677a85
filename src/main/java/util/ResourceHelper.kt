package util

import android.content.Context
import com.summitgames.president.R

/**
 * Drawables looked up by name.
 */
object ResourceHelper {
    private fun find(name: String, context: Context): Int =
        context.resources.getIdentifier(name, "drawable", context.packageName)

    // -1 when there is no badge for the title.
    fun getTitleBadge(title: String, context: Context): Int = find("title_$title", context).takeIf { it != 0 } ?: -1

    fun getAvatar(avatar: String, context: Context): Int = find(avatar, context).takeIf { it != 0 } ?: R.drawable.profile_image_default

    // The icon of a reaction (r0..r7, or an owned one).
    fun getIcon(name: String, context: Context): Int = find(name, context).takeIf { it != 0 } ?: R.drawable.reaction
}
