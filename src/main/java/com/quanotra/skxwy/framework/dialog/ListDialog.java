/*
 * Shows a modal list of QualityUnCheck records with a cancel and a confirm button; each button
 * closes the dialog and then tells a caller-supplied callback which one was pressed. show builds
 * the Dialog from a layout, wires both buttons, and hands the list to ListAdapter. The adapter
 * binds one row per record and keeps each row's looked-up TextViews in a ViewHolder stored in the
 * row view's tag.
 */
package com.quanotra.skxwy.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.QualityUnCheck;

import java.util.List;

public class ListDialog {

	/**
	 * Builds and shows a new dialog on every call; the list is passed to the adapter by reference,
	 * so it must be non-null when the rows are drawn.
	 */
	public static void show(Context context, List<QualityUnCheck> list,
			final onClickListening onClickListening) {
		final Dialog dialog = new Dialog(context, R.style.dialogList);
		dialog.setContentView(R.layout.list_dialog);
		ListView listView = (ListView) dialog.findViewById(R.id.list_view);
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
		TextView determine = (TextView) dialog.findViewById(R.id.determine);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is dismissed before the callback runs, so the callback always sees it
				// already closed.
				dialog.dismiss();
				onClickListening.cancelClick();
			}
		});
		determine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				onClickListening.determineClick();
			}
		});
		listView.setAdapter(new ListAdapter(list, context));
		dialog.show();
	}

	static class ListAdapter extends BaseAdapter {
		List<QualityUnCheck> qualityUnChecks;
		Context context;

		public ListAdapter(List<QualityUnCheck> qualityUnChecks, Context context) {
			this.qualityUnChecks = qualityUnChecks;
			this.context = context;
		}

		@Override
		public int getCount() {
			// The row count comes straight from the list size, so an empty list shows the buttons
			// with no rows.
			return qualityUnChecks.size();
		}

		@Override
		public QualityUnCheck getItem(int i) {
			return qualityUnChecks.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position is used as the id, so ids follow position and not record identity.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// A null view means there is no recycled row to reuse, so a row is inflated with no
			// parent and its four TextViews are looked up once and cached in the tag.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.list_adapter_item, null);
				viewHolder.checkNo = (TextView) view
						.findViewById(R.id.checkNo);
				viewHolder.itemName = (TextView) view
						.findViewById(R.id.itemName);
				viewHolder.personUser = (TextView) view
						.findViewById(R.id.personUser);
				viewHolder.claimFinishTime = (TextView) view
						.findViewById(R.id.claimFinishTime);
				view.setTag(viewHolder);
			} else {
				// A recycled row reuses the cached holder instead of repeating the findViewById
				// calls.
				viewHolder = (ViewHolder) view.getTag();
			}

			QualityUnCheck qualityUnCheck = getItem(i);
			// Each field is concatenated after a fixed label prefix, so a null getter value is
			// displayed as the text "null".
			viewHolder.checkNo.setText("编号:"+qualityUnCheck.getCheckNo());
			viewHolder.itemName.setText("检查项:"+qualityUnCheck.getItemName());
			viewHolder.personUser.setText("整改责任人:"+qualityUnCheck.getPersonUser());
			viewHolder.claimFinishTime.setText("整改期限:"+qualityUnCheck.getClaimFinishTime());

			return view;
		}

		class ViewHolder {
			TextView checkNo;
			TextView itemName;
			TextView personUser;
			TextView claimFinishTime;
		}
	}

	public interface onClickListening {
		void cancelClick();

		void determineClick();
	}
}
