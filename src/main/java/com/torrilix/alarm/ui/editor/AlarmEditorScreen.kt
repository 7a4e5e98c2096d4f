package com.torrilix.alarm.ui.editor

import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torrilix.alarm.data.model.AlarmEntity
import com.torrilix.alarm.ui.viewmodel.AlarmViewModel

/** The days of [AlarmEntity.daysOfWeek] in bit order: bit 0 is Monday. */
private val DAY_NAMES = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")

/** Editor for a new alarm ([alarm] null) or an existing one. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AlarmEditorScreen(alarm: AlarmEntity?, viewModel: AlarmViewModel, onClose: () -> Unit) {
    val context = LocalContext.current
    val time = rememberTimePickerState(initialHour = alarm?.hour ?: 7, initialMinute = alarm?.minute ?: 0)
    var text by rememberSaveable { mutableStateOf(alarm?.affirmationText.orEmpty()) }
    var repeatCount by rememberSaveable { mutableIntStateOf(alarm?.repeatCount ?: 5) }
    var daysOfWeek by rememberSaveable { mutableIntStateOf(alarm?.daysOfWeek ?: 0) }
    var soundUri by rememberSaveable { mutableStateOf(alarm?.soundUri.orEmpty()) }
    var soundTitle by rememberSaveable { mutableStateOf(alarm?.soundTitle ?: "Default Alarm Sound") }
    val soundPicker = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // No URI means the picker's "Default" entry: the alarm then plays the default alarm sound.
            val uri = result.data?.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri::class.java)
            soundUri = uri?.toString().orEmpty()
            soundTitle = uri?.let { RingtoneManager.getRingtone(context, it)?.getTitle(context) ?: it.lastPathSegment }
                ?: "Default Alarm Sound"
        }
    }
    BackHandler(onBack = onClose)

    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            if (alarm == null) "New Alarm" else "Edit Alarm",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onBackground
        )
        TimePicker(state = time, modifier = Modifier.align(Alignment.CenterHorizontally))
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            label = { Text("Affirmation") },
            placeholder = { Text("Blank: the built-in affirmation") },
            modifier = Modifier.fillMaxWidth()
        )
        Text("Repeat count", style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onBackground)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (count in 1..5) {
                FilterChip(selected = count == repeatCount, onClick = { repeatCount = count }, label = { Text("$count") })
            }
        }
        Text("Days (none: once)", style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onBackground)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            DAY_NAMES.forEachIndexed { bit, name ->
                val mask = 1 shl bit
                FilterChip(
                    selected = daysOfWeek and mask != 0,
                    onClick = { daysOfWeek = daysOfWeek xor mask },
                    label = { Text(name) }
                )
            }
        }
        OutlinedButton(
            onClick = {
                soundPicker.launch(
                    Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                        .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM)
                        .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, soundUri.takeIf { it.isNotEmpty() }?.let(Uri::parse))
                )
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Sound: $soundTitle")
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onClose) { Text("Cancel") }
            Button(onClick = {
                viewModel.saveAlarm(
                    id = alarm?.id ?: 0L,
                    hour = time.hour,
                    minute = time.minute,
                    affirmationText = text,
                    repeatCount = repeatCount,
                    soundUri = soundUri,
                    soundTitle = soundTitle,
                    daysOfWeek = daysOfWeek,
                    onComplete = onClose
                )
            }) { Text("Save") }
        }
    }
}
