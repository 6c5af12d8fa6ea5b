/*
 * Represents one basket product and converts it to and from XML on top of Content. toXml asks
 * Content for its node, then adds a BBBasketItem child with productid, quantity and request as
 * attributes, title, description and unit as child bodies, the image as the src attribute of an
 * img child, and a copy of any extension node. fromXml reads the same layout back, so the two must
 * change together. BBBasketDB builds items with the full constructor, and the product view
 * activity uses the same constructor with values from intent extras.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.content.Content;
import com.ixbemex.xmlparser.XmlNodeBase;

public class BBBasketItem extends Content implements BBModuleBaseConstants {
  private static final String BB_BASKET_ITEM_XML_FIELD = "field";
  private static final String BB_BASKET_ITEM_XML_VALUE = "value";
  private static final String BB_BASKET_ITEM_XML_VERSION = "version";
  private static final String BB_BASKET_ITEM_XML_PRODUCTID = "productid";
  private static final String BB_BASKET_ITEM_XML_QUANTITY = "quantity";
  private static final String BB_BASKET_ITEM_XML_REQUEST = "request";
  private static final String BB_BASKET_ITEM_XML_DESCRIPTION = "description";
  private static final String BB_BASKET_ITEM_XML_IMAGE = "img";
  private static final String BB_BASKET_ITEM_XML_TITLE = "title";
  private static final String BB_BASKET_ITEM_XML_UNIT = "unit";
  private static final String BB_BASKET_ITEM_XML_EXTENSION = "extension";
  public static final String BB_BASKET_ITEM_CV = "BBBasketItem";
  public static final double DEFAULT_QUANTITY = 1;
  private String itemid;
  private String title;
  private String description;
  private String image;
  private String unit;
  /**
   * Defaults to 1 in the no-argument constructor and when the quantity attribute is missing from
   * the XML.
   */
  private double quantity;
  private int request;
  /**
   * Holds a time value: System.currentTimeMillis in the three-argument constructor, or the
   * modified column when the item is read from the database.
   */
  private double modified;
  /**
   * Optional XML subtree kept as a node; toXml adds a deep copy, so the output tree does not share
   * it.
   */
  private XmlNodeBase extension;

  public double getQuantity() {
    return quantity;
  }

  public void setQuantity(double quantity) {
    this.quantity = quantity;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getItemID() {
    return itemid;
  }

  public void setItemID(String itemid) {
    this.itemid = itemid;
  }

  public int getRequest() {
    return request;
  }

  public void setRequest(int request) {
    this.request = request;
  }

  public String getUnit() {
    return unit;
  }

  /**
   * Constructs an empty basket item.
   */
  public BBBasketItem() {
    itemid = null;
    title = null;
    description = null;
    image = null;
    unit = null;
    quantity = 1;
    request = 0;
    modified = 0;
    extension = null;
  }

  /**
   * Constructs an instance from xml node.
   *
   * @param contentXml XML to create Basket item.
   */
  public BBBasketItem(XmlNodeBase contentXml) {
    // Resets every field first, so any value missing from the XML keeps its default, such as
    // quantity 1.
    this();
    fromXml(contentXml);
  }

  /**
   * Constructs an instance from its member attributes.
   *
   * @param itemid item id (ex. bar code)
   * @param title product name.
   * @param description product description.
   * @param image product image.
   * @param unit product unit ex. spoons, litters, etc...
   * @param request product request.
   * @param quantity product quantity, default value 1.
   * @param modified last modification date.
   */
  public BBBasketItem(String itemid, String title, String description, String image, String unit, int request, double quantity, double modified) {
    this.itemid = itemid;
    this.title = title;
    this.description = description;
    this.image = image;
    this.unit = unit;
    this.quantity = quantity;
    this.modified = modified;
    this.request = request;
    if (extension != null) extension = extension.deepcopy();
  }

  /**
   * Constructs an instance from string.
   *
   * @param itemid item id (ex. bar code)
   * @param title product name.
   * @param description product description.
   */
  public BBBasketItem(String itemid, String title, String description) {
    // This constructor does not call this(), so quantity and request keep Java's default of 0 and
    // unit and image stay null; with quantity 0, getAddedProductName returns just the title.
    this.itemid = itemid;
    this.title = title;
    this.description = description;
    modified = System.currentTimeMillis();
  }

  /**
   * Converts an instance to its xml representation.
   *
   * @return xml instance
   */
  @Override
  public XmlNodeBase toXml() {
    XmlNodeBase result = super.toXml();
    // Returns null when Content.toXml does, and no item data is added in that case.
    if (result != null) {
      XmlNodeBase current = result.addCreateSubnode(BB_BASKET_ITEM_CV);
      current.setAttribute(BB_BASKET_ITEM_XML_PRODUCTID, itemid);
      current.setAttributeAsDouble(BB_BASKET_ITEM_XML_QUANTITY, quantity);
      current.setAttributeAsInt(BB_BASKET_ITEM_XML_REQUEST, request);
      if (title != null)
        current.addCreateSubnode(BB_BASKET_ITEM_XML_TITLE, title);
      if (description != null)
        current.addCreateSubnode(BB_BASKET_ITEM_XML_DESCRIPTION, description);
      if (image != null) {
        XmlNodeBase image = current.addCreateSubnode(BB_BASKET_ITEM_XML_IMAGE);
        image.setAttribute("src", this.image);
      }
      if (unit != null)
        current.addCreateSubnode(BB_BASKET_ITEM_XML_UNIT, unit);
      if (extension != null)
        current.addSubnode(extension.deepcopy());
    }
    return result;
  }

  /*
   * (non-Javadoc)
   * @see com.ixbemex.content.Content#fromXml(com.ixbemex.xmlparser.XmlNodeBase)
   */
  @Override
  public void fromXml(XmlNodeBase contentXml) {
    XmlNodeBase current = contentXml.getSubnodeByName(BB_BASKET_ITEM_CV);
    // Without a BBBasketItem child the call changes nothing, not even the Content part.
    if (current != null) {
      super.fromXml(contentXml);
      itemid = current.getAttribute(BB_BASKET_ITEM_XML_PRODUCTID);
      // A missing quantity attribute falls back to 1, matching the constructors.
      quantity = current.getAttributeAsDoubleDef(BB_BASKET_ITEM_XML_QUANTITY, DEFAULT_QUANTITY);
      request = current.getAttributeAsInt(BB_BASKET_ITEM_XML_REQUEST);
      title = current.bodyFromChild(BB_BASKET_ITEM_XML_TITLE);
      description = current.bodyFromChild(BB_BASKET_ITEM_XML_DESCRIPTION);
      image = current.attributeFromChild(BB_BASKET_ITEM_XML_IMAGE, "src");
      unit = current.bodyFromChild(BB_BASKET_ITEM_XML_UNIT);
      XmlNodeBase tmp = current.childCopy(BB_BASKET_ITEM_XML_EXTENSION);
      // The extension is only replaced when the XML has one; otherwise an earlier extension is
      // kept.
      if (tmp != null) extension = tmp;
    }
  }

  /**
   * Retrieves the product name.
   *
   * @return product name.
   */
  public String getProductName() {
    // Joins title and unit with no separator, so "Milk" and "l" give "Milkl".
    return title + unit;
  }

  /**
   * Retrieves a product name with quantity before its title.
   *
   * @return product name with quantity.
   */
  public String getAddedProductName() {
    // Quantity is a double, so 2, "kg" and "Apples" give "2.0 kg-Apples"; a zero quantity shows
    // only the title.
    return quantity == 0 ? title : quantity + " " + unit + "-" + title;
  }

  /**
   * Retrieves the item extention version.
   *
   * @return returns extention version if element contains extended member and null otherwise.
   */
  public String getExtensionVersion() {
    // Reads the version attribute of the extension node.
    return extension != null ? extension.getAttribute(BB_BASKET_ITEM_XML_VERSION) : null;
  }

  /**
   * Retrieves the item extension.
   *
   * @return returns the extension node, or null if there is none.
   */
  public XmlNodeBase getExtension() {
    return extension;
  }
}
