/*
 * Builds an inventory tree whose child nodes are fetched on demand. For each child definition of a
 * node, the first FindBy whose conditions hold names a static finder on a bean class loaded by
 * name. That finder is called by reflection with a fresh JDBC connection and with parameters
 * resolved from the parent node, and each returned bean is resolved into a Node. Paging keeps a
 * running row count across all child branches and compares it with a start row and a page size.
 * Searches find the row of the first child whose label matches a wildcard pattern, and user
 * management filters can be applied while the tree is built.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.inventorybuilder.data.Bean;
import com.hp.ov.activator.inventorybuilder.data.parameters.types.FilterBean_Like;
import com.hp.ov.activator.inventorybuilder.data.parameters.types.IndexOfExpressionBean;
import com.hp.ov.activator.inventorybuilder.data.parameters.types.IndexOfExpressionBean_Like;
import com.hp.ov.activator.mwfm.UserManagementManager;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Branch;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Condition;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.DefNode;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Field;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.FindBy;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryException;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.TreeDefinition;
import com.hp.ov.activator.utils.Nomenclator;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Inherits the tree definition, session, datasource, branch type and operation lists, filter state
 * and root fields that the constructors here fill in and the lookup methods read. Each database
 * call opens its own connection from the datasource and closes it in a finally block.
 */
public class TreeNodeInstance extends TreeInstanceImpl
{
    public String partial_nodeid;
    public String partial_nodepk;
    /**
     * Leaves every inherited field unset. getNewTreeInstance does not read the receiver's state,
     * so an instance made this way can still produce fully built trees.
     */
    public TreeNodeInstance()
    {

    }

    /**
     * Order matters here: datasource and branchtypes must be assigned before checkHasChildren
     * runs, because that check may query child beans through the datasource and tests child branch
     * types against branchtypes. The root is resolved at level 0 with no bean and no parent.
     */
    private TreeNodeInstance(TreeDefinition td, HttpSession session, DataSource datasource, Vector<String> branchtypes, Vector<String> operationtypes, boolean isTreeFiltered) throws InventoryException, IOException, Exception
    {
        this.td = td;
        this.session = session;
        this.operationtypes = operationtypes;
        this.branchtypes = branchtypes;
        this.isFiltered = isTreeFiltered;

        // resolve the main model
        this.datasource = datasource;

        // and the root node
        tnRoot = TreeInstanceUtils.resolveNode(null, (DefNode) td.getRoot(), null, true, 0, this);
        // With ifNotInSession false, this queries child beans only when
        // InventoryTreeServlet.precache is off. Otherwise it takes the flag from children already
        // loaded and from the stored count.
        checkHasChildren(tnRoot, false);
        tnFirstShown = tnRoot;
        // Records the root under its branch name through putBranch, the same call getChildren
        // makes for every node it resolves.
        putBranch(tnRoot.getBranchName(), tnRoot);
    }

    /**
     * Fetches the datasource from InventoryTreeServlet by the definition's dsname. Unlike the
     * private constructor, it receives no branch types and does not compute the root's children
     * flag.
     */
    public TreeNodeInstance(TreeDefinition td, HttpSession session, Vector<String> operationTypes, boolean isTreeFiltered, boolean applyFilter, String locString, String filterName) throws InventoryException, IOException, Exception
    {
        this.td = td;
        this.session = session;
        this.operationtypes = operationTypes;
        this.isFiltered = isTreeFiltered;
        // When applyFilter is true, locString must not be null. The filter is applied before the
        // root is resolved, so the filter values stored on this instance are already in place when
        // resolveNode receives it.
        if(applyFilter && !locString.equals(""))
        {
            filterTreeNodeInstance(locString,filterName);
        }
        // The datasource is chosen by the dsname the tree definition carries, so each tree reads
        // from its own pool.
        this.datasource = InventoryTreeServlet.getDatasource(td.dsname);

        // and the root node
        tnRoot = TreeInstanceUtils.resolveNode(null, (DefNode) td.getRoot(), null, true, 0, this);
        // The root is also the first node shown.
        tnFirstShown = tnRoot;
        putBranch(tnRoot.getBranchName(), tnRoot);
    }
    /**
     * Builds the instance through the private constructor from the arguments alone; nothing of the
     * receiver is carried over.
     */
    @Override
    public TreeInstance getNewTreeInstance(TreeDefinition td, HttpSession session, DataSource datasource, Vector <String> branchtypes, Vector<String> operationtypes, boolean isTreeFiltered) throws InventoryException, IOException, Exception
    {
        return new TreeNodeInstance(td, session, datasource, branchtypes, operationtypes, isTreeFiltered);
    }
    /*--------------------------------------------------------------------------------------------------------------------*/

    @Override
    public Branch[] getChildren(Node node) throws InventoryException
    {
        return getChildren(node, 1);
    }

    /**
     * startRows is the 1-based row of the whole child list at which the page begins; paging stays
     * on.
     */
    public Branch[] getChildren(Node node, int startRows) throws InventoryException
    {
        return getChildren(node, startRows, false);
    }

    /**
     * Returns the resolved children of node for one page, or null when there are none. It also
     * stores on node the total row count seen across all child branches, so the caller can scroll.
     * Each child definition is one branch: a class-less definition yields one static node, and a
     * class-backed one yields the beans its finder returns. With paging, findbycount accumulates
     * branch sizes and only rows startRows to startRows+scroll-1 are resolved; unscroll or a
     * scroll of 0 loads everything.
     */
    public Branch[] getChildren(Node node, int startRows, boolean unscroll) throws InventoryException
    {
        ClassLoader classloader = getClass().getClassLoader();
        Vector<Node> nodelist = new Vector<Node>();
        // Holds primary key plus type for each resolved child; the list is stored on the parent as
        // its children names.
        Vector<String> nflist = new Vector<String>();
        String branchName = node.getType();
        DefNode nodedef = (DefNode) td.getBranch(branchName);

        // scroll is the page size taken from the node's definition; 0 turns paging off for every
        // branch below.
        int scroll = (unscroll) ? 0 : nodedef.getScroll();
        DefNode[] children = (DefNode[]) td.getChildren(nodedef);
        DefNode childrendef = null;
        int findbycount = 0;
        Object[] objs = null;
        Object objectNodeTmp = null;
        Object[] objs_passed = null;
        Object oMain = null;
        Node[] filteredObjs = null;
        Method method = null;
        FilterBean_Like filter = null;

        try
        {
            // Turns the user's filter text into an SQL LIKE pattern for map-version finders and
            // count methods: * becomes % and ? becomes _.
            if(node.getFiltertext() != null)
            {
                // Example: filter ^ro*t becomes ^ro%t. The leading ^ is then stripped and, with no
                // trailing $, a % is appended, giving ro%t%. Without the ^ the result would be
                // %ro%t%, a substring match.
                String cleanValueTextSearch = node.getFiltertext().replace("*", "%").replace("?", "_");
                // we can't use the regex special characteres for anything that isn't a wildcard
                // remove the regex header (initial ^) and add the % for substring search
                if (!cleanValueTextSearch.startsWith("^"))
                    cleanValueTextSearch = "%" + cleanValueTextSearch;
                else
                    cleanValueTextSearch = cleanValueTextSearch.substring(1);
                // A trailing $ anchors the end and is removed; otherwise % accepts any suffix.
                if (!cleanValueTextSearch.endsWith("$"))
                    cleanValueTextSearch = cleanValueTextSearch + "%";
                else
                    cleanValueTextSearch = cleanValueTextSearch.substring(0, cleanValueTextSearch.length()-1);
                // the value ends up in an SQL literal, so single quotes are doubled
                filter = new FilterBean_Like("", "'" + cleanValueTextSearch.replace("'", "''") + "'");
            }
            // A missing definition for the node's type aborts the whole load; the outer catch
            // wraps this into the generic branch error.
            if (nodedef == null)
            {
                throw new InventoryException(MessageFormat.format(MsgHandler.getString("1174", "No node definition available for {0}"), node.getBranchName()));
            }
            FindBy findByKey = null;
            // A definition without children yields null, not an empty array, and stores a count of
            // 0.
            if (children == null || children.length == 0)
            {
                node.setFindbycount(findbycount);
                return null;
            }
            // loaded[k] is the number of rows child branch k adds to the running count, whether or
            // not those rows land on the current page.
            Integer[] loaded = new Integer[children.length];
            for (int k = 0; k < children.length; k++)
            {
                loaded[k] = Integer.valueOf(0);
                childrendef = children[k];

                if (childrendef == null)
                {
                    throw new InventoryException(MessageFormat.format(MsgHandler.getString("1175", "No node definition available for children branch: {0}"), nodedef.getChildren()[k]));
                }
                // Evaluate the branchtype parameter
                if (childrendef.getBranchType() != null && !"".equals(childrendef.getBranchType()) && !isInvalidUMM() && !branchtypes.contains(childrendef.getBranchType()))
                {
                    // Reached when the child definition names a branch type, user management is
                    // not flagged invalid and branchtypes lacks that type; the branch then adds no
                    // rows. When isInvalidUMM() is true, every branch type passes.
                    continue;
                }
                try
                {
                    Class cls = null;
                    String findByMethod = null;
                    Method findBy = null;
                    String branchTypeStr = childrendef.getClassName();
                    // A definition without a class name is a static node with no bean: it is
                    // resolved once from the definition and takes a single row.
                    if (branchTypeStr == null)
                    {
                        Node nodeResolved = TreeInstanceUtils.resolveNode(null, children[k], node, true, node.getLevel() + 1, this);
                        if (nodeResolved != null)
                        {
                            if (scroll != 0)
                            {
                                // The static node sits at row findbycount+1 and is kept only if
                                // that row lies between startRows and startRows+scroll-1. Example:
                                // startRows 11 and scroll 10 keep rows 11 through 20, so a static
                                // node at row 5 is counted but not added.
                                if (!((findbycount + 1 <= startRows + scroll - 1) && (findbycount + 1 >= startRows)))
                                {
                                    loaded[k] = Integer.valueOf(1);
                                    findbycount++;
                                    continue;
                                }
                            }
                            putBranch(nodeResolved.getBranchName(), nodeResolved);
                            nodelist.add(nodeResolved);
                            nflist.add(nodeResolved.getPrimaryKey() + nodeResolved.getType());
                            loaded[k] = Integer.valueOf(1);
                            findbycount++;
                        }
                        // If resolveNode returns null, the static node is neither added nor
                        // counted.
                        continue;
                    }
                    // The label SQL of this child is set on the shared filter on each pass, so the
                    // count and finder calls for this branch filter on this branch's own label.
                    if(node.getFiltertext() != null)
                    {
                        filter.setShowfieldexp(TreeInstanceUtils.getLabelSQL(this,children[k], node));
                    }
                    FindBy[] findByMethods = children[k].getFindByMethods();
                    // A class-backed child without any FindBy adds no rows.
                    if (findByMethods == null)
                    {
                        continue;
                    }
                    boolean methodFound = false;
                    // Only the first FindBy whose conditions hold is used. methodFound stays true
                    // even when that FindBy has no method, so the loop ends and the branch adds
                    // nothing.
                    for (int nMethod = 0; !methodFound && nMethod < findByMethods.length; nMethod++)
                    {
                        findByKey = findByMethods[nMethod];
                        // Conditions are evaluated on copies in which parent_branch is replaced by
                        // the parent's branch type.
                        Condition[] clones = cloneConditions(findByKey.conditions, node);
                        Node[] filteredEleArray = null;
                        if (!TreeInstanceUtils.evalAllConditions(clones, node, this))
                        {
                            continue;
                        }
                        methodFound = true;
                        findByMethod = findByKey.method;
                        if (findByMethod == null)
                        {
                            continue;
                        }
                        cls = classloader.loadClass(branchTypeStr);
                        Connection con = null;
                        int keyLength = findByKey.key.length;
                        Object[] arrayObjs = null;
                        Object objectNode = null;
                        Object[] arrayObjsCount = null;
                        int initialIdx = 1; // 0 no se mete en el array, ya ha sido metida la connection
                        Object[] objs_passed_count = null;
                        Method findByCountMethod = null;
                        Object findByCount = null;
                        Class[] findByCountMethodTypes = null;
                        try
                        {
                            // we have to check if has BD class if we pass it let us use scrolling, in other case don't
                            Class[] realTypesCallThisMethod = (scroll == 0 || node.getCacheAllChildren()) ? findByKey.type : findByKey.getParametersMapVersionTypes();
                            // With paging, the map-version signature
                            // (getParametersMapVersionTypes, with a trailing Map) is tried first.
                            // If the bean class lacks it, getMethod throws and the plain FindBy
                            // signature is used instead. That later makes isMapVersion false and
                            // sends the branch down the in-memory paging path.
                            try
                            {
                                findBy = cls.getMethod(findByMethod, realTypesCallThisMethod);
                            }
                            catch (Exception e)
                            {
                                // Deploy is working with node classes WITHOUT "scrolling"
                                realTypesCallThisMethod = findByKey.type;
                                findBy = cls.getMethod(findByMethod, realTypesCallThisMethod);
                            }
                            if (!(scroll == 0 || node.getCacheAllChildren()))
                            {
                                // need the count of total results for scrolling
                                String countFindByMethodName = Nomenclator.getCountMethod(findByMethod);
                                // The count method is looked up by the name
                                // Nomenclator.getCountMethod derives from the finder, with
                                // map-version parameters. Without it, the finder itself is used
                                // with plain types, and rows are counted from its result.
                                findByCountMethodTypes = findByKey.getParametersMapVersionTypes();
                                try
                                {
                                    findByCountMethod = cls.getMethod(countFindByMethodName, findByCountMethodTypes);
                                }
                                catch (Exception e)
                                {
                                    // and the situation is if we don't have a count method so we'll use the simple find by
                                    findByCountMethod = cls.getMethod(findByMethod, (findByCountMethodTypes = findByKey.type));
                                }
                            }
                            // Slot 0 always holds the connection and slots 1 to keyLength-1 come
                            // from the FindBy keys. When the map signature was chosen, the
                            // trailing slot is filled further down.
                            objs_passed = new Object[realTypesCallThisMethod.length];
                            objs_passed_count = null;
                            // The connection lives for every call made for this FindBy and is
                            // closed in the finally block.
                            con = datasource.getConnection();
                            ((Object[]) objs_passed)[0] = con; // 0 no se mete en el array, ya ha sido metida la connection
                            for (int k2 = initialIdx; k2 < keyLength; k2++)
                            {
                                String fKey = findByKey.key[k2];
                                if (fKey == null)
                                {
                                    continue;
                                }

                                String parameterConditionValue;
                                try
                                {
                                    // A key beginning with parent_branch is rewritten with the
                                    // parent's branch type before it is resolved against the node.
                                    if (fKey.startsWith("parent_branch"))
                                    {
                                        fKey = replaceParentBranchByBranchName(fKey, node);
                                    }
                                    // The value is resolved as a string and then converted to the
                                    // parameter's declared type.
                                    parameterConditionValue = TreeInstanceUtils.getParameterValue(fKey, node, this);
                                }
                                catch (Exception e)
                                {
                                    throw new InventoryException(MessageFormat.format(MsgHandler.getString("1177", "Error looking for findBy Parameter Value: {0}"), e), e);
                                }
                                // A null declared type leaves the slot empty even though a value
                                // was resolved.
                                Class findByKeyType = findByKey.type[k2];
                                if (findByKeyType == null)
                                {
                                    continue;
                                }
                                // A numeric value that does not parse throws
                                // NumberFormatException, which ends the whole load through the
                                // catches below. new Boolean yields true only for the text true,
                                // in any case. Types not listed leave the slot null.
                                if (findByKeyType == int.class)
                                {
                                    ((Object[]) objs_passed)[k2] = new Integer(parameterConditionValue);
                                }
                                else if (findByKeyType == long.class)
                                {
                                    ((Object[]) objs_passed)[k2] = new Long(parameterConditionValue);
                                }
                                else if (findByKeyType == float.class)
                                {
                                    ((Object[]) objs_passed)[k2] = new Float(parameterConditionValue);
                                }
                                else if (findByKeyType == double.class)
                                {
                                    ((Object[]) objs_passed)[k2] = new Double(parameterConditionValue);
                                }
                                else if (findByKeyType == boolean.class)
                                {
                                    ((Object[]) objs_passed)[k2] = new Boolean(parameterConditionValue);
                                }
                                else if (findByKeyType == Date.class)
                                {
                                    // Keys naming a filter variable carry a date typed by the
                                    // user; it is parsed with the pattern yyyy/MM/dd, or left null
                                    // when the value is null.
                                    if (fKey.startsWith("variable.filter:"))
                                    {
                                        Date valueDate = null;
                                        valueDate = parameterConditionValue != null ? new SimpleDateFormat("yyyy/MM/dd").parse(parameterConditionValue) : null;
                                        ((Object[]) objs_passed)[k2] = valueDate;

                                    }
                                    else
                                    {
                                        // Other date keys read the date straight from the node
                                        // through getValueAsDate instead of parsing text.
                                        Date valueDate = TreeInstanceUtils.getValueAsDate(fKey, node);
                                        ((Object[]) objs_passed)[k2] = valueDate;
                                    }
                                }
                                else if (findByKeyType == String.class)
                                {
                                    ((Object[]) objs_passed)[k2] = parameterConditionValue;
                                }
                            }
                            // The map version receives an empty HashMap as its last argument. The
                            // paging code below puts starting.index, max.number.results and, when
                            // set, the filter into it.
                            if (realTypesCallThisMethod.length > findByKey.type.length)
                            {
                                ((Object[]) objs_passed)[((Object[]) objs_passed).length - 1] = new HashMap();
                            }
                            if (!(scroll == 0 || node.getCacheAllChildren()))
                            {
                                // The count call gets its own argument array and map. The
                                // connection and key values are copied, and a separate HashMap is
                                // added when the count signature has one, so paging keys put into
                                // the finder's map never reach the count call.
                                objs_passed_count = new Object[findByCountMethodTypes.length];
                                System.arraycopy(objs_passed, 0, objs_passed_count, 0, findByKey.type.length);
                                if (findByCountMethodTypes.length > findByKey.type.length)
                                {
                                    ((Object[]) objs_passed_count)[((Object[]) objs_passed_count).length - 1] = new HashMap();
                                }

                            }
                            // definitionCall only renders the arguments for error messages.
                            String definitionCall = "[con";
                            if (objs_passed != null && ((Object[]) objs_passed).length > 1)
                            {
                                for (int i2 = 1; i2 < ((Object[]) objs_passed).length; i2++)
                                {
                                    definitionCall += "," + ((Object[]) objs_passed)[i2];
                                }
                            }
                            definitionCall += "]";
                            // A map version is recognised by having more parameters than the
                            // FindBy declares.
                            boolean isMapVersion = realTypesCallThisMethod.length > findByKey.type.length;
                            // Stays false when no count method was looked up, which is the case
                            // whenever paging is off.
                            boolean isCountMapVersion = findByCountMethodTypes != null ? (findByCountMethodTypes.length > findByKey.type.length) : false;
                            int objectCountIndex = -1;
                            int objectScrollIndex = -1;
                            try
                            {
                                // With no paging, or when the node caches all its children, one
                                // call returns every row and no per-branch count is kept.
                                if (scroll == 0 || node.getCacheAllChildren())
                                {
                                    objectNode = findBy.invoke(null, (Object[]) objs_passed);
                                }
                                else
                                {
                                    // A primary key lookup returns at most one bean, so the branch
                                    // counts as 1 row when found and 0 otherwise. That bean stays
                                    // in objectNode and is not fetched again below.
                                    if (findByKey.method.equals("findByPrimaryKey"))
                                    {
                                        objectNode = findBy.invoke(null, (Object[]) objs_passed);
                                        if (objectNode != null)
                                        {
                                            loaded[k] = Integer.valueOf(1);
                                        }
                                        else
                                        {
                                            loaded[k] = Integer.valueOf(0);
                                        }
                                    }
                                    else if (isMapVersion && (filter == null || (filter != null && filter.getShowfieldexp() != null)))
                                    {
                                        if (isCountMapVersion)
                                        {
                                            if (filter != null && filter.getShowfieldexp() != null)
                                            {
                                                ((Map) objs_passed_count[objs_passed_count.length - 1]).put("filter", filter);
                                            }
                                            // The count method's return value is taken directly as
                                            // this branch's size.
                                            loaded[k] = (Integer) findByCountMethod.invoke(null, objs_passed_count);
                                        }
                                        else  // when can't count we must invoke the main method and count the objects,
                                        // filtering them in memory when there is a filter
                                        {
                                            // Without a count method, the finder itself returns
                                            // the rows when called with plain arguments. The
                                            // branch size ends up as the array length, or 1 for
                                            // any other non-null result.
                                            if (filter == null)
                                            {
                                                oMain = findByCountMethod.invoke(null, objs_passed_count);
                                                if (oMain != null)
                                                {
                                                    loaded[k] = (oMain instanceof Integer) ? (Integer) oMain : 1;
                                                    loaded[k] = (oMain instanceof Object[]) ? Integer.valueOf(((Object[]) oMain).length) : 1;
                                                }
                                                else
                                                {
                                                    loaded[k] = Integer.valueOf(0);
                                                }
                                            }
                                            else
                                            {
                                                // we use the original find by with the FindBy key types
                                                Class[] findByMethodTypes = new Class[findByKey.type.length];
                                                // With a filter the database cannot apply, all rows
                                                // are fetched through the plain finder, then
                                                // resolved and matched in memory. The count is the
                                                // number of matches, and the matching nodes are kept
                                                // in filteredEleArray to be sliced for the page.
                                                System.arraycopy(realTypesCallThisMethod, 0, findByMethodTypes, 0, findByKey.type.length);
                                                findByCountMethod = cls.getMethod(findByMethod, findByMethodTypes);
                                                Object[] objs_passed_filter_memory = new Object[findByKey.type.length];
                                                System.arraycopy(objs_passed, 0, objs_passed_filter_memory, 0, findByKey.type.length);
                                                filteredEleArray = filterInMemory(children[k], node, findByCountMethod, objs_passed_filter_memory, node.getFiltertext());
                                                loaded[k] = (filteredEleArray != null) ? filteredEleArray.length : 0;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // we use the original find by with the FindBy key types
                                        Class[] findByMethodTypes = new Class[findByKey.type.length];
                                        // The same in-memory path serves finders without a map
                                        // version, and filters that lack a label expression.
                                        System.arraycopy(realTypesCallThisMethod, 0, findByMethodTypes, 0, findByKey.type.length);
                                        findByCountMethod = cls.getMethod(findByMethod, findByMethodTypes);
                                        Object[] objs_passed_filter_memory = new Object[findByKey.type.length];
                                        System.arraycopy(objs_passed, 0, objs_passed_filter_memory, 0, findByKey.type.length);
                                        filteredEleArray = filterInMemory(children[k], node, findByCountMethod, objs_passed_filter_memory, node.getFiltertext());
                                        loaded[k] = (filteredEleArray != null) ? filteredEleArray.length : 0;
                                    }
                                    // An empty branch adds nothing to the count and is skipped.
                                    if (loaded[k] == 0)
                                    {
                                        continue;
                                    }
                                    // endScroll is one past the last row of the page: startRows 11
                                    // and scroll 10 give 21.
                                    int endScroll = startRows + scroll;
                                    // The branch begins before the page. If it also ends before
                                    // startRows, only its size is added; otherwise it straddles
                                    // the page start.
                                    if (findbycount < startRows)
                                    {
                                        if (findbycount + loaded[k] < startRows)
                                        {
                                            findbycount += loaded[k];
                                            continue;
                                        }
                                        else
                                        {
                                            // objectScrollIndex is the 1-based row inside the
                                            // branch where the page starts. Example: with 8 rows
                                            // counted before and startRows 11, the branch holds
                                            // rows 9, 10, 11 onward, so its 3rd row begins the
                                            // page.
                                            objectScrollIndex = startRows - findbycount;
                                            int temp = (findbycount + loaded[k] - objectScrollIndex) + 1;
                                            if (temp > scroll)
                                            {
                                                // The number of rows asked for is capped at scroll,
                                                // so one branch never requests more than one page.
                                                temp = scroll;
                                            }
                                            objectCountIndex = temp;
                                            // Only the map version takes paging hints. Without it,
                                            // the branch rows were already fetched in memory and
                                            // are sliced below.
                                            if (isMapVersion)
                                            {
                                                Map p_map = (Map) objs_passed[objs_passed.length - 1];
                                                p_map.put("starting.index", new Integer(objectScrollIndex));
                                                p_map.put("max.number.results", new Integer(objectCountIndex));
                                                if (filter != null && filter.getShowfieldexp() != null)
                                                {
                                                    p_map.put("filter", filter);
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // Once findbycount+1 reaches endScroll the page is full,
                                        // so the branch is only counted.
                                        if (findbycount + 1 >= endScroll)
                                        {
                                            findbycount += loaded[k];
                                            continue;
                                        }
                                        else
                                        {
                                            // The branch starts inside the page, so it is read
                                            // from its first row. Example: with startRows 11,
                                            // scroll 10, 15 rows counted before and 20 in this
                                            // branch, min(20, 21-15-1) is 5, covering its rows 16
                                            // to 20.
                                            objectScrollIndex = 1;
                                            // The rows left in the page, at most the branch size.
                                            objectCountIndex = Math.min(loaded[k], endScroll - findbycount - 1);
                                            if (isMapVersion)
                                            {
                                                Map p_map = (Map) objs_passed[objs_passed.length - 1];
                                                p_map.put("starting.index", new Integer(objectScrollIndex));
                                                p_map.put("max.number.results", new Integer(objectCountIndex));
                                                if (filter != null && filter.getShowfieldexp() != null)
                                                {
                                                    p_map.put("filter", filter);
                                                }
                                            }
                                        }
                                    }
                                    // take the current page from the in-memory results or fetch it
                                    if (!findByKey.method.equals("findByPrimaryKey"))
                                    {
                                        // Nodes matched in memory are sliced here; otherwise the
                                        // map-version finder is called with the paging hints just
                                        // stored.
                                        if ((filteredEleArray != null) && (objectScrollIndex > 0))
                                        {
                                            Node[] tmpEl = null;
                                            // Converts the 1-based start to an array index.
                                            // Example: with 5 matches, start 3 and count 10, the
                                            // index is 2, and since 5 is not above 12 the second
                                            // case copies the last 3 nodes into an array of 10.
                                            // Its other slots stay null and are skipped when nodes
                                            // are added.
                                            objectScrollIndex--;
                                            if (filteredEleArray.length > objectScrollIndex + objectCountIndex)
                                            {
                                                tmpEl = new Node[objectCountIndex];
                                                System.arraycopy(filteredEleArray, objectScrollIndex, tmpEl, 0, objectCountIndex);
                                            }
                                            else if ((filteredEleArray.length > objectScrollIndex) && (filteredEleArray.length <= objectScrollIndex + objectCountIndex))
                                            {
                                                tmpEl = new Node[objectCountIndex];
                                                System.arraycopy(filteredEleArray, objectScrollIndex, tmpEl, 0, filteredEleArray.length - objectScrollIndex);
                                            }
                                            else
                                            {
                                                tmpEl = new Node[0];
                                            }
                                            filteredEleArray = tmpEl;
                                        }
                                        else
                                        {
                                            objectNode = findBy.invoke(null, (Object[]) objs_passed);
                                        }
                                    }
                                    // The running count always advances by the whole branch size,
                                    // not by the rows shown, so later branches get correct row
                                    // numbers.
                                    findbycount += loaded[k];
                                }
                                // A single bean is wrapped in a one-element array so both cases
                                // are resolved the same way.
                                if (objectNode instanceof Object[])
                                {
                                    arrayObjs = (Object[]) objectNode;
                                }
                                else
                                {
                                    if (objectNode != null)
                                    {
                                        arrayObjs = new Object[1];
                                        arrayObjs[0] = objectNode;
                                    }
                                }
                            }
                            catch (InvocationTargetException ie)
                            {
                                // The bean's own exception is reported together with the class,
                                // the method and the rendered arguments.
                                throw new InventoryException(MessageFormat.format(MsgHandler.getString("1178", "Exception invoking method in Class: {0}. Method: {1}. Args: {2}. Exception: {3}"), branchTypeStr, findByMethod, definitionCall, ie.getTargetException()), ie);
                            }
                            catch (Exception e)
                            {
                                throw new InventoryException(MessageFormat.format(MsgHandler.getString("1178", "Exception invoking method in Class: {0}. Method: {1}. Args: {2}. Exception: {3}"), branchTypeStr, findByMethod, definitionCall, e), e);
                            }

                        }
                        finally
                        {
                            // The connection is closed whether the calls succeeded or threw; a
                            // failing close is only printed.
                            if (con != null)
                            {
                                try
                                {
                                    con.close();
                                }
                                catch (SQLException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Beans for which resolveNode returns null are dropped from the children,
                        // although they were counted.
                        if ((arrayObjs != null) && (arrayObjs.length > 0))
                        {
                            for (int k2 = 0; k2 < arrayObjs.length; k2++)
                            {
                                Node nodeResolved = TreeInstanceUtils.resolveNode(arrayObjs[k2], children[k], node, false, node.getLevel() + 1, this);
                                if (nodeResolved != null)
                                {
                                    putBranch(nodeResolved.getBranchName(), nodeResolved);
                                    nodelist.add(nodeResolved);
                                    nflist.add(nodeResolved.getPrimaryKey() + nodeResolved.getType());
                                }
                            }
                        }
                        else if (filteredEleArray != null)
                        {
                            for (Node nodeResolved : filteredEleArray)
                            {
                                if (nodeResolved != null)
                                {
                                    putBranch(nodeResolved.getBranchName(), nodeResolved);
                                    nodelist.add(nodeResolved);
                                    nflist.add(nodeResolved.getPrimaryKey() + nodeResolved.getType());
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure in one child branch aborts the load, naming the child
                    // definition; the outer catch wraps it once more.
                    throw new InventoryException(MessageFormat.format(MsgHandler.getString("1179", "Error in children {0}: {1}"), children[k], e), e);
                }
            }
            // Even when the page is empty, the total count is stored so the caller can still
            // scroll to rows that exist.
            if (nodelist.size() == 0)
            {
                node.setFindbycount(findbycount);
                return null;
            }
            Node[] nodes = new Node[nodelist.size()];
            nodelist.toArray(nodes);
            node.setChildrenInstances(nodes);
            node.setChildrenNames(nflist);
            // With all children cached, the count is simply the number of nodes loaded.
            if (node.getCacheAllChildren())
            {
                node.setFindbycount(nodes.length);
            }
            else
            {
                node.setFindbycount(findbycount);
            }

            return nodes;
        }
        catch (Exception e)
        {
            throw new InventoryException(MessageFormat.format(MsgHandler.getString("1337", "Unexpected exception retrieving leaf nodes: Branch: {0}: {1}"), node.getBranchName(), e), e);
        }
    }

    /**
     * Calls the finder with the given arguments, resolves every returned bean under nodeParent,
     * and keeps the nodes whose label matches filter as a case-insensitive regular expression. The
     * result is never null; it is an empty array when nothing matches.
     */
    private Node[] filterInMemory(DefNode nd, Node nodeParent, Method method, Object[] methodParam, String filter) throws Exception
    {
        Object[] objs_filter = null;
        Vector<Node> vectorFilter = new Vector<Node>();
        if (filter != null)
        {
            // Example: filter ro?t becomes ro.?t, and with no ^ or $ the anchors added below turn
            // it into .*ro.?t.*. Perl5Matcher.matches must then match it against the whole label.
            filter = filter.replace(".", ".*").replace("?", ".?");
        }
        Object objs = method.invoke(null, (Object[]) methodParam);
        if (objs != null)
        {
            if (objs instanceof Object[])
            {
                objs_filter = (Object[]) objs;
            }
            else
            {
                if (objs != null)
                {
                    objs_filter = new Object[1];
                    objs_filter[0] = objs;
                }
            }
            if (objs_filter != null && objs_filter.length > 0)
            {
                Node nodeResolved = null;
                Pattern pattern = null;
                Perl5Matcher matcher = null;
                String fil = null;
                // A null filter leaves matcher null, and every resolved node is kept.
                if (filter != null)
                {
                    fil = filter;
                    if (!fil.startsWith("^")) fil = ".*" + fil;
                    if (!fil.endsWith("$")) fil = fil + ".*";
                    matcher = new Perl5Matcher();
                    try
                    {
                        pattern = new Perl5Compiler().compile(fil, Perl5Compiler.CASE_INSENSITIVE_MASK);
                    }
                    catch (Exception e)
                    {
                        throw new Exception(MessageFormat.format(MsgHandler.getString("1196", "Bad search pattern: {0}"), e.getMessage()), e);
                    }
                }
                Object aux = null;
                String cadena = null;
                for (int k2 = 0; k2 < objs_filter.length; k2++)
                {
                    nodeResolved = TreeInstanceUtils.resolveNode(objs_filter[k2], nd, nodeParent, false, nodeParent.getLevel() + 1, this);
                    if (nodeResolved != null)
                    {
                        cadena = null;
                        if (nodeResolved.getShowFields() != null)
                        {
                            // The label is the localized text of the first resolved show field; an
                            // empty or missing one falls back to the branch name.
                            cadena = nodeResolved.getResolvedShowField()[0].getFullLocalizedText();
                        }
                        if (cadena == null || cadena.equals(""))
                        {
                            cadena = nodeResolved.getBranchName();
                        }

                        if (matcher == null || matcher.matches(cadena, pattern))
                        {
                            vectorFilter.add(nodeResolved);
                        }
                    }
                }
            }
        }
        Node[] arrayNodeFiltered = new Node[vectorFilter.size()];
        vectorFilter.toArray(arrayNodeFiltered);
        return arrayNodeFiltered;
    }

    /**
     * Searches every returned row from startRow to the end; end is the number of results, or 0
     * when objs is null.
     */
    private int searchInMemory(DefNode nd, Node nodeParent, Object objs, String filter, int startRow) throws Exception
    {
        int end = 0;
        if (objs != null)
        {
            Object[] objs_filter = null;
            if (objs instanceof Object[])
            {
                objs_filter = (Object[]) objs;
            }
            else
            {
                if (objs != null)
                {
                    objs_filter = new Object[1];
                    objs_filter[0] = objs;
                }
            }

            end = (objs_filter != null) ? objs_filter.length : 0;
        }
        return searchInMemory(nd, nodeParent, objs, filter, startRow, end);
    }

    /**
     * Returns the 0-based index of the first row between startRound and endRound-1 whose label
     * matches, or -1. A range outside the results returns -1 without searching.
     */
    private int searchInMemory(DefNode nd, Node nodeParent, Object objs, String filter, int startRound, int endRound) throws Exception
    {
        Object[] objs_filter = null;
        Object aux = null;
        if (filter != null)
        {
            // SQL wildcards become regular expression ones, so %ro% becomes .*ro.*. No anchors are
            // added, and Perl5Matcher.matches requires the whole label to match, so the leading
            // and trailing % set by the caller are what give a substring match.
            filter = filter.replace("%", ".*").replace("_", ".?");
        }
        if (objs != null)
        {
            if (objs instanceof Object[])
            {
                objs_filter = (Object[]) objs;
            }
            else
            {
                if (objs != null)
                {
                    objs_filter = new Object[1];
                    objs_filter[0] = objs;
                }
            }
            // Requires 0 ≤ startRound ≤ endRound ≤ the number of results.
            if ((objs_filter != null) && (objs_filter.length > 0) &&
                    (startRound >= 0) && (endRound <= objs_filter.length) && (startRound <= endRound))
            {

                String cadena = null;
                Node nodeResolved = null;
                Pattern pattern = null;
                Perl5Matcher matcher = new Perl5Matcher();
                try
                {
                    pattern = new Perl5Compiler().compile(filter, Perl5Compiler.CASE_INSENSITIVE_MASK);
                }
                catch (Exception e)
                {
                    throw new Exception(MessageFormat.format(MsgHandler.getString("1196", "Bad search pattern: {0}"), e.getMessage()), e);
                }
                for (int kk = startRound; kk < endRound; kk++)
                {
                    // Each row is resolved into a node only to read its label; the node itself is
                    // not kept.
                    nodeResolved = TreeInstanceUtils.resolveNode(objs_filter[kk], nd, nodeParent, false, nodeParent.getLevel() + 1, this);
                    if (nodeResolved == null)
                    {
                        continue;
                    }
                    cadena = null;

                    if (nodeResolved.getShowFields() != null)
                    {
                        cadena = nodeResolved.getResolvedShowField()[0].getFullLocalizedText();
                    }
                    if (cadena == null || cadena.isEmpty())
                    {
                        cadena = nodeResolved.getBranchName();
                    }

                    if (matcher.matches(cadena, pattern))
                    {
                        return kk;
                    }
                }
            }
        }
        return -1;

    }

    /**
     * Scans already loaded children from startRound up to endRound, never past the array end.
     * Returns the 1-based position of the first label match, or 0 when nothing matches or filter
     * is null.
     */
    private int searchInCache(Node[] dataObjectsCached, String filter, int startRound, int endRound) throws Exception
    {
        String cadena = null;
        Node nodeResolved = null;
        Pattern pattern = null;
        Perl5Matcher matcher = new Perl5Matcher();
        if (filter != null)
        {
            // Uses the same SQL-to-regex conversion as searchInMemory.
            String fil = filter.replace("%", ".*").replace("_", ".?");
            try
            {
                pattern = new Perl5Compiler().compile(fil, Perl5Compiler.CASE_INSENSITIVE_MASK);
            }
            catch (Exception e)
            {
                throw new Exception(MessageFormat.format(MsgHandler.getString("1196", "Bad search pattern: {0}"), e.getMessage()), e);
            }
            for (int kk = startRound; kk < endRound && kk < dataObjectsCached.length; kk++)
            {
                nodeResolved = dataObjectsCached[kk];
                if (nodeResolved == null)
                {
                    continue;
                }

                cadena = null;

                if (nodeResolved.getShowFields() != null)
                {
                    cadena = nodeResolved.getResolvedShowField()[0].getFullLocalizedText();
                }
                if (cadena == null || cadena.isEmpty())
                {
                    cadena = nodeResolved.getBranchName();
                }

                if (matcher.matches(cadena, pattern))
                {
                    // The position is 1-based, so index 4 is reported as 5 and 0 is left free to
                    // mean no match.
                    return kk + 1;
                }
            }

        }
        return 0;
    }

    /*--------------------------------------------------------------------------------------------------------*/

    public void updateNode(Node node)
    {
        // Reloads the node's bean through findByPrimaryKey(Connection, String) on the class named
        // by its definition, using the node's primary key. When found and the node's conditions
        // hold, show fields, images and operations are copied from the definition and resolved
        // again. When not found, the bean is set to null. Failures are printed, not thrown.
        String branchName = node.getType();
        DefNode nodedef = (DefNode) td.getBranch(branchName);
        Connection con = null;
        ClassLoader classloader = getClass().getClassLoader();
        try
        {
            con = this.getDataSource().getConnection();
            Class cls = classloader.loadClass(nodedef.getClassName());
            Method findByPrimaryKey = cls.getMethod("findByPrimaryKey", new Class[]{Connection.class, String.class});
            Object obj = findByPrimaryKey.invoke(null, new Object[]{con, node.getPrimaryKey()});
            if (obj != null)
            {
                node.setBean(obj);
                // When the conditions fail, the new bean is kept but the display data stays as it
                // was.
                if (TreeInstanceUtils.evalAllConditions(node.getConditions(), node, this))
                {
                    node.setShowFields(nodedef.getShowFields());
                    node.setImages(nodedef.getImages());
                    node.setOperations(nodedef.getOperations());
                    node.setResolvedShowField(TreeInstanceUtils.resolveShowField(node, this));
                    node.setResolvedImage(TreeInstanceUtils.resolveImage(node, this));
                    node.setResolvedOperations(TreeInstanceUtils.resolveOperations(node, this));
                    node.setPooleable(TreeInstanceUtils.resolveReserved(node));
                }
            }
            else
            {
                node.setBean(null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The connection is released in every case; errors on close are ignored.
            if (con != null)
            {
                try
                {
                    con.close();
                }
                catch (SQLException e)
                {
                }
            }
        }
    }

    /*--------------------------------------------------------------------------------------------------------*/

    public void checkHasChildren(Node node, boolean ifNotInSession) throws InventoryException
    {
        // Sets whether node has children. With ifNotInSession true, or with precache off, the
        // child definitions are checked and queried if needed. Otherwise the flag comes from
        // children already loaded and a positive stored count.
        DefNode nodedef = (DefNode) getTd().getBranch(node.getType());
        if (ifNotInSession || !InventoryTreeServlet.precache)
        {
            DefNode[] children = (DefNode[]) td.getChildren(nodedef);
            if (children == null || children.length == 0)
            {
                node.setHasChildrenInstances(false);
                return;
            }
            // One visible static child is enough, with no query.
            if (checkCateLogNode(children))
            {
                node.setHasChildrenInstances(true);
                return;
            }
            // Otherwise the class-backed children are queried one by one until one reports rows.
            if (checkHasChildren(node, children))
            {
                node.setHasChildrenInstances(true);
                return;
            }
            node.setHasChildrenInstances(false);
        }
        else
        {
            node.setHasChildrenInstances((node.getChildren() != null && node.getChildren().length > 0 && node.getFindbycount() > 0) ? true : false);
        }
    }

    /**
     * True when some child definition has no class name and passes the same branch type test that
     * getChildren applies.
     */
    private boolean checkCateLogNode(DefNode[] children)
    {
        for (int i = 0; i < children.length; i++)
        {
            if (children[i].getClassName() == null)
            {
                if (children[i].getBranchType() == null || "".equals(children[i].getBranchType()) || isInvalidUMM() || branchtypes.contains(children[i].getBranchType()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops at the first child definition that reports rows.
     */
    private boolean checkHasChildren(Node node, DefNode[] children) throws InventoryException
    {
        for (int k = 0; k < children.length; k++)
        {
            if (checkHasChildren(node, children[k]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether one class-backed child definition has at least one row under nodeP, using
     * the first FindBy whose conditions hold. A method named after the finder plus Count, with the
     * same parameters, is preferred and must return a value above 0. Otherwise the finder itself
     * is called, and any non-null result counts.
     */
    private boolean checkHasChildren(Node nodeP, DefNode nodeC) throws InventoryException
    {

        ClassLoader classloader = getClass().getClassLoader();
        DefNode childrendef = null;
        int realLength = 0;
        Object objectNode = null;
        Object objs_passed = null;
        if (nodeC == null)
        {
            String msg = MessageFormat.format(MsgHandler.getString("1174", "No node definition available for {0}"), nodeP.getBranchName());
            InventoryTreeServlet.logError(msg);
            throw new InventoryException(msg);
        }
        String branchTypeStr = nodeC.getClassName();
        if (branchTypeStr == null)
        {
            // Static children are handled by checkCateLogNode, so here they count as having no
            // rows.
            return false;
        }
        if (nodeC.getBranchType() != null && !"".equals(nodeC.getBranchType()) && !isInvalidUMM() && !branchtypes.contains(nodeC.getBranchType()))
        {
            return false;
        }
        try
        {
            Class cls = null;
            FindBy findByKey = null;
            String findByMethod = null;
            String countMethod = null;
            Method findBy = null;
            boolean methodFound = false;
            FindBy[] findByMethods = nodeC.getFindByMethods();
            if (findByMethods != null)
            {
                for (int nMethod = 0; !methodFound && nMethod < findByMethods.length; nMethod++)
                {
                    findByKey = findByMethods[nMethod];
                    Condition[] clones = cloneConditions(findByKey.conditions, nodeP);
                    if (!TreeInstanceUtils.evalAllConditions(clones, nodeP, this))
                    {
                        continue;
                    }
                    methodFound = true;
                    findByMethod = findByKey.method;
                    if (findByMethod == null)
                    {
                        continue;
                    }
                    // The count name is built by appending Count, not through Nomenclator as
                    // getChildren does.
                    countMethod = findByMethod + "Count";
                    cls = classloader.loadClass(branchTypeStr);
                    int keyLength = 0;
                    Object[] arrayObjs = null;
                    int initialIdx = 1; // 0 no se mete en el array, ya ha sido metida la connection
                    Method findByCountMethod = null;
                    int resultCount;
                    Connection con = null;
                    try
                    {
                        Class[] findByCountMethodTypes = findByKey.type;
                        try
                        {
                            findByCountMethod = cls.getMethod(countMethod, findByCountMethodTypes);
                            // resultCount records which method was found: 1 for the count method,
                            // 0 for the finder.
                            resultCount = 1;
                        }
                        catch (NoSuchMethodException e)
                        {
                            try
                            {
                                findByCountMethod = cls.getMethod(findByMethod, findByCountMethodTypes);
                                resultCount = 0;
                            }
                            catch (Exception subE)
                            {
                                String params = "";
                                if (findByCountMethodTypes != null)
                                {
                                    for (Class pClass : findByCountMethodTypes)
                                    {
                                        if (!params.isEmpty()) params += ", ";
                                        params += pClass.getName();
                                    }
                                    params = "(" + params + ")";
                                }
                                else
                                {
                                    params = "()";
                                }
                                InventoryTreeServlet.logError(MessageFormat.format(MsgHandler.getString("1573"
                                        , "Unable to find methods {0} and {1} in class {2} -- assuming zero results for this method")
                                        , findByMethod + params, countMethod + params, branchTypeStr));
                                // When neither method exists, the error is logged; since
                                // methodFound is already true the loop then ends, and false is
                                // returned.
                                continue; // assume that there are not results for that query and go on
                            }
                        }
                        // Arguments are sized by the key count, with slot 0 holding the
                        // connection.
                        Object[] objs_passed_count = new Object[findByKey.key.length];
                        con = datasource.getConnection();
                        objs_passed_count[0] = con; // 0 no se mete en el array, ya ha sido metida la connection
                        for (int k2 = initialIdx; k2 < findByKey.key.length; k2++)
                        {
                            String fKey = findByKey.key[k2];
                            if (fKey == null)
                            {
                                continue;
                            }
                            String parameterConditionValue;

                            if (fKey.startsWith("parent_branch"))
                            {
                                fKey = replaceParentBranchByBranchName(fKey, nodeP);
                            }
                            try
                            {
                                parameterConditionValue = TreeInstanceUtils.getParameterValue(fKey, nodeP, this);
                            }
                            catch (Exception e)
                            {
                                String msg = MessageFormat.format(MsgHandler.getString("1177", "Error looking for findBy Parameter Value: {0}"), e);
                                InventoryTreeServlet.logError(msg);
                                throw new InventoryException(msg, e);
                            }

                            Class findByKeyType = findByKey.type[k2];
                            if (findByKeyType == null)
                            {
                                continue;
                            }
                            if (findByKeyType == int.class)
                            {
                                objs_passed_count[k2] = new Integer(parameterConditionValue);
                            }
                            else if (findByKeyType == long.class)
                            {
                                objs_passed_count[k2] = new Long(parameterConditionValue);
                            }
                            else if (findByKeyType == float.class)
                            {
                                objs_passed_count[k2] = new Float(parameterConditionValue);
                            }
                            else if (findByKeyType == double.class)
                            {
                                objs_passed_count[k2] = new Double(parameterConditionValue);
                            }
                            else if (findByKeyType == boolean.class)
                            {
                                objs_passed_count[k2] = new Boolean(parameterConditionValue);
                            }
                            else if (findByKeyType == Date.class)
                            {
                                // Unlike getChildren, every date key here is read through
                                // getValueAsDate, including filter variables.
                                Date valueDate = TreeInstanceUtils.getValueAsDate(fKey, nodeP);
                                objs_passed_count[k2] = valueDate;
                            }
                            else if (findByKeyType == String.class)
                            {
                                objs_passed_count[k2] = parameterConditionValue;
                            }
                        }
                        String definitionCall = "[con";
                        if (objs_passed_count != null && objs_passed_count.length > 1)
                        {
                            for (int i2 = 1; i2 < objs_passed_count.length; i2++)
                            {
                                definitionCall += "," + objs_passed_count[i2];
                            }
                        }
                        definitionCall += "]";
                        try
                        {
                            // Both methods take the same plain FindBy parameters, so one argument
                            // array serves either.
                            Object obj = findByCountMethod.invoke(null, objs_passed_count);
                            if (resultCount == 1)
                            {
                                // The count is read through toString, so any numeric return type
                                // works.
                                return Integer.valueOf(obj.toString()) > 0;
                            }
                            else
                            {
                                return obj != null;
                            }
                        }
                        catch (InvocationTargetException ie)
                        {
                            String msg = MessageFormat.format(MsgHandler.getString("1178", "Exception invoking method in Class: {0}. Method: {1}. Args: {2}. Exception: {3}"), branchTypeStr, findByMethod, definitionCall, ie.getTargetException());
                            InventoryTreeServlet.logError(msg);
                            throw new InventoryException(msg, ie);
                        }
                        catch (Exception e)
                        {
                            String msg = MessageFormat.format(MsgHandler.getString("1178", "Exception invoking method in Class: {0}. Method: {1}. Args: {2}. Exception: {3}"), branchTypeStr, findByMethod, definitionCall, e);
                            InventoryTreeServlet.logError(msg);
                            throw new InventoryException(msg, e);
                        }
                    }
                    finally
                    {
                        if (con != null)
                        {
                            try
                            {
                                con.close();
                            }
                            catch (SQLException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Errors raised above, including ones already logged, are wrapped again with the
            // parent node.
            throw new InventoryException(MessageFormat.format(MsgHandler.getString("1574", "Error opening Node {0}: {1}"), nodeP, e), e);
        }
        // Reached when no FindBy's conditions hold, when none is defined, or when the matching one
        // has no method.
        return false;
    }

    /*--------------------------------------------------------------------------------------------------------*/

    private static Condition[] cloneConditions(Condition[] conditions, Node node)
    {
        // Builds new Condition objects with parent_branch replaced and leaves the definition's own
        // conditions untouched, since the same FindBy is evaluated for different parent nodes. A
        // null array gives null.
        Condition[] ret = null;
        if (conditions != null)
        {
            ret = new Condition[conditions.length];
            for (int k = 0; k < conditions.length; k++)
            {
                Condition cond = conditions[k];
                ret[k] = new Condition(replaceParentBranchByBranchName(cond.getCondition(), node), cond.getRole());
            }
        }
        return ret;
    }

    private static String replaceParentBranchByBranchName(String fKey, Node nodeP)
    {
        // Replaces every occurrence: parent_branch.name becomes X.name for a parent whose branch
        // type is X. nodeP must not be null when fKey is not.
        return fKey == null ? null : fKey.replace("parent_branch", ((Node) nodeP).getBranchType());
    }

    /*--------------------------------------------------------------------------------------------------------*/
    /**
     * Search bean text related with a concrete branchname in a concrete startIndex
     *
     * @param nodeSearch
     * @param searchCriteria
     * @param startIndex
     * @return nResultIndex
     * @throws InventoryException
     */
    public int getScrollStartNumBySearch(Node nodeSearch, String searchCriteria, int startIndex) throws InventoryException
    {
        // Returns the 1-based row, counted across all child branches of nodeSearch, of the first
        // child whose label matches searchCriteria, or -1 when nothing matches. The search runs
        // from the current position and then from the start. Rows of earlier branches are added to
        // the row found, so the result can be used directly as a scroll start.
        String cleanValueTextSearch = null;
        if (searchCriteria != null)
        {
            // Here a . in the criteria becomes % and ? becomes _. Example: ro.t becomes ro%t, and
            // without anchors the lines below turn it into %ro%t%.
            cleanValueTextSearch = searchCriteria.replace(".", "%").replace("?", "_");
            // we can't use the regex special characteres for anything that isn't a wildcard
            // remove the regex header (initial ^) and add the % for substring search
            if (!cleanValueTextSearch.startsWith("^"))
                cleanValueTextSearch = "%" + cleanValueTextSearch;
            else
                cleanValueTextSearch = cleanValueTextSearch.substring(1);
            if (!cleanValueTextSearch.endsWith("$"))
                cleanValueTextSearch = cleanValueTextSearch + "%";
            else
                cleanValueTextSearch = cleanValueTextSearch.substring(0, cleanValueTextSearch.length() - 1);
        }
        try
        {

            // if has cache search in cache
            if (nodeSearch.getCacheAllChildren())
            {
                int nPosCache;
                if ((nPosCache = searchInCache(nodeSearch.getChildrenInstances(), cleanValueTextSearch, startIndex, nodeSearch.getChildrenInstances().length)) > 0)
                    return nPosCache;
                if ((nPosCache = searchInCache(nodeSearch.getChildrenInstances(), cleanValueTextSearch, 0, startIndex)) > 0)
                    return nPosCache;

                return -1;

            }

            // inicializaciones
            ClassLoader classloader = getClass().getClassLoader();
            String branchName = nodeSearch.getType();
            DefNode nodedef = (DefNode) td.getBranch(branchName);
            if (nodedef == null)
            {
                throw new InventoryException(MessageFormat.format(MsgHandler.getString("1174", "No node definition available for {0}"), nodeSearch.getBranchName()));
            }
            // searching is only allowed on nodes that define scroll
            if (nodedef.getScroll() == 0)
            {
                throw new InventoryException(MessageFormat.format(MsgHandler.getString("1648", "Node {0} does not allow searches because it does not define scroll"), nodeSearch.getBranchName()));
            }
            FindBy findByKey = null;// metodo utilizado para acceder a los beans
            DefNode[] children = (DefNode[]) td.getChildren(nodedef);
            int findbycount = 0;
            Object[] objs_passed = null; //parameter passed to the javabean class method
            Object objs = null;
            String findByMethod; // Javabean name class method
            Method findBy = null; // Javabean class method
            int objectCounted = -1; // 0: count method, 1: findBy method used to count
            int objectPosFirst = -1; // 0: rownum method, 1: findBy map version, 2: plain findBy
            DefNode ch;

            // children must not be null at this point.
            if (children.length != 0)
            {
                Integer[] loaded = new Integer[children.length];
                for (int k = 0; k < children.length; k++)
                {
                    loaded[k] = new Integer(0);
                    ch = children[k];
                    if (ch == null)
                    {
                        throw new InventoryException(MessageFormat.format(MsgHandler.getString("1175", "No node definition available for children branch: {0}"), nodedef.getChildren()[k]));
                    }
                    // Evaluate the branchtype parameter
                    if (ch.getBranchType() != null && !"".equals(ch.getBranchType()) && !isInvalidUMM() && !branchtypes.contains(ch.getBranchType()))
                    {
                        continue;
                    }
                    Object[] objs_passed_count = null;
                    try
                    {
                        String branchTypeStr = ch.getClassName();
                        // A static child takes one row and is not searched.
                        if (branchTypeStr == null)
                        {
                            loaded[k] = new Integer(1);
                            findbycount++;
                            continue;
                        }
                        Class cls = classloader.loadClass(branchTypeStr);
                        FindBy[] findByMethods = null;
                        String fKey;
                        boolean isFindbyPrimaryKey;

                        // labelSQL is the SQL expression of the child's label; when it is present,
                        // a rownum method can find the matching row in the database.
                        String labelSQL = TreeInstanceUtils.getLabelSQL(this, ch, nodeSearch);

                        // methods to resolve for the search and their arguments
                        Method rownum = null;
                        Method count = null;
                        Object[] objrownum;

                        findByMethods = ch.getFindByMethods();
                        if (findByMethods == null)
                        {
                            continue;
                        }
                        boolean methodFound = false;
                        // use the first findBy whose conditions are met
                        for (int nMethod = 0; !methodFound && nMethod < findByMethods.length; nMethod++)
                        {
                            findByKey = findByMethods[nMethod];
                            Condition[] clones = cloneConditions(findByKey.conditions, nodeSearch);
                            if (TreeInstanceUtils.evalAllConditions(clones, nodeSearch, this))
                            {
                                methodFound = true;
                            }
                            else
                            {
                                continue;
                            }
                            findByMethod = findByKey.method;

                            // without a method there is nothing to search
                            if (findByMethod != null)
                            {
                                objrownum = null;
                                objectCounted = -1;
                                objectPosFirst = -1;
                                Connection con = null;

                                try
                                {
                                    con = datasource.getConnection();

                                    isFindbyPrimaryKey = false;
                                    // A primary key finder returns one bean, so no count or rownum
                                    // method is needed.
                                    if (findByMethod.equals("findByPrimaryKey"))
                                    {
                                        Class[] tFindBy = findByKey.type;
                                        try
                                        {
                                            findBy = cls.getMethod(findByMethod, tFindBy);
                                            isFindbyPrimaryKey = true;
                                        }
                                        catch (Exception e)
                                        {
                                            throw new InventoryException(MessageFormat.format(MsgHandler.getString("1199", "Error looking for method \"{0}\": {1}"), findByMethod, e), e);
                                        }
                                    }

                                    if (!isFindbyPrimaryKey)
                                    {
                                        // get the Method count/rownum
                                        String countFindByMethodName = Nomenclator.getCountMethod(findByMethod);
                                        Class[] tFindByCount = findByKey.type;
                                        try
                                        {
                                            count = cls.getMethod(countFindByMethodName, tFindByCount);
                                            objectCounted = 0;
                                        }
                                        catch (Exception e)
                                        {
                                            try
                                            {
                                                count = cls.getMethod(findByMethod, tFindByCount);
                                                objectCounted = 1;
                                            }
                                            catch (Exception ie)
                                            {
                                                throw new InventoryException(MessageFormat.format(MsgHandler.getString("1200", "Error looking for methods \"{0}\" and \"{1}\": {2}"), Nomenclator.getCountMethod(findByMethod), findByMethod, ie), ie);
                                            }
                                        }

                                        if (labelSQL != null)
                                        {
                                            String rownumFindByMethodName = Nomenclator.getRownumMethod(findByMethod);
                                            // The rownum signature is the FindBy's parameters
                                            // followed by an IndexOfExpressionBean and a Map.
                                            Class[] tFindBy = new Class[findByKey.type.length + 2];
                                            System.arraycopy(findByKey.type, 0, tFindBy, 0, findByKey.type.length);
                                            tFindBy[tFindBy.length - 2] = IndexOfExpressionBean.class;
                                            tFindBy[tFindBy.length - 1] = Map.class;
                                            try
                                            {
                                                rownum = cls.getMethod(rownumFindByMethodName, tFindBy);
                                                objectPosFirst = 0;
                                            }
                                            catch (Exception e)
                                            {
                                                // Fallback to map version
                                                Class[] mapVersion = findByKey.getParametersMapVersionTypes();
                                                try
                                                {
                                                    rownum = cls.getMethod(findByMethod, mapVersion);
                                                    objectPosFirst = 1;
                                                }
                                                catch (Exception ie)
                                                {
                                                    // Fallback to no map version
                                                    try
                                                    {
                                                        rownum = cls.getMethod(findByMethod, findByKey.type);
                                                        objectPosFirst = 2;
                                                    }
                                                    catch (Exception eie)
                                                    {
                                                        throw new InventoryException(MessageFormat.format(MsgHandler.getString("1200", "Error looking for methods \"{0}\" and \"{1}\": {2}"), Nomenclator.getRownumMethod(findByMethod), findByMethod, eie), eie);
                                                    }
                                                }
                                            }
                                        }
                                        else
                                        {
                                            // if doesn't have labelSQL doesn't search with index so can search directly
                                            String findByMethodName = findByMethod;
                                            // Without a label expression the rows must be scanned:
                                            // the map version allows paged reads, and the plain
                                            // one returns everything at once.
                                            Class[] mapVersion = findByKey.getParametersMapVersionTypes();
                                            try
                                            {
                                                rownum = cls.getMethod(findByMethodName, mapVersion);
                                                objectPosFirst = 1;
                                            }
                                            catch (Exception ie)
                                            {
                                                try
                                                {
                                                    rownum = cls.getMethod(findByMethodName, findByKey.type);
                                                    objectPosFirst = 2;

                                                }
                                                catch (Exception eie)
                                                {
                                                    throw new InventoryException(MessageFormat.format(MsgHandler.getString("1201", "Error looking for methods \"{0}\": {1}"), findByMethod, eie), eie);
                                                }
                                            }

                                        }
                                    }

                                    // objs_passed follows the plain FindBy signature; the variants
                                    // below copy and extend it.
                                    objs_passed = new Object[findByKey.type.length];
                                    ((Object[]) objs_passed)[0] = con; // 0 no se mete en el array, ya ha sido metida la connection
                                    for (int k2 = 1; k2 < findByKey.key.length; k2++)
                                    {
                                        if (findByKey.key[k2] != null)
                                        {

                                            fKey = findByKey.key[k2];
                                            if (fKey.startsWith("parent_branch"))
                                            {
                                                fKey = replaceParentBranchByBranchName(fKey, nodeSearch);
                                            }
                                            String valStr;
                                            try
                                            {
                                                valStr = TreeInstanceUtils.getParameterValue(fKey, nodeSearch, this);

                                            }
                                            catch (Exception e)
                                            {
                                                throw new InventoryException(MessageFormat.format(MsgHandler.getString("1177", "Error looking for findBy Parameter Value: {0}"), e), e);
                                            }

                                            if (findByKey.type[k2] != null)
                                            {
                                                if (findByKey.type[k2] == int.class)
                                                {
                                                    ((Object[]) objs_passed)[k2] = new Integer(valStr);
                                                }
                                                else if (findByKey.type[k2] == long.class)
                                                {
                                                    ((Object[]) objs_passed)[k2] = new Long(valStr);
                                                }
                                                else if (findByKey.type[k2] == float.class)
                                                {
                                                    ((Object[]) objs_passed)[k2] = new Float(valStr);
                                                }
                                                else if (findByKey.type[k2] == double.class)
                                                {
                                                    ((Object[]) objs_passed)[k2] = new Double(valStr);
                                                }
                                                else if (findByKey.type[k2] == boolean.class)
                                                {
                                                    ((Object[]) objs_passed)[k2] = new Boolean(valStr);
                                                }
                                                else if (findByKey.type[k2] == Date.class)
                                                {
                                                    ((Object[]) objs_passed)[k2] = TreeInstanceUtils.getValueAsDate(fKey, nodeSearch);
                                                }
                                                else if (findByKey.type[k2] == String.class)
                                                {
                                                    ((Object[]) objs_passed)[k2] = valStr;
                                                }
                                            }
                                        }
                                    }

                                    // Primary key lookups reuse a copy of the arguments; no count
                                    // or rownum call is made for them.
                                    if (isFindbyPrimaryKey)
                                    {
                                        objs_passed_count = new Object[objs_passed.length];
                                        System.arraycopy(objs_passed, 0, objs_passed_count, 0, ((Object[]) objs_passed).length);
                                    }
                                    else
                                    {
                                        // get the object/objects depending on the call method rownum/labelfieldsql
                                        switch (objectCounted)
                                        {
                                            case 0:
                                            case 1:
                                            {
                                                objs_passed_count = new Object[objs_passed.length];
                                                System.arraycopy(objs_passed, 0, objs_passed_count, 0, ((Object[]) objs_passed).length);
                                            }
                                            default:
                                        }


                                        switch (objectPosFirst)
                                        {
                                            // The rownum variant takes the arguments plus the LIKE
                                            // expression, which starts at startIndex, and a map.
                                            case 0:
                                            {
                                                // the value ends up in an SQL literal, so single quotes are doubled
                                                IndexOfExpressionBean_Like opsDA = new IndexOfExpressionBean_Like(labelSQL, "'" + (cleanValueTextSearch != null ? cleanValueTextSearch.replace("'", "''") : null) + "'", startIndex);
                                                objrownum = new Object[objs_passed.length + 2];
                                                System.arraycopy(objs_passed, 0, objrownum, 0, ((Object[]) objs_passed).length);
                                                objrownum[objrownum.length - 2] = opsDA;
                                                objrownum[objrownum.length - 1] = new HashMap();
                                                break;
                                            }
                                            case 1:
                                            {
                                                // In the map version, the trailing HashMap receives
                                                // the paging keys set in
                                                // getScrollStartNumByIteration.
                                                objrownum = new Object[objs_passed.length + 1];
                                                System.arraycopy(objs_passed, 0, objrownum, 0, ((Object[]) objs_passed).length);
                                                objrownum[objrownum.length - 1] = new HashMap();
                                                break;
                                            }
                                            case 2:
                                            {
                                                objrownum = new Object[objs_passed.length];
                                                System.arraycopy(objs_passed, 0, objrownum, 0, ((Object[]) objs_passed).length);
                                                break;
                                            }
                                            default:
                                        }
                                    }

                                    String definitionCall = "[con";
                                    if (objs_passed != null && ((Object[]) objs_passed).length > 1)
                                    {
                                        for (int i = 1; i < ((Object[]) objs_passed).length; i++)
                                        {
                                            definitionCall += "," + ((Object[]) objs_passed)[i];
                                        }
                                    }
                                    definitionCall += "]";

                                    try
                                    {
                                        if (isFindbyPrimaryKey)
                                        {
                                            Object ele;
                                            if ((ele = findBy.invoke(null, (Object[]) objs_passed)) != null)
                                            {
                                                loaded[k] = new Integer(1);
                                                // The label is read from the bean through the getter
                                                // Nomenclator derives from labelSQL, then matched
                                                // against the criteria turned back into a regular
                                                // expression.
                                                Method mm = cls.getMethod(Nomenclator.getGetterMethod(labelSQL), (Class[]) null);
                                                String cd;
                                                cd = (String) mm.invoke(ele, (Object[]) null);
                                                // the element itself matches the searched text
                                                if (cleanValueTextSearch != null && new Perl5Matcher().matches(cd, new Perl5Compiler().compile(cleanValueTextSearch.replace("%", ".*").replace("_", ".?"), Perl5Compiler.CASE_INSENSITIVE_MASK)))
                                                {
                                                    // In a single-row branch, a match is the row right
                                                    // after the rows counted so far.
                                                    return findbycount + 1;
                                                }

                                            }
                                            else
                                            {
                                                loaded[k] = new Integer(0);
                                            }

                                        }
                                        else
                                        {
                                            if (objectPosFirst == 0 && objectCounted == 0)
                                            {
                                                // pStart is the 1-based row of the match inside this
                                                // branch, and 0 or less when there is none. Example:
                                                // 12 rows in earlier branches and a pStart of 4 give
                                                // row 16.
                                                int pStart = (Integer) rownum.invoke(null, objrownum);
                                                if (pStart > 0)
                                                {
                                                    return findbycount + pStart;
                                                }
                                                // With no match here, the branch size is counted so
                                                // later branches get correct row numbers.
                                                loaded[k] = (Integer) count.invoke(null, objs_passed_count);
                                            }
                                            else if (objectPosFirst == 0 && objectCounted == 1)
                                            {
                                                int pStart = (Integer) rownum.invoke(null, objrownum);
                                                if (pStart > 0)
                                                {
                                                    return findbycount + pStart;
                                                }
                                                // Without a count method, the finder's result is
                                                // counted: the array length, 1 for a single bean, 0
                                                // for null.
                                                objs = count.invoke(null, objs_passed_count);
                                                if (objs instanceof Object[])
                                                {
                                                    loaded[k] = ((Object[]) objs).length;
                                                }
                                                else if (objs != null)
                                                {
                                                    loaded[k] = 1;
                                                }
                                                else
                                                {
                                                    loaded[k] = 0;
                                                }

                                            }
                                            else if ((objectPosFirst == 1 && objectCounted == 0))
                                            {

                                                // Pages through the branch from the row after the
                                                // current scroll position and, if nothing matched,
                                                // again from row 1.
                                                int pToStart = getScrollStartNumByIteration(ch, nodeSearch, rownum, objrownum, cleanValueTextSearch, nodeSearch.getCurrentscroll() + 1);
                                                if (pToStart >= 0)
                                                {
                                                    return findbycount + pToStart;
                                                }
                                                int pToActual = getScrollStartNumByIteration(ch, nodeSearch, rownum, objrownum, cleanValueTextSearch, 1);
                                                if (pToActual >= 0)
                                                {
                                                    return findbycount + pToActual;
                                                }
                                                // Neither pass found a match, so the branch size
                                                // comes from the count method to offset later
                                                // branches.
                                                loaded[k] = (Integer) count.invoke(null, objs_passed_count);
                                            }
                                            else if (objectPosFirst == 1 && objectCounted == 1)
                                            {
                                                int pToStart = getScrollStartNumByIteration(ch, nodeSearch, rownum, objrownum, cleanValueTextSearch, nodeSearch.getCurrentscroll() + 1);
                                                if (pToStart >= 0)
                                                {
                                                    return findbycount + pToStart;
                                                }
                                                int pToActual = getScrollStartNumByIteration(ch, nodeSearch, rownum, objrownum, cleanValueTextSearch, 1);
                                                if (pToActual >= 0)
                                                {
                                                    return findbycount + pToActual;
                                                }
                                                // With no count method, the branch size is taken
                                                // from what the finder returns.
                                                objs = count.invoke(null, objs_passed_count);
                                                if (objs instanceof Object[])
                                                {
                                                    loaded[k] = ((Object[]) objs).length;
                                                }
                                                else if (objs != null)
                                                {
                                                    loaded[k] = 1;
                                                }
                                                else
                                                {
                                                    loaded[k] = 0;
                                                }
                                            }
                                            else if (objectPosFirst == 2)
                                            {

                                                // The plain finder returns all rows at once, and
                                                // they are searched in memory.
                                                objs = rownum.invoke(null, objrownum);
                                                // Search from the current scroll position and, if nothing is found, from the beginning up to it
                                                int iRI;
                                                if ((iRI = searchInMemory(ch, nodeSearch, objs, cleanValueTextSearch, nodeSearch.getCurrentscroll())) >= 0)
                                                    return findbycount + iRI + 1;

                                                if ((iRI = searchInMemory(ch, nodeSearch, objs, cleanValueTextSearch, 0, nodeSearch.getCurrentscroll())) >= 0)
                                                    return findbycount + iRI + 1;

                                                // No match in this branch: its row count, read from
                                                // the same result, shifts the rows of later
                                                // branches.
                                                if (objs instanceof Object[])
                                                {
                                                    loaded[k] = ((Object[]) objs).length;
                                                }
                                                else if (objs != null)
                                                {
                                                    loaded[k] = 1;
                                                }
                                                else
                                                {
                                                    loaded[k] = 0;
                                                }
                                            }
                                            else
                                            {
                                                // No usable method pair was found, so the branch
                                                // counts as empty.
                                                loaded[k] = 0;
                                            }

                                        }
                                        // Reached only when this branch held no match.
                                        findbycount += loaded[k];

                                    }
                                    catch (InvocationTargetException ie)
                                    {
                                        throw new InventoryException(MessageFormat.format(MsgHandler.getString("1178", "Exception invoking method in Class: {0}. Method: {1}. Args: {2}. Exception: {3}"), branchTypeStr, findByMethod, definitionCall, ie.getTargetException()), ie);
                                    }
                                    catch (Exception e)
                                    {
                                        throw new InventoryException(MessageFormat.format(MsgHandler.getString("1178", "Exception invoking method in Class: {0}. Method: {1}. Args: {2}. Exception: {3}"), branchTypeStr, findByMethod, definitionCall, e), e);
                                    }

                                }
                                finally
                                {
                                    if (con != null)
                                    {
                                        // A failing close is wrapped by the catch below like any
                                        // other error in the branch.
                                        con.close();
                                    }

                                }

                            }
                        }
                    }
                    catch (Exception e)
                    {
                        throw new InventoryException(MessageFormat.format(MsgHandler.getString("1179", "Error in children {0}: {1}"), ch, e), e);
                    }

                }
            }
        }
        catch (Exception e)
        {
            throw new InventoryException(MessageFormat.format(MsgHandler.getString("1337", "Unexpected exception retrieving leaf nodes: Branch: {0}: {1}"), nodeSearch.getBranchName(), e), e);
        }
        // No child branch held a match.
        return -1;
    }

    /**
     * Reads the branch page by page, Bean.getMaxLimitBeansRetrieved() rows at a time, starting at
     * the 1-based row indexToStart. The pages are requested through the starting.index and
     * max.number.results keys of the map, which must be the last argument. Returns the row of the
     * first match, or -1 once the finder returns null.
     */
    private int getScrollStartNumByIteration(DefNode nd, Node nodeParent, Method findByCountMethod, Object[] objs_passed_filter_memory, String cleanValueTextSearch, int indexToStart) throws Exception
    {
        int initialScroll = indexToStart;
        int totalRows;
        Map p_map = ((Map) objs_passed_filter_memory[objs_passed_filter_memory.length - 1]);
        p_map.put("starting.index", initialScroll);
        p_map.put("max.number.results", Bean.getMaxLimitBeansRetrieved());
        Object objs = findByCountMethod.invoke(null, objs_passed_filter_memory);
        while (objs != null)
        {

            if ((totalRows = searchInMemory(nd, nodeParent, objs, cleanValueTextSearch, 0)) >= 0)
            {
                // The row is the page start plus the 0-based index: a page starting at row 21 with
                // a match at index 4 gives 25.
                return initialScroll + totalRows;
            }
            // The next page starts right after this one.
            initialScroll += Bean.getMaxLimitBeansRetrieved();
            p_map.put("starting.index", initialScroll);
            p_map.put("max.number.results", Bean.getMaxLimitBeansRetrieved());
            objs = findByCountMethod.invoke(null, objs_passed_filter_memory);
        }
        return -1;
    }

    @Override
    public boolean isHierarchyTree()
    {
        // Always false for this tree type.
        return false;
    }

    /**
     * Applies a user management filter. The first filter assigned to the user at locationString
     * for this view and category is the mandatory one. A selected filter, when named, is fetched
     * and merged with it, or used alone if there is no mandatory one. The result becomes this
     * instance's filter: its name, description, criteria, and the values of keys that match a
     * variable of getFilter()'s fields. Needs the session attribute umm.
     */
    public void filterTreeNodeInstance(String locationString, String selectedFilter) throws InventoryException
    {
        InventoryFilter[] userFilters = null;
        InventoryFilter userFilter = null;
        Connection con = null;
        try
        {
            UserManagementManager umm = (UserManagementManager) session.getAttribute("umm");

            if (umm == null)
            {
                throw new InventoryException(MsgHandler.getString("1202", "This feature isn't available when User Management Module isn't enabled"));
            }
            String viewName = td.treeName;
            String categoryName = td.solutionName;
            boolean tableExist = true;
            userFilters = umm.getUserAndViewTreeInventoryFilters(locationString, viewName, categoryName, tableExist);
            // Only the first filter returned is used as the mandatory one.
            if (userFilters != null && userFilters.length > 0)
            {
                userFilter = userFilters[0];
            }
            // Mandatory status reflects only the user's assigned filter and is decided before any
            // selected filter is merged in.
            boolean isFilterMandatoryAvailable = (userFilter != null);
            if (selectedFilter != null)
            {
                InventoryFilter inventoryFilter = null;
                // The selected filter is looked up by name within the same view and category.
                inventoryFilter = umm.getInventoryFilter(selectedFilter, viewName, categoryName);
                if(isFilterMandatoryAvailable)
                    userFilter = composeFilters(userFilter,inventoryFilter);
                else
                    userFilter = inventoryFilter;
            }
            if (userFilter != null)
            {
                String filterName = userFilter.getName();
                this.setFilterMandatory(isFilterMandatoryAvailable);
                this.setHasFilterMandatory(isFilterMandatoryAvailable);
                this.isFiltered = true;
                this.setFilterName(filterName);
                this.setFilterDescription(userFilter.getDescription());
                this.setFilterCriteria(userFilter.getCriteria());

                HashMap viewHash = (HashMap) userFilter.getFilterdataObject();
                Field[] filterFields = this.getFilter().getFields();
                // Keys with no matching filter field variable are ignored, and a key that matches
                // several fields is stored once.
                for (String key : (Set<String>) viewHash.keySet())
                {
                    boolean found = false;
                    for (int i = 0; i < filterFields.length && !found; i++)
                    {
                        if (filterFields[i].getVariable().equals(key))
                        {
                            found = true;
                            ((HashMap) this.getFilterFieldValues()).put(key, viewHash.get(key));
                        }
                    }
                }

                // A mandatory filter also records its data as mandatory fields.
                if (isFilterMandatoryAvailable)
                {
                    setMandatoryFields((HashMap) userFilter.getFilterdataObject());
                    InventoryTreeServlet.logDebug("'" + viewName + "' view has '" + filterName + "' as mandatory filter for '" + locationString + "' user", true);
                }
            }
        }
        catch (Exception e)
        {
            InventoryTreeServlet.logDebug("[ERROR] Exception occurred while trying to filter TreeNodeInstance " + e.getLocalizedMessage());
            // The original exception is not chained; only its localized message survives.
            throw (new InventoryException(MessageFormat.format(MsgHandler.getString("1203", "Exception occurred while trying to filter TreeNodeInstance {0}"), e.getLocalizedMessage())));
        }
        finally
        {
            try
            {
                if (con != null)
                {
                    con.close();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges a selected filter into the mandatory one, and throws InventoryException unless both
     * share the same criteria. The merged data keeps only keys present in both with non-null,
     * differing values, taking the selected filter's value. Description and criteria come from the
     * selected filter, and no name is set. Example: mandatory {a=1, b=2} and selected {a=1, b=3,
     * c=4} give {b=3}.
     */
    private InventoryFilter composeFilters(InventoryFilter viewFilter, InventoryFilter userFilter) throws IOException, ClassNotFoundException, InventoryException
    {
        InventoryFilter composedFilter = new InventoryFilter();
        //Check if criteria of  viewFilter and userFilter are equals
        if (!viewFilter.getCriteria().equals(userFilter.getCriteria()))
            throw new InventoryException(MessageFormat.format(MsgHandler.getString("1204", "The filter {0} is not compatible with the mandatory filter assigned to the user"), userFilter.getName()));

        //Keep the user filter values that differ from the view filter values
        HashMap viewHash = (HashMap) viewFilter.getFilterdataObject();
        HashMap gatheredFilterData = (HashMap) userFilter.getFilterdataObject();
        Iterator iterator = viewHash.keySet().iterator();
        String tempStr = null;
        HashMap filterData1 = new HashMap();
        // The loop walks the mandatory filter's keys, so keys found only in the selected filter
        // are not carried over.
        while (iterator.hasNext())
        {
            String keyStr = (String) iterator.next();
            String filterValue = (String) viewHash.get(keyStr);
            String gatheredFilterValue = (String) gatheredFilterData.get(keyStr);
            if (filterValue != null && gatheredFilterValue != null && !filterValue.equals(gatheredFilterValue))
            {
                tempStr = (String) gatheredFilterData.get(keyStr);
                filterData1.put(keyStr, tempStr);
            }
        }
        // The composed filter carries only the reduced data, so filterTreeNodeInstance copies just
        // these keys into the field values.
        composedFilter.setFilterdata(filterData1);
        composedFilter.setDescription(userFilter.getDescription());
        composedFilter.setCriteria(userFilter.getCriteria());
        return composedFilter;
    }
}
