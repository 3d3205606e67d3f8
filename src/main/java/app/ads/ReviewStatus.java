/*
 * Lists three review states; their declaration order fixes each constant's ordinal.
 */
package app.ads;

public enum ReviewStatus {

    unreviewed,
    reviewed,
    deleted,
}
