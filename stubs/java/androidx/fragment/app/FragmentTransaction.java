// Stand-in for androidx.fragment's FragmentTransaction: the changes run together on the main
// thread after commit, as the library does.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Runnable> ops = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        ops.add(() -> manager.replace(containerViewId, fragment));
        return this;
    }

    FragmentTransaction add(Fragment fragment) {
        ops.add(() -> manager.add(0, fragment));
        return this;
    }

    FragmentTransaction remove(Fragment fragment) {
        ops.add(() -> manager.remove(fragment));
        return this;
    }

    /** Returns -1: nothing goes on a back stack. */
    public int commit() {
        new Handler(Looper.getMainLooper()).post(() -> ops.forEach(Runnable::run));
        return -1;
    }
}
