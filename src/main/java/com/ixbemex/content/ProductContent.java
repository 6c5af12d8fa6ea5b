package com.ixbemex.content;

import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * The product id is held as the base string value; the normalized id is kept only in this class.
 */
public final class ProductContent extends Content {

    public static final String
    PRODUCT_CONTENT         = "ProductContent" ,
    PRODUCT_ID              = "product_id"     ,
    PRODUCT_ID_NORMALIZED   = "normalized_product_id";
    
    private String normalizedProductID;

    /**
     * Constructs a ProductContent object with null product id.
     */
    ProductContent() {
    }

    /**
     * Constructs a ProductContent object with the given product id
     * (which will be used as a normalized product id as well)
     */
    ProductContent(String product_id) {
        // Both ids start out identical; use the two-argument constructor when they differ.
        this(product_id, product_id);
    }

    /**
     * Constructs a ProductContent object with the given product id and
     * normalized product id.
     */
    public ProductContent(String product_id, String normalized_product_id) {
        // The product id becomes the base string value, which getProductID and getDisplayResult
        // read back.
        super(null, product_id, 0);
        this.normalizedProductID = normalized_product_id;
    }

    /**
     * Gets the actual product id.
     */
    public String getProductID() {
        return getStringValue();
    }

    /**
     * Gets the normalized product id.
     */
    public String getNormalizedProductID() {
        return normalizedProductID;
    }
    
    /**
     * Displayed result is the product id.
     */
    public String getDisplayResult() {
        return getProductID();
    }

    /**
     * Generates a xml representation of this object.
     */
    public XmlNodeBase toXml() {
        XmlNodeBase result = super.toXml();
        // The ProductContent node is written even when both ids are null, so fromXml still finds
        // it and leaves the ids unset.
        XmlNodeBase cursor = result.addCreateSubnode(PRODUCT_CONTENT);

        String product_id = getProductID();
        if (product_id != null)
            cursor.addCreateSubnode(PRODUCT_ID).setBody(product_id);

        if (normalizedProductID != null)
            cursor.addCreateSubnode(PRODUCT_ID_NORMALIZED).setBody(normalizedProductID);

        return result;
    }

    /**
     * Fills this Product Content with the content of a xml parse tree that
     * represents a product content object.
     * @param contentXml the xml parse tree with the content
     */
    public void fromXml(XmlNodeBase contentXml) {
        super.fromXml(contentXml);

        // Without this node only the base state is read, and both ids keep their current values.
        XmlNodeBase cursor = contentXml.getSubnodeByName(PRODUCT_CONTENT);
        if (cursor ==null)
            return;

        // An absent subnode leaves its field unchanged instead of clearing it.
        XmlNodeBase sub = cursor.getSubnodeByName(PRODUCT_ID);
        if (sub != null)
            setStringValue(sub.getBody());
        sub = cursor.getSubnodeByName(PRODUCT_ID_NORMALIZED);
        if (sub != null)
            normalizedProductID = sub.getBody();
    }
}
