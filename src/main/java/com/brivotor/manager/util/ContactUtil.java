package com.brivotor.manager.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CallPhoneBean;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.ContactMobileBean;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.NextBean;
import com.brivotor.manager.bean.NotesBean;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.broadcast.ScreenLockReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class ContactUtil {
    public final String TAG = getClass().getSimpleName();
    public static final String REGEX_EMAIL = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    private JSONObject jsonObject;
    public boolean isCalling = false;
    public long callingTime = 0;
    public CallPhoneBean callPhoneBean;
    CallBack callBack;
    private Handler handler = new Handler(Looper.getMainLooper());
    public static JSONObject contactData;
    /**
     * One more thread than the number of cores; with 4 cores the pool has 5 threads.
     */
    public static final ExecutorService executors = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() +1);
    public static final ExecutorService executorSinglePool = Executors.newSingleThreadExecutor();

    /**
     * The holder class creates the instance only on the first getInstance call, and class loading
     * makes that creation happen once.
     */
    private static class ContactUtilHolder {
        private static final ContactUtil INSTANCE = new ContactUtil();
    }

    public static final ContactUtil getInstance() {
        return ContactUtilHolder.INSTANCE;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Maps one list row bean to a menu action. Type codes: 3 for contacts, 1 for companies, 2 for
     * opportunities and NextBean, and 0 for notes. A null object does nothing.
     */
    public void intentMenuClick(Context context, int id,final int position, final Object object) {
        if (object == null) {
            return;
        }
        String contactId = "";
        String contactName = "";
        String strEmail = "";
        String strPhone = "";
        String loction = "";
        int type = 0;
        boolean hasLocation = false;
        if (object instanceof ContactsBean) {
            ContactsBean bean = (ContactsBean) object;
            contactId = bean.getContactId();
            contactName = bean.getContactName();
            strEmail = bean.getEmail();
            strPhone = bean.getPhone();
            hasLocation = bean.isHasLocation();
            loction = bean.getLoction();
            bean.getLatitude();
            bean.getLongitude();
            Logger.e(TAG,"ContactsBean strEmail = "+strEmail+" strPhone = "+strPhone);
            type = 3;
        } else if (object instanceof CompaniesBean) {
            CompaniesBean bean = (CompaniesBean) object;
            contactId = bean.getCompanyId();
            contactName = bean.getCompanyName();
            strEmail = bean.getEmail();
            strPhone = bean.getPhone();
            hasLocation = bean.isHasLocation();
            loction = bean.getLoction();
            bean.getLatitude();
            bean.getLongitude();
            Logger.e(TAG,"CompaniesBean strEmail = "+strEmail+" strPhone = "+strPhone);
            type = 1;
        } else if (object instanceof OpportunitiesBean) {
            OpportunitiesBean bean = (OpportunitiesBean) object;
            Logger.e(TAG,"OpportunitiesBean strEmail = "+strEmail+" strPhone = "+strPhone);
            contactId = bean.getOpportunityId();
            contactName = bean.getOpportunityName();
            strEmail = bean.getEmail();
            strPhone = bean.getPhone();
            hasLocation = bean.isHasLocation();
            loction = bean.getLoction();
            bean.getLatitude();
            bean.getLongitude();
            type = 2;
        } else if (object instanceof NotesBean) {
            NotesBean bean = (NotesBean) object;
            contactId = bean.getNoteid();
            contactName = bean.getUsername();
            strEmail = bean.getEmail();
            strPhone = bean.getPhone();
            Logger.e(TAG,"NotesBean strEmail = "+strEmail+" strPhone = "+strPhone);
        } else if (object instanceof NextBean) {
            NextBean bean = (NextBean) object;
            contactId = bean.getOpportunityId();
            contactName = bean.getTitle();
            strEmail = bean.getEmail();
            strPhone = bean.getPhone();
            hasLocation = bean.isHasLocation();
            loction = bean.getLoction();
            bean.getLatitude();
            bean.getLongitude();
            Logger.e(TAG,"NotesBean strEmail = "+strEmail+" strPhone = "+strPhone);
            type = 2;
        }

        switch (id) {
            case R.id.call:
                if(TextUtils.isEmpty(strPhone)){
                    return;
                }
                // Without phone-state permission, an Activity context asks for it with request
                // code 1013. Any other context can only show a toast. In both cases no call is
                // placed.
                if (!PermissionUtil.getInstance().checkPermissions(context, PermissionUtil.permissionPhoneState)) {
                    if (context instanceof Activity) {
                        PermissionUtil.getInstance().setPermissions((Activity) context, PermissionUtil.permissionPhoneState, PermissionUtil.PERMISSION_REQUEST_CALL_PHONE);
                    } else {
                        ToastUtil.show("Please go to the settings page to turn on call and status permissions");
                    }
                    return;
                }
                // The call is started before the call state is recorded. If startActivity throws,
                // the exception leaves this method and isCalling stays unchanged.
                callPhone(context, strPhone);
                try {
                    // Marks a call in progress and keeps who was called, with the bean's simple
                    // class name as the call type, for later use.
                    isCalling = true;
                    callPhoneBean = new CallPhoneBean();
                    callPhoneBean.setCallId(contactId);
                    callPhoneBean.setCallName(contactName);
                    callPhoneBean.setPhone(strPhone);
                    callPhoneBean.setCallType(object.getClass().getSimpleName());
                    callPhoneBean.setType(type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.calender:
                intent2Calendar(context);
                break;
            case R.id.email:
                if (TextUtils.isEmpty(strEmail)) {
                    return;
                }
                sendEmail(context, "", "", strEmail);
                break;
            case R.id.location:
                if (hasLocation) {
                    // Needs a known type and a non-empty id as well as hasLocation, because the
                    // search uses both to identify the record.
                    if (type != 0 && !TextUtils.isEmpty(contactId)) {
                        DevManager.getInstance().searchLocation(context,loction,type,contactId);
                    }
                }
                break;
        }
    }

    public void intent2Calendar(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK lets this start from a non-Activity context. Any failure, such as no app
            // handling the calendar URI, becomes a toast.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uriCal = Uri.parse("content://com.android.calendar/");
            intent.setDataAndType(uriCal, "time/epoch");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Please download the calendar", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ACTION_CALL dials at once and needs the call permission. callDialPhone uses ACTION_DIAL,
     * which only opens the dialer with the number filled in.
     */
    public void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        context.startActivity(intent);
    }

    public void callDialPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        context.startActivity(intent);
    }

    public void sendEmail(Context context, String subject, String mailText, String strEmail) {
        if (TextUtils.isEmpty(strEmail)) {
            Toast.makeText(context, "Recipient address cannot be empty.", Toast.LENGTH_SHORT).show();
            return;
        }
        // A mailto URI with ACTION_SENDTO limits the chooser to apps that handle email.
        Uri uri = Uri.parse("mailto:" + strEmail);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, mailText);
        context.startActivity(Intent.createChooser(intent, "Please select the mail application."));
    }

    public static boolean isEmail(String strEmail) {
        return Pattern.matches(REGEX_EMAIL, strEmail);
    }

    /**
     * Keys are phone numbers and email addresses with spaces removed. Values are shared per raw
     * contact. Filled by getContactPhotoInfo and read without locking.
     */
    public static Map<String, ContactMobileBean> contactPhotoMap = new HashMap<>();

    /**
     * Reads the photo blob from the first Photo data row of the given contact id. Returns null
     * when there is no such row, the blob is null, or decoding fails. The cursor is closed on
     * every path where it was opened.
     */
    public static Bitmap getPhoto(Context context, ContentResolver cr, String contactId) {
        Bitmap bitmap = null;
        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
                ContactsContract.Data.CONTACT_ID + "=?"
                        + " AND "
                        + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", new String[]{String.valueOf(contactId)}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                byte[] data = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                if (data != null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
            cursor.close();
        }
        return bitmap;
    }

    // 根据电话号码获取联系人头像
    public Bitmap getPhoto4PhoneBitmap(Context context, String phone_number) {
        // 通过电话号码取得Uri
        Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + phone_number);
        // 取得contactID
        Cursor cursor = context.getContentResolver()
                .query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        // 如果存在此联系人
        if (cursor.getCount() > 0) {
            // Only the first matching contact for the number is used.
            cursor.moveToFirst();
            // 获得联系人id
            Long contactid = cursor.getLong(cursor
                    .getColumnIndex(ContactsContract.Data.CONTACT_ID));
            cursor.close();
            // 得到联系人头像Bitamp
            Uri contactUri = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, contactid);
            Bitmap contactPhoto = null;
            try (InputStream input = ContactsContract.Contacts
                    .openContactPhotoInputStream(context
                            .getContentResolver(), contactUri)) {
                contactPhoto = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return contactPhoto;
        }
        cursor.close();
        return null;
    }

    // 根据邮箱获取联系人头像
    public Bitmap getPhoto4EmailBitmap(Context context, String email) {
        // 通过邮箱取得Uri
        Uri uri = Uri.parse("content://com.android.contacts/data/emails/filter/" + email);
        // 取得contactID
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        // 如果存在此联系人
        if (cursor.getCount() > 0) {
            // Only the first matching contact for the address is used.
            cursor.moveToFirst();
            // 获得联系人id
            Long contactid = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            cursor.close();
            // 得到联系人头像Bitamp
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
            Bitmap contactPhoto = null;
            try (InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context
                    .getContentResolver(), contactUri)) {
                contactPhoto = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return contactPhoto;
        }
        cursor.close();
        return null;
    }

    /**
     * Email is tried first and the phone number only if that gives an empty path. The callback
     * runs on a pool thread, not the main thread, so it must switch threads itself before touching
     * views.
     */
    public void getContactPhotoUri(final Context context, final String phone, final String email, final CallBack callBack) {
        executors.submit(new Runnable() {
            @Override
            public void run() {
                String path = getPhoto4EmailStr(context, email);
                if (TextUtils.isEmpty(path)) {
                    path = getPhoto4PhoneStr(context, phone);
                }
                if (handler != null) {
                    callBack.getContactPhoto(path);
                }
            }
        });
    }

    /**
     * Lookup order: email key, then the phone with spaces removed, then each comma-separated
     * number. For "123, 456" the stripped string "123,456" is tried first, then "123" and "456".
     * The default icon is used when nothing yields a bitmap.
     */
    public void setImageHeader(Context context, ImageView imageView, String phone, String email) {
        if (contactPhotoMap == null) {
            imageView.setImageResource(R.drawable.icon_default_user);
            return;
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(email) && contactPhotoMap.containsKey(email)) {
            ContactMobileBean bean = contactPhotoMap.get(email);
            bitmap = getPhoto(context, context.getContentResolver(), bean.getContactId() + "");
        }
        if (bitmap == null && !TextUtils.isEmpty(phone)) {
            phone = phone.replace(" ", "");
            if (contactPhotoMap.containsKey(phone)) {
                ContactMobileBean bean = contactPhotoMap.get(phone);
                bitmap = getPhoto(context, context.getContentResolver(), bean.getContactId() + "");
            }
        }
        if (bitmap == null && !TextUtils.isEmpty(phone)) {
            String[] split = phone.split(",");
            if (split != null && split.length > 0) {
                // Stops at the first number that is a key, even if that contact has no photo.
                for (int i = 0; i < split.length; i++) {
                    String number = split[i];
                    if (!TextUtils.isEmpty(number) && contactPhotoMap.containsKey(number)) {
                        ContactMobileBean bean = contactPhotoMap.get(number);
                        bitmap = getPhoto(context, context.getContentResolver(), bean.getContactId() + "");
                        break;
                    }
                }
            }
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.icon_default_user);
        }
    }

    /**
     * Unlike the ImageView version, an email key ends the search even when its photo is null, and
     * comma-separated numbers are not tried.
     */
    public Bitmap setImageHeader(Context context, String phone, String email) {
        if (contactPhotoMap == null) {
            return null;
        }
        if (!TextUtils.isEmpty(email) && contactPhotoMap.containsKey(email)) {
            ContactMobileBean bean = contactPhotoMap.get(email);
            return getPhoto(context, context.getContentResolver(), bean.getContactId() + "");
        }
        if (!TextUtils.isEmpty(phone)) {
            phone = phone.replace(" ", "");
            if (contactPhotoMap.containsKey(phone)) {
                ContactMobileBean bean = contactPhotoMap.get(phone);
                return getPhoto(context, context.getContentResolver(), bean.getContactId() + "");
            }
        }
        return null;
    }

    /**
     * Returns the contact's URI built from the stored id, not a photo URI, or an empty string when
     * neither key is in the map.
     */
    public String getContactPhotoLocalUri(Context context, String phone, String email) {
        if (contactPhotoMap == null) {
            return "";
        }
        if (!TextUtils.isEmpty(email) && contactPhotoMap.containsKey(email)) {
            ContactMobileBean bean = contactPhotoMap.get(email);
            return getPhotoLocalUri(bean.getContactId());
        } else if (!TextUtils.isEmpty(phone) && contactPhotoMap.containsKey(phone.replace(" ", ""))) {
            ContactMobileBean bean = contactPhotoMap.get(phone.replace(" ", ""));
            return getPhotoLocalUri(bean.getContactId());
        }
        return "";
    }

    /**
     * Runs on the caller's thread and queries the provider, so it is tried first by email and then
     * by phone, like the async version.
     */
    public String getContactPhotoUri(Context context, String phone, String email) {
        String path = getPhoto4EmailStr(context, email);
        if (TextUtils.isEmpty(path)) {
            path = getPhoto4PhoneStr(context, phone);
        }
        return path;
    }

    /**
     * Returns an empty string if building the URI throws.
     */
    public String getPhotoLocalUri(long contactId) {
        String uri = "";
        try {
            uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    // 根据电话号码获取联系人头像
    public String getPhoto4PhoneStr(Context context, String phone_number) {
        String path = "";
        try {
            // 通过电话号码取得Uri
            Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + phone_number);
            // 取得contactID
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return "";
            }
            // 如果存在此联系人
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // 获得联系人id
                Long contactid = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                path = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid).toString();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    // 根据邮箱获取联系人头像
    public String getPhoto4EmailStr(Context context, String email) {
        String path = "";
        try {
            // 通过邮箱取得Uri
            Uri uri = Uri.parse("content://com.android.contacts/data/emails/filter/" + email);
            // 取得contactID
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return "";
            }
            // 如果存在此联系人
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // 获得联系人id
                Long contactid = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                path = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid).toString();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public interface CallBack {
        void getContactPhoto(String imgPath);
    }

    boolean isLoadContactData = false;
    public void getContactPhotoInfo(Context context) {
        // Stops a second load while one is running. The flag is a plain field, so the guard only
        // holds for calls made on the same thread.
        if(isLoadContactData){
            return;
        }
        Cursor cursor = null;
        try {
            isLoadContactData = true;
            int rawContactId = -1;
            // Rows are sorted by RAW_CONTACT_ID so that all data rows of one raw contact arrive
            // together; the grouping below only works because of this order.
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, null, null, ContactsContract.Data.RAW_CONTACT_ID);
            if (cursor != null && cursor.getCount() != 0) {
                // The map is cleared only when the query returns rows. A null or empty cursor
                // leaves the previous entries in place.
                if (contactPhotoMap != null) {
                    contactPhotoMap.clear();
                }
                ContactMobileBean bean = null;
                while (cursor.moveToNext()) {
                    int raw = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
                    // A new bean starts whenever the raw contact id changes. The -1 start value
                    // makes the first row always open a group. Every phone and email key of one
                    // raw contact points to the same bean, and the bean's contact id is the
                    // aggregate contact id of that raw contact.
                    if (rawContactId != raw) {
                        bean = new ContactMobileBean();
                        bean.setContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)));
                        rawContactId = raw;
                    }
                    String mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                    if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        String photoThumbnailUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                        String photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                        bean.setPhotoThumbnailUri(photoThumbnailUri);
                        bean.setPhotoUri(photoUri);
                    }
                    // Only mobile, home and work numbers become map keys, with spaces removed to
                    // match the lookups in setImageHeader. Other phone types leave an empty number
                    // on the bean and add no key.
                    if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        String telephone = "";//电话号码
                        int phoneType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                            telephone = cursor.getString(cursor.getColumnIndex("data1"));
                        } else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
                            telephone = cursor.getString(cursor.getColumnIndex("data1"));
                        } else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                            telephone = cursor.getString(cursor.getColumnIndex("data1"));
                        }
                        bean.setPhone(telephone);
                        if (!TextUtils.isEmpty(telephone)) {
                            telephone = telephone.replace(" ", "");
                            contactPhotoMap.put(telephone, bean);
                        }
                    }
                    // Custom, home, work and mobile email types become map keys, with spaces
                    // removed. Other types store an empty address on the bean and add no key.
                    if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        String emailAddress = "";//Email
                        int emailType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                        if (emailType == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
                            emailAddress = cursor.getString(cursor.getColumnIndex("data1"));
                        } else if (emailType == ContactsContract.CommonDataKinds.Email.TYPE_HOME) {
                            emailAddress = cursor.getString(cursor.getColumnIndex("data1"));
                        }
                        if (emailType == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
                            emailAddress = cursor.getString(cursor.getColumnIndex("data1"));
                        } else if (emailType == ContactsContract.CommonDataKinds.Email.TYPE_WORK) {
                            emailAddress = cursor.getString(cursor.getColumnIndex("data1"));
                        }
                        if (emailType == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
                            emailAddress = cursor.getString(cursor.getColumnIndex("data1"));
                        } else if (emailType == ContactsContract.CommonDataKinds.Email.TYPE_MOBILE) {
                            emailAddress = cursor.getString(cursor.getColumnIndex("data1"));
                        }
                        bean.setEmail(emailAddress);
                        if (!TextUtils.isEmpty(emailAddress)) {
                            emailAddress = emailAddress.replace(" ", "");
                            contactPhotoMap.put(emailAddress, bean);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            isLoadContactData = false;
            ScreenLockReceiver.setmScreenChange(false);
        }
    }

    public String getContactInfo(Context context) throws JSONException {
        Log.e("contactData", "开始");
        // Both the per-contact object and the static result are dropped first, so each call
        // rebuilds contactData from scratch rather than adding to the last result.
        if (jsonObject != null) {
            jsonObject.clear();
            jsonObject = null;
        }
        //联系人大json
        if (contactData != null) {
            contactData.clear();
            contactData = null;
        }
        contactData = new JSONObject();
        int rawContactId = -1;
        int i = 0;//联系人序号
        // Sorting by RAW_CONTACT_ID keeps each raw contact's rows together. Each new id opens a
        // JSON object under the next key: three raw contacts give contact0, contact1 and contact2.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, null, null, ContactsContract.Data.RAW_CONTACT_ID);
        while (cursor.moveToNext()) {
            int raw = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
            if (rawContactId != raw) {
                // jsonObject always points at the current group, and every row below writes into
                // it. When a raw contact has two rows of the same kind, such as two mobile
                // numbers, the later row replaces the earlier value under the same key.
                jsonObject = new JSONObject();
                contactData.put("contact" + i, jsonObject);
                //序号
                i++;
                rawContactId = raw;
            }

            //ContactsContract.Contacts.Data.MIMETYPE 数据类型标志
            String mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                String prefix = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
                jsonObject.put("prefix", prefix);//prefix 前缀

                // The key firstName holds FAMILY_NAME and lastname holds GIVEN_NAME. The phonetic
                // keys below follow the same mapping.
                String firstName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                jsonObject.put("firstName", firstName);//firstName
                String middleName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                jsonObject.put("middleName", middleName);//middleName 中间名
                String lastname = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                jsonObject.put("lastname", lastname);//lastname

                String suffix = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX));
                jsonObject.put("suffix", suffix);//suffix 后缀

                String phoneticFirstName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME));
                jsonObject.put("phoneticFirstName", phoneticFirstName);//拼读名 firstName
                String phoneticMiddleName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME));
                jsonObject.put("phoneticMiddleName", phoneticMiddleName);//拼读名 MiddleName
                String phoneticLastName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME));
                jsonObject.put("phoneticLastName", phoneticLastName);//拼读名 lastName

                // The Data view also carries the owning contact's photo columns, so they are read
                // once, from the structured-name row.
                String photoThumbnailUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                jsonObject.put("photoThumbnailUri", photoThumbnailUri);
                String photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                jsonObject.put("photoUri", photoUri);
            }
            if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                String telephone = "";
                int phoneType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                    //移动号码
                    telephone = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("mobile", telephone);
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
                    //家庭号码
                    telephone = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("homeNum", telephone);
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                    //工作号码
                    telephone = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("jobNum", telephone);
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK) {
                    //工作传真
                    telephone = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("workFax", telephone);
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME) {
                    //家庭传真
                    telephone = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("homeFax", telephone);
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_PAGER) {
                    //传呼机
                    telephone = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("pager", telephone);
                }

                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK) {
                    //回拨号码
                    telephone = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("quickNum", telephone);
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN) {
                    //公司总机
                    telephone = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("jobTel", telephone);
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_CAR) {
                    //车载电话
                    telephone = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("carNum", telephone);
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_ISDN) {
                    //ISDN
                    telephone = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("isdn", telephone);
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MAIN) {
                    //总机
                    telephone = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("tel", telephone);
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_RADIO) {
                    //无线设备
                    telephone = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("wirelessDev", telephone);
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD) {
                    //TTY/TDD
                    telephone = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("tty_tdd", telephone);
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_TELEX) {
                    //电传
                    telephone = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("telegram", telephone);
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE) {
                    telephone = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("jobMobile", telephone);
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER) {
                    telephone = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("jobPager", telephone);
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT) {
                    telephone = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("assistantNum", telephone);
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MMS) {
                    telephone = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("mms", telephone);
                }
            }
            if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                String emailAddress = "";
                int emailType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                if (emailType == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
                    emailAddress = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("homeEmail", emailAddress);
                } else if (emailType == ContactsContract.CommonDataKinds.Email.TYPE_HOME) {
                    emailAddress = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("homeEmail", emailAddress);
                }
                if (emailType == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
                    emailAddress = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("jobEmail", emailAddress);
                } else if (emailType == ContactsContract.CommonDataKinds.Email.TYPE_WORK) {
                    emailAddress = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("jobEmail", emailAddress);
                }
                if (emailType == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
                    emailAddress = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("mobileEmail", emailAddress);
                } else if (emailType == ContactsContract.CommonDataKinds.Email.TYPE_MOBILE) {
                    emailAddress = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("mobileEmail", emailAddress);
                }
            }

            if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
                String date = "";
                int eventType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
                if (eventType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                    date = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("birthday", date);
                }
                if (eventType == ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY) {
                    date = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("anniversary", date);
                }
            }

            if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
                int protocol = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
                String im = "";
                if (ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM == protocol) {
                    im = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("workMsg", im);
                } else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN == protocol) {
                    im = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("workMsg", im);
                }
                if (ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ == protocol) {
                    im = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("instantsMsg", im);
                }
            }

            if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                String note = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                jsonObject.put("remark", note);
            }

            if (ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
                //昵称
                String nickName = cursor.getString(cursor.getColumnIndex("data1"));
                jsonObject.put("nickName", nickName);
            }

            // Only organization rows of TYPE_CUSTOM are exported. data4 is read as the job title
            // and DEPARTMENT as the department.
            if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                String company = "";
                int organizationType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE));
                if (organizationType == ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM) {
                    company = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("company", company);
                    String jobTitle = cursor.getString(cursor.getColumnIndex("data4"));
                    jsonObject.put("jobTitle", jobTitle);
                    //部门名称
                    String department = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
                    jsonObject.put("department", department);
                }
            }

            if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                int websiteType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE));
                if (websiteType == ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM) {
                    String home = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("home", home);
                } else if (websiteType == ContactsContract.CommonDataKinds.Website.TYPE_HOME) {
                    String home = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("home", home);
                }
                if (websiteType == ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE) {
                    String homePage = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("homePage", homePage);
                }
                if (websiteType == ContactsContract.CommonDataKinds.Website.TYPE_WORK) {
                    String workPage = cursor.getString(cursor.getColumnIndex("data1"));
                    jsonObject.put("workPage", workPage);
                }
            }

            // Work addresses use unprefixed keys, while home and other addresses use the home and
            // other prefixes. All three read the same data4 to data10 columns.
            if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                int addressType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                if (addressType == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK) {
                    String streetName = cursor.getString(cursor.getColumnIndex("data4"));
                    jsonObject.put("street", streetName);
                    String cityName = cursor.getString(cursor.getColumnIndex("data7"));
                    jsonObject.put("ciry", cityName);
                    String postBox = cursor.getString(cursor.getColumnIndex("data5"));
                    jsonObject.put("box", postBox);
                    String regionName = cursor.getString(cursor.getColumnIndex("data6"));
                    jsonObject.put("area", regionName);
                    String stateName = cursor.getString(cursor.getColumnIndex("data8"));//state
                    jsonObject.put("state", stateName);
                    String postalCodeName = cursor.getString(cursor.getColumnIndex("data9"));
                    jsonObject.put("zip", postalCodeName);
                    String countryName = cursor.getString(cursor.getColumnIndex("data10"));
                    jsonObject.put("country", countryName);
                }
                if (addressType == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME) {
                    //街道、市、信箱、地区、州、邮政编码、国家
                    String streetName = cursor.getString(cursor.getColumnIndex("data4"));
                    jsonObject.put("homeStreet", streetName);
                    String cityName = cursor.getString(cursor.getColumnIndex("data7"));
                    jsonObject.put("homeCity", cityName);
                    String postBox = cursor.getString(cursor.getColumnIndex("data5"));
                    jsonObject.put("homeBox", postBox);
                    String regionName = cursor.getString(cursor.getColumnIndex("data6"));
                    jsonObject.put("homeArea", regionName);
                    String stateName = cursor.getString(cursor.getColumnIndex("data8"));//state
                    jsonObject.put("homeState", stateName);
                    String postalCodeName = cursor.getString(cursor.getColumnIndex("data9"));
                    jsonObject.put("homeZip", postalCodeName);
                    String countryName = cursor.getString(cursor.getColumnIndex("data10"));
                    jsonObject.put("homeCountry", countryName);
                }
                if (addressType == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER) {
                    //街道、市、信箱、地区、州、邮政编码、国家
                    String streetName = cursor.getString(cursor.getColumnIndex("data4"));
                    jsonObject.put("otherStreet", streetName);
                    String cityName = cursor.getString(cursor.getColumnIndex("data7"));
                    jsonObject.put("otherCity", cityName);
                    String postBox = cursor.getString(cursor.getColumnIndex("data5"));
                    jsonObject.put("otherBox", postBox);
                    String regionName = cursor.getString(cursor.getColumnIndex("data6"));
                    jsonObject.put("otherArea", regionName);
                    String stateName = cursor.getString(cursor.getColumnIndex("data8"));//state
                    jsonObject.put("otherState", stateName);
                    String postalCodeName = cursor.getString(cursor.getColumnIndex("data9"));
                    jsonObject.put("otherZip", postalCodeName);
                    String countryName = cursor.getString(cursor.getColumnIndex("data10"));
                    jsonObject.put("otherCountry", countryName);
                }
            }
        }
        cursor.close();
        Log.e("contactData", contactData.toString());
        return contactData.toString();
    }
}
