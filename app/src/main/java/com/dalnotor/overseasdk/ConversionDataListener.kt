/*
 * Receives AppsFlyer install attribution results and only writes them to the debug log.
 */
package com.dalnotor.overseasdk

import android.util.Log

import com.appsflyer.AppsFlyerConversionListener

internal class ConversionDataListener : AppsFlyerConversionListener {

    override fun onInstallConversionDataLoaded(conversionData: Map<String, String>) {
        // Logs each key with its value, one line per attribute.
        for (attrName in conversionData.keys)
            Log.d("LOG_TAG", "attribute: $attrName = ${conversionData[attrName]}")
    }

    override fun onInstallConversionFailure(errorMessage: String) {
        Log.d("LOG_TAG", "error getting conversion data: $errorMessage")
    }

    /**
     * App-open attribution data is dropped.
     */
    override fun onAppOpenAttribution(conversionData: Map<String, String>) {}

    override fun onAttributionFailure(errorMessage: String) {
        Log.d("LOG_TAG", "error onAttributionFailure : $errorMessage")
    }
}
