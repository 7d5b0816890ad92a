/*
 * Two-way transport between Java and Dart. send pushes encoded bytes with an optional reply, and
 * setMessageHandler routes incoming bytes by channel name.
 */
package unnamed;

import java.nio.ByteBuffer;

/** The binary messenger: messages to Dart, and the channels that take Dart's messages. */
public interface BinaryMessenger {
    void send(String channel, ByteBuffer message, BinaryReply reply);

    void setMessageHandler(String channel, MessageChannelBase handler);
}
