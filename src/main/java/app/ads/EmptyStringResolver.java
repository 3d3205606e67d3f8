/*
 * StringResolver whose resolve returns null for every key.
 */
package app.ads;

@Keep public final class EmptyStringResolver implements StringResolver {
   @Override
   public String resolve(String which) {
      return null;
   }
}
