// Stand-in for AppIntro (com.github.appintro, not served here): a small working intro screen. A
// ViewPager2 of the added slide fragments over a bottom bar with Skip, dots, Next (arrow) and Done.
// Skip calls onSkipPressed(current slide); Done, shown on the last slide, calls onDonePressed.
// The layout is built in code.
package com.github.appintro

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

/**
 * Back is not handled here, so it closes the screen from any slide, unlike AppIntro, which first
 * steps back one slide and only leaves from the first.
 */
abstract class AppIntro : AppCompatActivity() {
    private val slides = ArrayList<Fragment>()
    private lateinit var pager: ViewPager2
    private lateinit var bar: LinearLayout
    private lateinit var separator: View
    private lateinit var dots: LinearLayout
    private lateinit var skipButton: Button
    private lateinit var nextButton: Button
    private lateinit var doneButton: Button

    @ColorInt private var selectedIndicatorColor = Color.WHITE
    @ColorInt private var unselectedIndicatorColor = Color.GRAY

    private val adapter by lazy {
        object : FragmentStateAdapter(this) {
            override fun getItemCount() = slides.size
            override fun createFragment(position: Int) = slides[position]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val density = resources.displayMetrics.density

        pager = ViewPager2(this).apply { id = View.generateViewId(); adapter = this@AppIntro.adapter }
        separator = View(this).apply { setBackgroundColor(Color.LTGRAY) }
        skipButton = flatButton("Skip").apply { setOnClickListener { onSkipPressed(currentSlide()) } }
        nextButton = flatButton("\u2192").apply {
            contentDescription = "Next"
            // Next only moves the pager on by one page: there is no onNextPressed call and no
            // slide-policy check before the move, unlike AppIntro, which runs both.
            setOnClickListener { pager.currentItem = pager.currentItem + 1 }
        }
        doneButton = flatButton("Done").apply { setOnClickListener { onDonePressed(currentSlide()) } }
        dots = LinearLayout(this).apply { gravity = Gravity.CENTER }
        bar = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(Color.DKGRAY)
            addView(skipButton)
            addView(dots, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(nextButton)
            addView(doneButton)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(pager, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(separator, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (density + 0.5f).toInt()))
            addView(bar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (56 * density).toInt()))
        })
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = updateControls()
        })
        updateControls()
    }

    fun addSlide(fragment: Fragment) {
        slides.add(fragment)
        adapter.notifyItemInserted(slides.size - 1)
        updateControls()
    }

    protected open fun onSkipPressed(currentFragment: Fragment?) {}

    protected open fun onDonePressed(currentFragment: Fragment?) {}

    fun setBarColor(@ColorInt color: Int) = bar.setBackgroundColor(color)

    fun setSeparatorColor(@ColorInt color: Int) = separator.setBackgroundColor(color)

    fun setColorSkipButton(@ColorInt colorSkipButton: Int) = skipButton.setTextColor(colorSkipButton)

    fun setColorDoneText(@ColorInt colorDoneText: Int) = doneButton.setTextColor(colorDoneText)

    fun setNextArrowColor(@ColorInt color: Int) = nextButton.setTextColor(color)

    fun setIndicatorColor(@ColorInt selectedIndicatorColor: Int, @ColorInt unselectedIndicatorColor: Int) {
        this.selectedIndicatorColor = selectedIndicatorColor
        this.unselectedIndicatorColor = unselectedIndicatorColor
        updateControls()
    }

    fun setSkipText(text: CharSequence?) {
        skipButton.text = text
    }

    fun setDoneText(text: CharSequence?) {
        doneButton.text = text
    }

    private fun currentSlide(): Fragment? = slides.getOrNull(pager.currentItem)

    private fun flatButton(label: String) = Button(this, null, android.R.attr.borderlessButtonStyle).apply {
        text = label
        isAllCaps = false
    }

    /** Skip and Next on every slide but the last, Done on the last; one dot per slide. */
    private fun updateControls() {
        if (!::pager.isInitialized) return
        val last = slides.isEmpty() || pager.currentItem >= slides.size - 1
        skipButton.visibility = if (last) View.INVISIBLE else View.VISIBLE
        nextButton.visibility = if (last) View.GONE else View.VISIBLE
        doneButton.visibility = if (last) View.VISIBLE else View.GONE
        val size = (8 * resources.displayMetrics.density).toInt()
        // Dots are added only when a slide is (page changes may come while the pager lays out,
        // where views added would not be laid out); a page change recolours them.
        while (dots.childCount < slides.size) {
            dots.addView(View(this).apply { background = GradientDrawable().apply { shape = GradientDrawable.OVAL } },
                LinearLayout.LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
        for (i in slides.indices) {
            (dots.getChildAt(i).background as GradientDrawable)
                .setColor(if (i == pager.currentItem) selectedIndicatorColor else unselectedIndicatorColor)
        }
    }
}
