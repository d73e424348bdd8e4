package com.obnovia.lib.xxcnt.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 12: the sync service the app starts keeps the IM service alive: on each minute's tick it
 * starts the IM service when that is not running.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDataServiceTest {

    @Test
    public void minuteTickRestartsTheImService() {
        Application app = RuntimeEnvironment.getApplication();
        XunXinApplication.getInstance().startSync();
        Intent sync = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if ("com.obnovia.xunxin.cnt.qqcg.intent.action.synchdata".equals(next.getAction())) {
                sync = next;
            }
        }
        Robolectric.buildService(SyncDataService.class, sync).create().startCommand(0, 1);
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.obnovia.xunxin.cnt.qqcg.intent.action.im", shadowOf(app).getNextStartedService().getAction());
    }
}
