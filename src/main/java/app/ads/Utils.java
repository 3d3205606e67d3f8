/*
 * Static helpers for the package: checking whether a package is installed, hashing a setting,
 * random ids, the clock in seconds, fixed-point decimal text, and reading a whole file into a
 * string after a header. Countdown and Stopwatch measure seconds from System.currentTimeMillis and
 * print themselves with two decimals. loadFile shares one static byte buffer and one builder among
 * all callers and holds the buffer's lock while it uses them.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.jirbo.adcolony.ADC;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

class Utils
{
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////


    static boolean isInstalled( String package_name )
    {
        // Any exception, such as an unknown package or a null activity from ActivityHolder, is
        // reported as not installed.
        try
        {
            Activity act = ActivityHolder.get();
            Application app = act.getApplication();
            PackageManager pm = app.getPackageManager();
            pm.getApplicationInfo(package_name,0);
        }
        catch( Exception e )
        { return false; }

        return true;
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    static String readSetting( String value )
    {
        // Returns Sha1Hasher.sha1 of the value, or null if that call throws.
        try { return Sha1Hasher.sha1(value); }
        catch (Exception e) { return null; }
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    
    
    static String randomId()
        { return UUID.randomUUID().toString(); }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    
    
    static double nowSeconds()
        { return System.currentTimeMillis() / 1000.0; }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    
    
    static String formatDecimal( double value, int places )
    {
        StringBuilder b = new StringBuilder();
        appendDecimal(value,places,b);
        return b.toString();
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////


    static void appendDecimal( double value, int places, StringBuilder b )
    {
        // NaN and infinities are appended as Java prints them, with no rounding.
        if(Double.isNaN(value) || Double.isInfinite(value))
        {
            b.append(value);
            return;
        }

        // The sign is written first, so the digit logic below only ever sees a non-negative value.
        if (value < 0)
        {
            value = -value;
            b.append('-');
        }

        if (places == 0)
            b.append(Math.round(value));
        else
        {
            long scale = (long)Math.pow(10,places);
            // For example, 3.05 with places 2 gives scale 100 and int_value 305, so the whole part
            // is 305/100 = 3 and the remainder 5 becomes the fraction.
            long int_value = Math.round(scale*value);
            b.append(int_value / scale);
            b.append('.');
            int_value %= scale;

            // A zero remainder is written as that many zeros, so 2.0 with places 3 gives "2.000".
            if (int_value == 0)
            {
                for (int i = 0; i < places; i++)
                    b.append('0');
            }
            else
            {
                // leading zeros of the fractional part
                long digits = int_value * 10;
                // Pads the fraction out to places digits: for remainder 5 and scale 1000, digits
                // goes 50 and then 500, both under 1000, so two zeros are added and the fraction
                // reads "005".
                while (digits < scale)
                {
                    b.append('0');
                    digits *= 10;
                }

                b.append(int_value);
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////


    static byte[] buffer = new byte[1024];
    static StringBuilder sb = new StringBuilder();


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////


    static String loadFile( String file_name, String header )
    {
        if( file_name == null )
            return "";

        try
        {
            F.info.append("Loading ").print(file_name);
            FileInputStream s = new FileInputStream(file_name);
            try
            {
            // Locks the shared buffer so that two loads cannot mix their output in the shared
            // builder sb.
            synchronized(buffer)
            {
                sb.setLength(0);
                sb.append(header);

                int count = s.read(buffer,0,buffer.length);
                while( count != -1 )
                {
                    // Each byte becomes one char with a value from 0 to 255, with no character
                    // decoding.
                    for(int i=0; i<count; i++)
                        sb.append((char)(buffer[i] & 0xFF));
                    count = s.read(buffer,0,buffer.length);
                }
                s.close();
                return sb.toString();
            }
            }
            finally
            { s.close(); }
        }
        catch (IOException e)
        {
            // Any IOException, a missing file included, is logged and gives an empty string, the
            // same result as a null name.
            F.error.append("Unable to load ").print(file_name);
            return "";
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////


    static String packageName()
        { return ADC.activity().getPackageName(); }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////


    static class Countdown
    {
        Countdown( double duration_seconds )
            { setDuration(duration_seconds); }
        void setDuration( double duration_seconds )
            { expires_at = (System.currentTimeMillis()/1000.0)+duration_seconds; }
        boolean isExpired()
            { return remaining() == 0.0; }
        double remaining()
        {
            double now = System.currentTimeMillis()/1000.0;
            double r = expires_at - now;
            // Clamps to 0.0 once the time has passed, which is what lets isExpired test for
            // exactly 0.0.
            if (r <= 0)
                return 0.0;
            return r;
        }
        @Override
        public String toString()
            { return formatDecimal(remaining(),2); }

        /**
         * This millisecond value is set before the constructor body runs, and setDuration then
         * replaces it with a time in seconds.
         */
        double expires_at = System.currentTimeMillis();
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    
    
    static class Stopwatch
    {
        void restart()
            { start_time = System.currentTimeMillis(); }
        /**
         * Timing starts at construction, and restart moves the start to the current time.
         */
        long start_time = System.currentTimeMillis();
        double elapsedSeconds()
            { return (System.currentTimeMillis()-start_time)/1000.0; }
        @Override
        public String toString()
            { return formatDecimal(elapsedSeconds(),2); }
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
}
