/*
 * Shows a form that sends the typed email and password to NetworkService.link and reports the
 * outcome as a snackbar. It also shows a red button that opens a confirmation dialog before
 * NetworkService.deleteAccount runs. Three remembered states drive the screen: email and password
 * enable the link button, and confirmDelete decides whether the dialog is composed. Both network
 * calls run in the composition's coroutine scope, so they are cancelled if the scene leaves the
 * composition before they finish.
 */
package app.ui.linkupdate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.api.model.LinkRequest
import app.network.NetworkService
import app.ui.AppViewModel
import com.summitgames.president.R
import kotlinx.coroutines.launch

/**
 * The Link scene: links the account to an email and password (an email already linked logs into
 * that account), and deletes the account after the confirmation.
 */
@Composable
fun LinkView(appViewModel: AppViewModel) {
    val scope = rememberCoroutineScope()
    // Captured here because stringResource cannot be called inside the coroutines;
    // context.getString resolves the same texts there.
    val context = LocalContext.current
    // Starts from the account's stored email when the product has one, otherwise empty; remember
    // keeps the typed value across recompositions.
    val email = remember { mutableStateOf(appViewModel.product.value?.email ?: "") }
    val password = remember { mutableStateOf("") }
    val confirmDelete = remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(stringResource(R.string.LINK_TITLE), color = Color.White, fontSize = 26.sp)
        // Each edit is trimmed, so a pasted value with leading or trailing spaces is stored and
        // sent without them.
        OutlinedTextField(email.value, { email.value = it.trim() }, label = { Text(stringResource(R.string.LINK_EMAIL)) }, singleLine = true)
        OutlinedTextField(
            password.value, { password.value = it }, label = { Text(stringResource(R.string.LINK_PASSWORD)) },
            singleLine = true, visualTransformation = PasswordVisualTransformation()
        )
        Button(onClick = {
            scope.launch {
                // The call returns a pair. A non-null player means the link succeeded; otherwise
                // the error's message is shown, or the generic network error when no message came
                // back.
                val (player, error) = NetworkService.instance.link(LinkRequest(email.value, password.value, null))
                appViewModel.displaySnackMessage(
                    if (player != null) context.getString(R.string.LINK_DONE)
                    else error?.value?.message ?: context.getString(R.string.ACCOUNT_NETWORK_ERROR)
                )
            }
        }, enabled = email.value.isNotEmpty() && password.value.isNotEmpty()) {
            Text(stringResource(R.string.LINK_ACCOUNT))
        }
        Button(onClick = { confirmDelete.value = true }, colors = ButtonDefaults.buttonColors(backgroundColor = Color.Red)) {
            Text(stringResource(R.string.LINK_DELETE_ACCOUNT), color = Color.White)
        }
    }

    // Composed after the Column, so the dialog appears over the form while confirmDelete is true.
    // Dismissing it or pressing either button sets the flag back to false.
    if (confirmDelete.value) {
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            text = LinkUpdateComposables.deleteMessageText,
            confirmButton = {
                Button(onClick = {
                    confirmDelete.value = false
                    scope.launch {
                        // The dialog is already closed before this launch, so a slow deletion
                        // leaves no dialog open.
                        val (deleted, error) = NetworkService.instance.deleteAccount()
                        if (deleted) {
                            appViewModel.displaySnackMessage(context.getString(R.string.LINK_ACCOUNT_DELETED))
                            // Only on success does the scene leave for Home; on failure the user
                            // stays here and can retry.
                            appViewModel.navigate(AppViewModel.Scene.Home)
                        } else appViewModel.displaySnackMessage(error?.value?.message ?: context.getString(R.string.ACCOUNT_NETWORK_ERROR))
                    }
                }, colors = ButtonDefaults.buttonColors(backgroundColor = Color.Red), content = LinkUpdateComposables.deleteOkButton)
            },
            dismissButton = { Button(onClick = { confirmDelete.value = false }, content = LinkUpdateComposables.deleteCancelButton) }
        )
    }
}
