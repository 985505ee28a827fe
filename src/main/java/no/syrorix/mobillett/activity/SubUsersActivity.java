/*
 * Shows the user's sub users and lets them add one (picked from contacts or typed in) and delete
 * or resend a request. The download, add and delete actions each run on a background thread
 * between two UI callbacks. onDownloadSubUsersStart hides the list and shows the progress bar, and
 * onDownloadSubUsersEnd reverses that. On success the adapter's contents are replaced by the list
 * the server returns. While the screen is resumed, local broadcasts that reload sub users or user
 * status trigger a fresh download, and every resume downloads once. READ_CONTACTS is requested
 * after the views are bound, and the list is redrawn when it is granted.
 */
package no.syrorix.mobillett.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.EmptyPermissionListener;

import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.SubUserAdapter;
import no.syrorix.mobillett.api.MobillettAPI;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.model.SubUser;
import no.syrorix.mobillett.network.GcmIntentService;
import no.syrorix.mobillett.view.SubUserItemView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.subusers_activity)
public class SubUsersActivity extends MobillettActivity implements SubUserItemView.SubUserClickListener {

    public static final int REQUEST_FIND_CONTACT = 1;
    private static final int REQUEST_ADD_SUBUSER = 2;

    @Bean
    protected SubUserAdapter adapter;
    @ViewById(R.id.progress_bar)
    protected ProgressBar progressBar;
    @ViewById(R.id.list_wrapper)
    protected ViewGroup listWrapper;
    @ViewById(R.id.lvSubusersList)
    protected RecyclerView list;
    @Bean
    protected MobillettAPI mobillettAPI;

    /**
     * Kept across recreation as instance state. The countryCode parameter of onAddSubuserResult
     * shadows this field.
     */
    @InstanceState
    protected String countryCode = "47";

    // Receiver for broadcast intents
    private BroadcastReceiver receiver;
    // Intent filters for available broadcast messages
    private IntentFilter intentFilter;

    @AfterViews
    protected void afterViews() {
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        list.setAdapter(adapter);
        list.setNestedScrollingEnabled(false);

        // Delete and resend clicks in the item views reach onDeleteClick and onResendClick.
        adapter.setSubUserListener(this);

        // Initialize intent filter
        intentFilter = new IntentFilter();
        // Both actions lead to the same full re-download in the receiver below.
        intentFilter.addAction(GcmIntentService.ACTION_RELOAD_SUBUSERS);
        intentFilter.addAction(GcmIntentService.ACTION_RELOAD_USERSTATUS);

        // The receiver is created here, in the view setup that runs during onCreate, so it already
        // exists when onResume registers it.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                downloadSubUsers();
            }
        };

        // Resumes a permission request that was interrupted, for example by recreation, and starts
        // a new check only when none is in progress, so two requests never overlap.
        Dexter.continuePendingRequestIfPossible(permissionListener);
        if(!Dexter.isRequestOngoing()) {
            Dexter.checkPermission(permissionListener, Manifest.permission.READ_CONTACTS);

        }
    }

    // Add broadcast receivers for this activity
    @Override
    public void onResume() {
        super.onResume();
        // Registration in onResume and removal in onPause are paired, so reload broadcasts are
        // handled only while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        // Re-fetching on each resume also picks up changes made while another screen was on top.
        downloadSubUsers();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Only RestServiceException is caught. onDownloadSubUsersEnd runs after either the success or
     * the error callback, so the progress bar is hidden in both cases.
     */
    @Background
    public void downloadSubUsers() {
        onDownloadSubUsersStart();
        try {
            List<SubUser> subUsers = mobillettAPI.fetchSubUsers();
            onDownloadSubUsersSuccess(subUsers);
        } catch (RestServiceException e) {
            e.printStackTrace();
            onDownloadSubUsersError(e);
        }
        onDownloadSubUsersEnd();
    }

    @UiThread
    protected void onDownloadSubUsersStart() {
        listWrapper.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @UiThread
    protected void onDownloadSubUsersSuccess(List<SubUser> subUsers) {
        // The whole contents are replaced, not merged. addSubUser and deleteSubUser reuse this
        // because their API calls also return the full updated list.
        adapter.clear();
        adapter.addAll(subUsers);
        adapter.notifyDataSetChanged();
    }

    @UiThread
    protected void onDownloadSubUsersError(Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @UiThread
    protected void onDownloadSubUsersEnd() {
        progressBar.setVisibility(View.INVISIBLE);
        listWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * libphonenumber parses with default region "NO", so a number without a plus, such as
     * "91234567", gets country code 47 and national number 91234567. "+4791234567" gives the same
     * pair. Parse failures are shown as a toast, like network errors.
     */
    @Background
    protected void addSubUser(String phoneNumber) {
        onDownloadSubUsersStart();
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, "NO");

            // Appending "" turns the numeric country code and national number into decimal strings
            // for the API.
            List<SubUser> subUsers = mobillettAPI.addSubUser(number.getCountryCode()+"", number.getNationalNumber()+"");
            onAddSubUserSuccess(subUsers);
        } catch (RestServiceException | NumberParseException e) {
            onDownloadSubUsersError(e);
        }
        onDownloadSubUsersEnd();
    }

    @UiThread
    protected void onAddSubUserSuccess(List<SubUser> subUsers) {
        onDownloadSubUsersSuccess(subUsers);
        Toast.makeText(this, R.string.toast_subuser_request_sent, Toast.LENGTH_SHORT).show();
    }

    @Background
    protected void deleteSubUser(SubUser subUser) {
        // Uses the same progress and list-replacement path as a download. The server identifies
        // the sub user by getUserId.
        onDownloadSubUsersStart();
        try {
            List<SubUser> subUsers = mobillettAPI.deleteSubUser(subUser.getUserId());
            onDeleteSubUserSuccess(subUsers);
        } catch (RestServiceException e) {
            e.printStackTrace();
            onDownloadSubUsersError(e);
        }
        onDownloadSubUsersEnd();
    }

    @UiThread
    protected void onDeleteSubUserSuccess(List<SubUser> subUsers) {
        onDownloadSubUsersSuccess(subUsers);
        Toast.makeText(this, R.string.toast_subuser_deleted, Toast.LENGTH_SHORT).show();
    }

    @Click(R.id.btnAddSubuser)
    public void onAddSubUserClick() {
        // Offers two ways to add a sub user: the contact picker (positive button) or manual entry
        // in AddSubUserActivity (neutral button).
        new AlertDialog.Builder(this)
                .setTitle(R.string.subusers_add_subuser)
                .setPositiveButton(R.string.select_contact, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent i = new Intent(Intent.ACTION_PICK);
                        // Restricting the pick to phone rows makes the returned URI point at a row
                        // with a Phone.NUMBER column, which onFindContactResult reads.
                        i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(i, REQUEST_FIND_CONTACT);
                    }
                })
                .setNeutralButton(R.string.enter_phone_number, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AddSubUserActivity_.intent(SubUsersActivity.this).startForResult(REQUEST_ADD_SUBUSER);
                    }
                }).show();
    }

    /**
     * On grant the adapter is redrawn. When a rationale would be shown, the request simply
     * continues without showing one.
     */
    private EmptyPermissionListener permissionListener = new EmptyPermissionListener() {
        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
            super.onPermissionGranted(response);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            super.onPermissionRationaleShouldBeShown(permission, token);
            token.continuePermissionRequest();
        }
    };

    /**
     * OnActivityResult is a "magic" AndroidAnnotations method.
     * It connects the onActivityResult callback by a given request code number
     * to the annotated method.
     *
     * @param resultCode Activity result
     * @param countryCode Country code entered for the sub user
     * @param phoneNumber Phone number entered for the sub user
     */
    @OnActivityResult(REQUEST_ADD_SUBUSER)
    protected void onAddSubuserResult(int resultCode, @OnActivityResult.Extra(AddSubUserActivity.EXTRA_SUB_USER_COUNTRY_CODE) String countryCode,
                                      @OnActivityResult.Extra(AddSubUserActivity.EXTRA_SUB_USER_PHONE_NUMBER) String phoneNumber) {

        if (resultCode == Activity.RESULT_OK) {
            // The plus makes the parser in addSubUser treat the input as international; for
            // example "47" and "91234567" become "+4791234567".
            confirmRequest("+"+countryCode+phoneNumber);
        }
    }

    @OnActivityResult(REQUEST_FIND_CONTACT)
    protected void onFindContactResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // The picked row's NUMBER is read as stored in contacts, formatting included. The
            // cursor is closed before the confirmation dialog opens.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                cursor.close();

                confirmRequest(phoneNumber);
            }
        }
    }

    private void confirmRequest(final String phoneNumber){
        // Nothing is sent until the dialog's send button is pressed. The number is inserted into
        // the confirmation text through the format string.
        String msg = String.format(getString(R.string.msg_add_subuser_added), phoneNumber);
        new CustomDialog(this, getString(R.string.add_subuser_title), msg,
                getString(R.string.btn_send_request), getResources().getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addSubUser(phoneNumber);
                    }
                }, null);
    }

    @Override
    public void onDeleteClick(final SubUser subUser) {
        new CustomDialog(this, R.string.msg_delete_subuser_confirm_title, R.string.msg_delete_subuser_confirm,
                R.string.btn_delete, R.string.btn_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSubUser(subUser);
            }
        }, null);
    }

    @Override
    public void onResendClick(final SubUser subUser) {
        new CustomDialog(this, R.string.msg_new_request_confirm_title, R.string.msg_new_request_confirm,
                R.string.btn_ok, R.string.btn_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resending reuses the add path with the stored full number, so the server returns
                // the refreshed list and a "request sent" toast appears.
                addSubUser(subUser.getFullNumber());
            }
        }, null);
    }

}
