// Stand-in for the default PrimaryComponent (the library NoOpFactory comes from).
package app.ads;

class DefaultPrimaryComponent implements PrimaryComponent {
}
