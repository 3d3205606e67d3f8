package app.ads;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * State is static and shared by all callers; every method synchronizes on the class.
 */
public class KeyguardHelper {

    private static KeyguardManager keyguardManager = null;
    private static KeyguardManager.KeyguardLock keyguardLock = null;

    /**
     * Only the first context is used; later calls keep the existing manager.
     */
    public static synchronized void initManager(Context ctx) {
        if (keyguardManager == null) {
        	keyguardManager = (KeyguardManager) ctx.getSystemService(android.content.Context.KEYGUARD_SERVICE);
       	}
    }
    
    /**
     * Disables the key guard screen if it is currently shown and no lock is held yet; otherwise keeps any held lock.
     * 
     * @param ctx
     *            - context to use to init key guard manager
     * 
     */
    public static synchronized void disableKeyguard(Context ctx) {
        initManager(ctx);
        if (keyguardLock == null && keyguardManager.inKeyguardRestrictedInputMode()) {
            keyguardLock = keyguardManager.newKeyguardLock("exampleapp");
            keyguardLock.disableKeyguard();
        }
    }

    /**
     * Reenables the key guard screen if a lock is held, then releases the lock.
     * 
     */
    public static synchronized void reenableKeyguard() {
        // No-op when the manager was never initialized or no lock is held.
        if (keyguardManager != null) {
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
                keyguardLock = null; 
            }
        }
    }
    
    /**
     * Helper method to determine if keyguard is locked
     * @return true if keyguard is locked
     */
	public static synchronized boolean isKeyguardLocked(Context context) {
	    // Initializes on demand, so this works before disableKeyguard is ever called.
	    if (keyguardManager == null) {
	    	initManager(context);
	    }
		return keyguardManager.inKeyguardRestrictedInputMode();
	}
}
