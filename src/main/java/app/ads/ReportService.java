package app.ads;

import com.galvidex.common.net.S2;

/**
 * Carries the S2 part of the request-signing key that ClientSessionInfo.getSignKey reads by
 * reflection (see ClassRegistry). The value here is a placeholder, not the product's key.
 */
@S2(a = "placeholder")
public final class ReportService {
    private ReportService() {
    }
}
