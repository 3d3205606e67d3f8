/*
 * Supplies client identity and signing values to the OAuth connection layer through a lazily
 * created singleton. Client id and version come from the running application. The client key is
 * read from and written to the account holder's API host setting. The secret hash and each sign
 * key are built from three parts: a string resource, a native call hash, and the string returned
 * by an annotation's "a" method, read by reflection from a ClassRegistry class. Any failure while
 * building them is rethrown unchecked.
 */
package app.ads;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.sideline.R;
import com.galvidex.voice.client.PTAPICallAsync;

import java.lang.annotation.Annotation;

public class ClientSessionInfo extends OAuthConnectionManager
  {
  private static ClientSessionInfo instance;

  /**
   * Synchronized, so concurrent first calls create only one instance.
   */
  public static synchronized ClientSessionInfo getInstance()
    {
    if (instance == null)
      {
      instance = new ClientSessionInfo();
      }
    return instance;
    }

  /**
   * The client is identified by the app's package name.
   */
  @Override
  public String getClientId()
    {
    return PingerApplication.getInstance().getPackageName();
    }

  public String getClientVersion()
    {
    return PingerApplication.getInstance().getVersionName();
    }

  @Override
  public String getClientKey()
    {
    // setClientKey writes the same setting, so a key that is set is read back here.
    return AccountManagerHolder.getInstance4().getApiHost();
    }

  @Override
  public void setClientKey(String s)
    {
    AccountManagerHolder.getInstance4().setApiHost(s);
    }

  @Override
  public String getClientSecret()
    {
    return "1.0";
    }

  /**
   * Built from a string resource, a native call hash and the value of an annotation read by reflection.
   */
  @SuppressWarnings("unchecked")
  public String getSecretHash()
    {
    try
      {
      StringBuilder builder = new StringBuilder()
          .append(PingerApplication.getInstance().getString(R.string.call_hash_41))
          .append(PTAPICallAsync.getCallHash("10"));
      Annotation annotation = ClassRegistry.gcmReceiverClass.getAnnotation((Class<? extends Annotation>) Class.forName("com.galvidex.common.net.S7"));
      String value;
      try
        {
        value = (String) Class.forName("com.galvidex.common.net.S7").getMethod("a", (Class<?>[]) null).invoke(annotation, (Object[]) null);
        }
      catch(Throwable e)
        {
        // A failure thrown inside the invoked method arrives wrapped, so its cause is rethrown
        // instead of the wrapper.
        throw e.getCause();
        }
      return builder.append(value).toString();
      }
    catch(Throwable e)
      {
      // sneakyThrow lets a checked throwable leave a method that declares none. Its return type
      // lets the call be written after throw.
      throw sneakyThrow(e);
      }
    }

  @Override
  @SuppressWarnings("unchecked")
  public String getSignKey(int keyId) throws Throwable
    {
    // Key id 11 uses its own resource, hash argument and annotation; every other id shares the
    // second set.
    if(keyId == 11)
      {
      StringBuilder builder = new StringBuilder()
          .append(PingerApplication.getInstance().getString(R.string.call_hash_76))
          .append(PTAPICallAsync.getCallHash("20"));
      Annotation annotation = ClassRegistry.appUtilsClass.getAnnotation((Class<? extends Annotation>) Class.forName("com.galvidex.common.net.S9"));
      String value;
      try
        {
        value = (String) Class.forName("com.galvidex.common.net.S9").getMethod("a", (Class<?>[]) null).invoke(annotation, (Object[]) null);
        }
      catch(Throwable e)
        {
        throw e.getCause();
        }
      return builder.append(value).toString();
      }
    else
      {
      StringBuilder builder = new StringBuilder()
          .append(PingerApplication.getInstance().getString(R.string.call_hash_52))
          .append(PTAPICallAsync.getCallHash("30"));
      Annotation annotation = ClassRegistry.reportServiceClass.getAnnotation((Class<? extends Annotation>) Class.forName("com.galvidex.common.net.S2"));
      String value;
      try
        {
        value = (String) Class.forName("com.galvidex.common.net.S2").getMethod("a", (Class<?>[]) null).invoke(annotation, (Object[]) null);
        }
      catch(Throwable e)
        {
        throw e.getCause();
        }
      return builder.append(value).toString();
      }
    }

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
    // The cast to T is erased at runtime, so the original throwable is thrown unchanged.
    throw (T) thrown;
    }
  }
