/*
 * Collects the settings for a file operation of one of two kinds, grouping or renaming, and tells
 * a host whether the current settings form a complete action. Two tab buttons choose the kind
 * through setType, which shows one of two panels. In the group panel, a key radio group picks one
 * of four sub-panels through setKey, and each sub-panel's radio group writes the shared mValue.
 * The rename panel is a column of switches, each enabling its own section of inputs. Most
 * listeners and the shared text watcher end in updateUI, which runs isValidAction and passes the
 * boolean to the callback set by setCallback, while public getters let the host read the settings,
 * with -1 or null standing for a part that is off or incomplete.
 */
package com.garrovo.utils.fileorganizer.operation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.utils.fileorganizer.InputInterface;
import com.garrovo.utils.fileorganizer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Serves as the click listener for the two tab buttons only; the other inputs get their own
 * listener objects, declared as fields or built inside the init methods.
 */
public class OperationFragment extends Fragment implements View.OnClickListener {

    /**
     * Application context taken in onCreateView and used only to show the Toasts raised by the
     * number-parsing getters; it stays null until the view is created.
     */
    private Context mContext;

    /**
     * Host notified on each input change. It may be null, and then updateUI does nothing, so
     * validation results before setCallback is called are not reported.
     */
    private InputInterface mCallback;

    // 1 = group, 2 = rename
    private int mType = Operation.TYPE_GROUP;

    // -1 means nothing selected yet
    private int mKey = -1;
    /**
     * Shared by the four group sub-panels. It holds the value constant last chosen in the visible
     * sub-panel: that panel's radio listener writes it, and setKey overwrites it whenever the key
     * changes. It is meaningful only together with mKey.
     */
    private int mValue = -1;

    /**
     * Tab buttons; setType marks the active one selected at full opacity and dims the other to
     * 0.3.
     */
    private Button mGroupButton;
    private Button mRenameButton;

    /**
     * Only one of these two panels is visible at a time, chosen by setType.
     */
    private RelativeLayout mGroupLayout;
    private ScrollView mRenameLayout;

    /**
     * Sub-panels of the group panel; initGroupViews hides all four, and setKey then shows the one
     * matching the chosen key and hides the other three.
     */
    private RelativeLayout mNameGroupLayout;
    private RelativeLayout mDateGroupLayout;
    private RelativeLayout mSizeGroupLayout;
    private RelativeLayout mExtensionLayout;

    /**
     * Each listener on these groups stores a value constant in mValue, rewrites the matching info
     * text and then re-validates.
     */
    private RadioGroup mNameGroup;
    private RadioGroup mDateValueGroup;
    private RadioGroup mSizeValueGroup;
    private RadioGroup mExtensionGroup;

    private TextView mNameInfoText;
    private TextView mDateInfoTextView;
    private TextView mSizeInfoText;
    private TextView mExtensionInfoText;

    /**
     * All three are watched by mWatcher, so each keystroke re-runs validation.
     */
    private EditText mNameEditText;
    private EditText mSizeEditText;
    private EditText mExtensionEditText;

    private RadioButton mDayBtn;
    private RadioButton mMonthBtn;
    private RadioButton mYearBtn;
    private RadioButton mSizeAllBtn;
    private RadioButton mSizeSpecificBtn;
    private RadioButton mNameContainsBtn;
    private RadioButton mNameStartsWithBtn;
    private RadioButton mNameEndsWithBtn;
    private RadioButton mAllExtensionsBtn;
    private RadioButton mSpecificExtensionBtn;

    /**
     * The selected label of this spinner is what getUnitType returns; getSize does no unit
     * conversion.
     */
    private Spinner mUnitSpinner;
    /**
     * Built from a string-array resource in initGroupViews, with separate item and drop-down
     * layouts.
     */
    private ArrayAdapter<CharSequence> mTypeAdapter;

    /**
     * Container around the size input, dimmed to 0.3 while every size is grouped and restored to
     * full opacity for a specific size.
     */
    private RelativeLayout sizeLayout;

    private AdView mAdView;

    /**
     * Key choice for grouping; its listener routes the checked button to setKey.
     */
    RadioGroup keyGroup;
    RadioButton nameBtn, sizeBtn, extBtn, dateBtn;

    // BEGIN Rename Fields
    Switch trimSwitch, prefSwitch, sufSwitch, indexSwitch,
            deleteSwitch, replaceSwitch, extensionSwitch,
            capSwitch, dateSwitch, changeNameSwitch, deletePositionSwitch;
    /**
     * Date parts for renaming, read by buildDatePattern in a fixed day, month, year order
     * regardless of the order in which they were checked.
     */
    CheckBox dayCheckBox, monthCheckBox, yearCheckBox;
    RadioGroup capLayout;
    RadioButton upperButton, lowerButton,
            beforeNameBtn, afterNameBtn,
            indexStartRadioBtn, indexEndRadioBtn,
            deletePositionStartBtn, deletePositionLastBtn, deletePositionCustomBtn;
    /**
     * Of these, the prefix, suffix, new-name, delete, replace and four delete-position fields are
     * watched by mWatcher; typing into extensionText or separatorText does not by itself re-run
     * validation.
     */
    EditText newNameText, deleteText, replaceSrcText, replaceDstText,
            extensionText, separatorText, prefEditText, sufEditText,
            deletePositionStartText, deletePositionLastText,
            deletePositionCustomStartText, deletePositionCustomLastText;
    /**
     * Not watched by mWatcher; getStartIndex fills it with 1 when it is found empty while indexing
     * is on.
     */
    EditText startIndexText;
    /**
     * Step zeroPaddingText up or down through paddingClickListener; they are enabled and disabled
     * together with the index switch.
     */
    ImageView increaseBtn, decreaseBtn;
    /**
     * Holds the zero-padding width as plain digits, parsed by paddingClickListener and
     * getZeroPadding.
     */
    TextView zeroPaddingText;
    /**
     * clear() casts indexPositionLayout to RadioGroup to uncheck the start/end choice, so the
     * layout must declare that view as a RadioGroup.
     */
    LinearLayout replaceLayout, indexPositionLayout;
    /**
     * Section containers that renameSwitchListener enables at full opacity or disables and dims to
     * 0.5, following their switch.
     */
    RelativeLayout prefixLayout, suffixLayout, indexLayout, nameLayout,
            trimLayout, extensionLayout, dateLayout, deletePositionLayout,
            deleteLayout;

    // END Rename Fields

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to container; the fragment framework attaches the returned
        // view.
        final ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.operation_fragment, container, false);

        // Every view lookup must finish before setType and the listeners run, since both touch
        // these fields. The watcher and the rename listener fields already exist here, because
        // field initializers run when the fragment is constructed.
        mContext = getActivity().getApplicationContext();
        mGroupButton            = parent.findViewById(R.id.groupBtn);
        mRenameButton           = parent.findViewById(R.id.renameBtn);
        mGroupLayout            = parent.findViewById(R.id.groupLayout);
        mRenameLayout           = parent.findViewById(R.id.renameLayout);

        // Both tabs route to onClick, which calls setType.
        mGroupButton.setOnClickListener(this);
        mRenameButton.setOnClickListener(this);

        // Both init methods must run before setType, because isValidAction, reached through
        // updateUI, reads the views they bind; the getters' null checks only guard calls made
        // before this point.
        initGroupViews(parent);

        initRenameViews(parent);

        // The rename panel opens first even though mType's initializer names grouping. setType
        // overwrites mType and calls updateUI, which reports only if setCallback ran before the
        // view was created.
        setType(Operation.TYPE_RENAME);

        // The ad request is issued as soon as the view is built.
        setupAdBanner(parent);

        return parent;
    }

    /**
     * Binds the group panel's views and wires their listeners: each radio group writes mValue and
     * each text field is watched. All four sub-panels end hidden, so none shows until a key is
     * picked.
     */
    private void initGroupViews(ViewGroup parent) {

        // Key Group Views
        keyGroup = parent.findViewById(R.id.keyGroup);
        nameBtn = parent.findViewById(R.id.nameBtn);
        sizeBtn = parent.findViewById(R.id.sizeBtn);
        extBtn = parent.findViewById(R.id.extensionBtn);
        dateBtn = parent.findViewById(R.id.dateBtn);

        // Keys: 1 = date, 2 = extension, 3 = size, 4 = name
        keyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId that matches none of the cases, such as the -1 sent by clearCheck in
                // clear(), changes nothing; clear() resets mKey itself.
                switch (checkedId) {
                    case R.id.nameBtn:
                        setKey(Operation.KEY_NAME);
                        break;
                    case R.id.sizeBtn:
                        setKey(Operation.KEY_SIZE);
                        break;
                    case R.id.dateBtn:
                        setKey(Operation.KEY_DATE);
                        break;
                    case R.id.extensionBtn:
                        setKey(Operation.KEY_EXTENSION);
                        break;
                }
            }
        });

        // Date Views
        mDateGroupLayout        = parent.findViewById(R.id.dateLayout);
        mDateValueGroup         = parent.findViewById(R.id.dateValueGroup);
        mDateInfoTextView       = parent.findViewById(R.id.dateInfoTextView);
        mDayBtn                 = parent.findViewById(R.id.dayBtn);
        mMonthBtn               = parent.findViewById(R.id.monthBtn);
        mYearBtn                = parent.findViewById(R.id.yearBtn);

        mDateValueGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // With the date key, isValidAction needs nothing beyond a key and a value, so any
                // one of these three choices makes the group action valid.
                switch (checkedId) {
                    case R.id.dayBtn:
                        mValue = Operation.VALUE_DAY;
                        mDateInfoTextView.setText("Group files by day.");
                        break;
                    case R.id.monthBtn:
                        mValue = Operation.VALUE_MONTH;
                        mDateInfoTextView.setText("Group files by month.");
                        break;
                    case R.id.yearBtn:
                        mValue = Operation.VALUE_YEAR;
                        mDateInfoTextView.setText("Group files by year.");
                        break;
                }
                // Re-validates because mValue just changed.
                updateUI();
            }
        });

        // Size Views
        mSizeGroupLayout        = parent.findViewById(R.id.sizeGroupLayout);
        sizeLayout              = parent.findViewById(R.id.sizeLayout);

        mSizeValueGroup         = parent.findViewById(R.id.sizeValueGroup);
        mSizeAllBtn             = parent.findViewById(R.id.allSizesBtn);
        mSizeSpecificBtn        = parent.findViewById(R.id.specificSizeBtn);
        mSizeEditText           = parent.findViewById(R.id.sizeEditText);
        mSizeInfoText           = parent.findViewById(R.id.sizeInfoTextView);
        mUnitSpinner            = parent.findViewById(R.id.unitSpinner);

        // The adapter takes the activity as its context, while the Toasts use mContext.
        mTypeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.typeArray,
                R.layout.unit_spinner_item);
        mTypeAdapter.setDropDownViewResource(R.layout.unit_spinner_dropdown_item);
        mUnitSpinner.setAdapter(mTypeAdapter);
        // Preselects the adapter entry whose text equals MB, so getUnitType returns that label
        // until the user picks another.
        mUnitSpinner.setSelection(mTypeAdapter.getPosition("MB"));

        mSizeValueGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.allSizesBtn:
                        mValue = Operation.VALUE_SIZE_ALL;
                        mSizeInfoText.setText("Create folders for each size found.");
                        // Switching to all sizes disables and dims the input but leaves its text
                        // in place. getSize still reads that text, yet isValidAction consults
                        // getSize only for a specific size.
                        mSizeEditText.setEnabled(false);
                        mSizeEditText.setClickable(false);
                        sizeLayout.setAlpha(0.3f);
                        break;
                    case R.id.specificSizeBtn:
                        mValue = Operation.VALUE_SIZE_SPECIFIC;
                        mSizeInfoText.setText("Group files with a specific size.");
                        mSizeEditText.setEnabled(true);
                        mSizeEditText.setClickable(true);
                        sizeLayout.setAlpha(1f);
                        break;
                }
                updateUI();
            }
        });
        // Typing a size re-validates, since a specific size counts only once getSize parses a
        // number.
        mSizeEditText.addTextChangedListener(mWatcher);


        // Name Views
        mNameGroupLayout        = parent.findViewById(R.id.groupNameLayout);

        mNameGroup              = parent.findViewById(R.id.nameValueGroup);
        mNameInfoText           = parent.findViewById(R.id.nameInfoTextView);
        mNameEditText           = parent.findViewById(R.id.nameEditText);
        mNameContainsBtn        = parent.findViewById(R.id.containsBtn);
        mNameStartsWithBtn       = parent.findViewById(R.id.startsWithBtn);
        mNameEndsWithBtn        = parent.findViewById(R.id.endsWithBtn);

        mNameGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Unlike the size and extension panels, the name field stays enabled in all three
                // modes because each mode needs text; isValidAction requires both a mode and
                // non-empty text.
                switch (checkedId) {
                    case R.id.containsBtn:
                        mValue = Operation.VALUE_NAME_CONTAINS;
                        mNameInfoText.setText("Group files with names containing:");
                        break;
                    case R.id.startsWithBtn:
                        mValue = Operation.VALUE_NAME_STARTS_WITH;
                        mNameInfoText.setText("Group files with names starting with:");
                        break;
                    case R.id.endsWithBtn:
                        mValue = Operation.VALUE_NAME_ENDS_WITH;
                        mNameInfoText.setText("Group files with names ending with:");
                        break;
                }
                updateUI();
            }
        });
        mNameEditText.addTextChangedListener(mWatcher);


        // Extension Views
        mExtensionLayout        = parent.findViewById(R.id.extensionGroupLayout);

        mExtensionGroup         = parent.findViewById(R.id.extensionValueGroup);
        mExtensionInfoText      = parent.findViewById(R.id.extensionInfoTextView);
        mExtensionEditText      = parent.findViewById(R.id.extensionEditText);
        mAllExtensionsBtn       = parent.findViewById(R.id.allExtensionsBtn);
        mSpecificExtensionBtn   = parent.findViewById(R.id.specificExtensionBtn);

        mExtensionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.allExtensionsBtn:
                        mValue = Operation.VALUE_EXTENSION_ALL;
                        mExtensionInfoText.setText("Group files for every extension found.");
                        mExtensionEditText.setEnabled(false);
                        mExtensionEditText.setClickable(false);
                        // Here the edit text itself is dimmed, whereas the size panel dims its
                        // surrounding sizeLayout.
                        mExtensionEditText.setAlpha(0.3f);
                        break;
                    case R.id.specificExtensionBtn:
                        mValue = Operation.VALUE_EXTENSION_SPECIFIC;
                        mExtensionInfoText.setText("Group files with a specific extension.");
                        mExtensionEditText.setEnabled(true);
                        mExtensionEditText.setClickable(true);
                        mExtensionEditText.setAlpha(1f);
                        break;
                }
                updateUI();
            }
        });
        mExtensionEditText.addTextChangedListener(mWatcher);

        // Hidden until setKey shows one; mKey is still -1 at this point, so the group action is
        // invalid.
        mNameGroupLayout.setVisibility(View.GONE);
        mDateGroupLayout.setVisibility(View.GONE);
        mExtensionLayout.setVisibility(View.GONE);
        mSizeGroupLayout.setVisibility(View.GONE);
    }

    /**
     * Binds every rename section and wires its switch, buttons and text watchers, then turns
     * several switches off so their sections start disabled.
     */
    private void initRenameViews(ViewGroup parent) {
        // Trim Views
        trimSwitch = parent.findViewById(R.id.trimSwitch);
        trimLayout = parent.findViewById(R.id.trimLayout);

        // Positions Views
        deletePositionSwitch = parent.findViewById(R.id.deletePositionSwitch);
        deletePositionLayout = parent.findViewById(R.id.deletePositionLayout);
        deletePositionStartBtn =  parent.findViewById(R.id.firstPositionBtn);
        deletePositionLastBtn =  parent.findViewById(R.id.lastPositionBtn);
        deletePositionCustomBtn =  parent.findViewById(R.id.customPositionBtn);
        deletePositionStartText = parent.findViewById(R.id.firstPositionEditText);
        deletePositionLastText = parent.findViewById(R.id.lastPositionEditText);
        deletePositionCustomStartText = parent.findViewById(R.id.customPositionStartEditText);
        deletePositionCustomLastText = parent.findViewById(R.id.customPositionLastEditText);

        // Each delete-position field re-validates on typing, since getDeletePosition returns a
        // usable pair only once the active field parses as a number.
        deletePositionStartText.addTextChangedListener(mWatcher);
        deletePositionLastText.addTextChangedListener(mWatcher);
        deletePositionCustomStartText.addTextChangedListener(mWatcher);
        deletePositionCustomLastText.addTextChangedListener(mWatcher);

        // Prefix Views
        prefSwitch = parent.findViewById(R.id.prefixSwitch);
        prefixLayout = parent.findViewById(R.id.prefixLayout);
        prefEditText = parent.findViewById(R.id.prefixEditText);
        prefEditText.addTextChangedListener(mWatcher);

        // Change Name Views
        changeNameSwitch = parent.findViewById(R.id.changeNameSwitch);
        newNameText = parent.findViewById(R.id.newNameText);
        nameLayout = parent.findViewById(R.id.nameLayout);
        newNameText.addTextChangedListener(mWatcher);

        // Suffix Views
        sufSwitch = parent.findViewById(R.id.suffixSwitch);
        sufEditText = parent.findViewById(R.id.suffixEditText);
        suffixLayout = parent.findViewById(R.id.suffixLayout);
        sufEditText.addTextChangedListener(mWatcher);

        // Index Views
        indexSwitch = parent.findViewById(R.id.indexSwitch);
        startIndexText = parent.findViewById(R.id.startIndexText);
        separatorText = parent.findViewById(R.id.separatorText);
        indexStartRadioBtn = parent.findViewById(R.id.startRadioBtn);
        indexEndRadioBtn = parent.findViewById(R.id.endRadioBtn);
        indexLayout = parent.findViewById(R.id.indexLayout);
        indexPositionLayout = parent.findViewById(R.id.indexPositionLayout);

        zeroPaddingText = parent.findViewById(R.id.paddingText);
        increaseBtn = parent.findViewById(R.id.increaseButton);
        decreaseBtn = parent.findViewById(R.id.decreaseButton);
        // Adjusts the padding width shown in zeroPaddingText; the text view is the only store of
        // this number.
        View.OnClickListener paddingClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses whatever the text view holds, so its initial text from the layout must be
                // digits; after the first click it always holds a value this listener wrote.
                int current = Integer.valueOf(zeroPaddingText.getText().toString());
                switch (v.getId()) {
                    case R.id.decreaseButton:
                        // Decrease stops at zero, while increase has no upper bound: from 1,
                        // decrease gives 0, and a second decrease leaves it at 0.
                        if (current > 0) {
                            current--;
                        }
                        break;
                    case R.id.increaseButton:
                        current++;
                        break;
                }
                // No updateUI call is needed because isValidAction never reads the padding;
                // getZeroPadding reports it to the host.
                zeroPaddingText.setText(String.valueOf(current));
            }
        };
        increaseBtn.setOnClickListener(paddingClickListener);
        decreaseBtn.setOnClickListener(paddingClickListener);

        // Delete Views
        deleteSwitch = parent.findViewById(R.id.deleteSwitch);
        deleteLayout = parent.findViewById(R.id.deleteLayout);
        deleteText = parent.findViewById(R.id.deleteText);
        deleteText.addTextChangedListener(mWatcher);

        // Replace Views
        replaceSwitch = parent.findViewById(R.id.replaceSwitch);
        replaceLayout = parent.findViewById(R.id.replaceLayout);
        replaceSrcText = parent.findViewById(R.id.replaceSrcText);
        replaceDstText = parent.findViewById(R.id.replaceDstText);
        replaceSrcText.addTextChangedListener(mWatcher);
        replaceDstText.addTextChangedListener(mWatcher);

        // Extension Views
        extensionSwitch = parent.findViewById(R.id.extensionSwitch);
        extensionLayout = parent.findViewById(R.id.extensionLayout);
        extensionText = parent.findViewById(R.id.extensionText);

        // Case Views
        capSwitch = parent.findViewById(R.id.capSwitch);
        capLayout = parent.findViewById(R.id.capLayout);
        upperButton = parent.findViewById(R.id.upperButton);
        lowerButton = parent.findViewById(R.id.lowerButton);

        // Date Views
        dateSwitch = parent.findViewById(R.id.dateSwitch);
        dateLayout = parent.findViewById(R.id.groupDateLayout);
        dayCheckBox = parent.findViewById(R.id.dayCheckBox);
        monthCheckBox = parent.findViewById(R.id.monthCheckBox);
        yearCheckBox = parent.findViewById(R.id.yearCheckBox);
        beforeNameBtn = parent.findViewById(R.id.beforeNameRadioBtn);
        afterNameBtn = parent.findViewById(R.id.afterNameRadioBtn);

        // One listener serves all eleven switches and dispatches on the view id.
        trimSwitch.setOnCheckedChangeListener(renameSwitchListener);
        deletePositionSwitch.setOnCheckedChangeListener(renameSwitchListener);
        prefSwitch.setOnCheckedChangeListener(renameSwitchListener);
        changeNameSwitch.setOnCheckedChangeListener(renameSwitchListener);
        sufSwitch.setOnCheckedChangeListener(renameSwitchListener);
        indexSwitch.setOnCheckedChangeListener(renameSwitchListener);
        deleteSwitch.setOnCheckedChangeListener(renameSwitchListener);
        replaceSwitch.setOnCheckedChangeListener(renameSwitchListener);
        extensionSwitch.setOnCheckedChangeListener(renameSwitchListener);
        capSwitch.setOnCheckedChangeListener(renameSwitchListener);
        dateSwitch.setOnCheckedChangeListener(renameSwitchListener);

        // These buttons only need re-validation, which renameCheckBoxListener performs; the three
        // delete-position buttons use a click listener instead.
        dayCheckBox.setOnCheckedChangeListener(renameCheckBoxListener);
        monthCheckBox.setOnCheckedChangeListener(renameCheckBoxListener);
        yearCheckBox.setOnCheckedChangeListener(renameCheckBoxListener);
        indexStartRadioBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        indexEndRadioBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        // Likewise the case and date position buttons, which getCase and getDatePosition read.
        upperButton.setOnCheckedChangeListener(renameCheckBoxListener);
        lowerButton.setOnCheckedChangeListener(renameCheckBoxListener);
        beforeNameBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        afterNameBtn.setOnCheckedChangeListener(renameCheckBoxListener);

        // Position Listener
        View.OnClickListener deletePositionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three delete-position buttons are kept mutually exclusive by hand: the
                // clicked one is checked, the other two are unchecked, and only the text fields of
                // the clicked mode are enabled. For example, custom enables both the start and
                // last fields of the range.
                switch (v.getId()) {
                    case R.id.firstPositionBtn:
                        deletePositionStartBtn.setChecked(true);
                        deletePositionLastBtn.setChecked(false);
                        deletePositionCustomBtn.setChecked(false);
                        deletePositionStartText.setEnabled(true);
                        deletePositionLastText.setEnabled(false);
                        deletePositionCustomStartText.setEnabled(false);
                        deletePositionCustomLastText.setEnabled(false);
                        break;
                    case R.id.lastPositionBtn:
                        deletePositionStartBtn.setChecked(false);
                        deletePositionLastBtn.setChecked(true);
                        deletePositionCustomBtn.setChecked(false);
                        deletePositionStartText.setEnabled(false);
                        deletePositionLastText.setEnabled(true);
                        deletePositionCustomStartText.setEnabled(false);
                        deletePositionCustomLastText.setEnabled(false);
                        break;
                    case R.id.customPositionBtn:
                        deletePositionStartBtn.setChecked(false);
                        deletePositionLastBtn.setChecked(false);
                        deletePositionCustomBtn.setChecked(true);
                        deletePositionStartText.setEnabled(false);
                        deletePositionLastText.setEnabled(false);
                        deletePositionCustomStartText.setEnabled(true);
                        deletePositionCustomLastText.setEnabled(true);
                        break;
                }
                updateUI();
            }
        };

        // A click listener, unlike a checked-change listener, is not fired by the setChecked calls
        // inside it, so the handler does not re-enter itself.
        deletePositionStartBtn.setOnClickListener(deletePositionClickListener);
        deletePositionLastBtn.setOnClickListener(deletePositionClickListener);
        deletePositionCustomBtn.setOnClickListener(deletePositionClickListener);

        // setChecked notifies renameSwitchListener only when the state actually changes, so these
        // calls disable a section only if the layout left its switch on. The extension, case, date
        // and delete-position switches are not reset here.
        trimSwitch.setChecked(false);
        prefSwitch.setChecked(false);
        changeNameSwitch.setChecked(false);
        sufSwitch.setChecked(false);
        indexSwitch.setChecked(false);
        deleteSwitch.setChecked(false);
        replaceSwitch.setChecked(false);
    }

    /**
     * Only onTextChanged acts, re-validating after each edit; the programmatic setText calls in
     * getStartIndex, enableIndexing and clear fire it as well.
     */
    TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateUI();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    // BEGIN FRAGMENT SWITCH/CHECKBOX LISTENERS
    private CompoundButton.OnCheckedChangeListener renameSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each case enables or disables its section's views and sets full or half opacity. The
            // getters test the switch itself, not these view states, so these changes only govern
            // what the user can touch.
            switch (buttonView.getId()) {
                case R.id.capSwitch:
                    if (isChecked) {
                        capLayout.setEnabled(true);
                        capLayout.setAlpha(1f);
                        capLayout.setClickable(true);
                        upperButton.setClickable(true);
                        upperButton.setEnabled(true);
                        lowerButton.setClickable(true);
                        lowerButton.setEnabled(true);
                    }
                    else {
                        capLayout.setEnabled(false );
                        capLayout.setAlpha(0.5f);
                        capLayout.setClickable(false);
                        upperButton.setClickable(false);
                        upperButton.setEnabled(false);
                        lowerButton.setClickable(false);
                        lowerButton.setEnabled(false);
                    }
                    break;
                case R.id.changeNameSwitch:
                    if (isChecked) {
                        nameLayout.setEnabled(true);
                        nameLayout.setAlpha(1f);
                        nameLayout.setClickable(true);
                        newNameText.setEnabled(true);
                    } else {
                        newNameText.setEnabled(false);
                        nameLayout.setEnabled(false);
                        nameLayout.setAlpha(0.5f);
                        nameLayout.setClickable(false);
                    }
                    break;
                case R.id.dateSwitch:
                    if (isChecked) {
                        dateLayout.setEnabled(true);
                        dateLayout.setAlpha(1f);
                        // Unlike most other sections, the date case changes only enabled state and
                        // opacity, not clickability.
                        dayCheckBox.setEnabled(true);
                        monthCheckBox.setEnabled(true);
                        yearCheckBox.setEnabled(true);
                        beforeNameBtn.setEnabled(true);
                        afterNameBtn.setEnabled(true);
                    } else {
                        dayCheckBox.setEnabled(false);
                        monthCheckBox.setEnabled(false);
                        yearCheckBox.setEnabled(false);
                        dateLayout.setEnabled(false);
                        beforeNameBtn.setEnabled(false);
                        afterNameBtn.setEnabled(false);
                        dateLayout.setAlpha(0.5f);
                    }
                    break;
                case R.id.indexSwitch:
                    if (isChecked) {
                        indexLayout.setEnabled(true);
                        indexLayout.setAlpha(1f);
                        indexPositionLayout.setEnabled(true);
                        indexPositionLayout.setAlpha(1f);
                        separatorText.setEnabled(true);
                        startIndexText.setEnabled(true);
                        indexStartRadioBtn.setEnabled(true);
                        indexEndRadioBtn.setEnabled(true);
                        increaseBtn.setEnabled(true);
                        decreaseBtn.setEnabled(true);
                    } else {
                        indexLayout.setEnabled(false);
                        indexLayout.setAlpha(0.5f);
                        indexPositionLayout.setEnabled(false);
                        indexPositionLayout.setAlpha(0.5f);
                        separatorText.setEnabled(false);
                        startIndexText.setEnabled(false);
                        indexStartRadioBtn.setEnabled(false);
                        indexEndRadioBtn.setEnabled(false);
                        increaseBtn.setEnabled(false);
                        decreaseBtn.setEnabled(false);
                    }
                    break;
                case R.id.deleteSwitch:
                    if (isChecked) {
                        deleteLayout.setEnabled(true);
                        deleteLayout.setAlpha(1f);
                        deleteLayout.setClickable(true);
                        deleteText.setEnabled(true);
                    }
                    else {
                        deleteLayout.setEnabled(false);
                        deleteLayout.setAlpha(0.5f);
                        deleteLayout.setClickable(false);
                        deleteText.setEnabled(false);
                    }
                    break;
                case R.id.trimSwitch:
                    if (isChecked) {
                        trimLayout.setEnabled(true);
                        trimLayout.setAlpha(1f);
                    }
                    else {
                        trimLayout.setEnabled(false);
                        trimLayout.setAlpha(0.5f);
                    }
                    break;
                case R.id.deletePositionSwitch:
                    if (isChecked) {
                        deletePositionLayout.setEnabled(true);
                        deletePositionLayout.setAlpha(1f);
                        deletePositionStartBtn.setEnabled(true);
                        deletePositionLastBtn.setEnabled(true);
                        deletePositionCustomBtn.setEnabled(true);
                        // Turning the switch on enables all four number fields at once, whichever
                        // mode button is checked; the next click on a mode button narrows them
                        // again.
                        deletePositionStartText.setEnabled(true);
                        deletePositionLastText.setEnabled(true);
                        deletePositionCustomLastText.setEnabled(true);
                        deletePositionCustomStartText.setEnabled(true);
                    }
                    else {
                        deletePositionLayout.setEnabled(false);
                        deletePositionLayout.setAlpha(0.5f);
                        deletePositionStartBtn.setEnabled(false);
                        deletePositionLastBtn.setEnabled(false);
                        deletePositionCustomBtn.setEnabled(false);
                        deletePositionStartText.setEnabled(false);
                        deletePositionLastText.setEnabled(false);
                        deletePositionCustomLastText.setEnabled(false);
                        deletePositionCustomStartText.setEnabled(false);
                    }
                    break;
                case R.id.replaceSwitch:
                    if (isChecked) {
                        replaceLayout.setEnabled(true);
                        replaceLayout.setAlpha(1f);
                        replaceLayout.setClickable(true);
                        replaceSrcText.setClickable(true);
                        replaceDstText.setClickable(true);
                        replaceSrcText.setEnabled(true);
                        replaceDstText.setEnabled(true);
                    }
                    else {
                        replaceLayout.setEnabled(false);
                        replaceLayout.setAlpha(0.5f);
                        replaceLayout.setClickable(false);
                        replaceSrcText.setClickable(false);
                        replaceDstText.setClickable(false);
                        replaceSrcText.setEnabled(false);
                        replaceDstText.setEnabled(false);
                    }
                    break;
                case R.id.prefixSwitch:
                    if (isChecked) {
                        prefixLayout.setEnabled(true);
                        prefixLayout.setAlpha(1f);
                        prefEditText.setEnabled(true);
                    }
                    else {
                        prefixLayout.setEnabled(false);
                        prefixLayout.setAlpha(0.5f);
                        prefEditText.setEnabled(false);
                    }
                    break;
                case R.id.suffixSwitch:
                    if (isChecked) {
                        suffixLayout.setEnabled(true);
                        suffixLayout.setAlpha(1f);
                        sufEditText.setEnabled(true);
                    }
                    else {
                        sufEditText.setEnabled(false);
                        suffixLayout.setEnabled(false);
                        suffixLayout.setAlpha(0.5f);
                    }
                    break;
                case R.id.extensionSwitch:
                    if (isChecked) {
                        extensionLayout.setEnabled(true);
                        extensionLayout.setAlpha(1f);
                        extensionLayout.setClickable(true);
                        extensionText.setEnabled(true);
                    }
                    else {
                        extensionLayout.setEnabled(false);
                        extensionLayout.setAlpha(0.5f);
                        extensionLayout.setClickable(false);
                        extensionText.setEnabled(false);
                    }
                    break;
            }
            // Runs for every switch, so any toggle re-checks whether the rename settings form an
            // action.
            updateUI();
        }
    };

    /**
     * Shared by the date-part checkboxes, the index position buttons, the case buttons and the
     * date position buttons; whichever one fired, it ends in updateUI, so the new choice is
     * re-validated.
     */
    private CompoundButton.OnCheckedChangeListener renameCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.dayCheckBox:
                    break;
                case R.id.monthCheckBox:
                    break;
                case R.id.yearCheckBox:
                    break;
                case R.id.customPositionBtn:
                    break;
                case R.id.firstPositionBtn:
                    break;
                case R.id.lastPositionBtn:
                    break;
                case R.id.startRadioBtn:
                    break;
                case R.id.endRadioBtn:
                    break;
            }
            updateUI();
        }
    };

    // END FRAGMENT SWITCH/CHECKBOX LISTENERS

    /* BEGIN onClick implementation
    */


    @Override
    public void onClick(View v) {
        // Only the two tab buttons are registered with this listener.
        switch (v.getId()) {
            case R.id.groupBtn:
                setType(Operation.TYPE_GROUP);
                break;
            case R.id.renameBtn:
                setType(Operation.TYPE_RENAME);
                break;
        }
    }

    /* END onClick implementation
     */


    /*
    BEGIN Layout switching logic Methods
     */

    private void setKey(int key) {

        // Stored first so that updateUI, run at the end, validates against the new key.
        mKey = key;

        switch (key) {
            case Operation.KEY_NAME:
                // mValue is re-read from the chosen sub-panel's radio group, so each panel keeps
                // its own choice. For example, with month chosen under date, switching to size
                // with nothing checked sets mValue to -1, and switching back to date restores the
                // month value.
                mValue = getNameValueType();
                mNameGroupLayout.setVisibility(View.VISIBLE);
                mDateGroupLayout.setVisibility(View.GONE);
                mSizeGroupLayout.setVisibility(View.GONE);
                mExtensionLayout.setVisibility(View.GONE);
                break;
            case Operation.KEY_DATE:
                mDateGroupLayout.setVisibility(View.VISIBLE);
                mSizeGroupLayout.setVisibility(View.GONE);
                mNameGroupLayout.setVisibility(View.GONE);
                mExtensionLayout.setVisibility(View.GONE);
                mValue = getDateValueType();
                break;
            case Operation.KEY_SIZE:
                mValue = getSizeValueType();
                mSizeGroupLayout.setVisibility(View.VISIBLE);
                mDateGroupLayout.setVisibility(View.GONE);
                mNameGroupLayout.setVisibility(View.GONE);
                mExtensionLayout.setVisibility(View.GONE);
                break;
            case Operation.KEY_EXTENSION:
                mValue = getExtensionValueType();
                mExtensionLayout.setVisibility(View.VISIBLE);
                mDateGroupLayout.setVisibility(View.GONE);
                mNameGroupLayout.setVisibility(View.GONE);
                mSizeGroupLayout.setVisibility(View.GONE);
                break;
        }

        // Re-validates because the key and value have both just changed.
        updateUI();
    }

    private void setType(int type) {
        mType = type;

        // Only the two known types change the views; any other value still lands in mType, and
        // isValidAction then returns false.
        switch (type) {
            case Operation.TYPE_GROUP:
                mGroupButton.setSelected(true);
                mGroupButton.setAlpha(1f);
                mRenameButton.setSelected(false);
                mRenameButton.setAlpha(0.3f);
                mGroupLayout.setVisibility(View.VISIBLE);
                mRenameLayout.setVisibility(View.GONE);
                break;
            case Operation.TYPE_RENAME:
                mGroupButton.setSelected(false);
                mGroupButton.setAlpha(0.3f);
                mRenameButton.setSelected(true);
                mRenameButton.setAlpha(1f);
                mRenameLayout.setVisibility(View.VISIBLE);
                mGroupLayout.setVisibility(View.GONE);
                break;
        }

        updateUI();
    }

    /*
    END Layout switching logic Methods
      */

    /*
    BEGIN Getter Methods
      */
    public int getType() {
        return mType;
    }

    public int getKey() {
        return mKey;
    }

    /**
     * The constant returned depends on mKey: a date value and a size value share this one field.
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Trimming needs no text, so a switched-on trim alone makes the rename action valid.
     */
    public boolean getTrim() {
        if (trimSwitch == null) {
            return false;
        }
        return trimSwitch.isChecked();
    }

    /**
     * Encodes the chosen deletion as a pair: (n, -1) for the first n characters, (-1, n) for the
     * last n, and (start, last) for a custom range with start below last. Off, empty or unparsable
     * input gives (-1, -1). For example, first with 3 gives (3, -1).
     */
    public Pair<Integer, Integer> getDeletePosition() {
        if (deletePositionSwitch == null || deletePositionStartBtn == null || deletePositionLastBtn == null
                || deletePositionCustomBtn == null || deletePositionStartText == null || deletePositionLastText == null
                || deletePositionCustomStartText == null || deletePositionCustomLastText == null) {
            return new Pair<>(-1, -1);
        }
        if (!deletePositionSwitch.isChecked()) {
            return new Pair<>(-1, -1);
        }
        // Read before the mode is known; an empty field means the mode is chosen but incomplete.
        String startText = deletePositionStartText.getText().toString();
        if (deletePositionStartBtn.isChecked()) {      // First Chars
            if (startText == null || startText.isEmpty()) {
                return new Pair<>(-1, -1);
            }
            try {
                Integer startInt = Integer.valueOf(startText);
                return new Pair<>(startInt, -1);
            } catch (NumberFormatException e) {
                // Because updateUI runs this getter on each keystroke, the toast shows as soon as
                // the field holds text that Integer.valueOf rejects, such as a number beyond int
                // range.
                Toast.makeText(mContext, "Invalid Number", Toast.LENGTH_SHORT).show();
                return new Pair<>(-1, -1);
            }
        }
        String lastText = deletePositionLastText.getText().toString();
        if (deletePositionLastBtn.isChecked()) {      // Last Chars
            if (lastText == null || lastText.isEmpty()) {
                return new Pair<>(-1, -1);
            }
            try {
                Integer lastInt = Integer.valueOf(lastText);
                return new Pair<>(-1, lastInt);
            } catch (NumberFormatException e) {
                Toast.makeText(mContext, "Invalid Number", Toast.LENGTH_SHORT).show();
                return new Pair<>(-1, -1);
            }
        }
        if (deletePositionCustomBtn.isChecked()) {      // Custom range
            String customStartText = deletePositionCustomStartText.getText().toString();
            String customLastText = deletePositionCustomLastText.getText().toString();
            if (customStartText == null || customStartText.isEmpty()) {
                return new Pair<>(-1, -1);
            }
            if (customLastText == null || customLastText.isEmpty()) {
                return new Pair<>(-1, -1);
            }
            try {
                Integer startInt = Integer.valueOf(customStartText);
                Integer lastInt = Integer.valueOf(customLastText);
                // The range must run forward: start 2 and last 5 give (2, 5), while 5 and 2, or 4
                // and 4, give (-1, -1) with no toast.
                if (startInt >= lastInt) {
                    return new Pair<>(-1, -1);
                }
                return new Pair<>(startInt, lastInt);
            } catch (NumberFormatException e) {
                Toast.makeText(mContext, "Invalid range", Toast.LENGTH_SHORT).show();
                return new Pair<>(-1, -1);
            }
        }
        // Reached when the switch is on but no mode button is checked.
        return new Pair<>(-1, -1);
    }

    /**
     * An empty field and a switched-off section both give null, so a prefix counts only when the
     * switch is on and text has been entered.
     */
    public String getPrefix() {
        if (prefSwitch == null || prefEditText == null || prefEditText.getText() == null || prefEditText.getText().toString().isEmpty()) {
            return null;
        }
        if (!prefSwitch.isChecked()) {
            return null;
        }
        return prefEditText.getText().toString();
    }

    /**
     * Same rules as getPrefix: null unless the switch is on and the field is non-empty.
     */
    public String getSuffix() {
        if (sufSwitch == null || sufEditText == null || sufEditText.getText() == null || sufEditText.getText().toString().isEmpty()) {
            return null;
        }
        if (!sufSwitch.isChecked()) {
            return null;
        }
        return sufEditText.getText().toString();
    }

    /**
     * Unlike getPrefix, an empty field here returns an empty string rather than null, so with the
     * switch on, isValidAction treats the new-name section as set even before any text is typed.
     */
    public String getNewName() {
        if (changeNameSwitch == null || newNameText == null || newNameText.getText() == null) {
            return null;
        }
        if (!changeNameSwitch.isChecked()) {
            return null;
        }
        return newNameText.getText().toString();
    }

    /**
     * Returns -1 when indexing is off or the start index is not a number in int range.
     */
    public int getStartIndex() {
        if (indexSwitch == null || startIndexText == null || startIndexText.getText() == null) {
            return -1;
        }
        if (!indexSwitch.isChecked()) {
            return -1;
        }
        if (startIndexText.getText().toString().isEmpty()) {
            // setText fires mWatcher, so updateUI and isValidAction run again inside this call;
            // that nested pass finds 1 in the field and does not write again.
            startIndexText.setText("1");
        }
        try {
            return Integer.valueOf(startIndexText.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(mContext, "Invalid Number", Toast.LENGTH_SHORT).show();
            return -1;
        }
    }

    /**
     * With indexing on, an empty separator comes back as an empty string rather than null, so it
     * does not block a valid index action.
     */
    public String getSeparator() {
        if (indexSwitch == null || separatorText == null || separatorText.getText() == null) {
            return null;
        }
        if (!indexSwitch.isChecked()) {
            return null;
        }
        return separatorText.getText().toString();
    }

    // 1 = index at start, 2 = index at end
    public int getIndexPosition() {
        // isValidAction needs this to be a position constant, so indexing counts only after start
        // or end is picked.
        if (indexSwitch == null || indexStartRadioBtn == null) {
            return -1;
        }
        if (!indexSwitch.isChecked()) {
            return -1;
        }
        if (indexStartRadioBtn.isChecked()) {
            return RenameOperation.POSITION_START;
        } else if (indexEndRadioBtn.isChecked()) {
            return RenameOperation.POSITION_END;
        }
        return -1;
    }

    /**
     * A width of 0 is reported as -1, meaning no padding: a text of 3 gives 3, and a text of 0
     * gives -1.
     */
    public int getZeroPadding() {
        if (indexSwitch == null || increaseBtn == null || decreaseBtn == null) {
            return -1;
        }
        if (!indexSwitch.isChecked()) {
            return -1;
        }
        // Relies on zeroPaddingText holding digits, which paddingClickListener maintains.
        int paddingLength = Integer.valueOf(zeroPaddingText.getText().toString());
        if (paddingLength <=0) {
            return -1;
        }
        return paddingLength;
    }

    /**
     * Empty text or a switched-off section gives null.
     */
    public String getDeleteChars() {
        if (deleteSwitch == null || deleteText == null || deleteText.getText() == null || deleteText.getText().toString().isEmpty()) {
            return null;
        }
        if (!deleteSwitch.isChecked()) {
            return null;
        }
        return deleteText.getText().toString();
    }

    /**
     * The source must be non-empty; isValidAction needs it together with a non-null destination.
     */
    public String getReplaceSrcChars() {
        if (replaceSwitch == null || replaceSrcText == null || replaceSrcText.getText() == null || replaceSrcText.getText().toString().isEmpty()) {
            return null;
        }
        if (!replaceSwitch.isChecked()) {
            return null;
        }
        return replaceSrcText.getText().toString();
    }

    /**
     * An empty destination stays an empty string, so replacing the source with nothing is
     * accepted.
     */
    public String getReplaceDstChars() {
        if (replaceSwitch == null || replaceDstText == null || replaceDstText.getText() == null) {
            return null;
        }
        if (!replaceSwitch.isChecked()) {
            return null;
        }
        return replaceDstText.getText().toString();
    }

    /**
     * With the switch on, an empty field returns an empty string, which isValidAction accepts as
     * set.
     */
    public String getExtension() {
        if (extensionSwitch == null || extensionText == null || extensionText.getText() == null) {
            return null;
        }
        if (!extensionSwitch.isChecked()) {
            return null;
        }
        return extensionText.getText().toString();
    }

    // 1 = upper case, 2 = lower case
    public int getCase() {
        // With the switch on but neither button checked, this returns -1 and the case section does
        // not count.
        if (capSwitch == null || upperButton == null || lowerButton == null) {
            return -1;
        }
        if (!capSwitch.isChecked()) {
            return -1;
        }
        if (upperButton.isChecked()) {
            return Operation.UPPER_CASE;
        } else if (lowerButton.isChecked()) {
            return Operation.LOWER_CASE;
        }
        return -1;
    }

    /**
     * Null unless the switch is on and at least one date part is checked, since buildDatePattern
     * returns null when none is.
     */
    public String getDate() {
        if (dateSwitch == null) {
            return null;
        }
        if (!dateSwitch.isChecked()) {
            return null;
        }
        return buildDatePattern();
    }

    // 1 = before name, 2 = after name
    public int getDatePosition() {
        // isValidAction counts the date section only when both this and getDate give a result.
        if (dateSwitch == null || beforeNameBtn == null || afterNameBtn == null) {
            return -1;
        }
        if (!dateSwitch.isChecked()) {
            return -1;
        }
        if (beforeNameBtn.isChecked()) {
            return RenameOperation.POSITION_START;
        } else if (afterNameBtn.isChecked()) {
            return RenameOperation.POSITION_END;
        }
        return -1;
    }

    /**
     * Reads the radio buttons directly, so setKey can restore the size choice without relying on
     * mValue.
     */
    public int getSizeValueType() {
        if (mSizeAllBtn != null && mSizeSpecificBtn != null) {
            if (mSizeAllBtn.isChecked()) {
                return Operation.VALUE_SIZE_ALL;
            } else if (mSizeSpecificBtn.isChecked()) {
                return Operation.VALUE_SIZE_SPECIFIC;
            }
            return -1;
        }
        return -1;
    }

    /**
     * -1 means no size entered, or one beyond int range. The value is in the unit given by
     * getUnitType.
     */
    public int getSize() {
        // Reads the field in either size mode; isValidAction uses it only when a specific size is
        // chosen.
        if (mSizeEditText == null || mSizeEditText.getText() == null) {
            return -1;
        }
        if (mSizeEditText.getText().toString().isEmpty()) {
            return -1;
        }
        try {
            return Integer.valueOf(mSizeEditText.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(mContext, "Invalid Number", Toast.LENGTH_SHORT).show();
            return -1;
        }
    }

    /**
     * Returns the spinner label as text, or null before the view exists.
     */
    public String getUnitType() {
        if (mUnitSpinner == null || mUnitSpinner.getSelectedItem() == null) {
            return null;
        }
        return mUnitSpinner.getSelectedItem().toString();
    }

    /**
     * Empty text gives null, which makes a name-key group action invalid.
     */
    public String getName() {
        if (mNameEditText == null || mNameEditText.getText() == null) {
            return null;
        }
        if (mNameEditText.getText().toString().isEmpty()) {
            return null;
        }
        return mNameEditText.getText().toString();
    }

    /**
     * Checked in the order contains, starts with, ends with; returns -1 when none is checked or
     * before the view exists.
     */
    public int getNameValueType() {
        if (mNameContainsBtn == null || mNameStartsWithBtn == null || mNameEndsWithBtn == null) {
            return -1;
        }
        if (mNameContainsBtn.isChecked()) {
            return Operation.VALUE_NAME_CONTAINS;
        } else if (mNameStartsWithBtn.isChecked()) {
            return Operation.VALUE_NAME_STARTS_WITH;
        } else if (mNameEndsWithBtn.isChecked()) {
            return Operation.VALUE_NAME_ENDS_WITH;
        }
        return -1;
    }

    /**
     * Lets setKey recover the date choice from the buttons when the date key is picked again.
     */
    public int getDateValueType() {
        if (mDayBtn == null || mMonthBtn == null || mYearBtn == null) {
            return -1;
        }
        if (mDayBtn.isChecked()) {
            return Operation.VALUE_DAY;
        } else if (mMonthBtn.isChecked()) {
            return Operation.VALUE_MONTH;
        } else if (mYearBtn.isChecked()) {
            return Operation.VALUE_YEAR;
        }
        return -1;
    }

    public int getExtensionValueType() {
        if (mAllExtensionsBtn == null || mSpecificExtensionBtn == null) {
            return -1;
        }
        if (mAllExtensionsBtn.isChecked()) {
            return Operation.VALUE_EXTENSION_ALL;
        } else if (mSpecificExtensionBtn.isChecked()) {
            return Operation.VALUE_EXTENSION_SPECIFIC;
        }
        return -1;
    }

    /**
     * Read in either extension mode; only the specific mode requires it to be non-null.
     */
    public String getGroupExtension() {
        if (mExtensionEditText == null || mExtensionEditText.getText() == null) {
            return null;
        }
        if (mExtensionEditText.getText().toString().isEmpty()) {
            return null;
        }
        return mExtensionEditText.getText().toString();
    }

    // END Getters

    // Tells the callback whether the current input forms a valid action
    private void updateUI() {
        // Called after nearly every input change, so the host learns the current validity after
        // each change.
        if (mCallback != null) {
            mCallback.onInputSelected(isValidAction());
        }
    }

    /**
     * For grouping, a key and a value are required, plus text for a specific size, a name, or a
     * specific extension; date keys need nothing more. For renaming, any one section that is
     * switched on and complete is enough.
     */
    public boolean isValidAction() {
        if (mType == Operation.TYPE_GROUP) {
            if (mKey == -1 || mValue == -1) {
                return false;
            }
            // A size key with all sizes chosen is valid without a size; with a specific size,
            // getSize must parse a number.
            if (mKey == Operation.KEY_SIZE) {
                if (mValue == Operation.VALUE_SIZE_SPECIFIC) {
                    if (getSize() == -1) {
                        return false;
                    }
                }
            }
            if (mKey == Operation.KEY_NAME) {
                // mValue is already set here, yet the name mode is re-read from the buttons before
                // the text is checked.
                if (getNameValueType() == -1 || getName() == null) {
                    return false;
                }
            }
            if (mKey == Operation.KEY_EXTENSION) {
                if (mValue == Operation.VALUE_EXTENSION_SPECIFIC) {
                    if (getGroupExtension() == null) {
                        return false;
                    }
                }
            }
            return true;
        }
        // Index needs a start index, a separator and a position; replace needs a source and a
        // destination; date needs a pattern and a position; every other term stands alone. For
        // example, indexing on with start 1, an empty separator and the start position gives true.
        if (mType == Operation.TYPE_RENAME) {
            return (
                    getPrefix() != null || getSuffix() != null || getNewName() != null || !(getStartIndex() == -1 || getSeparator() == null || getIndexPosition() == -1)
                            || getDeleteChars() != null || !(getReplaceSrcChars() == null || getReplaceDstChars() == null) || getExtension() != null || getCase() != -1
                            || !(getDate() == null || getDatePosition() == -1) || getTrim() || getDeletePosition().first != -1 || getDeletePosition().second != -1
            );
        }
        // A type other than group or rename is never valid.
        return false;
    }

    /**
     * Has no null checks, so it may only be called after onCreateView. Checking the switch fires
     * renameSwitchListener, which enables the index views and re-validates; the default start
     * index of 1 matches the one getStartIndex writes.
     */
    public void enableIndexing() {
        indexSwitch.setChecked(true);
        if (startIndexText.getText().toString().isEmpty()) {
            startIndexText.setText("1");
        }
    }

    /**
     * Like enableIndexing, it needs the view to exist. It resets the prefix, name, suffix, index,
     * delete, replace and extension switches and the date checkboxes, but leaves the trim, case,
     * date and delete-position switches and the prefix and suffix text as they were.
     */
    public void clear() {
        prefSwitch.setChecked(false);
        changeNameSwitch.setChecked(false);
        sufSwitch.setChecked(false);
        indexSwitch.setChecked(false);
        deleteSwitch.setChecked(false);
        replaceSwitch.setChecked(false);
        extensionSwitch.setChecked(false);
        dayCheckBox.setChecked(false);
        monthCheckBox.setChecked(false);
        yearCheckBox.setChecked(false);
        ((RadioGroup) indexPositionLayout).clearCheck();

        newNameText.setText("");
        deleteText.setText("");
        replaceSrcText.setText("");
        replaceDstText.setText("");
        extensionText.setText("");

        // Switches to the group tab; setType already sets mType and re-validates before the key is
        // reset.
        setType(Operation.TYPE_GROUP);
        mType = Operation.TYPE_GROUP;
        // Key and value are reset after setType, so the final updateUI reports false for the group
        // tab.
        mKey = -1;
        mValue = -1;
        // clearCheck reports id -1 to the key listener, which matches no case, so mKey stays -1.
        keyGroup.clearCheck();
        updateUI();
    }

    // Builds a pattern such as "dd-MM-yyyy" from the checked date parts
    private String buildDatePattern() {
        // Collects the checked parts in day, month, year order and joins their tokens with
        // hyphens.
        ArrayList<Integer> values = new ArrayList<>();
        if (dayCheckBox.isChecked()) {
            values.add(RenameOperation.VALUE_DAY);
        }
        if (monthCheckBox.isChecked()) {
            values.add(RenameOperation.VALUE_MONTH);
        }
        if (yearCheckBox.isChecked()) {
            values.add(RenameOperation.VALUE_YEAR);
        }
        String pattern = "";
        // For example, with day and year checked, values holds day then year, and the loop appends
        // dd, a hyphen, then yyyy, giving dd-yyyy; with a single part, no hyphen is added.
        for (int i = 0; i < values.size(); i++) {
            switch (values.get(i)) {
                case RenameOperation.VALUE_DAY:
                    pattern += "dd";
                    break;
                case RenameOperation.VALUE_MONTH:
                    pattern += "MM";
                    break;
                case RenameOperation.VALUE_YEAR:
                    pattern += "yyyy";
                    break;
            }
            if (i < values.size() - 1) {
                pattern += "-";
            }
        }
        // No part checked gives null, which getDate passes on, so the date section does not count.
        if (pattern.isEmpty()) {
            return null;
        }
        return pattern;
    }

    /**
     * May be called before or after the view exists; no report is sent here, so the first one
     * comes with the next input change.
     */
    public void setCallback(InputInterface callback) {
        mCallback = callback;
    }


    /*
    BEGIN Ads Logic
     */

    private void setupAdBanner(View view) {

        // Shows the banner and requests an ad, then hides the banner again if loading fails.
        mAdView = view.findViewById(R.id.adBanner);
        mAdView.setVisibility(View.VISIBLE);

        // A default request with no extra options.
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        // The listener is attached after loadAd is called; only load success and failure change
        // visibility, and the other callbacks just defer to AdListener.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // GONE removes the banner from layout, so it takes no space when no ad loads.
                mAdView.setVisibility(View.GONE);
            }
        });
    }

    // END Ads Logic

}
