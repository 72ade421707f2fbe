// Stand-in for androidx.fragment's FragmentManager: the fragments of one FragmentActivity, each
// attached to it and, when it has a container, with its view placed in that container.
package androidx.fragment.app;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity activity;
    private final List<Fragment> added = new ArrayList<>();

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The fragment last placed in the container with this id, or null. */
    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).containerId == id) {
                return added.get(i);
            }
        }
        return null;
    }

    void add(int containerId, Fragment fragment) {
        added.add(fragment);
        fragment.containerId = containerId;
        fragment.attach(activity, containerId == 0 ? null : (ViewGroup) activity.findViewById(containerId));
    }

    void remove(Fragment fragment) {
        if (added.remove(fragment)) {
            fragment.detach();
        }
    }

    void replace(int containerId, Fragment fragment) {
        for (Fragment old : new ArrayList<>(added)) {
            if (old.containerId == containerId) {
                remove(old);
            }
        }
        add(containerId, fragment);
    }
}
