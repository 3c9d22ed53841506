/*
 * Dynamic proxy handler for a clipboard object that passes every call through to the target,
 * rewriting only getPrimaryClip results while the audit filter is active. For a clip with a
 * plain-text or HTML MIME type, each item's text and HTML go through AuditFilter.filterText. The
 * filtered items are rebuilt into a new ClipData with the same description, and the clipboard
 * monitor is notified. Other clips, a null clip and all other methods come back unchanged.
 */
package com.garsadex.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.text.TextUtils;

import com.garsadex.auditpolicy.AuditFilter;
import com.garsadex.auditpolicy.AuditPolicyManager;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.monitor.ClipboardMonitor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ClipboardHandler implements InvocationHandler {

	private Object target; // 被代理的对象
	private AuditFilter auditPolicy;
	private ClipboardMonitor monitor;

	public ClipboardHandler(Object target) {
		this.target = target;
		auditPolicy = AuditPolicyManager.getInstance();
		monitor = ClipboardMonitor.getInstance();
	}

	/**
	 * Null and empty text or HTML are kept as they are; the intent and URI go into the new item
	 * unchanged.
	 */
	private ClipData.Item sanitizeItem(ClipData.Item item) {
		CharSequence textCs = item.getText();
		String htmlText = item.getHtmlText();
		if (textCs != null && !TextUtils.equals("", textCs)) {
			textCs = auditPolicy.filterText(textCs.toString());
		}
		String filteredHtml = htmlText != null && !TextUtils.equals("", htmlText) ? auditPolicy.filterText(htmlText) : htmlText;
		Log.debug("ClipboardHandler", "item text is " + textCs);
		return new ClipData.Item(textCs, filteredHtml, item.getIntent(), item.getUri());
	}

	/**
	 * The first item creates the ClipData and later ones are appended, so item order holds; a clip
	 * with no items gives null.
	 */
	private ClipData sanitizeClip(ClipData clip) {
		ClipData ret = null;
		for (int i = 0; i < clip.getItemCount(); i++) {
			ClipData.Item item = clip.getItemAt(i);
			if (item.getText() != null) {
				// Only the length is logged here; the filtered text is logged in sanitizeItem.
				Log.info("ClipboardHandler", "item text length is " + item.getText().length());
			}
			if (ret == null)
				ret = new ClipData(clip.getDescription(), sanitizeItem(item));
			else
				ret.addItem(sanitizeItem(item));
		}
		return ret;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args
			) throws IllegalAccessException, InvocationTargetException {
		Object ret = null;
		if (method == null) {
			ret = method.invoke(target, args);
			return ret;
		}
		// While the filter is inactive, every call is a plain pass-through.
		if (!auditPolicy.isFilterActive()) {
			return method.invoke(target, args);
		}
		String funcName = method.getName();
		if (funcName == null ||  TextUtils.equals("", funcName)) {
			return method.invoke(target, args);
		}
		Log.debug("ClipboardHandler", "Clipboard invoke, funcname is " + funcName);
		final String METHOD_NAME = "getPrimaryClip";
		if (TextUtils.equals(METHOD_NAME, funcName)) {
			ret = method.invoke(target, args);
			if (ret == null)
				return ret;
			ClipDescription desc = ((ClipData) ret).getDescription();
			// Either MIME type is enough to filter the whole clip; clips with only other types,
			// such as URIs, are returned untouched.
			if ( !desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) && !desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML) ) {
				return ret;  //只处理字符和HTML
			} else {
				ret = sanitizeClip((ClipData) ret);
				// The monitor hears once for each filtered read.
				monitor.onClipboardFiltered();
			}
			return ret;
		}
		ret = method.invoke(target, args);
		return ret;
    }
}
