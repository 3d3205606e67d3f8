// Stand-in for a factory of parse-tree nodes of the library NoOpFactory comes from.
package app.ads;

interface NodeFactory {

    NodeFactory createRepeated(int target);

    NodeFactory createGroup(int number);

    NodeFactory createMap(int fieldNumber);

    NodeFactory createMessage(int fieldNumber);

    Producer createEmpty();
}
