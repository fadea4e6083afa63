/*
 * Fragment that shows a message and an optional icon in the empty-result layout, with both values
 * passed in as arguments built by newInstance.
 */
package it.daldelin.worker.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.daldelin.worker.R;

public class EmptyFragment extends BaseFragment {
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_ICON = "icon";


    /**
     * The values go into the arguments Bundle, so they survive the system recreating the fragment.
     */
    public static EmptyFragment newInstance(int icon, String message){
        Bundle extra = new Bundle();
        extra.putInt(ARG_ICON, icon);
        extra.putString(ARG_MESSAGE, message);
        EmptyFragment fragment = new EmptyFragment();
        fragment.setArguments(extra);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_empty_result, container, false);
        TextView textView = (TextView)view.findViewById(R.id.text_empty);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_empty);
        // Without arguments, the layout is returned exactly as inflated.
        if(getArguments() != null){
            textView.setText(getArguments().getString(ARG_MESSAGE));
            int icon = getArguments().getInt(ARG_ICON);
            // Only a positive resource id is loaded; 0, which getInt returns when no icon was
            // stored, keeps the layout's own image.
            if(icon > 0){
                imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), icon));
            }
        }
        return view;
    }
}
