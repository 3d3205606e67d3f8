// Stand-in for Gson's object constructor (supplier of a value), under the name the code uses.
package app.ads;

interface Supplier {

    Object get();
}
