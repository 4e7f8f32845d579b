/*
 * Stores the chosen app language code in its own preferences file and pushes the matching locale
 * into the default Locale and the context's resource configuration. Writes go through
 * setAppLanguage, which the property setter also calls. Reads go through the property getter,
 * which first forces Arabic into the default locale and configuration and then returns the saved
 * code, or "ar" when nothing has been saved.
 */
package com.brareto.realestateapp.Perefernces

import android.content.Context
import android.os.Build
import java.util.Locale

class LanguagePrefManager(private val mContext: Context) {

    var appLanguage: String
        @JvmName("appLanguage") set(language) = setAppLanguage(language)
        @JvmName("appLanguage") get() {
            val newLocale = Locale("ar")
            Locale.setDefault(newLocale)
            val resources = mContext.resources
            val configuration = resources.configuration
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(newLocale)
            } else {
                configuration.setLocale(newLocale)
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                mContext.createConfigurationContext(configuration)
            } else {
                resources.updateConfiguration(configuration, resources.displayMetrics)
            }
            val mSharedPreferences = mContext.getSharedPreferences(SHARED_PREF_NAME, 0)
            // The fallback is newLocale.language, which is always "ar" here, so a fresh install
            // reports Arabic.
            return mSharedPreferences.getString(App_LANGUAGE, newLocale.language)!!
        }

    /**
     * Delegates to the property getter, so it has the same Arabic side effect.
     */
    fun getAppLanguage() = appLanguage

    fun setAppLanguage(language: String) {
        val newLocale = Locale(language)
        Locale.setDefault(newLocale)
        val resources = mContext.resources
        val configuration = resources.configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(newLocale)
        } else {
            configuration.setLocale(newLocale)
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            resources.updateConfiguration(configuration, resources.displayMetrics)
        } else {
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        val mSharedPreferences = mContext.getSharedPreferences(SHARED_PREF_NAME, 0)
        val mEditor = mSharedPreferences.edit()
        // Saving newLocale.language rather than the raw argument stores the normalized code, so
        // "EN" is written as "en".
        mEditor.putString(App_LANGUAGE, newLocale.language)
        mEditor.apply()
    }

    companion object {
        private val SHARED_PREF_NAME = "Mazad_pref"
        private val App_LANGUAGE = "Mazad_language"
    }
}
