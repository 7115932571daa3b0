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
     * Returns the follow-up request for a redirect, or null when the status is not a redirect or
     * has no Location header.
     */
    public Request followRedirect(Response httpResponse, int i) throws HttpStatusException {
        try {
            String header;
            Request httpRequest = httpResponse.request();
            Integer[] numArr = new Integer[6];
            Integer valueOf2 = numArr[0] = 300;
            Integer valueOf3 = numArr[1] = 301;
            Integer valueOf4 = numArr[2] = 302;
            Integer valueOf5 = numArr[3] = 303;
            numArr[4] = 307;
            numArr[5] = 308;
            List list = CollectionsKt.listOf(numArr);
            int i2 = httpResponse.code();
            // Only 300-303, 307 and 308 are followed.
            if (list.contains(Integer.valueOf(i2)) && (header = httpResponse.header("Location")) != null) {
                HttpUrl httpUrl = (HttpUrl) httpRequest.url();
                httpUrl.getClass();
                HttpUrl.Builder newBuilder;
                try {
                    newBuilder = new HttpUrl.Builder();
                    // An unparsable Location yields null and then a protocol error.
                    newBuilder.parse$okhttp(httpUrl, header);
                } catch (IllegalArgumentException unused) {
                    newBuilder = null;
                }
                HttpUrl build = newBuilder != null ? newBuilder.build() : null;
                // Only http and https targets are followed; any other scheme is a protocol error.
                if (build != null && CollectionsKt.listOf(new String[]{"http", "https"}).contains(build.scheme())) {
                    // The attempt count i must stay below the stored limit, so a limit of 5 allows
                    // attempts 0 through 4.
                    if (i >= this.body) {
                        throw new HttpStatusException(i2);
                    }
                    ((RequestConfig) this.codecs).onRedirect((HttpUrl) httpRequest.url(), build);
                    Request.Builder newBuilder2 = httpRequest.newBuilder();
                    newBuilder2.url(build);
                    List list2 = CollectionsKt.listOf(new Integer[]{valueOf2, valueOf3, valueOf4, valueOf5});
                    List list3 = CollectionsKt.listOf(new String[]{"GET", "HEAD"});
                    // 307 and 308 keep the original method and body
                    if (list2.contains(Integer.valueOf(i2)) && !list3.contains((String) httpRequest.method())) {
                        newBuilder2.method("GET", null);
                        newBuilder2.removeHeader("Content-Type");
                        newBuilder2.removeHeader("Content-Length");
                        newBuilder2.removeHeader("Transfer-Encoding");
                    }
                    return newBuilder2.build();
                }
                throw new ProtocolException("Invalid redirect");
            }
            return null;
        } catch (Throwable error) {
            // Checked exceptions are rethrown unchanged without being declared.
            throw sneakyThrow(error);
        }
    }

    /**
     * Software when every codec sharing the given codec's canonical name is software-only,
     * hardware when every one is hardware-only, else unknown.
     */
    public AndroidDecoderType getDecoderType(String str) {
        Iterable iterable = (List) this.codecs;
        // Below API 29 or with no name the type is unknown, because the flags were never read.
        if (this.body >= 29 && str != null) {
            ArrayList arrayList = new ArrayList();
            for (Object next : iterable) {
                CodecDescriptor codecDescriptor = (CodecDescriptor) next;
                // The name can match either a codec's name or its canonical name.
                if (!codecDescriptor.name.equals(str) && !codecDescriptor.canonicalName.equals(str)) {
                    continue;
                }
                arrayList.add(next);
            }
            ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                arrayList2.add(((CodecDescriptor) it2.next()).canonicalName);
            }
            // Every codec sharing a matched canonical name is compared, so aliases count together.
            Set set = CollectionsKt.toSet(arrayList2);
            ArrayList arrayList3 = new ArrayList();
            for (Object next2 : iterable) {
                if (set.contains(((CodecDescriptor) next2).canonicalName)) {
                    arrayList3.add(next2);
                }
            }
            // No match at all gives unknown.
            if (!arrayList3.isEmpty()) {
                Iterator it4 = arrayList3.iterator();
                while (it4.hasNext()) {
                    CodecDescriptor codecDescriptor2 = (CodecDescriptor) it4.next();
                    if (codecDescriptor2.softwareOnly && !codecDescriptor2.hardwareAccelerated) {
                        continue;
                    }
                    Iterator it5 = arrayList3.iterator();
                    while (it5.hasNext()) {
                        CodecDescriptor codecDescriptor3 = (CodecDescriptor) it5.next();
                        if (!codecDescriptor3.hardwareAccelerated || codecDescriptor3.softwareOnly) {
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
        throw (T) thrown;
    }
}
