/*
 * NodeFactory that ignores its number arguments: each nested-structure request yields another
 * fresh NoOpFactory at any depth, and createEmpty returns a new ObjectFactory.
 */
package app.ads;

class NoOpFactory implements NodeFactory {
    @Override
    public NodeFactory createRepeated(int target) {
        return new NoOpFactory();
    }

    @Override
    public NodeFactory createGroup(int number) {
        return new NoOpFactory();
    }

    @Override
    public NodeFactory createMap(int fieldNumber) {
        return new NoOpFactory();
    }

    @Override
    public NodeFactory createMessage(int fieldNumber) {
        return new NoOpFactory();
    }

    @Override
    public Producer createEmpty() {
        return new ObjectFactory();
    }
}
