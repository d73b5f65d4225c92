package com.didi.unifylogin.utils.phone;

/**
 * Mainland mobile numbers: 11 digits starting with 1.
 */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    /** The digits only, without a leading 86 country code. */
    public static String normalizePhone(String phone) {
        if (phone == null) {
            return null;
        }
        String digits = phone.replaceAll("\\D", "");
        return digits.length() == 13 && digits.startsWith("86") ? digits.substring(2) : digits;
    }

    public static boolean isPhoneValid(String phone) {
        String digits = normalizePhone(phone);
        return digits != null && digits.matches("1\\d{10}");
    }

    /** "138 0013 8000" for a valid number; other text comes back as it is. */
    public static String formatPhone(String phone) {
        if (!isPhoneValid(phone)) {
            return phone;
        }
        String digits = normalizePhone(phone);
        return digits.substring(0, 3) + " " + digits.substring(3, 7) + " " + digits.substring(7);
    }
}
