// Stand-in for AppIntro's AppIntroFragment (com.github.appintro, not served here): one intro slide
// with a title, an image and a description, in the given colours and fonts. Built in code.
package com.github.appintro

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

class AppIntroFragment : Fragment() {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            title: CharSequence? = null,
            description: CharSequence? = null,
            @DrawableRes imageDrawable: Int = 0,
            @ColorInt backgroundColor: Int = 0,
            @ColorInt titleColor: Int = 0,
            @ColorInt descriptionColor: Int = 0,
            @FontRes titleTypefaceFontRes: Int = 0,
            @FontRes descriptionTypefaceFontRes: Int = 0,
        ): AppIntroFragment = AppIntroFragment().apply {
            arguments = Bundle().apply {
                putCharSequence("title", title)
                putCharSequence("description", description)
                putInt("image", imageDrawable)
                putInt("background_color", backgroundColor)
                putInt("title_color", titleColor)
                putInt("description_color", descriptionColor)
                putInt("title_font", titleTypefaceFontRes)
                putInt("description_font", descriptionTypefaceFontRes)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val context = requireContext()
        val pad = (24 * resources.displayMetrics.density).toInt()
        fun text(key: String, colorKey: String, fontKey: String, sp: Float) = TextView(context).apply {
            text = args.getCharSequence(key)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
            if (args.getInt(colorKey) != 0) setTextColor(args.getInt(colorKey))
            if (args.getInt(fontKey) != 0) typeface = ResourcesCompat.getFont(context, args.getInt(fontKey))
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
            if (args.getInt("background_color") != 0) setBackgroundColor(args.getInt("background_color"))
            addView(text("title", "title_color", "title_font", 26f))
            addView(ImageView(context).apply {
                if (args.getInt("image") != 0) setImageResource(args.getInt("image"))
                scaleType = ImageView.ScaleType.FIT_CENTER
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f).apply { setMargins(0, pad, 0, pad) })
            addView(text("description", "description_color", "description_font", 16f))
        }
    }
}
