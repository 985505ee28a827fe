/*
 * An intro panel with a login button and a register button. Each click goes to an optional
 * OnSettingsIntroListener through the Click bindings on the two button ids. With no listener set,
 * both clicks are ignored.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import no.syrorix.mobillett.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_settings_intro)
public class SettingsIntroView extends LinearLayout {
    private OnSettingsIntroListener onSettingsIntroListener;

    public SettingsIntroView(Context context) {
        super(context);
    }

    public SettingsIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsIntroView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only one listener is held at a time; setting another replaces it, and passing null turns
     * both buttons into no-ops.
     */
    public void setOnSettingsIntroListener(SettingsIntroView.OnSettingsIntroListener onSettingsIntroListener) {
        this.onSettingsIntroListener = onSettingsIntroListener;
    }

    @Click(R.id.btn_login)
    protected void onToLoginClick() {
        if (onSettingsIntroListener != null) {
            onSettingsIntroListener.onToLoginClick();
        }
    }

    @Click(R.id.btn_register)
    protected void onToRegister() {
        if (onSettingsIntroListener != null) {
            onSettingsIntroListener.onToRegisterClick();
        }
    }

    /**
     * Receives the two button choices, one method per button.
     */
    public interface OnSettingsIntroListener {
        void onToLoginClick();

        void onToRegisterClick();
    }
}
