package com.brareto.realestateapp.Utils

import android.content.Context
import android.content.Intent
import android.util.Log
import android.util.Patterns
import android.widget.EditText
import android.widget.TextView

import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Views.Toaster
import java.util.Locale

class CommonUtil {

    companion object {
        private const val TAG = "RealEstateApp"

        /**
         * Each call builds a new Toaster for the given context.
         */
        fun makeToast(context: Context, message: String) {
            Toaster(context).makeToast(message)
        }

        /**
         * Network and parse failures from Retrofit end here: logged, then shown as a connection
         * error.
         */
        fun handleException(context: Context, t: Throwable) {
            // Only the throwable's toString is logged, so the message reaches the log but the
            // stack trace does not.
            Log.e(TAG, t.toString())
            makeToast(context, context.getString(R.string.connection_error))
        }

        /**
         * Applies the locale to the process default and to this context's resources; nothing is
         * stored.
         */
        fun setConfig(language: String, context: Context) {
            // The process default is set first; the context's resources are updated after it, so
            // both give the same locale, e.g. "ar".
            val newLocale = Locale(language)
            Locale.setDefault(newLocale)
            val resources = context.resources
            val configuration = resources.configuration
            // This changes the configuration object held by these resources, and the next line
            // applies it. Other contexts keep their own resources.
            configuration.setLocale(newLocale)
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }

        /**
         * Returns true, with message shown on the field, when the field is empty.
         */
        fun checkEditError(edit: EditText, message: String): Boolean {
            // The text is trimmed, so a field holding only spaces counts as empty.
            if (edit.text.toString().trim().isEmpty()) {
                edit.error = message
                return true
            }
            return false
        }

        /**
         * Same rule as checkEditError, for views filled by code rather than typed into.
         */
        fun checkTextError(view: TextView, message: String): Boolean {
            if (view.text.toString().trim().isEmpty()) {
                view.error = message
                return true
            }
            return false
        }

        /**
         * Returns true, with message shown, when the text is shorter than length.
         */
        fun checkLength(edit: EditText, message: String, length: Int): Boolean {
            // The text is not trimmed. With length 6, "12345" fails, "123456" passes, and "12345 "
            // also passes.
            if (edit.text.length < length) {
                edit.error = message
                return true
            }
            return false
        }

        /**
         * Unlike the check functions, true means valid.
         */
        fun isEmailValid(edit: EditText, message: String): Boolean {
            // Trimmed before matching, so surrounding spaces do not make an address invalid.
            if (Patterns.EMAIL_ADDRESS.matcher(edit.text.toString().trim()).matches()) {
                return true
            }
            edit.error = message
            return false
        }

        fun PrintLogE(message: String) {
            Log.e(TAG, message)
        }

        /**
         * A null value logs the text "null" rather than throwing.
         */
        fun onPrintLog(value: Any?) {
            Log.e(TAG, value.toString())
        }

        fun ShareProductName(context: Context, link: String, name: String) {
            // Only the link is shared; name is the chooser's title, not part of the text.
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, link)
            context.startActivity(Intent.createChooser(intent, name))
        }
    }
}
