/*
 * Empty package-private base type that AdResponse2 extends; it declares no members.
 */
package app.ads;

class AdBase {

}
