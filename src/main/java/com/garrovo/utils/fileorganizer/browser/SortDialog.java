/*
 * Lets the user pick a sort key and a sort direction, and reports both together when the sort
 * button is pressed. Two radio-group listeners each update one field, sortType or orderType,
 * independently. The caller gets nothing until the button is pressed; it then receives the latest
 * pair through SortDialogInterface and the dialog closes.
 */
package com.garrovo.utils.fileorganizer.browser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.garrovo.utils.fileorganizer.R;

public class SortDialog extends Dialog {

    /**
     * Sort keys and order codes reuse the values 1 and 2, so an int means something only together
     * with the parameter that carried it.
     */
    public static final int SORT_BY_NAME = 1;
    public static final int SORT_BY_DATE = 2;
    public static final int SORT_BY_SIZE = 3;

    public static final int ORDER_ASCENDING = 1;
    public static final int ORDER_DESCENDING = 2;

    private Context mContext;
    private SortDialogInterface mCallback;

    private RadioGroup mSortGroup;
    private RadioGroup mOrderGroup;

    /**
     * Defaults are name, ascending; pressing the button without touching either group reports (1,
     * 1).
     */
    private int sortType = SORT_BY_NAME;
    private int orderType = ORDER_ASCENDING;

    public SortDialog(Context context, SortDialogInterface callback) {
        super(context);
        this.mContext = context;
        this.mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.sort_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mSortGroup = findViewById(R.id.sortByGroup);
        mOrderGroup = findViewById(R.id.orderGroup);

        Button sortButton = findViewById(R.id.sortButton);

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values go out in a single call, so a change to only one group still sends
                // the other group's current or default value.
                mCallback.onSettingsChanged(sortType, orderType);
                dismiss();
            }
        });

        mSortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Ids other than these three leave sortType unchanged.
                switch (checkedId) {
                    case R.id.dateRadioBtn:
                        sortType = SORT_BY_DATE;
                        break;

                    case R.id.nameRadioBtn:
                        sortType = SORT_BY_NAME;
                        break;

                    case R.id.sizeRadioBtn:
                        sortType = SORT_BY_SIZE;
                        break;
                }
            }
        });

        mOrderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Ids other than these two leave orderType unchanged.
                switch (checkedId) {
                    case R.id.ascRadioBtn:
                        orderType = ORDER_ASCENDING;
                        break;

                    case R.id.descRadioBtn:
                        orderType = ORDER_DESCENDING;
                        break;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public interface SortDialogInterface {
        public void onSettingsChanged(int type, int order);
    }
}
