/*
 * Deprecated callback that receives an extension field together with its extension.
 */
package app.ads;

@Deprecated
public interface MessageHandler2 {
  void handle(ExtensionField<?, ?> field,
      Extensions.Extension extension);
}
