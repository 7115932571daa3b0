// Stand-in for androidx.fragment.app.Fragment (served only as an .aar, not from Maven Central).
package androidx.fragment.app;

public class Fragment {
    String tag;

    public final String getTag() {
        return tag;
    }
}
