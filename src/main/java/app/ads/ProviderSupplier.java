/*
 * Supplier that keeps a config source, a registry and a type. Each get returns the registry's
 * adapter for the stored type.
 */
package app.ads;

import java.lang.reflect.Type;

/**
 * Access to an object of the given type.
 */
class ProviderSupplier implements Supplier {

  final ConfigSource configSource;
  final TypeAdapterRegistry converter;
  final Type type;

  ProviderSupplier(ConfigSource configSource, TypeAdapterRegistry converter,
      Type type) {
    this.configSource = configSource;
    this.converter = converter;
    this.type = type;
  }

  @Override
  public Object get() {
    return converter.getAdapter(type);
  }
}
