/*
 * Turns tag contents into encrypted resolver URLs and routes the resolver's answer to
 * pattern-specific ports. A resolve call accepts only the three CV content kinds. It encrypts the
 * content, keeps it as the single pending content under a fresh token, and sends the URL to
 * content_info. The reply on content_info is matched against that one pending slot by token and
 * parsed as UTF-8 XML. Each Pattern then becomes a message routed by its clientspecific or
 * mimetype attribute. The encode and content ports encrypt a wider set of contents without
 * tracking state, and get_content only forwards back to content. A new resolve overwrites any
 * pending one.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.content.CVBeeTaggContent;
import com.ixbemex.content.CVNumberContent;
import com.ixbemex.content.CVUrlManageContent;
import com.ixbemex.content.Content;
import com.ixbemex.content.EmailContent;
import com.ixbemex.content.GS1Content;
import com.ixbemex.content.GeoContent;
import com.ixbemex.content.IsbnContent;
import com.ixbemex.content.MarketContent;
import com.ixbemex.content.ProductContent;
import com.ixbemex.content.SmsContent;
import com.ixbemex.content.TelContent;
import com.ixbemex.content.UriContent;
import com.ixbemex.security.Encryptor;
import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * The module BBBeeTaggSystem accepts supported contents, encrypts them into
 * a URL and resolves tag contents into their pattern information.
 * <p />
 * Example configuration:
 * 
 * <pre>
 *     &lt;config pattern="0" encryption="1"&gt;
 *         &lt;server&gt;server url&lt;/server&gt;
 *         &lt;server_external&gt;external server url&lt;/server_external&gt;
 *         &lt;resolving/&gt;
 *         &lt;resolved/&gt;
 *         &lt;empty/&gt;
 *    &lt;/config&gt;
 * </pre>
 * 
 * <b>Ports:</b>
 * <ul>
 *   <li>resolve - accepts a tag content and sends its encrypted URL to content_info.</li>
 *   <li>content_info - receives the pattern list for the content being resolved and
 *   sends each pattern to an info_mimetype, info_clientspecific or their _default port.</li>
 *   <li>encode[.subport] - encrypts the first child content and sends the URL back to the same port.</li>
 *   <li>content[.subport] - encrypts the first (or second) child content and sends the URL
 *   together with the message as context to get_content[.subport].</li>
 *   <li>get_content[.subport] - forwards the message to content[.subport].</li>
 * </ul>
 */
public class BBBeeTaggSystem extends BBModuleDeamon {
	 /**
	  * Source of tokens for resolve requests and for content messages that arrive without a token;
	  * it starts at 1, so early tokens differ from the 0 that means no token.
	  */
	 private int idCounter = 1;
	 /**
	  * Token of the pending resolve; together with a null resolvingContent, 0 means nothing is
	  * pending, and both are reset after a reply is handled.
	  */
	 private int resolvingId = 0;
	 private Content resolvingContent = null;
	 /**
	  * Event nodes taken from the configuration and passed to executeEvent when resolving starts,
	  * succeeds or returns no data.
	  */
	 private XmlNodeBase onResolving;
	 private XmlNodeBase onResolved;
	 private XmlNodeBase onResolvedEmpty;
	
	 // default origin used for encoding
	 private static final byte DEFAULT_CONTENT_ORIGIN = 1;// 0000 0001
		/**
		 * Used as the PatternList default number when the reply's PatternList has no default
		 * attribute.
		 */
		private static final int BBBEETAGGSYSTEM_DEFAULT_PATTERN_NUMBER = 1;// 0000 0001
		
		 private byte patternType = 0;
		private static final String BBBEETAGGSYSTEM_PORT_CONTENT = "content";
		private static final String BBBEETAGGSYSTEM_PORT_RESOLVE = "resolve";
		private static final String BBBEETAGGSYSTEM_PORT_INFO = "content_info";
		private static final String BBBEETAGGSYSTEM_PORT_INFO_MIMETYPE = "info_mimetype";
		private static final String BBBEETAGGSYSTEM_PORT_INFO_CLIENTSPECIFIC = "info_clientspecific";
		private static final String BBBEETAGGSYSTEM_PORT_INFO_MIMETYPE_DEFAULT = "info_mimetype_default";
		private static final String BBBEETAGGSYSTEM_PORT_INFO_CLIENTSPECIFIC_DEFAULT = "info_clientspecific_default";
		private static final String BBBEETAGGSYSTEM_PORT_GET_CONTENT = "get_content";
		private static final String BBBEETAGGSYSTEM_XML_ELEM_RESOLVING = "resolving";
		private static final String BBBEETAGGSYSTEM_XML_ELEM_RESOLVED = "resolved";
		private static final String BBBEETAGGSYSTEM_XML_ELEM_RESOLVED_EMPTY = "empty";
		private static final String BBBEETAGGSYSTEM_XML_ELEM_CONTEXT = "context";
		private static final String BBBEETAGGSYSTEM_XML_ATTR_BLOCK = "block";
		private static final String BBBEETAGGSYSTEM_XML_ATTR_TOKEN = "token";
		
		private static final String BBBEETAGGSYSTEM_PORT_RESOLVED = "resolved";
		private static final String BBBEETAGGSYSTEM_PORT_RESOLVING = "resolving";
		private static final String BBBEETAGGSYSTEM_PORT_RESOLVED_EMPTY = "empty";	
		private static final String BBBEETAGGSYSTEM_PORT_ENCODE = "encode";	
		private static final String BBBEETAGGSYSTEM_SET_SERVER = "server";	
		private static final String BBBEETAGGSYSTEM_SET_SERVER_EXTERNAL = "server_external";	
		private static final String BBBEETAGGSYSTEM_XML_ELEM_SERVER = "server";	
		private static final String BBBEETAGGSYSTEM_XML_ELEM_PATTERN_TYPE = "pattern";	
		/**
		 * Both URLs are only defaults, replaced by the server and server_external configuration
		 * nodes, and handed to Encryptor.assembleURL for every encryption.
		 */
		private String serverUrl = "http://r.resolver.example/";	
		private String externalServerUrl = "http://s%%%.resolver.example/r/";	
		/**
		 * Replaced by the encryption attribute of the configuration and passed unchanged to every
		 * assembleURL call.
		 */
		private byte encryptionType = 1;
		private static final String BBBEETAGGSYSTEM_XML_ELEM_ENCRYPTION = "encryption";	
	    private static final String BBBEETAGGSYSTEM_XML_ELEM_INFO_PATTERN_LIST = "PatternList";
	    private static final String BBBEETAGGSYSTEM_XML_ELEM_INFO_TITLE = "Title";
	    private static final String BBBEETAGGSYSTEM_XML_ATTR_INFO_MIMETYPE = "mimetype";
	    private static final String BBBEETAGGSYSTEM_XML_ATTR_INFO_CLIENTSSPECIFIC = "clientspecific";
	    private static final String BBBEETAGGSYSTEM_XML_ATTR_INFO_DEFAULT = "default";
	    private static final String BBBEETAGGSYSTEM_XML_ATTR_INFO_NUMBER = "number";
	    private static final String BBBEETAGGSYSTEM_XML_ELEM_INFO_PATTERN = "Pattern";
	    
		@Override
		public BBModuleBase configure(XmlNodeBase configuration) {
			// The base configuration runs first, and system is taken from the BBSystem singleton
			// if still unset, because getBBText below and encodeXmlContent depend on it.
			super.configure(configuration);
			if (system == null) {
				system = BBSystem
						.getInstance();
			}
			// The int attribute is narrowed to a byte, so for example a value of 300 becomes 44.
			patternType = (byte)configuration.getAttributeAsIntDef(
					BBBEETAGGSYSTEM_XML_ELEM_PATTERN_TYPE, patternType);
			encryptionType = (byte)configuration.getAttributeAsIntDef(
					BBBEETAGGSYSTEM_XML_ELEM_ENCRYPTION, encryptionType);
			int i;
			// Unknown children are ignored, and a repeated element overwrites what an earlier one
			// set.
			for (i = 0; i < configuration.getSubnodeCount(); i++) {
				XmlNodeBase node = configuration.getSubnode(i);
				String nodeName = node.getName();
				if (nodeName.equals(BBBEETAGGSYSTEM_XML_ELEM_SERVER)) {
					serverUrl = system
							.getBBText(node);
				} else if (nodeName.equals(BBBEETAGGSYSTEM_SET_SERVER_EXTERNAL)) {
					externalServerUrl = system
							.getBBText(node);
				} else if (nodeName.equals(BBBEETAGGSYSTEM_XML_ELEM_RESOLVING)) {
					onResolving = node;
				} else if (nodeName.equals(BBBEETAGGSYSTEM_XML_ELEM_RESOLVED)) {
					onResolved = node;
				} else if (nodeName.equals(BBBEETAGGSYSTEM_XML_ELEM_RESOLVED_EMPTY)) {
					onResolvedEmpty = node;
				} 
			}
			return this;
		}
	 
		@Override
		public void call(String port, XmlNodeBase message) {
			if (port.equals(BBBEETAGGSYSTEM_PORT_RESOLVE)) {
				// 1. prepare message
				Content content = this.resolverContentXmlFactory(message);
				if (content != null) {
					// For resolve, content_origin is read from the message itself (default 1),
					// while the pattern number is fixed at 31.
					byte ctOrigin = (byte)message.getAttributeAsIntDef("content_origin", DEFAULT_CONTENT_ORIGIN);
					UriContent uri = this.encodeXmlContent(ctOrigin, (byte)31, content);
					if (uri != null) {
						XmlNodeBase contentNode = XmlNodeBase.createXmlNodeStatic();
						contentNode.setName("message");
	    				// The resolving event fires before the pending state is replaced and the
	    				// URL is sent.
	    				executeEvent(BBBEETAGGSYSTEM_PORT_RESOLVING, onResolving);
	    				// sending uri for resolving
						resolvingContent = content;
						// Overwrites any earlier pending resolve, so a late reply carrying the
						// older token no longer matches and is dropped.
						resolvingId = idCounter++;
						contentNode.setAttributeAsInt("token", resolvingId);
						contentNode.addSubnode(uri.toXml());
						this.sendMessage(BBBEETAGGSYSTEM_PORT_INFO, contentNode);
					}
				}
			} else if (port.equals(BBBEETAGGSYSTEM_PORT_INFO)) {
				// pattern information for the content being resolved
				int messageToken = message.getAttributeAsIntDef(BBBEETAGGSYSTEM_XML_ATTR_TOKEN, 0);
				// A reply without a token reads as 0 and is handled only if its token equals
				// resolvingId while a resolve is pending.
				if (messageToken == resolvingId && resolvingContent != null) {
					// The reply is parsed as a content whose raw bytes hold the info XML.
					Content content = Content.factoryCreate(message);
					if (content != null) {
	    				// This fires whenever the reply parses as content, so an empty reply
	    				// triggers both the resolved and the empty events.
	    				executeEvent(BBBEETAGGSYSTEM_PORT_RESOLVED, onResolved);
	    				try {
	    					byte[] data = content.getRawBytes();
							if (data != null && data.length != 0) {
								// Any exception in this block, including an unsupported encoding,
								// is swallowed by the empty catch, and the pending state is still
								// cleared afterwards.
								String xmlContent = new String(data, "UTF8");
								XmlNodeBase infoFile = XmlNodeBase.createXmlNodeStatic(xmlContent);
								if (infoFile != null) {
									int total = infoFile.getSubnodeCount();
									int k = 0;
									for (k = 0; k< total; k++) {
										XmlNodeBase subNode = infoFile.getSubnode(k);
										String showData = subNode.getName();
										// Title and unnamed children are skipped, and children
										// other than PatternList fall through without effect.
										if (showData == null || showData.equals(BBBEETAGGSYSTEM_XML_ELEM_INFO_TITLE)) {
											// ignore title
										} else
										if (showData.equals(BBBEETAGGSYSTEM_XML_ELEM_INFO_PATTERN_LIST)) {
											// iterate
											int defNumber = subNode.getAttributeAsIntDef(BBBEETAGGSYSTEM_XML_ATTR_INFO_DEFAULT, BBBEETAGGSYSTEM_DEFAULT_PATTERN_NUMBER);
											// defNumber comes from the PatternList default
											// attribute, falling back to 1.
											int c = 0;
											for (c = 0; c < subNode.getSubnodeCount(); c++) {
												XmlNodeBase pattern = subNode.getSubnode(c);
												String patternNameNode = pattern.getName();
												if (patternNameNode.equals(BBBEETAGGSYSTEM_XML_ELEM_INFO_PATTERN)) {
													XmlNodeBase contentNode = XmlNodeBase.createXmlNodeStatic();
													contentNode.setName("message");
													// get mimetype
													String mimeType = pattern.getAttribute(BBBEETAGGSYSTEM_XML_ATTR_INFO_MIMETYPE);
													String cls = pattern.getAttribute(BBBEETAGGSYSTEM_XML_ATTR_INFO_CLIENTSSPECIFIC);
													// A pattern without a number reads as 0, so with the
													// default of 1 it goes to the non-default ports.
													int number = pattern.getAttributeAsIntDef(BBBEETAGGSYSTEM_XML_ATTR_INFO_NUMBER, 0);
													String s = null;
													// Example: with default="2", a pattern numbered 2
													// with clientspecific="x" goes to the
													// info_clientspecific_default port built with x,
													// while a pattern numbered 3 with only
													// mimetype="text/html" goes to the info_mimetype
													// port built with that type. Clientspecific wins
													// over mimetype, and a pattern with neither leaves s
													// null and is not sent.
													if (number == defNumber) {
														if (cls != null) {
															// send to clientspecific
															s = buildPortName(BBBEETAGGSYSTEM_PORT_INFO_CLIENTSPECIFIC_DEFAULT, cls);
														} else
														if (mimeType != null) {
															// send to mimetype
															s = buildPortName(BBBEETAGGSYSTEM_PORT_INFO_MIMETYPE_DEFAULT, mimeType);
														} 														
													} else {
														if (cls != null) {
															s = buildPortName(BBBEETAGGSYSTEM_PORT_INFO_CLIENTSPECIFIC, cls);
														} else
														if (mimeType != null) {
															s = buildPortName(BBBEETAGGSYSTEM_PORT_INFO_MIMETYPE, mimeType);
														}
													}
													if (s != null) {
														// The pending content's XML is tagged with this
														// pattern's number so the receiver knows which
														// pattern it applies to.
														XmlNodeBase rawContent = resolvingContent.toXml();
														rawContent.setAttributeAsInt(BBBEETAGGSYSTEM_XML_ELEM_PATTERN_TYPE, number);
														contentNode.setAttribute("mimetype", mimeType);
														// Receivers get the pattern's first child as subnode
														// 0 and the resolved content as subnode 1.
														contentNode.addSubnode(pattern.getSubnode(0).deepcopy());
														contentNode.addSubnode(rawContent);
    													this.sendMessage(s, contentNode);
													}
												}
											}
										}
									}
								}
							} else {
	    	    				executeEvent(BBBEETAGGSYSTEM_PORT_RESOLVED_EMPTY, onResolvedEmpty);
							}
	    					
						} catch (Exception e) {
							
						}
						// Cleared after any parsed reply, empty or failing, so a second reply with
						// the same token is ignored; if the reply did not parse as content, the
						// resolve stays pending.
						resolvingId = 0;
						resolvingContent = null;
					}
				}
			} else if (isPort(BBBEETAGGSYSTEM_PORT_ENCODE, port)) {
				// 1. get content XML
				XmlNodeBase xml = message.getSubnode(0);
				// 2. create content
				Content content = contentXmlFactory(xml);
					// 3. encrypt data
					if (content != null) {
						// Unlike resolve, content_origin and the pattern number come from the
						// child content node, with the pattern number defaulting to 0.
						byte ctOrigin = (byte)xml.getAttributeAsIntDef("content_origin", DEFAULT_CONTENT_ORIGIN);
						byte pm = (byte)xml.getAttributeAsIntDef(BBBEETAGGSYSTEM_XML_ELEM_PATTERN_TYPE, 0);
						UriContent uri = this.encodeXmlContent(ctOrigin, pm, content);
						if (uri != null) {
							XmlNodeBase contentNode = XmlNodeBase.createXmlNodeStatic();
							contentNode.setName("message");
							contentNode.addSubnode(uri.toXml());
							// sending back to initial port
							this.sendMessage(port, contentNode);
						}
					}
			} else if (isPort(BBBEETAGGSYSTEM_PORT_CONTENT, port)) {
				// 1. get content XML
				
				int messageToken = message.getAttributeAsIntDef(BBBEETAGGSYSTEM_XML_ATTR_TOKEN, 0);
				// A missing or zero token is replaced by a fresh one, so the outgoing message
				// always carries a non-zero token until the counter overflows.
				if (messageToken == 0) {
					messageToken = idCounter++;
				}
				XmlNodeBase xml = message.getSubnode(0);
				// 2. create content
				Content content = contentXmlFactory(xml);
				// When the first child is not a supported content, the second is tried, and xml
				// then points at it, so the pattern number is read from the child that was
				// actually encrypted.
				if (content == null) {
					// check the second child
					xml = message.getSubnode(1);
					content = contentXmlFactory(xml);
				}
					// 3. encrypt data
					if (content != null) {
						byte pm = (byte)xml.getAttributeAsIntDef(BBBEETAGGSYSTEM_XML_ELEM_PATTERN_TYPE, 0);
						// On this path the content origin is always 7, whatever the message says.
						UriContent uri = this.encodeXmlContent((byte)7, pm, content);
						if (uri != null) {
							// create new port
							String s = buildPortName(BBBEETAGGSYSTEM_PORT_GET_CONTENT, subportName(port)); 
							XmlNodeBase contentNode = XmlNodeBase.createXmlNodeStatic();
							contentNode.setName("message");
							contentNode.setAttributeAsInt(BBBEETAGGSYSTEM_XML_ATTR_TOKEN, messageToken);
							contentNode.setAttribute(BBBEETAGGSYSTEM_XML_ATTR_BLOCK, "true");
							contentNode.addSubnode(uri.toXml());
							// The whole request is deep-copied and renamed context, so the
							// receiver of get_content gets the original message next to the URL.
							XmlNodeBase context = message.deepcopy();
							context.setName(BBBEETAGGSYSTEM_XML_ELEM_CONTEXT);
							contentNode.addSubnode(context);
							this.sendMessage(s, contentNode);
						}
					}
			} else if (isPort(BBBEETAGGSYSTEM_PORT_GET_CONTENT, port)) {
				// simply transfer message from one receiver to another
				// create new port
				String s = buildPortName(BBBEETAGGSYSTEM_PORT_CONTENT, subportName(port));
				// sending to last port and receiver
				message.setAttribute("dstmodule", null);
				message.setAttribute("dstport", null);
				this.sendMessage(s, message);
			}
		}
		/**
		 * Combines the content, both server URLs, the current time, the application id, the
		 * version array and its bytes 5 and 4, the capture type, the pattern number and the
		 * encryption type into one URL; a null result from assembleURL yields null, and callers
		 * then send nothing.
		 */
		private UriContent encodeXmlContent(byte content_origin, byte pattern_number, Content content) {
			UriContent res = null;
			String uri = Encryptor.assembleURL(
					content,   
					this.serverUrl,   
					this.externalServerUrl,   
					System.currentTimeMillis(),   
			    	system.getApplicationId(),   
			     	null,   
			    	system.getVersion(),
			     	system.getVersion()[5],   
			    	system.getVersion()[4],   
			    	system.getCaptureType(),   
			    	pattern_number,   
			    	encryptionType
			); 
			if (uri != null) {
				res = new UriContent(uri, null);
			}
			return res;
		}
		/**
		 * Returns the content only for the twelve listed kinds; a null from the factory fails
		 * every instanceof test and also yields null.
		 */
		private Content contentXmlFactory(XmlNodeBase message) {
			Content content = Content.factoryCreate(message);
			if (content instanceof CVBeeTaggContent ||
					content instanceof CVNumberContent ||  
					content instanceof CVUrlManageContent ||  
					content instanceof UriContent ||
					content instanceof GS1Content ||
					content instanceof GeoContent ||
					content instanceof MarketContent ||
					content instanceof ProductContent ||
					content instanceof EmailContent ||
					content instanceof SmsContent ||
					content instanceof TelContent ||
					content instanceof IsbnContent) {
				return content;
			}
			return null;
		}
		
		/**
		 * Resolve accepts only the three CV kinds; every other content, or a failed parse, gives
		 * null, and the resolve request is then ignored.
		 */
		private Content resolverContentXmlFactory(XmlNodeBase message) {
			Content content = Content.factoryCreate(message);
			if (content instanceof CVBeeTaggContent ||
					content instanceof CVNumberContent ||  
					content instanceof CVUrlManageContent) {
				return content;
			}
			return null;
		}
}
