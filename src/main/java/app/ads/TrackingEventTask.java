package app.ads;

/**
 * Notifies the request service once the base update task has finished.
 */
class TrackingEventTask extends AddressUpdateTask {

    final TextFreeService owner;

    TrackingEventTask(TextFreeService owner){

        super();
        this.owner = owner;

    }

    @Override
    protected void onPostExecute(Void result) {
        onTaskDone(result);
    }

    /**
     * Runs on the UI thread after the background work completes.
     */
    protected void onTaskDone(Void result) {

        // Notify the request service once the task is done
        RequestService2.getInstance().sendWhat(2155);

    }

}
