/*
 * Groups compile-time values in a companion object: a list spacing, a broadcast action name, two
 * base URLs and the relative endpoint paths used with them. The paths carry no leading slash, so
 * each one resolves against a base URL's trailing "/api/".
 */
package com.obdafen.teleflix.utils

class Constant {
    companion object {
        const val Horizontal_Item_Decoration_Space = 26


        //Broadcast receiver for complete playback
        const val mBroadcastPlaybackComplete = "com.ebsbd.teleflix.complete"

        // Retrofit Client Base URL & Paths
        const val BASE_URL_MSISDN = "http://api-host.example/api/"
        /**
         * Retrofit requires a base URL ending in "/", which both values keep; BASE_URL_MSISDN uses
         * plain http while BASE_URL uses https.
         */
        const val BASE_URL = "https://api-host.example/api/"

        /**
         * Internal limits these to the module; CHECK_MSISDN already carries a fixed query, so any
         * extra parameter must start with "&".
         */
        internal const val CHECK_MSISDN = "flix_request_msisdn.php?src=android"
        internal const val OTP_REQUEST = "flix_send_otp.php"
        internal const val OTP_VERIFY = "flix_verify_otp.php"

        /**
         * A trailing "?" means any appended query text follows it directly without another
         * separator.
         */
        const val SUBSCHEMES = "flix_subschemes.php?"
        const val LOGIN_DETAILS = "flix_makemylogingettoken.php?"
        const val LOGOUT_REQ = "flix_makemylogout.php?"

        const val BANNER_URL = "flix_banners_app.php?"
        const val CAT_JSON_POST = "flixlist_json_app.php?"
        const val VIDEO_DETAILS = "flixlist_json_app_single.php?"
        const val viewContent = "flix_json_app_data.php?"
        const val SEARCH = "flix_src_app.php?"
        const val MY_ACCOUNT = "flix_myaccount.php?"
        const val INSTANT_SUB = "flix_sub_instant.php?"
        const val INSTANT_UNSUB = "flix_unsub_instant.php?"
        const val APPINFO = "flix_appinfo.php?"

        const val SIGNUP = "flix_signup.php?"
        const val POST_FEEDBACK = "flix_postfeedback.php?"
        const val POST_RATING = "flix_rating.php?"
        const val FCM_SERVER_URL = "flix_entergcmid_ios.php?"
        const val POST_COMMENT = "flix_postcomment.php?"
        const val MY_LIST = "flix_mylist.php?"
        const val POST_PLAY_TIME = "flix_postplaytime.php?"
        const val POST_PLAY_TIME_PREV = "flix_postplaytime_preview.php?"
        const val ADD_MY_LIST = "flix_setmylist.php?"
        const val REMOVE_MY_LIST = "flix_unsetmylist.php?"
        const val HOME_CONTINUE_WATCH = "flix_continue_list_android.php?"

        const val SUBSCRIPTION = "subscription"
    }
}
