package com.calratec.server.services;

import android.util.Log;

import com.calratec.signing.model.PushServerDocumentModel;
import com.calratec.signing.model.SimpleMessageModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Service for document Push
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class DocumentPushService {
    // Guards the replacement of documentList and the notification of listeners that follows.
    private static final Object documentLock = new Object();
    @SuppressWarnings("CanBeFinal")
    private static List<PushServerDocumentModel> documentList = new ArrayList<>();
    // add, remove, clear and the notification synchronize on this list itself.
    private static final List<DocumentListChangedListener> listenerList = new ArrayList<>();

    // A single thread, so polls run one after another and each one queues the next.
    private static final ExecutorService scheduledExecutor = Executors.newSingleThreadExecutor();

    private static boolean isWorking = false;
    // Counts the starts; a poll queued under an earlier start ends its chain.
    private static volatile int starts = 0;
    // Milliseconds slept before each fetch. It is read at the start of every poll.
    private static long pollDelay = 1000L; // Poll delay in milliseconds
    private static String username;
    private static String TAG = "DocumentPushService";


    /**
     * Start the service
     */
    public static void start() {
        // The first poll sleeps pollDelay before it checks isWorking.
        schedule(++starts);
        isWorking = true;
    }

    /**
     * Stop the service
     */
    public static void stop() {
        // Queued polls are not cancelled. The next one sees the flag, or a later start, after its
        // sleep and ends the chain without fetching.
        isWorking = false;
    }

    /**
     * Finalize a document
     *
     * @param id       document id
     * @param listener document listener
     */
    public static void finalize(String id,
                                CalratecServiceListener<SimpleMessageModel> listener) {
        ServerCall.finalize(id, listener);
    }

    /**
     * Update the document with provided value
     *
     * @param model    Document model
     * @param listener document listener
     */
    public static void update(PushServerDocumentModel model,
                              CalratecServiceListener<SimpleMessageModel> listener) {
        ServerCall.updatePushDocument(model, listener);
    }

    /**
     * Get the document list
     *
     * @return the document list
     */
    public static List<PushServerDocumentModel> getDocumentList() {
        // Returns the current list itself, not a copy. Later polls replace the reference and never
        // modify this list.
        synchronized (documentLock) {
            return documentList;
        }
    }

    /**
     * Add a listener that is notified when document list is changed
     *
     * @param listener listener
     */
    public static void addListener(DocumentListChangedListener listener) {
        synchronized (listenerList) {
            listenerList.add(listener);
        }
    }

    /**
     * Remove a listener that is notified when document list is changed
     *
     * @param listener the listener to remove
     */
    public static void removeListener(DocumentListChangedListener listener) {
        synchronized (listenerList) {
            listenerList.remove(listener);
        }
    }

    /**
     * Remove all listeners that are notified when document list is changed
     */
    public static void removeAllListeners() {
        synchronized (listenerList) {
            listenerList.clear();
        }
    }

    /**
     * Get the username
     *
     * @return the username
     */
    public static String getUsername() {
        return username;
    }

    /**
     * Set the username and stop the service
     *
     * @param username The username to set
     */
    public static void setUsername(String username) {
        // Changing the user stops polling; start() must be called again to resume it.
        DocumentPushService.username = username;
        stop();
    }


    /**
     * Schedule the next document poll
     */
    private static void schedule(final int startNumber) {
        scheduledExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt only cuts the wait short, and the poll then goes ahead.
                    Thread.sleep(pollDelay);
                } catch (InterruptedException e) {
                    Log.d(TAG, "Schedule interrupted");
                }
                // Checked after the sleep, so a stop or a later start during the wait ends this
                // chain with no fetch.
                if (!isWorking || startNumber != starts) {
                    return;
                }
                ServerCall.fetchDocuments(new CalratecServiceListener<PushServerDocumentModel[]>() {
                    @Override
                    public void onSuccess(PushServerDocumentModel[] data) {
                        updateDocumentList(data);
                        // The next poll is queued only after this fetch answers, so fetches never
                        // overlap and each is at least pollDelay apart.
                        schedule(startNumber);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.d(TAG, "FetchDocuments failed");
                        // Rescheduling on failure keeps polling alive, and the retry waits
                        // pollDelay again.
                        schedule(startNumber);
                    }
                });

            }
        });
    }


    /**
     * Update the document list and notify the listeners
     *
     * @param data service call result
     */
    private static void updateDocumentList(PushServerDocumentModel[] data) {

        // No data returned
        if (data == null) {
            return;
        }

        // Sorting first makes the comparison independent of the order the server returns. The sort
        // is stable, so equal dates keep server order.
        List<PushServerDocumentModel> newDocumentList = sortByDateDesc(Arrays.asList(data));
        // compare newer list against older list
        if (newDocumentList.equals(documentList)) {
            // lists are the same, thus no changes
            return;
        }

        synchronized (documentLock) {
            // The list is replaced even while stopped; only the notification is skipped.
            documentList = newDocumentList;
            if (!isWorking) {
                // notify listeners only while the service is running
                return;
            }
            synchronized (listenerList) {
                for (DocumentListChangedListener listener : listenerList) {
                    // addListener accepts null, so null entries are skipped here.
                    if (listener == null) {
                        continue;
                    }
                    listener.changed(documentList);
                }
            }
        }
    }

    /**
     * Sort the list of documents by latest date
     *
     * @param unsorted unsorted list
     * @return the sorted list
     */
    private static List<PushServerDocumentModel> sortByDateDesc(List<PushServerDocumentModel> unsorted) {

        Collections.sort(unsorted, new Comparator<PushServerDocumentModel>() {
            @Override
            public int compare(PushServerDocumentModel r1, PushServerDocumentModel r2) {
                // Arguments are reversed to put the newest first. For example, r1 at 2000 ms and
                // r2 at 1000 ms give compare(1000, 2000) = -1, so r1 comes first. A null createdAt
                // throws NullPointerException.
                return Long.compare(r2.getCreatedAt().getTime(), r1.getCreatedAt().getTime());
            }
        });

        // Sorted in place; the same list object is returned.
        return unsorted;
    }

    /**
     * Get the delay for polling documents
     *
     * @return the delay
     */
    public static long getPollDelay() {
        return pollDelay;
    }

    /**
     * Set the delay for polling documents
     *
     * @param pollDelay poll delay
     */
    public static void setPollDelay(long pollDelay) {
        // Applies from the next poll. The value must not be negative, because Thread.sleep rejects
        // negative values.
        DocumentPushService.pollDelay = pollDelay;
    }

    public static boolean getIsWorking() {
        return isWorking;
    }

    /**
     * Listener that is called when the polled document list
     * in the service has been changed
     */
    public interface DocumentListChangedListener {
        /**
         * Called when the document list was changed
         *
         * @param documentList Document list in the
         *                     service
         */
        void changed(List<PushServerDocumentModel> documentList);
    }
}
