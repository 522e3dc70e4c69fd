/*
 * Writes changes to rows of the file expiry table and logs, rather than throws, any failure.
 */
package appupdate;

import android.content.ContentValues;

import app.config.CommonUtils;
import app.database.DatabaseAccess;
import files.LoggerHolder;

/**
 * Updates to the file expiry table.
 */
public class ClientCustomizer {

    /**
     * Succeeds at most once: a stored "update_expiry" of "true", in any letter case, skips the
     * work.
     */
    public static void updateContentExpiry(){
        try {
            String status = LoggerHolder.getLogger().getSession().getSetting("update_expiry");

            if(!CommonUtils.isBlankOrNullString(status)){
                if(status.equalsIgnoreCase("true")){
                    return;
                }
            }

            ContentValues values = new ContentValues();
            values.put("expiry_hours", "8760");
            // A null selection and null arguments apply the value to every row of the table.
            DatabaseAccess.updateTable("fileexpirytable", values,
                    null, null);

            // Set only after the update returns, so a thrown update leaves the flag unset and the
            // next call tries again.
            LoggerHolder.getLogger().getSession().setValue("update_expiry", "true");
        }catch (Exception e){
            LoggerHolder.getLogger().getLogger().logError("updateContentExpiry hours " + e.getMessage());
        }
    }

    public static void updateDownloadedFileFormat(String objectId, String newFormat){
        try {
            ContentValues values = new ContentValues();
            values.put("format", newFormat);

            // Changes only rows whose objectid equals the given id; an id with no match changes
            // nothing.
            DatabaseAccess.updateTable("fileexpirytable", values,
                    "objectid = ?", new String[]{objectId});
        }catch (Exception e){
            LoggerHolder.getLogger().getLogger().logError("updateDownloadedFileFormat  " + e.getMessage());
        }
    }

}
