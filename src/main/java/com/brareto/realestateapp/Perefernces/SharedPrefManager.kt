/*
 * Keeps the login flag, the notification choice and the signed-in user in a preferences file
 * separate from the language one. The user is stored as Gson JSON, and every setter writes through
 * a single editor created at construction.
 */
package com.brareto.realestateapp.Perefernces

import android.content.Context
import android.content.SharedPreferences
import com.brareto.realestateapp.Models.UserModel
import com.google.gson.Gson

class SharedPrefManager(internal var context: Context) {
    internal var mSharedPreferences: SharedPreferences
    internal var mEditor: SharedPreferences.Editor


    var loginStatus: Boolean?
        get() = mSharedPreferences.getBoolean("car_login", false)
        set(status) {
            // A null status throws here because of the non-null assertion, and the flag is written
            // synchronously with commit.
            mEditor.putBoolean("car_login", status!!)
            mEditor.commit()
        }

    var notificationStatus: Boolean?
        get() = mSharedPreferences.getBoolean("Notification", true)
        set(status) {
            mEditor.putBoolean("Notification", status!!)
            mEditor.commit()
        }

    val userData: UserModel
        get() {
            val json = mSharedPreferences.getString("USER", null)
            val gson = Gson()

            // With no "USER" entry, json is null and Gson returns null, so an empty model (no
            // token) is returned instead.
            return gson.fromJson(json, UserModel::class.java) ?: UserModel()
        }

    init {
        mSharedPreferences = context.getSharedPreferences("Wasite_pref", 0)

        mEditor = mSharedPreferences.edit()

    }

    fun setUserData(userModel: UserModel) {
        val gson = Gson()
        mEditor.putString("USER", gson.toJson(userModel))
        mEditor.apply()
    }

    fun Logout() {
        // Clearing removes every key in this file, so afterwards loginStatus reads false,
        // notificationStatus reads true and userData returns an empty model. The language file is
        // left as it was.
        mEditor.clear()
        mEditor.apply()
    }

}
