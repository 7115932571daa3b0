// Stand-in for the Flutter embedding's io.flutter.embedding.engine.dart.DartExecutor: the engine's
// BinaryMessenger. Messages from the platform go to the Dart side (here whatever drives the app in
// Dart's place, set as dart); messages from the Dart side reach the handler set for their channel.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final ConcurrentHashMap<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    /** The Dart side: receives every platform message by channel, with the reply to answer it. */
    public volatile DartMessageHandler dart;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        rewound(message);
        DartMessageHandler receiver = dart;
        // With no Dart side set, the callback gets a null reply at once; Flutter's executor passes
        // the message to the engine through FlutterJNI.
        if (receiver == null) {
            if (callback != null) {
                callback.reply(null);
            }
            return;
        }
        receiver.onMessage(channel, message, callback == null ? null : reply -> callback.reply(rewound(reply)));
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Delivers a message sent from the Dart side; with no handler on the channel the reply is empty. */
    public void handleMessageFromDart(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
            return;
        }
        handler.onMessage(rewound(message), reply2 -> reply.reply(rewound(reply2)));
    }

    /** A message is read from its start on the receiving side. */
    private static ByteBuffer rewound(ByteBuffer message) {
        if (message != null) {
            message.rewind();
        }
        return message;
    }

    public interface DartMessageHandler {
        void onMessage(String channel, ByteBuffer message, BinaryReply reply);
    }
}
