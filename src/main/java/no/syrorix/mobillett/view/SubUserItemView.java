/*
 * A list row for a sub user that shows the formatted mobile number, a status text and a profile
 * picture, and offers resend and delete actions through a popup menu. bind stores the sub user and
 * fills the views. It then looks the number up in the device contacts and, when a contact is
 * found, replaces the number with the contact's name and the default image with the contact photo.
 * Menu choices are passed to the SubUserClickListener set with setListener, together with the
 * currently bound sub user.
 */
package no.syrorix.mobillett.view;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.ViewWrapper;
import no.syrorix.mobillett.model.SubUser;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.subuser_item)
public class SubUserItemView extends RelativeLayout implements ViewWrapper.Binder<SubUser> {

	@ViewById(R.id.tvSubuserName)
	protected TextView subUserName;

	@ViewById(R.id.tvSubuserStatus)
	protected TextView subUserStatus;

	@ViewById(R.id.profile_image)
	protected ImageView profileView;

	@ViewById(R.id.button_anchor)
	protected View popupAnchor;

	private SubUser subUser;
	private SubUserClickListener listener;

	public SubUserItemView(Context context) {
		this(context, null);
	}

	public SubUserItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SubUserItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setListener(SubUserClickListener listener) {
		this.listener = listener;
	}

	@Click(R.id.popup_menu_button)
	protected void onPopupMenuButtonClick() {
		// Without a bound sub user or a listener there is nothing to act on, so no menu is shown.
		if (subUser == null || listener == null) {
			return;
		}

		PopupMenu popup = new PopupMenu(getContext(), popupAnchor, Gravity.TOP | Gravity.RIGHT);

		popup.getMenuInflater().inflate(R.menu.subuser_popup_menu, popup.getMenu());

		// Resending is not offered for an accepted sub user
		MenuItem resendMenuItem = popup.getMenu().findItem(R.id.popup_action_resend);
		resendMenuItem.setVisible(!(subUser.getStatusType() == SubUser.TYPE_ACCEPTED));

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// Returning true marks a resend or delete click as handled; any other item returns
				// false.
				switch (item.getItemId()) {
					case R.id.popup_action_resend: {
						listener.onResendClick(subUser);
						break;
					}
					case R.id.popup_action_delete: {
						listener.onDeleteClick(subUser);
						break;
					}
					default: {
						return false;
					}
				}

				return true;
			}
		});
		popup.show();
	}

	@Override
	public void bind(SubUser item) {
		this.subUser = item;

		subUserName.setText(item.getFormattedMobile());
		// The default image is set first so a row reused for another sub user does not keep an
		// earlier contact photo when the new number has none.
		profileView.setImageResource(R.drawable.default_profile_image);
		subUserStatus.setText(item.getFormattedStatus(getResources()));

		// PhoneLookup matches contacts against the encoded full number, and the query asks only
		// for id, display name and photo URI.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(item.getFullNumber()));

		Cursor contact = null;
		try {
			contact = getContext().getContentResolver().query(uri,
					new String[]{ContactsContract.PhoneLookup._ID,
							ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);

			// Only the first matching contact is used; with no match the formatted number and the
			// default image stay.
			if (contact != null && contact.moveToFirst()) {
				String contactId = contact.getString(contact.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
				String contactName = contact.getString(contact.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

				// The contact id string is turned into a Long to build the contact URI from which
				// the photo stream is opened; a null stream means the contact has no photo.
				InputStream photoStream =
						ContactsContract.Contacts.openContactPhotoInputStream(
								getContext().getContentResolver(),
								ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));

				if (photoStream != null) {
					Bitmap photo = BitmapFactory.decodeStream(photoStream);
					profileView.setImageBitmap(photo);
					photoStream.close();
				}

				subUserName.setText(contactName);
			}
		} catch (java.lang.SecurityException e) {
			// Missing read contacts permission.
		} catch (java.io.IOException e) {
			// The photo stream could not be closed.
		} finally {
			// The cursor is closed on every path, including after a caught exception.
			if (contact != null) {
				contact.close();
			}
		}
	}

	public interface SubUserClickListener {

		void onResendClick(SubUser subUser);

		void onDeleteClick(SubUser subUser);
	}
}
