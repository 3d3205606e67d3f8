/*
 * Package-private abstract base with only an empty package-private constructor.
 */
package app.ads;

abstract class AbstractBase {
    AbstractBase() {}
}
