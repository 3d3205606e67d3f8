// Stand-in for the Google mobile ads SDK's AdSize, under the name the code uses.
package app.ads;

public class AdSizes {

    public static final AdSizes BANNER = new AdSizes();
    public static final AdSizes MEDIUM_RECTANGLE = new AdSizes();
}
