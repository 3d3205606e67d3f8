/*
 * Where an ad is placed: no position, or one of four corners.
 */
package app.ads;

public enum AdPosition {
	None, Top_Left, Top_Right, Bottom_Left, Bottom_Right
}
