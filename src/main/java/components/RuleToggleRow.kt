package components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Segmented selector: the selected option is filled with [selectedColor] and its text drawn in
 * [selectedTextColor], the others show their text in [unselectedTextColor], and [borderColor] outlines the
 * row; a tap on an option calls [onSelect] with its index.
 */
@Composable
fun RuleToggleRow(options: List<String>, selected: Int, fontSize: Int, selectedColor: Color, borderColor: Color, unselectedTextColor: Color, selectedTextColor: Color, onSelect: (Int) -> Unit) {
    Row(Modifier.clip(RoundedCornerShape(8.dp)).border(1.dp, borderColor, RoundedCornerShape(8.dp))) {
        options.forEachIndexed { i, option ->
            Text(option, Modifier.background(if (i == selected) selectedColor else Color.Transparent).clickable { onSelect(i) }
                .padding(horizontal = 10.dp, vertical = 4.dp), color = if (i == selected) selectedTextColor else unselectedTextColor, fontSize = fontSize.sp)
        }
    }
}
