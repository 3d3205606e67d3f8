// Stand-in for a component that Factory makes (the library NoOpFactory comes from).
package app.ads;

interface SecondaryComponent {
}
