package com.ixbemex.bee2bee;

import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * A content request that is processed in steps; each received chunk
 * replaces the raw bytes of the response content.
 */
public class BBChunkRequest extends BBContentRequest {

    /**
     * @param uri
     *                The uri
     * @param module
     *                The module
     * @param port
     *                The port
     * @param token
     *                The token
     */
    public BBChunkRequest(String uri, String module, String port, String token) {
        super(uri, module, port, token);
    }

    /**
     * Creates a new request object from xml, defined exactly like the super class
     * {@link BBContentRequest}
     * 
     * @param uri the xml node
     */
    public BBChunkRequest(XmlNodeBase uri) {
        super(uri);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isStep() {
        // Marks the request as processed in steps, chunk by chunk.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendData(byte[] data, int length) {
        // Each chunk replaces the raw bytes instead of adding to them, so only the latest chunk is
        // held.
        responseContent.setRawBytes(data, length);
    }
}
