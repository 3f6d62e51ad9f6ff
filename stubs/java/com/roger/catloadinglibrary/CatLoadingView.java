// Stand-in for com.roger.catloadinglibrary.CatLoadingView, a loading dialog that no registry serves:
// a support DialogFragment that shows the text given to setText; show and dismiss are DialogFragment's own.
package com.roger.catloadinglibrary;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CatLoadingView extends DialogFragment {

    private String text;

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setPadding(48, 48, 48, 48);
        view.setText(text);
        return view;
    }
}
