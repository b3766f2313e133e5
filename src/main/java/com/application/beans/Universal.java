/*
 * Holds one broadcast row as strings and booleans and can rebuild a list of them from a cursor. It
 * is Parcelable so a whole broadcast can be passed to a screen as an Intent extra. Text columns
 * are copied as they are, and flag columns are turned into booleans by flag. The file list is
 * never filled from the database and only arrives through a Parcel.
 */
package com.application.beans;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A broadcast, as the broadcast table keeps it: one field per column.
 */
public class Universal implements Parcelable {
    private String moduleID;
    private String broadcastID;
    private String title;
    private String description;
    private String approverID;
    private String by;
    private String link;
    private String actionURL;
    private String sentDate;
    private String sentTime;
    private String likeCount;
    private String viewCount;
    private boolean isLike;
    private boolean isRead;
    private boolean isSharingEnabled;
    private boolean isArchived;
    /**
     * Starts empty, so writeToParcel always writes a list even when no files were added.
     */
    private ArrayList<FileInfo> mArrayListFileInfo = new ArrayList<>();

    public Universal() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering a field on only one side shifts
     * every later value.
     */
    protected Universal(Parcel in) {
        moduleID = in.readString();
        broadcastID = in.readString();
        title = in.readString();
        description = in.readString();
        approverID = in.readString();
        by = in.readString();
        link = in.readString();
        actionURL = in.readString();
        sentDate = in.readString();
        sentTime = in.readString();
        likeCount = in.readString();
        viewCount = in.readString();
        // Booleans travel as ints, 1 for true and 0 for false, matching writeToParcel.
        isLike = in.readInt() == 1;
        isRead = in.readInt() == 1;
        isSharingEnabled = in.readInt() == 1;
        isArchived = in.readInt() == 1;
        mArrayListFileInfo = in.createTypedArrayList(FileInfo.CREATOR);
    }

    /**
     * Turns the rows from the cursor's current one on into Universals.
     */
    public static ArrayList<Universal> retrieveFromDatabase(Cursor cursor) {
        ArrayList<Universal> list = new ArrayList<>();
        // Precondition: the cursor must already be on a valid row, usually after moveToFirst. The
        // do-while reads the current row before moving, so the first row is not skipped, but an
        // empty cursor fails on the first getString.
        do {
            Universal universal = new Universal();
            // A NULL column gives a null field; the test inserts only four columns and leaves the
            // rest null.
            universal.moduleID = string(cursor, "_moduleid");
            universal.broadcastID = string(cursor, "_broadcastid");
            universal.title = string(cursor, "_title");
            universal.description = string(cursor, "_description");
            universal.approverID = string(cursor, "_approverid");
            universal.by = string(cursor, "_by");
            universal.link = string(cursor, "_link");
            universal.actionURL = string(cursor, "_actionurl");
            universal.sentDate = string(cursor, "_sentdate");
            universal.sentTime = string(cursor, "_senttime");
            universal.likeCount = string(cursor, "_likecount");
            universal.viewCount = string(cursor, "_viewcount");
            // Flags are stored as TEXT, so each is parsed from its string rather than read as a
            // number.
            universal.isLike = flag(cursor, "_islike");
            universal.isRead = flag(cursor, "_isread");
            universal.isSharingEnabled = flag(cursor, "_issharingenabled");
            universal.isArchived = flag(cursor, "_isarchived");
            list.add(universal);
        } while (cursor.moveToNext());
        return list;
    }

    private static String string(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the table has no such column,
        // so a renamed column fails loudly.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static boolean flag(Cursor cursor, String column) {
        String value = string(cursor, column);
        // For example, "TRUE" or "1" gives true, while "0", "yes" or a NULL column give false.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public String getModuleID() {
        return moduleID;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    public String getBroadcastID() {
        return broadcastID;
    }

    public void setBroadcastID(String broadcastID) {
        this.broadcastID = broadcastID;
    }

    public String getTitle() {
        return title;
    }

    public String getApproverID() {
        return approverID;
    }

    public boolean getIsArchived() {
        return isArchived;
    }

    public ArrayList<FileInfo> getmArrayListFileInfo() {
        return mArrayListFileInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(moduleID);
        dest.writeString(broadcastID);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(approverID);
        dest.writeString(by);
        dest.writeString(link);
        dest.writeString(actionURL);
        dest.writeString(sentDate);
        dest.writeString(sentTime);
        dest.writeString(likeCount);
        dest.writeString(viewCount);
        dest.writeInt(isLike ? 1 : 0);
        dest.writeInt(isRead ? 1 : 0);
        dest.writeInt(isSharingEnabled ? 1 : 0);
        dest.writeInt(isArchived ? 1 : 0);
        // Written last, so the Parcel constructor must also read it last.
        dest.writeTypedList(mArrayListFileInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Universal> CREATOR = new Creator<Universal>() {
        @Override
        public Universal createFromParcel(Parcel in) {
            return new Universal(in);
        }

        @Override
        public Universal[] newArray(int size) {
            return new Universal[size];
        }
    };
}
