package app.playback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import kotlin.Triple;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The bytes of an HTTP source for the native demuxer, read through a MediaHttpClient. Kind 1 is a
 * plain resource read at any position with Range requests; kind 0 is an HLS media playlist whose
 * segments are read one after another as a single stream (a master playlist is followed to its
 * first variant, and a live playlist is reloaded for new segments until it ends).
 */
public final class HttpStream {
    public final String url;
    public final MediaHttpClient client;
    public final RequestConfig requestConfig;
    public final int kind;
    /** Total length of a plain resource, -1 while unknown or for HLS. */
    public long length = -1L;
    public long position;
    public Response response;
    public InputStream body;
    /**
     * Volatile so that a cancel from another thread, which takes no lock, is seen by the reading
     * thread.
     */
    public volatile boolean cancelled;
    // HLS state
    public HttpUrl playlistUrl;
    public final ArrayDeque<HttpUrl> pendingSegments = new ArrayDeque<>();
    public final Set<String> seenSegments = new HashSet<>();
    public boolean playlistEnded;

    public HttpStream(String url, MediaHttpClient client, RequestConfig requestConfig, int kind) {
        this.url = url;
        this.client = client;
        this.requestConfig = requestConfig;
        this.kind = kind;
    }

    public final boolean isSeekable() {
        return kind == 1;
    }

    /** Reads up to len bytes at the current position; -1 at the end of the stream. */
    public final synchronized int read(byte[] buffer, int offset, int len) throws IOException {
        // For HLS, the end of one segment's body moves on to the next segment. For a plain
        // resource it ends the stream.
        while (true) {
            checkCancelled();
            if (body == null && !open()) {
                return -1;
            }
            int read = body.read(buffer, offset, len);
            if (read >= 0) {
                position += read;
                return read;
            }
            // The exhausted response is closed before the next one is opened.
            closeResponse();
            if (kind == 1) {
                return -1;
            }
        }
    }

    /** Moves a plain stream to position; the next read re-requests from there. */
    public final synchronized void seek(long target) throws IOException {
        if (kind != 1) {
            throw new IOException("HLS stream is not seekable");
        }
        // Seeking to the current position keeps the open response. Any other target closes it, so
        // the next read asks for a Range from there.
        if (target != position) {
            closeResponse();
            position = target;
        }
    }

    /**
     * This method is not synchronized, so it can run while a read holds the lock. Aborting the
     * calls ends a read that is blocked on the network.
     */
    public final void cancel() {
        cancelled = true;
        client.cancelAll();
    }

    /**
     * After close, every read throws "Canceled".
     */
    public final synchronized void close() {
        cancelled = true;
        closeResponse();
        client.shutdown();
    }

    private void checkCancelled() throws IOException {
        if (cancelled) {
            throw new IOException("Canceled");
        }
    }

    private void closeResponse() {
        // The fields are cleared before close, so a failing close leaves no stale body behind.
        Response current = this.response;
        this.response = null;
        this.body = null;
        if (current != null) {
            current.close();
        }
    }

    /** Opens the next response to read; false at the end of the stream. */
    private boolean open() throws IOException {
        if (kind == 1) {
            // With a known length of 1000, a read at position 1000 ends without a request.
            if (length >= 0 && position >= length) {
                return false;
            }
            Request.Builder builder = new Request.Builder().url(HttpUrl.get(url));
            // A read from 0 requests the whole resource.
            if (position > 0) {
                builder.header("Range", "bytes=" + position + "-");
            }
            Response opened = fetch(builder.build());
            // A resume must answer 206. A 200 carries the body from byte 0, which would not match
            // position.
            if (position > 0 && opened.code() != 206) {
                opened.close();
                throw new HttpStatusException(opened.code());
            }
            // The third element of the parsed Content-Range is taken as the total length.
            Triple range = MediaHttpClient.parseContentRange(client, opened);
            ResponseBody openedBody = opened.body();
            if (range != null) {
                length = ((Number) range.getThird()).longValue();
            } else if (openedBody != null && openedBody.contentLength() >= 0) {
                length = openedBody.contentLength();
            }
            return attach(opened);
        }
        HttpUrl segment = nextSegment();
        if (segment == null) {
            return false;
        }
        return attach(fetch(new Request.Builder().url(segment).build()));
    }

    private boolean attach(Response opened) throws IOException {
        ResponseBody openedBody = opened.body();
        // A response without a body is closed before failing, so its connection is released.
        if (openedBody == null) {
            opened.close();
            throw new IOException("Missing response body");
        }
        this.response = opened;
        this.body = openedBody.byteStream();
        return true;
    }

    private Response fetch(Request request) throws IOException {
        // The call blocks on the calling thread while the stream's lock is held.
        Response opened = client.newCall(request).execute();
        // A response that is not 2xx is closed before the throw, so its connection is released.
        if (!opened.isSuccessful()) {
            int code = opened.code();
            opened.close();
            throw new HttpStatusException(code);
        }
        return opened;
    }

    /** The next HLS segment, reloading a live playlist once its known segments are read. */
    private HttpUrl nextSegment() throws IOException {
        // The first segment request loads the playlist.
        if (playlistUrl == null) {
            playlistUrl = HttpUrl.get(url);
            loadPlaylist();
        }
        // A live playlist is reloaded every second until new segments appear or ENDLIST arrives.
        // Cancellation is checked on every pass.
        while (pendingSegments.isEmpty() && !playlistEnded) {
            checkCancelled();
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("Playlist reload interrupted");
            }
            loadPlaylist();
        }
        // This is null only when the queue is empty and the playlist has ended, which ends the
        // stream.
        return pendingSegments.poll();
    }

    private void loadPlaylist() throws IOException {
        String text;
        // The response is closed as soon as the playlist text is read.
        try (Response opened = fetch(new Request.Builder().url(playlistUrl).build())) {
            text = opened.body().string();
        }
        // Lines may end in CRLF or LF.
        String[] lines = text.split("\r?\n");
        boolean nextIsVariant = false;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            // The next URI line is a variant playlist, not a segment.
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                nextIsVariant = true;
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                // After ENDLIST, no reloads happen once the queue drains.
                playlistEnded = true;
            } else if (!line.startsWith("#")) {
                // Relative entries are resolved against the current playlist URL.
                HttpUrl resolved = playlistUrl.resolve(line);
                if (resolved == null) {
                    throw new IOException("Malformed playlist entry");
                }
                if (nextIsVariant) {
                    // A master playlist: its first variant is the media playlist.
                    playlistUrl = resolved;
                    // Only the first variant is followed; the rest of the master playlist is
                    // ignored.
                    pendingSegments.clear();
                    loadPlaylist();
                    return;
                }
                // Segment URLs are remembered across reloads, so a reload that lists old segments
                // again queues only the new ones.
                if (seenSegments.add(resolved.toString())) {
                    pendingSegments.add(resolved);
                }
            }
        }
    }
}
