/*
 * Displays the terms of use as formatted text: onCreateView inflates fragment_terms and fills its
 * text view with the HTML terms string.
 */
package com.dalredor.parts.test.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalredor.parts.test.R;

/**
 * show the terms of use as in literal form (non webview)
 */
public class TermsFragment extends Fragment
{
    private View _view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.fragment_terms, container, false);

        TextView txt = (TextView) _view.findViewById(R.id.terms_txt_terms);

        // Html.fromHtml renders the markup in the string resource, the same text the settings
        // screen's terms dialog shows.
        txt.setText(Html.fromHtml(getString(R.string.terms)));

        return _view;
    }
}
