/*
 * Wraps one private SharedPreferences file, named by prefName, as a key-value store for login
 * state, profile fields, pack and play settings and assorted strings that the app reads back
 * later. Each setter writes one key, or a few, through an edit() ended with apply(). That updates
 * memory at once and reaches disk in the background. Each getter reads one key and supplies its
 * own default when the key is absent. Instances built on any Context of the same app share the
 * same file, so a value set through one SessionManager is visible through another. logout wipes
 * every key, then restores only the first-launch flag.
 */
package com.obdafen.teleflix.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

class SessionManager(private val context: Context) {
    /**
     * Each string below is a key inside the preferences file, not a stored value; renaming one
     * leaves values saved under the old key unreachable.
     */
    private val audioAd = "AUDIO_AD"
    private val userPassword = "PASSWORD"
    private val sharedPreferences: SharedPreferences
    /**
     * Created once in init and used only by setFirstTimeLaunch; every other writer opens a fresh
     * editor from sharedPreferences.
     */
    private val editor: SharedPreferences.Editor
    private val prefName = "com.obdafen.teleflix.s_preferences"
    private val isFirstTimeLaunch = "IsFirstTimeLaunch"
    private val isLogin = "isLogIn"
    private val keyUserId = "userIdKey"
    private val keyConsent = "consentKey"
    private val phoneKey = "PHONE_KEY"
    private val resultKey = "RESULT_KEY"
    private val concurrent = "CONCURRENT"
    private val infoLogin = "infoLogin"
    private val _uid = "uid"
    private val profileImg = "profileimg"
    private val _dob = "dob"
    private val keyFullName = "keyFullName"
    private val keyEmail = "keyEmail"
    private val keyRole = "keyRole"
    private val keyLoginToken = "keyLoginToken"
    private val PLAY_STATUS = "PLAY_STATUS"
    private val PACK_CODE = "PACK_CODE"
    private val PACK_TEXT = "PACK_TEXT"
    private val keyZilaPosition = "keyZilaPosition"
    private val keyZilaCode = "keyZilaCode"
    private val ConsentUrl = "ConsentUrl"
    private val hasMsisdnCode = "hasMsisdnCode"
    private val PACKAGE_NAME = "packagename"
    private val CURRENT_VER = "CURRENT_VER_KEY"
    private val FCM_SEND_STATUS = "FCM_SEND_STATUS"
    private val HLR_URL = "hlrurl"
    private val C_CODE = "cc"
    private val SILVER_PRICE = "silverprice"

    init {
        // MODE_PRIVATE limits the file to this app's own user id.
        sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
        editor.apply()
    }

    fun setFirstTimeLaunch(isFirstTime: Boolean) {
        // Writes the login flag as false in the same apply, so marking first launch also marks the
        // session logged out without touching other keys.
        editor.putBoolean(isFirstTimeLaunch, isFirstTime).putBoolean(isLogin, false).apply()
    }

    fun isFirstTimeLaunch(): Boolean {
        // Defaults to true, so a fresh install counts as a first launch until setFirstTimeLaunch
        // or logout stores a value.
        return sharedPreferences.getBoolean(isFirstTimeLaunch, true)
    }

    fun appLogin(
        dev_info: String?,
        uid: String?,
        fullname: String?,
        dob: String?,
        profileimg: String?,
        email: String?
    ) {
        // Login flag and profile fields go in one apply, so readers see them change together; a
        // null argument removes that key, because putString with null acts as remove.
        sharedPreferences.edit().putBoolean(isLogin, true)
            .putString(_uid, uid)
            .putString(keyFullName, fullname)
            .putString(_dob, dob)
            .putString(profileImg, profileimg)
            .putString(keyEmail, email)
            .putString(infoLogin, dev_info)
            .apply()
    }

    fun setConcurrentValue(concurrentValue: Int?) {
        // The !! throws NullPointerException on a null argument before anything is written; every
        // setter here that applies !! to its parameter behaves the same way.
        sharedPreferences.edit().putInt(concurrent, concurrentValue!!).apply()
    }

    fun getConcurrentValue(): Int {
        return sharedPreferences.getInt(concurrent, 0)
    }

    fun isLoggedIn(): Boolean {
        return sharedPreferences.getBoolean(isLogin, false)
    }

    fun setLoggedIn() {
        sharedPreferences.edit().putBoolean(isLogin, true).apply()
    }

    fun logout() {
        // Order matters: the clear must come first, since running it second would wipe the flag
        // and make isFirstTimeLaunch report true again.
        sharedPreferences.edit().clear().apply()
        sharedPreferences.edit().putBoolean(isFirstTimeLaunch, false).apply()
    }

    fun setLoginToken(token: String?) {
        sharedPreferences.edit().putString(keyLoginToken, token!!).apply()
    }

    fun getLoginToken(): String {
        // Returns the string "0" when no token was saved, for example after logout; the default is
        // non-null and setLoginToken never stores null.
        return (sharedPreferences.getString(keyLoginToken, "0"))!!
    }

    fun setPhone(phone: String?) {
        sharedPreferences.edit().putString(phoneKey, phone).apply()
    }

    fun getPhone(): String {
        return (sharedPreferences.getString(phoneKey, "")!!);
    }


    fun setPlayStatus(play: Int?) {
        Log.e("tag", "play Status: " + play)
        sharedPreferences.edit().putInt(PLAY_STATUS, play!!).apply()
    }

    fun getPlayStatus(): Int {
        val status = sharedPreferences.getInt(PLAY_STATUS, 0)
        Log.e("tag", "play Status: " + status)
        return status
    }

    fun setPackCode(packCode: String?) {
        sharedPreferences.edit().putString(PACK_CODE, packCode!!).apply()
    }

    fun getPackCode(): String {
        // An absent pack code reads as "nopack", not as null or empty.
        return (sharedPreferences.getString(PACK_CODE, "nopack")!!);
    }

    fun setResultStatus(result: String?) {
        sharedPreferences.edit().putString(resultKey, result!!).apply()
    }

    fun getResultStatus(): String {
        return (sharedPreferences.getString(resultKey, "fail")!!);
    }

    fun setPackText(packText: String?) {
        sharedPreferences.edit().putString(PACK_TEXT, packText!!).apply()
    }

    fun getPackText(): String {
        return (sharedPreferences.getString(PACK_TEXT, "")!!);
    }

    fun setZilaPosition(position: Int?) {
        sharedPreferences.edit().putInt(keyZilaPosition, position!!).apply()
    }

    fun getZilaPosition(): Int {
        return sharedPreferences.getInt(keyZilaPosition, 0)
    }


    fun setConsentValue(consentValue: Int?) {
        sharedPreferences.edit().putInt(keyConsent, consentValue!!).apply()
    }

    fun getConsentValue(): Int {
        return sharedPreferences.getInt(keyConsent, 0)
    }

    fun setCurrentVersion(version: Long?) {
        // Stored with putLong, so this key must always be read with getLong; getInt on it throws
        // ClassCastException.
        sharedPreferences.edit().putLong(CURRENT_VER, version!!).apply()
    }

    fun getCurrentVersion(): Long {
        return sharedPreferences.getLong(CURRENT_VER, 0)
    }

    fun setZilaCode(zilaCode: String?) {
        sharedPreferences.edit().putString(keyZilaCode, zilaCode!!).apply()
    }

    fun getZilaCode(): String? {
        // Typed String? although the "dhk" default makes the result non-null when the key is
        // absent.
        return sharedPreferences.getString(keyZilaCode, "dhk")
    }

    fun setConsentUrl(u: String?) {
        sharedPreferences.edit().putString(ConsentUrl, u!!).apply()
    }

    fun getConsentUrl(): String? {
        return sharedPreferences.getString(ConsentUrl, "")
    }
    fun setPassword(password: String) {
        // Like every key here, this is removed by logout's clear.
        sharedPreferences.edit().putString(userPassword, password).apply()
    }
    fun getPassword(): String? {
        return sharedPreferences.getString(userPassword, "")
    }
    fun setAudioAd(st: Boolean) {
        sharedPreferences.edit().putBoolean(audioAd, st).apply()
    }
    fun getAudioAd(): Boolean? {
        // Declared Boolean? but getBoolean returns a primitive, so the result is never null and is
        // false when unset.
        return sharedPreferences.getBoolean(audioAd, false)
    }

    fun setMsisdn(hasMsisdn: String) {
        sharedPreferences.edit().putString(hasMsisdnCode, hasMsisdn).apply()
    }

    fun getIsMsisdn(): String? {
        // Returns "no" when setMsisdn was never called.
        return sharedPreferences.getString(hasMsisdnCode, "no")
    }

    fun setHlrurl(hlrurl: String) {
        sharedPreferences.edit().putString(HLR_URL, hlrurl).apply()
    }

    fun getHlrurl(): String? {
        return sharedPreferences.getString(HLR_URL, "")
    }

    fun setPackage(packageName: String) {
        sharedPreferences.edit().putString(PACKAGE_NAME, packageName).apply()
    }

    fun getPackage(): String? {
        return sharedPreferences.getString(PACKAGE_NAME, "")
    }


    fun setSilverPrice(silverPrice: String) {
        sharedPreferences.edit().putString(SILVER_PRICE, silverPrice).apply()
    }

    fun getSilverPrice(): String? {
        // Kept as a String, so both the stored value and the "481.40" default come back as text
        // for the caller to parse.
        return sharedPreferences.getString(SILVER_PRICE, "481.40")
    }





    fun setFirebaseDeviceidIsSend(isSend: String?) {
        // A string flag rather than a Boolean; the getter reports "no" until a value is stored.
        sharedPreferences.edit().putString(FCM_SEND_STATUS, isSend!!).apply()
    }

    fun getFirebaseDeviceidIsSend(): String? {
        return sharedPreferences.getString(FCM_SEND_STATUS, "no")
    }

}
