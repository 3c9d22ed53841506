/*
 * Walks an Android view tree to describe or find views. collect emits one JSON object per visible
 * view of known ViewRule type, with its type, id, coded_id, text and a screen position shifted by
 * the offset and then scaled. findView searches depth-first for the first view a ViewRule matches.
 * Both use the same coded_id scheme: the root is "0" and child i of "p" is "p-i", so collected ids
 * line up with later lookups.
 */
package com.garsadex.sso;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.garsadex.bugreport.logger.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收集view上的信息
 * */
public class ViewInfoCollector {
	private static final String TAG = ViewInfoCollector.class.getSimpleName();
	/**
	 * Its left and top are subtracted from screen coordinates before scaling; its right and bottom
	 * are not read.
	 */
	private Rect offset = new Rect(0, 0, 0, 0);
	private float scale = 1.0F;

	/**
	 * For example, ("0-2", 1) gives "0-2-1".
	 */
	private String childKey(String prefix, int index) {
		return String.format("%s-%d", new Object[] { prefix, Integer.valueOf(index) });
	}

	/**
	 * Pre-order: a parent is tested before its children, and the first match in child order wins;
	 * it returns null when nothing matches.
	 */
	private View findChildView(View v, String codedId, ViewRule rule) {
		assert (v != null) && (rule != null);
		if (rule.matches(v, codedId)) {
			return v;
		}
		if ((v instanceof ViewGroup)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View child = findChildView(((ViewGroup) v).getChildAt(i), childKey(codedId, i), rule);
				if (child != null) {
					return child;
				}
			}
		}
		return null;
	}

	private static boolean isVisible(View view) {
		// INVISIBLE and GONE views count as not visible.
		return (view != null) && (view.getVisibility() == View.VISIBLE);
	}

	/**
	 * Moves the rectangle by the offset while keeping its size: (100,200,150,260) with offset
	 * (10,20) becomes (90,180,140,240).
	 */
	private void offsetRect(Rect r) {
		int w = r.width();
		int h = r.height();
		r.left -= this.offset.left;
		r.top -= this.offset.top;
		r.right = (r.left + w);
		r.bottom = (r.top + h);
	}

	/**
	 * The int cast truncates: scale 0.5 turns (90,180,140,240) into (45,90,70,120).
	 */
	private void scaleRect(Rect r) {
		r.left = ((int) (r.left * this.scale));
		r.top = ((int) (r.top * this.scale));
		r.right = ((int) (r.right * this.scale));
		r.bottom = ((int) (r.bottom * this.scale));
	}

	private void collectView(JSONArray jsonViewArray, View view, String codedId) {
		assert ((jsonViewArray != null) && (view != null));
		if (!isVisible(view)) {
			return;
		}
		String type = ViewRule.getType(view);
		if (type.equals("unknown")) {
			return;
		}
		try {
			JSONObject object = new JSONObject();
			object.put("type", type);
			// Views without an id get an empty id string.
			if (view.getId() != View.NO_ID)
				object.put("id", "" + view.getId());
			else {
				object.put("id", "");
			}
			object.put("coded_id", codedId);

			object.put("text", ViewRule.getText(view));

			// Not null here, since the same visibility check already passed above.
			Rect r = getViewBounds(view);
			offsetRect(r);
			scaleRect(r);
			String position = "";
			if (r != null) {
				position = String.format("%d,%d,%d,%d", new Object[] { Integer.valueOf(r.left),
						Integer.valueOf(r.top), Integer.valueOf(r.right), Integer.valueOf(r.bottom) });
			}
			object.put("position", position);
			jsonViewArray.put(object);
		} catch (Exception e) {
			Log.error(TAG, "get view info fail", e);
		}
	}

	private void collectChildren(JSONArray jsonViewArray, ViewGroup parentView, String parentKey) {
		assert ((jsonViewArray != null) && (parentView != null));
		// A Spinner is emitted as one view under the parent's key, and its internal children are
		// not walked.
		if ((parentView instanceof Spinner)) {
			collectView(jsonViewArray, parentView, parentKey);
			return;
		}
		for (int i = 0; i < parentView.getChildCount(); i++) {
			View childView = parentView.getChildAt(i);
			// Other ViewGroups are not emitted themselves; only their descendants are visited.
			if ((childView instanceof ViewGroup))
				collectChildren(jsonViewArray, (ViewGroup) childView, childKey(parentKey, i));
			else
				collectView(jsonViewArray, childView, childKey(parentKey, i));
		}
	}

	/**
	 * 查找view
	 */
	public View findView(View rootView, ViewRule filter) {
		if ((rootView != null) && (filter != null)) {
			return findChildView(rootView, "0", filter);
		}
		return null;
	}

	/**
	 * 收集view
	 * 
	 * @param rootView
	 *            根view
	 * @return JSONArray
	 */
	public JSONArray collect(View rootView, ArrayList windowViews) {
		JSONArray viewArray = null;
		// Both branches give a new array, so callers never receive null.
		if (rootView == null) {
			viewArray = new JSONArray();
		} else {
			viewArray = new JSONArray();
			if ((rootView instanceof ViewGroup))
				collectChildren(viewArray, (ViewGroup) rootView, "0");
			else {
				collectView(viewArray, rootView, "0");
			}
		}
		return viewArray;
	}

	/**
	 * 获取view的边界
	 * 
	 * @return Rect
	 */
	public static Rect getViewBounds(View view) {
		// Returns null unless the view itself is VISIBLE, and gives absolute screen coordinates
		// built from its width and height.
		if (!isVisible(view)) {
			return null;
		}
		int[] location = new int[2];
		location[0] = (location[1] = 0);
		view.getLocationOnScreen(location);

		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}

	/**
	 * 设置缩放比例
	 */
	public void setScale(float s) {
		this.scale = s;
	}

	/**
	 * 设置偏移
	 */
	public void setOffset(Rect o) {
		// Kept by reference, so later changes to the same Rect affect collection.
		this.offset = o;
	}
}
