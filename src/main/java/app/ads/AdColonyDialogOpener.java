/*
 * Runnable that opens an AdColony dialog for the request's current track id, with no confirmation
 * step.
 */
package app.ads;

class AdColonyDialogOpener implements Runnable {

  final AdColonyRewardRequest request;

  AdColonyDialogOpener(AdColonyRewardRequest request) {
    this.request = request;
  }

  @Override
  public void run() {
    new AdColonyDialog(request.getAdColonyTrackId()).withConfirmationDialog(false).show();
  }
}
