package com.zalladex.grammarlib.model;

/**
 * An attachment of tests/attachments.json: an image (SVG markup) that questions point to by id.
 */
public class Attachment {

    private int id;
    private String attachment;
    private String type;

    public Attachment(int id, String attachment, String type) {
        this.id = id;
        this.attachment = attachment;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getAttachment() {
        return attachment;
    }
}
