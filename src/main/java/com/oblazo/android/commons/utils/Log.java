/*
 * Collects log text per instance and prints it to the Android log in one call. The constructor
 * fixes a threshold level from its argument and from PreferenceUtils.getLogDebug. Each d, i, w and
 * e call appends its message only when that threshold lets the severity through, then returns the
 * same instance for chaining. writeLog then writes the buffer at debug priority and empties it.
 * Messages are joined with no separator, so callers add their own spacing.
 */
package com.oblazo.android.commons.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.models.Error;

public class Log {

    //region Constants

    public static final int DEBUG=1;
    public static final int INFO=2;
    public static final int WARNING=3;
    public static final int ERROR=4;

    //endregion

    //region Variables
    private Context context;
    private String tag="";
    private String log="";
    private int level=DEBUG;
    //endregion

    //region Constructors
    public Log(String tag, @Nullable Integer level, Context context){
        this.tag=tag;
        this.context=context;
        // Tags longer than 23 characters are cut to their first 23; a 30-character tag keeps
        // characters 0 to 22.
        if (this.tag.length() > 23){
            this.tag = this.tag.substring(0, 23);
        }
        // Out-of-range levels such as 0 or 5 are ignored and leave the DEBUG default.
        if (level!=null&&level>=DEBUG&&level<=ERROR){
            this.level=level;
        }
        boolean logDebug=PreferenceUtils.getLogDebug(context);
        // With debug logging off, DEBUG, INFO and WARNING all become WARNING and ERROR stays
        // ERROR; a null level keeps DEBUG even then.
        if (!logDebug&&level!=null&&level>=DEBUG&&level<ERROR){
            this.level=WARNING;
        }else if (!logDebug&&level!=null&&level==ERROR){
            this.level=level;
        }
    }

    public Log(String tag, Context context){
        this(tag, DEBUG, context);
    }


    //endregion

    //region Public methods
    public final void writeLog() {
        if (log.length() > 0) {
            android.util.Log.d(tag, log);
        }
        log = "";
    }

    public final Log d(String message){
        if (level<=DEBUG) {
            log += message;
            android.os.Process.myTid();
        }
        return this;
    }
    public final Log i(String message){
        if (level<=INFO) {
            log += message;
            android.os.Process.myTid();
        }
        return this;
    }
    public final Log w(String message){
        if (level<=WARNING) {
            log+=message;
            android.os.Process.myTid();
        }
        return this;
    }
    public final Log e(String message){
        if (level<=ERROR) {
            log+=message;
            android.os.Process.myTid();
        }
        return this;
    }

    public final Log e(Error error){
        if (level<=ERROR) {
            // Appends the code, its id and the message in the form "code id: message".
            log += error.getErrorCode()+" "+error.getErrorCode().getErrorId()+": "+error.getErrorMessage();
            android.os.Process.myTid();
        }
        return this;
    }
    //endregion
}
