/*
 * Callbacks through which the TOC adapter's icons ask their owner to open a page or toggle a
 * branch.
 */
package com.dalredor.parts.test.fragments;

import android.content.Context;

public interface CatalogTocItemOpenListener {
	public void onOpenPage(Context context, String id);

	public void onBranchExpand(Context context, String path);
}
