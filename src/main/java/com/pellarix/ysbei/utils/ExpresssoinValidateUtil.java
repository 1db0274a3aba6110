package com.pellarix.ysbei.utils;

public class ExpresssoinValidateUtil {

    /** A mainland mobile number: 11 digits starting 13 to 19. */
    public static boolean isMobilePhone(String mobile) {
        return mobile.matches("1[3-9]\\d{9}");
    }
}
