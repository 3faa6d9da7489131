/*
 * Holds an error that a task reports, in one of two shapes. The first is a numeric code and
 * message, plus the class name and localized message of a causing exception. The second is an
 * advanced-mode form with a string key, a string code, a summary and a detail message. getErrorMap
 * turns the advanced form into key-prefixed map entries and yields an empty map for the numeric
 * form. Getters and setters cover every field.
 */
package com.pelvemex.oms.job;

import java.util.HashMap;
import java.util.Map;

public class TaskError {
    protected int errorCode;
    protected String errorMessage;
    protected String lastKnownException;
    protected String localizedMessage;

    //Fields used by Advanced Mode only
    private String advanceErrorKey;
    private String advanceErrorCode;
    private String detailErrorMessage;

    public TaskError() {
    };

    /**
     * Advanced-mode constructor; errorCode stays 0, and the exception fields stay null.
     */
    public TaskError(String advanceErrorKey, String advanceErrorCode, String errorMessage,
            String detailErrorMessage) {
        this.advanceErrorKey = advanceErrorKey;
        this.advanceErrorCode = advanceErrorCode;
        this.errorMessage = errorMessage;
        this.detailErrorMessage = detailErrorMessage;
    }

    /**
     * Keeps only the exception's class name and localized message, not the exception itself; a
     * null exception leaves both fields null.
     */
    public TaskError(int errorCode, String errorMessage, Exception e) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        if (e != null) {
            this.lastKnownException = e.getClass().getName();
            this.localizedMessage = e.getLocalizedMessage();
        } else {
            this.lastKnownException = null;
            this.localizedMessage = null;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    public String getLastKnownException() {
        return lastKnownException;
    }

    public void setLastKnownException(String e) {
        this.lastKnownException = e;
    }

    public String getLocalizedMessage() {
        return localizedMessage;
    }

    public void setLocalizedMessage(String e) {
        this.localizedMessage = e;
    }

    public String getAdvanceErrorKey() {
        return advanceErrorKey;
    }

    public void setAdvanceKey(String advanceErrorKey) {
        this.advanceErrorKey = advanceErrorKey;
    }

    public String getAdvanceErrorCode() {
        return advanceErrorCode;
    }

    public void setAdvanceErrorCode(String advanceErrorCode) {
        this.advanceErrorCode = advanceErrorCode;
    }

    public String getDetailErrorMessage() {
        return detailErrorMessage;
    }

    public void setDetailErrorMessage(String detailErrorMessage) {
        this.detailErrorMessage = detailErrorMessage;
    }

    public Map<String, String> getErrorMap() {
        Map<String, String> errorMap = new HashMap<String, String>();
        // A non-null advance key is the only test for advanced mode. With the key "disk", the map
        // gets disk.id, disk.summary and disk.detail, and any of these values may be null if that
        // field was never set.
        if (getAdvanceErrorKey() != null) { // Advanced mode
            errorMap.put(getAdvanceErrorKey() + ".id", getAdvanceErrorCode());
            errorMap.put(getAdvanceErrorKey() + ".summary", getErrorMessage());
            errorMap.put(getAdvanceErrorKey() + ".detail", getDetailErrorMessage());
        }
        return errorMap;
    }
}
