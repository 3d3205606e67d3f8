/*
 * Lazily loads two typefaces from the application's font assets and hands out either the loaded
 * face or a styled variant of it. The font fields are static, so every caller shares one load of
 * each font, and getInstance creates its single instance on first call without locking.
 */
package app.ads;

import android.graphics.Typeface;

import com.galvidex.common.app.PingerApplication;

public class FontCache {
	private static FontCache instance;
	private static Typeface lightFont;
	private static Typeface romanFont;

	public static FontCache getInstance(){
		if (instance == null){
			instance = new FontCache();
		}
		
		return instance;
	}
	
	public Typeface getLightFont(){
		return getLightFont(0);
	}
	
	public Typeface getLightFont(int style){
		if (lightFont == null){
			lightFont = Typeface.createFromAsset(PingerApplication.getInstance().getAssets(),
			                                     "fonts/UniversLTStd-Light.otf");
		}
		
		// Style 0 returns the cached face itself. Any other value, such as Typeface.BOLD, asks
		// Typeface.create for a variant built from the cached face.
		if (style != 0){
			return Typeface.create(lightFont, style);
		}
		else{
			return lightFont;
		}
	}
	
	public Typeface getRomanFont(){
		return getRomanFont(0);
	}
	
	public Typeface getRomanFont(int style){
		if (romanFont == null){
			romanFont = Typeface.createFromAsset(PingerApplication.getInstance().getAssets(),
			                                     "fonts/UniversLTStd-Roman.otf");
		}
		
		if (style != 0){
			return Typeface.create(romanFont, style);
		}
		else{
			return romanFont;
		}
	}
}
