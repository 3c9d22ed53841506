/*
 * Starts the clicked share target: a click at position n calls owner.startTarget with
 * owner.targets.get(n), the same item the adapter showed there.
 */
package com.garsadex.sec.share;

import android.view.View;
import android.widget.AdapterView;

class TargetClickListener implements AdapterView.OnItemClickListener {

	final ResolverActivity owner;

	TargetClickListener(ResolverActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.startTarget((ResolverTarget) owner.targets.get(position));
	}
}
