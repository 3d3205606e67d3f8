/*
 * A NamedObject that carries only a name and adds no behavior of its own.
 */
package app.ads;

public final class ConfigException extends NamedObject {
    public ConfigException(String name) {
        super(name);
    }
}
