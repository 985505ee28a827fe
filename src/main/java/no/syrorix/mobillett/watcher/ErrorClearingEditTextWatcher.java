/*
 * Clears a field's error display as soon as its text changes, so a validation message goes away
 * once the user edits. bind only constructs the watcher, because the constructor registers it on
 * the EditText, and that registration is what keeps it in use.
 */
package no.syrorix.mobillett.watcher;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class ErrorClearingEditTextWatcher implements TextWatcher {

	private final EditText view;

	private final TextInputLayout parent;

	private ErrorClearingEditTextWatcher(EditText view, TextInputLayout parent) {
		this.view = view;
		this.parent = parent;

		view.addTextChangedListener(this);
	}

	public static void bind(EditText view, TextInputLayout parent) {
		new ErrorClearingEditTextWatcher(view, parent);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both are cleared because an error may have been set on the layout or on the field
		// itself.
		parent.setError(null);
		view.setError(null);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Do nothing
	}

}
