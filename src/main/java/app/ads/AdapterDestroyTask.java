/*
 * Runnable that destroys the adapter inside a given wrapper, logging a RemoteException from that
 * destroy call instead of letting it propagate out of run.
 */
package app.ads;

import android.os.RemoteException;

class AdapterDestroyTask implements Runnable {

  final MediationAdapterHolder adapterHolder;
  final MediationAdapterWrapper adapterWrapper;

  AdapterDestroyTask(MediationAdapterHolder mediationAdapterHolder,
                     MediationAdapterWrapper mediationAdapterWrapper) {
    this.adapterHolder = mediationAdapterHolder;
    this.adapterWrapper = mediationAdapterWrapper;
  }

  @Override
  public void run() {
    // A failed remote destroy ends the task quietly once the error is logged.
    try {
      this.adapterWrapper.adapter.destroy();
    } catch (RemoteException e) {
      AdLog.logException("Could not destroy mediation adapter.", e);
    }
  }
}
