/*
 * An immutable holder for two nullable string-keyed maps, one of header values and one of boolean
 * credential flags, with a two-element list form for the channel.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import util.MessageUtils;

public final class HttpRequestMessage {
  public final Map<String, String> headers;
  public final Map<String, Boolean> credentials;

  public HttpRequestMessage(Map<String, String> headers, Map<String, Boolean> credentials) {
    // Both maps are stored by reference as passed, so later changes by the caller show through,
    // and equals and hashCode follow them.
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
    return MessageUtils.equal(headers, rhs.headers) &&
        MessageUtils.equal(credentials, rhs.credentials);
  }

  @Override
  public int hashCode() {
    int result = HttpRequestMessage.class.hashCode() * 31;
    result = (MessageUtils.hash(headers) + result) * 31;
    return MessageUtils.hash(credentials) + result;
  }

  @Override
  public String toString() {
    return "AndroidHttpRequestMessage("
        + "headers=" + headers
        + ", credentials=" + credentials
        + ")";
  }

  /**
   * The list form sent on the channel: the fields in declaration order.
   */
  public final List<Object> toList() {
    return Arrays.asList(this.headers, this.credentials);
  }

  public static HttpRequestMessage fromList(List<Object> list) {
    // The raw Map casts check only that each slot is a Map. Key and value types are not checked
    // here, so a wrong element type surfaces later on access.
    return new HttpRequestMessage((Map) list.get(0), (Map) list.get(1));
  }
}
