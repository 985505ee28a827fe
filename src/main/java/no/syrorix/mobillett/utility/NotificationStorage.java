package no.syrorix.mobillett.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import no.syrorix.mobillett.model.NotificationObject;

public class NotificationStorage extends SQLiteOpenHelper {

    /**
     * Tag for the class
     */
    private static final String TAG = NotificationStorage.class.getSimpleName();

    /**
     * Database is stored with this name
     */
    private static final String DATABASE_NAME = "notification";

    /**
     * Database version number.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * SQL statement to create the notification database
     */
    public static final String DATABASE_NOTIFICATION_CREATE = "create table " + NotificationStorage.NOTIFICATION_TABLE_NAME + "(local_id integer primary key autoincrement, title text not null, message text not null, timestamp_delivery text not null, ticket_id integer, type integer);";

    /**
     * SQL statement to drop the notification database
     */
    public static final String DATABASE_NOTIFICATION_DROP = "drop table if exists " + NotificationStorage.NOTIFICATION_TABLE_NAME;

    /**
     * Notification table name
     */
    public static final String NOTIFICATION_TABLE_NAME = "notification_table";

    /**
     * Notification title
     */
    public static final String NOTIFICATION_TITLE = "title";

    /**
     * Notification local id
     */
    public static final String NOTIFICATION_LOCAL_ID = "local_id";

    /**
     * Notification message
     */
    public static final String NOTIFICATION_MESSAGE = "message";

    /**
     * Notification ticket id
     */
    public static final String NOTIFICATION_TICKET_ID = "ticket_id";

    /**
     * Notification type
     */
    public static final String NOTIFICATION_TYPE = "type";

    /**
     * Notification timestamp
     */
    public static final String NOTIFICATION_TIMESTAMP = "timestamp_delivery";

    /**
     * Used as array for the columns we want to recieve when querying to the database
     */
    public static final String[] QUERY_NOTIFICATION_COLUMNS = new String[]{
            NOTIFICATION_LOCAL_ID,
            NOTIFICATION_TITLE,
            NOTIFICATION_MESSAGE,
            NOTIFICATION_TIMESTAMP,
            NOTIFICATION_TICKET_ID,
            NOTIFICATION_TYPE
    };


    /**
     * Singleton instance of the class
     */
    private static NotificationStorage mInstance = null;

    /**
     * Constructor for the class. Creates tables and updates version number
     *
     * @param context as context
     */
    private NotificationStorage(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Singleton class method. Gets an instance of the class
     *
     * @param context in the current state
     * @return an instance of the class
     */
    public static NotificationStorage getInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new NotificationStorage(context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_NOTIFICATION_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL(DATABASE_NOTIFICATION_DROP);
        onCreate(database);
    }


    /**
     * Fill all new local notifications to database!
     */
    public void replaceTicketNotifications(ArrayList<NotificationObject> notifications) {
        SQLiteDatabase database = getWritableDatabase();
        if (database != null) {
            try {
                database.delete(NOTIFICATION_TABLE_NAME, null, null);
                for (NotificationObject notification : notifications) {
                    database.insert(NOTIFICATION_TABLE_NAME, null, createValuesFromObject(notification));
                }

            } catch (SQLiteDatabaseLockedException ex) {
                Log.e(TAG, ex.getMessage());
            }
        }

    }

    /**
     * Retrive next notification from storage
     *
     * @return the next notification, or an empty one if none is stored
     */
    public NotificationObject getNextNotification() {
        SQLiteDatabase database = getReadableDatabase();
        NotificationObject notification = queryNextNotification(database);
        if (notification == null) {
            notification = new NotificationObject();
        }
        return notification;
    }


    /**
     * Remove notification based on local id
     *
     * @param id local id of the notification
     */
    public void removeNotificationObjectByLocalId(int id) {
        SQLiteDatabase database = getWritableDatabase();
        removeNotificationById(database, id);
    }


    /**
     * Query database for the notification with the earliest delivery timestamp
     *
     * @param database to query
     * @return the notification, or null if none was found
     */
    private NotificationObject queryNextNotification(SQLiteDatabase database) {
        NotificationObject notificationObject = null;
        if (database != null) {
            Cursor cursor = database.query(NOTIFICATION_TABLE_NAME, QUERY_NOTIFICATION_COLUMNS, null, null, null, null, NOTIFICATION_TIMESTAMP + " ASC", String.valueOf(1));
            if (cursor.moveToFirst()) {
                do {
                    notificationObject = getNotificationObjectFromCursor(cursor);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return notificationObject;
    }

    /**
     * Remove notification object from database based on id
     *
     * @param database to delete from
     * @param id local id of the notification
     */
    private void removeNotificationById(SQLiteDatabase database, int id) {
        if (database != null) {
            database.delete(NOTIFICATION_TABLE_NAME, NOTIFICATION_LOCAL_ID + " = ?", new String[]{
                    String.valueOf(id)
            });
        }
    }

    /**
     * Convert a single cursor into a notification object
     *
     * @param cursor positioned at the row to convert
     * @return the notification object
     */
    private NotificationObject getNotificationObjectFromCursor(Cursor cursor) {
        NotificationObject notificationObject = new NotificationObject();
        notificationObject.setmLocalDbId(cursor.getInt(cursor.getColumnIndex(NOTIFICATION_LOCAL_ID)));
        notificationObject.setmTitle(cursor.getString(cursor.getColumnIndex(NOTIFICATION_TITLE)));
        notificationObject.setmMessage(cursor.getString(cursor.getColumnIndex(NOTIFICATION_MESSAGE)));
        notificationObject.setmTicketTypeCategoryId(cursor.getInt(cursor.getColumnIndex(NOTIFICATION_TYPE)));
        notificationObject.setmDeliveryTimestamp(cursor.getString(cursor.getColumnIndex(NOTIFICATION_TIMESTAMP)));
        notificationObject.setmTicketId(cursor.getInt(cursor.getColumnIndex(NOTIFICATION_TICKET_ID)));
        return notificationObject;
    }

    /**
     * Create a contentvalues instance with values added to represent a notification object
     * @param notificationObject to add
     * @return values to add
     */
    private ContentValues createValuesFromObject(NotificationObject notificationObject) {
        ContentValues notificationValues = new ContentValues();
        notificationValues.put(NOTIFICATION_TITLE, notificationObject.getmTitle());
        notificationValues.put(NOTIFICATION_MESSAGE, notificationObject.getmMessage());
        notificationValues.put(NOTIFICATION_TIMESTAMP, notificationObject.getmDeliveryTimestamp());
        notificationValues.put(NOTIFICATION_TYPE, notificationObject.getmTicketTypeCategoryId());
        notificationValues.put(NOTIFICATION_TICKET_ID, notificationObject.getmTicketId());
        return notificationValues;
    }
}
