// Stand-in for the component factory that ObjectFactory implements (the library NoOpFactory comes
// from); it is what NoOpFactory hands out as its empty product.
package app.ads;

interface Factory extends Producer {

    PrimaryComponent createPrimary();

    SecondaryComponent createSecondary();
}
