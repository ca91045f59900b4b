/*
 * Lets a logged-in user edit their first name, last name, birthday and avatar, and a
 * profanity-filter preference that is stored only on the device. Cached account data and user meta
 * come from Realm at creation, and every resume asks the presenter for fresh user info, which
 * comes back through onUserInfoFetched. Saving has two phases when a new image was picked: the
 * bitmap is uploaded through checkAccessForAvatarUploading, and the returned link arrives in
 * setAvatarLink, which then runs the same change detection as a plain save. updateIfChangeDetected
 * compares the fields with the snapshots taken in setUpData and sends only what differs. The
 * activity finishes at once when nothing needs sending, or otherwise when onUserInfoUpdated is
 * called.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateMeta;
import com.calteto.radiofx_kernel.rest.requests.RequestUpdateUserInfo;
import com.calteto.radiofx_kernel.rest.requests.upload_avatar.avatar_link_response.AvatarLinkResponse;
import com.calteto.radiofx_kernel.rest.requests.upload_avatar.request_access.RequestAccessForUploading;
import com.calteto.radiofx_kernel.ui.presenters.AccountSettingsPresenter;
import com.calteto.radiofx_kernel.ui.views.AccountSettingsView;
import com.calteto.radiofx_kernel.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class AccountSettingsActivity extends BaseActivity<AccountSettingsPresenter> implements AccountSettingsView {

    /**
     * The two request codes must stay different so that onActivityResult and
     * onRequestPermissionsResult can tell the chooser result from the storage-permission result.
     */
    private static final int REQUEST_CODE_CHOOSE_IMAGE = 4;
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 2;
    @BindView(R.id.user_image)
    ImageView mUserImage;
    @BindView(R.id.first_name)
    EditText mFirstNameEditText;
    @BindView(R.id.last_name)
    EditText mLastNameEditText;
    @BindView(R.id.birthday)
    EditText mBirthdayEditText;
    @BindView(R.id.phone)
    EditText mPhoneEditText;
    @BindView(R.id.filter)
    SwitchCompat mFilterSwitch;
    /**
     * Holds the user id and JWT used by every server call. onCreate throws when it is missing, so
     * later code uses it without null checks.
     */
    private ApiResponseActivateMeta mUserMeta;
    /**
     * Data shown in the form. It can be null until the presenter's fetch returns, and while it is
     * null a save skips change detection.
     */
    private ApiResponseActivateData mUserData;
    /**
     * Created in setUpData and changed in place by the date picker. Its value, not the field text,
     * is what gets sent to the server as yyyy-MM-dd.
     */
    private GregorianCalendar mBirthDate;
    /**
     * Set by setAvatarLink and used once by updateIfChangeDetected, which clears the flag after
     * putting the link into the request.
     */
    private boolean mIsAddedNewAvatarLink;
    private String mNewAvatarLink;
    /**
     * mIsFilterActivated is the stored preference at creation and mCurrentFilter follows the
     * switch. The preference is written on save only when the two differ.
     */
    private boolean mIsFilterActivated;
    private boolean mCurrentFilter;
    /**
     * Holds the picked image until save compresses and uploads it. mIsAvatarUpdated marks that
     * such an image is waiting.
     */
    private Bitmap mAvatarBitmap;
    private boolean mIsAvatarUpdated;
    /**
     * Values as setUpData displayed them. The birthday snapshot is the formatted "MMMM d yyyy"
     * text, so it can be compared directly with the field text.
     */
    private String mOriginalFirstName;
    private String mOriginalLastName;
    private String mOriginalBirthdayString;
    /**
     * Set once the server's profile has filled the form, so a later resume (e.g. back from the
     * image picker) does not overwrite what the user has typed or picked.
     */
    private boolean mIsUserInfoFetched;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_settings;
    }

    @Override
    protected AccountSettingsPresenter createPresenter() {
        return new AccountSettingsPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values come from the local Realm cache and either one can be null.
        mUserData = RealmManager.realmManager().getAccountSettingsData();
        mUserMeta = RealmManager.realmManager().getUserMeta();

        if (mUserMeta == null) {
            throw new IllegalStateException("User not logged in");
        }

        // The birthday cannot be typed; a click opens the date picker wired in
        // setUpBirthdayEditText. The phone field is display-only and does not even react to
        // clicks.
        mBirthdayEditText.setFocusable(false);
        mBirthdayEditText.setClickable(true);
        mBirthdayEditText.setCursorVisible(false);

        mPhoneEditText.setFocusable(false);
        mPhoneEditText.setClickable(false);
        mPhoneEditText.setCursorVisible(false);

        // Without cached data the form stays empty until the fetch started in onResume fills it.
        if (mUserData != null) {
            setUpData();
            setUpBirthdayEditText();
            setUpProfanitySwitch();
        }

        // Both values start out equal, so the preference is written only if the switch listener
        // later changes mCurrentFilter.
        mIsFilterActivated = PreferencesManager.isProfanityFilterSet(this);
        mCurrentFilter = mIsFilterActivated;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request is handled here. When permission is granted, the picker opens
        // right away so the user does not have to tap again.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An interrupted request delivers empty results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                } else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results for other request codes are ignored.
        if (requestCode == REQUEST_CODE_CHOOSE_IMAGE
                && resultCode == RESULT_OK) {

            // A content URI from the gallery is decoded into a bitmap and shown at once. The flag
            // is raised only if the stream opened without an exception.
            if (data != null && data.getData() != null) {
                Uri selectedImage = data.getData();
                try (InputStream imageStream = getContentResolver().openInputStream(selectedImage)) {
                    mAvatarBitmap = BitmapFactory.decodeStream(imageStream);
                    mUserImage.setImageBitmap(mAvatarBitmap);
                    mIsAvatarUpdated = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (data != null && data.hasExtra("data")) {
                // Camera apps return a thumbnail bitmap in the extras
                Bundle bundle = data.getExtras();
                mAvatarBitmap = (Bitmap) bundle.get("data");
                mUserImage.setImageBitmap(mAvatarBitmap);
                mIsAvatarUpdated = true;
            }
        }
    }

    /**
     * A tap goes through the storage-permission check before the image chooser is shown.
     */
    @OnClick(R.id.user_image)
    public void userImageClick() {
        pickImage();
    }

    @OnClick(R.id.save)
    public void saveClick() {

        if (mIsAvatarUpdated) {
            mIsAvatarUpdated = false;
            RequestAccessForUploading.Builder builder = new RequestAccessForUploading.Builder();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The quality argument has no effect on PNG. These exact bytes are hashed below and
            // handed to the presenter for upload.
            mAvatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            // Two file entries, "original" and "cropped", are described with the same size and
            // hash because the same PNG bytes serve for both.
            RequestAccessForUploading request = builder.setName("avatar")
                    .setUserName(mUserMeta.getId())

                    .createNewFile("original", "image/png", String.valueOf(bitmapdata.length),
                            md5(bitmapdata))

                    .createNewFile("cropped", "image/png", String.valueOf(bitmapdata.length),
                            md5(bitmapdata))

                    .build();

            // The presenter runs the access check and the upload, and reports the resulting link
            // through setAvatarLink.
            getPresenter().checkAccessForAvatarUploading(this, request, mUserMeta.getJwt(), bitmapdata,
                    mUserMeta.getId());
        } else {
            // Without loaded data there are no original values to compare against, so the tap does
            // nothing.
            if (mUserData != null) {

                updateIfChangeDetected();
            }
        }
    }

    @Override
    public void onUserInfoFetched(ApiResponseActivateData data) {
        mIsUserInfoFetched = true;
        mUserData = data;
        setUpData();
        setUpBirthdayEditText();
        setUpProfanitySwitch();
        Utils.showKeyboard(mFirstNameEditText);
    }

    @Override
    public void onUserInfoUpdated() {
        finish();
    }

    @Override
    public void setAvatarLink(AvatarLinkResponse response) {
        runOnUiThread(() -> {
            // Only the first link in the returned list is used.
            mNewAvatarLink = response.getData().getAttributes().getAvatarLinks().get(0);
            mIsAddedNewAvatarLink = true;
            if (mUserData != null) {
                updateIfChangeDetected();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsUserInfoFetched) {
            getPresenter().fetchUserInfo(this, mUserMeta.getJwt());
        }
    }

    @Override
    protected void onPause() {
        Utils.hideKeyboard(mFirstNameEditText);
        super.onPause();
    }

    /**
     * Fills the views from mUserData and records the original values that updateIfChangeDetected
     * compares against. The avatar is loaded only for a non-empty link, so otherwise the layout's
     * image stays.
     */
    private void setUpData() {

        String userImageLink = mUserData.getAttributes().getAvatar();
        if (!TextUtils.isEmpty(userImageLink)) {
            Glide.with(this)
                    .load(userImageLink)
                    .into(mUserImage);
        }

        mOriginalFirstName = mUserData.getAttributes().getFirstName();
        mFirstNameEditText.setText(mOriginalFirstName);
        // Puts the cursor at the end of the first name.
        mFirstNameEditText.setSelection(mOriginalFirstName.length());

        mOriginalLastName = mUserData.getAttributes().getLastName();
        mLastNameEditText.setText(mOriginalLastName);

        String birthdayString = mUserData.getAttributes().getBirthday();

        // The server format is parsed, and the same formatter is then switched to the display
        // pattern: for example, "1990-03-07" becomes "March 7 1990", with the month name in the
        // default locale. If parsing fails, mBirthDate stays at the current time and the field and
        // its snapshot stay empty, so an unchanged field sends no birthday.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            mBirthDate = new GregorianCalendar();
            Date date = dateFormat.parse(birthdayString);
            mBirthDate.setTime(date);
            dateFormat.applyPattern("MMMM d yyyy");
            mOriginalBirthdayString = dateFormat.format(mBirthDate.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            mOriginalBirthdayString = "";
        }
        mBirthdayEditText.setText(mOriginalBirthdayString);

        // The username field holds the phone number, which is shown formatted.
        String phone = mUserData.getAttributes().getUsername();
        if (!TextUtils.isEmpty(phone)) {
            mPhoneEditText.setText(Utils.getPrettyPhone(phone));
        }
    }

    private void setUpBirthdayEditText() {
        // The picker is wired only when a birth date exists, and each time it opens at that date.
        if (mBirthDate != null) {
            // Builds a zero-padded yyyyMMdd string, adding one to the month because
            // DatePickerDialog months start at 0. For example, (1990, 2, 7) gives "19900307" and
            // then "March 7 1990". mBirthDate is updated in place, and save reads it from there.
            DatePickerDialog.OnDateSetListener onDateSetListener = (view, year, month, date) -> {
                try {
                    String monthString = String.format(Locale.US, "%02d",
                            (month + 1));
                    String dayString = String.format(Locale.US, "%02d", date);
                    String dateString = String.valueOf(year) + monthString + dayString;

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    Date setDate = dateFormat.parse(dateString);
                    mBirthDate.setTime(setDate);
                    dateFormat.applyPattern("MMMM d yyyy");
                    mBirthdayEditText.setText(dateFormat.format(mBirthDate.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            };
            // A new dialog is made on each click, seeded from the current mBirthDate, so reopening
            // it shows the last date picked.
            mBirthdayEditText.setOnClickListener(view -> {
                new DatePickerDialog(AccountSettingsActivity.this, R.style.dialog_date_picker,
                        onDateSetListener, mBirthDate.get(Calendar.YEAR),
                        mBirthDate.get(Calendar.MONTH),
                        mBirthDate.get(Calendar.DAY_OF_MONTH))
                        .show();
            });
        }
    }

    private void setUpProfanitySwitch() {
        // The switch starts from the stored preference. Toggling it only records mCurrentFilter,
        // which is written on save.
        mFilterSwitch.setChecked(PreferencesManager.isProfanityFilterSet(this));

        mFilterSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mCurrentFilter = isChecked;
        });
    }

    private void pickImage() {
        // On API 23 and later without storage permission, this asks for the permission (after a
        // rationale dialog when the system suggests one) and returns; the grant callback then
        // calls pickImage again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (shouldShowRequestPermissionRationale
                        (Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PopupUtils.showPermissionRationaleDialog(this, "You need to allow access to Storage",
                            (dialogInterface, i) -> {
                                requestPermissions
                                        (new String[]
                                                        {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_CODE_ASK_PERMISSIONS);
                            });
                } else {
                    requestPermissions(
                            new String[]
                                    {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_ASK_PERMISSIONS);
                }
            } else {
                // Offer every camera app alongside the gallery picker
                List<Intent> cameraIntents = new ArrayList<>();
                final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                final PackageManager packageManager = getPackageManager();
                // One explicit intent is made for each activity that can capture a photo. If none
                // are found, only the gallery option remains.
                final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
                for (ResolveInfo res : listCam) {
                    final String packageName = res.activityInfo.packageName;
                    final Intent intent = new Intent(captureIntent);
                    intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    intent.setPackage(packageName);
                    cameraIntents.add(intent);
                }

                final Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                // The gallery GET_CONTENT intent is the chooser's main option and the camera
                // intents are added as extra entries; "SelectSource" is the chooser title.
                final Intent chooserIntent = Intent.createChooser(galleryIntent, "SelectSource");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

                startActivityForResult(chooserIntent,
                        REQUEST_CODE_CHOOSE_IMAGE);
            }
    }

    /**
     * Checks the fields, builds a request holding only the changed attributes, and either sends it
     * or finishes.
     */
    private void updateIfChangeDetected() {
        String newFirstName = mFirstNameEditText.getText().toString();
        String newLastName = mLastNameEditText.getText().toString();
        String newBirthday = mBirthdayEditText.getText().toString();

        String errorMsg = null;

        // The first-name check runs first, so only one message is shown. Nothing is sent and the
        // activity stays open.
        if (TextUtils.isEmpty(newFirstName)) {
            errorMsg = "First name cannot be empty";
        } else if (TextUtils.isEmpty(newLastName)) {
            errorMsg = "Last name cannot be empty";
        }

        if (errorMsg != null) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestUpdateUserInfo request = new RequestUpdateUserInfo();
        // Attributes is an inner class, so it has to be created through the request instance.
        RequestUpdateUserInfo.Attributes attributes = request.new Attributes();

        boolean isUpdateNeeded = false;

        // Only fields that differ from their snapshots are set; the others stay unset on the
        // attributes object.
        if (!newFirstName.equals(mOriginalFirstName)) {
            attributes.setFirstName(newFirstName);
            isUpdateNeeded = true;
        }
        if (!newLastName.equals(mOriginalLastName)) {
            attributes.setLastname(newLastName);
            isUpdateNeeded = true;
        }
        // The display texts are compared, but when they differ mBirthDate is sent in server form,
        // for example "1990-03-07".
        if (!newBirthday.equals(mOriginalBirthdayString)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            attributes.setBirthday(dateFormat.format(mBirthDate.getTime()));
            isUpdateNeeded = true;
        }
        // The new link is used once and then cleared.
        if (mIsAddedNewAvatarLink) {
            attributes.setAvatar(mNewAvatarLink);
            mIsAddedNewAvatarLink = false;
            isUpdateNeeded = true;
        }

        // Wraps the attributes with the user id and type "user". The presenter reports success
        // through onUserInfoUpdated, which finishes the activity.
        if (isUpdateNeeded) {
            RequestUpdateUserInfo.Data data = request.new Data();
            data.setId(mUserData.getId());
            data.setType("user");
            data.setAttributes(attributes);
            request.setData(data);
            getPresenter().updateUserInfo(this, mUserMeta.getJwt(), request);
        }
        // The filter preference is saved on the device whether or not a server update was sent.
        if (mIsFilterActivated != mCurrentFilter) {
            PreferencesManager.setProfanityFilter(mCurrentFilter, this);
        }

        // Without a server update there is nothing to wait for
        if (!isUpdateNeeded) {
            finish();
        }
    }

    /**
     * Returns the MD5 of the input as 32 lowercase hex characters, or an empty string if MD5 is
     * unavailable.
     */
    public static String md5(byte[] input) {
        MessageDigest md;
        String output = "";
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(input);
            byte[] bytes = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // The 0xFF mask drops the sign, so the byte -1 gives "ff" instead of "ffffffff".
                // The loop then pads single digits, for example 0x0A gives "a" and then "0a".
                String hex = Integer.toHexString(0xFF & bytes[i]);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            output = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return output;
    }
}
