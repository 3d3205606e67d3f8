/*
 * Reads a VelocityTracker's velocity through one implementation chosen by API level when the class
 * loads. From API 11 the pointer id reaches the tracker's per-pointer getters; below that it is
 * ignored and the tracker's no-argument getters are used.
 */
package app.ads;

import android.os.Build;
import android.view.VelocityTracker;

public class VelocityCompat {
	interface VelocityStrategy { 
		float getXVelocity(VelocityTracker velocityTracker, int pointerId);
		float getYVelocity(VelocityTracker velocityTracker, int pointerId);
	}

    static class HoneycombVelocityImpl implements VelocityStrategy {
		@Override
		public float getXVelocity(VelocityTracker velocityTracker, int pointerId) {
			return velocityTracker.getXVelocity(pointerId);
		}

		@Override
		public float getYVelocity(VelocityTracker velocityTracker, int pointerId) {
			return velocityTracker.getYVelocity(pointerId);
		}
	}

    static class LegacyVelocityImpl implements VelocityStrategy { 
		@Override
		public float getXVelocity(VelocityTracker velocityTracker, int pointerId) {
			// pointerId is unused here, so every pointer reports the same value.
			return velocityTracker.getXVelocity();
		}

		@Override
		public float getYVelocity(VelocityTracker velocityTracker, int pointerId) {
			return velocityTracker.getYVelocity();
		}        	
    }

    /**
     * Assigned once in the static block; both public methods delegate to it.
     */
    static VelocityStrategy strategy;

    static {
        int version = Build.VERSION.SDK_INT;
        if (version >= 11) {
        	strategy = new HoneycombVelocityImpl();
        } else {
        	strategy = new LegacyVelocityImpl(); 
        }
    }
    
    public static float getXVelocity(VelocityTracker velocityTracker, int pointerId) {
    	return strategy.getXVelocity(velocityTracker, pointerId);
    }

    public static float getYVelocity(VelocityTracker velocityTracker, int pointerId) {
    	return strategy.getYVelocity(velocityTracker, pointerId);
    }

}
