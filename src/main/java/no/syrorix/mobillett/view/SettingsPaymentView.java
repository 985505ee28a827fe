/*
 * A selectable settings row that shows a payment title, a radio button and a description that is
 * visible only while the row is checked. Title and description come from XML attributes at
 * construction or from string resources through the setters, and refreshView copies them, with the
 * checked flag, into the bound views. The checked state lives in isChecked and is mirrored to the
 * radio button, so setChecked needs the views to be bound first.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_settings_payment)
public class SettingsPaymentView extends LinearLayout implements Checkable {

	@ViewById(R.id.tv_payment_title)
	protected TextView paymentTitle;

	@ViewById(R.id.tv_payment_description)
	protected TextView paymentDescription;

	@ViewById(R.id.rb_settings_payment)
	protected RadioButton radioButton;

	private String title;
	private String description;

	private boolean isChecked;

	public SettingsPaymentView(Context context) {
		this(context, null);
	}

	public SettingsPaymentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SettingsPaymentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attributes are present only when the view is inflated from XML; when it is created in
		// code, title and description stay null until a setter runs.
		if (attrs != null) {
			TypedArray typedArray = getContext().getTheme()
					.obtainStyledAttributes(attrs, R.styleable.SettingsPaymentView, 0, 0);

			try {
				title = typedArray.getString(R.styleable.SettingsPaymentView_settingsPaymentTitle);
				description = typedArray.getString(R.styleable.SettingsPaymentView_settingsPaymentTitleDescription);
			} finally {
				// Recycled in finally so the TypedArray is given back even if reading a string
				// throws.
				typedArray.recycle();
			}
		}
	}

	/**
	 * Stores the text only; it reaches the screen on the next refreshView call.
	 */
	public void setPaymentTitle(@StringRes int resourceId) {
		title = getContext().getString(resourceId);
	}

	public void setDescription(@StringRes int resourceId) {
		description = getContext().getString(resourceId);
	}

	@AfterViews
	protected void afterViews() {
		refreshView();
	}

	@Override
	public void setChecked(boolean checked) {
		isChecked = checked;
		radioButton.setChecked(isChecked);
		paymentDescription.setVisibility(isChecked ? VISIBLE : GONE);
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void toggle() {
		setChecked(!isChecked);
	}

	public void refreshView() {
		paymentTitle.setText(title);
		paymentDescription.setText(description);
		radioButton.setChecked(isChecked);
	}
}
