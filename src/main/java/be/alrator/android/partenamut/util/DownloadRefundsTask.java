/*
 * Fetches one page on the background thread, parses it into RefundsList items and sorts them by
 * their natural order. It then blocks until the follow-up look-ups started by parsing have run,
 * and only then returns the list. Waiting relies on two signals: a latch posted to the main
 * looper, which shows that earlier-posted work has run, and the client dispatcher's executor
 * becoming idle.
 */
package be.alrator.android.partenamut.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import be.alrator.android.partenamut.domain.RefundsList;
import be.alrator.android.partenamut.network.ApiRetriever;
import be.alrator.android.partenamut.network.PAAuthOkHttpClient;

import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads one page (from 1) of the family's refunds, newest first. Any failure gives an empty
 * list.
 */
public class DownloadRefundsTask extends AsyncTask<Void, Void, ArrayList<RefundsList>> {

    private int mPage;

    public DownloadRefundsTask(int page) {
        mPage = page;
    }

    @Override
    protected ArrayList<RefundsList> doInBackground(Void... voids) {
        ArrayList<RefundsList> refunds = new ArrayList<>();
        PAAuthOkHttpClient client = ApiRetriever.getInstance().getAuthClient();
        // Blocking call for the page number given to the constructor.
        Response response = client.getUserRefunds(mPage);
        try {
            if (response != null && response.isSuccessful()) {
                // The list is read from the refunds key of the answer.
                refunds.addAll(JsonParser.listFromJsonArray(response.body().string(), "refunds", RefundsList.class));
                // The order comes from RefundsList's own compareTo.
                Collections.sort(refunds);
                // Runs only after a successful parse; a failed answer returns the empty list at
                // once.
                awaitLookUps(client);
            }
        } catch (IOException e) {
            Log.e("DownloadRefundsTask", "Could not read the refunds", e);
        } finally {
            client.closeResponse(response);
        }
        return refunds;
    }

    /**
     * Parsing the refunds starts look-ups (care providers, insurance summaries, names) that are
     * enqueued from the main looper and answered there. Waits for them, so that the rows are drawn
     * with their labels.
     */
    private void awaitLookUps(PAAuthOkHttpClient client) {
        // The cast needs the dispatcher's executor to be a ThreadPoolExecutor; its active count
        // tells whether any enqueued call is still running.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) client.getDispatcher().getExecutorService();
        try {
            // Draining the main looper first makes sure the look-ups it was asked to enqueue are
            // queued before counting.
            awaitMainLooper();
            // Idle twice in a row: a call handed from one thread to the next is briefly not active.
            long deadline = System.currentTimeMillis() + 10000;
            int idleChecks = 0;
            // Checks every 20 ms for at most 10 s: e.g. counts 0, 0 end the wait after about 40
            // ms, while 0, 1, 0, 0 resets the count and needs two more idle checks.
            while (idleChecks < 2 && System.currentTimeMillis() < deadline) {
                idleChecks = executor.getActiveCount() == 0 ? idleChecks + 1 : 0;
                Thread.sleep(20);
            }
            // A second drain lets the answers' main-looper handlers run, so the labels are set
            // when the list is returned.
            awaitMainLooper();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the list is still returned.
            Thread.currentThread().interrupt();
        }
    }

    private void awaitMainLooper() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        // A busy main thread delays each wait by at most 10 s, and a timeout continues as if the
        // looper had drained.
        latch.await(10, TimeUnit.SECONDS);
    }
}
