package com.example.tvs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.android.protocol.CodecOrMainThreadCheck;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Does the Dart side's part against the engine: sends method calls the way Dart sends them, waits
 * for their replies on the main looper, and receives what the app sends to Dart, answering each
 * message with the answer queued for its channel.
 */
public final class DartSide {
    private final DartExecutor executor;
    private final HashMap<String, ArrayDeque<Object>> answers = new HashMap<>();
    /** The player plugin's own Pigeon codec. */
    @SuppressWarnings("unchecked")
    private static final MessageCodec<Object> PIGEON = (MessageCodec<Object>) new CodecOrMainThreadCheck(8).invoke();
    private final Consumer<String> out;

    public DartSide(DartExecutor executor, Consumer<String> out) {
        this.executor = executor;
        this.out = out;
        executor.dart = (channel, message, reply) -> {
            // Channels under "dev.flutter.pigeon." are decoded with the plugin's codec. Everything
            // else is tried as a method call first, then as a plain message (see decode).
            boolean pigeon = channel.startsWith("dev.flutter.pigeon.");
            Object decoded = pigeon ? PIGEON.decodeMessage(message) : decode(message);
            ArrayDeque<Object> queue = answers.get(channel);
            // Each queued answer serves exactly one message, in order. With no queue or an empty
            // one, poll gives null, and the default answer below is used.
            Object queued = queue == null ? null : queue.poll();
            // NO_REPLY is matched by identity. The reply callback is never invoked, so the app's
            // side keeps waiting, as with a Dart handler that never completes.
            if (queued == NO_REPLY) {
                out.accept("<- " + channel + " " + show(decoded) + " (unanswered)");
                return;
            }
            // Unless the script queued an answer, a Pigeon call gets the empty list that a Dart
            // Pigeon handler of a void method replies with.
            Object answer = queued == null ? (pigeon ? new ArrayList<>() : null)
                    : pigeonValue(queued, decoded instanceof List && !((List<?>) decoded).isEmpty() ? ((List<?>) decoded).get(0) : null);
            out.accept("<- " + channel + " " + show(decoded) + (reply != null ? " (answered " + show(answer) + ")" : ""));
            if (reply != null) {
                // A null answer is still sent, as a null buffer. The codec follows the channel, so
                // a non-Pigeon answer is encoded as a plain message, not a method-call envelope.
                reply.reply(answer == null ? null : (pigeon ? PIGEON : StandardMessageCodec.INSTANCE).encodeMessage(answer));
            }
        };
    }

    /** Queued as an answer, it leaves that message without a reply, as a Dart handler that never completes. */
    public static final Object NO_REPLY = new Object();

    /**
     * Queues the answer to the next message that the app sends on channel: a value as {@link #pigeonValue} takes it,
     * where the string "${request.NAME}" stands for the field NAME of the message answered (its first argument).
     */
    public void answer(String channel, Object value) {
        answers.computeIfAbsent(channel, key -> new ArrayDeque<>()).add(value);
    }

    /** A method call's reply: a result, an error, or not implemented. */
    public static final class Reply {
        public boolean implemented;
        public Object result;
        public FlutterException error;

        @Override
        public String toString() {
            if (!implemented) {
                return "not implemented";
            }
            if (error != null) {
                return "error " + error.code + ": " + error.getMessage() + (error.details != null ? " " + show(error.details) : "");
            }
            return "success " + show(result);
        }
    }

    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // This is a one-element array because the reply lambda can only write through a captured
        // reference.
        boolean[] done = {false};
        ByteBuffer message = StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments));
        executor.handleMessageFromDart(channel, message, envelope -> {
            // A null envelope means no handler took the call. implemented then stays false, which
            // toString shows as "not implemented".
            if (envelope != null) {
                reply.implemented = true;
                try {
                    reply.result = StandardMethodCodec.INSTANCE.decodeEnvelope(envelope);
                } catch (FlutterException e) {
                    // decodeEnvelope throws for an error envelope; the exception keeps its code,
                    // message and details.
                    reply.error = e;
                }
            }
            done[0] = true;
        });
        waitFor(done, channel + " " + method);
        return reply;
    }

    /** Sends a Pigeon call (its argument list) and waits for the reply list. */
    public Object pigeon(String channel, List<?> arguments) {
        Object[] reply = {null};
        boolean[] done = {false};
        executor.handleMessageFromDart(channel, PIGEON.encodeMessage(pigeonValue(arguments)), answer -> {
            // A missing reply is recorded as the string "no handler", so it cannot be mistaken for
            // a decoded reply list.
            reply[0] = answer == null ? "no handler" : PIGEON.decodeMessage(answer);
            done[0] = true;
        });
        waitFor(done, channel);
        return reply[0];
    }

    /**
     * A Pigeon data class or enum given in JSON by its class name: {"AndroidSeekCommand": [fields in
     * wire order]} or {"ContainerFormat": "DASH"}.
     */
    public static Object pigeonValue(Object value) {
        return pigeonValue(value, null);
    }

    /** As pigeonValue(value), with each "${request.NAME}" string replaced by that field of request. */
    private static Object pigeonValue(Object value, Object request) {
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(pigeonValue(item, request));
            }
            return list;
        }
        // A one-entry map whose key names a class in app.android.protocol becomes that class. If
        // no such class exists, it falls through as a plain map, e.g. {"owner": "p"}.
        if (value instanceof Map && ((Map<?, ?>) value).size() == 1) {
            Map.Entry<?, ?> entry = ((Map<?, ?>) value).entrySet().iterator().next();
            try {
                Class<?> type = Class.forName("app.android.protocol." + entry.getKey());
                if (type.isEnum()) {
                    // The enum constant is looked up by name. An unknown name fails inside valueOf
                    // and is rethrown below as "bad NAME".
                    return type.getMethod("valueOf", String.class).invoke(null, entry.getValue());
                }
                // Fields are converted first, so nested data classes and placeholders work.
                // fromList takes them in wire order.
                return type.getMethod("fromList", List.class).invoke(null, pigeonValue(entry.getValue(), request));
            } catch (ClassNotFoundException notAMessage) {
                // a plain map
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("bad " + entry.getKey(), e);
            }
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(entry.getKey(), pigeonValue(entry.getValue(), request));
            }
            return map;
        }
        // matches() tests the whole string, so "${request.id} x" stays text. The public overload
        // passes a null request, so placeholders are kept there too.
        if (value instanceof String && request != null && ((String) value).matches("\\$\\{request\\.\\w+\\}")) {
            // "${request." is 10 characters, and the last one is "}". For example, "${request.id}"
            // gives "id".
            String name = ((String) value).substring(10, ((String) value).length() - 1);
            try {
                // Only public fields are found.
                return request.getClass().getField(name).get(request);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no field " + name + " in " + request, e);
            }
        }
        return value;
    }

    /**
     * Runs the main looper until done. While the call waits, the app's own threads first get half a second of real
     * time (a reply from them moves no clock); then the clock moves in the 10 ms steps of the start's wait line, so
     * that what needs looper time (a load's timeouts, delays and retries) replies too.
     */
    private static void waitFor(boolean[] done, String channel) {
        // Runs what is already posted, so a handler that replies on the main thread finishes
        // without any sleep.
        shadowOf(Looper.getMainLooper()).idle();
        long start = System.currentTimeMillis();
        while (!done[0]) {
            // Ten seconds of wall-clock time overall, then the call fails, naming the channel.
            if (System.currentTimeMillis() > start + 10_000) {
                throw new IllegalStateException("no reply on " + channel);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // After 500 ms, each pass of at least 5 ms also moves the looper clock by 10 ms. Over
            // the remaining 9.5 s that is at most about 1900 passes, or roughly 19 s of looper
            // time.
            if (!done[0] && System.currentTimeMillis() > start + 500) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        }
    }

    private static Object decode(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        try {
            MethodCall call = StandardMethodCodec.INSTANCE.decodeMethodCall(message);
            return call.method + " " + show(call.arguments);
        } catch (RuntimeException notAMethodCall) {
            // decodeMethodCall has consumed bytes, so the buffer is rewound for the fallback to
            // start from the beginning.
            message.rewind();
            return StandardMessageCodec.INSTANCE.decodeMessage(message);
        }
    }

    /** JSON text to maps, lists, strings, numbers, booleans, null and byte arrays ({"base64": "..."}). */
    public static Object parse(String json) {
        try {
            return fromJson(new JSONTokener(json).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad JSON: " + json, e);
        }
    }

    private static Object fromJson(Object value) throws JSONException {
        // The JSON null sentinel becomes a Java null.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // {"base64": "..."} stands for a byte[]
            if (object.length() == 1 && object.opt("base64") instanceof String) {
                return Base64.getDecoder().decode(object.getString("base64"));
            }
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        return value;
    }

    /** A value as JSON-like text; byte arrays show their length and first bytes. */
    public static String show(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            // Quoted, so the string "5" is told apart from the number 5 in the log.
            return JSONObject.quote((String) value);
        }
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            StringBuilder head = new StringBuilder();
            // At most the first 8 bytes, in hex. For example, {1, 2} shows as "<2 bytes 0102>".
            for (int i = 0; i < Math.min(8, bytes.length); i++) {
                head.append(String.format("%02x", bytes[i]));
            }
            return "<" + bytes.length + " bytes " + head + ">";
        }
        if (value instanceof List) {
            StringBuilder text = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                // A length above 1 means an item already follows the opening bracket.
                text.append(text.length() > 1 ? ", " : "").append(show(item));
            }
            return text.append(']').toString();
        }
        if (value instanceof Map) {
            StringBuilder text = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                text.append(text.length() > 1 ? ", " : "").append(show(entry.getKey())).append(": ").append(show(entry.getValue()));
            }
            return text.append('}').toString();
        }
        return String.valueOf(value);
    }
}
