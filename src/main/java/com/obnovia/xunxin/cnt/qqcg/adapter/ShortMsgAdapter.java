/*
 * Lists saved phrases and handles adding, editing and deleting them through dialogs. Each row's
 * edit and delete areas carry the row position in their tag. On confirm, delete removes the phrase
 * locally and calls PhraseService.deletePhrase. Edit and add share showEditDialog, which rejects
 * blank input with a toast. Otherwise it writes the text into the item and calls addPhrase or
 * updatePhrase. The local list changes right away and the adapter is notified, whatever the
 * service later reports. Dialogs are built on a ContextThemeWrapper around AppBaseTheme.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.PhraseItem;
import app.util.StringUtils2;
import com.obnovia.lib.xxcnt.service.PhraseService;
import com.obnovia.xunxin.cnt.qqcg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 短语列表的适配器
 * 
 */
public class ShortMsgAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	private ContextThemeWrapper themeContext;
	/**
	 * Passed as the first argument to every PhraseService add, update and delete call.
	 */
	private String ownerId="";
	private List<PhraseItem> items = new ArrayList<PhraseItem>();
	/**
	 * Passed as the last argument of every PhraseService constructor in this class.
	 */
	public final int messageType = 4;

	public ShortMsgAdapter(Context context, Handler handler, String ownerId) {
		super();
		this.context = context;
		this.ownerId = ownerId;
		this.handler = handler;
		themeContext = new ContextThemeWrapper(context, R.style.AppBaseTheme);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PhraseItem item=items.get(position);

		ShortMsgHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.chat_detail_shortmsg_item, null);
			holder=new ShortMsgHolder();

			holder.editLayout = (RelativeLayout) convertView.findViewById(R.id.shortmsg_edit);
			holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.shortmsg_del);
			holder.textView = (TextView) convertView.findViewById(R.id.shortmsg_tv);
			convertView.setTag(holder);
		}else{
			holder=(ShortMsgHolder) convertView.getTag();
		}

		holder.textView.setText(item.phraseContent);

		// The position is stored at bind time and read back at click time. Listeners are replaced
		// on every bind, so a recycled row acts on its current position.
		holder.deleteLayout.setTag(position);
		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				System.out.println("pos=="+pos);
				// The phrase is captured here and later removed with List.remove(Object), which
				// drops the first element equal to it.
				final PhraseItem phrase=items.get(pos);

				LayoutInflater inflater = LayoutInflater.from(context);
				View textEntryView = inflater.inflate(R.layout.store_dialog, null);
				TextView tv_title = (TextView) textEntryView.findViewById(R.id.tv_title);
				final EditText et_updateT = (EditText) textEntryView.findViewById(R.id.tv_content);
				tv_title.setText(context.getString(R.string.qdscgdy));
				et_updateT.setText(phrase.phraseContent);
				// Disabled so the phrase is only shown for confirmation and cannot be edited in
				// this dialog.
				et_updateT.setEnabled(false);

				AlertDialog.Builder builder = new AlertDialog.Builder(themeContext);
				builder.setView(textEntryView)
						.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								PhraseService FS = new PhraseService(context, handler,messageType);
								// The item is removed locally before the service call.
								// notifyDataSetChanged then redraws the list without it.
								items.remove(phrase);
								FS.deletePhrase(ownerId, phrase.phraseId);

								notifyDataSetChanged();
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();

			}
		});

		holder.editLayout.setTag(position);
		holder.editLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				PhraseItem item=items.get(pos);
				showEditDialog(item,false);
			}
		});

		return convertView;
	}

	/**
	 * Returns the live list, so changes made by the caller affect the adapter directly.
	 */
	public List<PhraseItem> getItems() {
		return items;
	}

	public void setItems(List<PhraseItem> items) {
		// Keeps the reference and does not notify.
		this.items = items;
	}

	/**短语添加弹出框
	 * @param item 要添加的短语
	 */
	public void showAddDialog(PhraseItem item) {
		showEditDialog(item,true);
	}

	/**
	 * With isAdd true, the field starts empty with a hint. With false, it is prefilled from the
	 * item. item must be non-null in both modes because the confirmed text is written into it.
	 */
	public void showEditDialog(final PhraseItem item,boolean isAdd){

		LayoutInflater inflater = LayoutInflater.from(context);
		View textEntryView = inflater.inflate(R.layout.store_dialog, null);
		TextView tv_title = (TextView) textEntryView.findViewById(R.id.tv_title);
		final EditText et_updateT = (EditText) textEntryView.findViewById(R.id.tv_content);
		if (isAdd) {
			tv_title.setText(context.getString(R.string.tianjiaduanyu));
			et_updateT.setText("");
			et_updateT.setHint(context.getString(R.string.qsrdynr));
		}else {
			tv_title.setText(context.getString(R.string.bianjiduanyu));
			et_updateT.setText(item.phraseContent);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(themeContext);
		builder.setView(textEntryView)
				.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						PhraseService FS = new PhraseService(context, handler,messageType);
						// The text is trimmed first, so whitespace-only input is treated like
						// empty input: a toast, and no service call or list change.
						String content = et_updateT.getText().toString().trim();
						if (StringUtils2.isEmptyOrNull(content)) {
							Toast.makeText(context, context.getString(R.string.dynrbnwkg), Toast.LENGTH_LONG).show();
						}else {
							item.phraseContent = content;
							if (isAdd) {
								// A new phrase is sent to the service and then appended at the end
								// of the local list. An edit changes the existing object in place,
								// so its row shows the new text after the notify.
								FS.addPhrase(ownerId, item);
								items.add(item);
							}else {
								FS.updatePhrase(ownerId, item);
							}
							notifyDataSetChanged();
							dialog.dismiss();
						}

					}
				})
				.setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	static class ShortMsgHolder {
		RelativeLayout editLayout;
		RelativeLayout deleteLayout;
		TextView textView;
	}

}
