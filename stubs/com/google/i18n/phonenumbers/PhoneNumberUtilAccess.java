// Not a stand-in: a bridge to the package-private PhoneNumberUtil members of the real
// libphonenumber that EmergencyNumberChecker (a copy of the library's emergency-number check)
// calls.
package com.google.i18n.phonenumbers;

import java.util.regex.Pattern;

public final class PhoneNumberUtilAccess {

    public static final Pattern PLUS_CHARS_PATTERN = PhoneNumberUtil.PLUS_CHARS_PATTERN;

    public static String extractPossibleNumber(String number) {
        return PhoneNumberUtil.extractPossibleNumber(number).toString();
    }

    public static Phonemetadata.PhoneMetadata getMetadataForRegion(PhoneNumberUtil util, String regionCode) {
        return util.getMetadataForRegion(regionCode);
    }
}
