/*
 * Supplies a ConnectionManager by building a new ClientSessionInfo on every call, with nothing
 * cached.
 */
package provider;

import app.ads.ClientSessionInfo;
import app.ads.ConnectionManager;

public class ProviderFactory {

    public static ConnectionManager create() {
        return new ClientSessionInfo();
    }
}
