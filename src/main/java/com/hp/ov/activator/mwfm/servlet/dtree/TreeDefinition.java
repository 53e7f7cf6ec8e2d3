package com.hp.ov.activator.mwfm.servlet.dtree;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.util.XMLHelper;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Stores the tree definition with mapping between beans and branches.
 */
public class TreeDefinition implements Cloneable{
  
  /** Catalog branch name
   */
  public static final String catalogBranchName = "Catalog";

  /** Name of the tree
   */
  public String name;

  /** Description of the tree
   */
  public String description;

  /** Map of all branches (keys are branch names, values are DefNode objects)
   */
  public HashMap<String, DefNode> branches;

  /**
   * Creates a new empty tree definition, with only the root catalog branch when no name is given
   *
   * @param defCatalogName catalog name to choose if no other catalog specified, can be <code>null</code>
   * @param description description of the catalog
   */
  public TreeDefinition(String defCatalogName, String description){

    // If there is a catalog defined use it
    if (defCatalogName!=null){
      // When a catalog name is given, the map starts empty. The root "Catalog" branch must then
      // come from a loaded file, or getRoot returns null.
      name=defCatalogName;
      this.description=description;
      branches=new HashMap<String, DefNode>();
    // Else create a fake one to be able to add the branch later
    }else{
      // Without a name, the tree is called "Catalog" and gets a placeholder root branch whose
      // fields are all null except the description. Its name is null too, since defCatalogName is
      // null here.
      name=catalogBranchName;
      this.description=null;
      branches=new HashMap<String, DefNode>();
     DefNode catalog=new DefNode(defCatalogName, description, null, null, null, null, null, null, null, null);
     branches.put(catalogBranchName, catalog);
    }
  }

  /**
   * Creates a new catalog with the given branches
   *
   * @param name name of the catalog
   * @param description description of the catalog
   *
   * @param branches the branches of the tree
   */
  public TreeDefinition(String name, String description, HashMap<String, DefNode> branches) {
    // The map is stored by reference and is not copied.
    this.name = name;
    this.description = description;
    this.branches = branches;
  }

  /**
   * Gets the root catalog branch
   *
   * @return reference to the root node
   */
  public DefNode getRoot(){
    // Find root node
    return getBranch(catalogBranchName);
  }

  /**
   * Gets all the branches defined under the current node
   *
   * @param node node of which we want the children
   * @return array of children
   * @throws InventoryException if there is an inconsistency of missing branch
   */
  public DefNode[] getChildren(DefNode node) throws InventoryException{

    // Child names are resolved in order. The first one with no definition aborts the whole lookup.
    String[] branchNames = node.getChildren();

    DefNode branches[]=new DefNode[branchNames.length];

    for (int i=0; i<branchNames.length; i++){
      branches[i] = getBranch(branchNames[i]);
      if (branches[i]==null){
        throw new InventoryException(MessageFormat.format(MsgHandler.getString("70", /* NLS */ "Unable to find branch specification <b>{0}</b> for child of branch <b>{1}</b>."), branchNames[i], node.getName()));
      }
    }

    return branches;
  }

  /**
   * Gets a branch by its name
   *
   * @param name name of the branch to retrieve
   * @return branch, can be <code>null</code>
   */
  public DefNode getBranch(String name){
    return (DefNode)branches.get(name);
  }

  /**
   * Updates the definition from a file and checks the consistency of the resulting tree.
   *
   * @param file file which contains the node definitions
   * @param def definition structure
   * @return updated definition
   * @throws IOException if an error occurs when reading the file
   * @throws InventoryException if an error occurs parsing the file
   */
  public static TreeDefinition getConfiguration(File file, TreeDefinition def) throws IOException, InventoryException {

    try{
      // Parse document
      Document doc = XMLHelper.parse(file, false, null, null);

      // The tree name and description come only from the first file, which is the one parsed when
      // def is null. Later files only add or merge branches.
      if (def==null){
        // Get the name of the tree
        org.w3c.dom.Node nameElement = doc.getElementsByTagName("Name").item(0);
        // This takes the first Name element anywhere in the document, which may belong to a branch
        // if the tree has no top-level Name.
        String name;
        if (nameElement!=null && nameElement.getFirstChild() != null) {
          name = nameElement.getFirstChild().getNodeValue();
        } else {
          name=null;
        }

        // Get the description of the tree (global one and not the one of the root)
        String description = _getDescription(doc, doc.getElementsByTagName("InventoryTree").item(0));

        // Create tree
        def=new TreeDefinition(name, description);
      }

      // Get branch elements
      NodeList branches =  doc.getElementsByTagName("Branch");

      // For each branch
      for (int i = 0; i < branches.getLength(); i++) {
        // A branch whose name is already defined must match the existing definition. If it does,
        // its children and operations are merged in; if not, loading fails.
        DefNode branch = DefNode.getConfiguration((Element)branches.item(i));
        DefNode branchInTree = def.getBranch(branch.getName());

        // If a branch of the same name already exists in the node definition
        if (branchInTree!=null){
          // Check the compatibility of definitions
          if (branchInTree.matches(branch)){
            // If yes, merge children and operations
            branchInTree.mergeChildren(branch.getChildren());
            branchInTree.mergeOperations(branch.getOperations());
          }
          else{
            throw new InventoryException(MessageFormat.format(MsgHandler.getString("71", /* NLS */ "Found branch <b>{0}</b> in file <b>{1}</b> that does not match the existing branch with that name."), branch.getName(), file.getName()));
          }
        }
        // Else just add the branch in the tree
        else{
          // New branch names are added to the shared map, which clones also see.
          def.branches.put(branch.getName(), branch);
        }
      }

      // Check that newly created tree is consistent
      def.checkConsistency();

      return def;
    }catch(SAXParseException ex){
      // The line number is boxed for the {0,number,integer} pattern.
      throw new InventoryException(MessageFormat.format(MsgHandler.getString("72", /* NLS */ "Parsing error at line <b>{0,number,integer}</b> in file <b>{1}</b>"),
        new Integer(ex.getLineNumber()), ex.getSystemId()));
    }catch(SAXException ex){
      throw new InventoryException(ex.getMessage());
    }
  }

  /**
   * Gets the description of an element
   *
   * @param doc document which contains it
   * @param ancestor element of which we want the description
   * @return value of the description, can be <code>null</code>
   */
  private static String _getDescription(Document doc, org.w3c.dom.Node ancestor){
    // Find the descriptions element
    org.w3c.dom.Node nodeDesc = doc.getElementsByTagName("Description").item(0);

    // If there is a description and if it belongs to the parent
    if (nodeDesc != null && nodeDesc.getParentNode()==ancestor) {
        // A Description element with no text throws NullPointerException here.
        return nodeDesc.getFirstChild().getNodeValue();
    } else {
      return null;
    }
  }

  /**
   * Checks if a tag value is empty
   *
   * @param tag name of the tag
   * @param value value of the tag
   * @throws InvalidInventoryException if the xml tag is not valid
   */
  private static void _checkEmpty(String tag, String value) throws InvalidInventoryException {
    if (value == null || value.trim().equals("")) {
      throw new InvalidInventoryException(MessageFormat.format(MsgHandler.getString("73", /* NLS */ "Tag <b>{0}</b> cannot be empty."), tag));
    }
  }

  /**
   * Checks the internal consistency of the tree (name)
   *
   * @throws InvalidInventoryException if the tree is not consistent
   */
  public void checkConsistency() throws InvalidInventoryException {
    _checkEmpty("Name", name);
  }

  /**
   * Clones a tree definition
   *
   * @return <code>tree</code> a copy of the tree
   */
  public Object clone(){
    // The clone gets its own branches map and DefNode objects, so loading files into one does not
    // change the other. Merging replaces a node's arrays, so the nodes may share them.
    HashMap<String, DefNode> copy = new HashMap<String, DefNode>();
    for (String key : branches.keySet()) {
      DefNode n = branches.get(key);
      copy.put(key, new DefNode(n.getName(), n.getDescription(), n.getChildren(), n.getOperations(), n.getImage(),
          n.getClassName(), n.getFindByMethod(), n.getType(), n.getLabelFields(), n.getFixedLabel()));
    }
    return new TreeDefinition(name, description, copy);
  }
}
