/*
 * Shows a list of invoice entries. Each row has a selection mark, one of two detail layouts chosen
 * by invoice type, and edit and delete icons. Those icons report the row position and an action
 * string to the InvoiceActionListener given at construction. The list comes from setInvoices and
 * is read by position in getItem and getView; getCount treats a missing list as empty.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bean.InvoiceBean;
import com.obnovia.xunxin.cnt.qqcg.R;

import java.util.List;

public class InvoiceAdapter extends BaseAdapter
{
	private Context context;
	private List<InvoiceBean> invoices;
	private InvoiceActionListener listener;
	
	/**
	 * Receives the row position and either "delete" or "edit"; the adapter itself never changes
	 * the list in response.
	 */
	public interface InvoiceActionListener
	{
		void onInvoiceAction(int index, String action);
	}
	
	public InvoiceAdapter(Context context, InvoiceActionListener listener)
	{
		this.listener = listener;
		this.context = context;
	}
	@Override
	public int getCount()
	{
		return invoices == null ? 0 : invoices.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return invoices.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	@Override
	public View getView(final int arg0, View arg1, ViewGroup arg2)
	{
		ViewHolder holder = null;
		if (arg1 == null)
		{
			// Views are looked up once per inflated row and reused through the tag; recycled rows
			// go to the else branch.
			arg1 = LayoutInflater.from(context).inflate(R.layout.invoice_item, null);
			holder = new ViewHolder();
			holder.selectIcon = (ImageView) arg1.findViewById(R.id.select_iv);
			holder.typeText = (TextView) arg1.findViewById(R.id.type_tv);
			holder.editIcon = (ImageView) arg1.findViewById(R.id.bianji_iv);
			holder.deleteIcon = (ImageView) arg1.findViewById(R.id.shanchu_iv);
			
			holder.type0Layout = (RelativeLayout) arg1.findViewById(R.id.type0_rl);
			holder.type0Title = (TextView) arg1.findViewById(R.id.type0_title);
			holder.type0Code = (TextView) arg1.findViewById(R.id.type0_code);
			
			holder.type1Layout = (RelativeLayout) arg1.findViewById(R.id.type1_rl);
			holder.type1Title = (TextView) arg1.findViewById(R.id.type1_title);
			
			arg1.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) arg1.getTag();
		}
		
		// Every bind rewrites the icon, the type text and both layouts' visibility, so a recycled
		// row never keeps state from the invoice it showed before.
		InvoiceBean invoice = invoices.get(arg0);

		if (invoice.selected)
		{
			holder.selectIcon.setBackgroundResource(R.drawable.fapiao_duigou);
		}
		else
		{
			holder.selectIcon.setBackgroundResource(R.drawable.invoice_item_n);
		}

		// Only the type "0" picks the layout with title and code; any other value, e.g. "1", uses
		// the title-only layout. invoiceType must be non-null, since equalsIgnoreCase is called on
		// it.
		if (invoice.invoiceType.equalsIgnoreCase("0"))
		{
			holder.typeText.setText(context.getString(R.string.danwei));
			holder.type0Layout.setVisibility(View.VISIBLE);
			holder.type1Layout.setVisibility(View.GONE);
			holder.type0Title.setText(invoice.invoiceTitle);
			holder.type0Code.setText(invoice.invoiceCode);
		}
		else
		{
			holder.typeText.setText(context.getString(R.string.geren));
			holder.type0Layout.setVisibility(View.GONE);
			holder.type1Layout.setVisibility(View.VISIBLE);
			holder.type1Title.setText(invoice.invoiceTitle);
		}
		
		// Listeners are replaced on every bind, so a recycled row reports the position it now
		// shows rather than the one it was inflated for.
		holder.deleteIcon.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.onInvoiceAction(arg0, "delete");
				}
			}
		});
		holder.editIcon.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.onInvoiceAction(arg0, "edit");
				}
			}
		});
		return arg1;
	}
	
	static class ViewHolder
	{
		public ImageView selectIcon;
		public TextView typeText;
		public ImageView editIcon;
		public ImageView deleteIcon;
		
		public RelativeLayout type0Layout;
		public TextView type0Title;
		public TextView type0Code;
		
		public RelativeLayout type1Layout;
		public TextView type1Title;
	}
	
	/**
	 * Stores the list by reference; the list view redraws only after notifyDataSetChanged.
	 */
	public void setInvoices(List<InvoiceBean> invoices)
	{
		this.invoices = invoices;
	}

}
