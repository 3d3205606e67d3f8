/*
 * Immutable pairing of a name with an integer count, set once in the constructor and read through
 * getters.
 */
package app.ads;

public class NameCount {

    private String name;

    private int count;

    public NameCount(String name, int count){
        this.name = name;
        this.count = count;
    }

    public String getName(){
        return name;
    }

    public int getCount(){
        return count;
    }

}
