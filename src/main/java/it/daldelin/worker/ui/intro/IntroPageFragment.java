/*
 * Builds one intro slide that shows a page's image above its text, with the page passed in as a
 * Parcelable argument.
 */
package it.daldelin.worker.ui.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.daldelin.worker.R;

/**
 * One intro slide: the page's image above its text.
 */
public class IntroPageFragment extends Fragment {
    private static final String ARG_PAGE = "page";

    /**
     * Keeping the page in the arguments bundle rather than in a field lets it come back when the
     * system recreates the fragment.
     */
    public static IntroPageFragment newInstance(IntroPage page, boolean isNotLast) {
        IntroPageFragment fragment = new IntroPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_page, container, false);
        // Reads back the page stored by newInstance; its icona field is used as a drawable
        // resource id.
        IntroPage page = getArguments().getParcelable(ARG_PAGE);
        ((ImageView) view.findViewById(R.id.image_intro_page)).setImageResource(page.icona);
        ((TextView) view.findViewById(R.id.text_intro_page)).setText(page.textId);
        return view;
    }
}
