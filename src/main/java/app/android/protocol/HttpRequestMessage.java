package app.android.protocol;

import java.util.Map;
import objects.Equality;

/**
 * Header and credential maps for a request. Both are stored as the given references, and either
 * may be null.
 */
public final class HttpRequestMessage {
  public final Map<String, String> headers;
  public final Map<String, Boolean> credentials;

  public HttpRequestMessage(Map<String, String> headers, Map<String, Boolean> credentials) {
    this.headers = headers;
    this.credentials = credentials;
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || !HttpRequestMessage.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    HttpRequestMessage rhs = (HttpRequestMessage) other;
    // The maps are compared by content through Map equality, so the order of entries does not
    // matter.
    return Equality.equal(headers, rhs.headers) &&
        Equality.equal(credentials, rhs.credentials);
  }

  @Override
  public int hashCode() {
    int result = HttpRequestMessage.class.hashCode() * 31;
    result = (Equality.hash(headers) + result) * 31;
    return Equality.hash(credentials) + result;
  }

  @Override
  public String toString() {
    return "AndroidHttpRequestMessage("
        + "headers=" + headers
        + ", credentials=" + credentials
        + ")";
  }
}
