package app.util;

/** Shared start of a data class's toString: prefix, first value, next field's label. */
public final class StringBuilderFactory {
    private StringBuilderFactory() {
    }

    /**
     * Example: start("Foo(a=", 5, ", b=") gives a builder holding "Foo(a=5, b=".
     */
    public static StringBuilder start(String prefix, long value, String next) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(value);
        builder.append(next);
        return builder;
    }
}
