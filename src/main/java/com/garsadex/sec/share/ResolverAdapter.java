/*
 * Builds the rows of ResolverActivity's target list straight from the activity's targets list, so
 * position n is always targets.get(n). Each call builds a new row in code. A row whose icon isn't
 * loaded yet hands its ImageView to ResolveIconTask.
 */
package com.garsadex.sec.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Rows of ResolverActivity's list: the target's icon and label.
 */
class ResolverAdapter extends BaseAdapter {

	final ResolverActivity owner;

	ResolverAdapter(ResolverActivity owner) {
		this.owner = owner;
	}

	@Override
	public int getCount() {
		return owner.targets.size();
	}

	@Override
	public Object getItem(int position) {
		return owner.targets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id only keeps its meaning while the targets list stays
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResolverTarget target = (ResolverTarget) owner.targets.get(position);
		LinearLayout row = new LinearLayout(owner);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(16, 16, 16, 16);
		ImageView icon = new ImageView(owner);
		row.addView(icon, new LinearLayout.LayoutParams(96, 96));
		TextView label = new TextView(owner);
		label.setText(target.resolveInfo.loadLabel(owner.getPackageManager()));
		label.setPadding(24, 0, 0, 0);
		row.addView(label);
		// A cached icon is shown at once. Otherwise the row starts with a blank image, and
		// ResolveIconTask is given this row's ImageView along with the target.
		if (target.icon != null) {
			icon.setImageDrawable(target.icon);
		} else {
			new ResolveIconTask(owner, icon).execute(target);
		}
		return row;
	}
}
