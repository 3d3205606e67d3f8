// Stand-in for the default SecondaryComponent (the library NoOpFactory comes from).
package app.ads;

class DefaultSecondaryComponent implements SecondaryComponent {
}
