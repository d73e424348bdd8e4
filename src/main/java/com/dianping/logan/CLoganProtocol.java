// Stand-in for Logan's protocol class (CLoganProtocol, the bridge to Logan's native clogan library; Logan
// is not served): plain Java, no native library.
package com.dianping.logan;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes log lines as JSON, one a line, into the open file of the log folder. A file stops taking
 * lines once it reaches the size limit given at init.
 */
class CLoganProtocol implements LoganProtocolHandler {

    static final int OK = 0;
    static final int INIT_FAILED = -1;
    static final int OPEN_FAILED = -2;
    static final int WRITE_FAILED = -3;
    static final int FILE_FULL = -4;

    private File dir;
    private long maxFile;
    private boolean debug;
    private OnLoganProtocolStatus callback;
    private File file;
    private Writer writer;

    /** This writer needs no native library, so it is always available. */
    static boolean isCloganSuccess() {
        return true;
    }

    static CLoganProtocol newInstance() {
        return new CLoganProtocol();
    }

    @Override
    public void logan_init(String cachePath, String dirname, int maxFile, String key, String iv) {
        File folder = new File(dirname);
        dir = folder.isAbsolute() ? folder : new File(cachePath, dirname);
        this.maxFile = maxFile;
        status("clogan_init", dir.isDirectory() || dir.mkdirs() ? OK : INIT_FAILED);
    }

    @Override
    public void logan_open(String content) {
        close();
        if (dir == null) {
            status("clogan_open", OPEN_FAILED);
            return;
        }
        file = new File(dir, content);
        try {
            writer = new FileWriter(file, true);
            status("clogan_open", OK);
        } catch (IOException e) {
            status("clogan_open", OPEN_FAILED);
        }
    }

    @Override
    public void logan_write(int flag, String content, long time, String name, long id, boolean state) {
        if (writer == null) {
            status("clogan_write", WRITE_FAILED);
            return;
        }
        if (file.length() >= maxFile) {
            status("clogan_write", FILE_FULL);
            return;
        }
        try {
            JSONObject line = new JSONObject();
            line.put("c", content);
            line.put("f", flag);
            line.put("l", time);
            line.put("n", name);
            line.put("i", id);
            line.put("m", state);
            writer.write(line.toString());
            writer.write('\n');
            if (debug) {
                android.util.Log.d("Logan", line.toString());
            }
        } catch (IOException | JSONException e) {
            status("clogan_write", WRITE_FAILED);
        }
    }

    @Override
    public void logan_flush() {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
                status("clogan_flush", WRITE_FAILED);
            }
        }
    }

    @Override
    public void logan_debug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void setOnLoganProtocolStatus(OnLoganProtocolStatus callback) {
        this.callback = callback;
    }

    private void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                status("clogan_flush", WRITE_FAILED);
            }
            writer = null;
        }
    }

    private void status(String cmd, int code) {
        if (callback != null) {
            callback.loganProtocolStatus(cmd, code);
        }
    }
}
