/*
 * Uploads one log file to the log server and then decides whether to delete it. sendLog reads the
 * file's name as a millisecond timestamp to find which day the log belongs to. It then hands the
 * file to sendFile, which streams it as a POST body through postStream and checks the reply with
 * isSuccess. The upload URL starts from the config base, and setAppInfo adds to it, so that call
 * must come before sendLog for the query parameters to be sent.
 */
package app.logupload;

import app.config.AppConfig;
import android.text.TextUtils;

import com.dianping.logan.SendLogRunnable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class LogUploader extends SendLogRunnable {
    private String uploadUrl = AppConfig.getLogServerUrl() + "/logan.php";

    private HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "binary/octet-stream");
        headers.put("client", "android");

        return headers;
    }

    @Override
    public void sendLog(File logFile) {
        String fileName = logFile.getName();
        // the file name without the ".copy" suffix is a timestamp in milliseconds
        if (fileName.contains(".copy")) {
            // Drops the last five characters, the length of ".copy", so "1234567890123.copy"
            // becomes "1234567890123"; this assumes the marker is at the end of the name.
            fileName = fileName.substring(0, fileName.length() - 5);
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today = format.format(new Date(System.currentTimeMillis()));
        // Both dates use the same pattern and the default time zone, so they are equal exactly
        // when the log and the current time fall on the same local day; a name that is not a whole
        // number makes Long.valueOf throw here, before any upload is tried.
        String localDate = format.format(new Date(Long.valueOf(fileName)));

        boolean success = sendFile(logFile, localDate);

        // Reached whether the upload succeeded or not.
        finish();
        // Copies are removed after every attempt, even a failed one.
        if (logFile.getName().contains(".copy")) {
            logFile.delete();
        }
        // A file from the current day is kept even after a successful upload; older files are
        // deleted only once the server has confirmed receipt.
        if (success && !localDate.equals(today)) {
            logFile.delete();
        }
    }

    public void setAppInfo(String app, int version, String deviceId) {
        // Appends to the current URL rather than replacing it, so each call adds another query
        // string after the previous one.
        uploadUrl += "?app=" + app + "&id=" + version + "&device_id=" + deviceId;
    }

    /**
     * Any exception, including a missing file, yields false; the file stream is closed in
     * postStream's finally block, not here.
     */
    private boolean sendFile(File logFile, String date) {
        try {
            InputStream in = new FileInputStream(logFile);
            byte[] response = postStream(uploadUrl, in, buildHeaders());
            return isSuccess(response);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private byte[] postStream(String url, InputStream is, Map<String, String> param){
        // One 2 KB buffer is reused both to copy the file into the request and to copy the reply
        // into memory.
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

            connection.setReadTimeout(5 * 60 * 1000);
            connection.setConnectTimeout(5 * 60 * 1000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");

            output = connection.getOutputStream();
            int n = 0;
            while (-1 != (n = is.read(data))) {
                output.write(data, 0, n);
            }
            output.flush();

            // Any status other than 200 leaves result null, which isSuccess treats as failure; the
            // body of such a reply is never read.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream output1 = new ByteArrayOutputStream();
                input = connection.getInputStream();
                n = 0;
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
            // Also closes the stream the caller passed in, so sendFile does not close it itself.
            if (is != null) {
                try {
                    is.close();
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

    private boolean isSuccess(byte[] response) throws JSONException {
        if (response != null) {
            // Decodes with the platform default charset; the reply counts only if it is exactly
            // "success" ignoring case, so "SUCCESS" passes while "success\n" or "ok" fail.
            String res = new String(response);
            if (!TextUtils.isEmpty(res) && res.equalsIgnoreCase("success")) {
                return true;
            }
        }

        return false;
    }
}
