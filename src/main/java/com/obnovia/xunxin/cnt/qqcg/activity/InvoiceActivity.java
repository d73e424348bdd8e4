/*
 * Lists the user's invoice titles so one can be chosen for an order, or "no invoice" chosen, with
 * add, edit and delete. Every choice sets RESULT_OK with "invoice_id" and "invoice_title" but does
 * not close the screen, so the last choice before leaving is returned. OrderHttpInterface4 calls
 * deliver an ApiResult under "result" to InvoiceHandler, tagged MSG_LOAD_LIST or
 * MSG_DELETE_INVOICE. The list request is issued in onCreate and again on every onResume, so
 * returning from the add or edit screen shows fresh data. The id passed in as "invoice_id" marks
 * which row starts selected.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.bean.InvoiceBean;
import app.net.ApiResult;
import app.order.http.OrderHttpInterface4;
import app.util.StringUtils2;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.InvoiceAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceActivity extends BaseSearchActivity {

  private static final String TAG = "InvoiceActivity";
  private SecondTitleBar titleBar = null;
  private LinearLayout waitingLayout;
  private LinearLayout emptyLayout;
  private RelativeLayout notInvoiceLayout;
  private ImageView notInvoiceImage;
  private RelativeLayout addInvoiceLayout;
  private ListView invoiceList;
  private InvoiceAdapter invoiceAdapter;

  private OrderHttpInterface4 invoiceTask;

  private Context context;

  private List<InvoiceBean> invoices = new ArrayList<InvoiceBean>();

  /**
   * The selected invoice id; it starts as the "invoice_id" extra, and an empty value means no
   * invoice.
   */
  private String invoiceId;
  private String invoiceTitle;
  /**
   * Id of the row sent for deletion, compared on success to decide whether the current selection
   * was removed.
   */
  private String deletingInvoiceId;

  private InvoiceHandler handler = new InvoiceHandler(this);
  private static final int MSG_LOAD_LIST = 1;
  private static final int MSG_DELETE_INVOICE = 2;
  /**
   * Holds the activity weakly, so responses that arrive after the activity is gone are dropped.
   */
  static class InvoiceHandler extends Handler {
    WeakReference<InvoiceActivity> activityRef;

    InvoiceHandler(InvoiceActivity a) {
      activityRef = new WeakReference<>(a);
    }

    @Override
    public void handleMessage(Message msg) {
      InvoiceActivity a = activityRef.get();
      if (a == null) return;
      switch (msg.what) {
        case MSG_LOAD_LIST: {
          ApiResult result = (ApiResult) msg.getData().getSerializable("result");
          if (result.isSuccess()) {
            try {
              JSONObject jsobj = result.getJson();
              a.invoices.clear();
              // Expects {"datas":{"list":[...]}}; any parse failure shows the server message in a
              // toast. The list has already been cleared by then.
              JSONObject jsobj1 = (JSONObject) jsobj.get("datas");
              JSONArray tableArray = jsobj1.getJSONArray("list");
              for (int i = 0; i < tableArray.length(); i++) {
                JSONObject jsobj2 = tableArray.getJSONObject(i);
                InvoiceBean invoiceBean = new InvoiceBean(jsobj2);
                // Re-marks the previously selected row after each reload, matching ids without
                // regard to case.
                if (a.invoiceId != null && a.invoiceId.equalsIgnoreCase(invoiceBean.invoiceId)) {
                  invoiceBean.selected = true;
                }
                a.invoices.add(invoiceBean);
              }

              if (a.invoices.size() > 0) {
                a.emptyLayout.setVisibility(View.GONE);
                a.invoiceList.setVisibility(View.VISIBLE);
                a.invoiceAdapter.setInvoices(a.invoices);
                a.invoiceAdapter.notifyDataSetChanged();
              } else {
                a.emptyLayout.setVisibility(View.VISIBLE);
                a.invoiceList.setVisibility(View.GONE);
              }
            } catch (Exception e) {
              e.printStackTrace();
              Toast.makeText(a.context, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
          } else {
            Toast.makeText(a.context, result.getMessage(), Toast.LENGTH_SHORT).show();
          }
          // The waiting layout is hidden whether the load succeeded, failed or did not parse.
          a.waitingLayout.setVisibility(View.GONE);
        }
            break;
        case MSG_DELETE_INVOICE: {
          ApiResult result = (ApiResult) msg.getData().getSerializable("result");
          if (result.isSuccess()) {
            // If the deleted invoice was the selected one, or nothing was selected, the result
            // falls back to "no invoice". Example: with invoiceId "7", deleting "7" returns "" and
            // the no-invoice title; deleting "8" keeps "7".
            if (StringUtils2.isEmptyOrNull(a.invoiceId) || a.invoiceId.equalsIgnoreCase(a.deletingInvoiceId)) {
            a.invoiceId = "";
            a.invoiceTitle = a.context.getString(R.string.bukaifapiao);
            Intent intent = new Intent();
            intent.putExtra("invoice_id", a.invoiceId);
            intent.putExtra("invoice_title", a.invoiceTitle);
            a.setResult(Activity.RESULT_OK, intent);

            a.notInvoiceImage.setBackgroundResource(R.drawable.fapiao_duigou);
            }
            // The reload goes through invoiceTask as MSG_LOAD_LIST, and that response hides the
            // waiting layout the delete left visible.
            a.invoiceTask.requestInvoiceList();
          } else {
            Toast.makeText(a.context, result.getMessage(), Toast.LENGTH_SHORT).show();
            a.waitingLayout.setVisibility(View.GONE);
          }
        }
            break;
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.invoice_activity);
    context = this;
    this.titleBar = this.getTitleBar();
    this.titleBar.setTitle(this.getString(R.string.xuanzefpxx), Color.rgb(255, 255, 255));
    this.titleBar.setLeftButton(R.drawable.back_btn,
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finish();
          }
        });
    initViews();
    // The same task serves every list load; deletes use a new instance tagged MSG_DELETE_INVOICE.
    invoiceTask = new OrderHttpInterface4(context, handler, MSG_LOAD_LIST, getStoreId());
    invoiceTask.requestInvoiceList();
  }
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    // 加载发票列表
    waitingLayout.setVisibility(View.VISIBLE);
    invoiceTask.requestInvoiceList();

    super.onResume();
  }

  /**
   * The position is checked again on confirm, since the list may have been reloaded while the
   * dialog was open.
   */
  private void confirmDelete(final int position) {
    final ConfirmDialog dialog = new ConfirmDialog(this, TAG, 1);
    dialog.setTitle(getString(R.string.scfpxx));
    dialog.setMessage(getString(R.string.qdscgfpxxmw));
    dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
      @Override
      public void onBtnClicked() {
        if (invoices.size() > position) {
          waitingLayout.setVisibility(View.VISIBLE);
          // Recorded before the request so the delete response can compare it with the selection.
          deletingInvoiceId = invoices.get(position).invoiceId;
          new OrderHttpInterface4(context, handler, MSG_DELETE_INVOICE, getStoreId()).requestDeleteInvoice(invoices.get(position).invoiceId);
        }
        dialog.dismiss();
      }
    }, R.string.shanchu);
    dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {
      @Override
      public void onBtnClicked() {
        dialog.dismiss();
      }
    }, R.string.quxiao);
    dialog.show();
  }

  private void initViews() {

    Intent intent = getIntent();
    invoiceId = intent.getStringExtra("invoice_id");

    waitingLayout = (LinearLayout) this.getXunxinWaiting();
    emptyLayout = (LinearLayout) this.findViewById(R.id.empty_ll);
    notInvoiceLayout = (RelativeLayout) this.findViewById(R.id.not_invoice_rl);
    notInvoiceImage = (ImageView) this.findViewById(R.id.not_invoice_iv);
    // With no incoming id, "no invoice" starts out checked.
    if (StringUtils2.isEmptyOrNull(invoiceId)) {
      notInvoiceImage.setBackgroundResource(R.drawable.fapiao_duigou);
    }
    notInvoiceLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Choosing "no invoice" clears every row's selection and returns an empty id with the
        // no-invoice title.
        notInvoiceImage.setBackgroundResource(R.drawable.fapiao_duigou);
        invoiceId = "";
        invoiceTitle = context.getString(R.string.bukaifapiao);
        Intent intent = new Intent();
        intent.putExtra("invoice_id", invoiceId);
        intent.putExtra("invoice_title", invoiceTitle);
        setResult(Activity.RESULT_OK, intent);

        for ( int i = 0 ; i <invoices.size() ; i++ ) {
          InvoiceBean invoiceBean = invoices.get(i);
          if ( invoiceBean.selected ) {
            invoiceBean.selected = false;
          }
        }
        invoiceAdapter.notifyDataSetChanged();
      }
    });

    addInvoiceLayout = (RelativeLayout) this.findViewById(R.id.add_invoice_rl);
    addInvoiceLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // A new invoice is sent as an empty InvoiceBean under the key "InvoicBean", the same key
        // the edit path uses.
        Intent intent = InvoiceActivity.this.newStoreIntent(context, com.obnovia.xunxin.cnt.qqcg.activity.InvoiceCOEActivity.class);
        InvoiceBean test = new InvoiceBean();
        intent.putExtra("InvoicBean", test);
        context.startActivity(intent);
      }
    });

    invoiceAdapter = new InvoiceAdapter(context, new InvoiceAdapter.InvoiceActionListener(){
      @Override
      public void onInvoiceAction(int position, String action) {
        if ( action.equalsIgnoreCase("delete") ) {
          confirmDelete(position);
        } else if ( action.equalsIgnoreCase("edit")) {
          if (invoices.size() > position ) {
            Intent intent = InvoiceActivity.this.newStoreIntent(context, InvoiceCOEActivity.class);
            intent.putExtra("InvoicBean", invoices.get(position));
            context.startActivity(intent);
          }
        }
      }
    });
    invoiceList = (ListView) this.findViewById(R.id.invoice_list);
    invoiceList.setAdapter(invoiceAdapter);
    invoiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // A click beyond the current list is ignored.
        if ( invoices.size() <= position ) return;
        for ( int i = 0 ; i <invoices.size() ; i++ ) {
          InvoiceBean invoiceBean = invoices.get(i);
          if ( invoiceBean.selected ) {
            invoiceBean.selected = false;
          }
        }
        // Selecting a row unchecks "no invoice" and makes this the only selected row.
        notInvoiceImage.setBackgroundResource(R.drawable.invoice_item_n);
        invoices.get(position).selected = true;
        invoiceId = invoices.get(position).invoiceId;
        invoiceTitle = invoices.get(position).invoiceTitle;
        invoiceAdapter.notifyDataSetChanged();

        Intent intent = new Intent();
        intent.putExtra("invoice_id", invoiceId);
        intent.putExtra("invoice_title", invoiceTitle);
        setResult(Activity.RESULT_OK, intent);
      }
    });
  }
}
