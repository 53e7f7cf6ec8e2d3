/*
 * Backs a session-scoped JSF page that lists pools in a PrimeFaces lazy table and runs
 * administrative actions on the pool the user has picked. The constructor builds an anonymous
 * LazyDataModel. Its load method asks LazyPoolListService for one page, stores the rows in
 * searchPoolResults, records its paging, sort and filter arguments in the last* fields, and
 * matches selectedPool against the new page. searchPoolByName only arms the isNewSearch flag, so
 * the next load starts at offset zero, and updateLazyPoolList repeats the recorded load to refresh
 * the view. The action listeners call the service with the selected pool's plug-in and pool names
 * and report each outcome as a FacesMessage instead of throwing.
 */
package com.hp.ov.activator.resmgr.pooling;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.ResponseDescriptor;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.component.WFNotAuthorizedException;
import com.hp.ov.activator.mwfm.component.WFSuspendedException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.event.SelectEvent;
import org.primefaces.event.UnselectEvent;
import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;

/**
 * One instance lives per HTTP session, so the search text, the selection, the chosen node and the
 * recorded paging carry over between requests from the same user.
 */
@ManagedBean
@SessionScoped
public class LazyPoolListManager implements LazyPoolManagementConstants, Serializable {

	private static final long serialVersionUID = 4529984646246122953L;

	/**
	 * Reason text sent to the service by resumeSelectedPool and suspendSelectedPool; it is
	 * resolved once through MsgHandler when the class is loaded.
	 */
	private static final String PAUI_REASON = MsgHandler.getString("1423", "Pool Administration UI");

	
	
	/**
	 * Rows of the page most recently returned by the lazy model's load, or null when that query
	 * failed; updateLazyPoolList also scans it to find the selection again.
	 */
	private List<LazyPoolConfigurationBean> searchPoolResults = null;
	
	/**
	 * Text from the search box. load adds it as the PoolName filter unless the table's filter map
	 * already holds one; searchPoolByName treats two special values as log level switches instead.
	 */
	private String searchPool = null;
	
	/**
	 * The pool the action buttons work on. After every load it is matched by plug-in name and pool
	 * name, not by object identity, and then replaced by the matching bean from the new page or
	 * cleared.
	 */
	private LazyPoolConfigurationBean selectedPool = null;
	
	/**
	 * The service below is built with this same logger object, so both write through one instance
	 * whose level searchPoolByName can change.
	 */
	private LazyPoolLogger logger = new LazyPoolLogger();
	
	private LazyPoolListService poolService = new LazyPoolListService(logger);

	
	
	/**
	 * Target cluster node for registerSelectedPool and unregisterSelectedPool, both of which
	 * refuse to run while it is null or empty; setSelectedPool copies the pool's node name into
	 * it.
	 */
	private String nodeName = null;

	
	/**
	 * Created in the constructor as an anonymous subclass; the view reaches it through
	 * getLazyModel.
	 */
	private LazyDataModel<LazyPoolConfigurationBean> lazyModel;
	
	/**
	 * True until the next load uses it up. While it is true, load ignores the offset the table
	 * sends and queries from row 0, so a new search does not open on a page from the previous
	 * result. Example: the table is on first=20 when the user searches, so the query uses 0 and
	 * lastFirst becomes 0.
	 */
	private boolean isNewSearch = true;
	
	/**
	 * Offset of the most recent load as actually queried, kept with the fields below so
	 * updateLazyPoolList can repeat exactly that query.
	 */
	private int lastFirst = 0;
	
	/**
	 * Starts at 5, the page size used by the constructor's first load, and afterwards follows
	 * whatever page size the table requests.
	 */
	private int lastPageSize = 5;
	
	private String lastSortField;
	
	private SortOrder lastSortOrder;
	
	/**
	 * The same map object that load received, including any PoolName entry load added to it.
	 */
	private Map<String, Object> lastFilters = null;
	
	
	
	// getters / setters
	
	public List<LazyPoolConfigurationBean> getSearchPoolResults() {
		return searchPoolResults;
	}

	public void setSearchPoolResults(List<LazyPoolConfigurationBean> searchPoolResults) {
		this.searchPoolResults = searchPoolResults;
	}

	public String getSearchPool() {
		return searchPool;
	}

	public void setSearchPool(String searchPool) {
		this.searchPool = searchPool;
	}

	public LazyPoolConfigurationBean getSelectedPool() {
		return selectedPool;
	}

	/**
	 * Assigning through this setter also moves nodeName to the pool's node, or clears it when the
	 * pool is null. onPoolSelect and the load callback assign the field directly and leave
	 * nodeName unchanged.
	 */
	public void setSelectedPool(LazyPoolConfigurationBean selectedPool) {
		this.selectedPool = selectedPool;
		if (this.selectedPool == null) {
			this.setNodeName(null);
		} else {
			this.setNodeName(this.selectedPool.getNodeName());
		}
	}
	
	public String getNodeName() {
		return nodeName;
	}
	
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	
	/**
	 * Builds one option per node, with the node name as both label and value. It returns null, not
	 * an empty list, when the service yields null, yields no names or throws RemoteException. The
	 * service is queried on every call, including each call from getMultipleNodeNames and
	 * getSingleNodeName.
	 */
	public List<SelectItem> getNodeNames() {
		List<String> names = null;
		List<SelectItem> items = null;
		try {
			names = poolService.getNodeNames();
			if (names != null && !names.isEmpty()) {
				items = new ArrayList<SelectItem>();
				for (String name : names) {
					SelectItem item = new SelectItem();
					item.setLabel(name);
					item.setValue(name);
					items.add(item);
				}
			}
		} catch (RemoteException e) {
			items = null;
		}
		return items;
	}
	
	/**
	 * True only with two or more nodes; a single node or a failed lookup gives false.
	 */
	public boolean getMultipleNodeNames() {
		List<SelectItem> items = getNodeNames();
		return (items != null && items.size() > 1);
	}
	
	/**
	 * Gives "" when the lookup returns null, otherwise the first node's label. getNodeNames never
	 * returns an empty list, so get(0) always finds an element here.
	 */
	public String getSingleNodeName() {
		List<SelectItem> items = getNodeNames();
		String name = (items == null ? "" : items.get(0).getLabel());
		return name;
	}
	
	/**
	 * Write-back target for the single-node value in the view; it only sets nodeName.
	 */
	public void setSingleNodeName(String name) {
		setNodeName(name);
	}
	
	public LazyDataModel<LazyPoolConfigurationBean> getLazyModel() {
		return lazyModel;
	}
	
	
	
	
	// All events return void (null) to stay on the current page
	
	
	
	
	
	public void onPoolSelect(SelectEvent event) {
		// The table hands over the row object. The field is assigned directly, so nodeName is not
		// updated here, unlike in setSelectedPool.
		selectedPool = (LazyPoolConfigurationBean) event.getObject();
		logger.debug(MessageFormat.format(MsgHandler.getString("1424",
				"Selected pool: {0}"),
				selectedPool == null ? "-" : selectedPool.getPoolName()));
	}
	
	/**
	 * Clears only the selection; nodeName keeps its last value.
	 */
	public void onPoolUnselect(UnselectEvent event) {
		selectedPool = null;
	}

	/**
	 * Returns null so JSF stays on the current view. The search text is compared
	 * case-insensitively. "logleveldebug" and "loglevelinfo" change the logger level and empty the
	 * search box, so they are never sent as a filter, and the selection and page stay as they are.
	 * Any other text, including empty text, clears the selection and arms isNewSearch. No query
	 * runs here; the table's next load performs it.
	 */
	public String searchPoolByName() {
		
		// A null search box is treated as empty text so the comparisons below cannot fail on null.
		String strSearch = (searchPool == null ? "" : searchPool);
		
		if (strSearch.equalsIgnoreCase("logleveldebug")) {
			logger.setLevel(LazyPoolLogger.LogLevel.DEBUG);
			searchPool = "";
		} else if (strSearch.equalsIgnoreCase("loglevelinfo")) {
			logger.setLevel(LazyPoolLogger.LogLevel.INFO);
			searchPool = "";
		} else {		
			
			// Only this branch starts a new search; the two level switches above leave isNewSearch
			// as it was.
			logger.debug(MessageFormat.format(MsgHandler.getString("1425", "Searching pools by name: {0}"), strSearch));
			
			// Invalidate current selection
			selectedPool = null;
			
			// Indicate that it is a new search
			isNewSearch = true;
		}
			
		return null;
	}
	
	/**
	 * Repeats the recorded load so the table shows changes after an action. The load callback
	 * already sets the row count and matches the selection. This method then sets the row count
	 * again from the service without load's empty-page check, and matches the selection once more
	 * against searchPoolResults.
	 */
	public String updateLazyPoolList() {
		
		logger.debug(MsgHandler.getString("1426", "Updating pool list"));
		
		boolean selectedPoolFound = false;
		
		// The returned list is ignored here; the page reaches this class through
		// searchPoolResults, which load sets as a side effect.
		lazyModel.load(lastFirst, lastPageSize, lastSortField, lastSortOrder, lastFilters);
		// Overrides the count that load just set, so even an empty or failed page shows the
		// service's total in the paginator.
		lazyModel.setRowCount(poolService.getLazyPoolsCount());
		
		if (selectedPool != null) {
			// A failed load leaves searchPoolResults null, and then the selection is dropped.
			if (searchPoolResults == null) {
				selectedPool = null;
			} else {
				// The loop does not stop at the first match, so if several entries share both
				// names the last one is kept.
				for (LazyPoolConfigurationBean pool : searchPoolResults) {
					if (pool.getPlugInName().equals(selectedPool.getPlugInName()) &&
						pool.getPoolName().equals(selectedPool.getPoolName())) {
						selectedPoolFound = true;
						selectedPool = pool;
					}
				}
				if (!selectedPoolFound) {
					selectedPool = null;
				}
			}
		}
		
		return null;
	}
	
	
	
	
	/**
	 * Builds the lazy model and runs the first load at once, so searchPoolResults is filled before
	 * the view first renders. isNewSearch starts as true, so this first query starts at row 0, and
	 * load then clears the flag.
	 */
	public LazyPoolListManager() {
				
		lazyModel = new LazyDataModel<LazyPoolConfigurationBean>() {

			private static final long serialVersionUID = -2140349399282418234L;

			// Called by PrimeFaces on each page, sort or filter change, and directly by the
			// constructor and updateLazyPoolList. Returns the page rows, or null when the service
			// call failed.
			@Override
	        public List<LazyPoolConfigurationBean> load(int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, Object> filters) {
				
				List<LazyPoolConfigurationBean> result = null;
				
				
				boolean selectedPoolFound = false;

				// The logged range is 1-based and inclusive: first=10 with pageSize=5 logs "11 and
				// 15". On a new search the start shows 1 while the end is still computed from the
				// table's first. A missing sort field is logged as PoolName.
				logger.debug(MessageFormat.format(MsgHandler.getString("1427",
						"Listing pools between {0} and {1} sorted by {2} and starting by pool name [{3}]"),
						(isNewSearch ? 1 : first + 1), first + pageSize,
						(sortField == null || sortField.isEmpty()) ? "PoolName" : sortField,
						(searchPool == null || searchPool.equals("") ? "" : searchPool)));

				// Records the offset that is actually queried, so a repeat through
				// updateLazyPoolList does not bring back an offset a new search had discarded.
				lastFirst = (isNewSearch ? 0 : first);
				lastPageSize = pageSize;
				lastSortField = sortField;
				lastSortOrder = sortOrder;
				lastFilters = filters;
				
				// The search text is merged only when a filter map is present; the constructor's
				// first load passes null, so it runs without a name filter. A PoolName filter the
				// table already supplies wins over searchPool. The put changes the caller's map,
				// which lastFilters also points to.
				if (filters != null) {
					if (!filters.containsKey("PoolName") && searchPool != null && !searchPool.equals("")) {
						filters.put("PoolName", searchPool);
					}
					for (String key : filters.keySet()) {
						Object value = filters.get(key);
						logger.debug(MessageFormat.format(MsgHandler.getString("1428",
								"Filter: {0} - {1}"), key, value));
					}
				}
				
				// The ascending flag is true only for SortOrder.ASCENDING, so any other order,
				// including UNSORTED, is sent as descending. The offset is forced to 0 on a new
				// search, the same value stored in lastFirst.
				try {
					result = poolService.searchLazyPools(
							(isNewSearch ? 0 : first),
							pageSize,
							sortField,
							sortOrder.equals(SortOrder.ASCENDING),
							filters
							);
					
				} catch (WFConnectivityException e) {
					// Each failure is turned into an error FacesMessage whose exception text has
					// every run of CR/LF characters replaced by one space. result stays null, so
					// the table shows an empty page instead of an exception; the branches below
					// also write the text to the logger.
					String msg = MessageFormat.format(
							MsgHandler.getString("1429",
									"Unable to get pools - Reason: connectivity error - {0}"),
							(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
					FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
					FacesContext.getCurrentInstance().addMessage(null, message);
				} catch (WFDBException e) {
					String msg = MessageFormat.format(MsgHandler.getString("1430", "Unable to get pools - Reason: DB error - {0}"), (e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
					logger.error(msg);
					FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
					FacesContext.getCurrentInstance().addMessage(null, message);
				} catch (WFNotAuthorizedException e) {
					String msg = MessageFormat.format(MsgHandler.getString("1431", "Unable to get pools - Reason: authorization error - {0}"), (e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
					logger.error(msg);
					FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
					FacesContext.getCurrentInstance().addMessage(null, message);
				} catch (RemoteException e) {
					String msg = MessageFormat.format(
							MsgHandler.getString("1432",
									"Unable to get pools - Reason: remote error - {0}"),
							(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
					logger.error(msg);
					FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
					FacesContext.getCurrentInstance().addMessage(null, message);
				} catch (WFSuspendedException e) {
					String msg = MessageFormat.format(MsgHandler.getString("1433", "Unable to get pools - Reason: WF suspended error - {0}"), (e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
					logger.error(msg);
					FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
					FacesContext.getCurrentInstance().addMessage(null, message);
				} catch (WFException e) {
					String msg = MessageFormat.format(MsgHandler.getString("1434", "Unable to get pools - Reason: WF unknown error - {0}"), (e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
					logger.error(msg);
					FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
					FacesContext.getCurrentInstance().addMessage(null, message);
				}
				
				// Stored even when null, so a failed query also discards the previous page.
				searchPoolResults = result;
				
				// Sets the paginator's total: 0 when nothing came back, otherwise the service's
				// overall count. Example: a page of 5 rows out of 23 pools gives 23, so the
				// paginator shows 5 pages.
				setRowCount((searchPoolResults == null || searchPoolResults.isEmpty() ? 0 : poolService.getLazyPoolsCount()));
				
				// Cleared after the query, even after a failure, so later paging uses the table's
				// offsets again.
				isNewSearch = false;
				
				// Look for selected pool
				if (selectedPool != null) {
					// The selection survives only if a pool with the same plug-in name and pool
					// name is on the current page, and the field then points to that new bean with
					// its current state. A pool on another page or a failed query clears the
					// selection, so the action listeners do nothing until the user selects again.
					if (searchPoolResults != null) {
						for (LazyPoolConfigurationBean pool : searchPoolResults) {
							if (pool.getPlugInName().equals(selectedPool.getPlugInName()) &&
								pool.getPoolName().equals(selectedPool.getPoolName())) {
								selectedPoolFound = true;
								selectedPool = pool;
								break;
							}
						}
						if (!selectedPoolFound) {
							selectedPool = null;
						}
					} else {
						selectedPool = null;
					}
				}
				
				logger.debug(MessageFormat.format(MsgHandler.getString("1435",
						"Results found: {0}"), (searchPoolResults == null ? 0 : searchPoolResults.size())));
				// Debug listing of every returned pool and its connection provider instances; it
				// does not change any state.
				if (searchPoolResults != null) {
					for (LazyPoolConfigurationBean pool : searchPoolResults) {
						logger.debug(MessageFormat.format(MsgHandler.getString("1436",
								" + POOL: Name={0} PlugIn={1}"), pool.getPoolName(), pool.getPlugInName()));
						if (!pool.getConnectionProviderConfigurations().isEmpty()) {
							for (LazyPoolConnectionProviderConfigurationBean connProvider : pool.getConnectionProviderConfigurations()) {
								logger.debug(MessageFormat.format(MsgHandler.getString("1437",
										"   - PROVIDER: Name={0}"), connProvider.getConnProviderInstance()));
							}
						}
					}
				}
				
		        // Returns the same list that was stored in searchPoolResults.
		        return result;
			}
		};
		
		// First query: page size 5, empty sort field, ascending order and no filters, with
		// isNewSearch still true.
		lazyModel.load(0, lastPageSize, "", SortOrder.ASCENDING, null);
		// Sets the total from the service whatever the first load returned, as updateLazyPoolList
		// does.
		lazyModel.setRowCount(poolService.getLazyPoolsCount());
		
	}

	/**
	 * Does nothing without a selection. It neither clears the selection nor reloads the list;
	 * after updateLazyPoolList runs, its load drops a selection that no longer appears.
	 */
	public void deleteSelectedPool(ActionEvent event) {
		if (selectedPool != null) {
			try {
				logger.debug(MessageFormat.format(MsgHandler.getString("1438", "Deleting pool {0} of plug in {1}"), selectedPool.getPoolName(), selectedPool.getPlugInName()));
				// The plug-in name and pool name together identify the pool, the same pair the
				// selection matching compares.
				poolService.deletePool(selectedPool.getPlugInName(), selectedPool.getPoolName());
				logger.debug(MessageFormat.format(MsgHandler.getString("1439", "Deleted pool {0} of plug in {1}"), selectedPool.getPoolName(), selectedPool.getPlugInName()));
				// The info message is added only when the service call returns normally; any
				// caught exception skips it.
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1440", "The pool has been deleted"), null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFConnectivityException e) {
				// The listed exceptions are reported as error messages, with their line breaks
				// flattened, instead of reaching JSF.
				String msg = MessageFormat.format(
						MsgHandler.getString("1441",
								"Unable to delete pool - Reason: connectivity error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (RemoteException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1442",
								"Unable to delete pool - Reason: remote error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1443",
								"Unable to delete pool - Reason: WFM error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			}
		}
	}
	
	/**
	 * Same flow as deleteSelectedPool: no selection means no call and no message; on success an
	 * info message is added, on a listed failure an error message.
	 */
	public void enableSelectedPool(ActionEvent event) {
		if (selectedPool != null) {
			try {
				logger.debug(MessageFormat.format(MsgHandler.getString("1444", "Enabling pool {0} of plug in {1}"), selectedPool.getPoolName(), selectedPool.getPlugInName()));
				// Only the plug-in name and pool name are sent; the rest of the selected bean is
				// not passed.
				poolService.enablePool(selectedPool.getPlugInName(), selectedPool.getPoolName());
				logger.debug(MessageFormat.format(MsgHandler.getString("1445", "Enabled pool {0} of plug in {1}"), selectedPool.getPoolName(), selectedPool.getPlugInName()));
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1446", "The pool has been enabled"), null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFConnectivityException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1447",
								"Unable to enable pool - Reason: connectivity error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (RemoteException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1448",
								"Unable to enable pool - Reason: remote error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1449",
								"Unable to enable pool - Reason: WFM error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			}
		}
	}
	
	/**
	 * Same flow as enableSelectedPool, with the same three exception branches and the service's
	 * disable call.
	 */
	public void disableSelectedPool(ActionEvent event) {
		if (selectedPool != null) {
			try {
				logger.debug(MessageFormat.format(MsgHandler.getString("1450", "Disabling pool {0} of plug in {1}"), selectedPool.getPoolName(), selectedPool.getPlugInName()));
				poolService.disablePool(selectedPool.getPlugInName(), selectedPool.getPoolName());
				logger.debug(MessageFormat.format(MsgHandler.getString("1451", "Disabled pool {0} of plug in {1}"), selectedPool.getPoolName(), selectedPool.getPlugInName()));
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1452", "The pool has been disabled"), null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFConnectivityException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1453",
								"Unable to disable pool - Reason: connectivity error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (RemoteException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1454",
								"Unable to disable pool - Reason: remote error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1455",
								"Unable to disable pool - Reason: WFM error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			}
		}
	}
	
	/**
	 * The node is checked before the selection. With no node the user gets an error even when no
	 * pool is selected; with a node but no selection nothing happens. Unlike the other actions,
	 * the whole selected bean is sent, and it must hold at least one connection provider
	 * configuration.
	 */
	public void registerSelectedPool(ActionEvent event) {
		boolean operationSuccessful = true;
		ResponseDescriptor response = null;
		if (nodeName == null || nodeName.isEmpty()) {
			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("1456", "Select the cluster node where the pool must be registered"), null);
			FacesContext.getCurrentInstance().addMessage(null, message);
			operationSuccessful = false;
		} else if (selectedPool != null) {
			// A pool with an empty provider list is rejected before any service call.
			if (selectedPool.getConnectionProviderConfigurations().isEmpty()) {
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("1457", "At least one connection provider configuration is mandatory"), null);
				FacesContext.getCurrentInstance().addMessage(null, message);
				operationSuccessful = false;
			} else {
				try {
					logger.debug(MessageFormat.format(MsgHandler.getString("1458", "Registering pool {0} of plug in {1} in node {2}"), selectedPool.getPoolName(), selectedPool.getPlugInName(), nodeName));
					response = poolService.registerPool(selectedPool, nodeName);
					// The call can return normally and still report failures. Each non-null
					// exception in the response's map gives one error message "key: message" and
					// suppresses the success message; a null response or a null map counts as
					// success.
					HashMap<String, Exception> map = (response == null ? null : response.getExceptionMap());
					if (map != null) {
						String msg;
						for (String key : map.keySet()) {
							if (map.get(key) != null) {
								msg = map.get(key).getMessage();
								logger.error(key + ": " + msg);
								// A null exception message is shown as "null", and line breaks are
								// flattened as in the catch blocks.
								FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, ""+key+ ": "+ (msg == null ? "null" : (msg.replaceAll("[\r\n]+", " "))), null);
								FacesContext.getCurrentInstance().addMessage(null, message);
								operationSuccessful = false;
							}
						}
					}
					// Only the loop above can clear the flag on this path; the flag values set in
					// the earlier error branches are never read.
					if (operationSuccessful) {
						logger.debug(MessageFormat.format(MsgHandler.getString("1459", "Registered pool {0} of plug in {1} in node {2}"), selectedPool.getPoolName(), selectedPool.getPlugInName(), nodeName));
						FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1460", "The pool has been registered"), null);
						FacesContext.getCurrentInstance().addMessage(null, message);
					}
				} catch (WFConnectivityException e) {
					String msg = MessageFormat.format(
							MsgHandler.getString("1461",
									"Unable to register pool - Reason: connectivity error - {0}"),
							(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
					logger.error(msg);
					FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
					FacesContext.getCurrentInstance().addMessage(null, message);
				} catch (RemoteException e) {
					String msg = MessageFormat.format(
							MsgHandler.getString("1462",
									"Unable to register pool - Reason: remote error - {0}"),
							(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
					logger.error(msg);
					FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
					FacesContext.getCurrentInstance().addMessage(null, message);
				} catch (WFNotAuthorizedException e) {
					String msg = MessageFormat.format(
							MsgHandler.getString("1463",
									"Unable to register pool - Reason: not authorized error - {0}"),
							(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
					logger.error(msg);
					FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
					FacesContext.getCurrentInstance().addMessage(null, message);
				} catch (WFException e) {
					String msg = MessageFormat.format(
							MsgHandler.getString("1464",
									"Unable to register pool - Reason: WF unknown error - {0}"),
							(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
					logger.error(msg);
					FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
					FacesContext.getCurrentInstance().addMessage(null, message);
				}
			}
		}
	}
	
	/**
	 * Works like registerSelectedPool without the connection provider check: the node is checked
	 * first, then the selection, and failures inside the returned response each become an error
	 * message.
	 */
	public void unregisterSelectedPool(ActionEvent event) {
		boolean operationSuccessful = true;
		ResponseDescriptor response = null;
		if (nodeName == null || nodeName.isEmpty()) {
			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("1465", "Select the cluster node where the pool must be unregistered"), null);
			FacesContext.getCurrentInstance().addMessage(null, message);
			operationSuccessful = false;
		} else if (selectedPool != null) {
			try {
				logger.debug(MessageFormat.format(MsgHandler.getString("1466", "Unregistering pool {0} of plug in {1} in node {2}"), selectedPool.getPoolName(), selectedPool.getPlugInName(), nodeName));
				// Only the plug-in name, the pool name and the chosen node go to the service.
				response = poolService.unregisterPool(selectedPool.getPlugInName(), selectedPool.getPoolName(), nodeName);
				HashMap<String, Exception> map = (response == null ? null : response.getExceptionMap());
				if (map != null) {
					String msg;
					for (String key : map.keySet()) {
						if (map.get(key) != null) {
							msg = map.get(key).getMessage();
							logger.error(key + ": " + msg);
							FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, ""+key+ ": "+ (msg == null ? "null" : (msg.replaceAll("[\r\n]+", " "))), null);
							FacesContext.getCurrentInstance().addMessage(null, message);
							operationSuccessful = false;
						}
					}
				}
				// Reached only when no entry of the response's exception map held an exception.
				if (operationSuccessful) {
					logger.debug(MessageFormat.format(MsgHandler.getString("1467", "Unregistered pool {0} of plug in {1} in node {2}"), selectedPool.getPoolName(), selectedPool.getPlugInName(), nodeName));
					FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1468", "The pool has been unregistered"), null);
					FacesContext.getCurrentInstance().addMessage(null, message);
				}
			} catch (WFConnectivityException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1469",
								"Unable to unregister pool - Reason: connectivity error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (RemoteException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1470",
								"Unable to unregister pool - Reason: remote error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFNotAuthorizedException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1471",
								"Unable to unregister pool - Reason: not authorized error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1472",
								"Unable to unregister pool - Reason: WF unknown error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			}
		}
	}
	
	/**
	 * Same pattern as the other actions, with separate branches for database and suspended errors
	 * ahead of the general WFException branch.
	 */
	public void resumeSelectedPool(ActionEvent event) {
		if (selectedPool != null) {
			try {
				logger.debug(MessageFormat.format(MsgHandler.getString("1473", "Resuming pool {0} of plug in {1}"), selectedPool.getPoolName(), selectedPool.getPlugInName()));
				// Sends PAUI_REASON as the reason; suspendSelectedPool sends the same text.
				poolService.resumePool(selectedPool.getPlugInName(), selectedPool.getPoolName(), PAUI_REASON);
				logger.debug(MessageFormat.format(MsgHandler.getString("1474", "Resumed pool {0} of plug in {1}"), selectedPool.getPoolName(), selectedPool.getPlugInName()));
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1475", "The pool has been resumed"), null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFConnectivityException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1476",
								"Unable to resume pool - Reason: connectivity error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (RemoteException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1477",
								"Unable to resume pool - Reason: remote error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFNotAuthorizedException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1478",
								"Unable to resume pool - Reason: not authorized error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFDBException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1479",
								"Unable to resume pool - Reason: DB error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFSuspendedException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1480",
								"Unable to resume pool - Reason: suspended error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1481",
								"Unable to resume pool - Reason: WF unknown error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			}
		}
	}
	
	/**
	 * Same flow as stopSelectedPool: no selection means no call; on success an info message, on a
	 * listed failure an error message.
	 */
	public void killSelectedPool(ActionEvent event) {
		if (selectedPool != null) {
			try {
				logger.debug(MessageFormat.format(MsgHandler.getString("1482", "Killing pool {0} of plug in {1}"), selectedPool.getPoolName(), selectedPool.getPlugInName()));
				poolService.killPool(selectedPool.getPlugInName(), selectedPool.getPoolName());
				logger.debug(MessageFormat.format(MsgHandler.getString("1483", "Killed pool {0} of plug in {1}"), selectedPool.getPoolName(), selectedPool.getPlugInName()));
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1484", "The pool has been killed"), null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFConnectivityException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1485",
								"Unable to kill pool - Reason: connectivity error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (RemoteException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1486",
								"Unable to kill pool - Reason: remote error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFNotAuthorizedException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1487",
								"Unable to kill pool - Reason: not authorized error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1488",
								"Unable to kill pool - Reason: WF unknown error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			}
		}
	}
	
	/**
	 * Same pattern as resumeSelectedPool, including the database and suspended branches, and the
	 * same PAUI_REASON reason text.
	 */
	public void suspendSelectedPool(ActionEvent event) {
		if (selectedPool != null) {
			try {
				logger.debug(MessageFormat.format(MsgHandler.getString("1489", "Suspending pool {0} of plug in {1}"), selectedPool.getPoolName(), selectedPool.getPlugInName()));
				poolService.suspendPool(selectedPool.getPlugInName(), selectedPool.getPoolName(), PAUI_REASON);
				logger.debug(MessageFormat.format(MsgHandler.getString("1490", "Suspended pool {0} of plug in {1}"), selectedPool.getPoolName(), selectedPool.getPlugInName()));
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1491", "The pool has been suspended"), null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFConnectivityException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1492",
								"Unable to suspend pool - Reason: connectivity error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (RemoteException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1493",
								"Unable to suspend pool - Reason: remote error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFNotAuthorizedException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1494",
								"Unable to suspend pool - Reason: not authorized error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFDBException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1495",
								"Unable to suspend pool - Reason: database error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFSuspendedException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1496",
								"Unable to suspend pool - Reason: suspended error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1497",
								"Unable to suspend pool - Reason: WF unknown error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			}
		}
	}
	
	/**
	 * Sends only the plug-in name and pool name and, like the other actions, leaves the selection
	 * and the list untouched; updateLazyPoolList refreshes them.
	 */
	public void stopSelectedPool(ActionEvent event) {
		if (selectedPool != null) {
			try {
				logger.debug(MessageFormat.format(MsgHandler.getString("1498", "Stoping pool {0} of plug in {1}"), selectedPool.getPoolName(), selectedPool.getPlugInName()));
				poolService.stopPool(selectedPool.getPlugInName(), selectedPool.getPoolName());
				logger.debug(MessageFormat.format(MsgHandler.getString("1499", "Stopped pool {0} of plug in {1}"), selectedPool.getPoolName(), selectedPool.getPlugInName()));
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1500", "The pool has been stopped"), null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFConnectivityException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1501",
								"Unable to stop pool - Reason: connectivity error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (RemoteException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1502",
								"Unable to stop pool - Reason: remote error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFNotAuthorizedException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1503",
								"Unable to stop pool - Reason: not authorized error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			} catch (WFException e) {
				String msg = MessageFormat.format(
						MsgHandler.getString("1504",
								"Unable to stop pool - Reason: WF unknown error - {0}"),
						(e == null || e.getMessage() == null ? "null" : (e.getMessage().replaceAll("[\r\n]+", " "))));
				logger.error(msg);
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null);
				FacesContext.getCurrentInstance().addMessage(null, message);
			}
		}
	}

}
