/*
 * Keeps one static XML envelope document and a Swing JTree mirroring it, shared by all callers as
 * a single global model. getNewTree starts an empty envelope and loads the source's item element
 * names from Settings. addDocument then parses each XML text, renames its root with a running
 * count, adds a subtree under the tree root and appends a copy to the envelope. createTreeFromXML
 * instead builds a separate preview tree without using the shared tree.
 */
package torriLio.dataSources.xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import torriLio.Settings;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XMLTree {

	/**
	 * Envelope whose root element, named Source, carries the source name and search string; each
	 * added document's content is appended under that root.
	 */
	private static Document envelopeDoc = null;

	private static SAXBuilder builder = null;

	private static DefaultMutableTreeNode rootNode = null;

	private static DefaultTreeModel treeModel = null;

	private static JTree tree = null;

	/**
	 * Names of elements treated as items: each such element gets an index attribute, a numbered
	 * label and an entry in itemPaths.
	 */
	private static Vector<String> elementLevelNames = new Vector<String>();

	private static XMLOutputter outputter = null;

	/**
	 * Tree paths of item nodes; a path's position in this list equals the index attribute written
	 * on its element.
	 */
	private static List<TreePath> itemPaths = new ArrayList<TreePath>();

	private static int docCount = 0;

	public static Vector<String> getElementLevelNames() {
		return elementLevelNames;
	}

	public static void setElementLevelName(Vector<String> elementLevelNames) {
		if (elementLevelNames == null) {
			XMLTree.elementLevelNames = new Vector<String>();
		} else {
			XMLTree.elementLevelNames = elementLevelNames;
		}
	}

	private static DefaultMutableTreeNode createTree(Element node, TreePath tp) {
		// Build a tree structure that shows the nesting of all elements and
		// attach each one's text
		DefaultMutableTreeNode topNode = null;
		String attributes = "";
		if (tp == null) {
			topNode = new DefaultMutableTreeNode(node.getName());
			tp = new TreePath(topNode.getPath());
		} else {
			topNode = new DefaultMutableTreeNode();
			tp = tp.pathByAddingChild(topNode);
		}

		Iterator<?> itr = node.getChildren().iterator();
		// Children are built before this element is checked, so item numbering is post-order: an
		// item nested inside another item gets a lower index than the one enclosing it.
		while (itr.hasNext()) {
			Element child = (Element) itr.next();
			topNode.add(createTree(child, tp));
		}
		String value = node.getTextNormalize();
		String name = node.getName();
		int index;
		// The path ends in a freshly created node, so indexOf finds the entry just appended. For
		// example, with two items already recorded, an element named item gets index attribute 2
		// and label item_3.
		if (elementLevelNames.contains(name)) {
			itemPaths.add(tp);

			index = itemPaths.indexOf(tp);
			node.setAttribute(Settings.INDEX_COLUMN_NAME, "" + index);
			name = name + '_' + (++index);
		}

		Iterator<?> attrItr = node.getAttributes().iterator();
		while (attrItr.hasNext()) {
			Attribute attribute = (Attribute) attrItr.next();
			if (attribute.getName() != Settings.INDEX_COLUMN_NAME) {
				attributes = attributes + " " + attribute.getName() + "=" +
				    attribute.getValue();
			}
		}
		// Empty normalized text gives just the name and attributes; otherwise the text follows
		// '=', so <price cur="EUR">12</price> becomes price=12 cur=EUR.
		if (value.equals("")) {
			topNode.setUserObject(name + attributes);
		} else {
			topNode.setUserObject(name + "=" + value + attributes);
		}

		return topNode;
	}

	public static void selectNode(int index) {
		if (index < 0 || index >= itemPaths.size()) {
			return;
		}
		getTree().setSelectionPath(itemPaths.get(index));
		getTree().scrollPathToVisible(itemPaths.get(index));
	}

	public static String getSource() {
		return getDocument().getRootElement().getAttributeValue(Settings.SOURCE_NAME_TAG);
	}

	public static String getSearchString() {
		return getDocument().getRootElement().getAttributeValue(Settings.SEARCH_STRING_TAG);
	}

	public static int getDocumentCount() {
		return docCount;
	}

	public static JTree getNewTree(String sourceName, String searchString) {
		getNewDocument(sourceName, searchString);
		// create the root node
		rootNode = new DefaultMutableTreeNode(sourceName);
		treeModel = new DefaultTreeModel(rootNode);
		tree = new JTree(treeModel);
		itemPaths.clear();
		setElementLevelName(Settings.elements.get(sourceName));
		return tree;
	}

	private static JTree getNewTree() {
		return getNewTree(Settings.DEFAULT_ROOT, "");
	}

	public static JTree getNewTree(String sourceName) {
		return getNewTree(sourceName, "");
	}

	private static Document getNewDocument(String source, String searchString) {
		Element root = new Element("Source");
		root.setAttribute(Settings.SOURCE_NAME_TAG, source);
		root.setAttribute(Settings.SEARCH_STRING_TAG, searchString);
		envelopeDoc = new Document(root);
		docCount = 0;
		return envelopeDoc;
	}

	public static Document getDocument() {
		if (envelopeDoc == null) {
			getNewDocument(Settings.DEFAULT_ROOT, "");
		}
		return envelopeDoc;
	}

	/**
	 * Reads back an envelope like the one writeXMLDocument writes: after a full reset it replaces
	 * the envelope with the parsed one, takes item names from its source-name attribute and
	 * rebuilds the tree, with item indexes restarting at 0.
	 */
	public static Document createDocument(BufferedReader xmlText) throws JDOMException, IOException {
		getNewTree();
		envelopeDoc = createXMLDocument(xmlText);
		setElementLevelName(Settings.elements.get(getDocument().getRootElement()
		    .getAttributeValue(Settings.SOURCE_NAME_TAG)));

		rootNode = createTree(getDocument().getRootElement(), null);
		treeModel.setRoot(rootNode);
		docCount = 1;
		return envelopeDoc;
	}

	private static DefaultTreeModel getTreeModel() {
		if (treeModel == null) {
			getNewTree();
		}
		return treeModel;
	}

	public static JTree getTree() {
		if (tree == null) {
			return getNewTree();
		}
		return tree;
	}

	/**
	 * A root whose name is an item name keeps that name. Any other root is renamed with the new
	 * count: with one document present, a root named result becomes result_2, and an unnamed root
	 * takes REQUEST_NODE with that count.
	 */
	public static Document addDocument(BufferedReader xmlText) throws JDOMException, IOException {
		Document xmlDoc = createXMLDocument(xmlText);

		Element root = xmlDoc.getRootElement();
		String name = root.getName();
		if (getElementLevelNames().contains(name)) {
			docCount++;
		} else {
			if ((name == null) || name.equals("")) {
				root.setName(Settings.REQUEST_NODE + "_" + (++docCount));
			} else {
				root.setName(name + "_" + (++docCount));
			}
		}

		// getTreeModel() is evaluated before its arguments, so a missing tree is created first and
		// rootNode is set before its path is taken; the subtree is placed after the last existing
		// child.
		getTreeModel().insertNodeInto(createTree(xmlDoc.getRootElement(), new TreePath(rootNode
		    .getPath())), rootNode, rootNode.getChildCount());

		// Runs after createTree, so the copied content already carries the index attributes.
		getDocument().getRootElement().addContent(xmlDoc.cloneContent());

		getTree().expandRow(0);

		return xmlDoc;
	}

	private static XMLOutputter getXMLOutputter() {
		if (outputter == null) {
			// default format is org.jdom.output.Format.getRawFormat()
			outputter = new XMLOutputter();
		}
		return outputter;
	}

	public static void writeXMLDocument(BufferedWriter writer) throws IOException {
		getXMLOutputter().output(getDocument(), writer);
	}

	private static SAXBuilder getBuilder() {
		if (builder == null) {
			builder = new SAXBuilder();
			// never resolve external entities or DTDs
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
		}
		return builder;
	}

	// Parse an XML Document
	public static Document createXMLDocument(BufferedReader xmlText) throws JDOMException,
	    IOException {

		String text = "";
		int tries = 0;
		// Polls readiness at most 100 times, 10 ms apart, which is about one second; after that it
		// reads anyway, and readLine may block until data or end of stream arrives.
		while ((!xmlText.ready()) && tries++ < 100) {
			System.out.println("Stream not ready, waiting ...");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// restore the interrupt flag and parse what has been read so far
				Thread.currentThread().interrupt();
				return getBuilder().build(new StringReader(text));
			}
		}
		String line;
		while ((line = xmlText.readLine()) != null) {
			text = text + line + "\n";
		}

		return getBuilder().build(new StringReader(text));
	}

	// create text tree from xml-document not storing the document itself
	public static JTree createTreeFromXML(BufferedReader xmlText) throws JDOMException, IOException {
		// createTree appends to the shared itemPaths, so the list is emptied to number the
		// preview's items from 0 and then restored, which keeps selectNode working on the main
		// tree; the local tree variables shadow the static ones.
		List<TreePath> saveItemPaths = new ArrayList<TreePath>(itemPaths);
		itemPaths.clear();
		Document doc = createXMLDocument(xmlText);
		DefaultMutableTreeNode rootNode = XMLTree.createTree(doc.getRootElement(), null);
		DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
		JTree tree = new JTree(treeModel);
		itemPaths = saveItemPaths;
		return tree;
	}

}
