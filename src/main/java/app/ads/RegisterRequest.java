/*
 * Registration request of type 1047, sent by POST to "/account/registerWithLang" over https with
 * authorisation level 2. The constructor adds country and language query parameters and marks the
 * request persistent and alerting on network errors. The JSON body carries identity fields, the
 * app version and the device info map. A result becomes a RegisterResult holding the user id and
 * an optional token.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;

import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends DeviceRequest
{

	private String identifier;
	private String udid;
	private String device;
	private String installationId;
	private String firstName;
	private String lastName;
	private String email;
	private String marketingId;
	private String password;

	private static int revision = 17;

	private static final byte[] keyBytes = new byte[] { 0x55, 0x47, 0x22, (byte) 0xFF, (byte) 0xFA, 0x6 };



	protected RegisterRequest(String countryCode)
	{
		super(1047, "/account/registerWithLang");

		if (countryCode == null)
		{
			// A null country code falls back to the one AppUtils derives from the application
			// context.
			countryCode = AppUtils.getCountryCode(PingerApplication.getInstance().getApplicationContext(), true);
		}

		String localeCode = Locale.getDefault().toString();


		addParam("cc", countryCode);
		// Locale.toString gives a form such as "en_US". "en-US" is used only when that string is
		// empty.
		addParam("lang", TextUtils.isEmpty(localeCode) ? "en-US" : localeCode);

		setPersistent(true);
		setAlertOnNetworkError(true);
	}

	public RegisterRequest(String identifier, String installationId, String udid,
						   String device, String firstname, String lastname,
						   String countryCode, String marketingId)
	{
		// The fields are set after chaining, and they are read only when the payload is built
		// during configureConnection.
		this(countryCode);

		this.identifier = identifier;
		this.installationId = installationId;
		this.udid = udid;
		this.device = device;
		this.firstName = firstname;
		this.lastName = lastname;
		this.marketingId = marketingId;
	}

	@Override
	public String getIdentifier()
	{
		return identifier;
	}

	@Override
	public String getScheme()
	{
		return "https";
	}

	@Override
	protected String getRestMethod()
	{
		return "POST";
	}

	@Override
	protected int getAuthorisationLevel()
	{
		return 2;
	}

	@Override
	public boolean isQuick()
	{
		return true;
	}

	@Override
	public boolean logsPayload()
	{
		return false;
	}

	@Override
	protected JSONObject buildCallerTrace() throws JSONException
	{
		JSONObject params = new JSONObject();

		// The key under which the identifier is sent is computed at run time by unscrambleString;
		// it is not a literal.
		int arg = keyBytes[3] + 1;

		String result = unscrambleString(arg, arg, arg);

		params.put(result, identifier);

		params.put("installationId", installationId);
		params.put("udid", udid);
		params.put("device", device);
		params.put("fname", firstName);
		params.put("lname", lastName);
		// org.json removes a key whose value is null, so any of these fields left null is absent
		// from the body.
		params.put("email", email);
		params.put("password", password);
		// An empty marketingId is left out, just like a null one.
		if (!TextUtils.isEmpty(marketingId))
		{
			params.put("marketingId", marketingId);
		}
		params.put("version", PingerApplication.getInstance().getVersionName());

		JSONObject systemProperties = new JSONObject();
		// The nested object is added before it is filled. Because the parent holds a reference to
		// it, the entries put later still appear in the payload.
		params.put("systemProperties", systemProperties);

		Map<String, String> deviceInfo = getDeviceInfo();
		for (String key : deviceInfo.keySet())
		{
			systemProperties.put(key, deviceInfo.get(key));
		}

		return params;
	}

	@Override
	protected void handleResult(JSONObject object, Message message) throws JSONException
	{
		// A missing userId throws JSONException, which parseResponse turns into AppException.
		String userId = object.getString("userId");

		RegisterResult result = new RegisterResult(userId);

		if (object.has("token"))
		{
			result.setToken(object.getString("token"));
		}

		message.obj = result;
	}

	@Override
	protected void handleErrorResponse(JSONObject object, Message message) throws JSONException
	{
		super.handleErrorResponse(object, message);

		// Only an errNo of exactly -1 is rewritten to 106. If errNo is missing, arg2 keeps the
		// value it already had.
		if (message.arg2 == -1)
		{
			message.arg2 = 106;
		}
	}

	@Override
	protected void classifyError(Throwable error, Message message)
	{
		super.classifyError(error, message);

		if (error instanceof SSLHandshakeException)
		{
			// The base class has already classified this as an IOException (arg1 -2). Only then is
			// what 1053 also sent to RequestService2.
			RequestService2.getInstance().sendWhat(1053);
		}
	}

	// Decodes an obfuscated string from keyBytes
	private static String unscrambleString(int offset, int len, int arg)
	{
		int len2 = 3 - offset * 4;
		int i = -1 + len2;

		int j = 3 - arg * 2;
		int k = 112 - len * 3;

		byte[] text = keyBytes;
		byte abyte1[] = new byte[len2];

		if (text == null)
			k = i + j - 1;

		for (int l = 0; ; l++)
		{
			j++;
			abyte1[l] = (byte) k;

			if (l == i)
				return new String(abyte1, 0);

			byte byte0 = text[j];
			k += byte0 - 1;
		}
	}

	/**
	 * An inner class of RegisterRequest. Its name is the user id from the response, and getEmail
	 * reads the email field of the request that created it.
	 */
	public class RegisterResult extends NamedHolder
	{

		private String token;

		protected RegisterResult(String name)
		{
			super(name);
		}

		public void setToken(String token)
		{
			this.token = token;
		}

		public String getToken()
		{
			return token;
		}

		public String getEmail()
		{
			return email;
		}
	}
}
