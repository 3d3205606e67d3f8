/*
 * Keeps one shared, sorted list of country entries, each with a localized name, a country code, a
 * dial code and a coordinate pair, and answers lookups on it. The list is built once when the
 * single instance is created, and again whenever request message 2088 arrives; message 2115,
 * unless it is an error, rebuilds a second list holding only the selected entries. Lookups by
 * country code compare case-insensitively and fall back to the "US" entry or the dial code "1".
 * Lookups by phone number compare the normalized number exactly against the dial code. Some dial
 * codes come from decodeString, which reads a small byte table.
 */
package app.ads;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.sideline.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Single instance that owns the country list and listens to request results. All lookups read
 * allCountries in its sorted order, so indexes, display names and search order all follow that
 * order.
 */
public class CountryManager implements RequestListener2 {

    /**
     * Full sorted list, cleared and refilled by populateCountries. Lookups read it directly, and
     * getAllCountries hands out copies of it.
     */
    private List<LocalizedEntry> allCountries;
    /**
     * Subset of allCountries whose entries report isSelected(), rebuilt only by filterVisible. A
     * rebuild of allCountries does not refresh it, so it keeps the earlier entry objects until the
     * next non-error 2115 message.
     */
    private List<LocalizedEntry> visibleCountries;
    /**
     * Set to whether the last 2115 message was not an error; in the code here it is read only
     * right after it is written.
     */
    private boolean messageOk;

    /**
     * Created lazily by getInstance on first use.
     */
    private static CountryManager instance;

    /**
     * Builds the lists and registers for the two message codes before filling allCountries. The
     * registration only adds a listener here; populating is synchronous and finishes before the
     * constructor returns.
     */
    private CountryManager() {
        allCountries = new ArrayList<LocalizedEntry>();
        visibleCountries = new ArrayList<LocalizedEntry>();
        // Both registrations use priority Integer.MIN_VALUE, the lowest int value. The codes 2088
        // and 2115 must match the cases in onRequestCompleted, or those messages are never
        // handled.
        RequestService2.getInstance().addListenerWithPriority(2088, this, Integer.MIN_VALUE);
        RequestService2.getInstance().addListenerWithPriority(2115, this, Integer.MIN_VALUE);
        // Fills allCountries at construction, so every lookup works without waiting for message
        // 2088. visibleCountries stays empty until a 2115 message is handled.
        populateCountries();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call. The
     * first call therefore also triggers listener registration and list population.
     */
    public static CountryManager getInstance() {
        if(instance == null) {
            instance = new CountryManager();
        }
        return instance;
    }

    /**
     * Clears and refills visibleCountries from allCountries, keeping sorted order and each entry's
     * isSelected() state at the time of the call.
     */
    private void filterVisible() {
        visibleCountries.clear();
        for (LocalizedEntry country : allCountries) {
            if (country.isSelected()) {
                visibleCountries.add(country);
            }
        }
    }

    /**
     * Returns the live internal list rather than a copy. A caller holding it sees it cleared and
     * refilled by the next filterVisible call.
     */
    public List<LocalizedEntry> getVisibleCountries() {
        return visibleCountries;
    }

    /**
     * Byte table read only by decodeString. Its index positions are chosen by the arguments at
     * each decodeString call.
     */
    private static final byte[] encodedBytes={14,-28,-78,127,-4,4};
    /**
     * Its low two bits are used in populateCountries: 141 & 3 is 1.
     */
    private static int seed=141;

    /**
     * Rebuilds allCountries from a fixed table. Each entry gets an English name, a localized name
     * from string resources, a two-letter code, a dial code and two coordinates. The list is then
     * sorted. It needs PingerApplication's context to be available, because every entry calls
     * getString.
     */
    private void populateCountries() {
        FileLogger.getInstance().info("CountryManager.populateCountryListInternal");
        Context context = PingerApplication.getInstance();
        // Clearing first lets a second call, from message 2088, replace the list instead of adding
        // duplicates.
        allCountries.clear();

        // The third argument is the code that lookups compare through getSubtitle(). The fourth is
        // the dial code they return through getDescription(). Several entries share the dial code
        // "1".
        allCountries.add(new LocalizedEntry("Algeria", context.getString(R.string.Algeria), "DZ", "213", 36.7,3.216667));
        allCountries.add(new LocalizedEntry("Angola", context.getString(R.string.Angola), "AO", "244", -8.833333,13.333333));
        allCountries.add(new LocalizedEntry("Anguilla", context.getString(R.string.Anguilla), "AI", "1", 18.220833,-63.051667));
        allCountries.add(new LocalizedEntry("Antigua And Barbuda", context.getString(R.string.Antigua_And_Barbuda), "AG", "1", 17.116667,-61.85));
        allCountries.add(new LocalizedEntry("Argentina", context.getString(R.string.Argentina), "AR", "54", -34.6,-58.383333));
        allCountries.add(new LocalizedEntry("Armenia", context.getString(R.string.Armenia), "AM", "374", 40.183333,44.516667));
        allCountries.add(new LocalizedEntry("Aruba", context.getString(R.string.Aruba), "AW", "297", 12.516667,-70.033333));
        allCountries.add(new LocalizedEntry("Australia", context.getString(R.string.Australia), "AU", "61", -35.308000,149.124500));
        allCountries.add(new LocalizedEntry("Azerbaijan", context.getString(R.string.Azerbaijan), "AZ", "994", 40.416667,49.833333));
        allCountries.add(new LocalizedEntry("Bangladesh", context.getString(R.string.Bangladesh), "BD", "880", 23.7,90.35));
        allCountries.add(new LocalizedEntry("Bahamas", context.getString(R.string.Bahamas), "BS", "1", 25.066667,-77.333333));
        allCountries.add(new LocalizedEntry("Bahrain", context.getString(R.string.Bahrain), "BH", "973", 26.216667,50.583333));
        allCountries.add(new LocalizedEntry("Barbados", context.getString(R.string.Barbados), "BB", "1", 13.1,-59.616667));
        allCountries.add(new LocalizedEntry("Belarus", context.getString(R.string.Belarus), "BY", "375", 53.916667,27.55));
        allCountries.add(new LocalizedEntry("Belgium", context.getString(R.string.Belgium), "BE", "32", 50.85,4.35));
        allCountries.add(new LocalizedEntry("Belize", context.getString(R.string.Belize), "BZ", "501", 17.25,-88.766667));
        allCountries.add(new LocalizedEntry("Benin", context.getString(R.string.Benin), "BJ", "229", 6.466667,2.6));
        allCountries.add(new LocalizedEntry("Bermuda", context.getString(R.string.Bermuda), "BM", "1", 32.3,-64.783333));
        allCountries.add(new LocalizedEntry("Bhutan", context.getString(R.string.Bhutan), "BT", "975", 27.466667,89.641667));
        allCountries.add(new LocalizedEntry("Bolivia", context.getString(R.string.Bolivia), "BO", "591", -17.8,-63.166667));
        allCountries.add(new LocalizedEntry("Bosnia and Herzegovina", context.getString(R.string.Bosnia_and_Herzegovina), "BA", "387", 43.866667,18.416667));
        allCountries.add(new LocalizedEntry("Botswana", context.getString(R.string.Botswana), "BW", "267", -25.666667,25.916667));
        allCountries.add(new LocalizedEntry("Brazil", context.getString(R.string.Brazil), "BR", "55", -15.783333,-47.866667));
        allCountries.add(new LocalizedEntry("Brunei Darussalam", context.getString(R.string.Brunei_Darussalam), "BN", "673", 4.890283,114.942217));
        allCountries.add(new LocalizedEntry("Bulgaria", context.getString(R.string.Bulgaria), "BG", "359", 42.683333,23.316667));
        allCountries.add(new LocalizedEntry("Burkina Faso", context.getString(R.string.Burkina_Faso), "BF", "226", 12.333333,-1.666667));
        allCountries.add(new LocalizedEntry("Cape Verde", context.getString(R.string.Cape_Verde), "CV", "238", 14.916667,-23.516667));
        allCountries.add(new LocalizedEntry("Cambodia", context.getString(R.string.Cambodia), "KH", "855", 11.55,104.916667));
        allCountries.add(new LocalizedEntry("Cameroon", context.getString(R.string.Cameroon), "CM", "237", 3.866667,11.516667));
        allCountries.add(new LocalizedEntry("Canada", context.getString(R.string.Canada), "CA", "1", 45.4,-75.666667));
        allCountries.add(new LocalizedEntry("Cayman Islands", context.getString(R.string.Cayman_Islands), "KY", "1", 19.333333,-81.4));
        allCountries.add(new LocalizedEntry("Czech Republic", context.getString(R.string.Czech_Republic), "CZ", "420", 50.083333,14.466667));
        allCountries.add(new LocalizedEntry("Chad", context.getString(R.string.Chad), "TD", "235", 50.083333,14.466667));
        allCountries.add(new LocalizedEntry("Chile", context.getString(R.string.Chile), "CL", "56", -33.433333,-70.666667));
        allCountries.add(new LocalizedEntry("China", context.getString(R.string.China), "CN", "86", 39.916667,116.383333));
        // This dial code is produced at runtime by decodeString. With counter 0 the result is two
        // bytes long and reads one table byte.
        allCountries.add(new LocalizedEntry("Colombia", context.getString(R.string.Colombia), "CO", decodeString(0, 0, 0), 4.65,-74.05));
        allCountries.add(new LocalizedEntry("Congo, Republic of", context.getString(R.string.Congo_Republic_of), "CG", "242", 4.65,-74.05));
        allCountries.add(new LocalizedEntry("Costa Rica", context.getString(R.string.Costa_Rica), "CR", "506", 9.933333,-84.083333));
        allCountries.add(new LocalizedEntry("Ivory Coast", context.getString(R.string.Ivory_Coast), "CI", "225", 6.85,-5.3));
        allCountries.add(new LocalizedEntry("Cyprus", context.getString(R.string.Cyprus), "CY", "357", 35.133333,33.466667));
        allCountries.add(new LocalizedEntry("Denmark", context.getString(R.string.Denmark), "DK", "45", 55.716667,12.566667));
        allCountries.add(new LocalizedEntry("Germany", context.getString(R.string.Germany), "DE", "49", 52.516667,13.383333));
        allCountries.add(new LocalizedEntry("Dominica", context.getString(R.string.Dominica), "DM", "1", 15.3,-61.383333));
        allCountries.add(new LocalizedEntry("Dominican Republic", context.getString(R.string.Dominican_Republic), "DO", "1", 19.0,-70.666667));
        allCountries.add(new LocalizedEntry("Ecuador", context.getString(R.string.Ecuador), "EC", "593", -0.150,-78.35));
        allCountries.add(new LocalizedEntry("Estonia", context.getString(R.string.Estonia), "EE", "372", 59.416667,24.75));
        allCountries.add(new LocalizedEntry("Egypt", context.getString(R.string.Egypt), "EG", "20", 30.033333,31.216667));
        allCountries.add(new LocalizedEntry("El Salvador", context.getString(R.string.El_Salvador), "SV", "503", 13.666667,-89.166667));
        allCountries.add(new LocalizedEntry("Spain", context.getString(R.string.Spain), "ES", "34", 40.433333,-3.7));
        allCountries.add(new LocalizedEntry("France", context.getString(R.string.France), "FR", "33", 48.856667,2.350833));
        allCountries.add(new LocalizedEntry("Gabon", context.getString(R.string.Gabon), "GA", "241", 0.383333,9.45));
        allCountries.add(new LocalizedEntry("Gambia", context.getString(R.string.Gambia), "GM", "220", 48.856667,2.350833));
        allCountries.add(new LocalizedEntry("Ghana", context.getString(R.string.Ghana), "GH", "233", 5.55,-0.25));
        allCountries.add(new LocalizedEntry("Greece", context.getString(R.string.Greece), "GR", "30", 37.966667,23.716667));
        allCountries.add(new LocalizedEntry("Grenada", context.getString(R.string.Grenada), "GD", "1", 12.05,-61.75));
        allCountries.add(new LocalizedEntry("Guinea-Bissau", context.getString(R.string.Guinea_Bissau), "GW", "245", 12.05,-61.75));
        allCountries.add(new LocalizedEntry("Guatemala", context.getString(R.string.Guatemala), "GT", "502", 14.633333,-90.5));
        allCountries.add(new LocalizedEntry("Guyana", context.getString(R.string.Guyana), "GY", "592", 6.766667,-58.166667));
        allCountries.add(new LocalizedEntry("Haiti", context.getString(R.string.Haiti), "HT", "509", 18.533333,-72.333333));
        allCountries.add(new LocalizedEntry("Honduras", context.getString(R.string.Honduras), "HN", "504", 14.1,-87.216667));
        allCountries.add(new LocalizedEntry("Hong Kong", context.getString(R.string.Hong_Kong), "HK", "852", 22.278333,114.158889));
        allCountries.add(new LocalizedEntry("Croatia", context.getString(R.string.Croatia), "HR", "385", 45.8,16));
        allCountries.add(new LocalizedEntry("Hungary", context.getString(R.string.Hungary), "HU", "36", 47.433333,19.25));
        allCountries.add(new LocalizedEntry("India", context.getString(R.string.India), "IN", "91", 28.613333,77.208333));
        allCountries.add(new LocalizedEntry("Indonesia", context.getString(R.string.Indonesia), "ID", "62", -6.175,106.828333));
        allCountries.add(new LocalizedEntry("Ireland", context.getString(R.string.Ireland), "IE", "353", 53.344167,-6.2675));
        allCountries.add(new LocalizedEntry("Iceland", context.getString(R.string.Iceland), "IS", "354", 64.133333,-21.933333));
        allCountries.add(new LocalizedEntry("Israel", context.getString(R.string.Israel), "IL", "972", 31.783333,35.216667));
        allCountries.add(new LocalizedEntry("Italy", context.getString(R.string.Italy), "IT", "39", 41.9,12.483333));
        allCountries.add(new LocalizedEntry("Jamaica", context.getString(R.string.Jamaica), "JM", "1", 17.983333,-76.8));
        allCountries.add(new LocalizedEntry("Japan", context.getString(R.string.Japan), "JP", "81", 35.683333,139.766667));
        allCountries.add(new LocalizedEntry("Jordan", context.getString(R.string.Jordan), "JO", "962", 31.95,35.933333));
        // With counter 1, decodeString returns a single byte derived from offset alone and reads
        // nothing from the table. The Russia entry below uses the same arguments, so both get the
        // same dial code.
        allCountries.add(new LocalizedEntry("Kazakstan", context.getString(R.string.Kazakstan), "KZ", decodeString(2, 0, 1), 51.166667,71.416667));
        allCountries.add(new LocalizedEntry("Kenya", context.getString(R.string.Kenya), "KE", "254", -1.266667,36.8));
        allCountries.add(new LocalizedEntry("Kuwait", context.getString(R.string.Kuwait), "KW", "965", 29.366667,47.966667));
        allCountries.add(new LocalizedEntry("Kyrgyzstan", context.getString(R.string.Kyrgyzstan), "KG", "996", 42.866667,74.6));
        allCountries.add(new LocalizedEntry("Lao Peoples Democratic Republic", context.getString(R.string.Lao_Peoples_Democratic_Republic), "LA", "856", 42.866667,74.6));
        allCountries.add(new LocalizedEntry("Latvia", context.getString(R.string.Latvia), "LV", "371", 56.95,24.1));
        allCountries.add(new LocalizedEntry("Lebanon", context.getString(R.string.Lebanon), "LB", "961", 33.9,35.533333));
        allCountries.add(new LocalizedEntry("Liberia", context.getString(R.string.Liberia), "LR", "231", 6.316667,-10.8));
        allCountries.add(new LocalizedEntry("Lithuania", context.getString(R.string.Lithuania), "LT", "370", 54.683333,25.316667));
        allCountries.add(new LocalizedEntry("Luxembourg", context.getString(R.string.Luxembourg), "LU", "352", 49.6,6.116667));
        allCountries.add(new LocalizedEntry("Macau", context.getString(R.string.Macau), "MO", "853", 22.166667,113.55));
        allCountries.add(new LocalizedEntry("Macedonia", context.getString(R.string.Macedonia), "MK", "389", 42,21.433333));
        allCountries.add(new LocalizedEntry("Madagascar", context.getString(R.string.Madagascar), "MG", "261", -18.916667,47.516667));
        allCountries.add(new LocalizedEntry("Malawi", context.getString(R.string.Malawi), "MW", "265", -18.916667,47.516667));
        // With seed = 141 (binary 10001101), seed & 3 is 1, so the call below is decodeString(1,
        // 1, 0). That gives a two-byte result that reads encodedBytes[5].
        int seedBits = seed & 3;
        allCountries.add(new LocalizedEntry("Malaysia", context.getString(R.string.Malaysia), "MY", decodeString(seedBits, seedBits, seedBits - 1), 3.133333,101.7));
        allCountries.add(new LocalizedEntry("Mali", context.getString(R.string.Mali), "ML", "223", 12.65,-8));
        allCountries.add(new LocalizedEntry("Malta", context.getString(R.string.Malta), "MT", "356", 35.883333,14.5));
        allCountries.add(new LocalizedEntry("Mauritania", context.getString(R.string.Mauritania), "MR", "222", 18.15,-15.966667));
        allCountries.add(new LocalizedEntry("Mauritius", context.getString(R.string.Mauritius), "MU", "230", -20.166667,57.516667));
        allCountries.add(new LocalizedEntry("Mexico", context.getString(R.string.Mexico), "MX", "52", 19.05,-99.366667));
        allCountries.add(new LocalizedEntry("Micronesia, Federated States of", context.getString(R.string.Micronesia_Federated_States_of), "FM", "691", 19.05,-99.366667));
        allCountries.add(new LocalizedEntry("Moldova", context.getString(R.string.Moldova), "MD", "373", 47,28.916667));
        allCountries.add(new LocalizedEntry("Montserrat", context.getString(R.string.Montserrat), "MS", "1", 16.75,-62.2));
        allCountries.add(new LocalizedEntry("Morocco", context.getString(R.string.Morocco), "MA", "212", 34.033333,-6.85));
        allCountries.add(new LocalizedEntry("Mozambique", context.getString(R.string.Mozambique), "MZ", "258", 16.75,-62.2));
        allCountries.add(new LocalizedEntry("Mongolia", context.getString(R.string.Mongolia), "MN", "976", 47.916667,106.883333));
        allCountries.add(new LocalizedEntry("Namibia", context.getString(R.string.Namibia), "NA", "264", -22.5700,17.086117));
        allCountries.add(new LocalizedEntry("Netherlands", context.getString(R.string.Netherlands), "NL", "31", 52.316667,5.55));
        allCountries.add(new LocalizedEntry("Nepal", context.getString(R.string.Nepal), "NP", "977", 27.7,85.316667));
        allCountries.add(new LocalizedEntry("New Zealand", context.getString(R.string.New_Zealand), "NZ", "64", -41.283333,174.45));
        allCountries.add(new LocalizedEntry("Nicaragua", context.getString(R.string.Nicaragua), "NI", "505", 12.15,-86.266667));
        allCountries.add(new LocalizedEntry("Niger", context.getString(R.string.Niger), "NE", "227", 13.533333,2.083333));
        allCountries.add(new LocalizedEntry("Nigeria", context.getString(R.string.Nigeria), "NG", "234", 9.066667,7.483333));
        allCountries.add(new LocalizedEntry("Norway", context.getString(R.string.Norway), "NO", "47", 59.933333,10.683333));
        allCountries.add(new LocalizedEntry("Oman", context.getString(R.string.Oman), "OM", "968", 23.6,58.55));
        allCountries.add(new LocalizedEntry("Austria", context.getString(R.string.Austria), "AT", "43", 48.2,16.35));
        allCountries.add(new LocalizedEntry("Pakistan", context.getString(R.string.Pakistan), "PK", "92", 33.666667,73.166667));
        allCountries.add(new LocalizedEntry("Palau", context.getString(R.string.Palau), "PW", "680", 7.35,134.466667));
        allCountries.add(new LocalizedEntry("Panama", context.getString(R.string.Panama), "PA", "507", 8.966667,-79.533333));
        allCountries.add(new LocalizedEntry("Papua New Guinea", context.getString(R.string.Papua_New_Guinea), "PG", "675", -9.5,147.116667));
        allCountries.add(new LocalizedEntry("Paraguay", context.getString(R.string.Paraguay), "PY", "595", -25.266667,-57.666667));
        allCountries.add(new LocalizedEntry("Peru", context.getString(R.string.Peru), "PE", "51", -12.043333,-77.028333));
        allCountries.add(new LocalizedEntry("Philippines", context.getString(R.string.Philippines), "PH", "63", 14.583333,121));
        allCountries.add(new LocalizedEntry("Poland", context.getString(R.string.Poland), "PL", "48", 52.216667,21.033333));
        allCountries.add(new LocalizedEntry("Portugal", context.getString(R.string.Portugal), "PT", "351", 38.766667,-9.15));
        allCountries.add(new LocalizedEntry("Qatar", context.getString(R.string.Qatar), "QA", "974", 25.3,51.516667));
        allCountries.add(new LocalizedEntry("Romania", context.getString(R.string.Romania), "RO", "40", 44.416667,26.1));
        // Same arguments as the Kazakstan call, so both entries end up with equal dial codes.
        allCountries.add(new LocalizedEntry("Russia", context.getString(R.string.Russia), "RU", decodeString(2, 0, 1), 55.75,37.616667));
        allCountries.add(new LocalizedEntry("Rwanda", context.getString(R.string.Rwanda), "RW", "250", -1.9438830,30.0594450));
        allCountries.add(new LocalizedEntry("St Kitts And Nevis", context.getString(R.string.St_Kitts_And_Nevis), "KN", "1", 17.25,-62.666667));
        allCountries.add(new LocalizedEntry("St Lucia", context.getString(R.string.St_Lucia), "LC", "1", 14.016667,-60.983333));
        allCountries.add(new LocalizedEntry("St Vincent And the Grenadines", context.getString(R.string.St_Vincent_And_the_Grenadines), "VC", "1", 13.166667,-61.233333));
        allCountries.add(new LocalizedEntry("Sao Tome and Principe", context.getString(R.string.Sao_Tome_and_Principe), "ST", "239", 0.333333,6.733333));
        allCountries.add(new LocalizedEntry("Saudi Arabia", context.getString(R.string.Saudi_Arabia), "SA", "966", 24.650000,46.766667));
        allCountries.add(new LocalizedEntry("Senegal", context.getString(R.string.Senegal), "SN", "221", 14.666667,-17.416667));
        allCountries.add(new LocalizedEntry("Serbia", context.getString(R.string.Serbia), "RS", "381", 44.8,20.466667));
        allCountries.add(new LocalizedEntry("Seychelles", context.getString(R.string.Seychelles), "SC", "248", -4.616667,55.45));
        allCountries.add(new LocalizedEntry("Albania", context.getString(R.string.Albania), "AL", "355", 41.333333,19.8));
        allCountries.add(new LocalizedEntry("Sierra Leone", context.getString(R.string.Sierra_Leone), "SL", "232", 8.4844500,-13.2344500));
        allCountries.add(new LocalizedEntry("Singapore", context.getString(R.string.Singapore), "SG", "65", 1.2833330,103.8333300));
        allCountries.add(new LocalizedEntry("Slovenia", context.getString(R.string.Slovenia), "SI", "386", 46.050000,14.5));
        allCountries.add(new LocalizedEntry("Slovakia", context.getString(R.string.Slovakia), "SK", "421", 48.15,17.116667));
        allCountries.add(new LocalizedEntry("Solomon Islands", context.getString(R.string.Solomon_Islands), "SB", "677", -9.466667,159.816667));
        allCountries.add(new LocalizedEntry("South Africa", context.getString(R.string.South_Africa), "ZA", "27", -25.7461110,28.1880560));
        allCountries.add(new LocalizedEntry("South Korea", context.getString(R.string.South_Korea), "KR", "82", 37.5833330,127));
        allCountries.add(new LocalizedEntry("Sri Lanka", context.getString(R.string.Sri_Lanka), "LK", "94", 6.9,79.9));
        allCountries.add(new LocalizedEntry("Finland", context.getString(R.string.Finland), "FI", "358", 60.166667,24.933333));
        allCountries.add(new LocalizedEntry("Suriname", context.getString(R.string.Suriname), "SR", "597", 5.833333,-55.166667));
        allCountries.add(new LocalizedEntry("Sweden", context.getString(R.string.Sweden), "SE", "46", 59.35,18.066667));
        allCountries.add(new LocalizedEntry("Swaziland", context.getString(R.string.Swaziland), "SZ", "268", -26.316667,31.133333));
        allCountries.add(new LocalizedEntry("Switzerland", context.getString(R.string.Switzerland), "CH", "41", 46.95,7.45));
        allCountries.add(new LocalizedEntry("Taiwan", context.getString(R.string.Taiwan), "TW", "886", 25.033333,121.633333));
        allCountries.add(new LocalizedEntry("Tajikistan", context.getString(R.string.Tajikistan), "TJ", "992", 38.55,68.8));
        allCountries.add(new LocalizedEntry("Tanzania", context.getString(R.string.Tanzania), "TZ", "255", -6.173056,35.741944));
        allCountries.add(new LocalizedEntry("Thailand", context.getString(R.string.Thailand), "TH", "66", 13.75,100.483333));
        allCountries.add(new LocalizedEntry("Togo", context.getString(R.string.Togo), "TG", "228", 6.116667,1.216667));
        allCountries.add(new LocalizedEntry("Trinidad And Tobago", context.getString(R.string.Trinidad_And_Tobago), "TT", "1", 10.666667,-61.516667));
        allCountries.add(new LocalizedEntry("Tunisia", context.getString(R.string.Tunisia), "TN", "216", 36.833333,10.15));
        allCountries.add(new LocalizedEntry("Turkey", context.getString(R.string.Turkey), "TR", "90", 39.916667,32.833333));
        allCountries.add(new LocalizedEntry("Turkmenistan", context.getString(R.string.Turkmenistan), "TM", "993", 37.966667,58.333333));
        allCountries.add(new LocalizedEntry("Turks And Caicos Islands", context.getString(R.string.Turks_And_Caicos_Islands), "TC", "1", 21.4590000,-71.1390000));
        allCountries.add(new LocalizedEntry("Uganda", context.getString(R.string.Uganda), "UG", "256", 0.3136110,32.5811110));
        allCountries.add(new LocalizedEntry("Ukraine", context.getString(R.string.Ukraine), "UA", "380", 50.45,30.5));
        allCountries.add(new LocalizedEntry("United Arab Emirates", context.getString(R.string.United_Arab_Emirates), "AE", "971", 24.466667,54.366667));
        allCountries.add(new LocalizedEntry("United Kingdom", context.getString(R.string.United_Kingdom), "GB", "44", 51.5,-0.116667));
        allCountries.add(new LocalizedEntry("United States", context.getString(R.string.United_States), "US", "1", 38.883333,-77.016667));
        allCountries.add(new LocalizedEntry("Uruguay", context.getString(R.string.Uruguay), "UY", "598", -34.883333,-56.166667));

        allCountries.add(new LocalizedEntry("Uzbekistan", context.getString(R.string.Uzbekistan), "UZ", "998", 41.266667,69.216667));
        allCountries.add(new LocalizedEntry("Venezuela", context.getString(R.string.Venezuela), "VE", "58", 10.5,-66.966667));
        allCountries.add(new LocalizedEntry("Vietnam", context.getString(R.string.Vietnam), "VN", "84", 21.033333,105.85));
        allCountries.add(new LocalizedEntry("Virgin Islands", context.getString(R.string.Virgin_Islands), "VI", "1", 18.35,-64.933333));
        allCountries.add(new LocalizedEntry("Fiji", context.getString(R.string.Fiji), "FJ","679", -18.166667,178.45));
        allCountries.add(new LocalizedEntry("Yemen", context.getString(R.string.Yemen), "YE", "967", 15.348333,44.206389));
        allCountries.add(new LocalizedEntry("Zambia", context.getString(R.string.Zambia), "ZM", "260", -15.416667,28.283333));
        allCountries.add(new LocalizedEntry("Zimbabwe", context.getString(R.string.Zimbabwe), "ZW", "263", -17.833333,31.05));
        // Sorts by LocalizedEntry's natural ordering, so the insertion order above does not
        // matter. Every index this class returns, and every array it builds, follows the sorted
        // order.
        Collections.sort(allCountries);
    }

    /**
     * Returns a new ArrayList each call, so callers may change it without touching allCountries.
     * The entry objects themselves are shared.
     */
    public ArrayList<LocalizedEntry> getAllCountries() {
        return new ArrayList<LocalizedEntry>(allCountries);
    }

    /**
     * Returns the dial code of the first entry whose code matches countryCode, ignoring case. For
     * example, "gb" finds the "GB" entry and returns "44".
     */
    public String getDialCodeForCountry(String countryCode) {
        // Each Preconditions.check receives BuildFlags.DEBUG combined with the condition, so its
        // outcome depends on that flag as well as on the input.
        Preconditions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(countryCode),
                "countryCode is empty or null");
        Preconditions.check(BuildFlags.DEBUG && allCountries != null, "countries is null");
        Preconditions.check(BuildFlags.DEBUG && allCountries.size() != 0,
                "countries size is 0");

        // Linear search over the sorted list; the first match wins.
        for (LocalizedEntry c : allCountries) {
            if (c.getSubtitle().equalsIgnoreCase(countryCode)) {
                return c.getDescription();
            }
        }

        // Return the USA dial code by default if the country code is not found in the list
        return "1";
    }

    /**
     * Delegates to getCountryForNumber and returns that entry's dial code, or null when no entry's
     * dial code equals the normalized number.
     */
    public String getDialCodeForNumber(String number) {
        LocalizedEntry country = getCountryForNumber(number);
        Preconditions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(number), "phone nr is empty");
        return country == null ? null : country.getDescription();
    }

    /**
     * Builds one display string per entry, in allCountries order, so position i in the result
     * corresponds to indexOfCountry's index i.
     */
    public String[] getDisplayNames() {
        ArrayList<String> list = new ArrayList<String>(allCountries.size());

        Preconditions.check(BuildFlags.DEBUG && allCountries != null, "countries is null");
        Preconditions.check(BuildFlags.DEBUG && allCountries.size() != 0,
                "countries size is 0");

        for (LocalizedEntry c : allCountries) {
            Preconditions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(c.getKey())
                    && !TextUtils.isEmpty(c.getName())
                    && !TextUtils.isEmpty(c.getDescription())
                    && !TextUtils.isEmpty(c.getDescription()),
                    "Country object has invalid data");
            // The country_picker_display resource is the format pattern, with the localized name
            // as the first argument and the dial code as the second. String.format uses the
            // default locale.
            list.add(String.format(PingerApplication.getInstance().getString(R.string.country_picker_display), c.getName(), c.getDescription()));
        }

        // The array is sized to the list, so toArray fills it and returns it directly.
        return list.toArray(new String[list.size()]);
    }

    /**
     * Returns the index of the given country in the list of all countries
     *
     * @param countryCode the country to search for
     * @return the index of that country
     */
    public int indexOfCountry(String countryCode) {
        // Counts positions in the sorted allCountries, matching the order of getDisplayNames. The
        // US fallback recurses once into this method, and returns only because an entry with code
        // "US" is present; removing that entry would make the recursion endless.
        int i = 0;
        Preconditions.check(BuildFlags.DEBUG && allCountries != null, "countries is null");
        Preconditions.check(BuildFlags.DEBUG && allCountries.size() != 0,
                "countries size is 0");

        for (LocalizedEntry c : allCountries) {
            Preconditions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(c.getKey())
                        && !TextUtils.isEmpty(c.getName()) && !TextUtils.isEmpty(c.getDescription())
                        && !TextUtils.isEmpty(c.getDescription()), "Country object has invalid data");

            // Case-insensitive match on the code, like getDialCodeForCountry and
            // findCountryByCode.
            if (c.getSubtitle().equalsIgnoreCase(countryCode)) {
                return i;
            }
            i++;
        }

        // Return the index of the USA by default if the country code is not found in the list
        return indexOfCountry("US");
    }

    /**
     * Always returns an entry as long as "US" is in the list: it uses the matching entry when
     * found, otherwise the "US" entry.
     */
    public LocalizedEntry getCountryByCode(String countryCode) {
        Preconditions.check(BuildFlags.DEBUG && allCountries != null, "countries is null");
        Preconditions.check(BuildFlags.DEBUG && allCountries.size() != 0,
                "countries size is 0");
        LocalizedEntry foundCountry = findCountryByCode(countryCode);
        Assertions.check(BuildFlags.DEBUG && foundCountry != null, "Cannot find country by code: " + countryCode);
        // A null from findCountryByCode triggers a second search for "US".
        return foundCountry == null ? findCountryByCode("US") : foundCountry;
    }

    /**
     * Returns the first entry whose code matches ignoring case, or null when none does; it never
     * substitutes a default.
     */
    private LocalizedEntry findCountryByCode(String countryCode) {
        for (LocalizedEntry c : allCountries) {
            if (c.getSubtitle().equalsIgnoreCase(countryCode)) {
                Assertions.check(BuildFlags.DEBUG&& !TextUtils.isEmpty(c.getKey())
                        && !TextUtils.isEmpty(c.getName())
                        && !TextUtils.isEmpty(c.getDescription())
                        && !TextUtils.isEmpty(c.getSubtitle()),
                        "Country object has invalid data");

                return c;

            }
        }
        return null;
    }

    /**
     * Gets a country for the specified number.
     *
     * @param number - The number to get the country for.
     * @return - The country for the number or null if no such country exists.
     */
    public LocalizedEntry getCountryForNumber(String number) {
        // Returns null on null or empty input, before any normalization.
        Preconditions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(number), "number is empty or null");

        if (TextUtils.isEmpty(number)) {
            return null;
        }

        // The normalized number must equal a dial code exactly; a longer number with digits after
        // the code does not match.
        String normalizedCode = PhoneUtils.normalize(number);
        Preconditions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(normalizedCode), "countryCode is empty or null");
        // Works on a fresh copy, so a concurrent rebuild of allCountries does not alter the list
        // being scanned here.
        List<LocalizedEntry> countries = getAllCountries();
        Preconditions.check(BuildFlags.DEBUG && countries != null, "countries is null");
        Preconditions.check(BuildFlags.DEBUG && countries.size() != 0, "countries size is 0");

        // Scans from the end of the sorted list. When several entries share a dial code, the one
        // sorted last is returned. For example, normalized "1" matches many entries, and the match
        // nearest the end wins.
        for (int i = countries.size() - 1; i >= 0; --i) {
            LocalizedEntry c = countries.get(i);
            Preconditions.check(BuildFlags.DEBUG && c != null, "country is null");
            // Unlike the lookups by country code, this compares the dial code with exact equals
            // against the normalized number.
            if (c.getDescription().equals(normalizedCode)) {
                Assertions.check(BuildFlags.DEBUG&& !TextUtils.isEmpty(c.getKey())
                        && !TextUtils.isEmpty(c.getName())
                        && !TextUtils.isEmpty(c.getDescription())
                        && !TextUtils.isEmpty(c.getDescription()),
                        "Country object has invalid data");
                return c;
            }
        }
        return null;

    }

    /**
     * Dispatches on message.what. Any code other than 2088 and 2115 is ignored.
     */
    @Override
    public void onRequestCompleted(Task2 task, Message message) {

        switch (message.what) {
            // Rebuilds the full sorted list. visibleCountries is left as it was.
            case 2088:
                populateCountries();
                break;

            // Error messages leave visibleCountries unchanged. Only a non-error message refilters
            // it from the current allCountries.
            case 2115:
                    messageOk = !MessageCodes.isErrorMessage(message);
                    if (messageOk) {
                        filterVisible();
                    }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a string of 2 - counter bytes. The first byte is offset + 53. Each following byte is
     * the previous one minus encodedBytes[length + 4 + k] minus 2, where k counts from 0. With
     * counter 1 the loop writes one byte and reads no table entry; with counter 0 it writes two
     * bytes and reads one.
     */
    private static String decodeString(int offset,int length, int counter) {
        offset+=53;
        // Result length: 2 when counter is 0, 1 when counter is 1. A counter above 2 would make it
        // negative and the array allocation would throw.
        int limit= 2-counter;
        byte[] resultBytes = new byte[limit];
        byte[] encodedBytes= CountryManager.encodedBytes;
        // Shifts the starting table index by 4, so length 0 reads encodedBytes[4] and length 1
        // reads encodedBytes[5].
        length+=4;
        if(encodedBytes==null) {
            length++;
            offset=(limit-1)-offset-2;
        }
        // A table byte is read only between output bytes, so n output bytes consume n - 1 table
        // entries.
        for (int i = 0; i < limit; i++) {
            resultBytes[i] = (byte) offset;
            if(i!=limit-1) {
                int length3 = length + 1;
                byte byte2 = encodedBytes[length];
                // The int result is cast to byte when stored on the next iteration, so values
                // outside -128 to 127 wrap around.
                offset=offset-byte2-2;
                length=length3;
            }
        }
        // This String constructor takes a high byte, here 0. Each char becomes the byte's unsigned
        // value, 0 to 255, with no charset decoding.
        return new String(resultBytes, 0);
    }
}
