/*
 * Holds the on-screen position and size of a resized ad and where its close button sits inside it.
 * The bridge sends the close position as a number, which ClosePosition turns into an enum. Size
 * and close position are fixed at construction, while the screen coordinates can be moved later
 * through the setters. The two offset methods give the button's top-left corner relative to the
 * ad's top-left corner.
 */
package app.ads;

/**
 * Where an MRAID resize puts the ad (screen position and size) and its 50 x 50 close button.
 */
public class CloseButtonPlacement {

    /**
     * The MRAID customClosePosition values, in the order the bridge numbers them.
     */
    public enum ClosePosition {
        TOP_LEFT, TOP_RIGHT, CENTER, BOTTOM_LEFT, BOTTOM_RIGHT, TOP_CENTER, BOTTOM_CENTER;

        /**
         * An unknown number gives the MRAID default, top-right.
         */
        public static ClosePosition parseValue(int value) {
            // Out-of-range numbers such as -1 or 7 give TOP_RIGHT, and 3 gives BOTTOM_LEFT.
            return value >= 0 && value < values().length ? values()[value] : TOP_RIGHT;
        }
    }

    /**
     * Both offsets subtract this side length so the button ends inside the ad; an ad narrower or
     * shorter than 50 gets a negative offset.
     */
    private static final int CLOSE_SIZE = 50;

    private final int width;
    private final int height;
    private final ClosePosition closePosition;
    private final boolean allowOffScreen;
    private int screenX;
    private int screenY;

    public CloseButtonPlacement(int viewId, int width, int height, ClosePosition closePosition,
                                boolean allowOffScreen, int screenX, int screenY) {
        this.width = width;
        this.height = height;
        this.closePosition = closePosition;
        this.allowOffScreen = allowOffScreen;
        this.screenX = screenX;
        this.screenY = screenY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isAllowOffScreen() {
        return allowOffScreen;
    }

    public int getScreenX() {
        return screenX;
    }

    public void setScreenX(int screenX) {
        this.screenX = screenX;
    }

    public int getScreenY() {
        return screenY;
    }

    public void setScreenY(int screenY) {
        this.screenY = screenY;
    }

    /**
     * With width 320, the left positions give 0, the three centered ones give (320-50)/2 = 135,
     * and TOP_RIGHT and BOTTOM_RIGHT fall to the default and give 270.
     */
    public int getOffsetCloseX() {
        switch (closePosition) {
            case TOP_LEFT:
            case BOTTOM_LEFT:
                return 0;
            case CENTER:
            case TOP_CENTER:
            case BOTTOM_CENTER:
                return (width - CLOSE_SIZE) / 2;
            default:
                return width - CLOSE_SIZE;
        }
    }

    /**
     * With height 250, the top row gives 0, CENTER gives 100 and the bottom row gives 200;
     * TOP_CENTER and BOTTOM_CENTER are centered only horizontally.
     */
    public int getOffsetCloseY() {
        switch (closePosition) {
            case TOP_LEFT:
            case TOP_RIGHT:
            case TOP_CENTER:
                return 0;
            case CENTER:
                return (height - CLOSE_SIZE) / 2;
            default:
                return height - CLOSE_SIZE;
        }
    }
}
