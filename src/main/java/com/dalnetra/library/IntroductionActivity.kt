/*
 * Runs an introduction as a five-slide AppIntro pager whose colours follow the same theme rules as
 * the other screens. onCreate turns the theme_selection preference and the system night mode into
 * themeMode and saves the matching style id under theme. It then builds the slides and control
 * colours for the dark or the light case. Done and Skip end the same way: they record welcome_done
 * as 1, mark setup as done through PrefsFlags, open HomeActivity and finish this screen. If
 * building the slides throws, welcome_done is recorded at once instead.
 */
package com.dalnetra.library

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import config.PrefsFlags
import com.github.appintro.AppIntro
import com.github.appintro.AppIntroFragment

/**
 * AppIntro supplies the pager and its Skip, Next and Done controls, so this activity sets no
 * layout of its own.
 */
class IntroductionActivity: AppIntro() {

    // Theme toggle variable
    var themeMode = 0

    /**
     * Unlike the other screens, no setTheme call is made here; themeMode only chooses which colour
     * set the slides and controls get.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sp: SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        val lang: String? = sp.getString("lang", "")
        // theme_selection 0 follows the system night mode, 1 forces light and 2 forces dark, as in
        // GridActivity.
        val themeInt: Int = sp.getInt("theme_selection", 0)

        val themeEditor = getSharedPreferences("pref", MODE_PRIVATE).edit()
        // A value outside 0 to 2 matches no branch, leaving themeMode 0, so the light slides are
        // built and theme is not written.
        when (themeInt) {
            0 -> {
                val currentNightMode =
                    resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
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

        // Steps run in order, so an exception part way keeps any slides already added and skips
        // the rest, including the Skip and Done labels.
        try {
            if (themeMode == 1) {
                // Positional arguments: title, description, image, background colour, title
                // colour, description colour, title font and description font.
                addSlide(
                    AppIntroFragment.newInstance(
                        getString(R.string.intro_title),
                        getString(R.string.intro_desc),
                        R.drawable.recipe,
                        Color.parseColor("#1C1C1E"),
                        Color.parseColor("#EDEDED"),
                        Color.parseColor("#c7c7c7"),
                        R.font.title_font,
                        R.font.body_font
                    )
                )
                // Slides appear in the order added, each pairing a title string with the
                // description of the same suffix and its own drawable.
                addSlide(
                    AppIntroFragment.newInstance(
                        getString(R.string.intro_title2),
                        getString(R.string.intro_desc2),
                        R.drawable.ingredients,
                        Color.parseColor("#1C1C1E"),
                        Color.parseColor("#EDEDED"),
                        Color.parseColor("#c7c7c7"),
                        R.font.title_font,
                        R.font.body_font
                    )
                )
                addSlide(
                    AppIntroFragment.newInstance(
                        getString(R.string.intro_title3),
                        getString(R.string.intro_desc3),
                        R.drawable.groceries,
                        Color.parseColor("#1C1C1E"),
                        Color.parseColor("#EDEDED"),
                        Color.parseColor("#c7c7c7"),
                        R.font.title_font,
                        R.font.body_font
                    )
                )
                addSlide(
                    AppIntroFragment.newInstance(
                        getString(R.string.intro_title4),
                        getString(R.string.intro_desc4),
                        R.drawable.mealplan,
                        Color.parseColor("#1C1C1E"),
                        Color.parseColor("#EDEDED"),
                        Color.parseColor("#c7c7c7"),
                        R.font.title_font,
                        R.font.body_font
                    )
                )
                // As the last slide, this one shows Done in place of Next.
                addSlide(
                    AppIntroFragment.newInstance(
                        getString(R.string.intro_title5),
                        getString(R.string.intro_desc5),
                        R.drawable.notification,
                        Color.parseColor("#1C1C1E"),
                        Color.parseColor("#EDEDED"),
                        Color.parseColor("#c7c7c7"),
                        R.font.title_font,
                        R.font.body_font
                    )
                )
                // Bar, separator, Skip, Done and arrow all share the slide title colour of this
                // branch.
                setBarColor(Color.parseColor("#1C1C1E"))
                setSeparatorColor(Color.parseColor("#EDEDED"))
                setColorSkipButton(Color.parseColor("#EDEDED"))
                setColorDoneText(Color.parseColor("#EDEDED"))
                // The current slide's dot uses the title colour and the other dots a separate one.
                setIndicatorColor(
                    selectedIndicatorColor = Color.parseColor("#EDEDED"),
                    unselectedIndicatorColor = Color.parseColor("#909090")
                )
                setNextArrowColor(Color.parseColor("#EDEDED"));
            } else {
                // Same five slides, strings and drawables as the dark branch; only the colour
                // values differ.
                addSlide(
                    AppIntroFragment.newInstance(
                        getString(R.string.intro_title),
                        getString(R.string.intro_desc),
                        R.drawable.recipe,
                        Color.parseColor("#ffffff"),
                        Color.parseColor("#000000"),
                        Color.parseColor("#000000"),
                        R.font.title_font,
                        R.font.body_font
                    )
                )
                addSlide(
                    AppIntroFragment.newInstance(
                        getString(R.string.intro_title2),
                        getString(R.string.intro_desc2),
                        R.drawable.ingredients,
                        Color.parseColor("#ffffff"),
                        Color.parseColor("#000000"),
                        Color.parseColor("#000000"),
                        R.font.title_font,
                        R.font.body_font
                    )
                )
                addSlide(
                    AppIntroFragment.newInstance(
                        getString(R.string.intro_title3),
                        getString(R.string.intro_desc3),
                        R.drawable.groceries,
                        Color.parseColor("#ffffff"),
                        Color.parseColor("#000000"),
                        Color.parseColor("#000000"),
                        R.font.title_font,
                        R.font.body_font
                    )
                )
                addSlide(
                    AppIntroFragment.newInstance(
                        getString(R.string.intro_title4),
                        getString(R.string.intro_desc4),
                        R.drawable.mealplan,
                        Color.parseColor("#ffffff"),
                        Color.parseColor("#000000"),
                        Color.parseColor("#000000"),
                        R.font.title_font,
                        R.font.body_font
                    )
                )
                addSlide(
                    AppIntroFragment.newInstance(
                        getString(R.string.intro_title5),
                        getString(R.string.intro_desc5),
                        R.drawable.notification,
                        Color.parseColor("#ffffff"),
                        Color.parseColor("#000000"),
                        Color.parseColor("#000000"),
                        R.font.title_font,
                        R.font.body_font
                    )
                )
                // Controls here take colours from the secondaryTextColor and disabledTextColor
                // resources rather than fixed hex values.
                setBarColor(Color.parseColor("#ffffff"))
                setSeparatorColor(ContextCompat.getColor(this, R.color.secondaryTextColor))
                setColorSkipButton(ContextCompat.getColor(this, R.color.secondaryTextColor))
                setColorDoneText(ContextCompat.getColor(this, R.color.secondaryTextColor))
                setIndicatorColor(
                    selectedIndicatorColor = ContextCompat.getColor(this, R.color.secondaryTextColor),
                    unselectedIndicatorColor = ContextCompat.getColor(this, R.color.disabledTextColor)
                )
                setNextArrowColor(ContextCompat.getColor(this, R.color.secondaryTextColor));
            }
            // Set after either branch, so both colour sets share the same Skip and Done labels.
            setSkipText(getString(R.string.introskip))
            setDoneText(getString(R.string.introdone))
        }
        catch (e:Exception){
            // Any failure above still records welcome_done as 1 with commit, the same value Done
            // and Skip save.
            themeEditor.putInt("welcome_done", 1)
            themeEditor.commit()
        }
    }

    /**
     * commit finishes writing welcome_done before HomeActivity starts, and finish removes this
     * screen so Back from HomeActivity does not return to it.
     */
    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        val themeEditor = getSharedPreferences("pref", MODE_PRIVATE).edit()
        themeEditor.putInt("welcome_done", 1)
        themeEditor.commit()
        // Setup flow complete
        PrefsFlags.setSetupDone(true)
        val startIntent = Intent(this, HomeActivity::class.java)
        startActivity(startIntent)
        finish()
    }

    /**
     * Ends exactly like onDonePressed, so skipping records the introduction as finished even if
     * some slides were never seen.
     */
    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        val themeEditor = getSharedPreferences("pref", MODE_PRIVATE).edit()
        themeEditor.putInt("welcome_done", 1)
        themeEditor.commit()
        // Setup flow complete
        PrefsFlags.setSetupDone(true)
        val startIntent = Intent(this, HomeActivity::class.java)
        startActivity(startIntent)
        finish()
    }
}
