package com.dalnetra.library

import android.app.Application
import com.google.firebase.FirebaseApp
import com.zipoapps.premiumhelper.PremiumHelper
import proxy.ProxyUtil

/** Sets up the outside SDKs the screens use before any of them starts. */
class RecipeApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        PremiumHelper.initialize(this)
        ProxyUtil.initialize(this)
    }
}
