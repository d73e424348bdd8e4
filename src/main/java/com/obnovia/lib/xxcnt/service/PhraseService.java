/*
 * Sends phrase requests. Each method builds a new PhraseHttpInterface from the instance's context,
 * handler and request code plus the given session, and issues one request on it. The context-only
 * constructor leaves the handler null and the request code 0.
 */
package com.obnovia.lib.xxcnt.service;

import android.content.Context;
import android.os.Handler;

import app.bean.PhraseItem;
import app.order.http.PhraseHttpInterface;

public class PhraseService {
    public static final String serviceName = "PhraseCenterService";
    private Handler handler = null;
    private int requestCode = 0;
    public Context context = null;

    public PhraseService(Context context, Handler handler, int requestCode) {
        super();
        this.context = context;
        this.handler = handler;
        this.requestCode = requestCode;
    }

    public PhraseService(Context context) {
        super();
        this.context = context;
    }

    /**
     * The handler and request code are fixed per instance, so all tasks from one instance share
     * them and only the session varies.
     */
    public PhraseHttpInterface newPhraseTask(String session) {
        return new PhraseHttpInterface(context, handler, requestCode, session);
    }

    public void syncPhrases(String session, int memberId) {
        newPhraseTask(session).requestSynPhrases(memberId);
    }

    public void deletePhrase(String session, int phraseId) {
        newPhraseTask(session).requestDeletePhrase(phraseId);
    }

    public void updatePhrase(String session, PhraseItem phraseItem) {
        newPhraseTask(session).requestUpdatePhrase(phraseItem);
    }

    public void addPhrase(String session, PhraseItem phraseItem) {
        newPhraseTask(session).requestAddPhrase(phraseItem);
    }
}
