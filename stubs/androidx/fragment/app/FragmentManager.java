// Stand-in for androidx.fragment.app.FragmentManager: the fragments an activity holds, by tag.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentManager {
    final ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * A duplicate tag gives the first added, where the library gives the last.
     */
    public Fragment findFragmentByTag(String tag) {
        for (Fragment fragment : fragments) {
            if (tag != null && tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }
}
