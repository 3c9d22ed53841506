/*
 * Shows named certificates as radio rows in a scroll area, with Select, Delete, Import and Cancel
 * buttons, and turns clicks into CertEventListener calls. Callers fill it with clear, addItem and
 * setSelectedItem, then must call refresh, because only refresh builds the rows. The names,
 * objects and selected fields share one index.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.ssl.vpn.common.strings.Messages;

import java.util.ArrayList;

/**
 * The certificate list: one row per file, a tap marks it; Select and Delete act on the marked
 * row, Import and Cancel go to the listener.
 */
public class CertManageView extends LinearLayout implements View.OnClickListener {
	private CertEventListener listener = null;
	/**
	 * names and objects stay the same length, since every add, remove and clear touches both, so
	 * one index addresses a pair.
	 */
	private final ArrayList names = new ArrayList();
	private final ArrayList objects = new ArrayList();
	/**
	 * -1 means no row is marked; setSelectedItem accepts any int, so onClick checks the range
	 * before using it.
	 */
	private int selected = -1;
	private final LinearLayout list;
	private final Button selectButton;
	private final Button deleteButton;
	private final Button importButton;
	private final Button cancelButton;

	public CertManageView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		TextView title = new TextView(context);
		title.setText(Messages.certManageText);
		addView(title);
		list = new LinearLayout(context);
		list.setOrientation(VERTICAL);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(list);
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(context);
		selectButton = addButton(buttons, Messages.selectText);
		deleteButton = addButton(buttons, Messages.deleteText);
		importButton = addButton(buttons, Messages.importText);
		cancelButton = addButton(buttons, Messages.cancelText);
		addView(buttons);
	}

	private Button addButton(LinearLayout parent, String text) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(this);
		parent.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public void setCertEventListener(CertEventListener listener) {
		this.listener = listener;
	}

	public void clear() {
		names.clear();
		objects.clear();
		selected = -1;
	}

	public void addItem(String name, Object object) {
		names.add(name);
		objects.add(object);
	}

	public void setSelectedItem(int index) {
		selected = index;
	}

	/** Rebuilds the rows from the items. */
	public void refresh() {
		list.removeAllViews();
		for (int i = 0; i < names.size(); i++) {
			RadioButton row = new RadioButton(getContext());
			row.setText((String) names.get(i));
			// The Integer tag is how onClick tells a row from a button, whose tag is null.
			row.setTag(Integer.valueOf(i));
			row.setChecked(i == selected);
			row.setOnClickListener(this);
			list.addView(row);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof Integer) {
			setSelectedItem(((Integer) v.getTag()).intValue());
			refresh();
		} else if (listener == null) {
			return;
		} else if (v == importButton) {
			listener.onImportRequested();
		} else if (v == cancelButton) {
			listener.onCancel();
		} else if (selected >= 0 && selected < names.size()) {
			String name = (String) names.get(selected);
			Object object = objects.get(selected);
			if (v == selectButton) {
				listener.onCertSelected(name, object);
			} else if (v == deleteButton) {
				// The listener hears of the deletion while the pair is still in the lists. The
				// pair is then dropped and the mark cleared, because later indexes shift down by
				// one.
				listener.onCertDeleted(name, object);
				names.remove(selected);
				objects.remove(selected);
				selected = -1;
				refresh();
			}
		}
	}
}
