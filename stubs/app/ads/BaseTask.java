// Stand-in for the crash-reporting SDK's background task base, under the name the code uses.
package app.ads;

abstract class BaseTask implements Runnable {
}
