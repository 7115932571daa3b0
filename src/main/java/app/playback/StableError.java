/*
 * Value type for an error described by category, code and message, with equality, hashing and text
 * form all based on those three strings.
 */
package app.playback;

import util.MessageUtils;
import kotlin.jvm.internal.Intrinsics;

public final class StableError {
    public final String category;
    public final String code;
    public final String message;
    public StableError(String category, String code, String message) {
        this.category = category;
        this.code = code;
        this.message = message;
    }
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StableError)) {
            return false;
        }
        StableError stableError = (StableError) other;
        // Intrinsics.areEqual accepts nulls, so equality works even with null fields, comparing in
        // the order category, code, message.
        if (!Intrinsics.areEqual(this.category, stableError.category)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.code, stableError.code)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, stableError.message)) {
            return false;
        }
        return true;
    }
    @Override
    public final int hashCode() {
        // category and message are dereferenced directly, so a null in either throws here even
        // though equals accepts it; code is passed to MessageUtils.combineString.
        int m2 = MessageUtils.combineString(this.category.hashCode() * 31, 31, this.code);
        return this.message.hashCode() + m2;
    }
    @Override
    public final String toString() {
        // The text lists category, code and message in that order after the fixed prefix; the
        // message and closing parenthesis go through MessageUtils.appendAndBuild.
        StringBuilder sb = new StringBuilder("YlStableError(category=");
        sb.append(this.category);
        sb.append(", code=");
        sb.append(this.code);
        sb.append(", message=");
        return MessageUtils.appendAndBuild(sb, this.message, ")");
    }
}
