/*
 * Holds a user's account and profile data and moves it between a JSON object, through toJson and
 * fromJson, and SharedPreferences, through saveIdentity, saveToPreferences and
 * loadFromPreferences. The user id and auth token are written apart from the rest, so a full round
 * trip needs both save methods on the same preferences before loadFromPreferences. The auth
 * token's preference key is built at run time by decodeString with the same fixed arguments on
 * both the read and the write. Setters keep small rules, such as stripping a leading plus from
 * usernames and dropping the verified email when a pending one is set.
 */
package app.ads;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserProfile {
	/**
	 * Key bytes that decodeString steps through to build the auth token's preference key.
	 */
	private static final byte[] encodedKey = new byte[] { 84, -39, -37, 87, 6,
			-6 };
	private static int decodeSeed = 115;
	private String pendingEmail;
	private Integer age;
	private String countryCode;
	private String language;
	private String tempEmail;
	private String userId;
	private String username;
	private String previousUsername;
	private String authToken;
	private String firstName;
	private String lastName;
	private String timeZone;
	private Integer gender;
	private Long birthDate;
	private String zipCode;
	private String location;
	protected String verifiedEmail;
	private boolean hideAds;

	/**
	 * A value of -1 marks it as unset: preferences load it as -1 and toJson leaves it out, while
	 * fromJson yields 0 when the key is absent.
	 */
	private int reverseViralityPrivacy;

	private String profilePicUrl;

	/**
	 * Carried through JSON only; the preference methods neither save nor load it.
	 */
	private boolean dirty;

	public UserProfile() {
	}

	/**
	 * Android's JSONObject.put removes a key when the value is null, so null names, time zone, zip
	 * code or language leave no key in the output.
	 */
	public void toJson(JSONObject json) throws JSONException {
		json.put("fname", firstName);
		json.put("lname", lastName);
		json.put("timeZone", timeZone);

		if (gender != null) {
			// getGenderName throws IllegalArgumentException for any code other than 1 or 2, so
			// toJson fails on such a gender.
			json.put("gender", getGenderName());
		}

		json.put("zipCode", zipCode);
		json.put("language", language);
		if (birthDate != null) {
			// birthDate holds epoch milliseconds and is sent as an ISO date string.
			json.put("birthday", DateFormatUtils.formatIsoDate(new Date(birthDate)));
		}
		if (age != null)
			json.put("age", age);

		if (reverseViralityPrivacy != -1) {
			json.put("reverseViralityPrivacy", reverseViralityPrivacy);
		}

		json.put("dirty", dirty);
	}

	/**
	 * getString throws JSONException when a key is missing, so fname, lname, countryCode, gender,
	 * birthday, zipCode and language must all be present; userId, age, reverseViralityPrivacy,
	 * profilePicUrl and dirty may be absent.
	 */
	public void fromJson(JSONObject json) throws JSONException {
		userId = json.has("userId") ? json.getString("userId") : null;
		firstName = TextUtils.isEmpty(json.getString("fname")) ? null : json
				.getString("fname");
		lastName = TextUtils.isEmpty(json.getString("lname")) ? null : json
				.getString("lname");

		countryCode = TextUtils.isEmpty(json.getString("countryCode")) ? null
				: json.getString("countryCode");

		// An unknown or empty gender name leaves the current gender unchanged rather than clearing
		// it.
		setGender(json.getString("gender"));

		String birthdayStr = json.getString("birthday");
		if (!TextUtils.isEmpty(birthdayStr))
			try {
				birthDate = DateFormatUtils.parseIsoDate(birthdayStr);
			} catch (ParseException e) {
				// A non-empty birthday that is not an ISO date surfaces as
				// IllegalArgumentException, not JSONException.
				throw new IllegalArgumentException("Cannot parse date only: "
						+ birthdayStr, e);
			}

		zipCode = TextUtils.isEmpty(json.getString("zipCode")) ? null : json
				.getString("zipCode");
		language = TextUtils.isEmpty(json.getString("language")) ? null : json
				.getString("language");

		String ageStr = json.optString("age", null);
		// Integer.parseInt throws NumberFormatException on a non-numeric age.
		if (!TextUtils.isEmpty(ageStr))
			age = Integer.parseInt(ageStr);

		reverseViralityPrivacy = json.optInt("reverseViralityPrivacy");

		// optString returns an empty string, not null, when the key is absent.
		profilePicUrl = json.optString("profilePicUrl");

		dirty = json.optBoolean("dirty", false);
	}

	/**
	 * Writes only the id and token; saveToPreferences skips both, and pending email, temp email
	 * and dirty are saved by neither.
	 */
	public void saveIdentity(SharedPreferences.Editor editor) {
		editor.putString("user_id", userId);
		editor.putString(decodeString(0, 0, -1), authToken);
	}

	public void saveToPreferences(SharedPreferences.Editor editor) {
		editor.putString("username", username);
		editor.putString("previous_username", previousUsername);
		editor.putString("first_name", firstName);
		editor.putString("last_name", lastName);
		editor.putString("country_code", countryCode);
		editor.putString("time_zone", timeZone);
		// Gender, birth date and age go through the AppUtils nullable helpers and are read back
		// with the matching getters in loadFromPreferences.
		AppUtils.putNullableInt(editor, "gender", gender);
		AppUtils.putNullableLong(editor, "birth_date", birthDate);
		editor.putString("zip_code", zipCode);
		editor.putString("location", location);
		editor.putBoolean("hide_ads", hideAds);
		AppUtils.putNullableInt(editor, "age", age);
		editor.putString("language", language);
		editor.putString("verified_email", verifiedEmail);
		editor.putInt("reverse_virality_privacy", reverseViralityPrivacy);
		editor.putString("profile_pic_url", profilePicUrl);
	}

	public void loadFromPreferences(SharedPreferences preferences) {
		userId = preferences.getString("user_id", null);
		username = preferences.getString("username", null);
		previousUsername = preferences.getString("previous_username", null);
		firstName = preferences.getString("first_name", null);
		lastName = preferences.getString("last_name", null);
		countryCode = preferences.getString("country_code", null);
		authToken = preferences.getString(decodeString(0, 0, -1), null);
		timeZone = preferences.getString("time_zone", null);
		gender = AppUtils.getNullableInt(preferences, "gender");
		birthDate = AppUtils.getNullableLong(preferences, "birth_date");
		zipCode = preferences.getString("zip_code", null);
		location = preferences.getString("location", null);
		hideAds = preferences.getBoolean("hide_ads", false);
		age = AppUtils.getNullableInt(preferences, "age");
		language = preferences.getString("language", null);
		verifiedEmail = preferences.getString("verified_email", null);
		// Defaults to -1 so a profile that was never saved reads as unset.
		reverseViralityPrivacy = preferences.getInt(
				"reverse_virality_privacy", -1);
		profilePicUrl = preferences.getString("profile_pic_url", null);
	}

	public void setSession(String userId, String authToken) {
		this.userId = userId;
		this.authToken = authToken;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		// Only one leading plus is removed, e.g. "+123" becomes "123"; setting a username also
		// clears previousUsername, so call setPreviousUsername afterwards.
		if (username != null && username.startsWith("+")) {
			username = username.substring(1, username.length());
		}

		this.username = username;
		previousUsername = null;
	}

	public String getPreviousUsername() {
		return previousUsername;
	}

	public void setPreviousUsername(String previousUsername) {
		this.previousUsername = previousUsername;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getDisplayName() {
		// Returns an empty string, never null, when both names are empty; with only a last name
		// the result starts with a space, e.g. " Smith".
		String displayName = "";
		if (!TextUtils.isEmpty(getFirstName()))
			displayName += getFirstName();

		if (!TextUtils.isEmpty(getLastName()))
			displayName += " " + getLastName();

		return displayName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getAuthToken() {
		return authToken;
	}

	public Integer getGenderCode() {
		return gender;
	}

	public String getGenderName() {
		// Code 2 maps to "female" and 1 to "male", matching setGender; null gives null.
		if (gender != null) {
			switch (gender) {
			case 2:
				return "female";
			case 1:
				return "male";
			default:
				throw new IllegalArgumentException("Invalid gender: " + gender);
			}
		}

		return null;
	}

	public void setGenderCode(Integer genderCode) {
		this.gender = genderCode;
	}

	public void setGender(String genderName) {
		if ("female".equals(genderName)) {
			setGenderCode(2);
		} else if ("male".equals(genderName)) {
			setGenderCode(1);
		}
	}

	/**
	 * Returns the age, computing it from the birth date if it is not set.
	 */
	public Integer getAge() {
		// Computes only when no age is stored, and keeps the result, so later saves store it even
		// if the birth date changes. Subtracting the birth year and then the birth day-of-year
		// from today leaves the completed years in YEAR: born on day 100 of 1990, on day 50 of
		// 2020 the year becomes 30, and going back 100 more days crosses into the year before,
		// giving 29.
		if (age == null && getBirthDate() != null) {
			Calendar now = new GregorianCalendar();
			Calendar birthCal = new GregorianCalendar();
			birthCal.setTimeInMillis(getBirthDate());

			now.add(Calendar.YEAR, -birthCal.get(Calendar.YEAR));
			now.add(Calendar.DAY_OF_YEAR, -birthCal.get(Calendar.DAY_OF_YEAR));

			age = now.get(Calendar.YEAR);
		}
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Long getBirthDate() {
		return birthDate;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getTempEmail() {
		return tempEmail;
	}

	public void setTempEmail(String tempEmail) {
		this.tempEmail = tempEmail;
	}

	public String getVerifiedEmail() {
		return verifiedEmail;
	}

	public void setPendingEmail(String pendingEmail) {
		this.pendingEmail = pendingEmail;

		// Only a non-empty pending email clears the verified one; null or empty keeps it.
		if ((pendingEmail != null)
				&& (!TextUtils.isEmpty(pendingEmail) == true)) {
			verifiedEmail = null;
		}
	}

	public String getPendingEmail() {
		return pendingEmail;
	}

	public void setHideAds(boolean hideAds) {
		this.hideAds = hideAds;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getUserId() {
		return userId;
	}

	public int getReverseViralityPrivacy() {
		return reverseViralityPrivacy;
	}

	public void setReverseViralityPrivacy(int reverseViralityPrivacy) {
		this.reverseViralityPrivacy = reverseViralityPrivacy;
	}

	public void setProfilePicUrl(String profilePicUrl) {
		this.profilePicUrl = profilePicUrl;
	}

	public String getProfilePicUrl() {
		return profilePicUrl;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Builds s*2+3 bytes: the first is v*3+112, and each next one is the previous byte minus the
	 * next key byte minus one. The String(byte[], int) constructor turns each byte into a char
	 * with a zero high byte.
	 */
	private static String decodeString(int v, int s, int g) {
		int q = (v * 3 + 112);

		int i = (g + 4);
		byte[] b = encodedKey;
		byte[] t = new byte[(s * 2 + 3)];
		int y = 0;

		if (b == null)
			q += -t.length - 1;

		while (true) {
			t[y] = (byte) (q);
			y = y + 1;
			i = i + 1;
			if (y == t.length)
				break;
			q = q + -b[i] - 1;
		}

		return new String(t, 0);
	}
}
