package com.ixbemex.xmlparser;

import java.util.Vector;

public class XslTransformer {
	
	
	/**
	 * transform an xml to a different XML.
	 * @param xslDocument
	 * @param xmlDocument
	 * @return the first node of the result
	 */
	public static XmlNodeBase xslTransform(XmlNodeBase xslDocument, XmlNodeBase xmlDocument) {
		// Wraps the source under a synthetic root so that a "/" match selects the wrapper.
		// addSubnode sets the caller's document's parent to this wrapper.
		XmlNodeBase sourceRoot = xmlDocument.createXmlNode("<sourceroot/>"); 
		sourceRoot.addSubnode(xmlDocument);
		Vector currentNodeList = new Vector();
		currentNodeList.addElement(sourceRoot); // create a dummy first node
		
		XmlNodeBase resultRoot = xmlDocument.createXmlNode("<resultroot/>");
		int currentNodeIndex = 0;
		String select = "/";
		int resultIndex = 0;
		applyTemplates(xslDocument, sourceRoot, currentNodeList, currentNodeIndex, select, resultRoot, resultIndex);		
		
		// Return the first sub-node. (should make it the only one).
		return resultRoot.getSubnode(0);
	}

	/**
	 * Process node is the basic processing unit.
	 * Used for inline-stuff (if/choose/if/etc).
	 * @param xslDocument
	 * @param rootNode
	 * @param currentNodeList
	 * @param currentNodeIndex
	 * @param templateParentNode
	 * @param templateNodeIndex
	 */
	static int processNode(XmlNodeBase xslDocument, XmlNodeBase rootNode, 
							Vector currentNodeList, int currentNodeIndex, 
							XmlNodeBase templateParentNode, int templateNodeIndex) {
		
		// templateParentNode is the output tree being built. Each xsl: element in it is replaced
		// in place by what it produces, and the return value is the index of the next node to
		// process.
		XmlNodeBase currentNode = (XmlNodeBase)currentNodeList.elementAt(currentNodeIndex);
		XmlNodeBase templateNode =  templateParentNode.getSubnode(templateNodeIndex);
		if (templateNode!=null) {
			int templateNodeEndIndex = templateNodeIndex + 1;
			String templateName = templateNode.getName();
						
			// leaf node + matching?
			if (templateName != null && templateName.startsWith("xsl:")) {
				
				templateParentNode.removeSubnode(templateNodeIndex); // remove the template from being output
				templateNodeEndIndex = templateNodeIndex; // its next sibling has moved into its slot
				
				if (templateName.equals("xsl:apply-templates")) {
					
					String select = templateNode.getAttribute("select");
					
					templateNodeIndex = applyTemplates(xslDocument, rootNode, 
													currentNodeList, currentNodeIndex, 
													select, templateParentNode, templateNodeIndex);
				} else if (templateName.equals("xsl:value-of")) {
					String select = templateNode.getAttribute("select");				
					
					// Matched values are added to the parent's text. concatBody drops parts that
					// are only whitespace.
					templateParentNode.setBody(concatBody(templateParentNode.getBody(),XPath.toString(XPath.match(select, currentNode))));
						
				} else if (templateName.equals("xsl:copy-of")) {
					String select = templateNode.getAttribute("select");	
					
					
					Vector copyNodes = XPath.match(select, currentNode);
												
					int i; // declare because we'll need it later
					for (i=0; i < copyNodes.size(); i++) {
						XmlNodeBase copyNode = (XmlNodeBase)copyNodes.elementAt(i);
						if (copyNode==rootNode) { // a special case is when we have select="/"
							int j = i;
							for (i=j; i < copyNode.getSubnodeCount()+j; i++) {
								templateParentNode.insertSubnode(copyNode.getSubnode(i-j).deepcopy(), templateNodeIndex+i);
							}						
						} else { // insert a copy of the matched node
							// The source tree is left as it is.
							templateParentNode.insertSubnode(copyNode.deepcopy(), templateNodeIndex+i);			 
						}
					}
					
					templateNodeIndex += i;					
				} else if (templateName.equals("xsl:call-template")) {
					String name = templateNode.getAttribute("name");
					
					// Only the first template with that name is used; an unknown name produces
					// nothing.
					Vector templates = XPath.match("child::xsl:template[attribute::name='"+name+"']", xslDocument);
					
					
					if (templates!=null && templates.size()>0) {						
						templateNodeIndex = callTemplate(xslDocument, rootNode, 
								currentNodeList, currentNodeIndex, 
								(XmlNodeBase)templates.elementAt(0), templateParentNode, templateNodeIndex);
					} else {
						templateNodeIndex = templateNodeEndIndex;
					}
				} else if (templateName.equals("xsl:if")) {
					// The test is applied as a predicate on the current node.
					Vector result = XPath.match("self::*["+templateNode.getAttribute("test")+"]", currentNode);
									
					if (XPath.toBool(result)) {
						templateNodeIndex = callTemplate(xslDocument, rootNode, 
								currentNodeList, currentNodeIndex, 
								templateNode, templateParentNode, templateNodeIndex);
					} else {
						templateNodeIndex = templateNodeEndIndex;
					}
				} else if (templateName.equals("xsl:choose")) {
					XmlNodeBase selection = null;
					for (int i=0; i<templateNode.getSubnodeCount(); i++) {
						XmlNodeBase node = templateNode.getSubnode(i);
						String test = node.getAttribute("test");
						// The first matching xsl:when stops the search. xsl:otherwise is
						// remembered, but a later matching when still replaces it.
						if (node.getName().equals("xsl:when") && test != null) {
							Vector result = XPath.match("self::*["+test+"]", currentNode);
							if (XPath.toBool(result)) {
								selection = node;
								break;
							}
						} else if (node.getName().equals("xsl:otherwise")) {
							selection = node;
						}
					}
					
					// With no selection the index stays the same, because the removed choose
					// element's next sibling has moved into that slot.
					if (selection!=null) {
						templateNodeIndex = callTemplate(xslDocument, rootNode, 
								currentNodeList, currentNodeIndex, 
								selection, templateParentNode, templateNodeIndex);
					}
				} else {
					templateNodeIndex = templateNodeEndIndex;
				}
			// default case (text/empty-space/not-xsl-stuff)
			} else { 
				int k = 0;
				// Any element that is not xsl: is kept in the output, and its own children are
				// processed in place.
				while (k<templateNode.getSubnodeCount())
					k = processNode(xslDocument, rootNode, currentNodeList, currentNodeIndex, templateNode, k);
				templateNodeIndex = templateNodeEndIndex;
			}
		}				
		return templateNodeIndex;
	}

	/**
	 * apply templates (search in first level for each, process it).
	 * @param xslDocument
	 * @param rootNode
	 * @param currentNodeList
	 * @param currentNodeIndex
	 * @param nodeSelect
	 * @param insertNode
	 * @param insertIndex
	 */
	static int applyTemplates(XmlNodeBase xslDocument, XmlNodeBase rootNode, 
							Vector currentNodeList, int currentNodeIndex, 
							String nodeSelect, XmlNodeBase insertNode, int insertIndex)		{
		
		XmlNodeBase currentNode = (XmlNodeBase)currentNodeList.elementAt(currentNodeIndex);
		
		// processNode has already removed the "apply-templates" node.
				
		// With no select attribute, the children of the current node are selected.
		Vector selectedNodeList = XPath.match(((nodeSelect == null) ? "child::*" : nodeSelect), currentNode);
		if (selectedNodeList==null || selectedNodeList.size()==0)
			return insertIndex;
		
		Vector templates = XPath.match("child::xsl:template", xslDocument);
		
		for (int selectedNodeIndex=0; selectedNodeIndex<selectedNodeList.size(); selectedNodeIndex++) {
			XmlNodeBase selectedNode = (XmlNodeBase)selectedNodeList.elementAt(selectedNodeIndex);
			
			XmlNodeBase selectedTemplate = null;
			
			for (int t=0; t<templates.size(); t++) {
				XmlNodeBase template = (XmlNodeBase)templates.elementAt(t);
				
				String matchPath = template.getAttribute("match");
				if (matchPath == null)
					continue;
				
				Vector matches = null;
				// Only match="/" is evaluated here; templates with any other match pattern are
				// never selected.
				if (matchPath.equals("/")) { // special case of root /
					if (selectedNode==rootNode) {
						matches = new Vector();
						matches.addElement(selectedNode);
					} else {
						matches = XPath.match("self::*["+matchPath+"]", selectedNode);
					}
				} 
				//TODO: add all the rest of the criteria-for-match cases (from the least to most)
				
				if (matches!=null && matches.size()>0) {
					selectedTemplate = template;
					break;
				}
			}						
			
			if (selectedTemplate!=null) {
				insertIndex = callTemplate(xslDocument, rootNode, 
						selectedNodeList, selectedNodeIndex, 
						selectedTemplate, insertNode, insertIndex);
			}
		}
		
		return insertIndex;
	}

	/**
	 * call template (insert it into the xslt on the relevant place, process all its content nodes).
	 * @param xslDocument
	 * @param rootNode
	 * @param currentNodeList
	 * @param currentNodeIndex
	 * @param template
	 * @param insertNode
	 * @param insertIndex
	 */
	static int callTemplate(XmlNodeBase xslDocument, XmlNodeBase rootNode, 
							Vector currentNodeList, int currentNodeIndex, 
							XmlNodeBase template, XmlNodeBase insertNode, int insertIndex)	{
		
		// apply the template node inside the target.
		insertNode.setBody(concatBody(insertNode.getBody(),template.getBody()));
		
		for (int i=0; i<template.getSubnodeCount(); i++) {
			// The template's nodes are deep-copied so the XSL document itself is never changed.
			XmlNodeBase newNode = template.getSubnode(i).deepcopy(); // clone the template's node
			insertNode.insertSubnode(newNode, insertIndex++); // add it to the local place.
			insertIndex = processNode(xslDocument, rootNode, currentNodeList, currentNodeIndex, insertNode, insertIndex-1);
		}
		
		// Returns the position just after what the last inserted copy produced.
		return insertIndex;
	}

	static String concatBody(String bodySoFar, String newBody) {
		String res;
		// For example, (null, null) gives null, ("  ", null) gives "", and ("a", " b") gives "a
		// b". Whitespace-only parts are dropped, and the other parts are kept untrimmed.
		if ((bodySoFar==null) && (newBody==null)){
			res = null;
		}else{
			res = "";
			if  (bodySoFar!=null)
				if (bodySoFar.trim().length()>0)
					res += bodySoFar;
			if (newBody!=null)
				if (newBody.trim().length()>0)
					res += newBody;
		}
		return res;
	}
}
