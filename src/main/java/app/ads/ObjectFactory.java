/*
 * Factory that returns a new default primary or secondary component on each call.
 */
package app.ads;

class ObjectFactory implements Factory {

    /**
     * Create Primary
     */
    @Override
    public PrimaryComponent createPrimary() { return new DefaultPrimaryComponent(); }

    /**
     * Create Secondary
     */
    @Override
    public SecondaryComponent createSecondary() {
        return new DefaultSecondaryComponent();
    }
}
