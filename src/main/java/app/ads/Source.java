/*
 * Interface for types that expose one string key.
 */
package app.ads;

public interface Source
{
	String getKey();
}
