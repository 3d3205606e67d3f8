/*
 * Task holding an event key, a value and ad info. When executed, it sends the event through the
 * event sender's handler, encoding the value with Encoder.encode first.
 */
package app.ads;

class DeferredAction extends Task {
  final String key;
  final String value;
  final AdInfo adInfo;
  final EventSender owner;

  DeferredAction(EventSender owner, final EventSender eventSender, final String key, final String value, AdInfo adInfo) {
    super(eventSender);

    this.owner = owner;
    this.key = key;
    this.value = value;
    this.adInfo = adInfo;
  }

  @Override
  void execute() {
    eventSender.handler.sendEvent(key, Encoder.encode(value), adInfo);
  }
}
