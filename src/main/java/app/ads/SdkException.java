/*
 * An unchecked exception that carries only a message.
 */
package app.ads;

@SuppressWarnings("serial")
public class SdkException extends RuntimeException
{
    public SdkException(String message)
        { super(message); }
}
