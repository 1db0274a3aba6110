package com.pellarix.ysbei.fragment.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pellarix.ysbei.R;

/**
 * The report tab.
 */
public class ReportFragment extends Fragment {
    private ReportViewModel reportViewModel;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        reportViewModel = new ViewModelProvider(this).get(ReportViewModel.class);
        return inflater.inflate(R.layout.fragment_report, container, false);
    }
}
