/*
 * Shows one tutorial page chosen by a position argument. The position selects the title and text
 * from two string arrays and a colour from COLORS. The colour both tints the title and is offered
 * through getButtonColor, which returns the colour resource id rather than a resolved colour.
 */
package com.calteto.radiofx_kernel.ui.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calteto.radiofx_kernel.R;

/**
 * One tutorial page: a title, a text and the page's colour, which the "next" button takes.
 */
public class TutorialPageFragment extends Fragment {

    /**
     * Equals the number of COLORS entries; a valid position runs from 0 to PAGE_COUNT - 1, because
     * each array lookup indexes by it.
     */
    public static final int PAGE_COUNT = 4;

    private static final String ARG_POSITION = "position";
    /**
     * One colour per page, in page order.
     */
    private static final int[] COLORS = {
            R.color.tutorial_page_1, R.color.tutorial_page_2, R.color.tutorial_page_3, R.color.tutorial_page_4};

    public static TutorialPageFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        TutorialPageFragment fragment = new TutorialPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to 0 without arguments, and getInt also returns 0 when the key is absent.
     */
    private int getPosition() {
        return getArguments() != null ? getArguments().getInt(ARG_POSITION) : 0;
    }

    /**
     * Reads only the arguments, so it works before the view exists; callers resolve the id with
     * ContextCompat as onCreateView does.
     */
    public int getButtonColor() {
        return COLORS[getPosition()];
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        int position = getPosition();
        TextView title = view.findViewById(R.id.tutorial_title);
        // The title and the text use the same position in their parallel string arrays.
        title.setText(getResources().getStringArray(R.array.tutorial_titles)[position]);
        title.setTextColor(ContextCompat.getColor(view.getContext(), getButtonColor()));
        ((TextView) view.findViewById(R.id.tutorial_text))
                .setText(getResources().getStringArray(R.array.tutorial_texts)[position]);
        return view;
    }
}
