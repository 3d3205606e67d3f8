package app.ads;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Stores a message field lazily, either as a parsed MessageLite or as the
 * source it is parsed from on first access.
 */
class LazyField {
  /**
   * The value of this field, once parsed or set. Parsing is guarded by the
   * lock on {@code this}.
   */
  private volatile MessageLite value;

  /**
   * The source from which {@code value} may be lazily parsed.
   */
  private SizeSource source;

  /**
   * The registry that {@code source} is parsed with.
   */
  private ExtensionRegistryLite extensionRegistry;
  /** Instance whose parser reads {@code source}. */
  private MessageLite parser;

  /** Gets the val of this field */
  public MessageLite getValue2() {
    ensureParsed();
    return value;
  }

  /** Sets the val of this field */
  public MessageLite setValue2(MessageLite newValue) {
    // Clearing source keeps a later ensureParsed from replacing this value with a parse of the old
    // bytes.
    MessageLite previous = value;
    value = newValue;
    source = null;
    hasValue = true;
    return previous;
  }

  public int getSerializedSize() {
    // A directly set value is measured itself; otherwise the size comes from the unparsed source.
    if (hasValue) {
      return value.getSerializedSize();
    }
    return source.size();
  }

  /**
   * Hash, equality and text all go by the parsed message, so each forces a parse first.
   */
  @Override
  public int hashCode() {
    ensureParsed();
    return value.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    ensureParsed();
    return value.equals(obj);
  }

  @Override
  public String toString() {
    ensureParsed();
    return value.toString();
  }

  /** Set once a value has been assigned directly. */
  private volatile boolean hasValue;

  /**
   * Double-checked locking: the volatile read skips the lock once set; the recheck inside stops
   * two threads parsing the same source.
   */
  private void ensureParsed() {
    if (value != null) {
      return;
    }
    synchronized (this) {
      if (value != null) {
        return;
      }
      try {
        if (source != null) {
          value = parser.getParserForType().parsePartialFrom(source,
            extensionRegistry);
        }
      } catch (IOException e) {
        // Do nothing.
      }
    }
  }

  static class LazyIterator<K> implements Iterator {
    private Iterator<Map.Entry<K, Object>> entries;

    public LazyIterator(Iterator<Map.Entry<K, Object>> iterator) {
      entries = iterator;
    }

    public boolean hasNext() {
      return entries.hasNext();
    }

    /**
     * Entries holding a LazyField are wrapped so callers see the parsed message; others pass
     * through unchanged.
     */
    public Map.Entry<K, Object> nextEntry() {
      Map.Entry<K, Object> entrySuper = entries.next();
      if (entrySuper.getValue() instanceof LazyField) {
        Map.Entry<K, LazyField> entry = (Map.Entry)entrySuper;
        return new LazyEntry(entry);
      }
      return entrySuper;
    }

    public void remove() {
      entries.remove();
    }

    @Override
    public Object next() {
      return nextEntry();
    }

  }

  static class LazyEntry<K> implements Map.Entry<K, Object> {
    private Map.Entry<K, LazyField> entry;

    private LazyEntry(Map.Entry<K, LazyField> entry) {
      this.entry = entry;
    }

    public K getKey() {
      return entry.getKey();
    }

    public Object getValue() {
      LazyField field = entry.getValue();
      if (field == null) {
        return null;
      }
      return field.getValue2();
    }

    /**
     * Writes go into the underlying LazyField, which returns its previous value.
     */
    public Object setValue(Object value) {
      if (!(value instanceof MessageLite)) {
        throw new IllegalArgumentException(
          "LazyField now only used for MessageSet, "
            + "and the value of MessageSet must be an instance of MessageLite");
      }
      return entry.getValue().setValue2((MessageLite) value);
    }

  }
}
