/*
 * Base for managers that share one XMPP connection and the owning service, which also serves as
 * their Android context, so subclasses can make context calls directly. It sends presence and runs
 * a user search against the server's search service. Network failures are logged through
 * FileLogger and swallowed, so callers get either no effect or an empty list rather than an
 * exception.
 */
package com.obnovia.srv.cntim.manager;

import android.content.ContextWrapper;

import app.util.FileLogger;

import com.obnovia.srv.cntim.WIMService;
import com.obnovia.srv.cntim.dao.ChatDatabase;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.search.ReportedData;
import org.jivesoftware.smackx.search.UserSearchManager;
import org.jivesoftware.smackx.xdata.Form;

public class XmppBaseManager extends ContextWrapper {
	private XMPPConnection connection;
	protected WIMService service;
	protected ChatDatabase database;

	private String LOG_TAG = "XmppBaseManager";

	public XMPPConnection getConnection() {
		return connection;
	}

	public XmppBaseManager(WIMService wimService, XMPPConnection con)
	{
		super(wimService);
		this.connection = con;
		this.service = wimService;
		// Each manager instance creates its own ChatDatabase bound to the service context.
		this.database = new ChatDatabase(wimService);
	}

	public void sendPresence(Presence paramPresence){
		try {
			FileLogger.debugWithTag(LOG_TAG, "发送在线状态： " + paramPresence.getType());
			// When not connected, the exception is logged and the presence is dropped with no
			// retry.
			getConnection().sendPacket(paramPresence);
		} catch (SmackException.NotConnectedException e) {
			FileLogger.errorThrowable(e);
		}
	}

	public List<String> searchUsers(String keyword) {
		List<String> list = new ArrayList<String>();
		UserSearchManager userSearchManager = new UserSearchManager(getConnection());
		Form searchForm = null;
		try {
			// The search service address is the server name prefixed with "search.", so
			// example.org gives search.example.org; the results query uses the same address.
			searchForm = userSearchManager.getSearchForm("search." + getConnection().getServiceName());
		} catch (XMPPException e) {
			FileLogger.errorThrowable(e);
		} catch (SmackException.NoResponseException e) {
			FileLogger.errorThrowable(e);
		} catch (SmackException.NotConnectedException e) {
			FileLogger.errorThrowable(e);
		}

		if (searchForm == null) {
			return list;
		}
		
		Form answerForm = searchForm.createAnswerForm();
		// Asks the server to match the keyword against the Username field.
		answerForm.setAnswer("Username", true);
		answerForm.setAnswer("search", keyword);
		
		ReportedData data = null;

		try {
			data = userSearchManager.getSearchResults(answerForm, "search." + getConnection().getServiceName());
		} catch (SmackException.NoResponseException e) {
			FileLogger.errorThrowable(e);
		} catch (SmackException.NotConnectedException e) {
			FileLogger.errorThrowable(e);
		} catch (XMPPException.XMPPErrorException e) {
			FileLogger.errorThrowable(e);
		}

		if (data == null || data.getRows() == null) {
			return list;
		}
		
		List<ReportedData.Row> rows = data.getRows();
		if (rows == null || rows.size() <= 0) {
			return list;
		}
		
		for (ReportedData.Row row: rows) {
			// Each row adds only the first value of its Username column, in the server's row
			// order, and duplicates are kept.
			list.add(row.getValues("Username").get(0));
		}
		
		return list;
	}
}
