/*
 * Runs a chat screen in which the user talks to a Gemini model through GeminiRestClient. onCreate
 * reads the saved preferences, builds the client with a system instruction and safety settings,
 * and then either shows the name dialog on first run or calls startChat. startChat sends an
 * opening prompt, and sendMessage sends what the user types; both go through sendPrompt, which
 * serializes requests and extends chatHistory, and both append replies to chatMessages, which
 * ChatAdapter displays. A daily quota kept in the "pref" preferences gates both paths and shows
 * the upgrade dialog when it is used up.
 */
package com.dalnetra.library.aiassistant

import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dalnetra.library.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.zipoapps.premiumhelper.PremiumHelper
import config.PrefsFlags
import gemini.BottomSheetDismissListener
import app.gemini.BottomSheetShowListener
import app.gemini.ChatActionFunction
import app.gemini.ChatAdapter
import app.gemini.ChatMessage
import app.gemini.DismissOrRelaunchClickListener
import app.gemini.GeminiContent
import app.gemini.GeminiGenerateResult
import app.gemini.GeminiRestClient
import app.gemini.HarmCategory
import app.gemini.GeminiSafetySetting
import app.gemini.GenerateContentCall
import app.gemini.SafetyThreshold
import gemini.SuggestionAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.recipebook.ui.DialogActionListener
import app.recipebook.ui.DialogClickListener2
import app.recipebook.ui.DismissDialogListener
import app.recipebook.ui.MultiCallback
import app.recipebook.ui.MultiClickListener
import listeners.SendClickListener
import java.io.File
import java.util.Calendar
import java.util.Collections
import java.util.concurrent.CancellationException

/**
 * Requires onCreate to have run before startChat or sendMessage, since both use the lateinit
 * views, adapter and client that onCreate sets.
 */
class AssistantActivity : AppCompatActivity() {

    lateinit var toolbar: Toolbar
    lateinit var geminiClient: GeminiRestClient
    lateinit var chatRecyclerview: RecyclerView
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var chatAdapter: ChatAdapter
    /**
     * On-screen messages, the same list held by chatAdapter; in this class 0 marks the user's
     * messages and 1 marks the model's replies.
     */
    val chatMessages: ArrayList<ChatMessage> = ArrayList()
    /**
     * Turns sent to the model as context; startChat clears it, and only sendPrompt adds to it,
     * after a reply arrives.
     */
    val chatHistory: ArrayList<GeminiContent> = ArrayList()
    lateinit var composeMessageEdittext: EditText
    lateinit var sendButtonImageview: ImageView
    lateinit var backgroundImage: ImageView
    lateinit var recyclerView: RecyclerView
    private lateinit var assistantNameTextview: TextView
    private lateinit var assistantStatusTextview: TextView
    /**
     * Becomes true only when the opening prompt gets a reply; until then sendMessage refuses to
     * send.
     */
    private var chatStarted: Boolean = false
    private lateinit var prefs: SharedPreferences

    // Default font resource id
    private var fontNameRes: Int = R.font.assistant_font
    /**
     * Held for the whole of each sendPrompt call, so requests never overlap.
     */
    private val requestMutex = Mutex()
    /**
     * Mirrors theAssistantShown; when false, onCreate shows the name dialog instead of starting
     * the chat.
     */
    var assistantShown = false
    private var themeRes = R.style.Theme_App_Light

    /**
     * Resets the conversation and sends the how_can_i_help string as the first prompt; only the
     * model's reply is shown, as a type-1 message. The quota is checked here but not used up,
     * because incrementUseCount runs only in sendMessage.
     */
    fun startChat() {
        if (hasQuota()) {
            // Every start, including the one after the name dialog, begins a new model
            // conversation, but messages already on screen are kept.
            chatHistory.clear()
            chatStarted = false
            val scope = this.lifecycleScope
            var reply: GeminiGenerateResult? = null
            scope.launch {
                var failed = false
                try {
                    val prompt = getString(R.string.how_can_i_help)
                    reply = sendPrompt(prompt)
                    chatStarted = true
                } catch (e1: Exception) {
                    logError(e1)
                    failed = true
                    // Kotlin turns a null message into the text "null", so such a failure is
                    // logged as the event AI_null.
                    logAnalyticsEvent(e1.message.toString())
                } finally {
                    // The reply is shown only when nothing was caught; on failure no message is
                    // added, the status text stays as it was, and chatStarted stays false.
                    if (!failed) {
                        val text = reply?.text ?: ""
                        chatMessages.add(ChatMessage(text.trim(), 1))
                        chatAdapter.notifyDataSetChanged()
                        chatRecyclerview.scrollToPosition(chatMessages.size - 1)
                        assistantStatusTextview.text = getString(R.string.chatting)
                    }
                }
            }
        } else {
            showUpgradeDialog(PrefsFlags.isPremium())
        }
    }

    /**
     * Counts uses per day-of-month number stored under aiChatLastUseDay. Example with the
     * defaults: the stored day starts at 0, which no day-of-month (1 to 31) matches, so the first
     * call resets the count and returns true. After one reply the count is 1, and a free user on
     * the same day then gets 1 < 1, which is false. A premium user on the stored day is allowed
     * while the count is below ai_max_daily_limit (default 100).
     */
    fun hasQuota(): Boolean {
        val sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        val lastUseDay = sharedPreferences.getInt("aiChatLastUseDay", 0)
        val useCount = sharedPreferences.getInt("aiChatUseCount", 0)
        // Premium users get the higher limit on the stored day; a new day goes to the reset below,
        // as for free users.
        if (PrefsFlags.isPremium() && lastUseDay == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            val max =
                PremiumHelper.getInstance().getRemoteLong("ai_max_daily_limit", 100L)
                    .toInt() // Get max value from remote config

            if (useCount < max) {
                return true
            } else {
                // Limit reached
                return false
            }
        } else {
            // Get today's date
            val today = Calendar.getInstance()
            today.timeInMillis = System.currentTimeMillis()
            val day = today.get(Calendar.DAY_OF_MONTH)
            // A different day-of-month from the stored one resets the count to 0 and allows the
            // request without checking the limit. This branch is the only place the stored day is
            // written.
            if (lastUseDay != day) { //Day changed, reset the count
                val editor = getSharedPreferences("pref", MODE_PRIVATE).edit()
                editor.putInt("aiChatLastUseDay", day)
                editor.putInt("aiChatUseCount", 0)
                editor.apply()
                return true
            } else {
                // Reached only by a non-premium user on the stored day.
                val max =
                    PremiumHelper.getInstance().getRemoteLong("ai_free_daily_limit", 1L)
                        .toInt() // Get max value from remote config

                if (useCount < max) {
                    return true
                } else {
                    // Limit reached
                    return false
                }
            }
        }
    }

    /**
     * Reads the count, adds one and writes it back. apply() updates the in-memory preferences at
     * once, so the next hasQuota call already sees the new value. The stored day is left alone, so
     * this relies on hasQuota having set it.
     */
    fun incrementUseCount() {
        val sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        val useCount = sharedPreferences.getInt("aiChatUseCount", 0)
        val editor = sharedPreferences.edit()
        editor.putInt("aiChatUseCount", useCount + 1)
        editor.apply()
    }

    /**
     * Lets the user name the assistant and themselves, saves both with theAssistantShown set to
     * true, and starts the chat when OK is pressed. Names saved here reach the model only on a
     * later onCreate, because geminiClient keeps the system instruction built there.
     */
    fun showNameDialog() {
        val sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        assistantShown = sharedPreferences.getBoolean("theAssistantShown", false)
        val bottomSheetView: View = LayoutInflater.from(this).inflate(R.layout.names_bottom_sheet, null)

        val dialog = BottomSheetDialog(this)

        dialog.setContentView(bottomSheetView)
        dialog.setOnShowListener(BottomSheetShowListener())

        dialog.setOnDismissListener(BottomSheetDismissListener(this, 0))


        dialog.setContentView(bottomSheetView)

        val assistantNameEdittext = bottomSheetView.findViewById<EditText>(R.id.dialog_off_assistant_name_input_field_txt)
        val userNameEdittext = bottomSheetView.findViewById<EditText>(R.id.user_name_dialog_off_assistant_name_input_field_txt)
        val okButton = bottomSheetView.findViewById<Button>(R.id.dialog_assistant_name_bottom_sheetsubmit_button)
        // Load saved assistant name if it exists
        val assistantName = sharedPreferences.getString("theAssistantName", "")
        // An empty saved name, including one never saved, which reads as the "" default, is shown
        // as the default assistant name.
        assistantNameEdittext.setText(if (assistantName == "") getString(R.string.my_recipe_assistant) else assistantName)

//Load user name if it exists, if not, try to get the user's display name
        val userName = sharedPreferences.getString("theUserName", "")
        userNameEdittext.setText(if (userName == "") sharedPreferences.getString("displayname", "") else userName)

        okButton.setOnClickListener {
            // Blank fields fall back the same way as the prefill, so an empty user name stores
            // displayname, which may itself be empty.
            val assistantName = assistantNameEdittext.text.toString().ifEmpty { getString(R.string.my_recipe_assistant) }
            val userName = userNameEdittext.text.toString().ifEmpty { sharedPreferences.getString("displayname", "") }
            assistantShown = true
            val editor = sharedPreferences.edit()
            editor.putString("theAssistantName", assistantName)
            editor.putString("theUserName", userName)
            editor.putBoolean("theAssistantShown", true)
            editor.apply()
            assistantNameTextview.text = assistantName

            dialog.dismiss()

            // Runs after the dialog has closed; startChat checks the quota again itself.
            startChat()
        }

        dialog.show()
    }


    /**
     * Order matters here: the theme is set before setContentView, and geminiClient and chatAdapter
     * are created before the name dialog or startChat can lead to sendPrompt and adapter updates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        prefs = getSharedPreferences("pref", MODE_PRIVATE)
        // The stored theme is a style resource id, falling back to the light theme.
        themeRes = prefs.getInt("theme", R.style.Theme_App_Light)
        prefs.getString("uid", "")!!
        val backgroundurl = prefs.getString("backgroundurl", "")
        fontNameRes = prefs.getInt("fontname", R.font.assistant_font)
        prefs.getInt("font", 16)
        // Apply selected font
        ResourcesCompat.getFont(this, fontNameRes)!!

        assistantShown = prefs.getBoolean("theAssistantShown", false)

        // Apply the selected theme colors
        setTheme(themeRes)
        setContentView(R.layout.activity_assistant)

        toolbar = findViewById(R.id.main_toolbar)

        toolbar.navigationIcon?.setTint(Color.parseColor("#FFFFFF"))
        assistantNameTextview = findViewById(R.id.assistant_name_textview)
        assistantStatusTextview = findViewById(R.id.assistant_status_textview)
        chatRecyclerview = findViewById(R.id.chat_recyclerview)
        composeMessageEdittext = findViewById(R.id.compose_message_edittext)
        sendButtonImageview = findViewById(R.id.send_button_imageview)
        backgroundImage = findViewById(R.id.background_main_linear_Layout)
        recyclerView = findViewById(R.id.recycler_suggestions)
        val suggestionsList =
            listOf(
                getString(R.string.what_to_make_for_two_with_chicken),
                getString(R.string.a_good_vegan_dessert_for_six),
                getString(R.string.what_to_make_for_a_crowd),
                getString(R.string.what_to_make_with_flour),
                getString(R.string.four_things_to_make_with_a_kilo_of_potatoes),
                getString(R.string.easy_biscuit_recipes),
                getString(R.string.grow_my_recipe_collection),
                getString(R.string.cook_for_a_week_on_a_budget),
            )

// Load the background image using Glide
        val backgroundUrl = backgroundurl ?: ""
        // Any non-empty value that does not start with http only acts as a flag: the image is read
        // from images/background.jpg in the cache directory, and the stored text is not used as
        // the path.
        if (!backgroundUrl.startsWith("http") && backgroundUrl != "") {
            // A non-http background is stored as a file in the cache directory
            val fileName = "background.jpg"
            val path = File(application.cacheDir, "/images/$fileName")
            val url = Uri.fromFile(path)
            // Skips Glide's disk cache for this local file.
            Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).into(backgroundImage)
        } else {
            // http values and the empty string are passed to Glide unchanged.
            Glide.with(this).load(backgroundUrl).into(backgroundImage)
        }

        // Load saved assistant name if it exists
        var assistantName = prefs.getString("theAssistantName", "")
        if (assistantName == "") {
            assistantName = getString(R.string.my_recipe_assistant)
        }
        assistantNameTextview.text = assistantName

//Load the user name if saved, if not, try to get the user's display name
        var yourName = prefs.getString("theUserName", "")
        if (yourName == "") {
            yourName = prefs.getString("displayname", "")
        }

        // The my_name_is sentence is filled in only when a name was found; otherwise an empty
        // string fills that slot of the system instruction.
        val myName = if (yourName != "") getString(R.string.my_name_is, yourName) else ""

        val modelName = PrefsFlags.getString("ai_gemini_model", "gemini-2.5-flash-lite")
        val systemInstruction = getString(R.string.xpromptx_chat_with_system_instruction, assistantName, myName)
        val safetySettings =
            listOf(
                GeminiSafetySetting(HarmCategory.HARASSMENT, SafetyThreshold.BLOCK_ONLY_HIGH),
                GeminiSafetySetting(HarmCategory.HATE_SPEECH, SafetyThreshold.BLOCK_ONLY_HIGH),
                GeminiSafetySetting(HarmCategory.SEXUALLY_EXPLICIT, SafetyThreshold.BLOCK_ONLY_HIGH),
                GeminiSafetySetting(HarmCategory.DANGEROUS_CONTENT, SafetyThreshold.BLOCK_ONLY_HIGH),
            )
        geminiClient = GeminiRestClient(modelName, systemInstruction, safetySettings)

        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        chatRecyclerview.setLayoutManager(linearLayoutManager)

        // The adapter shares chatMessages, so later additions appear after notifyDataSetChanged.
        chatAdapter = ChatAdapter(this, this, chatMessages)
        chatRecyclerview.scrollToPosition(chatMessages.size - 1)
        chatRecyclerview.setAdapter(chatAdapter)

        // On first run the name dialog's OK button calls startChat; on later runs the chat starts
        // at once.
        if (!assistantShown) {
            showNameDialog()
        } else {

            startChat()
        }

        sendButtonImageview.setOnClickListener(SendClickListener(this, 3))
        composeMessageEdittext.setOnClickListener(MultiClickListener(this, 2))

        toolbar.setOnMenuItemClickListener(MultiCallback(this, 1))

        toolbar.setNavigationOnClickListener(DialogClickListener2(this, 10))

        // Handle the back button action using the OnBackPressedDispatcher
        val callback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    showExitDialog()
                }
            }

        val dispatcher = onBackPressedDispatcher
        dispatcher.addCallback(callback)

        //Add suggested messages recyclerview

        recyclerView.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))

        // Shuffle the suggestionsList for random order
        val shuffledSuggestionsList = suggestionsList.toMutableList()
        // Shuffles a copy, so the suggestion order changes on each onCreate.
        Collections.shuffle(shuffledSuggestionsList)

        recyclerView.setAdapter(SuggestionAdapter(shuffledSuggestionsList, ChatActionFunction(this, 0)))
    }

    /**
     * The home item shows the exit dialog but still goes on to super, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        if (id == android.R.id.home) {
            showExitDialog()
        }

        return super.onOptionsItemSelected(item)
    }

    fun showExitDialog() {
        val builderLink = MaterialAlertDialogBuilder(this)

        // Set the alert's properties
        builderLink.setTitle(R.string.exit)

        builderLink.setPositiveButton(R.string.yes, DialogActionListener(this, 4))

        builderLink.setNegativeButton(R.string.no, DismissDialogListener(1))

        // Create and show the  AlertDialog
        builderLink.create().show()
    }

    /**
     * isPremium picks the title, message and button texts, and is passed with the dialog to the
     * button's listener.
     */
    fun showUpgradeDialog(isPremium: Boolean) {
        // Inflate custom layout
        val lv = LayoutInflater.from(this)
        val dialogView =
            lv.inflate(R.layout.bmc_dialog, null)

// Build a dialog that can be dismissed
        val builder = MaterialAlertDialogBuilder(this)

        builder.setView(dialogView)
        val dialog = builder.create()
        dialog.window?.setDimAmount(0.5f)
        // Set custom message
        val title = dialogView.findViewById<TextView>(R.id.titlebmc)
        val msg = dialogView.findViewById<TextView>(R.id.buytext)
        val icon = dialogView.findViewById<ImageView>(R.id.coffeeicon)
        val gotIt = dialogView.findViewById<Button>(R.id.gotit_btn)

        if (isPremium) {
            title.text = getString(R.string.daily_ai_limit_reached_wait_24_hours)
            msg.text = getString(R.string.wait_for_a_reset)
            gotIt.text = getString(R.string.okay)
        } else {
            title.text = getString(R.string.you_reached_daily_chat_limit)
            msg.text = getString(R.string.unlock_unlimited_daily_use)
            gotIt.text = getString(R.string.gotit)
        }
        // Set icon and emoji (optional, already in layout but can set programmatically)
        icon.setImageResource(R.drawable.ic_rubber_egg)

        gotIt.setOnClickListener(DismissOrRelaunchClickListener(isPremium, this, dialog))

        dialog.show()
    }

    /**
     * The event name is AI_ followed by the given name; any exception from analytics is swallowed,
     * so logging cannot break a chat step.
     */
    fun logAnalyticsEvent(eventName: String) {
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle =
                Bundle().apply {
                    putString(FirebaseAnalytics.Param.SCREEN_NAME, "AssistantActivity")
                    putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AssistantActivity")
                }
            firebaseAnalytics.logEvent("AI_$eventName", bundle)
        } catch (e: Exception) {
        }
    }

    /**
     * Checks run in this order: quota first, then whether the opening exchange succeeded, then
     * whether the message is empty. Each successful reply uses up one count through
     * incrementUseCount; a failed call shows a toast and leaves the count unchanged.
     */
    fun sendMessage(message: String) {
        if (hasQuota()) {
            if (!chatStarted) {
                // Show Snackbar
                val snackbar =
                    Snackbar.make(recyclerView, getString(R.string.please_ask_me), Snackbar.LENGTH_SHORT)
                // Anchor it above the recycler_suggestions view
                snackbar.setAnchorView(recyclerView)

                snackbar.show()
            } else {
                // The field is cleared before the empty check, so even a blank send empties it.
                composeMessageEdittext.text.clear()

                if (message != "") {
                    // INVISIBLE hides the suggestions but keeps their space in the layout.
                    recyclerView.setVisibility(View.INVISIBLE)

                    // Stays unclickable until the reply or the failure has been handled, so this
                    // button starts only one request at a time.
                    sendButtonImageview.isClickable = false // Disable the button

                    assistantStatusTextview.text = getString(R.string.typing)
                    chatMessages.add(ChatMessage(message, 0))
                    chatAdapter.notifyDataSetChanged()
                    chatRecyclerview.scrollToPosition(chatMessages.size - 1)
                    var reply: GeminiGenerateResult? = null
                    this.lifecycleScope.launch {
                        var failed = false
                        try {
                            reply = sendPrompt(message)
                        } catch (e: Exception) {
                            logError(e)
                            // The toast text depends only on premium status, whatever the
                            // exception was.
                            if (!PrefsFlags.isPremium()) {
                                Toast.makeText(
                                    this@AssistantActivity,
                                    getString(R.string.free_text_empty),
                                    Toast.LENGTH_LONG,
                                ).show()
                            } else {
                                Toast.makeText(this@AssistantActivity, getString(R.string.pro_has_reached_daily_limit), Toast.LENGTH_LONG)
                                    .show()
                            }
                            failed = true
                            sendButtonImageview.isClickable = true
                            assistantStatusTextview.text = getString(R.string.chatting)
                            logAnalyticsEvent(e.message.toString())
                        } finally {
                            if (!failed) {
                                val text = reply?.text ?: ""
                                val trimmedResponse = text.trim()
                                chatMessages.add(ChatMessage(trimmedResponse, 1))
                                chatAdapter.notifyDataSetChanged()
                                chatRecyclerview.scrollToPosition(chatMessages.size - 1)
                                sendButtonImageview.isClickable = true // Re-enable the button
                                assistantStatusTextview.text = getString(R.string.chatting)
                                logAnalyticsEvent("Assistant_Reply")
                                incrementUseCount()
                            } else {
                                sendButtonImageview.isClickable = true
                                assistantStatusTextview.text = getString(R.string.chatting)
                            }
                        }
                    }
                } else {
                    val snackbar =
                        Snackbar.make(recyclerView, getString(R.string.cannot_send_an_empty_message), Snackbar.LENGTH_LONG)
                    snackbar.setAnchorView(recyclerView)
                    snackbar.show()
                }
            }
        } else {
            showUpgradeDialog(PrefsFlags.isPremium())
        }
    }

    /**
     * Drops cancellations, whether thrown directly or found anywhere in the cause chain. Other
     * errors are logged with their stack trace, and the innermost cause is logged at debug level.
     * For an exception with no cause, rootCause is the exception itself.
     */
    private fun logError(e1: Exception) {
        if (e1 is CancellationException) {
            return
        }

        // A cancellation anywhere in the cause chain is not logged
        if (generateSequence<Throwable>(e1) { it.cause }.any { it is CancellationException }) {
            return
        }

        val rootCause = generateSequence<Throwable>(e1) { it.cause }.last()


        Log.e("RecipeAssistantAI", "${e1.javaClass.simpleName}: ${e1.message}", e1)


        Log.d("RecipeAssistantAI", "rootCause=${rootCause.javaClass.simpleName}: ${rootCause.message}")
    }

    /**
     * Holds requestMutex for the whole call, so the opening prompt and user messages never run at
     * once and turns reach chatHistory in order. The network call runs on the IO dispatcher. The
     * history is passed without the current turn, and the user and model pair is added only after
     * a reply returns, so an exception leaves the history unchanged.
     */
    private suspend fun sendPrompt(prompt: String): GeminiGenerateResult {
        requestMutex.withLock {
            val client = geminiClient
            val reply = withContext(Dispatchers.IO) {
                GenerateContentCall(client, chatHistory, prompt).generate()
            }

            // A finish reason other than STOP is only logged; the reply text is still used.
            if (reply.finishReason != null && reply.finishReason != "STOP") {
                Log.w(
                    "RecipeAssistantAI",
                    "Model stopped with finishReason=${reply.finishReason}; using response text anyway (often MAX_TOKENS vs low maxOutputTokens).",
                )
            }

            // Both entries are added together, so the history always alternates between user and
            // model turns.
            chatHistory.add(GeminiContent("user", prompt))
            chatHistory.add(GeminiContent("model", reply.text))

            return reply
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    // Custom Runnable class as a separate nested class
    class ScrollToBottomRunnable(private val activity: AssistantActivity) : Runnable {

        /**
         * Reads the list size when it runs rather than when it is created, so it scrolls to
         * whatever message is last at that moment.
         */
        override fun run() {
            activity.chatRecyclerview.scrollToPosition(activity.chatMessages.size - 1)
        }
    }
}
