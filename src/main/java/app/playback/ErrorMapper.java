/*
 * Turns a throwable into a FailureDescription by flattening its cause chain into a list and
 * applying a fixed priority of rules. A usable HTTP status is noted first; then an explicit
 * PlayerException or PlayerIOException kind wins, then cancellation, malformed responses, the HTTP
 * status itself, and finally JDK network and memory errors matched by type. fromHttpStatus builds
 * the HTTP-specific description with a per-status message and retry flag, and describe reuses it
 * both for raw statuses and for the access-denied kind. Each rule scans the whole list, so
 * priority comes from rule order, not from where a cause sits.
 */
package app.playback;

import androidx.media3.datasource.HttpDataSource;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import javax.net.ssl.SSLException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;

/** Maps throwables and HTTP status codes to {@link FailureDescription}s. */
public abstract class ErrorMapper {
  /** Generic kinds that are skipped in favour of a more specific lease failure. */
  public static final Set retryableKinds;

  static {
    // NETWORK_ERROR, PLATFORM_FAILURE and INTERNAL: describe passes over PlayerExceptions of these
    // kinds when looking for one that names the failure precisely, and only its last fallback step
    // reads them back.
    ErrorKind[] kinds = new ErrorKind[3];
    ErrorKind platformFailure = ErrorKind.PLATFORM_FAILURE;
    ErrorKind internal = ErrorKind.INTERNAL;
    kinds[0] = ErrorKind.NETWORK_ERROR;
    kinds[1] = platformFailure;
    kinds[2] = internal;
    retryableKinds = SetsKt.setOf(kinds);
  }

  /**
   * Never returns null; with an empty cause list every rule finds nothing and the result is
   * INTERNAL with no HTTP status.
   */
  public static FailureDescription describe(Throwable error) {
    Intrinsics.checkNotNullParameter(error, "error");
    List causes = SequencesKt.toList(CauseChainWalkerKt.causeChain(error));
    Iterator iterator = causes.iterator();
    Integer httpStatus;
    // First cause that carries an HTTP status in the 100..599 range.
    do {
      if (!iterator.hasNext()) {
        httpStatus = null;
        break;
      }
      Throwable cause = (Throwable) iterator.next();
      if (cause instanceof HttpStatusException) {
        httpStatus = ((HttpStatusException) cause).status;
      } else if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
        httpStatus = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
      } else if (cause instanceof ResponseException) {
        httpStatus = ((ResponseException) cause).status;
      } else {
        httpStatus = null;
      }
      // An in-range status leaves the loop through continue, whose condition then sees a non-null
      // value; e.g. the list [IOException, HttpStatusException 404] yields 404, while a status of
      // 700 is cleared and the search moves on.
      if (httpStatus != null) {
        int value = httpStatus.intValue();
        if (100 <= value && value < 600) {
          continue;
        }
      }
      httpStatus = null;
    } while (httpStatus == null);
    ArrayList leaseFailures = new ArrayList<>();
    for (Object cause : causes) {
      if (cause instanceof PlayerException) {
        leaseFailures.add(cause);
      }
    }
    int size = leaseFailures.size();
    int index = 0;
    Object match;
    PlayerException candidate;
    // Picks the first PlayerException whose kind is not in retryableKinds; a null kind also stops
    // the loop, since the set does not contain null, and then the PlayerIOException lookup below
    // decides.
    do {
      if (index >= size) {
        match = null;
        break;
      }
      match = leaseFailures.get(index);
      index++;
      candidate = (PlayerException) match;
    } while (retryableKinds.contains(candidate.kind));
    PlayerException specific = (PlayerException) match;
    ErrorKind kind;
    // Without a specific kind, the first PlayerIOException's kind is used; if there is none, kind
    // stays null and the later rules decide.
    if (specific == null || (kind = specific.kind) == null) {
      ArrayList codecFailures = new ArrayList<>();
      for (Object cause : causes) {
        if (cause instanceof PlayerIOException) {
          codecFailures.add(cause);
        }
      }
      PlayerIOException codecFailure = (PlayerIOException) CollectionsKt.firstOrNull(codecFailures);
      if (codecFailure != null) {
        kind = codecFailure.kind;
      } else {
        kind = null;
      }
    }
    if (kind != null) {
      // ACCESS_DENIED is rewritten into the full 403 description, so it carries code
      // network.http_forbidden, an HTTP 403 message and status 403, and is not retryable.
      if (kind == ErrorKind.ACCESS_DENIED) {
        return fromHttpStatus(403);
      }
      // Mask 22 leaves bit 8 clear (22 = 16 + 4 + 2), so any in-range HTTP status found above
      // stays on the result; mask 30 sets bit 8 and drops it.
      return new FailureDescription(kind, httpStatus, 22);
    }
    if (!causes.isEmpty()) {
      for (Throwable cause : (List<Throwable>) causes) {
        // A CancellationException or LoadCancelledException anywhere in the list reports
        // LOAD_CANCELLED, ahead of any HTTP status.
        if (!(cause instanceof CancellationException) && !(cause instanceof LoadCancelledException)) {
          continue;
        }
        return new FailureDescription(ErrorKind.LOAD_CANCELLED, null, 30);
      }
    }
    if (!causes.isEmpty()) {
      Iterator causeIterator = causes.iterator();
      while (causeIterator.hasNext()) {
        // Any ResponseException makes the result INVALID_RESPONSE, keeping whatever HTTP status
        // the first loop found, before the raw status alone is considered.
        if ((Throwable) causeIterator.next() instanceof ResponseException) {
          return new FailureDescription(ErrorKind.INVALID_RESPONSE, httpStatus, 22);
        }
      }
    }
    if (httpStatus != null) {
      return fromHttpStatus(httpStatus);
    }
    ErrorKind networkKind;
    // Type checks run most specific first: UnknownHostException, SSLException,
    // SocketTimeoutException, ConnectException and FileNotFoundException are all IOExceptions, and
    // ConnectException is also a SocketException, so moving the IOException or SocketException
    // check earlier would hide the specific kinds.
    classified: {
      dnsCheck: {
        if (!causes.isEmpty()) {
          Iterator causeIterator = causes.iterator();
          do {
            if (!causeIterator.hasNext()) {
              break dnsCheck;
            }
          } while (!((Throwable) causeIterator.next() instanceof UnknownHostException));
          networkKind = ErrorKind.DNS_FAILURE;
          break classified;
        }
      }
      tlsCheck: {
        if (!causes.isEmpty()) {
          Iterator causeIterator = causes.iterator();
          do {
            if (!causeIterator.hasNext()) {
              break tlsCheck;
            }
          } while (!((Throwable) causeIterator.next() instanceof SSLException));
          networkKind = ErrorKind.TLS_FAILURE;
          break classified;
        }
      }
      transportCheck: {
        if (!causes.isEmpty()) {
          Iterator causeIterator = causes.iterator();
          do {
            if (!causeIterator.hasNext()) {
              break transportCheck;
            }
          } while (!((Throwable) causeIterator.next() instanceof TransportException));
          networkKind = ErrorKind.TRANSPORT_FAILURE;
          break classified;
        }
      }
      timeoutCheck: {
        if (!causes.isEmpty()) {
          Iterator causeIterator = causes.iterator();
          do {
            if (!causeIterator.hasNext()) {
              break timeoutCheck;
            }
          } while (!((Throwable) causeIterator.next() instanceof SocketTimeoutException));
          networkKind = ErrorKind.TIMEOUT;
          break classified;
        }
      }
      connectCheck: {
        if (!causes.isEmpty()) {
          Iterator causeIterator = causes.iterator();
          do {
            if (!causeIterator.hasNext()) {
              break connectCheck;
            }
          } while (!((Throwable) causeIterator.next() instanceof ConnectException));
          networkKind = ErrorKind.CONNECT_FAILURE;
          break classified;
        }
      }
      // Any SocketException reaching here is not a ConnectException, which already matched above;
      // it or an EOFException reports CONNECTION_LOST.
      if (!causes.isEmpty()) {
        for (Throwable cause : (List<Throwable>) causes) {
          if (!(cause instanceof SocketException) && !(cause instanceof EOFException)) {
            continue;
          }
          networkKind = ErrorKind.CONNECTION_LOST;
          break classified;
        }
      }
      missingCheck: {
        if (!causes.isEmpty()) {
          Iterator causeIterator = causes.iterator();
          do {
            if (!causeIterator.hasNext()) {
              break missingCheck;
            }
          } while (!((Throwable) causeIterator.next() instanceof FileNotFoundException));
          networkKind = ErrorKind.SOURCE_MISSING;
          break classified;
        }
      }
      ioCheck: {
        if (!causes.isEmpty()) {
          Iterator causeIterator = causes.iterator();
          do {
            if (!causeIterator.hasNext()) {
              break ioCheck;
            }
          } while (!((Throwable) causeIterator.next() instanceof IOException));
          networkKind = ErrorKind.NETWORK_ERROR;
          break classified;
        }
      }
      memoryCheck: {
        if (!causes.isEmpty()) {
          Iterator causeIterator = causes.iterator();
          do {
            if (!causeIterator.hasNext()) {
              break memoryCheck;
            }
          } while (!((Throwable) causeIterator.next() instanceof OutOfMemoryError));
          networkKind = ErrorKind.RESOURCE_EXHAUSTED;
          break classified;
        }
      }
      // Last resort: the first PlayerException's kind, which by this point is either one of
      // retryableKinds or null, and null becomes INTERNAL.
      ArrayList remainingLeaseFailures = new ArrayList<>();
      for (Object cause : causes) {
        if (cause instanceof PlayerException) {
          remainingLeaseFailures.add(cause);
        }
      }
      PlayerException lastLeaseFailure = (PlayerException) CollectionsKt.firstOrNull(remainingLeaseFailures);
      if (lastLeaseFailure == null || (networkKind = lastLeaseFailure.kind) == null) {
        networkKind = ErrorKind.INTERNAL;
      }
    }
    // The status is null here, and mask 30 would drop one anyway.
    return new FailureDescription(networkKind, null, 30);
  }

  /**
   * Only 100..599 gets an HTTP-specific description; e.g. 503 gives NETWORK_ERROR, code
   * network.http_status.503, a message starting HTTP 503 with the upstream-unavailable text,
   * status 503 and retryable true, while 404 has the same shape but is not retryable.
   */
  public static FailureDescription fromHttpStatus(int status) {
    ErrorKind kind = ErrorKind.NETWORK_ERROR;
    if (100 <= status && status < 600) {
      // Branches are tested in order, so exact codes win over the 5xx range; any other 1xx, 2xx or
      // 4xx code gets the generic text.
      String detail = status == 401 ? "The media server requires authentication. Check access credentials."
          : status == 403
          ? "The media server refused the request. Check access credentials and request configuration."
          : status == 404 ? "The requested media resource was not found."
          : status == 408 ? "The media server timed out waiting for the request."
          : status == 410 ? "The requested media resource is no longer available."
          : status == 416 ? "The media server rejected the requested byte range."
          : status == 429 ? "Too many requests. Wait before retrying."
          : 500 <= status && status < 600
          ? "The upstream media service is unavailable or failed to complete the request."
          : 300 <= status && status < 400 ? "The media redirect could not be followed."
          : "The media server returned an unexpected HTTP response.";
      return new FailureDescription(status == 403 ? ErrorKind.ACCESS_DENIED : kind,
          status == 403 ? "network.http_forbidden" : "network.http_status." + status,
          "HTTP " + status + ": " + detail,
          Integer.valueOf(status),
          CollectionsKt.listOf(new Integer[]{Integer.valueOf(408), Integer.valueOf(429), Integer.valueOf(500),
              Integer.valueOf(502), Integer.valueOf(503), Integer.valueOf(504)}).contains(Integer.valueOf(status)));
    }
    // Out-of-range input such as 0 or 700 falls back to NETWORK_ERROR's own code, message and
    // retry flag, with no status.
    return new FailureDescription(kind, null, 30);
  }
}
