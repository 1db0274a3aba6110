/*
 * Gives its screen one fixed title string, set when constructed and exposed only as read-only
 * LiveData.
 */
package com.pellarix.ysbei.fragment.report;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ReportViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public ReportViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("明细报表");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
