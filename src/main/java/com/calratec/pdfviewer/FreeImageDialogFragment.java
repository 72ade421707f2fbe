/*
 * Lets the user pick an image from the gallery or take one with any installed camera app, then
 * hands the decoded Bitmap to a listener. As soon as the fragment is attached, it creates a new
 * JPEG file in the app's external DCIM files folder, exposes it as a FileProvider Uri, and
 * launches a chooser. The chooser's base is a gallery pick intent, and every camera intent is told
 * to write to that Uri. onActivityResult decodes either the Uri the result carries or, failing
 * that, the camera output Uri. It shows a toast when no Bitmap results.
 */
package com.calratec.pdfviewer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FreeImageDialogFragment extends DialogFragment {

    public interface FreeImageListener {
        void imageCaptured(Bitmap bitmap);
    }

    /**
     * Request code for the chooser launch; onActivityResult ignores results that carry any other
     * code.
     */
    private final int IMAGE_REQUEST = 1888;
    /**
     * Set in onAttach and read in onActivityResult as the fallback source when the result Intent
     * has no Uri.
     */
    Uri cameraOutputUri;
    private ContentResolver contentResolver;
    private FreeImageListener imageListener;

    public FreeImageDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Each attach names a new file by the current time in milliseconds, for example
     * 1700000000000.jpg. The chooser is started here, before super.onAttach.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        contentResolver = context.getContentResolver();
        File cameraOutputFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), System.currentTimeMillis() + ".jpg");
        // getUriForFile throws if this authority, or a path covering the DCIM files folder, is not
        // declared for a FileProvider in the manifest.
        cameraOutputUri = FileProvider.getUriForFile(context, "com.elnonor.digisignapp.fileprovider", cameraOutputFile);

        // Never null here, because getPickIntent always adds the gallery intent before its
        // empty-list check.
        Intent chooserIntent = getPickIntent(cameraOutputUri);
        startActivityForResult(chooserIntent, IMAGE_REQUEST);
        super.onAttach(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        // A cancelled or failed result skips decoding entirely, so no toast is shown.
        if (requestCode == IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {

            try {
                // ImageDecoder exists only from API 28, so older devices use the MediaStore
                // getBitmap call.
                if (Build.VERSION.SDK_INT < 28) {
                    // A result Intent carries the picked gallery Uri. Without that Uri, the image
                    // is read from the file the camera intents were told to write to.
                    if (data != null && data.getData() != null) {
                        Uri selectedImage = data.getData();
                        bitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedImage);
                    } else
                        bitmap = MediaStore.Images.Media.getBitmap(contentResolver, cameraOutputUri);
                } else {
                    final ImageDecoder.Source source;
                    if (data != null && data.getData() != null) {
                        source = ImageDecoder.createSource(contentResolver, data.getData());
                    } else {
                        source = ImageDecoder.createSource(contentResolver, cameraOutputUri);
                    }

                    bitmap = ImageDecoder.decodeBitmap(source);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (bitmap == null) {
                Toast.makeText(getContext(), "Image cannot be taken", Toast.LENGTH_LONG).show();
            } else {
                // Requires setImageListener to have been called before a successful result
                // arrives.
                imageListener.imageCaptured(bitmap);
            }
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        dialog.dismiss();
    }

    /**
     * The first list entry becomes the chooser target and the rest go in as extra initial intents.
     * With two camera apps, for example, the list holds 3 entries: the gallery pick is removed as
     * the base and the 2 camera intents become extras.
     */
    private Intent getPickIntent(Uri output) {
        List<Intent> allIntents = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        allIntents.add(pickIntent);

        setCameraIntents(allIntents, output);

        if (allIntents.isEmpty()) {
            return null;
        }

        Intent mainIntent = Intent.createChooser(allIntents.remove(0), null);

        if (!allIntents.isEmpty()) {
            mainIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[0]));
        }
        return mainIntent;
    }

    /**
     * Adds one explicit copy of the capture intent per activity that resolves
     * ACTION_IMAGE_CAPTURE. If there is no activity, or no host Activity, nothing is added.
     */
    private void setCameraIntents(List<Intent> cameraIntents, Uri output) {
        if (getActivity() == null) {
            return;
        }

        final Intent captureIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getActivity().getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(
                captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName,
                    res.activityInfo.name));
            intent.setPackage(packageName);
            // Directs the captured image into the shared output file, which onActivityResult reads
            // when the result Intent carries no Uri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.putExtra("android.intent.extra.RETURN_RESULT", true);
            cameraIntents.add(intent);
        }
    }

    /**
     * Stores the title in the arguments bundle under the key "title".
     */
    public static FreeImageDialogFragment newInstance(String title) {
        FreeImageDialogFragment frag = new FreeImageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    public void setImageListener(FreeImageListener imageListener) {
        this.imageListener = imageListener;
    }
}
