/*
 * Shows a page with a title and a description passed in its arguments, so both survive recreation
 * of the fragment; newInstance must be used to create it, since onCreateView reads only those
 * arguments.
 */
package com.belsatec.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlador.app.R;

public class TabPageFragment extends Fragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";

    public static TabPageFragment newInstance(String title, String description) {
        TabPageFragment fragment = new TabPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_page, container, false);
        Bundle args = getArguments();
        // Without arguments the two text views keep what the layout gives them; a missing key
        // shows an empty string.
        if (args != null) {
            TextView title = (TextView) view.findViewById(R.id.page_title);
            TextView description = (TextView) view.findViewById(R.id.page_description);
            title.setText(args.getString(ARG_TITLE, ""));
            description.setText(args.getString(ARG_DESCRIPTION, ""));
        }
        return view;
    }
}
