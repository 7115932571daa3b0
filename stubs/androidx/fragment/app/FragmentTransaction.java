// Stand-in for androidx.fragment.app.FragmentTransaction: adds fragments under a tag on commit.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final ArrayList<Fragment> added = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        fragment.tag = tag;
        added.add(fragment);
        return this;
    }

    public int commit() {
        // Adds the fragments at once; an AndroidX commit runs asynchronously.
        manager.fragments.addAll(added);
        return 0;
    }
}
