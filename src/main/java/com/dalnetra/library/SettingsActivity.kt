package com.dalnetra.library

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.recipebook.ui.ActionClickListener4
import app.recipebook.ui.DialogClickListener2
import app.recipebook.ui.MultiClickListener
import app.recipebook.ui.NotificationToggleListener
import app.recipebook.ui.PremiumSettingsClickListener
import app.recipebook.ui.RecipeClickListener3

/**
 * The settings screen: theme, notifications, language, profile, rate and the premium SDK's pages.
 * Each row's job lives in its listener; the theme options call applyTheme and the notification
 * listeners update the ON/OFF label, the progress bar and the row.
 */
class SettingsActivity : AppCompatActivity() {

    var themeMode: Int = 0
    lateinit var lang: String
    lateinit var toolbar: Toolbar
    lateinit var notificationLinearlayout: LinearLayout
    lateinit var notificationstatusTextview: TextView
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // theme_selection 0 follows the system night mode, 1 forces light and 2 forces dark, as on
        // the other screens.
        when (prefs.getInt("theme_selection", 0)) {
            1 -> themeMode = 0
            2 -> themeMode = 1
            else -> themeMode = if ((resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES) 1 else 0
        }
        val style = if (themeMode == 1) R.style.AppTheme_Dark else R.style.AppTheme_Light
        editor.putInt("theme", style).commit()
        setTheme(style)
        setContentView(R.layout.activity_settings)

        toolbar = findViewById(R.id.settings_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.title = getString(R.string.settings_title)

        lang = prefs.getString("lang", "").toString()
        notificationLinearlayout = findViewById(R.id.settings_notification_row)
        notificationstatusTextview = findViewById(R.id.settings_notification_status)
        progressBar = findViewById(R.id.settings_progress)
        // 0 is what a finished subscription stores (TaskCompleteListener, ActionCompleteListener).
        notificationstatusTextview.text = if (prefs.getInt("notification2", 0) == 0) "ON" else "OFF"

        findViewById<View>(R.id.settings_theme_row).setOnClickListener(RecipeClickListener3(this, 4))
        notificationLinearlayout.setOnClickListener(NotificationToggleListener(this, prefs, editor))
        findViewById<View>(R.id.settings_language_row).setOnClickListener(MultiClickListener(this, 1))
        findViewById<View>(R.id.settings_profile_row).setOnClickListener(DialogClickListener2(this, 7))
        findViewById<View>(R.id.settings_rate_row).setOnClickListener(ActionClickListener4(this, 3))
        findViewById<View>(R.id.settings_privacy_row).setOnClickListener(PremiumSettingsClickListener(this, 0))
        findViewById<View>(R.id.settings_support_row).setOnClickListener(PremiumSettingsClickListener(this, 1))
        findViewById<View>(R.id.settings_terms_row).setOnClickListener(PremiumSettingsClickListener(this, 2))
    }

    /** Builds the screen again, so the stored theme_selection takes effect at once. */
    fun applyTheme() {
        recreate()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
