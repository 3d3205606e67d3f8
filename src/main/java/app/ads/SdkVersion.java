/*
 * Maps the device API level to a named Android release and compares it against a required minimum.
 */
package app.ads;

import android.os.Build;

enum SdkVersion {
    BASE(1),
    BASE_1_1(2),
    CUPCAKE(3),
    DONUT(4),
    ECLAIR(5),
    ECLAIR_0_1(6),
    ECLAIR_MR1(7),
    FROYO(8),
    GINGERBREAD(9),
    GINGERBREAD_MR1(10),
    HONEYCOMB(11),
    HONEYCOMB_MR1(12),
    HONEYCOMB_MR2(13),
    ICECREAM_SANDWICH(14),
    ICECREAM_SANDWICH_MR1(15),
    JELLYBEAN(16),
    JELLYBEAN_MR1(17),
    JELLYBEAN_MR2(18),
    KITKAT(19),
    CUR_DEV(10000);
    
    /**
     * Resolved once, when the enum is first loaded.
     */
    static SdkVersion current = fromApiLevel(Build.VERSION.SDK_INT);
    
    int apiLevel;
    
    static SdkVersion fromApiLevel( int apiLevel ) {
    	for ( SdkVersion version : SdkVersion.values() ) {
    		if ( version.getApiLevel() == apiLevel ) {
    			return version;
    		}
    	}
    	// Any unlisted level lands here; for example API 21 gives CUR_DEV, level 10000.
    	return CUR_DEV;
    }
    
    SdkVersion( int apiLevel ) {
    	this.apiLevel = apiLevel;
    }
    
    int getApiLevel() { return apiLevel; }

    /**
     * Because unknown levels become 10000, a device newer than the listed releases passes every
     * check, such as isAtLeast(KITKAT).
     */
    static boolean isAtLeast( SdkVersion version ) {
    	return ( current.getApiLevel() >= version.getApiLevel() );
    }
}
