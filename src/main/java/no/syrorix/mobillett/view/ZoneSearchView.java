/*
 * Header with a from and a to zone text field that keeps one side active at a time. It passes the
 * user's typing, selections, clears and switch taps to a ZoneSearchViewListener. The isFromOrTo
 * flag (true for from) changes only through changeSelectionFromTo, which also checks and locks the
 * active side's checkbox. The text watchers use this flag to forward changes from the active field
 * only. Focus decides how a change is reported: a focused field counts as typing and an unfocused
 * one as a chosen item, so updates made from code drop focus first.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.interfaces.ZoneSearchViewListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Header UI with from/to zone search fields
 */
@EViewGroup(R.layout.zone_search_view_layout)
public class ZoneSearchView extends LinearLayout {

    @ViewById(R.id.zone_switch_button)
    protected ImageButton mSwitchImageView;

    @ViewById(R.id.zone_from_search_view)
    protected EditText mFromEditText;
    @ViewById(R.id.zone_from_check_box)
    protected CustomCheckBoxWithName mFromCheckBox;

    @ViewById(R.id.zone_to_search_view)
    protected EditText mToEditText;
    @ViewById(R.id.zone_to_check_box)
    protected CustomCheckBoxWithName mToCheckBox;

    @ViewById(R.id.focus_dummy)
    protected ViewGroup focusDummy;
    /**
     * Optional; every callback checks it for null, so the view works without one.
     */
    private ZoneSearchViewListener mZoneListSearchViewListener;

    /**
     * True while the from side is active and false for the to side; starts as true.
     */
    private boolean isFromOrTo = true;

    /**
     * Hint texts from the XML attributes; they stay empty when the view is built without
     * attributes.
     */
    private String fromHint = "";
    private String toHint = "";


    /**
     * Reads the fromHint and toHint styled attributes before the child views exist; init applies
     * them later. The TypedArray is recycled right after reading, as the platform requires.
     */
    public ZoneSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.ZoneSearchView, 0,
                            0);

            fromHint = typedArray.getString(R.styleable.ZoneSearchView_fromHint);
            toHint = typedArray.getString(R.styleable.ZoneSearchView_toHint);

            typedArray.recycle();
        }
    }

    public ZoneSearchView(Context context) {
        this(context, null, 0);
    }

    public ZoneSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs once the child views are bound. The from side starts active (checked and locked) and
     * the to side selectable, then the listeners are wired. Focus is parked on the dummy view so
     * neither field starts out focused.
     */
    @AfterViews
    protected void init() {
        mFromEditText.setHint(fromHint);
        mFromCheckBox.setChecked(true);
        mFromCheckBox.setEnabled(false);
        mToEditText.setHint(toHint);
        mToCheckBox.setEnabled(true);
        mToCheckBox.setChecked(false);
        setListeners();
        resetFocus();

    }


    /**
     * Only plays the rotation and hands both current texts to the listener, which is left to do
     * the swapping; the fields themselves are not changed here.
     */
    @Click(R.id.zone_switch_button)
    protected void onZoneSwitchButtonClick() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.animation_rotation);
        mSwitchImageView.startAnimation(anim);
        if (mZoneListSearchViewListener != null) {
            mZoneListSearchViewListener.switchPressed(mFromEditText.getText().toString(), mToEditText.getText().toString());
        }
    }

    /**
     * Activates the from side before emptying the field, so the from watcher, which forwards only
     * for the active side, reports the emptied text.
     */
    @Click(R.id.zone_clear_from_layout)
    protected void onClearFromClick() {
        changeSelectionFromTo(true);
        if (mZoneListSearchViewListener != null) {
            mZoneListSearchViewListener.clearFrom();
        }
        mFromEditText.setText("");
    }

    /**
     * Makes the to side active before emptying it, so the to watcher forwards the empty text.
     */
    @Click(R.id.zone_clear_to_layout)
    protected void onClearToClick() {


        changeSelectionFromTo(false);
        if (mZoneListSearchViewListener != null) {
            mZoneListSearchViewListener.clearTo();
        }
        mToEditText.setText("");


        changeSelectionFromTo(false);
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void setZoneSearchListener(final ZoneSearchViewListener zoneListSearchViewListener) {
        this.mZoneListSearchViewListener = zoneListSearchViewListener;
    }


    private void setListeners() {

        // Gaining focus activates the from side. The listener hears about both gaining and losing
        // focus, along with the current text.
        mFromEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    changeSelectionFromTo(true);
                }
                if (mZoneListSearchViewListener != null) {
                    mZoneListSearchViewListener.fromFocusChanged(hasFocus, mFromEditText
                            .getText().toString());
                }
            }
        });

        // On Done, focus is cleared before the text is emptied, so the watcher normally sees an
        // unfocused field and reports an item selection with empty text. Returning false leaves
        // the action unconsumed, so the platform's default Done handling still runs.
        mFromEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ZoneSearchView.this.clearFocus();
                    mFromEditText.setText("");
                    if (mZoneListSearchViewListener != null) {
                        mZoneListSearchViewListener.fromDonePressed();
                    }
                }
                return false;
            }
        });

        mToEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    changeSelectionFromTo(false);
                }
                if (mZoneListSearchViewListener != null) {
                    mZoneListSearchViewListener.toFocusChanged(hasFocus, mToEditText
                            .getText().toString());
                }
            }
        });

        mToEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ZoneSearchView.this.clearFocus();
                    mToEditText.setText("");
                    if (mZoneListSearchViewListener != null) {
                        mZoneListSearchViewListener.toDonePressed();
                    }
                }
                return false;
            }
        });

        // Forwards only while from is active. A focused field means the user is typing and an
        // unfocused one means the text was set from code. For example, setZoneNames("A", "B") with
        // from active reports fromItemSelected("A"), while the to watcher ignores "B".
        mFromEditText.addTextChangedListener(new ZoneTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (mZoneListSearchViewListener != null && isFromOrTo) {
                    if (mFromEditText.isFocused()) {
                        mZoneListSearchViewListener.fromTextChanged(s.toString());
                    } else {
                        mZoneListSearchViewListener.fromItemSelected(s.toString());
                    }

                }
            }

        });

        mToEditText.addTextChangedListener(new ZoneTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                if (mZoneListSearchViewListener != null && !isFromOrTo) {
                    if (mToEditText.isFocused()) {
                        mZoneListSearchViewListener.toTextChanged(s.toString());
                    } else {
                        mZoneListSearchViewListener.toItemSelected(s.toString());
                    }
                }
            }
        });

        // Checking the from box activates from and notifies the listener, while unchecking only
        // resets focus. Focus is reset in both cases so no field stays focused after a tap.
        mFromCheckBox.setOnCustomCheckBoxInterface(new CustomCheckBoxWithName.CustomCheckBoxInterface() {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked) {
                    changeSelectionFromTo(true);

                    if (mZoneListSearchViewListener != null) {
                        mZoneListSearchViewListener.fromCheckBoxPressed();
                    }
                }
                resetFocus();
            }
        });

        mToCheckBox.setOnCustomCheckBoxInterface(new CustomCheckBoxWithName.CustomCheckBoxInterface() {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked) {
                    changeSelectionFromTo(false);
                    if (mZoneListSearchViewListener != null) {
                        mZoneListSearchViewListener.toCheckBoxPressed();
                    }
                }
                resetFocus();
            }
        });
    }


    /**
     * With true, the from box ends up checked and disabled and the to box unchecked and enabled,
     * so only the inactive side can be tapped to switch. False mirrors this.
     */
    private void changeSelectionFromTo(boolean fromOrTo) {
        mFromCheckBox.setEnabled(!fromOrTo);
        mFromCheckBox.setChecked(fromOrTo);
        mToCheckBox.setEnabled(fromOrTo);
        mToCheckBox.setChecked(!fromOrTo);
        isFromOrTo = fromOrTo;
    }


    /**
     * Makes the from side active again each time the view is attached, overriding any side chosen
     * before attachment.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        changeSelectionFromTo(true);
    }



    /**
     * Lets outside code make the to side active; it also drops focus from both fields.
     */
    public void switchSearchTO() {
        changeSelectionFromTo(false);
        resetFocus();
    }

    public boolean isFromOrTo() {
        return isFromOrTo;
    }

    /**
     * A null argument leaves that field unchanged. Focus is dropped first so the watchers report
     * item selections rather than typing, and only the active side's text reaches the listener.
     */
    public void setZoneNames(String from, String to) {

        resetFocus();

        if (from != null) {
            mFromEditText.setText(from);
        }

        if (to != null) {
            mToEditText.setText(to);
        }
    }

    /**
     * Both fields lose focus and the dummy group requests it, so focus lands on the dummy rather
     * than on a text field.
     */
    public void resetFocus() {

        mFromEditText.clearFocus();
        mToEditText.clearFocus();
        focusDummy.requestFocus();
    }

    /**
     * Supplies empty before-change and on-change handlers, so each watcher above only has to write
     * afterTextChanged.
     */
    abstract class ZoneTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }


        @Override
        public abstract void afterTextChanged(Editable s);
    }
}
