package app.ads;

/**
 * Names a set of stored default ads: the label they are saved under.
 */
public class AdSpec {
    private final String name;

    public AdSpec(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
