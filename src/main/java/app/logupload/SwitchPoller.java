/*
 * Polls the log server to learn whether logs are wanted, and when the reply is "1" calls the
 * supplied callback on a background thread. The constructor chosen sets the mode. One runs a
 * single check right away on a single-thread executor. The other repeats the check at a fixed rate
 * on a one-thread scheduler. Both build the same query URL and share isEnabled and postRequest,
 * and shutdown stops whichever executor was created.
 */
package app.logupload;

import app.config.AppConfig;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Asks the server whether logs are requested and notifies the callback if so.
 */
public class SwitchPoller {
    /**
     * Built once in the constructor from the config base URL and the app, version and device
     * parameters, and not changed afterwards.
     */
    private String url;
    /**
     * Only cleared by shutdown; the tasks call the constructor's callback argument directly.
     */
    private Callback listener;
    private ExecutorService executor;
    private ScheduledExecutorService scheduler;

    public interface Callback {
        void onComplete();
    }

    /**
     * Starts the single check at once on the executor thread, so the callback may run before or
     * after the constructor returns, never on the caller's thread.
     */
    public SwitchPoller(final Callback callback, final String app, final int version, final String deviceId) {
        this.listener = callback;

        url = AppConfig.getLogServerUrl() + "/received.php?app=" + app + "&id=" + version + "&device_id=" + deviceId;
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            public void run() {
                if (isEnabled()) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        });
    }

    /**
     * The first check runs 10000 ms after construction, then every interval milliseconds; interval
     * must be above zero or scheduleAtFixedRate throws IllegalArgumentException. If one check runs
     * longer than interval, the next starts late instead of overlapping it.
     */
    public SwitchPoller(final Callback callback, final String app, final int version, final int interval, final String deviceId) {
        this.listener = callback;

        url = AppConfig.getLogServerUrl() + "/received.php?app=" + app + "&id=" + version + "&device_id=" + deviceId;

        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                if (isEnabled()) {
                    // An exception thrown by onComplete ends this run, and under
                    // scheduleAtFixedRate rules all later checks are then cancelled.
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        }, 10000, interval, TimeUnit.MILLISECONDS);
    }

    private HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "binary/octet-stream");
        headers.put("client", "android");

        return headers;
    }

    private boolean isEnabled() {
        byte[] response = postRequest(url, buildHeaders());
        if (response != null) {
            String res = new String(response);
            // Only a body of exactly "1" enables logs; an empty body, "0", a non-200 status or a
            // failed request all give false.
            if (!TextUtils.isEmpty(res) && res.equalsIgnoreCase("1")) {
                return true;
            }
        }
        return false;
    }

    private byte[] postRequest(String url, Map<String, String> param){
        byte[] data = new byte[2 * 1024];
        byte[] result = null;
        OutputStream output = null;
        InputStream input = null;
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();

            for (Map.Entry<String, String> entry: param.entrySet()) {
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }

            // Fifteen-second timeouts keep each poll far shorter than the five-minute limits used
            // for uploads.
            connection.setReadTimeout(15 * 1000);
            connection.setConnectTimeout(15 * 1000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");

            // Opening the output stream and flushing without writing anything sends a POST with an
            // empty body, so the parameters travel only in the URL.
            output = connection.getOutputStream();
            output.flush();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream output1 = new ByteArrayOutputStream();
                input = connection.getInputStream();
                int n = 0;
                while (-1 != (n = input.read(data))) {
                    output1.write(data, 0, n);
                }
                result = output1.toByteArray();
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * shutdownNow tries to interrupt a check in progress and drops pending runs; the fields are
     * set to null, so a second call does nothing more.
     */
    public void shutdown() {
        listener = null;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }

        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }
}
