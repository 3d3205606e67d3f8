/*
 * Decides whether a dialed string is an emergency number for a region by matching its digits
 * against the emergency pattern in libphonenumber's metadata for that region. isEmergencyNumber
 * passes false for prefix matching, so only a full match of the whole digit string counts.
 */
package app.ads;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtilAccess;
import com.google.i18n.phonenumbers.Phonemetadata;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmergencyNumberChecker {
    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

    private boolean matchesEmergency(String number, String regionCode, boolean allowPrefixMatch) {
        String candidate = PhoneNumberUtilAccess.extractPossibleNumber(number);
        Matcher plusMatcher = PhoneNumberUtilAccess.PLUS_CHARS_PATTERN.matcher(candidate);
        if (plusMatcher.lookingAt()) {
            // Emergency numbers are never in international format.
            return false;
        }
        Phonemetadata.PhoneMetadata metadata = PhoneNumberUtilAccess.getMetadataForRegion(phoneUtil, regionCode);
        // Unknown regions and regions without emergency data never match.
        if (metadata == null || !metadata.hasEmergency()) {
            return false;
        }
        Pattern emergencyNumberPattern = Pattern.compile(metadata.getEmergency().getNationalNumberPattern());
        String normalizedEmergencyNumber = PhoneNumberUtil.normalizeDigitsOnly(candidate);
        // With prefix matching, lookingAt accepts digits that merely start with an emergency
        // number, e.g. 1120 against a pattern for 112; region BR always needs a full match.
        return allowPrefixMatch && !regionCode.equals("BR")
                ? emergencyNumberPattern.matcher(normalizedEmergencyNumber).lookingAt()
                : emergencyNumberPattern.matcher(normalizedEmergencyNumber).matches();
    }

    public boolean isEmergencyNumber(String number, String regionCode) {
        return matchesEmergency(number, regionCode, false);
    }
}
