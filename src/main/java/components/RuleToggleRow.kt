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
 * Segmented selector: the selected option is filled with [c1], the others are outlined in [c2] with
 * text in [c3]; a tap on an option calls [onSelect] with its index.
 */
@Composable
fun RuleToggleRow(options: List<String>, selected: Int, fontSize: Int, c1: Color, c2: Color, c3: Color, textColor: Color, onSelect: (Int) -> Unit) {
    Row(Modifier.clip(RoundedCornerShape(8.dp)).border(1.dp, c2, RoundedCornerShape(8.dp))) {
        options.forEachIndexed { i, option ->
            Text(option, Modifier.background(if (i == selected) c1 else Color.Transparent).clickable { onSelect(i) }
                .padding(horizontal = 10.dp, vertical = 4.dp), color = if (i == selected) textColor else c3, fontSize = fontSize.sp)
        }
    }
}
