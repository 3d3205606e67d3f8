/*
 * A checked exception for configuration errors, with or without a message.
 */
package app.ads;

public class ConfigException2 extends Exception {
    public ConfigException2(String message) {
        super(message);
    }

    public ConfigException2() {
        super();
    }
}
