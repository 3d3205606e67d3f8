// Stand-in for the SDK's command host that HostCommand is given.
package app.ads;

class CommandHost {
}
