package com.pellarix.ysbei.fragment.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pellarix.ysbei.R;

/**
 * The share tab.
 */
public class ShareFragment extends Fragment {
    private ShareViewModel shareViewModel;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shareViewModel = new ViewModelProvider(this).get(ShareViewModel.class);
        return inflater.inflate(R.layout.fragment_share, container, false);
    }
}
