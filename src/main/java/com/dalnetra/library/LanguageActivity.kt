/*
 * Lets the user pick the app language from radio buttons, styled by the same theme rules as the
 * other screens. onCreate applies the theme before inflating the layout and uses the
 * enableBackpress extra to decide whether to show the up button, title and setup overlay. It then
 * writes region as NA and checks the button that matches the stored lang code. The current code
 * sits in a mutable holder that is handed, with this activity, to the MultiActionClickListener on
 * the submit button.
 */
package com.dalnetra.library

import config.PrefsFlags
import app.recipebook.ui.MultiActionClickListener
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import kotlin.jvm.internal.Ref

class LanguageActivity : AppCompatActivity() {

    // Theme toggle variable
    var themeMode = 0

    lateinit var toolbar: Toolbar

    /**
     * setTheme must run before setContentView so the language layout inflates with the chosen
     * theme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Theme settings
        val sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        val themeInt: Int = sharedPreferences.getInt("theme_selection", 0)

        val themeEditor = getSharedPreferences("pref", MODE_PRIVATE).edit()
        // theme_selection 0 follows the system night mode, 1 forces light and 2 dark; any other
        // value leaves themeMode 0 and writes no theme.
        when (themeInt) {
            0 -> {
                val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                when (currentNightMode) {
                    // Only this case saves with commit, which writes before returning; the others
                    // use apply.
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        themeMode = 0
                        themeEditor.apply {
                            putInt("theme", R.style.AppTheme)
                            commit()
                        }
                    }
                    Configuration.UI_MODE_NIGHT_NO -> {
                        themeMode = 0
                        themeEditor.putInt("theme", R.style.AppTheme).apply()
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        themeMode = 1
                        themeEditor.putInt("theme", R.style.DarkTheme).apply()
                    }
                }
            }
            1 -> {
                themeMode = 0
                themeEditor.putInt("theme", R.style.AppTheme).apply()
            }
            2 -> {
                themeMode = 1
                themeEditor.putInt("theme", R.style.DarkTheme).apply()
            }
        }

        // Set theme based on mode
        if (themeMode == 1) {
            setTheme(R.style.DarkTheme)
        } else {
            setTheme(R.style.AppTheme)
        }

        setContentView(R.layout.language)

        findViewById<AppBarLayout>(R.id.appbar)
        toolbar = findViewById<View>(R.id.mainToolbar) as Toolbar

        // A missing extra (the first run) gives null, so only an explicit "yes" shows the up button
        // and the title.
        val intentBackpress = intent.getStringExtra("enableBackpress")?.toString()
        if (intentBackpress=="yes") {
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            toolbar.title = getString(R.string.language)
            val overlay = findViewById<View>(R.id.setupflow_overlay)
            // The overlay shows unless PrefsFlags.isSetupDone() returns exactly true.
            if (PrefsFlags.isSetupDone() == true){
                overlay.visibility = View.GONE
            }
            else{
                overlay.visibility = View.VISIBLE
            }
        }
        else{
            // Without yes, the overlay is always hidden.
            val overlay = findViewById<View>(R.id.setupflow_overlay)
            overlay.visibility = View.GONE
        }

        // Language settings
        themeEditor.putString("region", "NA")
        // Overwrites any stored region with NA on every visit, and commit saves it before onCreate
        // goes on.
        themeEditor.commit()

        // Held in a shared reference so the submit listener sees later changes
        val lang = Ref.ObjectRef<String?>()
        lang.element = sharedPreferences.getString("lang", "")
        // A missing lang preference reads as the empty string and checks English, just like en; a
        // code not listed here leaves every button unchecked.
        if (lang.element == "en") {
            val country = findViewById<View>(R.id.english) as RadioButton
            country.isChecked = true
        } else if (lang.element == "it") {
            val country = findViewById<View>(R.id.italian) as RadioButton
            country.isChecked = true
        } else if (lang.element == "es") {
            val country = findViewById<View>(R.id.spanish) as RadioButton
            country.isChecked = true
        } else if (lang.element == "nl") {
            val country = findViewById<View>(R.id.dutch) as RadioButton
            country.isChecked = true
        } else if (lang.element == "fr") {
            val country = findViewById<View>(R.id.french) as RadioButton
            country.isChecked = true
        } else if (lang.element == "ru") {
            val country = findViewById<View>(R.id.russian) as RadioButton
            country.isChecked = true
        } else if (lang.element == "de") {
            val country = findViewById<View>(R.id.deutsch) as RadioButton
            country.isChecked = true
        } else if (lang.element == "pl") {
            val country = findViewById<View>(R.id.polish) as RadioButton
            country.isChecked = true
        } else if (lang.element == "pt-BR") {
            val country = findViewById<View>(R.id.brazilianportuguese) as RadioButton
            country.isChecked = true
        } else if (lang.element == "hi") {
            val country = findViewById<View>(R.id.hindi) as RadioButton
            country.isChecked = true
        } else if (lang.element == "zh-CN") {
            val country = findViewById<View>(R.id.chinese) as RadioButton
            country.isChecked = true
        } else if (lang.element == "ar") {
            val country = findViewById<View>(R.id.arabic) as RadioButton
            country.isChecked = true
        } else if (lang.element == "") {
            val country = findViewById<View>(R.id.english) as RadioButton
            country.isChecked = true
        }


        val mBtn = findViewById<View>(R.id.sbmt) as Button

        mBtn.setOnClickListener(MultiActionClickListener(2, this, lang))
    }

    /**
     * The home item is present only when enableBackpress was yes and the toolbar became the action
     * bar; it closes the screen, and the default handler still runs.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home){
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

}
