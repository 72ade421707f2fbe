/*
 * Caches server-generated PDFs per template in a pdf-cache folder under the app's internal files
 * directory. Each file is named templateId_updatedAtMillis.pdf, so the name alone records which
 * template version it holds. A request with a model looks for a cached file whose timestamp equals
 * the model's updatedAt. On a miss, it deletes that template's cached files and asks the server to
 * generate the PDF, using settings from PdfViewerConfiguration, and writes the bytes to a new
 * file. Results and errors reach the caller through a CalratecServiceListener, and all callers
 * share one instance obtained from getInstance.
 */
package com.calratec.pdfviewer.cache;

import android.app.Activity;
import android.util.Log;

import com.calratec.pdfviewer.configuration.PdfViewerConfiguration;
import com.calratec.server.services.ServerCall;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.signing.model.PdfDataModel;
import com.calratec.signing.model.PdfFillModel;
import com.calratec.signing.model.PdfTemplateModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PdfCacheManager {
    private static PdfCacheManager instance;
    private static String cacheFolder = "pdf-cache";
    /**
     * pdfFile and stream belong to the most recent download: they are assigned inside the download
     * callback and read by its finally block and its success call.
     */
    private File pdfFile;
    private FileOutputStream stream;

    /**
     * Overload that takes only an id: it first loads the template model from the server and then
     * continues with the model overload. A lookup failure goes straight to the listener.
     */
    public void getCachedPdf(String templateId, Activity activity, CalratecServiceListener<File> listener) {
        ServerCall.getTemplate(templateId, new CalratecServiceListener<PdfTemplateModel>() {
            @Override
            public void onSuccess(PdfTemplateModel templateModel) {
                getCachedPdf(templateModel, activity, listener);
            }

            @Override
            public void onFailure(Exception exception) {
                listener.onFailure(exception);
            }
        });
    }

    public void getCachedPdf(PdfTemplateModel templateModel, Activity activity, CalratecServiceListener<File> listener) {
        String templateId = templateModel.getId();
        // Date.equals compares millisecond values, which is what the cache check relies on when
        // matching against the millis parsed from file names.
        Date updatedAt = new Date(templateModel.getUpdatedAt().getTime());
        PdfCacheFile pdfCacheFile = getUpToDateCacheFile(templateId, updatedAt, activity);
        if(pdfCacheFile != null) {
            listener.onSuccess(pdfCacheFile.pdfFile);
        } else {
            downloadUpToDatePdf(templateId, updatedAt, activity, listener);
        }
    }

    private void downloadUpToDatePdf(String templateId, Date updatedAt, Activity activity, CalratecServiceListener<File> listener) {
        fetchPdf(templateId, new CalratecServiceListener<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                try {
                    String name = generateFilename(templateId, updatedAt);
                    pdfFile = new File(getParentFolder(activity), name);
                    // If the file already exists, createNewFile returns false, and the
                    // FileOutputStream below truncates it anyway.
                    pdfFile.createNewFile();

                    stream = new FileOutputStream(pdfFile);
                    // On a write failure the partly written file is deleted and the listener gets
                    // onFailure and returns early, while finally still closes the stream.
                    stream.write(data);
                } catch (IOException exception) {
                    pdfFile.delete();
                    listener.onFailure(exception);
                    return;
                } finally {
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (IOException exception) {
                        Log.d("PdfCacheManager", exception.getMessage());
                    }
                }

                // Reached only when the write succeeded, because the catch block returns after
                // reporting the failure.
                listener.onSuccess(pdfFile);
            }

            @Override
            public void onFailure(Exception exception) {
                listener.onFailure(exception);
            }
        });
    }

    /**
     * Returns the first file whose timestamp matches; otherwise it clears the template's files.
     * For example, with abc_1000.pdf cached and updatedAt 2000, nothing matches, abc_1000.pdf is
     * deleted, null is returned, and the download then writes abc_2000.pdf.
     */
    private PdfCacheFile getUpToDateCacheFile(String templateId, Date updatedAt, Activity activity) {
        List<PdfCacheFile> cacheFileList = getCachedFiles(templateId, activity);
        for(PdfCacheFile pdfCacheFile: cacheFileList) {
            if(updatedAt.equals(pdfCacheFile.updatedAt)) {
                return pdfCacheFile;
            }
        }

        // Clean cache for older versions of the same file
        cleanCachedFiles(templateId, activity);
        return null;
    }

    private void cleanCachedFiles(String templateId, Activity activity) {
        List<PdfCacheFile> cacheFileList = getCachedFiles(templateId, activity);
        for(PdfCacheFile cacheFile: cacheFileList) {
            if(cacheFile.pdfFile != null && cacheFile.pdfFile.exists()) {
                cacheFile.pdfFile.delete();
            }
        }
    }

    /**
     * Keeps only entries whose parsed id equals templateId exactly.
     */
    private List<PdfCacheFile> getCachedFiles(String templateId, Activity activity) {
        List<PdfCacheFile> pdfCacheFileList = getCachedFiles(activity);
        List<PdfCacheFile> templateCacheFileList = new ArrayList<>();
        for(PdfCacheFile pdfCacheFile: pdfCacheFileList) {
            if(pdfCacheFile.templateId.equals(templateId)) {
                templateCacheFileList.add(pdfCacheFile);
            }
        }
        return templateCacheFileList;
    }

    private List<PdfCacheFile> getCachedFiles(Activity activity) {
        File internalStorage = getParentFolder(activity);
        File[] pdfFiles = internalStorage.listFiles(new FilenameFilter() {
            // Accept Filename in the templateId_updatedAt.pdf format
            @Override
            public boolean accept(File dir, String name) {
                return isPdfNameValid(new File(dir, name));
            }
        });

        // listFiles returns null when the folder cannot be listed, for example on an I/O error. An
        // empty list then means a cache miss.
        if(pdfFiles == null) {
            return new ArrayList<>();
        }

        List<PdfCacheFile> pdfCacheFileList = new ArrayList<>(pdfFiles.length);
        for(File pdfFile: pdfFiles) {
            // Names are parsed a second time here, after the filter; every accepted name parses to
            // a non-null entry.
            pdfCacheFileList.add(getPdfFileCache(pdfFile));
        }

        return pdfCacheFileList;
    }

    private boolean isPdfNameValid(File pdfFile) {
        return getPdfFileCache(pdfFile) != null;
    }

    /**
     * Returns null for any name outside the format. The regex removes every ".pdf" occurrence, and
     * splitting on "_" must give exactly two parts. Thus abc_1000.pdf becomes id abc with Date
     * 1000, while a_b_1000.pdf gives 3 parts and is rejected. abc_.pdf gives 1 part, since split
     * drops trailing empty strings. _1000.pdf fails the empty-id check, and a non-numeric
     * timestamp fails parseLong.
     */
    private PdfCacheFile getPdfFileCache(File pdfFile) {
        String name = pdfFile.getName();

        if(!name.endsWith(".pdf")) {
            return null;
        }

        String[] nameParts = name.replaceAll("\\.pdf","").split("_");
        if(nameParts.length != 2) {
            return null;
        }

        if((nameParts[0] == null) || nameParts[0].isEmpty()) {
            return null;
        }

        try {
            Date updatedAt = new Date(Long.parseLong(nameParts[1]));
            return new PdfCacheFile(nameParts[0], updatedAt, pdfFile);
        }catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates the folder on first use so that listing and writing find it.
     */
    private File getParentFolder(Activity activity) {
        File parentFolder = new File(activity.getFilesDir(), cacheFolder);
        if(!parentFolder.exists()) {
            parentFolder.mkdirs();
        }

        return parentFolder;
    }

    /**
     * Builds the name that getPdfFileCache parses back.
     */
    private String generateFilename(String templateId, Date updatedAt) {
        return templateId + "_" + updatedAt.getTime() + ".pdf";
    }

    /**
     * Sends an empty PdfDataModel and reads the rendering settings from PdfViewerConfiguration on
     * every call.
     */
    private void fetchPdf(String templateId, CalratecServiceListener<byte[]> listener) {
        PdfDataModel pdfModel = new PdfDataModel();

        PdfFillModel fillModel = new PdfFillModel();
        fillModel.setTiff(PdfViewerConfiguration.isOptimized());
        fillModel.setImageType(PdfViewerConfiguration.getImageType());
        fillModel.setDpi(PdfViewerConfiguration.getDPI());
        fillModel.setScaling(PdfViewerConfiguration.getScaling());
        fillModel.setWidth(PdfViewerConfiguration.getWidth());

        fillModel.setPdfData(pdfModel);

        ServerCall.generatePdf(templateId, fillModel, listener);
    }

    private PdfCacheManager() {

    }

    public static PdfCacheManager getInstance() {
        if(instance == null) {
            instance = new PdfCacheManager();
        }

        return instance;
    }


    /**
     * Parsed form of one cache file name, paired with the file itself.
     */
    private class PdfCacheFile {
        public String templateId;
        public Date updatedAt;
        public File pdfFile;

        PdfCacheFile() {

        }

        PdfCacheFile(String templateId, Date updatedAt, File pdfFile) {
            this.templateId = templateId;
            this.updatedAt = updatedAt;
            this.pdfFile = pdfFile;
        }
    }
}
