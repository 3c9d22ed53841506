/*
 * Contract for text filtering that can be switched off and reloaded.
 */
package com.garsadex.auditpolicy;

public interface AuditFilter {

	public boolean isFilterActive();

	public boolean reload();

	public String filterText(String srcText);

}
