package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.form.InventoryTreeForm;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

/**
 * This class carries out methods that access the different InventorySearch and InventoryFilter data bean classes.
 * 
 * <p>For each of the operations performed by this class we use the given
 * {@link DataSource} to create a {@link Connection} to carry out the operation.
 * We also set the auto commit feature to false. Later when the operation has
 * been completed we commit any call to database.
 * 
 * @see InventorySearch
 * @see InventoryFilter
 */
public class StaticUserManagement {
	
	/**
	 * Recover the {@link InventorySearch} stored for the specified user on the given tree instance and view.
	 * 
	 * <p>The database access code is wrapped in a try-catch-finally block
	 * so we make sure connection is closed even if an exception raises.
	 * Database commitment is done before closing the connection.
	 * 
	 * @param ds		A {@link DataSource} that holds the connection to the database.
	 * @param userName	The name of the user whose searches are going to be retrieved.
	 * @param viewName	The name of the view whose searches are going to be retrieved.
	 * @param instanceName	The name of the tree instance whose searches are going to be retrieved.
	 * 
	 * @return			The {@link InventorySearch} found.
	 * 
	 * @throws InventoryException	If database access error occurs or <i>ds</i> is null or search recovery fails.
	 * 
	 * @see #getUserAndViewTreeInventoryFilters(DataSource, String, String, String, boolean)
	 * @see #countUserInventorySearches(DataSource, String)
	 * @see #countUserInventoryFilters(DataSource, String)
	 */
	public static InventorySearch getInventorySearch(DataSource ds, String userName, String viewName, String instanceName) throws InventoryException{
		InventorySearch		storedSearch	= null;
		Connection			con				= null;
		
		if (ds != null){
			try {
				con = ds.getConnection();
				con.setAutoCommit(false);

				// Runs inside a transaction with auto commit off; the finally block commits it
				// even though this call only reads.
				storedSearch = InventorySearch.findByNameAndView(con, userName, viewName, instanceName);
			}
			catch (Exception e) {
				// Throw unique error message.
				throw new InventoryException(MsgHandler.getString("1743", "Datasource couldn't be recovered"), e);
			}
			finally {
				// Runs on both normal and exceptional exit. If commit or close fails here, that
				// InventoryException replaces any exception thrown from the catch block above.
				if (con != null) {
					try {
						// Commit comes before close so the connection goes back with no open
						// transaction. Without it, the pending transaction state would travel with
						// the connection on close.
						con.commit();
						con.close();
					}
					catch (SQLException e) {
						// Throw unique error message.
						throw new InventoryException(MsgHandler.getString("1744", "Database access error:"), e);
					}
				}
			}
		}
		else {
			// A null DataSource is rejected up front, so no connection is ever attempted.
			throw new InventoryException(MsgHandler.getString("1745", "Datasource may not be null"));
		}

		// This may be null when no stored search matches the user, view and instance. Callers have
		// to check for that.
		return storedSearch;
	}
	
	/**
	 * Recover the {@link InventoryFilter} stored for the specified user on the given tree instance and view.
	 * 
	 * <p>The database access code is wrapped in a try-catch-finally block
	 * so we make sure connection is closed even if an exception raises.
	 * Database commitment is done before closing the connection.
	 * 
	 * @param ds		A {@link DataSource} that holds the connection to the database.
	 * @param userName	The name of the user whose user generated filters are going to be retrieved.
	 * @param viewName	The name of the view whose user generated filters are going to be retrieved.
	 * @param instanceName	The name of the instance whose user generated filters are going to be retrieved.
	 * 
	 * @return			The {@link InventoryFilter} found.
	 * 
	 * @throws InventoryException	If database access error occurs or <i>ds</i> is null or filter recovery fails.
	 * 
	 * @see #getUserAndViewTreeInventoryFilters(DataSource, String, String, String, boolean)
	 * @see #countUserInventorySearches(DataSource, String)
	 * @see #countUserInventoryFilters(DataSource, String)
	 */
	public static InventoryFilter getInventoryFilter(DataSource ds, String userName, String viewName, String instanceName) throws InventoryException{
		InventoryFilter		storedFilter	= null;
		Connection			con				= null;
		
		if (ds != null){
			try {
				con = ds.getConnection();
				con.setAutoCommit(false);

				// The lookup runs with auto commit off. The finally block below commits before
				// closing.
				storedFilter = InventoryFilter.findByNameAndView(con, userName, viewName, instanceName);
			}
			catch (Exception e) {
				// Throw unique error message.
				throw new InventoryException(MsgHandler.getString("1743", "Datasource couldn't be recovered"), e);
			}
			finally {
				// Commit and close run whether or not the lookup threw. A failure here overrides
				// the exception from the catch block.
				if (con != null) {
					try {
						con.commit();
						con.close();
					}
					catch (SQLException e) {
						// Throw unique error message.
						throw new InventoryException(MsgHandler.getString("1744", "Database access error:"), e);
					}
				}
			}
		}
		else {
			throw new InventoryException(MsgHandler.getString("1745", "Datasource may not be null"));
		}
		
		// This may be null when no filter is stored for this user, view and instance.
		return storedFilter;
	}

	/**
	 * Count the number of stored searches held for a specific user.
	 * 
	 * <p>The database access code is wrapped in a try-catch-finally block
	 * so we make sure connection is closed even if an exception raises.
	 * Database commitment is done before closing the connection.
	 * 
	 * @param ds		A {@link DataSource} that holds the connection to the database.
	 * @param userName	The name of the user whose search are going to be counted.
	 * 
	 * @return	The number of searches that the user has available.
	 * @throws InventoryException	If database access error occurs or <i>ds</i> is null.
	 * 
	 * @see #getInventorySearch(DataSource, String, String, String)
	 * @see #getUserAndViewTreeInventoryFilters(DataSource, String, String, String, boolean)
	 * @see #countUserInventoryFilters(DataSource, String)
	 */
	public static int countUserInventorySearches(DataSource ds, String userName) throws InventoryException{
		int			result	= 0;
		Connection	con		= null;
		
		if (ds != null){
			try {
				con = ds.getConnection();
				con.setAutoCommit(false);

				// Every search of the user is loaded only to take the array length; nothing is
				// counted in SQL.
				InventorySearch[] searchsFound = InventorySearch.findByUser(con, userName);
				// A null array from the lookup counts as zero, so a user with no searches gets 0
				// rather than an exception.
				result = (searchsFound != null)?searchsFound.length:0;
			}
			catch (Exception e) {
				// Throw unique error message.
				throw new InventoryException(MsgHandler.getString("1743", "Datasource couldn't be recovered"), e);
			}
			finally {
				// The same commit-then-close sequence as the lookups above. A close failure
				// replaces any earlier exception.
				if (con != null) {
					try {
						con.commit();
						con.close();
					}
					catch (SQLException e) {
						// Throw unique error message.
						throw new InventoryException(MsgHandler.getString("1744", "Database access error:"), e);
					}
				}
			}
		}
		else {
			throw new InventoryException(MsgHandler.getString("1745", "Datasource may not be null"));
		}
		
		return result;
	}
	
	/**
	 * Stores an {@link InventorySearch} to the database with all the required associations to instance,
	 * view and user and team.
	 * 
	 * @param ds		A {@link DataSource} that holds the connection to the database.
	 * @param theForm	The form generated in the UI that holds all the data about the search we want to save.
	 * @param userName	The name of the user who requested the storage of the search.
	 * @param viewName	The name of the view where the search belongs to.
	 * @param instanceName	The name of the instance where the search belongs to.
	 * @param branchName	The name of the branch the search is stored for.
	 * @param userTeam	The name of the team the search is assigned to.
	 * 
	 * @throws Exception If any error occur during the storage.
	 * 
	 * @see InventorySearch#store
	 * @see InventorySearch#assignToUser
	 * @see InventorySearch#assignToTeam
	 */
	public static void storeSearch(DataSource ds, InventoryTreeForm theForm, String userName, String viewName, String instanceName, String branchName, String userTeam) throws Exception {

		// The bean is filled from the form before any connection is opened. A failure while
		// building the search data therefore never touches the database.
		InventorySearch storeSearch = new InventorySearch();
		storeSearch.setBranchname(branchName);
		storeSearch.setDescription(theForm.getStore_search_description());
		storeSearch.setName(theForm.getStore_search_name());
		storeSearch.setOwner(userName);
		storeSearch.setSearchdata(theForm.createStoredSearchData());	

		Connection con = null;
		if (ds != null){
			try {
				con = ds.getConnection();
				// Auto commit is off so the delete, store and both assignments commit together or
				// roll back together.
				con.setAutoCommit(false);
				
				// Delete old searches with same name.
				InventorySearch.delete(con, storeSearch.getName(), instanceName, viewName);
				// Store new search.
				InventorySearch.store(con, storeSearch, instanceName, viewName);
				// Assign search.
				InventorySearch.assignToUser(con, storeSearch.getName(), instanceName, viewName, userName);
				// The user assignment and the team assignment both key on the search name inside
				// this instance and view. Storing a search under an existing name replaces the
				// previous one.
				InventorySearch.assignToTeam(con, storeSearch.getName(), instanceName, viewName, userTeam);
				
				// This is the only commit. Any failure before it reaches the rollback below, so
				// the old search with the same name is never deleted on its own.
				con.commit();
			}
			catch (Exception e) {
				// When getConnection itself fails, con is still null and there is nothing to
				// roll back; the original exception is still reported.
				if (con != null){
					try {
						// If the rollback fails, that failure is the one reported and the cause of
						// the original error is dropped.
						con.rollback();
					}
					catch (SQLException e2) {
						// Throw unique error message.
						throw new InventoryException(MsgHandler.getString("1744", "Database access error:"), e2);
					}
				}
				// Throw unique error message.
				throw new InventoryException(MsgHandler.getString("1743", "Datasource couldn't be recovered"), e);
			}
			finally {
				// Close runs on both paths. Unlike the lookups, there is no commit here because
				// the try block already committed.
				if (con != null) {
					try {
						con.close();
					}
					catch (SQLException e) {
						// Throw unique error message.
						throw new InventoryException(MsgHandler.getString("1744", "Database access error:"), e);
					}
				}
			}
		}
		else {
			// The bean was built already, but nothing reaches the database when ds is null.
			throw new InventoryException(MsgHandler.getString("1745", "Datasource may not be null"));
		}
	}

	/**
	 * Returns the list of InventoryFilters for a given use in a given view and instance.
	 * 
	 * <p>The database access code is wrapped in a try-catch-finally block
	 * so we make sure connection is closed even if an exception raises.
	 * Database commitment is done before closing the connection.
	 * 
	 * @param ds		A {@link DataSource} that holds the connection to the database.
	 * @param userName	The name of the user who requested this filters.
	 * @param viewName	The name of the view where we want to recover the filters.
	 * @param instanceName	The name of the instance where we want to recover the filters.
	 * @param isUnlinked	Passed through to the filter lookup.
	 * 
	 * @return	An array of {@link InventoryFilter} with all the filters available for the user in the view.
	 * @throws InventoryException	If database access error occurs or <i>ds</i> is null or filter recovery fails.
	 * 
	 * @see #getInventorySearch(DataSource, String, String, String)
	 * @see InventoryFilter#findByUserAndView
	 */
	public static InventoryFilter[] getUserAndViewTreeInventoryFilters(DataSource ds, String userName, String viewName, String instanceName,
			boolean isUnlinked) throws InventoryException {
		
		InventoryFilter[]	result 			= null;
		Connection			con				= null;
		
		if (ds != null){
			try {
				con = ds.getConnection();
				con.setAutoCommit(false);

				// isUnlinked is passed to the lookup unchanged. The result may be null when no
				// filters match.
				result = InventoryFilter.findByUserAndView(con, userName, viewName, instanceName, isUnlinked);
			}
			catch (Exception e) {
				// Throw unique error message.
				throw new InventoryException(MsgHandler.getString("1743", "Datasource couldn't be recovered"), e);
			}
			finally {
				// Commits the read-only transaction, then closes it. An exception here overrides
				// one raised from the catch block.
				if (con != null) {
					try {
						con.commit();
						con.close();
					}
					catch (SQLException e) {
						// Throw unique error message.
						throw new InventoryException(MsgHandler.getString("1744", "Database access error:"), e);
					}
				}
			}
		}
		else {
			throw new InventoryException(MsgHandler.getString("1745", "Datasource may not be null"));
		}
		
		return result;
	}
	
	/**
	 * Count the number of stored filters held for a specific user.
	 * 
	 * <p>The database access code is wrapped in a try-catch-finally block
	 * so we make sure connection is closed even if an exception raises.
	 * Database commitment is done before closing the connection.
	 * 
	 * @param ds		A {@link DataSource} that holds the connection to the database.
	 * @param userName	The name of the user whose filters are going to be counted.
	 * 
	 * @return	The number of filters held for the user.
	 * @throws InventoryException	If database access error occurs or <i>ds</i> is null or counting filter query fails.
	 * 
	 * @see #countUserInventorySearches(DataSource, String)
	 * @see #getUserAndViewTreeInventoryFilters(DataSource, String, String, String, boolean)
	 */
	public static int countUserInventoryFilters(DataSource ds, String userName) throws InventoryException{
		// Stays 0 when the lookup returns null.
		int			result	= 0;
		Connection	con		= null;
		
		if (ds != null){
			try {
				con = ds.getConnection();
				con.setAutoCommit(false);

				// Every filter of the user is loaded only to take the array length.
				InventoryFilter[] filtersFound = InventoryFilter.findByUser(con, userName);
				result = (filtersFound != null)?filtersFound.length:0;
			}
			catch (Exception e) {
				// Throw unique error message.
				throw new InventoryException(MsgHandler.getString("1743", "Datasource couldn't be recovered"), e);
			}
			finally {
				// The same commit-then-close sequence as the other lookups.
				if (con != null) {
					try {
						con.commit();
						con.close();
					}
					catch (SQLException e) {
						// Throw unique error message.
						throw new InventoryException(MsgHandler.getString("1744", "Database access error:"), e);
					}
				}
			}
		}
		else {
			throw new InventoryException(MsgHandler.getString("1745", "Datasource may not be null"));
		}
		
		return result;
	}
	
	/**
	 * Stores a filter in Mwfm database and associates it with the specified user and inventory tree.
	 * 
	 * @param ds		A {@link DataSource} that holds the connection to the database.
	 * @param instance	The name of the instance we are working on.
	 * @param view		The name of the view we are working on.
	 * @param filtername	The name of the filter we are going to store.
	 * @param description	The description of the filter we are going to store.
	 * @param filterdata	The data of the filter we are going to store.
	 * @param filterexpression	The expression that holds all the conditions to filter elements as specified in <i>filterdata</i>.
	 * @param userName	The name of the user who is storing the filter.
	 * @param userTeam	The name of the team whose filter is going to belong to.
	 * @throws Exception If any error occurs during the storage.
	 * 
	 * @see InventoryFilter#store
	 * @see InventoryFilter#delete
	 * @see InventoryFilter#assignToTeam
	 * @see InventoryFilter#assignToUser
	 */
	public static void storeFilter(DataSource ds, String instance, String view, String filtername, String description, Map<String, String> filterdata, String filterexpression, String userName, String userTeam) throws Exception{
		InventoryFilter filterToStore = new InventoryFilter();
		filterToStore.setCriteria(filterexpression);
		filterToStore.setDescription(description);
		filterToStore.setFilterdata(filterdata);
		filterToStore.setName(filtername);
		// Only the bean is built here. No database work happens until a connection is obtained.
		filterToStore.setOwner(userName);
		
		Connection con = null;
		if (ds != null){
			try {
				con = ds.getConnection();
				// Delete, store and both assignments form one transaction with a single commit at
				// the end.
				con.setAutoCommit(false);
				
				// Delete old filters with same name.
				InventoryFilter.delete(con, filtername, view, instance);
				// Store new filter.
				InventoryFilter.store(con, filterToStore, view, instance);
				// Assign filter.
				InventoryFilter.assignToUser(con, filterToStore.getName(), view, instance, userName, false);
				// Both assignments use the stored filter name. The user assignment passes false
				// for its last flag.
				InventoryFilter.assignToTeam(con, filterToStore.getName(), view, instance, userTeam);
				
				// Only commit. A failure in any of the four steps rolls all of them back, so the
				// old filter survives.
				con.commit();
			}
			catch (Exception e) {
				// A null connection, meaning getConnection failed, has nothing to roll back; the
				// failure is still reported.
				if (con != null){
					try {
						con.rollback();
					}
					catch (SQLException e2) {
						// Throw unique error message.
						throw new InventoryException(MsgHandler.getString("1744", "Database access error:"), e2);
					}
				}
				// Throw unique error message.
				throw new InventoryException(MsgHandler.getString("1743", "Datasource couldn't be recovered"), e);
			}
			finally {
				if (con != null) {
					try {
						// No commit here, because success already committed and failure already
						// rolled back.
						con.close();
					}
					catch (SQLException e) {
						// Throw unique error message.
						throw new InventoryException(MsgHandler.getString("1744", "Database access error:"), e);
					}
				}
			}
		}
		else {
			throw new InventoryException(MsgHandler.getString("1745", "Datasource may not be null"));
		}

	}
}
