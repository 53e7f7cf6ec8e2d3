package com.hp.ov.activator.util;

import java.io.Serializable;
import java.util.Date;

/** A message the engine keeps in the database (table DATABASE_MESSAGE) for an identifier. */
public class DatabaseMessagesDescriptor implements Serializable {
    /**
     * Serialized form is pinned so stored or passed instances still read after compatible changes.
     */
    private static final long serialVersionUID = 1L;
    private final long messageId, jobId;
    private final String identifier, description;
    private final byte[] databaseMessage;
    private Object messageObject;
    private final Date timestamp;

    public DatabaseMessagesDescriptor(long messageId, long jobId, String identifier, String description, byte[] message, Date timestamp) {
        this.messageId = messageId;
        this.jobId = jobId;
        this.identifier = identifier;
        this.description = description;
        // The array is kept as given, not copied, so later changes by the caller show through
        // getDatabaseMessage.
        this.databaseMessage = message;
        this.timestamp = timestamp;
    }

    public long getMessageId() { return messageId; }
    public long getJobId() { return jobId; }
    public String getIdentifier() { return identifier; }
    public String getDescription() { return description; }
    public Date getTimestamp() { return timestamp; }
    /** The message as stored: a serialized object, or the bytes of a text. */
    public byte[] getDatabaseMessage() { return databaseMessage; }
    /** The message as shown, once the reader has converted the stored bytes. */
    public void setDatabaseMessage(String shown) { messageObject = shown; }
    /**
     * Null until setDatabaseMessage has been called; after that it is the String passed there.
     */
    public Object getMessageObject() { return messageObject; }
}
