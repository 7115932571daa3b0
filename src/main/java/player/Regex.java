/*
 * Holds a java.util.regex Pattern compiled once from the given string, so an invalid pattern fails
 * at construction. toString returns that pattern's source text.
 */
package player;

import java.io.Serializable;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class Regex implements Serializable {

    public final Pattern nativePattern;

    public Regex(String pattern) {
        Pattern compiled = Pattern.compile(pattern);
        Intrinsics.checkNotNullExpressionValue(compiled, "compile(...)");
        this.nativePattern = compiled;
    }

    @Override
    public final String toString() {
        String pattern = this.nativePattern.toString();
        Intrinsics.checkNotNullExpressionValue(pattern, "toString(...)");
        return pattern;
    }
}
