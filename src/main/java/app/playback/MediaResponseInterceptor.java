/*
 * OkHttp interceptor with two behaviours chosen by kind. Kind 0 wraps the response body so that
 * every byte read is counted through the owning client. Any other kind reapplies the configured
 * read timeout to the body source and turns statuses 408, 421 and 503 into 599.
 */
package app.playback;

import kotlin.collections.CollectionsKt;
import okio.Timeout;
import okio.Source;
import okio.Okio;
import okio.BufferedSource;
import okhttp3.ResponseBody;
import okhttp3.Response;
import okhttp3.Request;
import okhttp3.Interceptor;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class MediaResponseInterceptor implements Interceptor {

   public final int kind;
   public final MediaHttpClient owner;

   public MediaResponseInterceptor(MediaHttpClient owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Response intercept(Interceptor.Chain chain) throws java.io.IOException {
      switch(kind){
         // The new body reads from a buffered ByteCountingSource over the original body source,
         // and CountingResponseBody pairs the original body with that source.
         case 0 : {
            Response response = chain.proceed(chain.request());

            ResponseBody body = response.body();
            if (body != null) {
               BufferedSource source = body.source();

               BufferedSource counting = Okio.buffer(new ByteCountingSource(owner, source));
               Response.Builder builder = response.newBuilder();
               builder.body(new CountingResponseBody(body,counting));
               return builder.build();
            } else {
               return response;
            }
         }
         // Used for every kind except 0. owner.config is read without a null check, which holds
         // because the client adds this kind only when a configuration was given.
         default: {
            Request request = chain.request();
            Response response = chain.proceed(request);
            ResponseBody body = response.body();
            int code = response.code();
            if (body != null) {
               Source stream = body.source();
               Timeout timeout;
               if (stream != null && (timeout = stream.timeout()) != null) {
                  timeout.timeout(owner.config.readTimeoutMs, TimeUnit.MILLISECONDS);
               }
            }

            // Retryable statuses are remembered on the request tag and reported as 599.
            if (CollectionsKt.listOf(new Integer[]{408, 503, 421}).contains(code)) {
               // Requests without a RetryTag lose the original code. With a tag, a 503 response,
               // for example, leaves statusCode at 503 while the caller sees 599.
               RetryTag tag = RetryTag.class.cast(request.tag(RetryTag.class));
               if (tag != null) {
                  tag.statusCode = code;
               }
               Response.Builder builder = response.newBuilder();
               builder.code(599);
               return builder.build();
            } else {
               return response;
            }
         }
      }
   }
}
