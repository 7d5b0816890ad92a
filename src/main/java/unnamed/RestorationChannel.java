/*
 * Creates the "flutter/restoration" method channel with the standard codec and attaches a
 * RestorationHandler that points back at this object. The object holds restoration bytes, a
 * pending result and an enabled flag. restorationMessage builds a reply map that always marks
 * restoration as enabled.
 */
package unnamed;

import java.util.HashMap;

public final class RestorationChannel {
  public final MessageChannelBase channel;

  public byte[] data;
  public MethodResult methodCall;
  public boolean enabled;

  public RestorationChannel(final BinaryMessenger binaryMessenger) {
    this.channel = new MessageChannelBase(binaryMessenger, "flutter/restoration", MessageCodec.INSTANCE, null);
    this.enabled = false;
    this.channel.setMethodCallHandler(new RestorationHandler(23, this));
  }

  public static HashMap<String, Object> restorationMessage(byte[] data) {
    final HashMap<String, Object> message = new HashMap<>();
    message.put("enabled", Boolean.TRUE);
    message.put("data", data);
    return message;
  }
}
