// Stand-in for the executor owner that QueueThreadLocal is made for (carries nothing here).
package app.ads;

class ExecutorHolder {
}
