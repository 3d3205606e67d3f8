// Stand-in for the empty product of NodeFactory (the library NoOpFactory comes from).
package app.ads;

interface Producer {
}
