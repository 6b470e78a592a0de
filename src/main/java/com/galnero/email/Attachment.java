/*
 * Carries the stream, file name and media type of one mail attachment exactly as the constructor
 * receives them. The class never reads, copies or closes the stream; that is left to whoever
 * consumes it.
 */
package com.galnero.email;

import java.io.InputStream;

import javax.ws.rs.core.MediaType;

/**
 * A file sent with a mail; the name and the media type may be null.
 */
public class Attachment {

    private InputStream inputStream;
    private String fileName;
    private MediaType mediaType;

    public Attachment(InputStream inputStream, String fileName, MediaType mediaType) {
        this.inputStream = inputStream;
        this.fileName = fileName;
        this.mediaType = mediaType;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public String getFileName() {
        return fileName;
    }

    public MediaType getMediaType() {
        return mediaType;
    }
}
