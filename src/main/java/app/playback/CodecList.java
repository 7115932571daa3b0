/*
 * Serves two uses through the same two fields. For followRedirect, codecs holds a RequestConfig
 * and body is the redirect limit. For getDecoderType, codecs holds a list of CodecDescriptor and
 * body is the API level, as set by CodecListLoader. Errors raised while building a redirect leave
 * through sneakyThrow unwrapped.
 */
package app.playback;

import app.android.protocol.AndroidDecoderType;
import okhttp3.Request;
import kotlin.collections.CollectionsKt;
import okhttp3.HttpUrl;
import okhttp3.Response;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class CodecList {
    public Object codecs;
    public int body;

    /**
     * Returns the next request for a redirect response, or null when the code is not a redirect or
     * there is no Location header; i is the number of redirects already followed.
     */
    public Request followRedirect(Response httpResponse, int i) throws HttpStatusException {
        try {
            String header;
            Request httpRequest = httpResponse.request();
            Integer[] numArr = new Integer[6];
            Integer multipleChoices = numArr[0] = 300;
            Integer movedPermanently = numArr[1] = 301;
            Integer movedTemporarily = numArr[2] = 302;
            Integer seeOther = numArr[3] = 303;
            numArr[4] = 307;
            numArr[5] = 308;
            List list = CollectionsKt.listOf(numArr);
            int code = httpResponse.code();
            if (list.contains(Integer.valueOf(code)) && (header = httpResponse.header("Location")) != null) {
                HttpUrl httpUrl = (HttpUrl) httpRequest.url();
                httpUrl.getClass();
                HttpUrl.Builder newBuilder;
                try {
                    newBuilder = new HttpUrl.Builder();
                    // Resolves Location against the request URL, so a relative value such as
                    // "/next" keeps the original host; an unparseable value leaves the builder
                    // null and ends in "Invalid redirect".
                    newBuilder.parse$okhttp(httpUrl, header);
                } catch (IllegalArgumentException unused) {
                    newBuilder = null;
                }
                HttpUrl build = newBuilder != null ? newBuilder.build() : null;
                // A resolved URL with any scheme other than http or https is refused with
                // ProtocolException.
                if (build != null && CollectionsKt.listOf(new String[]{"http", "https"}).contains(build.scheme())) {
                    // With body 5, the call with i = 5 throws HttpStatusException carrying the
                    // redirect code instead of following it.
                    if (i >= this.body) {
                        throw new HttpStatusException(code);
                    }
                    ((RequestConfig) this.codecs).onRedirect((HttpUrl) httpRequest.url(), build);
                    Request.Builder requestBuilder = httpRequest.newBuilder();
                    requestBuilder.url(build);
                    List methodChangingCodes = CollectionsKt.listOf(new Integer[]{multipleChoices, movedPermanently, movedTemporarily, seeOther});
                    List getOrHead = CollectionsKt.listOf(new String[]{"GET", "HEAD"});
                    // 307 and 308 keep the original method and body
                    if (methodChangingCodes.contains(Integer.valueOf(code)) && !getOrHead.contains((String) httpRequest.method())) {
                        // A POST answered with 303 becomes a bodiless GET, so the headers that
                        // described the old body are dropped with it.
                        requestBuilder.method("GET", null);
                        requestBuilder.removeHeader("Content-Type");
                        requestBuilder.removeHeader("Content-Length");
                        requestBuilder.removeHeader("Transfer-Encoding");
                    }
                    return requestBuilder.build();
                }
                throw new ProtocolException("Invalid redirect");
            }
            return null;
        } catch (Throwable error) {
            // Checked exceptions such as ProtocolException escape as they are, although the method
            // declares only HttpStatusException.
            throw sneakyThrow(error);
        }
    }

    /**
     * Software when every codec sharing the given codec's canonical name is software-only,
     * hardware when every one is hardware-only, else unknown.
     */
    public AndroidDecoderType getDecoderType(String str) {
        // Here codecs must be a list of CodecDescriptor, or the loop fails on the cast.
        Iterable iterable = (List) this.codecs;
        // Below API 29 or for a null name the result is UNKNOWN.
        if (this.body >= 29 && str != null) {
            ArrayList arrayList = new ArrayList();
            for (Object next : iterable) {
                CodecDescriptor codecDescriptor = (CodecDescriptor) next;
                // A codec matches when the argument equals either its name or its canonical name.
                if (!codecDescriptor.name.equals(str) && !codecDescriptor.canonicalName.equals(str)) {
                    continue;
                }
                arrayList.add(next);
            }
            ArrayList canonicalNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
            Iterator matchIterator = arrayList.iterator();
            while (matchIterator.hasNext()) {
                canonicalNames.add(((CodecDescriptor) matchIterator.next()).canonicalName);
            }
            // The matches' canonical names select every descriptor sharing one of them, including
            // aliases not named in the call.
            Set set = CollectionsKt.toSet(canonicalNames);
            ArrayList aliases = new ArrayList();
            for (Object next : iterable) {
                if (set.contains(((CodecDescriptor) next).canonicalName)) {
                    aliases.add(next);
                }
            }
            // No match at all leaves aliases empty and falls through to UNKNOWN.
            if (!aliases.isEmpty()) {
                Iterator codecIterator = aliases.iterator();
                while (codecIterator.hasNext()) {
                    CodecDescriptor codec = (CodecDescriptor) codecIterator.next();
                    // Example: aliases A (hardware, not software-only) and B (software-only, not
                    // hardware). A is not purely software, so the inner loop runs, finds B and
                    // returns UNKNOWN. If every alias is purely software, the outer loop skips
                    // them all and returns SOFTWARE.
                    if (codec.softwareOnly && !codec.hardwareAccelerated) {
                        continue;
                    }
                    Iterator aliasIterator = aliases.iterator();
                    while (aliasIterator.hasNext()) {
                        CodecDescriptor alias = (CodecDescriptor) aliasIterator.next();
                        if (!alias.hardwareAccelerated || alias.softwareOnly) {
                            return AndroidDecoderType.UNKNOWN;
                        }
                    }
                    return AndroidDecoderType.HARDWARE;
                }
                return AndroidDecoderType.SOFTWARE;
            }
        }
        return AndroidDecoderType.UNKNOWN;
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked generic cast is not verified at run time, so the original throwable
        // propagates; the return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
