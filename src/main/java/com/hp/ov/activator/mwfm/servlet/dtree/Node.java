package com.hp.ov.activator.mwfm.servlet.dtree;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.servlet.TreeServlet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Represents an instance of a bean in the definition tree
 */
public class Node{

  /** Name of the node
   */
  private String name;

  /** The node definition corresponding to this node in the tree definition
   */
  private DefNode defNode;

  /** Bean representing this object
   */
  private Object bean = null;

  /** True if the node must be expanded in the tree
   */
  private boolean expanded;

  /** Names of children (used when refreshing tree)
   */
  private String[] childrenNames = null;
  
  
  /**
   * Used when labels are built from getter values. getChildren replaces it when a cached realm
   * child is found again, so the label follows the latest findBy result.
   */
  public Object getBean() {
        return bean;
    }
    
    public void setBean(Object bean) {
        this.bean = bean;
    }

  /**
   * Creates an instance of <code>Node</code>
   *
   * @param name name of the object used in the label
   * @param defNode node definition corresponding to this node in the tree definition
   * @param bean bean representing this object, can be <code>null</code>
   * @param expanded <code>true</code> if the node must be expanded in the tree
   */
  public Node(String name, DefNode defNode, Object bean, boolean expanded){
    // The name is both the label fallback and, for non-realm nodes, the prefix of child names.
    // equals and hashCode also use it, so it should not be null.
    this.name=name;
    this.defNode=defNode;
    this.bean=bean;
    this.expanded=expanded;
  }

  /**
   * Gets the name
   *
   * @return name
   */
  public String getName(){
    return name;
  }

  /**
   * Gets the description from the node definition
   *
   * @return description
   */
  public String getDescription() {
    // Every accessor that delegates to defNode throws NullPointerException when the node was built
    // without a definition.
    return defNode.getDescription();
  }

  /**
   * Gets the image from the node definition
   *
   * @return image
   */
  public String getImage() {
    return defNode.getImage();
  }

  /**
   * Gets the label from the node definition
   *
   * @return label, can be <code>null</code>
   */
  public String getFixedLabel() {
    return defNode.getFixedLabel();
  }

  /**
   * Gets the type (name of the node definition)
   *
   * @return type
   */
  public String getType(){
    return defNode.getName();
  }

  /**
   * Gets the base type (type of the hierarchy)
   *
   * @return base type
   */
  public String getBaseType(){
    return defNode.getType();
  }

  /**
   * Gets the class name from the node definition
   *
   * @return class name
   */
  public String getClassName(){
    return defNode.getClassName();
  }

  /**
   * Gets the labeling fields from the node definition
   *
   * @return array of labeling fields
   */
  public String[] getLabelFields() {
    return defNode.getLabelFields();
  }

  /**
   * Gets the operations from the node definition
   *
   * @return array of operations, can be <code>null</code>
   */
  public Operation[] getOperations() {
    return defNode.getOperations();
  }

  /**
   * Gets the findby method from the node definition
   *
   * @return findby method, can be <code>null</code>
   */
  public FindBy getFindByMethod() {
    return defNode.getFindByMethod();
  }

  /**
   * Is the node is an expanded state
   *
   * @return <code>true</code> if the node must be expanded in the tree
   */
  public boolean isExpanded() {
    return expanded;
  }

  /**
   * Set the expanded state of the node
   *
   * @param expanded <code>true</code> if the node must be expanded in the tree
   */
  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  /**
   * Sets the names of the children (used when refreshing the tree)
   *
   * @param childrenNames names of the children
   */
  public void setChildrenNames(String[] childrenNames) {
    this.childrenNames = childrenNames;
  }

  /**
   * Gets the names of the children
   *
   * @return names of the children
   */
  public String[] getChildrenNames() {
    return childrenNames;
  }

  /**
   * Clears the names of the children
   */
  public void clearChildrenNames() {
    childrenNames = null;
  }

  /**
   * Gets the label of the node corresponding to the labeling fields
   *
   * @return label
   * @throws InventoryException if the labeling fields are incorrect
   */
  public String getLabel() throws InventoryException{
    // Get fixedlabel if exists
    String fixedLabel = getFixedLabel();

    // If node is not a realm only use the label
    if (getClassName()==null){
      if (fixedLabel != null) {
        return fixedLabel;
      } else {
        return getType();
      }
    }

    // A realm label is the fixed label (if any) and a space, then either the node name or the
    // getter values joined by single spaces. For example, with fixed label "Port" and fields
    // {"id","state"}, the label is "Port 12 up".
    String label;
    if (fixedLabel != null) {
      label = fixedLabel + " ";
    } else {
      label = "";
    }

    String fields[] = getLabelFields();
    // With no bean, or no label fields, the name is used instead. A null getter result is appended
    // as the text "null".
    if (bean == null || fields == null || fields.length==0){
      label += name;
    } else{
      Class beanClass = bean.getClass();
      for (int i = 0; i < fields.length; i++) {
        if (i > 0) {
          label += " ";
        }

        // The field name must be non-empty, or charAt(0) throws.
        String getterName = createGetterName(fields[i]);
        try{
          // Only public no-argument getters are found, including inherited ones.
          Method getterMethod = beanClass.getMethod(getterName, (Class[]) null);
          label += getterMethod.invoke(bean, (Object[]) null);
        } catch (NoSuchMethodException e) {
          throw new InventoryException(MessageFormat.format(MsgHandler.getString("56", /* NLS */ "Bean of class <b>{0}</b> does not have a method <b>{1}</b>"), beanClass.toString(), getterName));
        } catch (InvocationTargetException e) {
          // Message 57 names the method first and the class second, but the arguments are passed
          // in the order class, method. The same applies to message 58.
          throw new InventoryException(MessageFormat.format(MsgHandler.getString("57", /* NLS */ "Error invoking method <b>{0}</b> on class <b>{1}</b>: "), beanClass.toString(), getterName) + e.getTargetException().toString());
        } catch (IllegalAccessException e) {
          throw new InventoryException(MessageFormat.format(MsgHandler.getString("58", /* NLS */ "Cannot invoke method <b>{0}</b> on class <b>{1}</b>"), beanClass.toString(), getterName));
        }
      }
    }
    return label;
  }

  /**
   * Gets the children of the node
   *
   * @param con connection to the database
   * @param definition tree definition
   * @param nodeCache cache of previously created nodes (used to reuse existing instances)
   * @param req list used to look up the findby parameter values
   * @return array of children
   * @throws InventoryException on any error
   */
  public Node[] getChildren(Connection con, TreeDefinition definition, HashMap<String, Node> nodeCache, ArrayList<Node> req) throws InventoryException{

    // Both vectors are filled in step. childrenNames keeps the cache keys, not the display names.
    Vector<Node> children = new Vector<Node>();
    Vector<String> childrenNames = new Vector<String>(); // names of the created children

    // Take branch corresponding to this node
    if (defNode==null){
      throw new RuntimeException(MessageFormat.format(MsgHandler.getString("59", /* NLS */ "Unexpected internal error, no node definition available for <b>{0}</b>"), getType()));
    }

    // This throws InventoryException if any child branch name cannot be resolved.
    DefNode[] childrenDef = (DefNode[]) definition.getChildren(defNode);

    // For each child branch definition
    for (int i=0; i<childrenDef.length; i++){

      // Invoke findBy on the realm if needed
      String realmName = childrenDef[i].getClassName();
      String branchName = childrenDef[i].getName();

      // If children are not a realm just create a node for the branch
      if (realmName==null){
        // Take the type of the branch
        String childType = childrenDef[i].getType();

        // Create the name using 'parentName' + 'branch name'
        String childName = getName() + childrenDef[i].getName();

        // Create unique name (used as cache key) using name+type
        String uniqueName = childName + childType;

        // For a non-realm child, the display name is the parent name followed by the branch name.
        // The cache key appends the branch type, for example "Root" + "Ports" + "Port" gives
        // "RootPortsPort".
        Node child;

        // If the child already exists in the cache just retrieve it
        if (nodeCache.containsKey(uniqueName)){
          // A cached node is reused as is, so its expanded state survives a refresh.
          child = (Node) nodeCache.get(uniqueName);
        } else{
          // Create a node for each branch if it does not exist already
          child = new Node(childName, childrenDef[i], null, false);

          // Store the node in the node cache under the unique name
          nodeCache.put(uniqueName, child);
        }

        // Put the node/branch in the vector and store its name
        children.add(child);
        childrenNames.add(uniqueName);

        // Else it's a realm and we need to perform find operation
      } else{

        // Use the findby method to find object corresponding to node
        String methodName = childrenDef[i].getFindByMethod() == null ? null : childrenDef[i].getFindByMethod().method;

        // Execute the method according to the returned type
        Object[] childrenBean = null;
        // This stays null when the realm has no findBy method, so such a branch contributes no
        // children.
        String childrenBeanName[] = null;

        if (methodName != null) {
          // Create an array of param (1st is a DB connection, rest are the findby keys)
          FindBy findBy = childrenDef[i].getFindByMethod();

          // Slot 0 always holds the connection. The key types follow in order, so the realm
          // method's signature must be (Connection, key1, key2, ...).
          Class paramTypes[] = new Class[findBy.keys.length + 1];
          paramTypes[0] = Connection.class;
          Object paramValues[] = new Object[findBy.keys.length + 1];
          paramValues[0] = con;

          // For each param add the type and find the value in the parameter list
          for (int j = 0; j < findBy.keys.length; j++) {
            String paramName = findBy.keys[j].name;

            // A key with a null type makes getMethod fail with NoSuchMethodException, which
            // becomes the "No such method" error.
            paramTypes[j+1] = findBy.keys[j].type;
            // If the lookup or the conversion fails, the argument becomes null instead of aborting
            // the whole expansion. A typed key with a null value then fails at invoke if the
            // parameter is primitive.
            try {
              Object paramValue = TreeServlet.getActionParameterValue(paramName, req);

              // If specified convert parameter value to desired param type
              if (findBy.keys[j].type != null){
                paramValues[j+1] = convertParamToRequestedType(paramValue, findBy.keys[j].type);
              }
            } catch (Exception e) {
              paramValues[j+1] = null;
            }
          }

          // Get the class which implements the method and perform the call
          Class realmClass;
          Method method;
          try {
            // The class is loaded by name from the branch definition. It must be visible to this
            // class loader.
            realmClass = Class.forName(realmName);
            method = realmClass.getMethod(methodName, paramTypes);
          } catch (ClassNotFoundException e) {
            throw new RuntimeException(MessageFormat.format(MsgHandler.getString("41", /* NLS */ "Class <b>{0}</b> for branch <b>{1}</b> could not be found."), realmName, branchName));
          } catch (NoSuchMethodException e) {
            throw new RuntimeException(MessageFormat.format(MsgHandler.getString("1582", /* NLS */ "No such method <b>{0}</b> in class <b>{1}</b>. Verify the method name <i>and</i> the key types are correct."), methodName, realmName));
          }
          
          try {
            // The method is invoked with a null target, so it must be static. A null result means
            // no children. An array result gives one child per element, and any other result gives
            // exactly one child.
            Object v = method.invoke(null, paramValues);
            if (v==null){
              childrenBean = new Object[0];
            } else if (v instanceof Object[]) {
              childrenBean = (Object[]) v;
            } else {
              childrenBean = new Object[1];
              childrenBean[0] = v;
            }
          } catch (InvocationTargetException e) {
            throw new RuntimeException(MessageFormat.format(MsgHandler.getString("1583", /* NLS */ "Unable to access the database table for branch <b>{0}</b>. Verify the database table is available and all column names are referenced correctly. {1}"), branchName, e.getTargetException().toString()));
          } catch (IllegalAccessException e) {
            throw new RuntimeException(MessageFormat.format(MsgHandler.getString("1584", /* NLS */ "Unexpected exception getting children for branch <b>{0}</b>: {1}"), branchName, e.toString()));
          }
        // Check the result
        if (childrenBean != null) {
          childrenBeanName = new String[childrenBean.length];
          // For each entry take its name
          for (int j = 0; j < childrenBean.length; j++) {
            // Each bean's toString becomes the child's name and part of its cache key, so a null
            // element throws here.
            childrenBeanName[j] = childrenBean[j].toString();
          }
        }
       }
        if (childrenBeanName != null){
          for (int j = 0; j < childrenBeanName.length; j++) {
            
            Node child;

            // Create unique name using bean name + branch name
            String uniqueName = childrenBeanName[j] + childrenDef[i].getName();

            // If the child already exists in the cache just retrieve it
            if (nodeCache.containsKey(uniqueName)) {
              child = (Node) nodeCache.get(uniqueName);
              child.setBean(childrenBean[j]);
              // If child does not exist, create a node
            } else {

              // Create a node for this child
              child = new Node(childrenBeanName[j], childrenDef[i], childrenBean[j], false);

              // Store the node in the node cache
              nodeCache.put(uniqueName, child);
            }

            // Put node in the vector and store the name
            children.add(child);
            childrenNames.add(uniqueName);
          }
        }
      }
    }

    // Set the names of the children array for future refresh
    String[] childNamesArray = new String[childrenNames.size()];
    childrenNames.toArray(childNamesArray);
    setChildrenNames(childNamesArray);

    // Return array of children or null
    if (children.size() == 0) {
      // Callers receive null, not an empty array, when there are no children.
      return null;
    } else {
      Node[] nodes = new Node[children.size()];
      children.toArray(nodes);
      return nodes;
    }
  }

  /**
   * Convert an object which represents a parameter value to a desired type (basic java type for methods
   * getChildren)
   *
   * @param obj object to convert (String or another basic type matching desired type)
   * @param desiredType desired type
   * @return object which has the desired type
   * @throws InventoryException if the cast is not possible
   */
  private static Object convertParamToRequestedType(Object obj, Class desiredType) throws InventoryException {
    try {
      if (desiredType == Integer.TYPE || desiredType == Integer.class) {
        // A String is parsed into the requested type, and any other value must already be of the
        // boxed type. A null value returns null for the numeric and Boolean cases, but throws
        // NullPointerException in the fallback toString case.
        return (obj instanceof String) ? new Integer((String) obj) : (Integer)obj;
      } else if (desiredType == Long.TYPE || desiredType == Long.class) {
        return (obj instanceof String) ? new Long((String) obj) : (Long)obj;
      } else if (desiredType == Float.TYPE || desiredType == Float.class) {
        return (obj instanceof String) ? new Float((String) obj) : (Float)obj;
      } else if (desiredType == Double.TYPE || desiredType == Double.class) {
        return (obj instanceof String) ? new Double((String) obj) : (Double)obj;
      } else if (desiredType == Boolean.TYPE) {
        // Only the primitive boolean type is handled here. Boolean.class falls through to the
        // toString branch.
        return (obj instanceof String) ? new Boolean((String) obj) : (Boolean)obj;
      } else {
        return obj.toString();
      }
    } catch (ClassCastException e) {
      throw new InventoryException(MessageFormat.format(MsgHandler.getString("65", /* NLS */ "Cannot convert parameter value to type <b>{0}</b>."), desiredType.toString()));
    } catch (NumberFormatException e) {
      throw new InventoryException(MessageFormat.format(MsgHandler.getString("65", /* NLS */ "Cannot convert parameter value to type <b>{0}</b>."), desiredType.toString()));
    }
  }

  /**
   * Creates the getter name from a property name using the JavaBean syntax for properties
   *
   * @param name name of the attribute
   * @return name of the getter
   */
  private static String createGetterName(String name){
    // All letters after the first are lowercased. For example, "portName" gives "getPortname", so
    // camel-case getters are not matched.
    return "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1).toLowerCase();
  }

  /**
   * Compares two nodes
   *
   * @param obj other node to compare to
   * @return <code>true</code> if the two nodes have the same name and same type
   */
  public boolean equals(Object obj){
    if (obj instanceof Node) {
      Node other = (Node)obj;
      // Nodes are equal when both name and type match. The hash uses only the name, which keeps it
      // consistent with this equality.
      return other.getName().equals(name) && other.getType().equals(getType());
    } else {
      return false;
    }
  }

  /**
   * Gets a string representation of the node
   *
   * @return name of the node
   */
  public String toString(){
    return name;
  }

  /**
   * Gets a hash of the node
   *
   * @return hash of the node
   */
  public int hashCode(){
    // This is twice the name's hash. Nodes that differ only in type share the same hash.
    return name.hashCode()+name.hashCode();
  }
}
