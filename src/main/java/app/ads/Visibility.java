/*
 * Three levels of how much of a view is on screen.
 */
package app.ads;

enum Visibility {
	FullyVisible,
	PartiallyVisible,
	NotVisible
}
