package com.obnovia.xunxin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.database.DataCollectionDao;
import com.obnovia.xunxin.cnt.qqcg.activity.StoreyijianActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendData;
import backend.Server;

/** The upload service sends the page visits the statistics library queued, then drops them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadServiceTest {

    private static Server server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendData.startForApp();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(what, condition.call());
    }

    @Test
    public void queuedVisitsAreSentAndThenDropped() throws Exception {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(StoreyijianActivity.class).setup().destroy();
        waitFor("the visit (in and out) was not queued", () -> DataCollectionDao.DataQuery(0, 100).size() == 2);

        UploadService service = Robolectric.buildService(UploadService.class, started).create().get();
        service.periodicUploadTask.run();
        waitFor("the queued visits were not dropped", () -> DataCollectionDao.DataQuery(0, 100).isEmpty());
        List<JSONObject> sent = BackendData.rows(server, "visit_records");
        assertEquals(2, sent.size());
        assertEquals("StoreyijianActivity", sent.get(0).getString("page_flag"));
    }
}
