package app.util;

/** Shared end of a data class's toString: last value and closing text. */
public final class StringBuilderTails {
    private StringBuilderTails() {
    }

    /**
     * Example: with "Foo(a=5, b=", 7 and ")" it returns "Foo(a=5, b=7)".
     */
    public static String finish(StringBuilder builder, long value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
