package com.dalredor.parts.test.views;

import com.dalredor.parts.test.models.Callout;

/**
 * Told about a tap that falls inside a callout rectangle of a NewIllustrationView.
 */
public interface OnCalloutClickListener {
	void onCalloutClick(Callout callout);
}
