package com.pellarix.ysbei.wedget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.adapter.BankAdapter;
import com.pellarix.ysbei.beans.BankItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a bank or a branch from the list handed to setContent and reports it to IGetBank. The
 * caller dismisses the dialog in getBankInfo.
 */
public class BankListDialog extends DialogFragment {
    private IGetBank mCallback;
    private String mTitle;
    private List<BankItem> mList;
    private boolean mBranch;
    private boolean mSearch;

    public interface IGetBank {
        /** bankCode is the bank's code, or for a branch its CNAPS code. */
        void getBankInfo(String bankName, String bankCode, int cvnFlg, String bankCnaps);
    }

    public BankListDialog(IGetBank callback) {
        mCallback = callback;
        setStyle(STYLE_NO_TITLE, 0);
    }

    /** branch: the list holds branches (name and CNAPS code only). */
    public void setContent(String title, List<BankItem> list, boolean branch) {
        mTitle = title;
        mList = list;
        mBranch = branch;
    }

    /** From now on the dialog shows a box that filters the list by name. */
    public void showSearchBox() {
        mSearch = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bank_list, container, false);
        ((TextView) view.findViewById(R.id.tv_bankdialog_title)).setText(mTitle);
        final BankAdapter adapter = new BankAdapter(getActivity(), mList);
        ListView listView = (ListView) view.findViewById(R.id.lv_bankdialog);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                BankItem item = (BankItem) adapter.getItem(position);
                mCallback.getBankInfo(item.getBankName(), mBranch ? item.getBankCnaps() : item.getBankCode(),
                        item.getCvnFlg(), item.getBankCnaps());
            }
        });
        EditText search = (EditText) view.findViewById(R.id.et_bankdialog_search);
        search.setVisibility(mSearch ? View.VISIBLE : View.GONE);
        // each showing starts unfiltered, without the last search
        search.setSaveEnabled(false);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                List<BankItem> shown = new ArrayList<>();
                for (BankItem item : mList) {
                    if (item.getBankName().contains(s.toString().trim())) {
                        shown.add(item);
                    }
                }
                adapter.setArrayList(shown);
                adapter.notifyDataSetChanged();
            }
        });
        return view;
    }
}
