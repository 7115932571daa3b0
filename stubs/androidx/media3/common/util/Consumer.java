// Stand-in for Media3's androidx.media3.common.util.Consumer.
package androidx.media3.common.util;

public interface Consumer<T> {
    void accept(T t);
}
