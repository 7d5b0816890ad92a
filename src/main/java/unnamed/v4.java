package unnamed;

import java.nio.ByteBuffer;

/** The binary messenger: messages to Dart, and the channels that take Dart's messages. */
public interface v4 {
    void send(String channel, ByteBuffer message, v1 reply);

    void setMessageHandler(String channel, MessageChannelBase handler);
}
