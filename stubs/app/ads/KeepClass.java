// Stand-in for the Google mobile ads SDK's keep-this-class annotation, under the name the code
// uses.
package app.ads;

public @interface KeepClass {
}
