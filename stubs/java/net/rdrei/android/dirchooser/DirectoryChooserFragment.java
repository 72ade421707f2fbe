// Stand-in for DirectoryChooser's DirectoryChooserFragment: a platform dialog that lists the
// folders of the current one (starting at external storage), opens one on a tap (".." goes up),
// creates the configured new folder, and hands the chosen path, or the cancel, to the host
// activity's OnFragmentInteractionListener.
package net.rdrei.android.dirchooser;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DirectoryChooserFragment extends DialogFragment {
    private static final String ARG_CONFIG = "CONFIG";

    public interface OnFragmentInteractionListener {
        void onSelectDirectory(String path);

        void onCancelChooser();
    }

    private final List<File> folders = new ArrayList<>();
    private File current;
    private TextView pathView;
    private ArrayAdapter<String> adapter;

    public static DirectoryChooserFragment newInstance(DirectoryChooserConfig config) {
        DirectoryChooserFragment fragment = new DirectoryChooserFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONFIG, config);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DirectoryChooserConfig config = (DirectoryChooserConfig) getArguments().getSerializable(ARG_CONFIG);
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(context);
        root.addView(pathView);

        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                open(position == 0 ? current.getParentFile() : folders.get(position - 1)));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(240 * context.getResources().getDisplayMetrics().density)));

        EditText newName = new EditText(context);
        newName.setText(config.newDirectoryName);
        newName.setEnabled(config.allowNewDirectoryNameModification);
        root.addView(newName);

        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(context, "New folder", v -> {
            File folder = new File(current, newName.getText().toString());
            if (folder.isDirectory() || folder.mkdirs()) {
                open(folder);
            }
        }));
        buttons.addView(button(context, context.getString(android.R.string.cancel), v -> listener().onCancelChooser()));
        // Select hands on the current folder even when it cannot be written to; DirectoryChooser
        // enables it only for a writable folder unless read-only folders are allowed.
        buttons.addView(button(context, "Select", v -> listener().onSelectDirectory(current.getAbsolutePath())));
        root.addView(buttons);

        // The dialog always starts at external storage; DirectoryChooser starts at the config's
        // initial directory when one is given.
        open(Environment.getExternalStorageDirectory());
        return root;
    }

    private void open(File folder) {
        if (folder == null) {
            return;
        }
        current = folder;
        pathView.setText(folder.getAbsolutePath());
        File[] children = folder.listFiles(File::isDirectory);
        folders.clear();
        if (children != null) {
            Arrays.sort(children);
            folders.addAll(Arrays.asList(children));
        }
        adapter.clear();
        adapter.add("..");
        for (File child : folders) {
            adapter.add(child.getName());
        }
    }

    private OnFragmentInteractionListener listener() {
        return (OnFragmentInteractionListener) getActivity();
    }

    private static Button button(Context context, String text, View.OnClickListener onClick) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(onClick);
        return button;
    }
}
