package assistant

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalnetra.library.R
import com.dalnetra.library.aiassistant.AssistantActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zipoapps.premium.relaunch.RelaunchActivity
import com.zipoapps.premiumhelper.PremiumHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.job
import testsupport.Servers
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class AssistantActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("pref", 0)

    @Before fun setUp() { Servers.content; prefs.edit().clear().commit() }
    @After fun tearDown() { PremiumHelper.getInstance().setPremiumForTest(false) }

    private lateinit var controller: org.robolectric.android.controller.ActivityController<AssistantActivity>

    /** A returning user (names set): the screen greets, then the chat is open. */
    private fun open(): AssistantActivity {
        prefs.edit().putBoolean("theAssistantShown", true).putString("theAssistantName", "Chef Bot").putString("theUserName", "Ann").commit()
        controller = Robolectric.buildActivity(AssistantActivity::class.java).setup()
        val a = controller.get()
        waitUntil { a.chatMessages.size == 1 }
        return a
    }

    private fun send(a: AssistantActivity, text: String) {
        a.composeMessageEdittext.setText(text)
        a.sendButtonImageview.performClick()
    }

    @Test fun nameSheetOnFirstOpenStoresNamesAndGreets() {
        val a = Robolectric.buildActivity(AssistantActivity::class.java).setup().get()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<TextView>(R.id.dialog_off_assistant_name_input_field_txt)!!.text = "Basil"
        sheet.findViewById<TextView>(R.id.user_name_dialog_off_assistant_name_input_field_txt)!!.text = "Ann"
        sheet.findViewById<View>(R.id.dialog_assistant_name_bottom_sheetsubmit_button)!!.performClick()
        assertEquals("Basil", prefs.getString("theAssistantName", null))
        assertEquals("Ann", prefs.getString("theUserName", null))
        assertEquals("Basil", a.findViewById<TextView>(R.id.assistant_name_textview).text.toString())
        waitUntil { a.chatMessages.size == 1 }
        assertTrue(a.chatMessages[0].chatText.startsWith("Hi"))
        assertEquals(app.getString(R.string.chatting), a.findViewById<TextView>(R.id.assistant_status_textview).text.toString())
    }

    @Test fun nameSheetClosedWithoutOkClosesScreen() {
        val a = Robolectric.buildActivity(AssistantActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().dismiss()
        waitUntil { a.isFinishing }
        assertTrue(a.chatMessages.isEmpty())
    }

    @Test fun typedMessageIsAnswered() {
        val a = open()
        send(a, "How long to cook rice?")
        waitUntil { a.chatMessages.size == 3 }
        assertEquals("How long to cook rice?", a.chatMessages[1].chatText)
        assertTrue(a.chatMessages[2].chatText.contains("15 to 18 minutes"))
        assertEquals("", a.composeMessageEdittext.text.toString())
        assertEquals(1, prefs.getInt("aiChatUseCount", -1))
    }

    @Test fun suggestionChipSendsItsText() {
        val a = open()
        val rv = a.recyclerView; rv.measure(2000, 200); rv.layout(0, 0, 2000, 200)
        val chip = rv.findViewHolderForAdapterPosition(0)!!.itemView as TextView
        chip.performClick()
        waitUntil { a.chatMessages.size == 3 }
        assertEquals(chip.text.toString(), a.chatMessages[1].chatText)
        assertEquals(View.INVISIBLE, rv.visibility)
    }

    @Test fun dailyLimitOffersUpgradeToUnpaidUser() {
        val a = open()
        send(a, "hello"); waitUntil { a.chatMessages.size == 3 }
        send(a, "and now?")
        val dialog = ShadowDialog.getLatestDialog()
        val button = dialog.findViewById<TextView>(R.id.gotit_btn)
        assertEquals(app.getString(R.string.gotit), button.text.toString())
        assertEquals("and now?", a.composeMessageEdittext.text.toString())
        button.performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(RelaunchActivity::class.java.name, next.component!!.className)
        assertEquals("SOURCE_ASSISTANT", next.getStringExtra("source"))
        assertTrue(!dialog.isShowing && !a.isFinishing)
    }

    @Test fun exitConfirmation() {
        val a = open()
        (0 until a.toolbar.childCount).map { a.toolbar.getChildAt(it) }.first { it is android.widget.ImageButton }.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertTrue(!a.isFinishing)
        a.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { a.isFinishing }
    }

    @Test fun toolbarMenu() {
        val a = open()
        a.toolbar.menu.performIdentifierAction(R.id.import_chat, 0)
        assertEquals(app.getString(R.string.import_chat_message), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // the names sheet again; closed without OK it leaves the screen open
        a.toolbar.menu.performIdentifierAction(R.id.chat_backup, 0)
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals("Chef Bot", sheet.findViewById<TextView>(R.id.dialog_off_assistant_name_input_field_txt)!!.text.toString())
        sheet.dismiss(); shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(!a.isFinishing)
    }

    @Test fun clearChatFromBubbleStartsOver() {
        val a = open()
        send(a, "hello"); waitUntil { a.chatMessages.size == 3 }
        prefs.edit().putInt("aiChatUseCount", 0).commit() // under the free limit again, so the new chat greets
        val rv = a.chatRecyclerview; rv.measure(1000, 2000); rv.layout(0, 0, 1000, 2000)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.chatBubble).performClick()
        assertEquals(null, ShadowDialog.getLatestDialog()) // the user's own bubble offers nothing
        rv.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.chatBubble).performClick()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { controller.get() !== a && controller.get().chatMessages.size == 1 }
        assertTrue(a.isDestroyed)
    }

    @Test fun errorReplyShownWithoutCrash() {
        val a = open()
        send(a, "   ")
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.free_text_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(2, a.chatMessages.size)
        assertTrue(a.sendButtonImageview.isClickable)
        assertEquals(0, prefs.getInt("aiChatUseCount", 0))
    }

    @Test fun dailyLimitRules() {
        val today = java.util.Calendar.getInstance().run { get(java.util.Calendar.YEAR) * 1000 + get(java.util.Calendar.DAY_OF_YEAR) }
        // at the free limit today: the upgrade is offered at once, no greeting
        prefs.edit().putBoolean("theAssistantShown", true).putInt("aiChatLastUseDay", today).putInt("aiChatUseCount", 1).commit()
        val blocked = Robolectric.buildActivity(AssistantActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.you_reached_daily_chat_limit), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.titlebmc).text.toString())
        assertTrue(blocked.chatMessages.isEmpty())
        // a premium user: another day resets the count (past the premium limit of 100)
        PremiumHelper.getInstance().setPremiumForTest(true)
        prefs.edit().putInt("aiChatLastUseDay", if (today == 1) 2 else 1).putInt("aiChatUseCount", 105).commit()
        open()
        assertEquals(today, prefs.getInt("aiChatLastUseDay", 0))
        assertEquals(0, prefs.getInt("aiChatUseCount", -1))
        // then chats past the free limit up to the premium one, where "okay" closes the screen
        prefs.edit().putInt("aiChatUseCount", 99).commit()
        val p = open()
        send(p, "hello"); waitUntil { p.chatMessages.size == 3 }
        send(p, "hello")
        val button = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.gotit_btn)
        assertEquals(app.getString(R.string.okay), button.text.toString())
        button.performClick()
        assertTrue(p.isFinishing)
        assertEquals(null, shadowOf(p).nextStartedActivity)
    }

    @Test fun inputRules() {
        // the model unreachable: no greeting, and a message asks to wait for it
        val base = System.getProperty("gemini.base_url")
        System.setProperty("gemini.base_url", "http://127.0.0.1:1")
        prefs.edit().putBoolean("theAssistantShown", true).commit()
        val a = try {
            Robolectric.buildActivity(AssistantActivity::class.java).setup().get().also { a ->
                waitUntil { a.lifecycleScope.coroutineContext.job.children.none() }
            }
        } finally { System.setProperty("gemini.base_url", base) }
        assertTrue(a.chatMessages.isEmpty())
        send(a, "hello")
        waitUntil { shows(a, app.getString(R.string.please_ask_me)) }
        assertEquals("hello", a.composeMessageEdittext.text.toString())
        // an empty message is not sent
        val b = open()
        send(b, "")
        waitUntil { shows(b, app.getString(R.string.cannot_send_an_empty_message)) }
        assertEquals(1, b.chatMessages.size)
    }

    private fun shows(a: AssistantActivity, text: String): Boolean {
        fun find(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is android.view.ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
        return find(a.window.decorView)
    }
}
