/*
 * Implements ListenerHost.Listener without declaring any members of its own.
 */
package app.ads;

final class NoOpListener implements ListenerHost.Listener {
}
