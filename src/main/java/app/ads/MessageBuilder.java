package app.ads;

/**
 * Extension to {@link MessageLite} for builders of messages.
 *
 */
public interface MessageBuilder extends Cloneable, MessageLite {
  void writeTo(CodedOutputStream output);
  /** Construct the final immutable message. */
  MessageLite immutableCopy();

  /** Resets builder to empty. */
  MessageBuilder clear();
  /**
   * Clones the Message.
   */
  MessageBuilder copy();

  /**
   * Like mergeFrom, but also takes the registry used to resolve extensions.
   */
  boolean mergeFrom2(CodedInputStream input, ExtensionRegistryLite extensionRegistry);

    boolean mergeFrom(CodedInputStream first);
}
