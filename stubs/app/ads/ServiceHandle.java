// Stand-in for the mobile-ads SDK's service handle that ServiceConfig keeps.
package app.ads;

class ServiceHandle {
}
