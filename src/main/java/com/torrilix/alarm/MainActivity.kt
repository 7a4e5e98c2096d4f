package com.torrilix.alarm

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.torrilix.alarm.ui.editor.AlarmEditorScreen
import com.torrilix.alarm.ui.home.HomeScreen
import com.torrilix.alarm.ui.theme.AffirmUpTheme
import com.torrilix.alarm.ui.viewmodel.AlarmViewModel
import com.torrilix.alarm.ui.viewmodel.ThemeViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as AlarmApp
        val alarmViewModel: AlarmViewModel by viewModels { AlarmViewModel.Factory(app.alarmRepository) }
        val themeViewModel: ThemeViewModel by viewModels { ThemeViewModel.Factory(app.themeRepository) }
        setContent {
            val themeMode by themeViewModel.themeMode.collectAsState()
            AffirmUpTheme(themeMode) {
                // null shows the alarm list, 0 the editor for a new alarm, any other id that alarm's editor.
                var editingId by rememberSaveable { mutableStateOf<Long?>(null) }
                val id = editingId
                if (id == null) {
                    HomeScreen(alarmViewModel, themeMode, themeViewModel::toggleTheme, onEditAlarm = { editingId = it })
                } else {
                    val alarm by remember(id) { app.alarmRepository.getAlarmById(id) }.collectAsState(null)
                    if (id == 0L || alarm != null) {
                        AlarmEditorScreen(alarm, alarmViewModel, onClose = { editingId = null })
                    }
                }
            }
        }
    }
}
