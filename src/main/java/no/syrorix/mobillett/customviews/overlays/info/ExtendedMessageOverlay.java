/*
 * Inflates its layout into itself and keeps the title and text views to fill later.
 * setExtendedMessage writes a message into those views, and the finish button forwards each click
 * to whichever listener was set last. The listener and the message can be set in either order.
 */
package no.syrorix.mobillett.customviews.overlays.info;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.interfaces.ExtendedMessageOverlayListener;
import no.syrorix.mobillett.model.ExtendedMessage;

/**
 * Shows one message from the server, title and text, with a button that tells the listener the
 * user has read it.
 */
public class ExtendedMessageOverlay extends FrameLayout {

    private TextView titleView;
    private TextView messageView;
    /**
     * Null until setExtendedMessageListener is called, so clicks before then do nothing.
     */
    private ExtendedMessageOverlayListener extendedMessageListener;

    public ExtendedMessageOverlay(Context context) {
        this(context, null);
    }

    public ExtendedMessageOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtendedMessageOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the inflated layout to this view, so the findViewById calls below find its
        // children.
        LayoutInflater.from(context).inflate(R.layout.extended_message_overlay, this, true);
        titleView = (TextView) findViewById(R.id.tv_extended_message_title);
        messageView = (TextView) findViewById(R.id.tv_extended_message_text);
        Button finishButton = (Button) findViewById(R.id.btn_extended_message_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extendedMessageListener != null) {
                    extendedMessageListener.onFinishedExtendedMessage();
                }
            }
        });
    }

    public void setExtendedMessageListener(ExtendedMessageOverlayListener extendedMessageListener) {
        this.extendedMessageListener = extendedMessageListener;
    }

    /**
     * Shows the message's title and text exactly as given; whether the overlay is visible is left
     * to the caller.
     */
    public void setExtendedMessage(ExtendedMessage extendedMessage) {
        titleView.setText(extendedMessage.getTitle());
        messageView.setText(extendedMessage.getMessage());
    }
}
