package no.syrorix.mobillett.view;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * A check box with its name as text (android:text). Only a tap by the user reports the change to
 * the CustomCheckBoxInterface; setChecked from code does not.
 */
public class CustomCheckBoxWithName extends AppCompatCheckBox {

    private CustomCheckBoxInterface customCheckBoxInterface;

    public CustomCheckBoxWithName(Context context) {
        super(context);
    }

    public CustomCheckBoxWithName(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBoxWithName(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCustomCheckBoxInterface(CustomCheckBoxInterface customCheckBoxInterface) {
        this.customCheckBoxInterface = customCheckBoxInterface;
    }

    /**
     * A click toggles through here, setChecked does not.
     */
    @Override
    public void toggle() {
        super.toggle();
        if (customCheckBoxInterface != null) {
            customCheckBoxInterface.onCheckedChanged(isChecked());
        }
    }

    public interface CustomCheckBoxInterface {
        void onCheckedChanged(boolean isChecked);
    }
}
