/*
 * Wraps a single-line OutlinedTextField whose focused border, cursor and focused label take the
 * given colour while the text stays black.
 */
package components

import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.ui.AppViewModel

/** One-line name field tinted with [color]. */
@Composable
fun PlayerNameField(app: AppViewModel, value: String, label: String? = null, color: Color, modifier: Modifier = Modifier, onValueChange: (String) -> Unit) {
    // The label slot gets a Text only when label is non-null; otherwise the field is drawn without
    // a label.
    OutlinedTextField(value, onValueChange, modifier, singleLine = true, label = label?.let { { Text(it) } },
        colors = TextFieldDefaults.outlinedTextFieldColors(textColor = Color.Black, focusedBorderColor = color, cursorColor = color, focusedLabelColor = color))
}
