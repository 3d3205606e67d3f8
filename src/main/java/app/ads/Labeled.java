/*
 * Contract for objects with a string label, which DefaultAdRepository compares with an AdSpec
 * name.
 */
package app.ads;

public interface Labeled {
    String getLabel();
}
