/*
 * Plain holder for one local recording: id, file name, path and size. The setters do no checks, so
 * keeping the id equal to the file name is left to whoever fills it in.
 */
package com.bi.mobile.plugins.record;

/**
 * 本地录音记录：id 与文件名相同（录音文件名去掉扩展名）
 */
public class RecordInfo {
    private String id;
    private String fileName;
    private String filePath;
    private long fileSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
