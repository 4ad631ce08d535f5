/*
 * Defines file-private constants for logging and the app-open ad unit.
 */
package com.melvonex.kitchenbook

private const val LOG_TAG = "AppOpenAdManager"
private const val AD_UNIT_ID = "ca-app-pub-3940256099942544/3419835294"         // test ad
