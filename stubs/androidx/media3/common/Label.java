// Stand-in for Media3's androidx.media3.common.Label.
package androidx.media3.common;

import androidx.annotation.Nullable;
import java.util.Objects;

public class Label {
    @Nullable public final String language;
    public final String value;

    public Label(@Nullable String language, String value) {
        this.language = language;
        this.value = value;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof Label)) return false;
        Label other = (Label) o;
        return Objects.equals(language, other.language) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(language, value);
    }
}
