package com.obdafen.teleflix.utils;

public class CheckUserInfo {

    // A valid phone number consists of exactly 13 digits
    static public boolean isValidPhoneNumber(String phoneNo) {
        // Null input throws NullPointerException; plus signs, spaces or dashes fail.
        if (phoneNo.matches("^[0-9]{13}$")) {
            return true;
        } else {
            return false;
        }
    }
}
