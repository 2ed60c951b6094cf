/*
 * Holds one recent-document record as plain fields with getters and setters and no checks.
 * RecentFiles_Operations fills it from a database row; the upload id and last-upload date are not
 * among the columns that class reads, so they stay null unless set elsewhere.
 */
package com.privevel.camscanner.documentscanner.activity.db;

import android.net.Uri;

import java.util.Date;

public class Recent_File {

    /**
     * Three states, so a stored flag other than 0 or 1 is kept as UNKNOWN instead of being forced
     * to yes or no.
     */
    public enum PASSWORD_PROTECTED {NO, YES, UNKNOWN}

    private int id;
    private String name;
    /**
     * Boxed, so it is null until set; parseRecentFile always sets it from the _size column.
     */
    private Long size;
    private Date lastViewed;
    private Uri uri;
    private int lastPageView;
    private PASSWORD_PROTECTED passwordProtected;

    private String uploadId;
    private Date lastUploaded;

    public Recent_File() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Date getLastViewed() {
        return lastViewed;
    }

    public void setLastViewed(Date lastViewed) {
        this.lastViewed = lastViewed;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getLastPageView() {
        return lastPageView;
    }

    public void setLastPageView(int lastPageView) {
        this.lastPageView = lastPageView;
    }

    public PASSWORD_PROTECTED isPasswordProtected() {
        return passwordProtected;
    }

    public void setPasswordProtected(PASSWORD_PROTECTED passwordProtected) {
        this.passwordProtected = passwordProtected;
    }

    public Date getLastUploaded() {
        return lastUploaded;
    }

    public void setLastUploaded(Date lastUploaded) {
        this.lastUploaded = lastUploaded;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

}
