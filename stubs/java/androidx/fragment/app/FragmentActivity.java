// Stand-in for androidx.fragment's FragmentActivity: hosts the support fragments and hands the
// result of an activity a fragment started back to that fragment.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

public class FragmentActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this);
    private final SparseArray<Fragment> waitingForResult = new SparseArray<>();
    private int lastRequest;

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    /** The fragment's request code goes in the low 16 bits, the waiting fragment's key above them. */
    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        lastRequest = lastRequest % 0x7fff + 1;
        waitingForResult.put(lastRequest, fragment);
        startActivityForResult(intent, (lastRequest << 16) | (requestCode & 0xffff));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = waitingForResult.get(requestCode >>> 16);
        if (fragment == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        waitingForResult.remove(requestCode >>> 16);
        fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
    }
}
