package com.quanotra.skxwy.framework.popupselect;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.skxwy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部单选弹窗: lists the names of the given choices in a sheet at the bottom of the screen.
 * Tapping a row closes the sheet and hands the row's id, name and position to the listener;
 * 取消, back or an outside tap close it without a call.
 */
public class PopupSelectWindow {

	/** More rows than this make the list scroll inside half the screen height. */
	private static final int MAX_ROWS = 6;

	public static Dialog showItem(Context context, final List<SelectorInfo> list,
			final OnSelectItemListener listener) {
		List<String> names = new ArrayList<String>();
		if (list != null) {
			for (SelectorInfo info : list) {
				names.add(info.getName());
			}
		}
		return show(context, names, new OnSelectItemListener() {
			@Override
			public void selectedData(String id, String name, int position) {
				if (listener != null) {
					listener.selectedData(list.get(position).getId(), name, position);
				}
			}
		});
	}

	/** Plain text choices: each string is both the id and the name handed back. */
	public static Dialog showStringItem(Context context, List<String> list,
			final OnSelectItemListener listener) {
		List<String> names = list == null ? new ArrayList<String>() : new ArrayList<String>(list);
		return show(context, names, listener);
	}

	private static Dialog show(Context context, final List<String> names,
			final OnSelectItemListener listener) {
		final Dialog dialog = new Dialog(context, R.style.PopupSelectSheet);
		dialog.setContentView(R.layout.popup_select);
		dialog.setCanceledOnTouchOutside(true);

		ListView lv = (ListView) dialog.findViewById(R.id.lv_popup_select);
		lv.setAdapter(new ArrayAdapter<String>(context, R.layout.popup_select_item,
				R.id.tv_popup_select_item, names));
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (names.size() > MAX_ROWS) {
			ViewGroup.LayoutParams lp = lv.getLayoutParams();
			lp.height = dm.heightPixels / 2;
			lv.setLayoutParams(lp);
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				if (listener != null) {
					String name = names.get(position);
					listener.selectedData(name, name, position);
				}
			}
		});
		TextView cancel = (TextView) dialog.findViewById(R.id.tv_popup_select_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		showAtBottom(dialog);
		return dialog;
	}

	/** Shows the dialog as a full-width sheet at the bottom of the screen. */
	static void showAtBottom(Dialog dialog) {
		dialog.show();
		// Window attributes are set after show(), as the screens do for their dialogs.
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	/** 选中回调: the chosen item's id and name, and its index in the list shown. */
	public interface OnSelectItemListener {
		void selectedData(String id, String name, int position);
	}
}
