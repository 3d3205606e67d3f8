/*
 * Holds references to three app classes whose annotations ClientSessionInfo reads when assembling
 * its key strings.
 */
package app.ads;

import com.galvidex.sideline.gcm.GCMReceiver;

public class ClassRegistry
  {
  protected static final Class<GCMReceiver> gcmReceiverClass = GCMReceiver.class;
  protected static final Class<AppUtils> appUtilsClass = AppUtils.class;
  protected static final Class<ReportService> reportServiceClass = ReportService.class;
  }
