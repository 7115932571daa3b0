package app.playback;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Kind 0 counts response bytes; any other kind applies the read timeout and rewrites retryable
 * statuses.
 */
public final class MediaResponseInterceptor implements g3.p_2 {

   public final int kind;
   public final MediaHttpClient owner;

   public MediaResponseInterceptor(MediaHttpClient owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final g3.w_2 a(l3.f_2 chain) {
      switch(kind){
         case 0 : {
            g3.w_2 response = chain.b(chain.e);

            g3.y_2 body = response.q;
            if (body != null) {
               t3.i_2 source = body.d();

               ByteCountingSource countingSource = new ByteCountingSource(owner ,source);
               t3.q_2 counting = new t3.q_2(countingSource);
               g3.v_2 builder = response.c();
               // The body is replaced so reads pass through the counter while the rest of the
               // response stays unchanged.
               builder.g = new CountingResponseBody(body,counting);
               return builder.a();
            } else {
               return response;
            }
         }
         default: {
            N.j_2 request = chain.e;
            g3.w_2 response = chain.b(request);
            g3.y_2 body = response.q;
            int code = response.n;
            if (body != null) {
               t3.w_2 stream = body.d();
               t3.y_2 timeout;
               // The per-read timeout is set only when the body's stream exposes a timeout object.
               if (stream != null && (timeout = stream.a()) != null) {
                  long readTimeoutMs = owner.config.readTimeoutMs;
                  TimeUnit unit = TimeUnit.MILLISECONDS;
                  timeout.g(readTimeoutMs);
               }
            }

            // Retryable statuses are remembered on the request tag and reported as 599.
            if (z2.i_2.q0(new Integer[]{408, 503, 421}).contains(code)) {
               // The request tag may be absent; the status is still rewritten even then.
               RetryTag tag = (RetryTag) RetryTag.class.cast(((Map) request.f).get(RetryTag.class));
               if (tag != null) {
                  tag.statusCode = code;
               }
               g3.v_2 builder = response.c();
               // Callers see 599 and recover the real status from the tag.
               builder.c = 599;
               return builder.a();
            } else {
               return response;
            }
         }
      }
   }
}
