/*
 * Evaluates a subset of XPath location paths against a tree of XmlNodeBase nodes. match hands the
 * query to getXPathMatch, which scans the first step with a character state machine into an axis,
 * a node test and one token list per bracketed predicate. It then selects candidates through the
 * getAxis helpers, narrows them with the filterNode helpers and evalPredicate, and recurses on the
 * text after the '/' that ends the step, once for each surviving node. Text bodies and attributes
 * are not stored as nodes, so the axis helpers create fresh nameless nodes for them on every call,
 * tied to their owner only through setParent. Predicates compare node sets, strings, numbers and
 * booleans through the toBool, toNumber, toString and compare overloads.
 */
package com.ixbemex.xmlparser;

import com.ixbemex.utilities.CompatUtil;
import com.ixbemex.utilities.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds only static members; the NODE_TYPE_ constants classify nodes, and the PS_ constants are
 * the scanner states used by getXPathMatch.
 */
public class XPath
{
    /**
     * Node type = Element node
     */
    public static final int NODE_TYPE_ELEMENT = 0;
    /**
     * Node type = Text
     */
    public static final int NODE_TYPE_TEXT = 1;
    /**
     * Node type = Attribute
     */
    public static final int NODE_TYPE_ATTRIBUTE = 2;
    /**
     * Scanner states for getXPathMatch; the PS_PREDICATE_* states tokenize the text inside
     * brackets into Integer numbers, quoted literals, names and operators.
     */
    static final int PS_START = 0;
    static final int PS_AXIS_AND_NODE_TEST = 1;
    static final int PS_NODE_TEST = 2;
    static final int PS_PREDICATE = 3;
    static final int PS_PREDICATE_END = 4;
    static final int PS_PREDICATE_ENTITY = 5;
    static final int PS_PREDICATE_ = 6;
    static final int PS_PREDICATE_LIT_DQ = 7;
    static final int PS_PREDICATE_LIT_SQ = 8;
    static final int PS_PREDICATE_NUMBER = 9;
    static final int PS_PREDICATE_NAME = 10;
    static final int PS_PREDICATE_OPERATOR = 11;
    static final int PS_PREDICATE_FUNCTION_ARGS = 12;
    /**
     * Reaching this state stops the scanning loop, so any characters after the current index are
     * handled only through rest.
     */
    static final int PS_END = 100;

    /**
     * Find items in tree according to current Xpath query
     * 
     * @param where
     *            XPath query
     * @param context
     *            Node the query starts from
     * @return Vector of matching nodes, or null for an unknown axis or node test
     */
    public static Vector match(String where, XmlNodeBase context)
    {
        // The root call passes position 1 and size 1, since the context node stands alone.
        return getXPathMatch(where, context, 1, 1);
    }

    /**
     * Handles one location step and recurses for the remaining steps; returns the matching nodes
     * in document or axis order, or null when the axis or node test is not recognized.
     */
    static Vector getXPathMatch(String where, XmlNodeBase context, int position, int size)
    {
        String axis = null;
        String nodetest = null;
        StringBuffer buf = new StringBuffer();
        int state = PS_START;
        // One Vector of tokens per bracket, so "a[1][@id]" yields two token lists, and every one
        // of them must hold for a node to be kept.
        Vector predicates = null;
        Vector predicate = null;
        // The query text after the '/' that ends this step, or null when this is the last step.
        String rest = null;
        // Consumes characters only until the first step is complete; the loop index may also be
        // moved inside the literal, function and lookahead states.
        for(int i = 0; i < where.length() && state != PS_END; i++)
        {
            char c = where.charAt(i);
            switch(state)
            {
            case PS_START:
                switch(c)
                {
                case ' ':
                case '\n':
                case '\t':
                    break;
                // A leading '/' ends parsing with axis still null, which selects the root below; the
                // steps after it become rest, e.g. "/a/b" gives rest "a/b".
                case '/':
                    state = PS_END;
                    rest = where.substring(i + 1);
                    break;
                default:
                    buf.append(c);
                    state = PS_AXIS_AND_NODE_TEST;
                    break;
                }
                break;
            // Collects the raw step text, such as "child::b" or "@id", until a '[' opens a
            // predicate or a '/' ends the step.
            case PS_AXIS_AND_NODE_TEST:
                switch(c)
                {
                case '[':
                    state = PS_PREDICATE;
                    axis = buf.toString();
                    buf.setLength(0);
                    if(predicates == null)
                    {
                        predicates = new Vector();
                    }
                    predicate = new Vector();
                    predicates.addElement(predicate);
                    break;
                case '/':
                    state = PS_END;
                    axis = buf.toString();
                    // Setting buf to null keeps the end-of-scan check below from treating leftover
                    // characters as a step or predicate, because axis has already been set.
                    buf = null;
                    rest = where.substring(i + 1);
                    break;
                default:
                    buf.append(c);
                    break;
                }
                break;
            // Between tokens inside a predicate, the first character decides the token kind;
            // whitespace is skipped.
            case PS_PREDICATE:
                switch(c)
                {
                case ' ':
                case '\n':
                case '\t':
                    break;
                case '"':
                    state = PS_PREDICATE_LIT_DQ;
                    break;
                case '\'':
                    state = PS_PREDICATE_LIT_SQ;
                    break;
                // A '[' met in this state opens the next predicate, so "a[1][2]" produces two
                // separate token lists.
                case '[':
                    predicate = new Vector();
                    predicates.addElement(predicate);
                    break;
                // A ']' needs no action, because a predicate ends implicitly when the next '[' or
                // '/' appears or the query ends.
                case ']':
                    break;
                case '/':
                    state = PS_END;
                    buf = null;
                    rest = where.substring(i + 1);
                    break;
                default:
                    if(c >= '0' && c <= '9')
                    {
                        state = PS_PREDICATE_NUMBER;
                        buf.append(c);
                    }
                    else if(c == '=' || c == '>' || c == '<' || c == '!')
                    {
                        state = PS_PREDICATE_OPERATOR;
                        buf.append(c);
                    }
                    else
                    {
                        state = PS_PREDICATE_NAME;
                        buf.append(c);
                    }
                    break;
                }
                break;
            case PS_PREDICATE_LIT_DQ:
                // The scanner enters this state on the character after the opening quote, so the
                // inner loop reads the literal directly and stops with i on the closing quote,
                // which the for loop then steps past; an unclosed literal makes charAt run past
                // the end and throw StringIndexOutOfBoundsException.
                int nextIndex;
                // Both quote styles are stored wrapped in double quotes, which is how
                // evalPredicate tells a literal from a path name and strips it; for example 'x'
                // becomes "x".
                buf.append('"');
                while(true)
                {
                    nextIndex = i + 1;
                    c = where.charAt(i);
                    if(c == '"')
                    {
                        break;
                    }
                    else
                    {
                        buf.append(c);
                    }
                    i = nextIndex;
                }
                buf.append('"');
                predicate.addElement(buf.toString());
                buf.setLength(0);
                state = PS_PREDICATE;
                break;
            case PS_PREDICATE_LIT_SQ:
                buf.append('"');
                while(true)
                {
                    nextIndex = i + 1;
                    c = where.charAt(i);
                    if(c == '\'')
                    {
                        break;
                    }
                    else
                    {
                        buf.append(c);
                    }
                    i = nextIndex;
                }
                buf.append('"');
                predicate.addElement(buf.toString());
                buf.setLength(0);
                state = PS_PREDICATE;
                break;
            case PS_PREDICATE_:
            case PS_PREDICATE_END:
                break;
            // Collects decimal digits only; a number token is stored as an Integer, so "[12]"
            // becomes Integer 12.
            case PS_PREDICATE_NUMBER:
                if(c >= '0' && c <= '9')
                {
                    buf.append(c);
                }
                else
                {
                    state = PS_PREDICATE;
                    predicate.addElement(new Integer(Integer.parseInt(buf.toString())));
                    // Stepping back lets the character that ended the number be handled again in
                    // PS_PREDICATE; in "[2]" the ']' is processed there.
                    i--;
                    buf.setLength(0);
                }
                break;
            // A name token ends at the first character outside the allowed set, and an opening '('
            // turns it into a function call such as "position(" or "last(".
            case PS_PREDICATE_NAME:
                if(c == '(')
                {
                    state = PS_PREDICATE_FUNCTION_ARGS;
                    buf.append(c);
                }
                else if(c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_' || c == '/' || c == ':' || c == '@')
                {
                    buf.append(c);
                }
                else
                {
                    state = PS_PREDICATE;
                    predicate.addElement(buf.toString());
                    i--;
                    buf.setLength(0);
                }
                break;
            case PS_PREDICATE_FUNCTION_ARGS:
                while(true)
                {
                    nextIndex = i + 1;
                    if(where.charAt(i) == ')')
                    {
                        break;
                    }
                    else
                    {
                        buf.append(c);
                    }
                    i = nextIndex;
                }
                // The closing ')' is not appended inside the loop, so it is added here. i stays on
                // it, and the for loop steps past it.
                buf.append(')');
                predicate.addElement(buf.toString());
                buf.setLength(0);
                state = PS_PREDICATE;
                break;
            // Operators are one or two characters; ">" followed by '=' gives ">=", while ">"
            // followed by a space emits ">" and the space is handled again.
            case PS_PREDICATE_OPERATOR:
                if(c == '=' || c == '>' || c == '<' || c == '!')
                {
                    buf.append(c);
                }
                else
                {
                    // The non-operator character is not part of the token, so the index steps back
                    // to handle it again in PS_PREDICATE.
                    i--;
                }
                predicate.addElement(buf.toString());
                state = PS_PREDICATE;
                buf.setLength(0);
                break;
            }
        }
        // A step with no '[' or '/' after it, such as the whole query "b", never leaves the
        // scanning states that assign axis, so its text is taken from buf here.
        if(buf != null && buf.length() > 0)
        {
            if(axis == null)
            {
                axis = buf.toString();
            }
            else
            {
                if(predicates == null)
                {
                    predicates = new Vector();
                }
                predicates.addElement(buf.toString());
            }
        }
        // Expands abbreviations into an axis and a node test: "@id" gives attribute and id, "."
        // gives self and node(), ".." gives parent and node(), a bare "b" gives child and b, and
        // "descendant::c" is split at "::".
        if(axis != null)
        {
            int p = axis.indexOf("::");
            if(p >= 0)
            {
                nodetest = axis.substring(p + 2);
                axis = axis.substring(0, p);
            }
            else if(axis.startsWith("@"))
            {
                nodetest = axis.substring(1);
                axis = "attribute";
            }
            else if(axis.equals("."))
            {
                nodetest = "node()";
                axis = "self";
            }
            else if(axis.equals(".."))
            {
                nodetest = "node()";
                axis = "parent";
            }
            else
            {
                nodetest = axis;
                axis = "child";
            }
        }
        // nt_nodetype is the kind of node that "*" and name tests match, which is element for
        // every axis except attribute.
        Vector rs = new Vector();
        int nt_nodetype = NODE_TYPE_ELEMENT;
        // stepdir 1 numbers positions forward; -1 numbers them from the end, used by the parent
        // and ancestor axes.
        int stepdir = 1;
        // No axis means the step was empty before a leading '/', so the result is the top of the
        // tree: the last ancestor, since getAxisAncestor lists the root last, or the context
        // itself when it has no parent.
        if(axis == null)
        {
            Vector ancestors = getAxisAncestor(context);
            if(ancestors.size() == 0)
            {
                rs.addElement(context);
            }
            else
            {
                rs.addElement(ancestors.elementAt(ancestors.size() - 1));
            }
        }
        else if(axis.equals("self"))
        {
            rs.addElement(context);
        }
        else if(axis.equals("child"))
        {
            rs = getAxisChild(context);
        }
        else if(axis.equals("parent"))
        {
            // Only the direct parent is returned; the set holds at most one node.
            stepdir = -1;
            if(context.getParent() != null)
            {
                rs.addElement(context.getParent());
            }
        }
        else if(axis.equals("descendant"))
        {
            rs = getAxisDescendant(context);
        }
        else if(axis.equals("ancestor"))
        {
            stepdir = -1;
            rs = getAxisAncestor(context);
        }
        else if(axis.equals("attribute"))
        {
            // The attribute axis yields one synthetic node per attribute, so name tests match
            // against attribute keys and not element names.
            rs = getAxisAttribute(context);
            nt_nodetype = NODE_TYPE_ATTRIBUTE;
        }
        else
        {
            return null; // unknown axis.
        }
        // nodetest is null only when axis is null, that is for the root step, which keeps its
        // single node unfiltered.
        if(nodetest == null)
        {
            ; // ok
        }
        else if(nodetest.equals("node()"))
        {
            ; // ok
        }
        else if(nodetest.equals("*"))
        {
            rs = filterNodeStar(rs, nt_nodetype);
        }
        else if(nodetest.equals("text()"))
        {
            rs = filterNodeText(rs);
        }
        else if(nodetest.length() > 0)
        {
            rs = filterNodeName(rs, nt_nodetype, nodetest);
        }
        else
        {
            return null; // unknown nodetest.
        }
        Vector pv = new Vector();
        if(predicates != null)
        {
            // ps is the size of the set after the node test, and it is passed to evalPredicate for
            // last().
            int ps = rs.size();
            // On reverse axes p starts at the set size, e.g. 3 for three ancestors. p is the position
            // of each node in turn; it moves by stepdir after every node.
            int p = (stepdir == 1) ? 1 : ps;
            if(rs != null)
            {
                for(int j = 0; j < rs.size(); j++, p += stepdir)
                {
                    int k;
                    // Stops at the first predicate that is false, so k reaches predicates.size()
                    // only if every predicate held for this node.
                    for(k = 0; k < predicates.size() && evalPredicate((Vector)predicates.elementAt(k), (XmlNodeBase)rs.elementAt(j), p, ps); k++)
                    {
                    }
                    if(k == predicates.size())    // Predicate is true
                    {
                        pv.addElement(rs.elementAt(j));
                    }
                }
            }
        }
        else
        {
            pv = rs;
        }
        // Each node that survived becomes the context for the remaining steps, and their results
        // are appended in order with no removal of duplicates.
        if(rest != null)
        {
            Vector res = new Vector();
            for(int i = 0; i < pv.size(); i++)
            {
                // The node's 1-based index and the set size are passed as its position and size.
                Vector vect = getXPathMatch(rest, (XmlNodeBase)pv.elementAt(i), i + 1, pv.size());
                for(int j = 0; j < vect.size(); j++)
                {
                    Object o = vect.elementAt(j);
                    res.addElement(o);
                }
            }
            pv = res;
        }
        return pv;
    }

    /**
     * Returns node type
     * 
     * @param node
     * @return one of the NODE_TYPE_ constants, or -1
     */
    static int getNodeType(XmlNodeBase node)
    {
        // Classification relies on field presence: a name means element, a body on a nameless node
        // means text, and exactly one attribute on a nameless node means the synthetic attribute
        // node built by getAxisAttribute.
        if(node.getName() != null)
        {
            return NODE_TYPE_ELEMENT;
        }
        if(node.getBody() != null)
        {
            return NODE_TYPE_TEXT;
        }
        if(node.getAttributes().size() == 1)
        {
            return NODE_TYPE_ATTRIBUTE;
        }
        return -1;
    }

    /**
     * Returns, for a named node, a synthetic text node for its body first, then its attribute
     * nodes, then its real subnodes; a nameless node gets an empty list.
     */
    static Vector getAxisChild(XmlNodeBase context)
    {
        Vector res = new Vector();
        if(context.getName() != null)
        {
            // Add context's text body
            if(context.getBody() != null)
            {
                // A new text node is created on every call, so two evaluations return different
                // objects for the same body.
                XmlNodeBase textSubNode = context.createXmlNode();
                textSubNode.setBody(context.getBody());
                textSubNode.setParent(context);
                res.addElement(textSubNode);
            }
            // Add context's attributes
            CompatUtil.addAll(res, getAxisAttribute(context));
            // Add child
            for(int i = 0; i < context.getSubnodeCount(); i++)
            {
                res.addElement(context.getSubnode(i));
            }
        }
        return res;
    }

    /**
     * Collects every child of context, each followed by its own descendants.
     */
    static Vector getAxisDescendant(XmlNodeBase context)
    {
        // Synthetic text and attribute nodes have no name, so getAxisChild returns nothing for
        // them and the recursion ends there; the result is in depth-first pre-order.
        Vector res = new Vector();
        Vector child = getAxisChild(context);
        for(int i = 0; i < child.size(); i++)
        {
            res.addElement(child.elementAt(i));
            CompatUtil.addAll(res, getAxisDescendant((XmlNodeBase)child.elementAt(i)));
        }
        return res;
    }

    /**
     * Walks getParent links upward, so the nearest parent comes first and the root last; a node
     * without a parent gives an empty Vector.
     */
    static Vector getAxisAncestor(XmlNodeBase context)
    {
        Vector res = new Vector();
        XmlNodeBase parent = context;
        while(true)
        {
            parent = parent.getParent();
            if(parent == null)
            {
                return res;
            }
            else
            {
                res.addElement(parent);
            }
        }
    }

    /**
     * Builds one nameless node per attribute holding only that key and value, with context as its
     * parent; the order follows keys() of the attribute map.
     */
    static Vector getAxisAttribute(XmlNodeBase context)
    {
        Vector res = new Vector();
        Enumeration e = context.getAttributes().keys();
        while(e.hasMoreElements())
        {
            String key = (String)e.nextElement();
            // createXmlNode on the context gives a node of the same implementation as the tree
            // being queried.
            XmlNodeBase attNode = context.createXmlNode();
            attNode.setAttribute(key, (String)context.getAttributes().get(key));
            attNode.setParent(context);
            res.addElement(attNode);
        }
        return res;
    }

    /**
     * Keeps nodes of the given kind only, so "*" on the child axis drops the synthetic text and
     * attribute nodes and keeps elements.
     */
    static Vector filterNodeStar(Vector axisNodes, int ntNodeType)
    {
        Vector res = new Vector();
        for(int i = 0; i < axisNodes.size(); i++)
        {
            XmlNodeBase subnode = (XmlNodeBase)axisNodes.elementAt(i);
            if(getNodeType(subnode) == ntNodeType)
            {
                res.addElement(subnode);
            }
        }
        return res;
    }

    /**
     * For elements the node name must equal nodeTest; for attributes a nameless node passes when
     * it holds a value under that key; any other kind matches nothing.
     */
    static Vector filterNodeName(Vector axisNodes, int ntNodeType, String nodeTest)
    {
        Vector res = new Vector();
        for(int i = 0; i < axisNodes.size(); i++)
        {
            XmlNodeBase subnode = (XmlNodeBase)axisNodes.elementAt(i);
            switch(ntNodeType)
            {
            case NODE_TYPE_ELEMENT:
                if(nodeTest.equals(subnode.getName()))
                {
                    res.addElement(subnode);
                }
                break;
            case NODE_TYPE_ATTRIBUTE:
                if(subnode.getName() == null)
                {
                    String v = subnode.getAttribute(nodeTest);
                    if(v != null)
                    {
                        res.addElement(subnode);
                    }
                }
                break;
            }
        }
        return res;
    }

    /**
     * Text nodes are recognized as nameless nodes with a body, which on the child axis means the
     * synthetic body node.
     */
    static Vector filterNodeText(Vector axisNodes)
    {
        Vector res = new Vector();
        for(int i = 0; i < axisNodes.size(); i++)
        {
            XmlNodeBase subnode = (XmlNodeBase)axisNodes.elementAt(i);
            if(subnode.getName() == null && subnode.getBody() != null)
            {
                res.addElement(subnode);
            }
        }
        return res;
    }

    /**
     * Evaluates one predicate for a node.
     * 
     * @param predicate
     *            Parsed predicate tokens
     * @param context
     *            Node being tested
     * @param p
     *            Proximity position
     * @param ps
     *            Size of the predicate context
     * @return true if the node satisfies the predicate
     */
    static boolean evalPredicate(Vector predicate, XmlNodeBase context, int p, int ps)
    {
        // Fast path for a bare number: "[2]" holds only for the node at position 2. On any other
        // position the single Integer reaches toBool below, which returns false for an Integer.
        if(predicate.size() == 1 && predicate.elementAt(0) instanceof Integer && ((Integer)predicate.elementAt(0)).intValue() == p)
        {
            return true;
        }
        else
        {
            // The token list is shared by every node in the set, so it is copied before tokens are
            // replaced with values for this node.
            Vector predicateTemp = predicate;
            predicate = new Vector();
            for(int i = 0; i < predicateTemp.size(); i++)
            {
                predicate.addElement(predicateTemp.elementAt(i));
            }
            for(int i = 0; i < predicate.size(); i++)
            {
                Object o = predicate.elementAt(i);
                if(o instanceof String)
                {
                    String pname = (String)o;
                    // position() and last() become the node's position p and the set size ps as
                    // Integers, for example 3 and 5 for the third of five nodes.
                    if(pname.equals("position()"))
                    {
                        predicate.setElementAt(new Integer(p), i);
                    }
                    else if(pname.equals("last()"))
                    {
                        predicate.setElementAt(new Integer(ps), i);
                    }
                    else if(StringUtil.isOperator(pname))
                    {
                        ;    // operator
                    }
                    else if(pname.length() > 0 && pname.charAt(0) == '"')
                    {
                        predicate.setElementAt(pname.substring(1, pname.length() - 1), i);
                    }
                    else
                    {
                        // Any other token is evaluated as a path relative to the node, so "@id"
                        // becomes the Vector of its matching attribute nodes.
                        predicate.setElementAt(getXPathMatch(pname, context, p, ps), i);
                    }
                }
            }
            // A single value is tested for truth, so "[@id]" holds when the node has an id
            // attribute.
            if(predicate.size() == 1)
            {
                return toBool(predicate.elementAt(0));
            }
            // Only the form value, operator, value is supported; any other token count makes the
            // predicate false.
            if(predicate.size() != 3)
            {
                return false;
            }
            String op = (String)predicate.elementAt(1);
            Object left = predicate.elementAt(0);
            Object right = predicate.elementAt(2);
            // Integers, from position(), last() or a number, compare as numbers.
            if(left instanceof Integer)
            {
                left = new Double(((Integer)left).intValue());
            }
            if(right instanceof Integer)
            {
                right = new Double(((Integer)right).intValue());
            }
            Vector leftvector = null;
            Vector rightvector = null;
            String leftstring = null;
            String rightstring = null;
            Double leftnumber = null;
            Double rightnumber = null;
            Boolean leftbool = null;
            Boolean rightbool = null;
            if(left instanceof Vector)
            {
                leftvector = (Vector)left;
            }
            else if(left instanceof String)
            {
                leftstring = (String)left;
            }
            else if(left instanceof Double)
            {
                leftnumber = (Double)left;
            }
            else if(left instanceof Boolean)
            {
                leftbool = (Boolean)left;
            }
            if(right instanceof Vector)
            {
                rightvector = (Vector)right;
            }
            else if(right instanceof String)
            {
                rightstring = (String)right;
            }
            else if(right instanceof Double)
            {
                rightnumber = (Double)right;
            }
            else if(right instanceof Boolean)
            {
                rightbool = (Boolean)right;
            }
            // When both sides are node sets, the predicate holds if any pair of their string
            // values satisfies op.
            if(leftvector != null && rightvector != null)
            {
                return compare(leftvector, rightvector, op);
            }
            else if(leftvector == null && rightvector == null)
            {
                // A boolean on either side makes both sides booleans; otherwise a number on either
                // side makes both sides numbers; otherwise both are compared as strings.
                if(leftbool != null || rightbool != null)
                {
                    boolean l = toBool(left);
                    if(leftbool != null)
                    {
                        l = leftbool.booleanValue();
                    }
                    boolean r = toBool(right);
                    if(rightbool != null)
                    {
                        r = rightbool.booleanValue();
                    }
                    return compare(l, r, op);
                }
                else if(leftnumber != null || rightnumber != null)
                {
                    if(leftnumber == null)
                    {
                        leftnumber = toNumber(left);
                    }
                    return compare(leftnumber, rightnumber != null ? rightnumber : toNumber(right), op);
                }
                else
                {
                    return compare(leftstring, rightstring, op);
                }
            }
            else
            {
                // With one node set, each node is converted according to the type of the other
                // side's value and compared against it.
                return compare((leftvector != null ? leftvector : rightvector), (leftvector != null ? right : left), op);
            }
        }
    }

    /**
     * Truth rules: a Boolean is its value, a Double is true when not 0.0, a String when not empty,
     * a Vector when not empty; any other type, including Integer, is false.
     */
    static boolean toBool(Object o)
    {
        return o instanceof Boolean ? ((Boolean)o).booleanValue() : (o instanceof Double ? ((Double)o).doubleValue() != 0.0d : (o instanceof String ? ((String)o).length() > 0 : (o instanceof Vector ? ((Vector)o)
                .size() > 0 : false)));
    }

    /**
     * Booleans become 1.0 or 0.0, strings are parsed, a node set uses the string value of its
     * first node, and any other type gives NaN.
     */
    static Double toNumber(Object o)
    {
        if(o instanceof Boolean)
        {
            return ((Boolean)o).booleanValue() ? new Double(1.0d) : new Double(0.0d);
        }
        else if(o instanceof Double)
        {
            return (Double)o;
        }
        else if(o instanceof String)
        {
            return toNumber((String)o);
        }
        else if(o instanceof Vector)
        {
            return toNumber(toString((Vector)o));
        }
        else
        {
            return new Double(Double.NaN);
        }
    }

    /**
     * Text that Double.parseDouble rejects gives NaN, for example "abc" gives NaN and " 42 " gives
     * 42.0.
     */
    static Double toNumber(String s)
    {
        double d = Double.NaN;
        try
        {
            d = Double.parseDouble(s);
        }
        catch(NumberFormatException ex)
        {
        }
        return new Double(d);
    }

    /**
     * A node's number is its string value parsed, so a text node with body "7" gives 7.0.
     */
    static Double toNumber(XmlNodeBase node)
    {
        return toNumber(toString(node));
    }

    public static String toString(XmlNodeBase node)
    {
        // The string value is the body if present. For a nameless node without a body, it is the
        // value of its single attribute; a named node without a body gives "".
        return node.getBody() != null ? node.getBody() : (node.getName() == null ? (String)node.getAttributes().elements().nextElement() : "");
    }

    /**
     * A set's string value is that of its first node; an empty set gives "". For two nodes with
     * bodies "x" and "y" the result is "x".
     */
    public static String toString(Vector set)
    {
        return (set.size() > 0 ? toString((XmlNodeBase)set.elementAt(0)) : "");
    }

    /**
     * The comparison is existential: an empty set on either side makes it false.
     */
    static boolean compare(Vector v1, Vector v2, String op)
    {
        for(int i = 0; i < v1.size(); i++)
        {
            for(int j = 0; j < v2.size(); j++)
            {
                if(compare(toString((XmlNodeBase)v1.elementAt(i)), toString((XmlNodeBase)v2.elementAt(j)), op))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as one node satisfies op against o; an empty set gives false.
     */
    static boolean compare(Vector v1, Object o, String op)
    {
        for(int i = 0; i < v1.size(); i++)
        {
            if(o instanceof Boolean)
            {
                if(compare(toBool((XmlNodeBase)v1.elementAt(i)), ((Boolean)o).booleanValue(), op))
                {
                    return true;
                }
            }
            if(o instanceof Double)
            {
                if(compare(toNumber((XmlNodeBase)v1.elementAt(i)), (Double)o, op))
                {
                    return true;
                }
            }
            if(o instanceof String)
            {
                if(compare(toString((XmlNodeBase)v1.elementAt(i)), (String)o, op))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Strings support only "=" and "!=" as exact equality; every other operator returns false.
     */
    static boolean compare(String s1, String s2, String op)
    {
        if(op.equals("="))
        {
            return s1.equals(s2);
        }
        else if(op.equals("!="))
        {
            return !s1.equals(s2);
        }
        else
        {
            return false;
        }
    }

    /**
     * Numbers support "=", ">" and "<"; every other operator returns false.
     */
    static boolean compare(Double n1, Double n2, String op)
    {
        if(op.equals("="))
        {
            return n1.doubleValue() == n2.doubleValue();
        }
        else if(op.equals(">"))
        {
            return n1.doubleValue() > n2.doubleValue();
        }
        else if(op.equals("<"))
        {
            return n1.doubleValue() < n2.doubleValue();
        }
        else
        {
            return false;
        }
    }

    /**
     * Booleans support "=" and "!="; "!=" is computed with exclusive or, so true and false give
     * true.
     */
    static boolean compare(boolean b1, boolean b2, String op)
    {
        if(op.equals("="))
        {
            return b1 == b2;
        }
        else if(op.equals("!="))
        {
            return b1 ^ b2;
        }
        else
        {
            return false;
        }
    }
}
