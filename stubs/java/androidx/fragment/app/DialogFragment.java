// Stand-in for androidx.fragment's DialogFragment: shown as a Dialog holding the fragment's view;
// dismissing or cancelling the dialog removes the fragment.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the fragment's view in a Dialog opened on attach; closing the dialog removes the fragment.
 * show ignores its tag here, unlike the library, which files the fragment under that tag.
 */
public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {
    private FragmentManager manager;
    private Dialog dialog;

    public DialogFragment() {
    }

    public void show(FragmentManager manager, String tag) {
        this.manager = manager;
        manager.beginTransaction().add(this).commit();
    }

    public void dismiss() {
        closeDialog();
        if (manager != null) {
            manager.beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dialog != null) {
            dismiss();
        }
    }

    @Override
    void attach(FragmentActivity host, ViewGroup container) {
        super.attach(host, null);
        dialog = new Dialog(host);
        View view = getViewInternal();
        if (view != null) {
            dialog.setContentView(view);
        }
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    void detach() {
        closeDialog();
        super.detach();
    }

    private void closeDialog() {
        Dialog open = dialog;
        dialog = null;
        if (open != null) {
            open.dismiss();
        }
    }
}
