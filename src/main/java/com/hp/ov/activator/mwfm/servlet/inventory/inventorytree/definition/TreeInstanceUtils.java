/*
 * Builds the runtime nodes of an inventory tree from their branch descriptors and beans, and every
 * member is static. resolveNode creates a Node and keeps it only if its conditions pass. It then
 * fills in the node's resolved label, image, operations, busy flag and child-caching flag.
 * resolveDefNode builds the node that stands for a branch definition itself. Labels, images,
 * action parameters and conditions are expressions resolved by getParameterValue and getValue,
 * which read constants, tree variables, session attributes, database query results or bean getters
 * found by reflection on the node or its ancestors; getLabelSQL turns a single show field into an
 * SQL expression, and the static counter supplies the id of every node built here.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.engine.module.utils.EvalContext;
import com.hp.ov.activator.mwfm.engine.module.utils.EvalHelper;
import com.hp.ov.activator.mwfm.engine.module.utils.Token;
import com.hp.ov.activator.mwfm.engine.module.utils.Tokenizer;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Action;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Branch;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Condition;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.DefNode;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.FindBy;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Font;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Image;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryConstants;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryException;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Operation;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.ShowField;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.TreeDefinition;
import com.hp.ov.activator.utils.Nomenclator;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * Holds no instance state; the only mutable state is the shared id counter below.
 */
public class TreeInstanceUtils {

    /**
     * Quote character and concatenation operator used to build SQL text. getAsSQLString quotes
     * literals with the first, and primary key columns and label parts are joined with the second.
     */
    public static final String STRING_DELIMITER_SQL = "'"; //$NON-NLS-1$
    public static final String STRING_CONCAT_SQL = "||"; //$NON-NLS-1$

    /**
     * Next node id. resolveNode and resolveDefNode each take its current value as a decimal string
     * and then increment it, so the first node built gets "0", the next "1", and so on for the
     * life of the class.
     */
    private static long counter = 0;

    /**
     * Returns a new Node for the bean under the given descriptor, or null when none of the
     * descriptor's conditions pass. postEvaluateCondition false means a bean-backed node whose key
     * comes from the bean; true means a branch node keyed by its branch name, which also skips the
     * busy check. The Node is built before any condition is tested because conditions, labels and
     * images are resolved against it and its parent chain.
     */
    public static Node resolveNode(Object bean, DefNode descriptor, Node parentNode, boolean postEvaluateCondition,
            int position, TreeInstance treeInstance) throws InventoryException {

        Node returnValue = null;

        String nodePrimaryKey = null;

        if (postEvaluateCondition == false) { // If it's a node (not branch or
            // index)
            if (bean != null) {
                try {
                    // The descriptor's class is loaded through the same class loader as the
                    // TreeInstance, and its no-argument getPrimaryKey is invoked on the bean. The
                    // result must be a String, or the cast fails into the fallback below.
                    nodePrimaryKey = (String) treeInstance.getClass().getClassLoader().loadClass(
                            descriptor.getClassName()).getMethod("getPrimaryKey").invoke(bean, (Object[]) null); //$NON-NLS-1$
                } catch (Exception e) {
                    // Any failure, including a non-String key, falls back to the bean's toString
                    // as the key. When bean is null the key simply stays null.
                    nodePrimaryKey = bean.toString();
                    e.printStackTrace();
                }
            }
        } else { // Branch
            nodePrimaryKey = descriptor.getBranchName();
        }

        // The id is the counter value before incrementing. The child list and several resolved
        // fields start as null or false and are filled in below only for nodes that survive the
        // condition check.
        returnValue = new Node(descriptor.getParentBundles(), descriptor.getBundle(), counter++ + "", descriptor
                .getBundleName(), descriptor.getDefinedSearch(), descriptor.getAdvancedSearch(), descriptor
                .getExpandOnLoad(), descriptor.getBranchType(), descriptor.getDescription(), null, descriptor
                .getOperations(), descriptor.getDefOperations(), descriptor.getImages(), descriptor.getReservedImage(),
                descriptor.getClassName(), descriptor.getShowFields(), position, descriptor.getScroll(), false,
                descriptor.getFindByMethods(), nodePrimaryKey, descriptor.getType(), descriptor.getBranchName(), false,
                false, null, null, descriptor.getConditions(), bean, parentNode, descriptor.getFonts(), descriptor
                        .getParentFindByMethod());

        // Do not create a node if condition is not satisfied
        if (evalAllConditions(returnValue.getConditions(), returnValue, treeInstance)) {
            // The show field must be resolved before the operations, because resolveOperations
            // reads the resolved show field to label operations aimed at this node's own type.
            returnValue.setResolvedShowField(resolveShowField(returnValue, treeInstance));
            returnValue.setResolvedImage(resolveImage(returnValue, treeInstance));
            returnValue.setResolvedOperations(resolveOperations(returnValue, treeInstance));

            if (postEvaluateCondition == false) { // If it's a node (not branch)
                // Only bean nodes get this flag, computed from the bean's isBusy; branch nodes
                // skip the check entirely.
                returnValue.setPooleable(resolveReserved(returnValue));
            }

        } else {
            // A null result tells the caller that no condition matched and no node should be
            // shown.
            returnValue = null;
        }

        if (returnValue != null) {
            // Computed only for kept nodes, and from the descriptor's child branch ids rather than
            // from any children already loaded.
            returnValue
                    .setCacheAllChildren(resolveCacheAllChildren(descriptor, returnValue, treeInstance));

        }

        return returnValue;
    }

    // Return true if there is no way to get all the children of current
    // node
    public static boolean resolveCacheAllChildren(DefNode descriptor, Node node, TreeInstance treeInstance) {

        // Decides whether all children must be cached. Each child branch whose conditions pass and
        // which names a class is checked. The first of its FindBy entries whose conditions pass
        // must have both a getAll-style method taking the Map parameter types and its count
        // counterpart, each declared in the child class. A missing method, or any exception while
        // checking, returns true at once; when every check succeeds the result is false.
        TreeDefinition td = treeInstance.getTd();
        boolean cacheChildren = false;

        FindBy[] preEvaluatedCondition = null;

        // A branch without child ids yields false, since the loop below never runs.
        String[] childrenIds = descriptor.getChildren();

        try {

            if (childrenIds != null) {
                for (int i = 0; i < childrenIds.length; i++) {
                    // Child ids are looked up in the tree definition held by the TreeInstance.
                    Branch child = td.getBranch(childrenIds[i]);

                    // Children whose conditions fail against this node are ignored.
                    if (evalAllConditions(child.getConditions(), node, treeInstance)) { // Condition is satisfied
                        // A child without a class name is passed over entirely.
                        if (child.getClassName() != null) { // It's not an Index Point
                            preEvaluatedCondition = child.getFindByMethods();
                            if (preEvaluatedCondition != null) {
                                for (int j = 0; j < preEvaluatedCondition.length; j++) {
                                    FindBy findBy = preEvaluatedCondition[j];

                                    // FindBy entries whose conditions fail are skipped. Only the
                                    // first one that passes is checked, because of the break
                                    // below.
                                    if (evalAllConditions(findBy.conditions, node, treeInstance)) {

                                        // The class is loaded only once a FindBy passes, through
                                        // the TreeInstance's class loader.
                                        Class _class = treeInstance.getClass().getClassLoader().loadClass(
                                                child.getClassName());

                                        Class[] paramTypes = findBy.type;
                                        // getAll is looked up with the FindBy's Map-version
                                        // parameter types, not its ordinary ones.
                                        Class[] getAllParamTypes = findBy.getParametersMapVersionTypes();
                                        String getAllname = findBy.method;
                                        // The count method's name is derived from the getAll name
                                        // by Nomenclator.
                                        String countName = Nomenclator.getCountMethod(getAllname);

                                        // Check getAll (with Map as parameter) and getCount exist
                                        try {
                                            // getMethod also returns inherited public methods,
                                            // hence the check below on the declaring class.
                                            Method getAllMethod = _class
                                                    .getMethod(getAllname, getAllParamTypes);

                                            // The method counts only if it is declared in the
                                            // child class itself or in a class named like it with
                                            // a trailing underscore. For a child class p.Port,
                                            // p.Port or p.Port_ is accepted, while a method
                                            // inherited from any other superclass is treated as
                                            // missing.
                                            if (!(child.getClassName().equals(getAllMethod
                                                    .getDeclaringClass().getName()) || (child
                                                    .getClassName() + "_")
                                                    .equals(getAllMethod.getDeclaringClass().getName()))) {
                                                throw new NoSuchMethodException(
                                                        MessageFormat
                                                                .format(
                                                                        MsgHandler
                                                                                .getString("1562", "Method {0} with Map parameter exists in class {1} but not in class {2}"), //$NON-NLS-1$
                                                                getAllname,
                                                                getAllMethod.getDeclaringClass().getName(),
                                                                child.getClassName()));
                                            }

                                            // Unlike the getAll lookup, the count method is looked
                                            // up with the FindBy's ordinary parameter types.
                                            Method getCountMethod = _class.getMethod(countName,
                                                    paramTypes);

                                            if (!(child.getClassName().equals(getCountMethod
                                                    .getDeclaringClass().getName()) || (child
                                                    .getClassName() + "_")
                                                    .equals(getCountMethod.getDeclaringClass().getName()))) {
                                                throw new NoSuchMethodException(
                                                        MessageFormat
                                                                .format(
                                                                        MsgHandler
                                                                                .getString("1563", "Method {0} exists in class {1} but not in class {2}"), //$NON-NLS-1$
                                                                countName,
                                                                getCountMethod.getDeclaringClass().getName(),
                                                                child.getClassName()));
                                            }

                                            // Both methods exist: stop looking at the findBy methods of this child
                                            break;
                                        } catch (NoSuchMethodException nsme) {
                                            // A missing or wrongly declared method ends the whole
                                            // search with true; later children are not examined.
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any other failure, such as a class that cannot be loaded or a condition that throws,
            // also yields true.
            return true;
        }

        // Nothing above assigns cacheChildren, so reaching this line always returns false.
        return cacheChildren;
    }

    // Returns true if the current Node is busy
    public static boolean resolveReserved(Node node) {

        // Reads the bean's busy state through its no-argument isBusy. The class is found with
        // Class.forName, not the tree's class loader. A missing class or method, a null bean, or a
        // non-Boolean result all end in the catch and give false.
        boolean returnValue = false;

        try {

            Class _class = Class.forName(node.getClassName());
            Method method = _class.getMethod("isBusy", (Class[]) null); //$NON-NLS-1$
            returnValue = ((Boolean) method.invoke(node.getBean(), (Object[]) null)).booleanValue();

        } catch (Exception e) {
            returnValue = false;
        }

        return returnValue;

    }

    // Return the first picture which meets the conditions (testing the
    // conditions one by one)
    public static Image resolveImage(Node node, TreeInstance treeInstance) throws InventoryException {

        // Images are tried in order. Null entries and images with no passing condition are
        // skipped, and the first passing image is kept; no images, or none passing, gives null.
        Image[] images = node.getImages();
        Image returnValue = null;

        try {

            if (images != null && images.length > 0) {
                int i = 0;
                while (i < images.length) {
                    returnValue = images[i];
                    // Check conditions
                    if (returnValue == null
                            || !evalAllConditions(returnValue.getConditions(), node, treeInstance)) {
                        // Condition is not satisfied => try the next image
                        returnValue = null;
                        i++;
                    } else { // Exit loop with the matching image
                        break;
                    }
                } // while
            }

        } catch (Exception e) {
            // A condition that throws while an image is being chosen aborts the whole resolution
            // with a wrapped exception.
            throw new InventoryException(MessageFormat.format(MsgHandler.getString("1188", "Exception resolving picture: {0}"), //$NON-NLS-1$
                    e.getMessage()), e);
        }

        // The chosen image's path is itself an expression, and a new condition-free Image is built
        // from its resolved value. For example, icon_$router$.gif becomes icon_r1.gif when the
        // nearest node of type router has primary key r1. If resolution throws, the matched image
        // is returned unresolved.
        try {

            returnValue = (returnValue == null) ? null : new Image(null, getParameterValue(returnValue
                    .getImage(), node, treeInstance));

        } catch (InventoryException e) {
        } // Just don't change anything for this exception, it is because the
        // resolved image is not suitable

        return returnValue;

    }

    // Return the font which meets the conditions (testing the conditions one by
    // one)
    public static Font resolveFont(Node node, TreeInstance treeInstance) throws InventoryException {

        // The first non-null font with a passing condition wins. A null or empty font list gives
        // null, which resolveShowField replaces with a default.
        Font returnValue = null;
        Font[] fonts = node.getFonts();
        int i = 0;

        try {

            if (fonts != null) {
                // Find the first suitable font
                while ((i < fonts.length) && (returnValue == null)) {
                    Font font = fonts[i];
                    if ((font != null) && evalAllConditions(font.getConditions(), node, treeInstance)) {
                        returnValue = font;
                    }
                    i++;
                }
            }

        } catch (Exception e) {
            // Condition errors are logged and then rethrown wrapped.
            String cause = MessageFormat.format(MsgHandler.getString("1187", "Exception resolving fonts: {0}"), e.getMessage()); //$NON-NLS-1$
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        }
        return returnValue;

    }

    // Return the first showfield which meets the conditions (testing the
    // conditions one by one)
    public static ShowField resolveShowField(Node node, TreeInstance treeInstance) throws InventoryException {

        // Parallel arrays with one slot per part of the chosen show field, holding text, bold,
        // italic, colour and bundle for each part.
        String[] decomposedShowField = null;
        Boolean[] decomposedBold = null, decomposedItalic = null;
        String[] decomposedColor = null;
        String[] decomposedBundle = null;

        // The font is resolved first; its bold, italic and colour fill any part that leaves them
        // unset.
        Font resolvedFont = resolveFont(node, treeInstance);

        // Bundles for the label: the node's own bundle first, then its parent bundles, skipping a
        // null own bundle.
        List listOfBundles = new ArrayList();
        if (node.getBundle() != null) {
            listOfBundles.add(node.getBundle());
        }
        if (node.getParentBundles() != null) {
            listOfBundles.addAll(node.getParentBundles());
        }

        ShowField[] showFields = node.getShowFields();
        ShowField showField = null;

        // Only the loop uses this text, as a stop signal; it is not part of the returned
        // ShowField.
        String returnValue = ""; //$NON-NLS-1$

        if (showFields != null) {
            int i = 0;
            // The loop stops at the first passing show field whose full localized text is
            // non-empty. A passing one with empty text still fills the arrays, and a later passing
            // one then replaces them.
            while ((i < showFields.length) && returnValue.equals("")) { //$NON-NLS-1$
                showField = showFields[i];
                if (evalAllConditions(showField.getConditions(), node, treeInstance)) { // Condition is satisfied
                    returnValue = showField.getFullLocalizedText();

                    // decompose the show field into its texts and styles
                    if (showField.getShowFieldsCount() > 0) {
                        decomposedShowField = new String[showField.getShowFieldsCount()];
                        decomposedBold = new Boolean[showField.getShowFieldsCount()];
                        decomposedItalic = new Boolean[showField.getShowFieldsCount()];
                        decomposedColor = new String[showField.getShowFieldsCount()];
                        decomposedBundle = new String[showField.getShowFieldsCount()];
                        for (int ii = 0; ii < showField.getShowFieldsCount(); ii++) {
                            try {
                                // Each part's text is an expression resolved against the node; if
                                // that throws, the raw text is shown instead.
                                decomposedShowField[ii] = getParameterValue(showField.getText(ii), node,
                                        treeInstance);
                            } catch (Exception e) {
                                decomposedShowField[ii] = showField.getText(ii);
                            }
                            decomposedBold[ii] = showField.getBold(ii);
                            decomposedItalic[ii] = showField.getItalic(ii);
                            decomposedColor[ii] = showField.getTextColor(ii);
                            // A part without its own bundle falls back to the show field's bundle.
                            decomposedBundle[ii] = (showField.getBundle(ii) != null) ? showField.getBundle(ii)
                                    : showField.getShowFieldBundle();
                        }
                    }
                    // end decomposition
                }
                i++;
            }
        }

        // With no matching font, a default Font is used so the loop below always has values to
        // copy from.
        if (resolvedFont == null) {
            resolvedFont = new Font(null, false, false, null);
        } // Default font
        // Part settings take precedence, and the font only fills slots the part leaves null. A
        // part with bold unset under a bold font becomes bold, while a part with bold false stays
        // plain. When no show field passed, the arrays are null and this is skipped.
        if (resolvedFont != null && decomposedShowField != null) { // Override ShowField values with global font
            // values
            for (int ii = 0; ii < decomposedShowField.length; ii++) {
                decomposedBold[ii] = (decomposedBold[ii] != null) ? decomposedBold[ii] : resolvedFont.getBold();
                decomposedItalic[ii] = (decomposedItalic[ii] != null) ? decomposedItalic[ii] : resolvedFont
                        .getItalic();
                decomposedColor[ii] = (decomposedColor[ii] != null) ? decomposedColor[ii] : resolvedFont
                        .getTextColor();
            }
        }

        // The result carries only the decomposed parts and the bundle list. When no show field
        // passed, the part arrays are null but the bundles are still set.
        return new ShowField(null, null, decomposedShowField, decomposedBold, decomposedItalic, decomposedColor,
                decomposedBundle, listOfBundles);
    }

    // *** resolveOperations **************************************************//
    public static Operation[] resolveOperations(Node node, TreeInstance treeInstance) throws InventoryException {

        // Each defined operation that passes the access and condition checks becomes a new
        // Operation with a resolved label, an absolute action URL and one chosen image. Release
        // and reserve also get a state check on the bean. The result holds only the kept
        // operations in definition order, or null when none are kept.
        Operation returnValue[] = null;
        Operation op[];
        Image img[] = null;
        // Operation types granted to the session user, consulted only when the session carries the
        // umm attribute.
        Vector operationsVector = treeInstance.getOperationTypes();
        TreeDefinition td = treeInstance.getTd();

        // i lives outside the loop so the catch below can name the operation being processed;
        // numOperations counts only operations actually kept.
        int i = 0, numOperations = 0;

        op = node.getOperations();

        try {
            if (op != null) {

                Vector tempVector = new Vector(op.length);

                // An operation passes the access check when its type is Default, when the session
                // has no umm attribute, or when the user's operation types contain its type.
                for (i = 0; i < op.length; i++) {

                    // If its not a default operation, allow it only if user has the correct ACL
                    if (("Default".equals(op[i].operationtype) || treeInstance.getSession().getAttribute("umm") == null) ? true : operationsVector.contains(op[i].operationtype)) {
                        if (evalAllConditions(op[i].conditions, node, treeInstance)) { // Condition is satisfied

                            // When the operation targets this node's own type, the label names the
                            // node itself: its resolved show field text if that has parts,
                            // otherwise its branch name. Other targets keep the defined object
                            // text.
                            String opObj = op[i].obj;
                            if (opObj != null && opObj.equals(node.getType())) {
                                if (node.getResolvedShowField() != null
                                        && node.getResolvedShowField()[0].getShowFieldsCount() > 0) {
                                    opObj = node.getResolvedShowField()[0].getFullLocalizedText();
                                } else {
                                    opObj = node.getBranchName();
                                }

                            }
                            // Relative pages become absolute. A .do page gets
                            // /activator/inventory/ for release, reserve, extend or workflow
                            // operations, and otherwise /activator/inventory/default/ or
                            // /activator/inventory/<solution>/. Any other page gets
                            // /jsp/inventory/ plus the solution folder when set, so with solution
                            // s1, edit.jsp becomes /jsp/inventory/s1/edit.jsp. Pages already
                            // starting with / are kept.
                            String page = op[i].action.page;
                            if (page.indexOf(".do") > 0 ) {
                                if (!page.startsWith("/")) {
                                    if ("release".equalsIgnoreCase(op[i].operationFlag)
                                            || "reserve".equalsIgnoreCase(op[i].operationFlag)
                                            || "extend".equalsIgnoreCase(op[i].operationFlag)) {
                                        page = "/activator/inventory/" + page;
                                    } else {
                                        if (op[i].action.workflow != null) {
                                            page = "/activator/inventory/" + page;
                                        } else if (td.solutionName == null || "".equals(td.solutionName)) {
                                            page = "/activator/inventory/default/" + page;
                                        } else {
                                            page = "/activator/inventory/" + td.solutionName
                                                    + "/" + page;
                                        }
                                    }
                                }
                            } else {
                                if (!page.startsWith("/")) {
                                    if (td.solutionName == null || "".equals(td.solutionName)) {
                                        page = "/jsp/inventory/" + page;
                                    } else {
                                        page = "/jsp/inventory/" + td.solutionName + "/" + page;
                                    }
                                }
                            }

                            // Parameters from xml
                            String toadd = resolveActionParams(op[i].action, node, treeInstance);
                            // Inventory internal parameter for workflows
                            String inventory_operationid = ""; //$NON-NLS-1$
                            // Workflow operations carry their position among the kept operations,
                            // since numOperations equals the number kept so far. The separator is
                            // ? unless the page or parameters already contain one. For example,
                            // /activator/inventory/run.do with no parameters and two operations
                            // kept before it becomes
                            // /activator/inventory/run.do?inventory_operationid_in_tree=2.
                            if (op[i].action.workflow != null) {
                                String leadingSymbol =
                                        ((page + toadd).indexOf("?") < 0) ? "?"
                                                : "&";
                                inventory_operationid =
                                        leadingSymbol
                                                + "inventory_operationid_in_tree"
                                                + "=" + numOperations;

                            }

                            String jspAction = page + toadd + inventory_operationid;

                            // Pages without .do, such as the /jsp/inventory pages above, are sent
                            // through toModule.do with the solution name and the whole URL-encoded
                            // target as query parameters. /jsp/inventory/s1/edit.jsp?id=5 is
                            // passed as %2Fjsp%2Finventory%2Fs1%2Fedit.jsp%3Fid%3D5.
                            if (jspAction.indexOf(".do") < 0) {
                                jspAction = "/activator/inventory/toModule.do?hpsa_inventory_switch_struts_prefix=" + td.solutionName
                                        + "&" + "hpsa_inventory_switch_struts_page" + "=" + URLEncoder.encode(jspAction, "UTF-8");
                            }
                            // The new Action keeps the workflow but no parameter list, as the
                            // parameters are already in the URL.
                            Action action = new Action(jspAction, null, op[i].action.workflow);

                            // Always empty, so the name is the operation name, two spaces and the
                            // target. URL encoding turns spaces into plus signs, so Edit with
                            // target R1 becomes Edit++R1.
                            String typeOfGroup = ""; //$NON-NLS-1$

                            // Choose the image following the same rules than resolveImage
                            int k = 0;
                            // The first image whose conditions pass is wrapped in a one-element
                            // array; when none passes the element is null.
                            boolean found = false;
                            img = op[i].images;
                            Image image[] = new Image[1];
                            while (k < img.length && !found) {
                                if (evalAllConditions(img[k].getConditions(), node, treeInstance)) {
                                    image[0] = img[k++];
                                    found = true;
                                }
                                k++;
                            }
                            if (!found) {
                                image[0] = null;
                            }

                            // URL encoding to avoid problems (for example if opObj contains html values like the breakline)
                            Operation operation = new Operation(
                            // operation name
                                    URLEncoder.encode(op[i].getName() + " " + typeOfGroup + " " + opObj,
                                            "UTF-8"), op[i].obj, image, action, op[i].defaultop, null,
                                    op[i].warning, op[i].operationFlag, op[i].operationtype);

                            boolean addOperation = true; // At this point, every operation should be added.
                            // If an operation depends on the object state (e.g. release reserved products)
                            // then we have to check if user can perform that operation on that object now.

                            if ("release".equalsIgnoreCase(operation.operationFlag)) {
                                // Both release and reserve require the node class's static
                                // supportReleaseReserve to return true. Otherwise the whole
                                // resolution fails, not just this operation.
                                Class _class = Class.forName(node.getClassName());
                                if (!(Boolean) _class.getMethod("supportReleaseReserve").invoke(null)) { //$NON-NLS-1$
                                    String cause = MessageFormat.format(MsgHandler.getString("451", "Bean {0} does not support release."), //$NON-NLS-1$
                                            node.getClassName());
                                    InventoryTreeServlet.logError(cause);
                                    throw new InventoryException(cause);
                                }
                                Method isMaxcount = _class.getMethod("isMaxcount", (Class[]) null); //$NON-NLS-1$
                                // "release" is not offered when there is no bean or the bean has reached its max count
                                addOperation = (node.getBean() != null)
                                        && !((Boolean) isMaxcount.invoke(node.getBean(), (Object[]) null)).booleanValue();
                            } else if ("reserve".equalsIgnoreCase(operation.operationFlag)) {
                                Class _class = Class.forName(node.getClassName());
                                if (!(Boolean) _class.getMethod("supportReleaseReserve").invoke(null)) { //$NON-NLS-1$
                                    String cause = MessageFormat.format(MsgHandler.getString("452", "Bean {0} does not support reserve."), //$NON-NLS-1$
                                            node.getClassName());
                                    InventoryTreeServlet.logError(cause);
                                    throw new InventoryException(cause);
                                }
                                // isBusy is read from the node's bean, the same flag
                                // resolveReserved uses for the node itself.
                                Method isBusy = _class.getMethod("isBusy", (Class[]) null); //$NON-NLS-1$
                                // In this case, if the bean is already busy (reserved), then we cannot call "reserved" on that object
                                addOperation = (node.getBean() != null)
                                        && !((Boolean) isBusy.invoke(node.getBean(), (Object[]) null)).booleanValue();
                            }

                            // Counting only kept operations keeps the workflow ids above equal to
                            // their array positions.
                            if (addOperation) {
                                tempVector.add(operation);
                                numOperations++;
                            } // else doesn't make sense to perform th activity

                        }
                    }

                } // for

                // An empty result is returned as null rather than as an empty array.
                if (tempVector.size() > 0) {
                    returnValue = new Operation[tempVector.size()];
                    tempVector.toArray(returnValue);
                }

            }
        } catch (Exception e) {
            // Any failure, including encoding and reflection errors, is logged with the
            // operation's name and rethrown wrapped.
            String cause = MessageFormat.format(MsgHandler.getString("1185", "Exception resolving operation {0}: {1}"), op[i].name, e.getMessage()); //$NON-NLS-1$
            InventoryTreeServlet.logError(cause);
            e.printStackTrace();
            throw new InventoryException(cause, e);
        }

        return returnValue;
    }

    // *** resolveActionParams ************************************************//
    public static String resolveActionParams(Action action, Node node, TreeInstance treeInstance)
            throws InventoryException {

        // Builds the query string for an action's parameters. The first separator is ? unless the
        // page already has a ? after its first character, then & for the rest. Names are
        // lower-cased and values resolved through getParameterValue; both are URL-encoded, and a
        // null value gives an empty one. For page a.do with parameters ID=$router$ and Mode=x,
        // where router resolves to r1, the result is ?id=r1&mode=x.
        StringBuffer returnValue = new StringBuffer();
        boolean firstparam = (action.page.indexOf("?") > 0) ? false : true;

        // Without parameters the result is the empty string.
        if (action.params != null) {
            for (int i = 0; i < action.params.length; i++) {
                if (firstparam) {
                    returnValue.append("?");
                    firstparam = false;
                } else {
                    returnValue.append("&");
                }

                // Any failure, including a parameter that cannot be resolved, aborts with a logged
                // and wrapped exception.
                try {
                    String parameterValue = getParameterValue(action.params[i].value, node, treeInstance);

                    if (parameterValue != null) {
                        returnValue.append(URLEncoder.encode(action.params[i].name.toLowerCase(), "UTF-8")); //$NON-NLS-1$
                        returnValue.append("=");
                        returnValue.append(URLEncoder.encode(parameterValue.toString(), "UTF-8")); //$NON-NLS-1$
                    } else {
                        returnValue.append(URLEncoder.encode(action.params[i].name.toLowerCase(), "UTF-8")); //$NON-NLS-1$
                        returnValue.append("=");
                        returnValue.append(URLEncoder.encode("", "UTF-8")); //$NON-NLS-1$
                    }

                } catch (Exception e) {
                    String cause = MessageFormat.format(MsgHandler.getString("1186", "Exception resolving action params: {0}"), e); //$NON-NLS-1$
                    InventoryTreeServlet.logError(cause);
                    e.printStackTrace();
                    throw new InventoryException(cause, e);
                }
            } // for
        }

        return returnValue.toString();
    }

    // *** getParameterValue **************************************************//
    public static String getParameterValue(String param, Node node, TreeInstance treeInstance)
            throws InventoryException {

        // Values containing $ are templates with $name$ placeholders; anything else is resolved as
        // one expression. Null stays null.
        String returnValue = null;

        if (param != null) {
            if (param.indexOf("$") >= 0) {//$NON-NLS-1$
                returnValue = getKeyValue(param, node, treeInstance);
            } else {
                returnValue = getValue(param, node, treeInstance);
            }
        } else {
            returnValue = null;
        }

        return returnValue;
    }

    // *** getKeyValue *********************************************************//
    public static String getKeyValue(String parameter, Node node, TreeInstance treeInstance)
            throws InventoryException {

        // Recursively replaces each $name$ with getValue(name). The text before the first $ is
        // kept, the name up to the next $ is resolved, and a null value becomes empty. The rest is
        // then processed the same way, so a$x$b$y$c gives a, the value of x, b, the value of y,
        // then c. Text without $ is returned as is.
        String returnValue = null;

        int k1 = parameter.indexOf("$");//$NON-NLS-1$
        int k2 = -1;

        if (k1 >= 0) {

            String partialParameter = parameter.substring(0, k1);
            String remaining = parameter.substring(k1 + 1, parameter.length());

            k2 = remaining.indexOf("$");

            // A $ without a closing partner is an error, so a template needs an even number of $
            // signs.
            if (k2 < 0) {
                String cause = MessageFormat.format(MsgHandler.getString("1560", "Key {0} badly defined"), parameter); //$NON-NLS-1$
                InventoryTreeServlet.logError(cause);
                throw new InventoryException(cause);
            }
            // returnValue is reused here to hold the placeholder name.
            returnValue = remaining.substring(0, k2);
            String resto = remaining.substring(k2 + 1);

            String valor = getValue(returnValue, node, treeInstance);

            return partialParameter
                    + ((valor != null) ? valor.toString() : "") + getKeyValue(resto, node, treeInstance);//$NON-NLS-1$

        } else {
            returnValue = parameter;
        }

        return returnValue;
    } // getKeyValue

    // *** evalAllConditions **************************************************//
    public static boolean evalAllConditions(Condition[] conditions, Node node, TreeInstance treeInstance)
            throws InventoryException {

        // Null means no restriction and gives true. Otherwise the result is true as soon as one
        // condition holds, so conditions act as alternatives. An empty array gives false, and
        // conditions after the first true one are never evaluated.
        boolean evaluateConditions = true;
        if (conditions != null) {
            evaluateConditions = false;
            for (int i = 0; i < conditions.length && !evaluateConditions; i++) {
                evaluateConditions = evalCondition(conditions[i], node, treeInstance);
            }
        }

        return evaluateConditions;
    }

    // *** evalCondition ******************************************************//
    private static boolean evalCondition(Condition condition, Node node, TreeInstance treeInstance)
            throws InventoryException {

        // A condition whose text is isFiltered, in any case, returns the tree's filtered flag
        // directly. Otherwise a non-empty role is resolved as an expression and checked with the
        // WFManager kept in the session under mwfm_session. If the user lacks the role, the result
        // is false without the expression being evaluated.
        boolean returnValue = false;
        boolean isfiltered = treeInstance.isFiltered();
        boolean evaluate_condition = false;

        if (condition.getCondition().equalsIgnoreCase("isFiltered")) { // Return whether the tree is filtered
            returnValue = isfiltered;
        } else {
            if (condition != null) {

                try {
                    String conditionRoleExpr = condition.getRole();
                    // The role is itself an expression, so it can come from a constant, a variable
                    // or a bean value.
                    if (!"".equals(conditionRoleExpr) && conditionRoleExpr != null) {
                        evaluate_condition = true;
                        String conditionRole = getValue(conditionRoleExpr, node, treeInstance);
                        WFManager manager = (WFManager) treeInstance.getSession().getAttribute("mwfm_session");
                        returnValue = manager.isInRole(conditionRole);
                    }

                    // The expression runs when there is no role or the role matched. Its
                    // references are first replaced by quoted values, then EvalHelper evaluates it
                    // with no context.
                    if (!evaluate_condition || returnValue) {
                        String resolvedCondition =
                                resolveConditionValues(condition.getCondition(), node, treeInstance);

                        try {
                            EvalHelper eval = new EvalHelper(resolvedCondition, (EvalContext) null);
                            returnValue = eval.eval();
                        } catch (Exception e) {
                            // An expression that cannot be evaluated counts as false, whereas a
                            // failure while resolving its values or the role throws.
                            e.printStackTrace();
                            returnValue = false;

                        }
                    }

                } catch (Exception e) {
                    throw new InventoryException(MessageFormat.format(MsgHandler.getString("1189", "Error evaluating Conditions: {0}"), //$NON-NLS-1$
                            e.getMessage()), e);
                }

            }
        }

        return returnValue;

    } // evalCondition

    /**
     * True only when Class.forName can load the class and its static supportExtendAttibute returns
     * true. A missing class or method, or a failed invocation, gives false.
     */
    private static boolean supportsExtendedAttributes(String className) {
        Class _class = null;
        Method method = null;
        boolean supportsExtAttr = false;
        try {
            _class = Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
        }
        // ignore this, if class not found will return false
        try {
            if (_class != null) {
                method = _class.getMethod("supportExtendAttibute");
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (method != null) {
            try {
                supportsExtAttr = (Boolean) method.invoke(null);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return supportsExtAttr;
    }

    // *** getValue *******************************************************//
    public static String getValue(String expression, Node node, TreeInstance treeInstance)
            throws InventoryException {
        // Resolves one expression to text, testing prefixes in order: @ runs a database query,
        // constant: returns the rest literally, parent_branch returns the parent's key, isFiltered
        // returns a comparison fragment and variable. reads a tree variable. Anything else is
        // branch or branch.attribute, looked up on this node or its ancestors. When no node
        // matches, the expression itself is returned.
        boolean isfiltered = treeInstance.isFiltered();
        String branch_name = expression, attr_name = ""; //$NON-NLS-1$
        String extAttrMethod = null;
        boolean external_attr = false;

        Connection conn = null;
        try {
            if (expression == null) {
                return null;
            } else if (expression.startsWith("@")) {//$NON-NLS-1$
                return getDatabaseValue(expression, node, treeInstance);
            } else if (expression.startsWith("constant:")) { // Return the constant value
                // constant:abc gives abc.
                return expression.substring("constant:".length());
            } else if (expression.equals("parent_branch")) {//$NON-NLS-1$
                return node.getParentNode().getPrimaryKey();
            } else if (expression.equalsIgnoreCase("isFiltered")) { // Return literal value
                // Produces text such as true" == "true. Once resolveConditionValues wraps it in
                // quotes it reads "true" == "true", so an isFiltered reference inside a condition
                // compares the flag with true.
                return isfiltered + "\" == \"true"; //$NON-NLS-1$
            } else if (expression.startsWith("variable.")) { // Allow filter: or session: prefixes as variables value
                // Filter-backed variables are resolved here, unlike in the SQL label path.
                return getVariableValue(treeInstance, expression, true);
            } else { // Tree structure
                // The split is at the first dot, so router.ip gives branch router and attribute
                // ip.
                if (expression.indexOf(".") > -1) {
                    branch_name = expression.substring(0, expression.indexOf("."));
                    attr_name = expression.substring(expression.indexOf(".") + 1);
                    external_attr = true;
                }
                //if parent_branch.attr_name, then navigate the parent node and invoke getter (params = null)
                if (expression.startsWith("parent_branch") && external_attr == true) {
                    // parent_branch.attr reads the attribute straight from the parent's bean. The
                    // getter name capitalises the first letter and lower-cases the rest, so
                    // ipAddress calls getIpaddress. If that method is missing and the class
                    // supports extended attributes, getExtendedAttribute is called with the
                    // attribute name instead.
                    Node parentNode = node.getParentNode();

                    String methodName =
                            "get" + attr_name.substring(0, 1).toUpperCase()
                                    + attr_name.substring(1).toLowerCase();
                    Class _class = null;
                    Method method = null;
                    String s = null;
                    try {
                        _class = Class.forName(parentNode.getClassName());
                    } catch (ClassNotFoundException cnfe) {
                        MessageFormat
                                .format(
                                        MsgHandler.getString("1748", "Unable to find the class {0}: {1}"), parentNode.getClassName(), cnfe.getMessage() != null ? cnfe.getMessage() : "null");//$NON-NLS-1$
                        throw new InventoryException(cnfe.getMessage(), cnfe);
                    }
                    try {
                        method = _class.getMethod(methodName, (Class[]) null);
                    } catch (NoSuchMethodException nsme) {
                        if (supportsExtendedAttributes(parentNode.getClassName())) {
                            extAttrMethod = "getExtendedAttribute";//$NON-NLS-1$
                            try {
                                method = _class.getMethod(extAttrMethod, String.class);
                            } catch (NoSuchMethodException e2) {
                                MessageFormat
                                        .format(
                                                MsgHandler.getString("1749", "Unable to find the methods {0} and {1} in class {2}: {3}"), methodName, extAttrMethod, parentNode.getClassName(), nsme.getMessage() != null ? nsme.getMessage() : "null");//$NON-NLS-1$
                                throw new InventoryException(nsme.getMessage(), nsme);
                            }
                        } else {
                            MessageFormat
                                    .format(
                                            MsgHandler.getString("1750", "Unable to find the method {0} in class {1}: {2}"), methodName, parentNode.getClassName(), nsme.getMessage() != null ? nsme.getMessage() : "null");//$NON-NLS-1$
                            throw new InventoryException(nsme.getMessage(), nsme);
                        }
                    } catch (SecurityException e) {
                        MessageFormat
                                .format(
                                        MsgHandler.getString("1751", "Security exception invoking method {0} in class {1}: {2}"), extAttrMethod != null ? extAttrMethod : methodName, parentNode.getClassName(), e.getMessage() != null ? e.getMessage() : "null");
                        throw new InventoryException(e.getMessage(), e);
                    } catch (Exception e) {
                        s = e.getMessage();
                        s = s != null ? s : "null"; //$NON-NLS-1$
                        throw new InventoryException(e.getMessage(), e);
                    }

                    try {
                        // extAttrMethod is set only by the fallback, so it selects between the
                        // no-argument getter and getExtendedAttribute(name). A null value is
                        // returned as null, anything else as its string form.
                        Object o =
                                (extAttrMethod == null) ? method
                                        .invoke(parentNode.getBean(), (Object[]) null) : method
                                        .invoke(parentNode.getBean(), attr_name);
                        return (o != null) ? "" + o : null; //$NON-NLS-1$
                    } catch (InvocationTargetException ite) {
                        MessageFormat.format(MsgHandler.getString("1556", "Cannot invoke the method {0} of the class {1}: {2}"), method, parentNode.getBean(),
                                ite.getTargetException());
                        // The exception thrown by the getter itself becomes the cause.
                        throw new InventoryException(ite.getTargetException().toString(), ite
                                .getTargetException());
                    } catch (IllegalAccessException iae) {
                        MessageFormat.format(MsgHandler.getString("1557", "Illegal access invoking the method {0} of the class {1}: {2}"), method, parentNode.getBean(),
                                iae.getMessage());
                        throw new InventoryException(iae.getMessage(), iae);
                    }
                }

                // Walks from this node up through its parents to the first node whose type or
                // branch name equals the branch part.
                Node node_aux = node, node_aux2 = null;
                Node level;
                Object o = null;
                String className = null;
                DataSource ds = treeInstance.getDataSource();

                while (node_aux != null) {
                    if (node_aux.getType().equals(branch_name)
                            || (node_aux.getBranchName().equals(branch_name))) {
                        level = node_aux;
                        if (external_attr) {
                            o = level.getBean();
                            className = level.getClassName();
                            int pointIndex = attr_name.indexOf(".");

                            // A dotted attribute whose first dot lies past index 1 is followed as
                            // a chain, each leading segment naming a related bean fetched by
                            // get<Segment>Bean(Connection). For example, manager.vp.eMail calls
                            // getManagerBean, then getVpBean on its result, and then reads eMail.
                            // A connection is taken from the tree's DataSource for the chain and
                            // closed afterwards.
                            if (pointIndex > 1) {
                                //if 2 or more levels => branch.manager.VP.eMail
                                try {
                                    conn = ds.getConnection();
                                    while (pointIndex > -1) {
                                        String newAttr = attr_name.substring(0, pointIndex);
                                        String methodName = null;
                                        try {
                                            methodName =
                                                    "get" + newAttr.substring(0, 1).toUpperCase()
                                                            + newAttr.substring(1, newAttr.length())
                                                                    + "Bean";
                                            // Here the segment keeps its case after the first
                                            // letter, unlike the final getter below.
                                            o =
                                                    Class
                                                            .forName(className)
                                                            .getMethod(methodName,
                                                                    new Class[] { Connection.class }).invoke(
                                                                    o, new Object[] { conn });
                                            className = o.getClass().getName();
                                            attr_name = attr_name.substring(pointIndex + 1);
                                            pointIndex = attr_name.indexOf(".");
                                        } catch (Exception e) {
                                            if (methodName != null) {
                                                MessageFormat
                                                        .format(
                                                                MsgHandler
                                                                        .getString("1558", "Error invoking getter method {0} : {1}"), methodName, e != null && e.getMessage() != null ? e.getMessage() : "null");//$NON-NLS-1$
                                            }
                                            e.printStackTrace();
                                            // A failing step stops the chain, leaving the last
                                            // bean reached and the remaining dotted attribute for
                                            // the final getter.
                                            break;
                                        }
                                    }
                                } finally {
                                    if (conn != null) {
                                        try {
                                            conn.close();
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            // The final getter capitalises the first letter and lower-cases the
                            // rest, so eMail calls getEmail.
                            String methodName =
                                    "get" + attr_name.substring(0, 1).toUpperCase()
                                            + attr_name.substring(1).toLowerCase();
                            Class _class = null;
                            Method method = null;
                            String s = null;
                            try {
                                _class = Class.forName(className);
                            } catch (ClassNotFoundException cnfe) {
                                MessageFormat
                                        .format(
                                                MsgHandler.getString("1748", "Unable to find the class {0}: {1}"), className, cnfe.getMessage() != null ? cnfe.getMessage() : "null");//$NON-NLS-1$
                                throw new InventoryException(cnfe.getMessage(), cnfe);
                            }
                            try {
                                method = _class.getMethod(methodName, (Class[]) null);
                            } catch (NoSuchMethodException nsme) {
                                // Same fallback as for parent_branch: getExtendedAttribute(name)
                                // when the class supports extended attributes, otherwise an
                                // exception.
                                if (supportsExtendedAttributes(className)) {
                                    extAttrMethod = "getExtendedAttribute";//$NON-NLS-1$
                                    try {
                                        method = _class.getMethod(extAttrMethod, String.class);
                                    } catch (NoSuchMethodException e2) {
                                        MessageFormat
                                                .format(
                                                        MsgHandler.getString("1749", "Unable to find the methods {0} and {1} in class {2}: {3}"), methodName, extAttrMethod, className, nsme.getMessage() != null ? nsme.getMessage() : "null");//$NON-NLS-1$
                                        throw new InventoryException(nsme.getMessage(), nsme);
                                    }

                                } else {
                                    MessageFormat
                                            .format(
                                                    MsgHandler.getString("1750", "Unable to find the method {0} in class {1}: {2}"), methodName, className, nsme.getMessage() != null ? nsme.getMessage() : "null");//$NON-NLS-1$
                                    throw new InventoryException(nsme.getMessage(), nsme);
                                }
                            } catch (SecurityException e) {
                                MessageFormat.format(MsgHandler.getString("1751", "Security exception invoking method {0} in class {1}: {2}"), methodName, className, e.getMessage() != null ? e.getMessage() : "null");
                                throw new InventoryException(e.getMessage(), e);
                            } catch (Exception e) {
                                s = e.getMessage();
                                s = s != null ? s : "null"; //$NON-NLS-1$
                                throw new InventoryException(e.getMessage(), e);
                            }

                            try {
                                o =
                                        (extAttrMethod == null) ? method.invoke(o, (Object[]) null)
                                                : method.invoke(o, attr_name);
                            } catch (InvocationTargetException ite) {
                                MessageFormat.format(MsgHandler.getString("1556", "Cannot invoke the method {0} of the class {1}: {2}"), method, o, ite
                                        .getTargetException());
                                throw new InventoryException(ite.getTargetException().toString(), ite);
                            } catch (IllegalAccessException iae) {
                                MessageFormat.format(MsgHandler.getString("1557", "Illegal access invoking the method {0} of the class {1}: {2}"), method, o, iae
                                        .getMessage());
                                throw new InventoryException(iae.getMessage(), iae);
                            }
                            // Dates are formatted with the default SimpleDateFormat pattern and
                            // spaces are replaced by %20; other values use their string form.
                            if (o == null) {
                                return null;
                            } else if (o instanceof Date) {
                                return ((new SimpleDateFormat()).format((Date) o)).replace(" ", "%20"); //$NON-NLS-1$
                            } else {
                                return "" + o; //$NON-NLS-1$
                            }
                        } else {
                            // A bare branch name resolves to the primary key of the nearest
                            // matching node.
                            return level.getPrimaryKey();
                        }
                    } else {
                        // Move to the parent, stopping at a node that is its own parent
                        node_aux2 = node_aux.getParentNode();
                        // The walk ends at the root or at a node that is its own parent, which
                        // would otherwise loop forever.
                        if (node_aux2 == null || node_aux2.equals(node_aux)) {
                            node_aux = null;
                        } else {
                            node_aux = node_aux2;
                        }
                    }
                }

                // With no matching node the expression is returned unchanged, so plain words in
                // labels or parameters pass through as text.
                return expression;
            }
        } catch (Exception e) {
            // Any failure is wrapped with the original exception as cause.
            String cause = MessageFormat.format(MsgHandler.getString("1182", "Exception in getParameterValue: {0}"), e.getMessage()); //$NON-NLS-1$
            throw new InventoryException(cause, e);
        }

    } // getValue

    public static String getDatabaseValue(String param, Node node, TreeInstance ti)
            throws InventoryException {

        String returnValue = null;
        int k1 = 0;
        Connection conn = null;
        StringBuffer paramnameBuffer = new StringBuffer();
        StringTokenizer strTok = null;
        int parseparams = 0;

        DataSource ds = ti.getDataSource();
        PreparedStatement st = null;
        ResultSet rs = null;

        try {
            if (param != null) {
                k1 = param.indexOf("@");//$NON-NLS-1$
            }
            // Only a @ at position 0 triggers a query; otherwise nothing runs and null is
            // returned.
            if (k1 == 0) {
                param = param.substring(1); //Throw away first '@'
                String queryString = param.substring(0, param.indexOf("@"));//$NON-NLS-1$

                // Returning the delimiters as tokens lets each ? toggle between literal SQL and a
                // parameter name.
                strTok = new StringTokenizer(queryString, "?", true);//$NON-NLS-1$
                List paramValues = new ArrayList();
                String stToken;
                while (strTok.hasMoreElements()) {
                    stToken = strTok.nextToken();
                    if ("?".equals(stToken)) {
                        parseparams = parseparams == 0 ? 1 : 0;
                    } else {
                        if (parseparams != 0) {
                            // Each parameter name becomes a single ? placeholder, and its value is
                            // resolved now, in order of appearance.
                            paramnameBuffer.append("?"); //	$NON-NLS-1$
                            String parameterName = stToken.trim();
                            paramValues.add(getValue(parameterName, node, ti));
                        } else {
                            paramnameBuffer.append(stToken);
                        }
                    }
                    stToken = null;
                }
                String query = paramnameBuffer.toString();

                try {
                    conn = ds.getConnection();
                    st = conn.prepareStatement(query);
                    int i = 1;
                    // Values are bound in the same order, starting at index 1 as JDBC numbering
                    // requires.
                    for (Object value : paramValues) {
                        st.setString(i++, (String) value);
                    }

                    rs = st.executeQuery();

                    // Only the first row is read; any further rows are ignored.
                    if (rs.next()) {
                        returnValue = rs.getString(1);
                    } else {
                        returnValue = null;
                    }

                } catch (SQLException e) {
                    String cause =
                            MessageFormat.format(MsgHandler.getString("1614", "Error getting database value for query \"{0}\": {1}"), query, e.getMessage());//$NON-NLS-1$
                    throw new InventoryException(cause, e);
                } finally {
                    // The result set, statement and connection are closed in reverse order of
                    // opening, whether or not the query succeeded; close errors are only printed.
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (st != null) {
                        try {
                            st.close();
                        } catch (SQLException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        try {
                            conn.close();
                        } catch (SQLException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Every failure, including a missing closing @, is logged and wrapped.
            String cause = MessageFormat.format(MsgHandler.getString("1561", "Exception getting Database parameter. Exception: {0}"), e.getMessage()); //$NON-NLS-1$
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        }

        return returnValue;

    }

    /**
     * Prepares a condition string for EvalHelper in two passes. First, each @...@ segment is
     * replaced by constant: followed by its query result. The text is then tokenized: tokens of
     * type 2 are resolved with getValue and wrapped in double quotes, a null or failing one
     * becomes constant:, and every other token is rewritten from its subtype with a space on each
     * side.
     */
    public static String resolveConditionValues(String cond, Node node, TreeInstance treeInstance)
            throws InventoryException {

        StringBuffer returnValue = new StringBuffer();
        Tokenizer tokenizer = null;
        boolean parseparams = false;
        String returnCond = cond;
        String subToken = null;
        String value;
        StringBuffer tempReturnValue = new StringBuffer();

        try {
            if (cond != null && cond.indexOf("@") > -1) {//$NON-NLS-1$
                StringTokenizer strTok = new StringTokenizer(returnCond, "@", true);//$NON-NLS-1$ 
                while (strTok.hasMoreElements()) {
                    subToken = strTok.nextToken();
                    if ("@".equals(subToken)) {//$NON-NLS-1$
                        // Each @ toggles between copied text and query text, so segments alternate
                        // between the two.
                        parseparams = parseparams == false ? true : false;
                    } else {
                        if (parseparams) {
                            // The segment is wrapped back in @ so that getValue routes it to
                            // getDatabaseValue.
                            returnValue.append("constant:"
                                    + getValue("@" + subToken.trim() + "@", node, treeInstance));//$NON-NLS-1$
                        } else {
                            returnValue.append(subToken);
                        }
                    }
                    subToken = null;
                }
                returnCond = returnValue.toString();
            }

            // The tokenizer pass runs on every condition, with or without @ segments.
            tokenizer = new Tokenizer(returnCond);
            while (tokenizer.hasMoreTokens()) {
                Token t = tokenizer.nextToken();
                if (t.type == 2) {
                    try {
                        value = getValue(t.value.trim(), node, treeInstance);
                    } catch (Exception e) {
                        // A value that cannot be resolved is treated as a constant
                        value = null;
                    }
                    if (value != null) {
                        // Quoting makes the value a string literal for EvalHelper. For an
                        // isFiltered token, getValue returns false" == "true, which becomes
                        // "false" == "true".
                        value = "\"" + value + "\"";//$NON-NLS-1$
                    } else {
                        value = "constant:";
                    }
                } else {
                    // Other tokens are regenerated from their subtype, so the original spacing is
                    // not preserved.
                    value = (" " + t._toSubtype(t.subtype) + " ");//$NON-NLS-1$
                }
                tempReturnValue.append(value);
            }
            returnCond = tempReturnValue.toString();
        } catch (Exception e) {
            // Errors are logged together with the original condition text.
            String cause = MessageFormat.format(MsgHandler.getString("1184", "Error replacing branch values: {0}. Condition: {1}"), e.getMessage(), cond); //$NON-NLS-1$
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        }

        return returnCond;
    }

    /**
     * Reads a Date from a bean getter whose name ends in _as_date. For branch.field, the node is
     * the parent for parent_branch and otherwise the nearest matching node up the chain, and
     * Nomenclator's getter for field plus _as_date is called. For a bare branch name or
     * parent_branch, the class's static getPrimaryKeyName supplies the field instead.
     */
    public static Date getValueAsDate(String expression, Node node) throws InventoryException {

        String branch_name = null, attr_name = null;
        Node node_aux = null, level = null;
        Date o = null;

        // A bare parent_branch, or an expression with no dot, takes the primary-key route below.
        if (!expression.equals("parent_branch") && expression.indexOf(".") != -1) { //$NON-NLS-1$
            // A dot at the very start or end is rejected as a wrong format.
            if (expression.indexOf(".") > 0
                    && expression.indexOf(".") < expression.length() - 1) {
                branch_name = expression.substring(0, expression.indexOf("."));
                attr_name = expression.substring(expression.indexOf(".") + 1);

                if (branch_name.equals("parent_branch")) { //$NON-NLS-1$
                    level = node.getParentNode();
                } else {
                    node_aux = node;
                    while (node_aux != null) {
                        // This walk stops at the first, nearest match.
                        if (node_aux.getType().equals(branch_name) || node_aux.getBranchName().equals(branch_name)) {
                            level = node_aux;
                            break;
                        }
                        node_aux = node_aux.getParentNode();
                    }
                }

                // No matching node is an error rather than a null date.
                if (level == null) {
                    String cause = MessageFormat.format(MsgHandler.getString("1565", "The Branch Name: {0} cannot  found."), branch_name); //$NON-NLS-1$
                    InventoryTreeServlet.logError(cause);
                    throw new InventoryException(cause, null);
                }

                try {
                    // Any failure, including a result that is not a Date, is reported as the key
                    // value not being a Date type.
                    o = (Date) Class.forName(level.getClassName()).getMethod(
                            Nomenclator.getGetterMethod(attr_name) + "_as_date",
                            (Class[]) null).invoke(level.getBean(), (Object[]) null);
                } catch (Exception e) {
                    String cause = MessageFormat.format(MsgHandler.getString("1191", "The Key Value {0} should be a Date type."), expression); //$NON-NLS-1$
                    InventoryTreeServlet.logError(cause);
                    throw new InventoryException(cause, null);
                }

            } else {
                String cause = MessageFormat.format(MsgHandler.getString("1615", "Wrong format: {0} - it should be branch_name.field_name"), expression); //$NON-NLS-1$
                InventoryTreeServlet.logError(cause);
                throw new InventoryException(cause, null);
            }
        } else {

            if (expression.equals("parent_branch")) { //$NON-NLS-1$
                level = node.getParentNode();
            } else if (expression.indexOf(".") == -1) {
                // This walk has no break, so the last match, the one highest up the chain, is
                // used. If both the node and its grandparent are named router, the grandparent is
                // chosen.
                node_aux = node;
                while (node_aux != null) {
                    if (node_aux.getType().equals(expression) || node_aux.getBranchName().equals(expression)) {
                        level = node_aux;
                    }
                    node_aux = node_aux.getParentNode();
                }
            }

            if (level != null) {
                try {
                    Class _class = Class.forName(level.getClassName());
                    // getPrimaryKeyName is static, so it is invoked without a bean.
                    String pk = (String) _class.getMethod("getPrimaryKeyName", (Class[]) null).invoke(null, //$NON-NLS-1$
                            (Object[]) null);
                    o =
                            (Date) _class.getMethod(Nomenclator.getGetterMethod(pk)
                                    + "_as_date", (Class[]) null).invoke(level.getBean(),
                                    (Object[]) null);

                } catch (Exception e) {
                    String cause = MessageFormat.format(MsgHandler.getString("1191", "The Key Value {0} should be a Date type."), expression); //$NON-NLS-1$
                    InventoryTreeServlet.logError(cause);
                    throw new InventoryException(cause, null);
                }
            } else {
                String cause = MessageFormat.format(MsgHandler.getString("1564", "The Branch Name: {0} cannot be found."), expression); //$NON-NLS-1$
                InventoryTreeServlet.logError(cause);
                throw new InventoryException(cause, null);
            }
        }

        return o;
    }

    /**
     * Finds the table alias for a bean property. Starting at the branch's class, loaded through
     * the Branch object's class loader, it climbs superclasses to the one declaring the property.
     * From there it climbs to the first class declaring TABLE_ALIAS and reads that static field.
     * Returns null if the property or alias is not found or any lookup fails.
     */
    public static String getBeanAlias(Branch branch, String propertyName) {
        Field field = null;
        String alias = null;
        Class beanClass = null;

        String className = branch.getClassName();
        ClassLoader cl = branch.getClass().getClassLoader();
        try {
            beanClass = cl.loadClass(className);

            while (beanClass != null) {
                try {
                    field = beanClass.getDeclaredField(propertyName);
                } catch (NoSuchFieldException e) {
                    field = null;
                }

                // The assignment inside the condition moves to the superclass. The loop ends when
                // the field is found or the hierarchy runs out, leaving beanClass null.
                if (field != null || (beanClass = beanClass.getSuperclass()) == null) {
                    break;
                }
            }

            // beanClass is still the declaring class here, so the alias search starts there and
            // not at the branch class.
            if (field != null && beanClass != null) {
                field = null;
                // look for alias in this class or any of its parents
                while (beanClass != null) {
                    try {
                        field = beanClass.getDeclaredField("TABLE_ALIAS");//$NON-NLS-1$
                    } catch (NoSuchFieldException e) {
                        field = null;
                    }

                    if (field != null || (beanClass = beanClass.getSuperclass()) == null) {
                        break;
                    }
                }

                if (field != null) {
                    // Static field, read with a null target; it must hold a String.
                    alias = (String) field.get(null);
                }
            }
        } catch (ClassNotFoundException e) {
            // Errors are logged and give null instead of throwing, so getLabelValueSQL falls back
            // to an unqualified column name.
            InventoryTreeServlet.logError(MessageFormat.format(MsgHandler.getString("1616", "Unable to get class name {0} - check branch {1}: {2}"), className,
                    branch.getBranchName(), e.getMessage()));
            alias = null;
        } catch (SecurityException e) {
            InventoryTreeServlet.logError(MessageFormat.format(MsgHandler.getString("1646", "Unable to get field {0} from bean {1} due to security reasons - check branch {2}: {3}"), "TABLE_ALIAS",
                    className, branch.getBranchName(), e.getMessage()));
            alias = null;
        } catch (IllegalArgumentException e) {
            InventoryTreeServlet.logError(MessageFormat.format(MsgHandler.getString("1647", "Unable to get field {0} from bean {1} - check branch {2}: {3}"), "TABLE_ALIAS",
                    className, branch.getBranchName(), e.getMessage()));
            alias = null;
        } catch (IllegalAccessException e) {
            InventoryTreeServlet.logError(MessageFormat.format(MsgHandler.getString("1647", "Unable to get field {0} from bean {1} - check branch {2}: {3}"), "TABLE_ALIAS",
                    className, branch.getBranchName(), e.getMessage()));
            alias = null;
        }
        return alias;
    }

    /**
     * Reads the key field names from the static getPrimaryKeyFieldsNamesStatic, which must return
     * a Vector, and copies them into an array in order. Every reflection failure is logged and
     * rethrown.
     */
    public static String[] getBeanPrimaryKeyFields(Branch branch) throws InventoryException {
        Method method = null;
        Vector tempVector = null;
        String[] returnValue = null;

        String className = branch.getClassName();
        ClassLoader cl = branch.getClass().getClassLoader();
        try {
            Class beanClass = cl.loadClass(className);

            method = beanClass.getMethod("getPrimaryKeyFieldsNamesStatic", (Class[]) null);
            tempVector = (Vector) method.invoke((Object) null, (Object[]) null);
            returnValue = new String[tempVector.size()];
            tempVector.copyInto(returnValue);

        } catch (ClassNotFoundException e) {
            String cause =
                    MessageFormat.format(MsgHandler.getString("1616", "Unable to get class name {0} - check branch {1}: {2}"), className, branch.getBranchName(), e
                            .getMessage());
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        } catch (SecurityException e) {
            String cause =
                    MessageFormat.format(MsgHandler.getString("1617", "Unable to get primary key fields from bean {0} due to security reasons - check branch {1}: {2}"), className, branch.getBranchName(), e
                            .getMessage());
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        } catch (NoSuchMethodException e) {
            String cause =
                    MessageFormat.format(MsgHandler.getString("1618", "Unable to get the method {0} from bean {1} - check branch {2}: {3}"), "getPrimaryKeyFieldsNamesStatic",
                            className, branch.getBranchName(), e.getMessage());
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        } catch (IllegalArgumentException e) {
            String cause =
                    MessageFormat.format(MsgHandler.getString("1619", "Unable to invoke the method {0} from bean {1} - check branch {2}: {3}"), "getPrimaryKeyFieldsNamesStatic",
                            className, branch.getBranchName(), e.getMessage());
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        } catch (IllegalAccessException e) {
            String cause =
                    MessageFormat.format(MsgHandler.getString("1619", "Unable to invoke the method {0} from bean {1} - check branch {2}: {3}"), "getPrimaryKeyFieldsNamesStatic",
                            className, branch.getBranchName(), e.getMessage());
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        } catch (InvocationTargetException e) {
            String cause =
                    MessageFormat.format(MsgHandler.getString("1619", "Unable to invoke the method {0} from bean {1} - check branch {2}: {3}"), "getPrimaryKeyFieldsNamesStatic",
                            className, branch.getBranchName(), e.getMessage());
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        }

        return returnValue;

    }

    /**
     * Names of the bean's fields come from the static getFieldNames. A null result is passed on,
     * and the callers in this class treat it as an error.
     */
    public static String[] getBeanFields(Branch branch) throws InventoryException {
        Method method = null;
        String[] returnValue = null;

        String className = branch.getClassName();
        ClassLoader cl = branch.getClass().getClassLoader();
        try {
            Class beanClass = cl.loadClass(className);
            method = beanClass.getMethod("getFieldNames", (Class[]) null);
            returnValue = (String[]) method.invoke(null, (Object[]) null);
        } catch (ClassNotFoundException e) {
            String cause =
                    MessageFormat.format(MsgHandler.getString("1616", "Unable to get class name {0} - check branch {1}: {2}"), className, branch.getBranchName(), e
                            .getMessage());
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        } catch (SecurityException e) {
            String cause =
                    MessageFormat.format(MsgHandler.getString("1620", "Unable to get field names from bean {0} due to security reasons - check branch {1}: {2}"), className, branch.getBranchName(), e
                            .getMessage());
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        } catch (NoSuchMethodException e) {
            String cause =
                    MessageFormat.format(MsgHandler.getString("1618", "Unable to get the method {0} from bean {1} - check branch {2}: {3}"), "getFieldNames", className, branch
                            .getBranchName(), e.getMessage());
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        } catch (IllegalArgumentException e) {
            String cause =
                    MessageFormat.format(MsgHandler.getString("1619", "Unable to invoke the method {0} from bean {1} - check branch {2}: {3}"), "getFieldNames", className, branch
                            .getBranchName(), e.getMessage());
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        } catch (IllegalAccessException e) {
            String cause =
                    MessageFormat.format(MsgHandler.getString("1619", "Unable to invoke the method {0} from bean {1} - check branch {2}: {3}"), "getFieldNames", className, branch
                            .getBranchName(), e.getMessage());
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        } catch (InvocationTargetException e) {
            String cause =
                    MessageFormat.format(MsgHandler.getString("1619", "Unable to invoke the method {0} from bean {1} - check branch {2}: {3}"), "getFieldNames", className, branch
                            .getBranchName(), e.getMessage());
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        }

        return returnValue;
    }

    /**
     * Column name for a bean attribute comes from the static getSQLColumn(String); failures are
     * logged and rethrown.
     */
    public static String getBeanFieldColumnName(Branch branch, String attr) throws InventoryException {
        Method method = null;
        String returnValue = null;

        String className = branch.getClassName();
        ClassLoader cl = branch.getClass().getClassLoader();
        try {
            Class beanClass = cl.loadClass(className);
            method = beanClass.getMethod("getSQLColumn", new Class[] { String.class });

            returnValue = (String) method.invoke(null, attr);
        } catch (ClassNotFoundException e) {
            String cause =
                    MessageFormat.format(MsgHandler.getString("1616", "Unable to get class name {0} - check branch {1}: {2}"), className, branch.getBranchName(), e
                            .getMessage());
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        } catch (SecurityException e) {
            String cause =
                    MessageFormat.format(MsgHandler.getString("1620", "Unable to get field names from bean {0} due to security reasons - check branch {1}: {2}"), className, branch.getBranchName(), e
                            .getMessage());
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        } catch (NoSuchMethodException e) {
            String cause =
                    MessageFormat.format(MsgHandler.getString("1618", "Unable to get the method {0} from bean {1} - check branch {2}: {3}"), "getSQLColumn", className, branch
                            .getBranchName(), e.getMessage());
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        } catch (IllegalArgumentException e) {
            String cause =
                    MessageFormat.format(MsgHandler.getString("1619", "Unable to invoke the method {0} from bean {1} - check branch {2}: {3}"), "getSQLColumn", className, branch
                            .getBranchName(), e.getMessage());
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        } catch (IllegalAccessException e) {
            String cause =
                    MessageFormat.format(MsgHandler.getString("1619", "Unable to invoke the method {0} from bean {1} - check branch {2}: {3}"), "getSQLColumn", className, branch
                            .getBranchName(), e.getMessage());
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        } catch (InvocationTargetException e) {
            String cause =
                    MessageFormat.format(MsgHandler.getString("1619", "Unable to invoke the method {0} from bean {1} - check branch {2}: {3}"), "getSQLColumn", className, branch
                            .getBranchName(), e.getMessage());
            InventoryTreeServlet.logError(cause);
            throw new InventoryException(cause, e);
        }

        return returnValue;

    }

    /**
     * Joins the lower-cased key field names with the SQL concatenation operator, so ID and Region
     * give id||region. An empty key list gives null.
     */
    public static String getConcatenatedBeanPrimaryKeyFields(Branch branch) throws InventoryException {
        String returnValue = null;
        String[] primaryKeyFields = getBeanPrimaryKeyFields(branch);

        if (primaryKeyFields != null) {
            for (int i = 0; i < primaryKeyFields.length; i++) {
                returnValue =
                        (returnValue == null) ? primaryKeyFields[i].toLowerCase() : returnValue + STRING_CONCAT_SQL
                                + primaryKeyFields[i].toLowerCase();
            }
        }

        return returnValue;
    }

    /**
     * Calls the Nomenclator getter for attr on the node's bean and returns the raw value, which
     * may be null. The class comes from Class.forName. Lookup and invocation failures are logged
     * and rethrown, with the getter's own exception as the cause.
     */
    public static Object getBeanFieldValue(Node branch, String attr) throws InventoryException {
        Object returnValue = null;
        Method method = null;

        String methodName = Nomenclator.getGetterMethod(attr);

        String className = branch.getClassName();
        try {
            Class beanClass = Class.forName(className);
            method = beanClass.getMethod(methodName, (Class[]) null);
        } catch (ClassNotFoundException e) {
            InventoryTreeServlet.logError(MessageFormat.format(MsgHandler.getString("1621", "Unable to find class {0}: {1}"), className, e
                    .getMessage()));
            throw new InventoryException(e.getMessage(), e);
        } catch (SecurityException e) {
            InventoryTreeServlet.logError(MessageFormat.format(MsgHandler.getString("1622", "Unable to find class {0} and/or method {1} due to security reaons: {2}"), className,
                    methodName, e.getMessage()));
            throw new InventoryException(e.getMessage(), e);
        } catch (NoSuchMethodException e) {
            InventoryTreeServlet.logError(MessageFormat.format(MsgHandler.getString("1623", "Unable to find method {0} in class {1}: {2}"), methodName,
                    className, e.getMessage()));
            throw new InventoryException(e.getMessage(), e);
        }

        try {
            returnValue = method.invoke(branch.getBean(), (Object[]) null);
        } catch (InvocationTargetException e) {
            InventoryTreeServlet.logError(MessageFormat.format(MsgHandler.getString("1569", "Unable to invoke method {0} of class {1}: {2}"), methodName,
                    branch.getBean(), e.getTargetException()));
            throw new InventoryException(e.getTargetException().toString(), e.getTargetException());
        } catch (IllegalAccessException e) {
            InventoryTreeServlet.logError(MessageFormat.format(MsgHandler.getString("1570", "Illegal access invoking method {0} of class {1}: {2}"), methodName,
                    branch.getBean(), e.getMessage()));
            throw new InventoryException(e.getMessage(), e);
        }

        return returnValue;
    }

    /**
     * Builds the node that represents a branch definition rather than a bean. Its label is the
     * definition name in the definition bundle, neither bold nor italic; its image is the
     * descriptor's last image; its key is the branch name; and its operations come from
     * resolveDefOperations. No conditions are evaluated here, and the resolved values are set
     * directly.
     */
    public static Node resolveDefNode(DefNode descriptor, int position, Node parentNode,
            TreeInstance treeInstance) throws InventoryException {
        Node returnValue = null;

        ShowField defNodeShowField =
                new ShowField(null, descriptor.getBundle(), new String[] { descriptor.getDefName() },
                        new Boolean[] { Boolean.FALSE }, new Boolean[] { Boolean.FALSE }, new String[] { null },
                        new String[] { descriptor.getBundleDefName() }, descriptor.getParentBundles());

        ShowField defNodeShowFields[] = new ShowField[] { defNodeShowField };

        Operation defNodeOperations[] = resolveDefOperations(descriptor, treeInstance);

        Image defNodeImage[];
        if (descriptor.getImages() != null) {
            int numImages = descriptor.getImages().length;
            // The last image is taken without checking its conditions.
            defNodeImage = new Image[] { descriptor.getImages()[numImages - 1] };
        } else {
            // A one-element array holding null, so the resolved image below can still be read from
            // index 0.
            defNodeImage = new Image[] { null };
        }

        // Unlike resolveNode, the node receives the child branch ids but no bean and no fonts. Its
        // id comes from the same counter.
        returnValue =
                new Node(null, null, counter++ + "", null, descriptor.getDefinedSearch(), descriptor
                        .getAdvancedSearch(), descriptor.getExpandOnLoad(), descriptor.getBranchType(),
                        descriptor.getDescription(), descriptor.getChildren(), null, defNodeOperations,
                        defNodeImage, descriptor.getReservedImage(), descriptor.getClassName(),
                        defNodeShowFields, position, 0, false, descriptor.getFindByMethods(), descriptor
                                .getBranchName(), descriptor.getType(), descriptor.getBranchName(), false, false,
                        null, null, descriptor.getConditions(), null, parentNode, null, descriptor
                                .getParentFindByMethod());

        returnValue.setResolvedShowField(defNodeShowField);
        returnValue.setResolvedImage(defNodeImage[0]);
        returnValue.setResolvedOperations(defNodeOperations);

        return returnValue;
    }

    /**
     * Returns an SQL expression that computes the label of rows in this branch, or null when the
     * label cannot be derived in SQL. That is the case with no branch, any conditions, more than
     * one show field, a part that cannot be translated, or no parts at all. Without show fields
     * the label is the concatenated primary key columns.
     */
    public static String getLabelSQL(TreeInstance instance, DefNode branch, Node node)
            throws InventoryException {
        StringBuffer sqlLabel = new StringBuffer();

        if (branch == null) {
            return null;
        }
        if (branch.getConditions() != null) {
            return null;
        }

        ShowField[] showField = branch.getShowFields();

        if (showField == null) {
            return TreeInstanceUtils.getConcatenatedBeanPrimaryKeyFields(branch);
        } else {
            if (showField.length != 1) {
                return null;
            } else {
                showField = branch.getShowFields();
                ShowField sf = showField[0];

                if (sf.getShowFieldsCount() > 0) {
                    for (int i = 0; i < sf.getShowFieldsCount(); i++) {
                        String sqlTemp = getLabelValueSQL(instance, branch, node, sf.getText(i));

                        if (sqlTemp == null) {
                            return null;
                        } else {
                            // Parts are separated by a quoted space. Parts constant:Port and
                            // $name$ give 'Port'||' '||t.<column of name> when the bean's alias is
                            // t.
                            if (sqlLabel.length() > 0) {
                                sqlLabel.append(STRING_CONCAT_SQL).append(getAsSQLString(" ")).append(
                                        STRING_CONCAT_SQL);
                            }
                            sqlLabel.append(sqlTemp);
                        }
                    }
                }
            }
        }

        // sqlLabel is never null, and an empty buffer yields null.
        return (sqlLabel != null && sqlLabel.length() > 0) ? sqlLabel.toString() : null;

    }

    /**
     * Quotes a value as an SQL string literal, doubling any embedded quote, so it's becomes
     * 'it''s'. Null stays null.
     */
    private static String getAsSQLString(String constant) {
        return (constant == null) ? null : STRING_DELIMITER_SQL
                + constant.replace(STRING_DELIMITER_SQL, STRING_DELIMITER_SQL + STRING_DELIMITER_SQL)
                + STRING_DELIMITER_SQL;
    }

    /**
     * Translates one show field part into SQL, or returns null when that is not possible.
     * Constants become quoted literals, while parts with a space, database queries and isFiltered
     * cannot be translated. A $field$ part becomes the matching column and variable. parts become
     * quoted literals. Other parts are read from ancestor nodes as literals or map to this
     * branch's columns, and anything left over is quoted as a literal.
     */
    private static String getLabelValueSQL(TreeInstance instance, DefNode branch, Node node, String param)
            throws InventoryException {
        String paramValue = null;

        if (param != null && branch != null) {
            if (param.startsWith("constant:")) { // It's a constant => No SQL has to be done
                return getAsSQLString(param.substring("constant:".length()));
            } else if (param.indexOf(' ') >= 0) { // Concatenation => Not valid
                // to calculate an SQL
                // query because it's not
                // easily deducible
                return null;
            } else if (param.startsWith("@")) { //$NON-NLS-1$
                return null;
            } else if (param.equalsIgnoreCase("isFiltered")) { // Return literal value
                return null;
            } else if (param.equals("parent_branch") && node != null) { //$NON-NLS-1$
                // Here node plays the parent of the labelled rows, so its own key is used.
                return getAsSQLString(node.getPrimaryKey());
            } else { // 1. param is a bean field
                if (param.indexOf("$") >= 0) { // param is referencing to one of the fields of bean
                    int k1 = param.indexOf("$"); //$NON-NLS-1$
                    int k2 = param.lastIndexOf("$"); //$NON-NLS-1$
                    // The part must be exactly $...$; any text before the first $ or after the
                    // last $ rules it out.
                    if (k1 > 0 || k2 < param.length() - 1) { // There should not be nothing before $ or after $
                        // Not valid format
                        return null;
                    } else {
                        String[] beanFieldNames = getBeanFields(branch);

                        if (beanFieldNames == null) {
                            String cause =
                                    MessageFormat.format(MsgHandler.getString("1625", "No fields obtained from bean {0} - check branch {1}"), branch.getClassName(),
                                            branch.getBranchName());
                            InventoryTreeServlet.logError(cause);
                            throw new InventoryException(cause);
                        }

                        int i = 0;
                        boolean found = false;

                        // Get first matching bean field
                        while (i < beanFieldNames.length && !found) {
                            // The first bean field whose name appears anywhere in the part,
                            // ignoring case, is used. For $name$ with fields ID and NAME, ID does
                            // not match and NAME does, giving the column for NAME, prefixed by the
                            // table alias and a dot when one exists.
                            if (param.toLowerCase().indexOf(beanFieldNames[i].toLowerCase()) >= 0) {
                                String beanAlias = TreeInstanceUtils.getBeanAlias(branch, beanFieldNames[i]);
                                String concatenatedAlias =
                                        (beanAlias == null) ? "" : beanAlias
                                                + ".";
                                paramValue =
                                        concatenatedAlias
                                                + TreeInstanceUtils.getBeanFieldColumnName(branch,
                                                        beanFieldNames[i]);
                                found = true;
                            }
                            i++;
                        }

                        // When no field matched, the concatenated primary key columns are used.
                        if (paramValue == null) {
                            paramValue = TreeInstanceUtils.getConcatenatedBeanPrimaryKeyFields(branch);
                        }
                    }
                } else if (param.startsWith("variable.")) {
                    // Filter variables are not resolved here, and an undefined or null variable
                    // gives null.
                    return getAsSQLString(getVariableValue(instance, param, false));
                } else { // 2. param is not a bean field
                    String branch_name = param, attr_name = ""; //$NON-NLS-1$
                    Object o = null;
                    boolean external_attr = false;
                    if (param.indexOf(".") >= 0) {
                        branch_name = param.substring(0, param.indexOf("."));
                        attr_name = param.substring(param.indexOf(".") + 1);
                        external_attr = true;
                    }

                    if (branch_name.equalsIgnoreCase("parent_branch") && external_attr == true) { //$NON-NLS-1$
                        // node is the parent of the rows being labelled, so the value is read
                        // from it, and is returned as a quoted SQL literal.
                        o = getBeanFieldValue(node, attr_name);

                        if (o == null) {
                            return null;
                        } else {
                            return getAsSQLString("" + o); //$NON-NLS-1$
                        }
                    }

                    // A part equal to the branch's type means the branch's own key, though the
                    // walk below can still return an ancestor's key instead.
                    if (branch.getType().equals(param)) { // 2a. branch is requiring the label of itself
                        paramValue = TreeInstanceUtils.getConcatenatedBeanPrimaryKeyFields(branch);
                    }

                    // 2b. branch is requiring the primary key of another branch
                    Node node_aux = node;
                    // Walks from the given node upward. The nearest node matching the branch part
                    // supplies a quoted key, or for branch.attr a quoted attribute value.
                    while (node_aux != null) {
                        if (node_aux.getType().equals(branch_name)
                                || (node_aux.getBranchName().equals(branch_name))) {
                            if (!external_attr) {
                                return getAsSQLString(node_aux.getPrimaryKey());
                            } else {
                                o = node_aux.getBean();
                                String className = node_aux.getClassName();
                                String beanName;
                                // for attr_name modifies attr_name
                                while (attr_name.indexOf(".") > -1) {
                                    // Each leading segment of a dotted attribute is a related bean
                                    // fetched with a no-argument get<Segment>Bean, with the rest
                                    // of the segment lower-cased. Unlike getValue, no connection
                                    // is passed and a failure aborts with an exception.
                                    String newAttr = attr_name.substring(0, attr_name.indexOf("."));
                                    beanName = null;
                                    try {
                                        beanName =
                                                "get"
                                                        + newAttr.substring(0, 1).toUpperCase()
                                                        + newAttr.substring(1, newAttr.length())
                                                                .toLowerCase()
                                                        + "Bean";
                                        o =
                                                Class.forName(className).getMethod(beanName,
                                                        (Class[]) null).invoke(o, (Object[]) null);
                                        className = o.getClass().getName();
                                        attr_name = attr_name.substring(attr_name.indexOf(".") + 1);
                                    } catch (Exception e) {
                                        if (beanName != null) {
                                            InventoryTreeServlet
                                                    .logError(MessageFormat
                                                            .format(
                                                                    MsgHandler.getString("1558", "Error invoking getter method {0} : {1}"), beanName, e != null && e.getMessage() != null ? e.getMessage() : "null"));//$NON-NLS-1$
                                        } else {
                                            InventoryTreeServlet
                                                    .logError(MessageFormat
                                                            .format(
                                                                    MsgHandler.getString("1559", "Error composing name of getter method for {0} : {1}"), attr_name, e != null && e.getMessage() != null ? e.getMessage() : "null"));//$NON-NLS-1$
                                        }
                                        throw new InventoryException(e.getMessage(), e);
                                    }
                                }
                                // The final attribute's getter name comes from Nomenclator.
                                String methodName = Nomenclator.getGetterMethod(attr_name);
                                Class _class = null;
                                Method method = null;
                                Object fieldValue = null;
                                try {
                                    _class = Class.forName(className);
                                    method = _class.getMethod(methodName, (Class[]) null);
                                } catch (Exception e) {
                                    InventoryTreeServlet.logError(MessageFormat.format(MsgHandler
                                            .getString("1555", "Unable to find either the class {0} or its method {1}: {2}"), className, methodName, e.getMessage() != null ? e
                                            .getMessage()
                                            : "null"));//$NON-NLS-1$
                                    throw new InventoryException(e.getMessage(), e);
                                }

                                try {
                                    fieldValue = method.invoke(o, (Object[]) null);
                                } catch (InvocationTargetException ite) {
                                    InventoryTreeServlet.logError(MessageFormat.format(MsgHandler
                                            .getString("1556", "Cannot invoke the method {0} of the class {1}: {2}"), method, o, ite.getTargetException()));//$NON-NLS-1$
                                    throw new InventoryException(ite.getTargetException().toString(), ite);
                                } catch (IllegalAccessException iae) {
                                    InventoryTreeServlet.logError(MessageFormat.format(MsgHandler
                                            .getString("1557", "Illegal access invoking the method {0} of the class {1}: {2}"), method, o, iae.getMessage()));//$NON-NLS-1$
                                    throw new InventoryException(iae.getMessage(), iae);
                                }
                                // Dates use the default format with spaces as %20, as in getValue,
                                // and are then quoted.
                                if (fieldValue == null) {
                                    return null;
                                } else if (fieldValue instanceof Date) {
                                    return getAsSQLString(((new SimpleDateFormat()).format((Date) fieldValue)).replace(" ",
                                            "%20")); //$NON-NLS-1$
                                } else {
                                    return getAsSQLString("" + fieldValue); //$NON-NLS-1$
                                }
                            }
                        } else {
                            node_aux = node_aux.getParentNode();
                        }
                    }

                    // An attribute of a branch not found among the ancestors maps to this branch's
                    // own columns only when the branch part equals this branch's type.
                    if (external_attr) {
                        if (!branch_name.equals(branch.getType())) {
                            // 2c. external_attr but branch_name is not correspondent to its branch
                            return null;
                        } else {
                            try {
                                String[] beanFieldNames = getBeanFields(branch);

                                if (beanFieldNames == null) {
                                    String cause =
                                            MessageFormat.format(MsgHandler.getString("1572", "Cannot get the fields name of Node: {0}"), branch
                                                    .getClassName());
                                    InventoryTreeServlet.logError(cause);
                                    throw new InventoryException(cause);
                                }

                                boolean found = false;
                                // Here the field name must appear in the part with matching case,
                                // and no table alias is added.
                                for (int i = 0; i < beanFieldNames.length && !found; i++) {
                                    if (param.indexOf(beanFieldNames[i]) >= 0) {
                                        paramValue =
                                                TreeInstanceUtils.getBeanFieldColumnName(branch,
                                                        beanFieldNames[i]);
                                        found = true;
                                    }
                                }
                                if (paramValue == null) {
                                    paramValue = TreeInstanceUtils.getConcatenatedBeanPrimaryKeyFields(branch);
                                }
                            } catch (Exception e) {
                                String cause =
                                        MessageFormat.format(MsgHandler.getString("1339", "Couldn't get the fields' names of Node: {0}"), branch
                                                .getClassName());
                                InventoryTreeServlet.logError(cause);
                                throw new InventoryException(cause, e);
                            }
                        }
                    }
                }
            }
            // A part that matched nothing is taken as literal text, so router, with no matching
            // node, becomes 'router'.
            paramValue = (paramValue != null) ? paramValue : getAsSQLString(param);
        }

        return paramValue;
    }

    /**
     * Builds the operations of a branch-definition node. Permitted defined operations come first,
     * with absolute pages, and their parameters, conditions and images copied from the definition.
     * Then come a defined-search operation when a defined search is set, an advanced-search
     * operation unless advanced search is explicitly false, and always a search operation. A
     * descriptor without a class name gets an empty array.
     */
    private static Operation[] resolveDefOperations(DefNode descriptor, TreeInstance treeInstance)
            throws InventoryException {

        TreeDefinition td = treeInstance.getTd();
        Vector vv = new Vector();
        Operation returnValue[] = null;

        if (descriptor.getClassName() != null) {
            String page;

            if (descriptor.getDefOperations() != null && descriptor.getDefOperations().length > 0) {
                for (int i = 0; i < descriptor.getDefOperations().length; i++) {

                    // Same access rule as in resolveOperations: Default type, no umm session
                    // attribute, or a type granted to the user.
                    if ("Default".equals(descriptor.getDefOperations()[i].operationtype) || treeInstance.getSession().getAttribute("umm") == null || treeInstance.getOperationTypes().contains(descriptor.getDefOperations()[i].operationtype)) {

                        page = descriptor.getDefOperations()[i].action.page;
                        // The page rules match resolveOperations, except that there is no workflow
                        // case and pages without .do are wrapped in toModule.do right away.
                        if (page.indexOf(".do") > 0 ) {
                            if (!page.startsWith("/")) {
                                if ("release".equalsIgnoreCase(descriptor.getDefOperations()[i].operationFlag)
                                        || "reserve".equalsIgnoreCase(descriptor.getDefOperations()[i].operationFlag)
                                        || "extend".equalsIgnoreCase(descriptor.getDefOperations()[i].operationFlag)) {
                                    page = "/activator/inventory/" + page;
                                } else {
                                    if (td.solutionName == null || "".equals(td.solutionName)) {
                                        page = "/activator/inventory/default/" + page;
                                    } else {
                                        page = "/activator/inventory/" + td.solutionName
                                                + "/" + page;
                                    }
                                }
                            }
                        } else {
                            if (!page.startsWith("/")) {
                                if (td.solutionName == null || "".equals(td.solutionName)) {
                                    page = "/jsp/inventory/" + page;
                                } else {
                                    page = "/jsp/inventory/" + td.solutionName + "/" + page;
                                }
                            }
                            try {
                                page = "/activator/inventory/toModule.do?hpsa_inventory_switch_struts_prefix=" + td.solutionName
                                    + "&" + "hpsa_inventory_switch_struts_page" + "=" + URLEncoder.encode(page, "UTF-8");
                            } catch (UnsupportedEncodingException e1) {
                                // Won't happen
                                throw new InventoryException(MessageFormat.format(MsgHandler.getString("1624", "Exception resolving Defoperation {0}: {1}"), //$NON-NLS-1$
                                        descriptor.getDefOperations()[i].getName(), e1.getMessage()), e1);
                            }
                        }

                        // The definition's parameters are kept unresolved.
                        Action action =
                                new Action(page, descriptor.getDefOperations()[i].action.params, null);

                        vv.add(new Operation(descriptor.getDefOperations()[i].name,
                                descriptor.getDefOperations()[i].obj, descriptor.getDefOperations()[i].images,
                                action, descriptor.getDefOperations()[i].defaultop,
                                descriptor.getDefOperations()[i].conditions,
                                descriptor.getDefOperations()[i].warning,
                                descriptor.getDefOperations()[i].operationFlag,
                                descriptor.getDefOperations()[i].operationtype));
                    }

                }
            }

            /* ADD search and advanced search */
            Image opimg[] = { new Image(null, "search.gif") }; //$NON-NLS-1$
            // Simple class name after the last dot, used to name the search form action, so
            // p.Router gives Router.
            String nam = descriptor.getClassName().substring(descriptor.getClassName().lastIndexOf(".") + 1); //$NON-NLS-1$

            String solutionName = null;
            if (descriptor.getDefinedSearch() != null) {
                if (td.solutionName == null || "".equals(td.solutionName)) {
                    page = "/inventory/default/"
                            + descriptor.getDefinedSearch();
                } else {
                    page = "/inventory/" + td.solutionName + "/"
                            + descriptor.getDefinedSearch();
                    solutionName = td.solutionName;

                }
                // The defined search path is URL-encoded into AdvancedSearchAction.do, and the
                // solution prefix is added only when a solution name is set. Search q.xml with
                // solution s1 gives
                // /activator/AdvancedSearchAction.do?definedSearch=%2Finventory%2Fs1%2Fq.xml plus
                // the prefix parameter set to s1.
                try {
                    page =
                            "/activator/AdvancedSearchAction.do?"
                                    + "definedSearch" + "=" + URLEncoder.encode(page, "UTF-8")
                                    + (solutionName != null ? "&" + "hpsa_inventory_switch_struts_prefix"
                                            + "=" + solutionName : "");
                    Action action = new Action(page, null, null);
                    vv.add(new Operation(InventoryConstants.DEFINEDSEARCH_NAME, " ", opimg, action,
                            Boolean.valueOf(false), null, Boolean.valueOf(false), "",
                            null));
                } catch (UnsupportedEncodingException e) {
                    throw new InventoryException("Exception resolving Defoperation "
                            + InventoryConstants.DEFINEDSEARCH_NAME + ":" + e.getMessage(), e);
                }

            }
            // if advancedSearch is true or null
            if (descriptor.getAdvancedSearch() == null
                    || descriptor.getAdvancedSearch().equals(Boolean.TRUE)) {
                Action action =
                        new Action("/activator/AdvancedSearchAction.do", null,
                                null);
                vv.add(new Operation(InventoryConstants.ADVANCEDSEARCH_NAME, " ", opimg, action,
                        Boolean.valueOf(false), null, Boolean.valueOf(false), "",
                        null));
            }

            Action action;
            // Only a null solution name selects the default folder here. For p.Router with no
            // solution the action is /activator/inventory/default/SearchFormRouterAction.do.
            if (td.solutionName == null) {
                action =
                        new Action("/activator/inventory/default/"
                                + "SearchForm" + nam
                                + "Action.do", null, null);
            } else
                action =
                        new Action("/activator/inventory/" + td.solutionName + "/"
                                + "SearchForm" + nam
                                + "Action.do", null, null);

            vv.add(new Operation(InventoryConstants.SEARCH_NAME, " ", opimg, action, Boolean.valueOf(false),
                    null, Boolean.valueOf(false), "", null)); //$NON-NLS-1$

        }
        // Operations keep insertion order: defined operations, defined search, advanced search,
        // then search.
        returnValue = new Operation[vv.size()];
        vv.toArray(returnValue);
        return returnValue;
    }

    /**
     * Resolves variable.<name>. A name defined in the tree's variables is read by its value's
     * prefix: constant: gives the rest, session: the named session attribute as text, and filter:
     * the named filter field value, the last only when filter variables are allowed. An undefined
     * name can itself carry session: or filter:, so variable.session:user reads session attribute
     * user. Anything else, including input without variable., gives null.
     */
    private static String getVariableValue(TreeInstance treeInstance, String var_name,
            boolean resolveFilterVars) {
        String returnValue = null;
        if (var_name.startsWith("variable.")) {
            String varName = var_name.substring("variable.".length());

            Map varMap = treeInstance.getTd().variables;

            if (varMap.containsKey(varName)) {
                String varVal = (String) varMap.get(varName);
                if (varVal.startsWith("constant:")) {
                    returnValue = varVal.substring("constant:".length());
                } else if (varVal.startsWith("session:")) {
                    String sessVar = varVal.substring("session:".length());
                    Object o = treeInstance.getSession().getAttribute(sessVar);
                    returnValue = (o == null) ? null : "" + o;
                } else if (varVal.startsWith("filter:") && resolveFilterVars) {
                    String filterVar = varVal.substring("filter:".length());
                    returnValue = (String) treeInstance.getFilterFieldValues().get(filterVar);
                } else {
                    returnValue = null;
                }
            } else if (varName.startsWith("session:")) {
                String sessVar = varName.substring("session:".length());
                Object o = treeInstance.getSession().getAttribute(sessVar);
                returnValue = (o == null) ? null : "" + o;
            } else if (varName.startsWith("filter:") && resolveFilterVars) {
                String filterVar = varName.substring("filter:".length());
                returnValue = (String) treeInstance.getFilterFieldValues().get(filterVar);
            } else {
                returnValue = null;
            }
        }

        return returnValue;
    }
}
