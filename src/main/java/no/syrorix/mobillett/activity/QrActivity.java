/*
 * Shows a full-screen QR overlay for one ticket, looked up in the application by the ticketId
 * extra, with a three-digit cipher and the ticket serial beneath it. init fills the views after
 * layout. Once the window has focus and the image view has its measured width, the code is redrawn
 * at a whole-number scale. Tapping the view closes the overlay.
 */
package no.syrorix.mobillett.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import net.hockeyapp.android.utils.HockeyLog;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.qr_activity)
public class QrActivity extends MobillettActivity {

    protected Ticket ticket;

    @ViewById(R.id.qr_image)
    protected ImageView qr;

    @ViewById(R.id.qr_cipher)
    protected TextView cipher;

    @ViewById(R.id.qr_serial)
    protected TextView serial;

    @Extra
    protected int ticketId;

    @AfterViews
    protected void init() {
        // A missing ticket leaves the field null, which the next check turns into a logged error
        // and finish().
        if (getApplicationContext() != null) {
            // Ticket must always be present. If not, ignore.
            ticket = ((MobillettApplication) getApplicationContext()).getTicketById(ticketId);
        }

        if (null == ticket) {
            HockeyLog.error(String.format(Locale.ENGLISH, "QR overlay must have ticket EXTRA set (ticketId = %d)", ticketId));
            finish();
        } else {
            cipher.setText(getCipher());
            serial.setText(ticket.getSerial());
            Bitmap qrcode = ticket.getQrCode();
            if (qrcode != null) {
                qr.setImageBitmap(qrcode);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Bitmap qrcode = ticket.getQrCode();
        if (qrcode != null) {
            // Integer division gives the largest whole multiple that fits: a 600-pixel-wide view
            // and a 100-pixel code give scale 6. The view's width is only known after layout,
            // which is why the scaling happens here rather than in init.
            int scale = qr.getWidth() / qrcode.getWidth();
            qr.setImageBitmap(getScaledBitmap(qrcode, scale));
        }
    }

    @Click(R.id.qr_view)
    protected void onQrClick() {
        finish();
    }

    /*
     * Returns the cipher for the ticket, or "###" if not available.
     */
    private String getCipher() {
        String res = "###";
        if (null != MobillettActivity.getCipherino()) {
            // The code combines the time left in half-quarter-hour steps, the ticket id, and the
            // product of category id and type id; %03d pads it to three digits, so 7 becomes 007.
            int code = MobillettActivity.getCipherino().getCipherino(ticket.getTimeLeftInHalfQuartersOfHours(),
                    ticket.getId(),
                    ticket.getTicketTypeCategoryId() * ticket.getTicketTypeId());

            // TODO: Might be nice to memoize.
            res = String.format(Locale.UK, "%03d", code);
        }

        return res;
    }

    private Bitmap getScaledBitmap(Bitmap bitmap, int scaleFactor) {
        // Each source pixel becomes a scaleFactor-by-scaleFactor block, so a 100x100 code at
        // factor 6 gives a 600x600 bitmap drawn through the scaling matrix.
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth() * scaleFactor, bitmap.getHeight() * scaleFactor, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        final Paint paint = new Paint();
        paint.setAntiAlias(false);
        final Matrix matrix = new Matrix();
        matrix.preScale(scaleFactor, scaleFactor);
        canvas.drawBitmap(bitmap, matrix, null);
        return outputBitmap;
    }
}
