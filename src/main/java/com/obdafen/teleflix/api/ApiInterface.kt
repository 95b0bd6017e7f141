/*
 * Declares the backend's GET endpoints for Retrofit. Each method names a path from Constant and
 * sends its arguments as named query parameters, in parameter order. It returns a Call whose body
 * the client's converter reads into the response classes. Login, sign-up, password reset, logout
 * and unsubscribe all send the same block of device fields. Only userLoginToken, signUp and
 * forgotPassword mark msisdn encoded = true, so Retrofit puts that value into the URL unchanged.
 */
package com.obdafen.teleflix.api

import com.obdafen.teleflix.api.response.auth.LoginResponse
import com.obdafen.teleflix.api.response.auth.LogoutResponse
import com.obdafen.teleflix.api.response.auth.SignupResponse
import com.obdafen.teleflix.api.response.contentDetails.ContentDetails
import com.obdafen.teleflix.api.response.contentDetails.DramaSerial
import com.obdafen.teleflix.api.response.globalContent.ViewContent
import com.obdafen.teleflix.api.response.homeView.Content
import com.obdafen.teleflix.api.response.homeView.Home
import com.obdafen.teleflix.api.response.info.Info
import com.obdafen.teleflix.api.response.myList.MyList
import com.obdafen.teleflix.api.response.notification.SendToken
import com.obdafen.teleflix.api.response.otp.OtpRequestResponse
import com.obdafen.teleflix.api.response.subscribtion.MsisdnResponse
import com.obdafen.teleflix.api.response.subscribtion.MySubHestory
import com.obdafen.teleflix.api.response.subscribtion.SubResponse
import com.obdafen.teleflix.api.response.subscribtion.SubscriptionPackageItem
import com.obdafen.teleflix.api.response.subscribtion.UnSubResponse
import com.obdafen.teleflix.utils.Constant
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The backend's endpoints. The msisdn of the account calls is sent as given, since
 * Common.phoneFormattingForLogin has already encoded it.
 */
interface ApiInterface {

    /**
     * Adds password and play to the shared device block. The body is a JSON array, so callers get
     * a List even for a single login result.
     */
    @GET(Constant.LOGIN_DETAILS)
    fun userLoginToken(
        @Query("msisdn", encoded = true) msisdn: String,
        @Query("password") password: String,
        @Query("deviceid") deviceId: String,
        @Query("imei") imei: String,
        @Query("imsi") imsi: String,
        @Query("softwareversion") softwareVersion: String,
        @Query("simserialnumber") simSerialNumber: String,
        @Query("operator") operator: String,
        @Query("operatorname") operatorName: String,
        @Query("brand") brand: String,
        @Query("model") model: String,
        @Query("release") release: String,
        @Query("sdkversion") sdkVersion: String,
        @Query("versioncode") versionCode: String,
        @Query("play") play: String
    ): Call<List<LoginResponse>>

    /**
     * Sends the device block without password or play. The body is a single object rather than an
     * array.
     */
    @GET(Constant.SIGNUP)
    fun signUp(
        @Query("msisdn", encoded = true) msisdn: String,
        @Query("deviceid") deviceId: String,
        @Query("imei") imei: String,
        @Query("imsi") imsi: String,
        @Query("softwareversion") softwareVersion: String,
        @Query("simserialnumber") simSerialNumber: String,
        @Query("operator") operator: String,
        @Query("operatorname") operatorName: String,
        @Query("brand") brand: String,
        @Query("model") model: String,
        @Query("release") release: String,
        @Query("sdkversion") sdkVersion: String,
        @Query("versioncode") versionCode: String
    ): Call<SignupResponse>

    /**
     * Uses the same path as signUp and differs only in the extra type parameter, which goes first
     * in the query string.
     */
    @GET(Constant.SIGNUP)
    fun forgotPassword(
        @Query("type") type: String,
        @Query("msisdn", encoded = true) msisdn: String,
        @Query("deviceid") deviceId: String,
        @Query("imei") imei: String,
        @Query("imsi") imsi: String,
        @Query("softwareversion") softwareVersion: String,
        @Query("simserialnumber") simSerialNumber: String,
        @Query("operator") operator: String,
        @Query("operatorname") operatorName: String,
        @Query("brand") brand: String,
        @Query("model") model: String,
        @Query("release") release: String,
        @Query("sdkversion") sdkVersion: String,
        @Query("versioncode") versionCode: String
    ): Call<SignupResponse>

    /**
     * Here msisdn is encoded by Retrofit like any query value. hasmsisdn and type follow the
     * device block.
     */
    @GET(Constant.LOGOUT_REQ)
    fun deviceLogOut(
        @Query("msisdn") msisdn: String,
        @Query("password") password: String,
        @Query("deviceid") deviceId: String,
        @Query("imei") imei: String,
        @Query("imsi") imsi: String,
        @Query("softwareversion") softwareVersion: String,
        @Query("simserialnumber") simSerialNumber: String,
        @Query("operator") operator: String,
        @Query("operatorname") operatorName: String,
        @Query("brand") brand: String,
        @Query("model") model: String,
        @Query("release") release: String,
        @Query("sdkversion") sdkVersion: String,
        @Query("versioncode") versionCode: String,
        @Query("hasmsisdn") hasMsisdn: String,
        @Query("type") type: String
    ): Call<List<LogoutResponse>>

    /**
     * Sends the push token as gcmid with os, brand and model. Both the list and its elements are
     * typed nullable, so callers must check both.
     */
    @GET(Constant.FCM_SERVER_URL)
    fun sendFirebaseGCMid(
        @Query("os") os: String,
        @Query("msisdn") msisdn: String,
        @Query("gcmid") token: String,
        @Query("deviceid") deviceId: String,
        @Query("brand") brand: String,
        @Query("model") model: String
    ): Call<List<SendToken?>?>

    /**
     * view and ct are passed as given; the body is the list of home rows.
     */
    @GET(Constant.viewContent)
    fun fetchHomeContent(
        @Query("msisdn") msisdn: String,
        @Query("view") view: String,
        @Query("ct") ct: String
    ): Call<List<Home>>

    /**
     * tc and page go out as integers, and each call returns one ViewContent page of the category.
     */
    @GET(Constant.CAT_JSON_POST)
    fun getContentItem(
        @Query("msisdn") msisdn: String,
        @Query("ct") ct: String,
        @Query("tc") tc: Int,
        @Query("page") page: Int
    ): Call<ViewContent>

    /**
     * The content id goes out as cc. The body is an array whose entries, and the array itself, may
     * be null.
     */
    @GET(Constant.VIDEO_DETAILS)
    fun getCententDetails(
        @Query("cc") contentId: String,
        @Query("msisdn") msisdn: String,
        @Query("token") token: String
    ): Call<List<ContentDetails?>?>

    @GET(Constant.VIDEO_DETAILS + "type=serial")
    fun getDramaSerial(
        @Query("msisdn") msisdn: String,
        @Query("cc") contentId: String
    ): Call<DramaSerial?>

    /**
     * loopID is sent as page, so each call fetches one page of results for keyword.
     */
    @GET(Constant.SEARCH)
    fun searchContent(
        @Query("keyword") keyWord: String,
        @Query("msisdn") mobile: String,
        @Query("page") loopID: Int
    ): Call<ViewContent>

    /**
     * page is a String here but an Int in getContentItem; both end up as the same query text.
     */
    @GET(Constant.MY_LIST)
    fun getMyList(@Query("msisdn") msisdn: String, @Query("page") page: String): Call<MyList>

    /**
     * The body is typed Any?, so Gson hands back maps, lists or primitives as parsed.
     */
    @GET(Constant.ADD_MY_LIST)
    fun addMyList(@Query("cc") contentId: String, @Query("msisdn") msisdn: String): Call<Any?>

    /**
     * Takes the same cc and msisdn as addMyList and has the same untyped body, on the removal
     * path.
     */
    @GET(Constant.REMOVE_MY_LIST)
    fun removeFromMyList(@Query("cc") contentId: String, @Query("msisdn") msisdn: String): Call<Any?>

    /**
     * Unlike the paged list calls above, the body is a bare array of Content rather than an object
     * holding contents.
     */
    @GET(Constant.HOME_CONTINUE_WATCH)
    fun getContinueWatchList(@Query("msisdn") msisdn: String, @Query("page") page: String): Call<List<Content>>

    /**
     * Sends all four values as strings. postPrevTime sends the same names as integers to another
     * path.
     */
    @GET(Constant.POST_PLAY_TIME)
    fun postPlayTime(
        @Query("playposition") playPosition: String,
        @Query("cc") contentId: String,
        @Query("msisdn") msisdn: String,
        @Query("playtime") playTime: String
    ): Call<Any>

    @GET(Constant.POST_PLAY_TIME_PREV)
    fun postPrevTime(
        @Query("playposition") playPosition: Int,
        @Query("cc") contentId: String,
        @Query("msisdn") msisdn: String,
        @Query("playtime") playTime: Int
    ): Call<Any>

    /**
     * The comment text travels as a query value, encoded by Retrofit.
     */
    @GET(Constant.POST_COMMENT)
    fun addComment(
        @Query("cc") contentId: String,
        @Query("msisdn") msisdn: String,
        @Query("comment") comment: String
    ): Call<Any?>

    /**
     * The feedback text goes in the query string of a GET request.
     */
    @GET(Constant.POST_FEEDBACK)
    fun sendFeedback(@Query("msisdn") msisdn: String, @Query("feedback") feedback: String): Call<Any>

    /**
     * The body carries the account's subscription log.
     */
    @GET(Constant.MY_ACCOUNT)
    fun myAccount(@Query("msisdn") msisdn: String): Call<MySubHestory>

    @GET(Constant.SUBSCHEMES)
    fun getPackage(@Query("msisdn") msisdn: String): Call<SubscriptionPackageItem>

    /**
     * subPack is sent as subpack; the body is an array of SubResponse.
     */
    @GET(Constant.INSTANT_SUB)
    fun getSDP(@Query("msisdn") msisdn: String, @Query("subpack") subPack: String): Call<List<SubResponse>>

    /**
     * Sends the device block with a msisdn that Retrofit encodes. The returned list itself may be
     * null.
     */
    @GET(Constant.INSTANT_UNSUB)
    fun usSubscription(
        @Query("msisdn") msisdn: String,
        @Query("deviceid") deviceId: String,
        @Query("imei") imei: String,
        @Query("imsi") imsi: String,
        @Query("softwareversion") softwareVersion: String,
        @Query("simserialnumber") simSerialNumber: String,
        @Query("operator") operator: String,
        @Query("operatorname") operatorName: String,
        @Query("brand") brand: String,
        @Query("model") model: String,
        @Query("release") release: String,
        @Query("sdkversion") sdkVersion: String,
        @Query("versioncode") versionCode: String
    ): Call<List<UnSubResponse>?>

    /**
     * type and msisdn go as given; the text comes back in Info.details.
     */
    @GET(Constant.APPINFO)
    fun getInfo(@Query("type") type: String, @Query("msisdn") msisdn: String): Call<Info>

    /**
     * sendOTP and verifyOTP both answer with OtpRequestResponse's status and message.
     */
    @GET(Constant.OTP_REQUEST)
    fun sendOTP(@Query("msisdn") msisdn: String): Call<OtpRequestResponse>

    @GET(Constant.OTP_VERIFY)
    fun verifyOTP(@Query("msisdn") msisdn: String, @Query("otp") otp: String): Call<OtpRequestResponse>

    /** The operator's header enrichment: the number the network sees for this device. */
    @GET(Constant.CHECK_MSISDN)
    fun getMsisdn(): Call<List<MsisdnResponse>>
}
