// Not a stand-in: a bridge to the package-private PhoneNumberUtil members of the real
// libphonenumber that EmergencyNumberChecker (a copy of the library's emergency-number check)
// calls.
package com.google.i18n.phonenumbers;

import com.google.i18n.phonenumbers.metadata.DefaultMetadataDependenciesProvider;

import java.util.regex.Pattern;

public final class PhoneNumberUtilAccess {

    public static final Pattern PLUS_CHARS_PATTERN = PhoneNumberUtil.PLUS_CHARS_PATTERN;

    public static String extractPossibleNumber(String number) {
        return PhoneNumberUtil.extractPossibleNumber(number).toString();
    }

    /**
     * The region's emergency numbers: this version of the library keeps them in the short-number
     * metadata, not in the region's main metadata (which has no emergency data).
     */
    public static Phonemetadata.PhoneMetadata getMetadataForRegion(PhoneNumberUtil util, String regionCode) {
        return DefaultMetadataDependenciesProvider.getInstance().getShortNumberMetadataSource().getMetadataForRegion(regionCode);
    }
}
