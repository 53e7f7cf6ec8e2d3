/*
 * Backs a tabbed administration page that manages users, roles and teams, plus the inventory items
 * that can be granted to roles or users: operation types, branch types, trees, filters, advanced
 * searches and diagram operation types. reset() loads the list for the active tab only, and it
 * runs on construction, on tab change, on resume and after each successful delete. Row-select
 * handlers build PrimeFaces DualListModel pairs of available (source) and assigned (target) items.
 * Transfer handlers keep parallel id lists in step with those pairs, and the assign actions send
 * the result to UmmService. Every failure is printed and, in most handlers, also shown as an error
 * FacesMessage.
 */
package com.hp.ov.activator.jsf.umm;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.BranchTree;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.OperationTree;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.RoleInfo;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.Team;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.UserInfo;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.ViewTree;
import com.hp.ov.activator.xmaps.db.DiagramOperation;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

import org.primefaces.event.SelectEvent;
import org.primefaces.event.TabChangeEvent;
import org.primefaces.event.TransferEvent;
import org.primefaces.model.DualListModel;

/**
 * One instance lives for as long as the same JSF view is posted back, so the lists, selections and
 * pick-list models survive between requests; the bean and its inner data classes implement
 * Serializable for this reason.
 */
@ManagedBean
@ViewScoped
public class UmmManager implements Serializable {
	
	private static final long serialVersionUID = 8577845136803707180L;

	// --------------------------------------------- BEGIN class UserData
	public class UserData implements Serializable {
		
		// constant
		private static final long serialVersionUID = -5974623673111014372L;

		// attributes
		private String name;
		private String realName;
		private String company;
		private String description;
		private boolean systemUser;
		private boolean enabled;
		
		// constructor
		protected UserData(String name, String realName, String company, String description, boolean systemUser, boolean enabled) {
			// UserData is a non-static inner class, so each instance also holds the enclosing
			// UmmManager; getExistingUsers creates one per UserInfo, and there are no setters, so
			// the values are fixed at construction.
			this.name = name;
			this.realName = realName;
			this.company = company;
			this.description = description;
			this.systemUser = systemUser;
			this.enabled = enabled;
		}
		
		// getters
		public String getName() {
			return name;
		}
		public String getRealName() {
			return realName;
		}
		public String getCompany() {
			return company;
		}
		public String getDescription() {
			return description;
		}
		public boolean isSystemUser() {
			return systemUser;
		}
		public String getSystemUserAS() {
			// Uses the static OH_YEAH and NOPE labels, which are read from MsgHandler once when
			// the class is initialised rather than on each call.
			return systemUser ? OH_YEAH : NOPE;
		}
		public boolean isEnabled() {
			return enabled;
		}
		public String getStatus() {
			// Status text is looked up on every call and depends only on the enabled flag captured
			// when the row was built, so it does not follow later enable/disable calls until the
			// list is reloaded.
			return enabled ? MsgHandler.getString("1414", "Enabled") : MsgHandler.getString("1415", "Disabled");
		}
		
		// toString
		@Override
		public String toString() {
			
			// With debug on, this text is what the row-select handlers display through
			// event.getObject().toString() when a user row is the selected object.
			StringBuilder sb = new StringBuilder();
			sb.append("UserData=");
			sb.append("{");
			
			sb.append("Name=").append(name);
			sb.append(", real_name=").append(realName);
			sb.append(", company=").append(company);
			sb.append(", description=").append(description);
			sb.append(", system_user=").append(systemUser);
			sb.append(", enabled=").append(enabled);
			
			sb.append("}");
			
			return sb.toString();
		}

	}
	// --------------------------------------------- END class UserData
	
	// --------------------------------------------- BEGIN class RoleData
	public class RoleData implements Serializable {
		
		// constant
		private static final long serialVersionUID = -2135759306904913941L;
		
		// attributes
		private String name;
		private String description;
		
		// constructor
		public RoleData(String name, String description) {
			// Built by getExistingRoles; only the name is compared against assigned role names
			// when the user and team pick lists are filled.
			this.name = name;
			this.description = description;
		}

		// getters
		public String getName() {
			return name;
		}
		public String getDescription() {
			return description;
		}
		
		// toString
		@Override
		public String toString() {
			
			StringBuilder sb = new StringBuilder();
			sb.append("RoleData=");
			sb.append("{");
			
			sb.append("name=").append(name);
			sb.append(", description=").append(description);
			
			sb.append("}");
			
			return sb.toString();
		}
		
	}
	// --------------------------------------------- END class RoleData
	
	// --------------------------------------------- BEGIN class TeamData
	public class TeamData implements Serializable {
		
		// constant
		private static final long serialVersionUID = 7941176881882726440L;
		
		// attributes
		private String name;
		private String description;
		
		// constructor
		public TeamData(String name, String description) {
			// Built by getExistingTeams; the name is what onTeamRowSelect, deleteTeam and
			// assignRolesToTeam pass to the service.
			this.name = name;
			this.description = description;
		}

		// getters
		public String getName() {
			return name;
		}
		public String getDescription() {
			return description;
		}
		
		// toString
		@Override
		public String toString() {
			
			StringBuilder sb = new StringBuilder();
			sb.append("TeamData=");
			sb.append("{");
			
			sb.append("name=").append(name);
			sb.append(", description=").append(description);
			
			sb.append("}");
			
			return sb.toString();
		}
		
	}
	// --------------------------------------------- END class TeamData
	
	// --------------------------------------------- BEGIN class OperationTypeData
	public class OperationTypeData implements Serializable {
		
		// constant
		private static final long serialVersionUID = -6627121574350054221L;
		
		// attributes
		private String id;
		private String solutionName;
		private String viewName;
		private String operationTypeName;
		private String description;
		private boolean enabled;
		
		// constructor
		public OperationTypeData(String solutionName, String viewName, String operationTypeName, String description, boolean enabled) {
			// Created both from the full list (getExistingOperationTypes) and from a role's
			// assignments (onRoleRowSelect); equals below is what lets the two be matched.
			this.operationTypeName = operationTypeName;
			this.description = description;
			// The id joins the three key parts with ID_SEPARATOR, e.g. solution "S", view "V",
			// type "T" gives "S__V__T"; a null part is concatenated as the text "null". This id is
			// what the transfer handlers collect and getOperationTypeData searches for.
			this.id = solutionName + ID_SEPARATOR + viewName + ID_SEPARATOR + operationTypeName;
			this.solutionName = solutionName;
			this.viewName = viewName;
			this.enabled = enabled;
		}

		// getters
		public String getOperationTypeName() {
			return operationTypeName;
		}
		public String getDescription() {
			return description;
		}
		public String getSolutionName() {
			return solutionName;
		}
		public String getViewName() {
			return viewName;
		}
		public boolean isEnabled() {
			return enabled;
		}
		public String getEnabled() {
			return enabled ? MsgHandler.getString("1414", "Enabled") : MsgHandler.getString("1415", "Disabled");
		}
		public String getId() {
			return id;
		}
		
		// toString
		@Override
		public String toString() {
			
			StringBuilder sb = new StringBuilder();
			sb.append("OperationTypeData=");
			sb.append("{");
			
			sb.append("solution=").append(solutionName);
			sb.append(", tree=").append(viewName);
			sb.append(", name=").append(operationTypeName);
			sb.append(", description=").append(description);
			sb.append(", enabled=").append(enabled);
			
			sb.append("}");
			
			return sb.toString();
		}
		
		// hashCode
		@Override
		public int hashCode() {
			
			final int prime = 31;
			int result = 1;
			// The hash mixes in the enclosing UmmManager's identity hash (UmmManager does not
			// override hashCode) and then the type, solution and view names; description and
			// enabled are left out to stay consistent with equals.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((operationTypeName == null) ? 0 : operationTypeName.hashCode());
			result = prime * result + ((solutionName == null) ? 0 : solutionName.hashCode());
			result = prime * result + ((viewName == null) ? 0 : viewName.hashCode());
			
			return result;
		}

		// equals
		@Override
		public boolean equals(Object obj) {
			
			// Equality uses only the outer instance and the solution, view and type names, so a
			// record rebuilt from getRoleOperationTypes equals the matching record from
			// getExistingOperationTypes even if their description or enabled flag differ;
			// onRoleRowSelect relies on this in target_optype.contains.
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			
			OperationTypeData other = (OperationTypeData) obj;
			
			// Records created by two different UmmManager instances are never equal, even with
			// identical names.
			if (!getOuterType().equals(other.getOuterType())) {
				return false;
			}
			
			if (operationTypeName == null) {
				if (other.operationTypeName != null) {
					return false;
				}
			} else if (!operationTypeName.equals(other.operationTypeName)) {
				return false;
			}
			
			if (solutionName == null) {
				if (other.solutionName != null) {
					return false;
				}
			} else if (!solutionName.equals(other.solutionName)) {
				return false;
			}
			
			if (viewName == null) {
				if (other.viewName != null) {
					return false;
				}
			} else if (!viewName.equals(other.viewName)) {
				return false;
			}
			
			return true;
		}
		
		/**
		 * Gives equals and hashCode access to the enclosing instance captured by this inner class.
		 */
		private UmmManager getOuterType() {
			return UmmManager.this;
		}

	}
	// --------------------------------------------- END class OperationTypeData
		
	// --------------------------------------------- BEGIN class BranchTypeData
	public class BranchTypeData implements Serializable {
		
		// constant
		private static final long serialVersionUID = -6627121574350054221L;
		
		// attributes
		private String id;
		private String solutionName;
		private String viewName;
		private String branchTypeName;
		private String description;
		private boolean enabled;
		
		// constructor
		public BranchTypeData(String solutionName, String viewName, String branchTypeName, String description, boolean enabled) {
			this.branchTypeName = branchTypeName;
			this.description = description;
			// Same id scheme as OperationTypeData: "S", "V", "B" gives "S__V__B"; the id feeds
			// onTransferBranchType and getBranchTypeData.
			this.id = solutionName + ID_SEPARATOR + viewName + ID_SEPARATOR + branchTypeName;
			this.solutionName = solutionName;
			this.viewName = viewName;
			this.enabled = enabled;
		}

		// getters
		public String getBranchTypeName() {
			return branchTypeName;
		}
		public String getDescription() {
			return description;
		}
		public String getSolutionName() {
			return solutionName;
		}
		public String getViewName() {
			return viewName;
		}
		public boolean isEnabled() {
			return enabled;
		}
		public String getEnabled() {
			return enabled ? MsgHandler.getString("1414", "Enabled") : MsgHandler.getString("1415", "Disabled");
		}
		public String getId() {
			return id;
		}

		// toString
		@Override
		public String toString() {
			
			StringBuilder sb = new StringBuilder();
			sb.append("BranchTypeData=");
			sb.append("{");
			
			sb.append("solution=").append(solutionName);
			sb.append(", tree=").append(viewName);
			sb.append(", name=").append(branchTypeName);
			sb.append(", description=").append(description);
			sb.append(", enabled=").append(enabled);
			
			sb.append("}");
			
			return sb.toString();
		}

		// hashCode
		@Override
		public int hashCode() {
			
			final int prime = 31;
			int result = 1;
			// Like OperationTypeData, the hash and equals below cover the outer instance, branch
			// type, solution and view names only, so role-assigned and existing records match on
			// those names in onRoleRowSelect.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((branchTypeName == null) ? 0 : branchTypeName.hashCode());
			result = prime * result + ((solutionName == null) ? 0 : solutionName.hashCode());
			result = prime * result + ((viewName == null) ? 0 : viewName.hashCode());
			
			return result;
		}

		// equals
		@Override
		public boolean equals(Object obj) {
			
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			
			BranchTypeData other = (BranchTypeData) obj;
			
			// Instances from different UmmManager objects compare unequal.
			if (!getOuterType().equals(other.getOuterType())) {
				return false;
			}
			
			if (branchTypeName == null) {
				if (other.branchTypeName != null) {
					return false;
				}
			} else if (!branchTypeName.equals(other.branchTypeName)) {
				return false;
			}
			
			if (solutionName == null) {
				if (other.solutionName != null) {
					return false;
				}
			} else if (!solutionName.equals(other.solutionName)) {
				return false;
			}
			
			if (viewName == null) {
				if (other.viewName != null) {
					return false;
				}
			} else if (!viewName.equals(other.viewName)) {
				return false;
			}
			
			return true;
		}
		
		private UmmManager getOuterType() {
			return UmmManager.this;
		}

	}
	// --------------------------------------------- END class BranchTypeData
		
	// --------------------------------------------- BEGIN class TreeDefinitionData
	public class TreeDefinitionData implements Serializable {
		
		// constant
		private static final long serialVersionUID = -6627121574350054221L;

		// attributes
		private String id;
		private String solutionLabel;
		private String description;
		private String solutionName;
		private long solutionSequence;
		private String viewName;
		private long viewSequence;
		private boolean enabled;
		
		// constructor
		public TreeDefinitionData(String solutionName, String solutionLabel, long solutionSequence, 
				String viewName, long viewSequence, String description, boolean enabled) {
			this.solutionLabel = solutionLabel;
			this.description = description;
			// Trees are keyed by two parts only, e.g. solution "S" and view "V" give "S__V"; the
			// label, sequence numbers and description take no part in the id.
			this.id = solutionName + ID_SEPARATOR + viewName;
			this.solutionName = solutionName;
			this.solutionSequence = solutionSequence;
			this.viewName = viewName;
			this.viewSequence = viewSequence;
			this.enabled = enabled;
		}

		// getters
		public String getDescription() {
			return description;
		}
		public String getSolutionName() {
			return solutionName;
		}
		public String getViewName() {
			return viewName;
		}
		public String getSolutionLabel() {
			return solutionLabel;
		}
		public long getSolutionSequence() {
			return solutionSequence;
		}
		public long getViewSequence() {
			return viewSequence;
		}
		public boolean isEnabled() {
			return enabled;
		}
		public String getEnabled() {
			return enabled ? MsgHandler.getString("1414", "Enabled") : MsgHandler.getString("1415", "Disabled");
		}
		public String getId() {
			return id;
		}
		
		// toString
		@Override
		public String toString() {
			
			StringBuilder sb = new StringBuilder();
			sb.append("TreeDefinitionData=");
			sb.append("{");
			
			sb.append("solution_name=").append(solutionName);
			sb.append(", solution_label=").append(solutionLabel);
			sb.append(", solution_sequence=").append(solutionSequence);
			sb.append(", tree=").append(viewName);
			sb.append(", tree_sequence=").append(viewSequence);
			sb.append(", description=").append(description);
			sb.append(", enabled=").append(enabled);
			
			sb.append("}");
			
			return sb.toString();
		}
		
		// hashCode
		@Override
		public int hashCode() {
			
			final int prime = 31;
			int result = 1;
			// Hash and equals use the outer instance plus solution and view names; the tree built
			// from getRoleViewTrees therefore matches the one from getExistingTrees when those
			// names agree, which drives target_tree.contains.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((solutionName == null) ? 0 : solutionName.hashCode());
			result = prime * result + ((viewName == null) ? 0 : viewName.hashCode());
			
			return result;
		}

		// equals
		@Override
		public boolean equals(Object obj) {
			
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			
			TreeDefinitionData other = (TreeDefinitionData) obj;
			
			// Trees from different UmmManager instances are never equal.
			if (!getOuterType().equals(other.getOuterType())) {
				return false;
			}
			
			if (solutionName == null) {
				if (other.solutionName != null) {
					return false;
				}
			} else if (!solutionName.equals(other.solutionName)) {
				return false;
			}
			
			if (viewName == null) {
				if (other.viewName != null) {
					return false;
				}
			} else if (!viewName.equals(other.viewName)) {
				return false;
			}
			
			return true;
		}
		
		private UmmManager getOuterType() {
			return UmmManager.this;
		}
		
	}
	// --------------------------------------------- END class TreeDefinitionData
		
	// --------------------------------------------- BEGIN class FilterData
	public class FilterData implements Serializable {
		
		// constant
		private static final long serialVersionUID = -6627121574350054221L;
		
		// attributes
		private String id;
		private String solutionName;
		private String viewName;
		private String filterName;
		private String description;
		
		// constructor
		public FilterData(String solutionName, String viewName, String filterName, String description) {
			this.filterName = filterName;
			this.description = description;
			// Id is "solution__view__filter"; FilterData has no equals or hashCode override, so
			// two instances compare by identity.
			this.id = solutionName + ID_SEPARATOR + viewName + ID_SEPARATOR + filterName;
			this.solutionName = solutionName;
			this.viewName = viewName;
		}

		// getters
		public String getFilterName() {
			return filterName;
		}
		public String getDescription() {
			return description;
		}
		public String getSolutionName() {
			return solutionName;
		}
		public String getViewName() {
			return viewName;
		}
		public String getId() {
			return id;
		}

		// toString
		@Override
		public String toString() {
			
			StringBuilder sb = new StringBuilder();
			sb.append("FilterData=");
			sb.append("{");
			
			sb.append("solution=").append(solutionName);
			sb.append(", tree=").append(viewName);
			sb.append(", name=").append(filterName);
			sb.append(", description=").append(description);
			
			sb.append("}");
			
			return sb.toString();
		}
		
	}
	// --------------------------------------------- END class FilterData
		
	// --------------------------------------------- BEGIN class SearchData
	public class SearchData implements Serializable {
		
		// constant
		private static final long serialVersionUID = -6627121574350054221L;
		
		// attributes
		private String id;
		private String solutionName;
		private String viewName;
		private String searchName;
		private String description;
		
		// constructor
		public SearchData(String solutionName, String viewName, String searchName, String description) {
			this.searchName = searchName;
			this.description = description;
			// Id is "solution__view__search"; as with FilterData, comparison falls back to object
			// identity.
			this.id = solutionName + ID_SEPARATOR + viewName + ID_SEPARATOR + searchName;
			this.solutionName = solutionName;
			this.viewName = viewName;
		}

		// getters
		public String getSearchName() {
			return searchName;
		}
		public String getDescription() {
			return description;
		}
		public String getSolutionName() {
			return solutionName;
		}
		public String getViewName() {
			return viewName;
		}
		public String getId() {
			return id;
		}

		// toString
		@Override
		public String toString() {
			
			StringBuilder sb = new StringBuilder();
			sb.append("SearchData=");
			sb.append("{");
			
			sb.append("solution=").append(solutionName);
			sb.append(", tree=").append(viewName);
			sb.append(", name=").append(searchName);
			sb.append(", description=").append(description);
			
			sb.append("}");
			
			return sb.toString();
		}
		
	}
	// --------------------------------------------- END class SearchData

	// --------------------------------------------- BEGIN class DiagramOperationTypeData
	public class DiagramOperationTypeData implements Serializable {
		
		// constant
		private static final long serialVersionUID = -1150691483950402564L;
		
		// attributes
		private String operationId;
		private String id;
		private String solutionName;
		private String diagramName;
		private String operationTypeName;
		private String description;
		private boolean enabled;
		
		// constructor
		public DiagramOperationTypeData(String operationId, String solutionName, String diagramName, String operationTypeName, String description, boolean enabled) {
			// operationId keeps the service's operation type id and is what onRoleRowSelect
			// matches against a role's DiagramOperation entries, while id is the composite
			// "solution__diagram__operation" string used by transfers and
			// getDiagramOperationTypeData.
			this.operationId = operationId;
			this.operationTypeName = operationTypeName;
			this.description = description;
			// Example: solution "S", diagram "D", operation type "op" gives the id "S__D__op".
			this.id = solutionName + ID_SEPARATOR + diagramName + ID_SEPARATOR + operationTypeName;
			this.solutionName = solutionName;
			this.diagramName = diagramName;
			this.enabled = enabled;
		}
		
		// getters
		public String getOperationId() {
			return operationId;
		}
		public String getOperationTypeName() {
			return operationTypeName;
		}
		public String getDescription() {
			return description;
		}
		public String getSolutionName() {
			return solutionName;
		}
		public String getDiagramName() {
			return diagramName;
		}
		public boolean isEnabled() {
			return enabled;
		}
		public String getEnabled() {
			return enabled ? MsgHandler.getString("1414", "Enabled") : MsgHandler.getString("1415", "Disabled");
		}
		public String getId() {
			return id;
		}
		
		// toString
		@Override
		public String toString() {
			
			StringBuilder sb = new StringBuilder();
			sb.append("DiagramOperationTypeData=");
			sb.append("{");
			
			sb.append("solution=").append(solutionName);
			sb.append(", diagram=").append(diagramName);
			sb.append(", name=").append(operationTypeName);
			sb.append(", description=").append(description);
			sb.append(", enabled=").append(enabled);
			
			sb.append("}");
			
			return sb.toString();
		}
		
		// hashCode
		@Override
		public int hashCode() {
			
			final int prime = 31;
			int result = 1;
			// Unlike the other data classes, the hash and equals cover every field, including
			// description, enabled and both ids, so two records are equal only when all of them
			// match; 1231 and 1237 are the values Boolean.hashCode uses for true and false.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((description == null) ? 0 : description.hashCode());
			result = prime * result + ((diagramName == null) ? 0 : diagramName.hashCode());
			result = prime * result + (enabled ? 1231 : 1237);
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			result = prime * result + ((operationId == null) ? 0 : operationId.hashCode());
			result = prime * result + ((operationTypeName == null) ? 0 : operationTypeName.hashCode());
			result = prime * result + ((solutionName == null) ? 0 : solutionName.hashCode());
			
			return result;
		}

		// equals
		@Override
		public boolean equals(Object obj) {
			
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			
			DiagramOperationTypeData other = (DiagramOperationTypeData) obj;
			
			if (!getOuterType().equals(other.getOuterType())) {
				return false;
			}
			
			if (description == null) {
				if (other.description != null) {
					return false;
				}
			} else if (!description.equals(other.description)) {
				return false;
			}
			
			if (diagramName == null) {
				if (other.diagramName != null) {
					return false;
				}
			} else if (!diagramName.equals(other.diagramName)) {
				return false;
			}
			
			// A record differing only in its enabled flag is treated as a different diagram
			// operation type.
			if (enabled != other.enabled) {
				return false;
			}
			
			if (id == null) {
				if (other.id != null) {
					return false;
				}
			} else if (!id.equals(other.id)) {
				return false;
			}
			
			if (operationId == null) {
				if (other.operationId != null) {
					return false;
				}
			} else if (!operationId.equals(other.operationId)) {
				return false;
			}
			
			if (operationTypeName == null) {
				if (other.operationTypeName != null) {
					return false;
				}
			} else if (!operationTypeName.equals(other.operationTypeName)) {
				return false;
			}
			
			if (solutionName == null) {
				if (other.solutionName != null) {
					return false;
				}
			} else if (!solutionName.equals(other.solutionName)) {
				return false;
			}
			
			return true;
		}
		
		private UmmManager getOuterType() {
			return UmmManager.this;
		}
		
	}
	// --------------------------------------------- END class DiagramOperationTypeData
	
	// constant
	private static final String OH_YEAH = MsgHandler.getString("14", "Yes");
	/**
	 * Computed once at class initialisation, so the yes/no labels do not change for the life of
	 * the class.
	 */
	private static final String NOPE = MsgHandler.getString("15", "No");
	
	/**
	 * The composite ids built with this separator are never split again in this class; every
	 * lookup compares the whole string.
	 */
	private static final String ID_SEPARATOR = "__";
	
	/**
	 * Marks the static tab indexes as not yet computed; setTabIndexes does its work only while
	 * USERS_TAB_INDEX still holds this value.
	 */
	private static final int NOT_DEFINED = -1;
	/**
	 * Used as the users tab index when that tab is not shown; no real tab index can reach
	 * Integer.MAX_VALUE, so isUsersTabActive stays false.
	 */
	private static final int NOT_RENDERED = Integer.MAX_VALUE;
	
	/**
	 * These indexes are static: the first UmmManager constructed computes them and every later
	 * instance in the same class loader reuses those values.
	 */
	private static int USERS_TAB_INDEX = NOT_DEFINED;
	private static int ROLES_TAB_INDEX = NOT_DEFINED;
	private static int TEAMS_TAB_INDEX = NOT_DEFINED;
	
	// attributes
	private final UmmService service;

	/**
	 * Bound to the page's tab view through the getter and setter; reset and all the is...TabActive
	 * checks read it to decide which list to load.
	 */
	private int activeTabIndex;

	/**
	 * List of the users tab; it is also overwritten by onFilterRowSelect and onSearchRowSelect,
	 * which reload users to fill their pick lists.
	 */
	private List<UserData> users;
	private UserData selectedUser;
	/**
	 * Source holds roles the selected user can still receive, target holds roles already assigned;
	 * rebuilt by onUserRowSelect.
	 */
	private DualListModel<String> roleDMM;
	
	private List<RoleData> roles;
	private RoleData selectedRole;
	private DualListModel<OperationTypeData> operationTypeDMM;
	/**
	 * Ids of the operation types currently on the target side for the selected role; refilled by
	 * onRoleRowSelect, changed by onTransferOperationType and read by assignOperationTypesToRole.
	 */
	private List<String> assignedOperationTypeIds;
	private DualListModel<BranchTypeData> branchTypeDMM;
	/**
	 * Branch type ids on the target side for the selected role, kept the same way as
	 * assignedOperationTypeIds.
	 */
	private List<String> assignedBranchTypeIds;
	private DualListModel<TreeDefinitionData> treeDMM;
	/**
	 * Tree ids on the target side for the selected role, two-part ids of the form
	 * "solution__view".
	 */
	private List<String> assignedTreeIds;
	private DualListModel<DiagramOperationTypeData> diagramOperationTypeDMM;
	/**
	 * Diagram operation type ids on the target side, in the three-part composite form, not the
	 * service operation ids.
	 */
	private List<String> assignedDiagramOperationTypeIds;
	
	/**
	 * Fixed in the constructor; it selects team-based role lists in onUserRowSelect and controls
	 * whether the teams tab is allowed.
	 */
	private boolean teamsEnabled;
	private List<TeamData> teams;
	private TeamData selectedTeam;
	private DualListModel<String> teamDMM;

	private List<OperationTypeData> optypes;
	private OperationTypeData selectedOperationType;
	
	private List<BranchTypeData> brtypes;
	private BranchTypeData selectedBranchType;
	
	private List<TreeDefinitionData> trees;
	private TreeDefinitionData selectedTree;
	
	private List<FilterData> filters;
	private FilterData selectedFilter;
	/**
	 * Source holds visible users not on the selected filter, target holds users on the filter.
	 */
	private DualListModel<String> filterDMM;
	/**
	 * Covers only users on the filter: source holds those not flagged mandatory, target those
	 * flagged mandatory.
	 */
	private DualListModel<String> mandatoryFilterDMM;
	
	private List<SearchData> searches;
	private SearchData selectedSearch;
	private DualListModel<String> searchDMM;
	
	private List<DiagramOperationTypeData> doptypes;
	private DiagramOperationTypeData selectedDiagramOperationType;

	/**
	 * Fixed at false here; it gates the extra "Selected" FacesMessages and the System.out traces
	 * of the assign actions.
	 */
	private boolean debug = false;
	
	// constructor
	public UmmManager() {
		
		// The service must exist before setTabIndexes and the teamsEnabled calculation, which both
		// query it.
		service = new UmmService();
		
		// Runs before activeTabIndex is chosen because the choice below compares against the
		// static indexes.
		setTabIndexes();
		
		// user
		selectedUser = null;
		selectedRole = null;
		// Each pick-list model starts with empty source and target lists so the page can bind to
		// it before any row is selected.
		roleDMM = new DualListModel<String>();
		roleDMM.setSource(new ArrayList<String>(0));
		roleDMM.setTarget(new ArrayList<String>(0));

		// team
		teamsEnabled = service.isAuthenticationModuleConfigured() && service.isDBAuthenticationModuleConfigured() && service.isUserAdmin() && service.isTeamEnabled();
		
		// teamsEnabled, set just above, needs all four service checks at once: authentication
		// module, DB authentication module, user admin rights and team support.
		selectedTeam = null;
		teamDMM = new DualListModel<String>();
		teamDMM.setSource(new ArrayList<String>(0));
		teamDMM.setTarget(new ArrayList<String>(0));
		
		selectedOperationType = null;
		operationTypeDMM = new DualListModel<OperationTypeData>();
		operationTypeDMM.setSource(new ArrayList<OperationTypeData>(0));
		operationTypeDMM.setTarget(new ArrayList<OperationTypeData>(0));
		assignedOperationTypeIds = new ArrayList<String>(0);

		selectedBranchType = null;
		branchTypeDMM = new DualListModel<BranchTypeData>();
		branchTypeDMM.setSource(new ArrayList<BranchTypeData>(0));
		branchTypeDMM.setTarget(new ArrayList<BranchTypeData>(0));
		assignedBranchTypeIds = new ArrayList<String>(0);

		selectedTree = null;
		treeDMM = new DualListModel<TreeDefinitionData>();
		treeDMM.setSource(new ArrayList<TreeDefinitionData>(0));
		treeDMM.setTarget(new ArrayList<TreeDefinitionData>(0));
		assignedTreeIds = new ArrayList<String>(0);
		
		filterDMM = new DualListModel<String>();
		filterDMM.setSource(new ArrayList<String>(0));
		filterDMM.setTarget(new ArrayList<String>(0));
		
		mandatoryFilterDMM = new DualListModel<String>();
		mandatoryFilterDMM.setSource(new ArrayList<String>(0));
		mandatoryFilterDMM.setTarget(new ArrayList<String>(0));
		
		searchDMM = new DualListModel<String>();
		searchDMM.setSource(new ArrayList<String>(0));
		searchDMM.setTarget(new ArrayList<String>(0));
		
		diagramOperationTypeDMM = new DualListModel<DiagramOperationTypeData>();
		diagramOperationTypeDMM.setSource(new ArrayList<DiagramOperationTypeData>(0));
		diagramOperationTypeDMM.setTarget(new ArrayList<DiagramOperationTypeData>(0));
		assignedDiagramOperationTypeIds = new ArrayList<String>(0);
		
		// A pending create on the service side opens the matching tab first, checked in the order
		// user, role, team.
		if (getIsCreatingUser()) {
			activeTabIndex = USERS_TAB_INDEX;
		} else if (getIsCreatingRole()) {
			activeTabIndex = ROLES_TAB_INDEX;
		} else if (getIsCreatingTeam()) {
			activeTabIndex = TEAMS_TAB_INDEX;
		} else {
			
			// Otherwise the users tab opens, unless it is not rendered (no DB authentication
			// module), in which case the roles tab opens.
			if (USERS_TAB_INDEX != NOT_RENDERED) {
				activeTabIndex = USERS_TAB_INDEX;
			} else {
				activeTabIndex = ROLES_TAB_INDEX;
			}
			
		}
		
		// A failure in the first load is only printed; the lists stay null, and no FacesMessage is
		// added here, unlike resume and onTabChange.
		try {
			reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	// methods/functions
	private void setTabIndexes() {
		
		// Runs its body once per class: for example, with the DB authentication module the tabs
		// are users 0, roles 1, teams 2; without it the users tab is not rendered, roles is 0 and
		// teams is 1.
		if (USERS_TAB_INDEX == NOT_DEFINED) {

			if (service.isDBAuthenticationModuleConfigured()) {
				
				USERS_TAB_INDEX = 0;
				ROLES_TAB_INDEX = 1;
				TEAMS_TAB_INDEX = 2;
				
			} else {
				
				USERS_TAB_INDEX = NOT_RENDERED;
				ROLES_TAB_INDEX = 0;
				TEAMS_TAB_INDEX = 1;
				
			}
			
		}
		
	}
	
	/**
	 * Because the tab indexes are all distinct, at most one branch matches, so each call fetches
	 * one list from the service and leaves the other lists as they were, possibly null.
	 */
	private void reset() throws Exception {

		if (isUsersTabActive()) {
			users = getExistingUsers();
		}
		
		if (isRolesTabActive()) {
			roles = getExistingRoles();
		}
		
		if (isTeamsTabActive()) {
			teams = getExistingTeams();
		}
		
		if (isInventoryOperationTypesTabActive()) {
			optypes = getExistingOperationTypes();
		}

		if (isInventoryBranchTypesTabActive()) {
			brtypes = getExistingBranchTypes();
		}
		
		if (isInventoryTreesTabActive()) {
			trees = getExistingTrees();
		}
		
		if (isInventoryFiltersTabActive()) {
			filters = getExistingFilters();
		}
		
		if (isInventorySearchesTabActive()) {
			searches = getExistingSearches();
		}
		
		if (isDiagramOperationTypesTabActive()) {
			doptypes = getExistingDiagramOperationTypes();
		}

	}
	
	/**
	 * Public entry for the page to reload the active tab's list; unlike the constructor, a failure
	 * is also shown as an error FacesMessage.
	 */
	public void resume() {
		
		try {
			reset();
		} catch (Exception e) {
			
			e.printStackTrace();
			
			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
			FacesContext.getCurrentInstance().addMessage(null, message);
			
		}
		
	}

	// tabs management related
	public int getActiveTabIndex() {
		return activeTabIndex;
	}
	/**
	 * Written by the tab view binding; the next reset call uses the new value.
	 */
	public void setActiveTabIndex(int activeTabIndex) {
		this.activeTabIndex = activeTabIndex;
	}
	
	private boolean isUsersTabActive() {
		return activeTabIndex == USERS_TAB_INDEX;
	}
	
	private boolean isRolesTabActive() {
		return activeTabIndex == ROLES_TAB_INDEX;
	}
	
	/**
	 * The teams tab counts as active only while the service reports team support; this check calls
	 * service.isTeamEnabled directly rather than reading teamsEnabled.
	 */
	private boolean isTeamsTabActive() {
		return service.isTeamEnabled() && activeTabIndex == TEAMS_TAB_INDEX;
	}
	
	private boolean isInventoryOperationTypesTabActive() {
		// Inventory tab positions follow TEAMS_TAB_INDEX, and the teams tab takes a slot only when
		// team support is on; e.g. with DB authentication and teams, operation types is 3, branch
		// types 4, trees 5, filters 6, searches 7, diagram operation types 8.
		int idx = TEAMS_TAB_INDEX;
		idx += service.isTeamEnabled() ? 1 : 0;
		return activeTabIndex == idx;
	}

	private boolean isInventoryBranchTypesTabActive() {
		int idx = TEAMS_TAB_INDEX;
		idx += service.isTeamEnabled() ? 2 : 1;
		return activeTabIndex == idx;
	}
	
	private boolean isInventoryTreesTabActive() {
		int idx = TEAMS_TAB_INDEX;
		idx += service.isTeamEnabled() ? 3 : 2;
		return activeTabIndex == idx;
	}
	
	private boolean isInventoryFiltersTabActive() {
		int idx = TEAMS_TAB_INDEX;
		idx += service.isTeamEnabled() ? 4 : 3;
		return activeTabIndex == idx;
	}
	
	private boolean isInventorySearchesTabActive() {
		int idx = TEAMS_TAB_INDEX;
		idx += service.isTeamEnabled() ? 5 : 4;
		return activeTabIndex == idx;
	}
	
	private boolean isDiagramOperationTypesTabActive() {
		int idx = TEAMS_TAB_INDEX;
		idx += service.isTeamEnabled() ? 6 : 5;
		return activeTabIndex == idx;
	}
	
	/**
	 * The event itself is not read: reset decides what to load from activeTabIndex as it stands
	 * when this listener runs.
	 */
	public void onTabChange(TabChangeEvent event) {

		// A failed load is printed and shown as an error message; the previous list for that tab
		// is kept.
		try {
			reset();
		} catch (Exception e) {
			
			e.printStackTrace();

			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
			FacesContext.getCurrentInstance().addMessage(null, message);
			
		}
		
	}
	
	// ** BEGIN user management related part ** //
	// about user: getters/setters
	public boolean getIsUsersTabAllowed() {
		// Both authentication modules must be configured, and the current user must be a full user
		// admin or, with team support, a team admin.
		return service.isAuthenticationModuleConfigured() && service.isDBAuthenticationModuleConfigured() && (service.isUserAdmin() || (service.isTeamEnabled() && service.isUserTeamAdmin()));
	}
	
	private List<UserData> getExistingUsers() throws Exception {
		
		List<UserData> users = null;
		
		// get all users
		UserInfo[] usersInfo = null;
		
		// A full admin sees all users, a team admin with team support sees only team users, and
		// anyone else gets null rather than an empty list.
		if (service.isUserAdmin()) {
			usersInfo = service.getAllUsers();
		} else if (service.isTeamEnabled() && service.isUserTeamAdmin()) {
			usersInfo = service.getTeamUsers();
		}
		
		if (usersInfo != null) {
			
			users = new ArrayList<UserData>(usersInfo.length);
			for (UserInfo userInfo : usersInfo) {
				users.add(new UserData(
						userInfo.getName(), userInfo.getRealname(), userInfo.getCompanyname(), userInfo.getDescription(),
						userInfo.getSystemuser(), userInfo.getEnable()));
			}
			
		}
		
		// Returns null when the service gave nothing; getUsers and the pick-list builders treat
		// null as no users.
		return users;
	}
	public List<UserData> getUsers() {
		return users;
	}
	
	public UserData getSelectedUser() {
		return selectedUser;
	}
	public void setSelectedUser(UserData selectedUser) {
		this.selectedUser = selectedUser;
	}
	
	// about user: events
	public void onUserRowSelect(SelectEvent event) {
		
		// selectedUser is expected to be set through its setter before this handler runs; if it is
		// null, the NullPointerException from getName is caught below like any other failure.
		if (debug) {
			
			FacesMessage message = new FacesMessage("User Selected", event.getObject() == null ? "cacot" : event.getObject().toString());
			FacesContext.getCurrentInstance().addMessage(null, message);
			
		}
		
		// get assigned roles for this user
		String[] anAssignedRoles;
		try {
			// A failure reading the user's roles is reported and the user selection is cleared.
			anAssignedRoles = service.getUserRoles(selectedUser.getName());
		} catch (Exception e) {
			
			e.printStackTrace();
			anAssignedRoles = null;
			
			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
			FacesContext.getCurrentInstance().addMessage(null, message);
			selectedUser = null;
			return;
			
		}
		
		// get the team to which the user belongs to
		RoleInfo[] anAssignedRolesFromTeam = null;
		// A failure reading the user's team or the team's roles is only printed; the user's own
		// roles still fill the target and the source side stays empty.
		if (teamsEnabled) {
			
			Team team;
			try {
				team = service.getUserTeam(selectedUser.getName());
			} catch (Exception e) {
				
				e.printStackTrace();
				team = null;
				
			}
			
			if (team != null) {
				
				try {
					
					anAssignedRolesFromTeam = service.getTeamRoles(team.getName());
					
				} catch (Exception e) {
					
					e.printStackTrace();
					anAssignedRolesFromTeam = null;
					
				}
				
			}
			
		}
		
		// setup both lists
		List<String> source = new ArrayList<String>();
		// Target starts as the roles the service reports for the user, in the service's order.
		List<String> target = new ArrayList<String>(anAssignedRoles == null ? 0 : anAssignedRoles.length);
		if (anAssignedRoles != null) {
			
			for (String role : anAssignedRoles) {
				target.add(role);
			}
			
		}
		
		if (teamsEnabled) {
			
			// only the roles of the user's team are offered when teamsEnabled
			if (anAssignedRolesFromTeam != null) {
				
				for (RoleInfo roleInfo : anAssignedRolesFromTeam) {
					
					// Roles already on the target side are skipped so no role appears on both
					// sides of the pick list.
					if (!target.contains(roleInfo.getName())) {
						source.add(roleInfo.getName());
					}
					
				}
				
			}
			
		} else {
			
			// list of all roles
			List<RoleData> roles;
			// Without team support the available roles are all roles visible to the current user;
			// a failure here leaves the source side empty.
			try {
				roles = getExistingRoles();
			} catch (Exception e) {
				
				e.printStackTrace();
				roles = null;
				
			}
			
			if (roles != null) {
				
				for (RoleData roleData : roles) {
					
					if (!target.contains(roleData.getName())) {
						source.add(roleData.getName());
					}
					
				}
				
			}
			
		}
		
		// Example: user roles [a], visible roles [a, b, c] give source [b, c] and target [a]; a
		// new model object replaces the old one.
		roleDMM = new DualListModel<String>(source, target);
		
	}
	
	public boolean getIsUpdateUserOperationAllowed() {
		return true;
	}
	public boolean getIsCopyUserOperationAllowed() {
		return true;
	}
	public boolean getIsDeleteUserOperationAllowed() {
		return true;
	}
	public boolean getIsAssignRolesToUserOperationAllowed() {
		return true;
	}
	/**
	 * Enabling and disabling is offered only when both authentication modules are configured.
	 */
	public boolean getIsDisableUserOperationAllowed() {
		return service.isAuthenticationModuleConfigured() && service.isDBAuthenticationModuleConfigured();
	}
	
	public boolean getIsCreatingUser() {
		return service.isCreatingUser();
	}
	
	// about user: actions
	public void deleteUser() {
		
		// Nothing happens without a selected user; failures add an error message and skip the
		// reload.
		if (selectedUser != null) {
			
			try {
				
				service.deleteUser(selectedUser.getName());
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1752", "Sucess"), MsgHandler.getString("1753", "User has been deleted"));
				FacesContext.getCurrentInstance().addMessage(null, message);
				
				// Reloads only the active tab's list; selectedUser still points at the deleted row
				// afterwards.
				reset();
				
			} catch (Exception e) {
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, message);
				
			}
			
		}
		
	}

	public void disableEnableUser() {
		
		if (selectedUser != null) {
			
			try {
				
				// need to disable/enable the user
				if (selectedUser.isEnabled()) {
					
					// The choice uses the enabled flag captured when the user list was loaded, so
					// the action follows the status shown on screen.
					service.disableUser(selectedUser.getName());
					
					FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1752", "Sucess"), MsgHandler.getString("1754", "User has been disabled"));
					FacesContext.getCurrentInstance().addMessage(null, message);
					
				} else {
					
					service.enableUser(selectedUser.getName());
					
					FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1752", "Sucess"), MsgHandler.getString("1755", "User has been enabled"));
					FacesContext.getCurrentInstance().addMessage(null, message);
					
				}
				
				reset();
				
			} catch (Exception e) {
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, message);
				
			}
			
		}
		
	}
	/**
	 * Returns an empty string with no selection; otherwise the user name is placed into the {0}
	 * slot of the localized pattern with MessageFormat.
	 */
	public String getDisableEnableHeader() {
		return selectedUser == null ? "" : (selectedUser.isEnabled() ? MessageFormat.format(MsgHandler.getString("1756", "Disable User {0}"), selectedUser.getName()) : MessageFormat.format(MsgHandler.getString("1757", "Enable User {0}"), selectedUser.getName()));
	}
	public String getDisableEnableMessage() {
		return selectedUser == null ? "" : (selectedUser.isEnabled() ? MessageFormat.format(MsgHandler.getString("1758", "You are about to disable the user {0}"), selectedUser.getName()) : MessageFormat.format(MsgHandler.getString("1759", "You are about to enable the user {0}"), selectedUser.getName()));
	}
	
	// about user role: getters/setters
	public DualListModel<String> getRoleDMM() {
		return roleDMM;
	}
	public void setRoleDMM(DualListModel<String> roleDMM) {
		this.roleDMM = roleDMM;
	}
	
	// about user role: actions
	public void assignRolesToUser() {
		
		// Requires both a model and a selected user; otherwise nothing is sent.
		if (roleDMM != null && selectedUser != null) {
			
			// The whole current target list is sent, not just the moved roles; an empty list is
			// passed through as is, which the debug trace reports as all roles unassigned.
			List<String> userRoles = roleDMM.getTarget();
			
			if (debug) {
				
				System.out.println("Assigning roles to user " + selectedUser.getName());
				if (userRoles == null || userRoles.isEmpty()) {
					System.out.println("  All roles have been unassigned");
				} else {
					for (String role : userRoles) {
						System.out.println("  - " + role);
					}
				}
				
			}
				
			try {
				
				// Unlike deleteUser, no reload follows a successful assignment.
				service.assignRolesToUser(selectedUser.getName(), userRoles);

				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1752", "Sucess"), MsgHandler.getString("1760", "Roles have been assigned"));
				FacesContext.getCurrentInstance().addMessage(null, message);

			} catch (Exception e) {
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, message);
				
			}

		}
		
	}
	// ** END user management related part ** //
	
	// ** BEGIN role management related part ** //
	// about role: getters/setters
	private List<RoleData> getExistingRoles() throws Exception {
		
		List<RoleData> roles = null;
		
		// get all roles
		RoleInfo[] rolesInfo = null;
		
		// Same rights rule as getExistingUsers: all roles for a full admin, team roles for a team
		// admin with team support, otherwise null.
		if (service.isUserAdmin()) {
			rolesInfo = service.getAllRoles();
		} else if (service.isTeamEnabled() && service.isUserTeamAdmin()) {
			rolesInfo = service.getTeamRoles();
		}
		
		if (rolesInfo != null) {

			roles = new ArrayList<RoleData>(rolesInfo.length);
			for (RoleInfo roleInfo : rolesInfo) {
				roles.add(new RoleData(roleInfo.getName(), roleInfo.getDescription()));
			}
			
		}

		return roles;
	}
	
	public boolean getIsUpdateRoleOperationAllowed() {
		return true;
	}
	public boolean getIsDeleteRoleOperationAllowed() {
		return true;
	}
	/**
	 * These four assign operations are offered whenever the authentication module is configured,
	 * regardless of the DB module.
	 */
	public boolean getIsAssignOperationTypesOperationAllowed() {
		return service.isAuthenticationModuleConfigured();
	}
	public boolean getIsAssignBranchTypesOperationAllowed() {
		return service.isAuthenticationModuleConfigured();
	}
	public boolean getIsAssignTreesOperationAllowed() {
		return service.isAuthenticationModuleConfigured();
	}
	public boolean getIsAssignDiagramOperationTypesOperationAllowed() {
		return service.isAuthenticationModuleConfigured();
	}

	public boolean getIsCreatingRole() {
		return service.isCreatingRole();
	}

	public List<RoleData> getRoles() {
		return roles;
	}
	
	public RoleData getSelectedRole() {
		return selectedRole;
	}
	public void setSelectedRole(RoleData selectedRole) {
		this.selectedRole = selectedRole;
	}
	
	// about role: events
	public void onRoleRowSelect(SelectEvent event) {
		
		// initialization
		List<OperationTypeData> source_optype = new ArrayList<OperationTypeData>();
		List<OperationTypeData> target_optype = new ArrayList<OperationTypeData>();
		
		List<BranchTypeData> source_brtype = new ArrayList<BranchTypeData>();
		List<BranchTypeData> target_brtype = new ArrayList<BranchTypeData>();
		
		List<TreeDefinitionData> source_tree = new ArrayList<TreeDefinitionData>();
		List<TreeDefinitionData> target_tree = new ArrayList<TreeDefinitionData>();
		
		List<DiagramOperationTypeData> source_dopty = new ArrayList<DiagramOperationTypeData>();
		List<DiagramOperationTypeData> target_dopty = new ArrayList<DiagramOperationTypeData>();
		
		if (debug) {
			
			FacesMessage message = new FacesMessage("Role Selected", event.getObject() == null ? "cacot" : event.getObject().toString());
			FacesContext.getCurrentInstance().addMessage(null, message);
			
		}
		
		// Rebuilds all four role pick lists and their id lists from scratch; with no selected role
		// every source and target list stays empty.
		assignedOperationTypeIds = new ArrayList<String>();
		assignedBranchTypeIds = new ArrayList<String>();
		assignedTreeIds = new ArrayList<String>();
		assignedDiagramOperationTypeIds = new ArrayList<String>();
		
		if (selectedRole != null) {
			
			// get diagram operation types assigned to role
			try {
				
				// The full diagram list is needed to fill the available side; if it is null (no
				// admin rights), this section adds nothing.
				List<DiagramOperationTypeData> theOperationTypes = getExistingDiagramOperationTypes();
				
				if (theOperationTypes != null) {
					
					// One call returns all diagram operations of the role; they are matched to the
					// full list by the service operation id, not by the composite id.
					DiagramOperation[] assignedOperationTypes = service.getRoleDiagramOperations(selectedRole.getName());
					
					for (DiagramOperationTypeData dopDt : theOperationTypes) {
						
						boolean dopDt_is_assigned_to_role = false;
						if (assignedOperationTypes != null) {
							
							for (DiagramOperation assignedOT : assignedOperationTypes) {
								
								// The inner loop stops at the first match, so each existing
								// diagram operation type goes to exactly one side.
								dopDt_is_assigned_to_role = assignedOT.getOperationTypeId().equals(dopDt.getOperationId());
								if (dopDt_is_assigned_to_role) {
									break;
								}
								
							}
							
						}

						// Only assigned items contribute ids, so assignedDiagramOperationTypeIds
						// starts equal to the target side.
						if (dopDt_is_assigned_to_role) {
							target_dopty.add(dopDt);
							assignedDiagramOperationTypeIds.add(dopDt.getId());
						} else {
							source_dopty.add(dopDt);
						}
						
					}

				}
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, message);

				// On failure this pick list is emptied and an error shown, while the operation
				// type, branch type and tree sections still run.
				source_dopty = new ArrayList<DiagramOperationTypeData>();
				target_dopty = new ArrayList<DiagramOperationTypeData>();
				
			}
			
			// get all existing trees
			List<TreeDefinitionData> theTrees;
			// The tree list is fetched once and reused by the next three sections; if it cannot be
			// loaded, none of them gets role assignments.
			try {
				theTrees = getExistingTrees();
			} catch (Exception e) {
				
				e.printStackTrace();
				theTrees = null;
				
			}
				
			// get operation types assigned to role		
			try {
				
				if (theTrees != null) {
					
					for (TreeDefinitionData tree : theTrees) {
						
						// One service call per tree: each assigned OperationTree is rebuilt as
						// OperationTypeData under that tree's solution and view, so its id matches
						// the one built by getExistingOperationTypes.
						OperationTree[] assignedOperationTypes = service.getRoleOperationTypes(selectedRole.getName(), tree.getViewName(), tree.getSolutionName());
						
						if (assignedOperationTypes != null) {
							
							for (OperationTree operationType : assignedOperationTypes) {
								
								OperationTypeData opTypeData = new OperationTypeData(tree.getSolutionName(), tree.getViewName(), operationType.getName(), operationType.getDescription(), operationType.getEnable());
								target_optype.add(opTypeData);
								assignedOperationTypeIds.add(opTypeData.getId());
								
							}
							
						}
						
					}
					
				}
				
				// Available operation types are all existing ones minus those assigned, matched
				// through OperationTypeData.equals on solution, view and type names.
				List<OperationTypeData> theOperationTypes = getExistingOperationTypes();
				
				if (theOperationTypes != null) {
					
					for (OperationTypeData operationType : theOperationTypes) {
						
						if (!target_optype.contains(operationType)) {
							source_optype.add(operationType);
						}
						
					}
					
				}
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, message);

				source_optype = new ArrayList<OperationTypeData>();
				target_optype = new ArrayList<OperationTypeData>();
				
			}
				
			// get branch types assigned to role
			try {
				
				// Same per-tree pattern as operation types, with one getRoleBranchTypes call per
				// tree.
				if (theTrees != null) {
					
					for (TreeDefinitionData tree : theTrees) {
						
						BranchTree[] assignedBranchTypes = service.getRoleBranchTypes(selectedRole.getName(), tree.getViewName(), tree.getSolutionName());
						
						if (assignedBranchTypes != null) {
							
							for (BranchTree branchType : assignedBranchTypes) {
								
								BranchTypeData brTypeData = new BranchTypeData(tree.getSolutionName(), tree.getViewName(), branchType.getName(), branchType.getDescription(), branchType.getEnable());
								target_brtype.add(brTypeData);
								assignedBranchTypeIds.add(brTypeData.getId());
								
							}
							
						}
						
					}
					
				}
				
				// Branch types already assigned are excluded from the available side through
				// BranchTypeData.equals.
				List<BranchTypeData> theBranchTypes = getExistingBranchTypes();
				
				if (theBranchTypes != null) {
					
					for (BranchTypeData branchType : theBranchTypes) {
						
						if (!target_brtype.contains(branchType)) {
							source_brtype.add(branchType);
						}
						
					}
					
				}
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, message);
				
				source_brtype = new ArrayList<BranchTypeData>();
				target_brtype = new ArrayList<BranchTypeData>();
				
			}
				
			// get trees assigned to role
			try {
					
				if (theTrees != null) {
						
					// A single call returns all trees of the role, but it is made only when the
					// full tree list was loaded.
					ViewTree[] assignedTrees = service.getRoleViewTrees(selectedRole.getName());
						
					if (assignedTrees != null) {
							
						for (ViewTree tree : assignedTrees) {
								
							// Built the same way as in getExistingTrees so that its id and equals
							// match the tree in the full list.
							TreeDefinitionData treeData = new TreeDefinitionData(tree.getSolution(), tree.getSolutionlabel(), tree.getSolutionsequencenumber(), 
									tree.getName(), tree.getTreesequencenumber(), tree.getDescription(), tree.getEnable());
							target_tree.add(treeData);
							assignedTreeIds.add(treeData.getId());
								
						}
						
					}
						
				}
				
				if (theTrees != null) {
					
					for (TreeDefinitionData treeData : theTrees) {
						
						// Available trees are all existing trees whose solution and view pair is
						// not already assigned.
						if (!target_tree.contains(treeData)) {
							source_tree.add(treeData);
						}
						
					}
					
				}
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, message);
				
				source_tree = new ArrayList<TreeDefinitionData>();
				target_tree = new ArrayList<TreeDefinitionData>();
				
			}
			
		}
		
		// setup dual list models
		diagramOperationTypeDMM = new DualListModel<DiagramOperationTypeData>(source_dopty, target_dopty);
		// The models are replaced even when a section failed, so the page never shows lists from a
		// previously selected role.
		operationTypeDMM = new DualListModel<OperationTypeData>(source_optype, target_optype);
		branchTypeDMM = new DualListModel<BranchTypeData>(source_brtype, target_brtype);
		treeDMM = new DualListModel<TreeDefinitionData>(source_tree, target_tree);
		
	}

	// about role: actions
	
	public DualListModel<DiagramOperationTypeData> getDiagramOperationTypeDMM() {
		return diagramOperationTypeDMM;
	}
	public void setDiagramOperationTypeDMM(DualListModel<DiagramOperationTypeData> diagramOperationTypeDMM) {
		this.diagramOperationTypeDMM = diagramOperationTypeDMM;
	}
	
	/**
	 * Fetches the full diagram operation type list from the service on every call and scans it for
	 * the composite id; returns null when the id is absent or the fetch failed.
	 */
	private DiagramOperationTypeData getDiagramOperationTypeData(String id) {
		
		DiagramOperationTypeData diagramOperationType = null;
		List<DiagramOperationTypeData> existingDiagramOperationTypes;
		
		try {
			existingDiagramOperationTypes = getExistingDiagramOperationTypes();
		} catch (Exception e) {
			
			e.printStackTrace();
			existingDiagramOperationTypes = null;
			
		}
		
		if (existingDiagramOperationTypes != null) {
			
			for (int i = 0; i < existingDiagramOperationTypes.size() && diagramOperationType == null; i++) {
				
				DiagramOperationTypeData aDiagramOperationType = existingDiagramOperationTypes.get(i);
				
				if (aDiagramOperationType.getId().equals(id)) {
					diagramOperationType = aDiagramOperationType;
				}
				
			}
			
		}
		
		return diagramOperationType;
	}
	public void onTransferDiagramOperationType(TransferEvent event) {
		
		// Moved items are read as id strings, matching the getId values that the assign action
		// looks up.
		List<String> diagramOperationTypeIds = (List<String>) event.getItems();
		
		// Adding appends without a duplicate check; removing with List.remove drops only the first
		// equal id.
		if (event.isAdd()) {
			
			for (String diagramOperationTypeId : diagramOperationTypeIds) {
				assignedDiagramOperationTypeIds.add(diagramOperationTypeId);
			}
			
		} else if (event.isRemove()) {
			
			for (String diagramOperationTypeId : diagramOperationTypeIds) {
				assignedDiagramOperationTypeIds.remove(diagramOperationTypeId);
			}
			
		}
		
	}
	public void assignDiagramOperationTypesToRole() {
		
		// Builds a map solution -> diagram -> operation type names, e.g. ids "S__D1__a",
		// "S__D1__b", "S__D2__c" give {S: {D1: [a, b], D2: [c]}}.
		if (selectedRole != null && assignedDiagramOperationTypeIds != null) {

			// relation between solution/diagram/operation type
			HashMap<String, HashMap<String, String[]>> inventoryByDiagramOperationType = new HashMap<String, HashMap<String, String[]>>();
			
			// get all assigned diagram/operation type
			for (String diagramOperationId : assignedDiagramOperationTypeIds) {
				
				// Each id triggers a fresh service fetch through getDiagramOperationTypeData, so n
				// assigned ids cause n full fetches.
				DiagramOperationTypeData diagramOperationType = getDiagramOperationTypeData(diagramOperationId);
				
				if (diagramOperationType != null) {

					// diagram operation type are organized by solution...
					String assignedSolutionName = diagramOperationType.getSolutionName();
					// ...then by diagram
					String assignedDiagramName = diagramOperationType.getDiagramName();
					// ...and last, by operation type.
					
					HashMap<String, String[]> inventoryBySolutionDiagram;

					// get relation for solution
					if (inventoryByDiagramOperationType.containsKey(assignedSolutionName)) {
						// The existing inner map is reused so diagrams of the same solution are
						// collected together.
						inventoryBySolutionDiagram = inventoryByDiagramOperationType.get(assignedSolutionName);
					} else {
						inventoryBySolutionDiagram = new HashMap<String, String[]>();
					}
					
					// get list of operation types from diagram
					List<String> diagramOperationTypeNames;
					
					if (inventoryBySolutionDiagram.containsKey(assignedDiagramName)) {
						// Arrays have a fixed size, so the stored names are copied into a list,
						// extended and turned back into an array below.
						diagramOperationTypeNames = new ArrayList<String>(Arrays.asList(inventoryBySolutionDiagram.get(assignedDiagramName)));
					} else {
						diagramOperationTypeNames = new ArrayList<String>();
					}
					
					// add to the list of operation types from diagram
					diagramOperationTypeNames.add(diagramOperationType.getOperationTypeName());
					
					inventoryBySolutionDiagram.put(assignedDiagramName, diagramOperationTypeNames.toArray(new String[0]));
					// Needed for a newly created inner map; for an existing one it puts the same
					// object back.
					inventoryByDiagramOperationType.put(assignedSolutionName, inventoryBySolutionDiagram);
					
				} else {
					
					// Unknown ids are reported one by one and left out, but the service call below
					// still runs with the remaining entries.
					FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), MessageFormat.format(MsgHandler.getString("1761", "Diagram operation type {0} not found"), diagramOperationId));
					FacesContext.getCurrentInstance().addMessage(null, message);
					
				}
					
			}
			
			try {
				// No success message follows a successful call, and no list is reloaded.
				service.assignDiagramOperationTypesToRole(selectedRole.getName(), inventoryByDiagramOperationType);
			} catch (Exception e) {
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, message);
				
			}
				
		}
		
	}
	

	public DualListModel<OperationTypeData> getOperationTypeDMM() {
		return operationTypeDMM;
	}
	public void setOperationTypeDMM(DualListModel<OperationTypeData> operationTypeDMM) {
		this.operationTypeDMM = operationTypeDMM;
	}
	
	/**
	 * Like getDiagramOperationTypeData: a full fetch and linear scan by composite id, returning
	 * null if it is missing or the fetch failed.
	 */
	private OperationTypeData getOperationTypeData(String id) {
		
		OperationTypeData opType = null;
		List<OperationTypeData> existingOperationTypes;
		
		try {
			existingOperationTypes = getExistingOperationTypes();
		} catch (Exception e) {
			
			e.printStackTrace();
			existingOperationTypes = null;
			
		}
		
		if (existingOperationTypes != null) {
			
			for (int i = 0; i < existingOperationTypes.size() && opType == null; i++) {
				
				OperationTypeData operationType = existingOperationTypes.get(i);
				
				if (operationType.getId().equals(id)) {
					opType = operationType;
				}
				
			}
			
		}
		
		return opType;
	}
	public void onTransferOperationType(TransferEvent event) {
		
		// Same id bookkeeping as onTransferDiagramOperationType, applied to
		// assignedOperationTypeIds.
		List<String> operationTypeIds = (List<String>) event.getItems();
		
		if (event.isAdd()) {
			
			for (String operationTypeId : operationTypeIds) {
				assignedOperationTypeIds.add(operationTypeId);
			}
			
		} else if (event.isRemove()) {
			
			for (String operationTypeId : operationTypeIds) {
				assignedOperationTypeIds.remove(operationTypeId);
			}
			
		}
		
	}
	public void assignOperationTypesToRole() {
			
		// Groups names as solution -> tree -> operation types, e.g. "S__T1__x", "S__T1__y" give
		// {S: {T1: [x, y]}}, then sends the map in one call.
		if (selectedRole != null && assignedOperationTypeIds != null) {

			// relation between solution/tree/operation type
			HashMap<String, HashMap<String, String[]>> inventoryByTreeOperationType = new HashMap<String, HashMap<String, String[]>>();
			
			// get all assigned operation type
			for (String operationTypeId : assignedOperationTypeIds) {
				
				OperationTypeData operationType = getOperationTypeData(operationTypeId);
				
				if (operationType != null) {

					// operation types are organized by solution...
					String assignedSolutionName = operationType.getSolutionName();
					// ...then by tree
					String assignedTreeName = operationType.getViewName();
					// ...and last, by operation type.
					
					HashMap<String, String[]> inventoryBySolutionTree;

					// get relation for solution
					if (inventoryByTreeOperationType.containsKey(assignedSolutionName)) {
						inventoryBySolutionTree = inventoryByTreeOperationType.get(assignedSolutionName);
					} else {
						inventoryBySolutionTree = new HashMap<String, String[]>();
					}
					
					// get list of operation types from tree
					List<String> assignedOperationTypes;
					
					if (inventoryBySolutionTree.containsKey(assignedTreeName)) {
						assignedOperationTypes = new ArrayList<String>(Arrays.asList(inventoryBySolutionTree.get(assignedTreeName)));
					} else {
						assignedOperationTypes = new ArrayList<String>();
					}
					
					// add to the list of operation types from tree
					assignedOperationTypes.add(operationType.getOperationTypeName());
					
					inventoryBySolutionTree.put(assignedTreeName, assignedOperationTypes.toArray(new String[0]));
					inventoryByTreeOperationType.put(assignedSolutionName, inventoryBySolutionTree);
					
				} else {
					
					// Missing ids are reported and skipped; the call below still sends the rest.
					FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), MessageFormat.format(MsgHandler.getString("1762", "Operation type {0} not found"), operationTypeId));
					FacesContext.getCurrentInstance().addMessage(null, message);
					
				}
					
			}
			
			try {
				// Failures are shown as error messages; on success no message is added.
				service.assignOperationTypesToRole(selectedRole.getName(), inventoryByTreeOperationType);
			} catch (Exception e) {
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, message);
				
			}
				
		}
		
	}
	

	public DualListModel<BranchTypeData> getBranchTypeDMM() {
		return branchTypeDMM;
	}
	public void setBranchTypeDMM(DualListModel<BranchTypeData> branchTypeDMM) {
		this.branchTypeDMM = branchTypeDMM;
	}
	
	/**
	 * Full fetch and scan by composite branch type id; null when it is not found or the fetch
	 * failed.
	 */
	private BranchTypeData getBranchTypeData(String id) {
		
		BranchTypeData brType = null;
		List<BranchTypeData> existingBranchTypes;
		
		try {
			existingBranchTypes = getExistingBranchTypes();
		} catch (Exception e) {
			
			e.printStackTrace();
			existingBranchTypes = null;
			
		}
		
		if (existingBranchTypes != null) {
			
			for (int i = 0; i < existingBranchTypes.size() && brType == null; i++) {
				
				BranchTypeData branchType = existingBranchTypes.get(i);
				
				if (branchType.getId().equals(id)) {
					brType = branchType;
				}
				
			}
			
		}
		
		return brType;
	}
	public void onTransferBranchType(TransferEvent event) {
		
		// Keeps assignedBranchTypeIds in step with the branch type pick list by id.
		List<String> branchTypeIds = (List<String>) event.getItems();
		
		if (event.isAdd()) {
			
			for (String branchTypeId : branchTypeIds) {
				assignedBranchTypeIds.add(branchTypeId);
			}
			
		} else if (event.isRemove()) {
			
			for (String branchTypeId : branchTypeIds) {
				assignedBranchTypeIds.remove(branchTypeId);
			}
			
		}
		
	}
	public void assignBranchTypesToRole() {

		// Same grouping as assignOperationTypesToRole, by solution, then tree, then branch type
		// name.
		if (selectedRole != null && assignedBranchTypeIds != null) {
			
			// relation between solution/tree/branch type
			HashMap<String, HashMap<String, String[]>> inventoryByTreeBranchType = new HashMap<String, HashMap<String, String[]>>();
			
			// get all selected branch type
			for (String branchTypeId : assignedBranchTypeIds) {
				
				// One full branch type fetch per assigned id.
				BranchTypeData branchType = getBranchTypeData(branchTypeId);
				
				if (branchType != null) {
					
					// branch types are organized by solution...
					String assignedSolutionName = branchType.getSolutionName();
					// ...then by tree
					String assignedTreeName = branchType.getViewName();
					// ...and last, by branch type.
					
					HashMap<String, String[]> inventoryBySolutionTree;

					// get relation for solution
					if (inventoryByTreeBranchType.containsKey(assignedSolutionName)) {
						inventoryBySolutionTree = inventoryByTreeBranchType.get(assignedSolutionName);
					} else {
						inventoryBySolutionTree = new HashMap<String, String[]>();
					}
					
					// get list of branch types from tree
					List<String> assignedBranchTypes;
					
					if (inventoryBySolutionTree.containsKey(assignedTreeName)) {
						// The stored array is copied to a list so the new name can be appended.
						assignedBranchTypes = new ArrayList<String>(Arrays.asList(inventoryBySolutionTree.get(assignedTreeName)));
					} else {
						assignedBranchTypes = new ArrayList<String>();
					}
					
					// add to the list of branch types from tree
					assignedBranchTypes.add(branchType.getBranchTypeName());
					
					inventoryBySolutionTree.put(assignedTreeName, assignedBranchTypes.toArray(new String[0]));
					inventoryByTreeBranchType.put(assignedSolutionName, inventoryBySolutionTree);
					
				} else {
					
					// Missing ids are reported and left out of the map.
					FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), MessageFormat.format(MsgHandler.getString("1763", "Branch type {0} not found"), branchTypeId));
					FacesContext.getCurrentInstance().addMessage(null, message);
					
				}
					
			}
			
			try {
				// The grouped map is sent in one call; only failures produce a message.
				service.assignBranchTypesToRole(selectedRole.getName(), inventoryByTreeBranchType);
			} catch (Exception e) {
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, message);
				
			}
				
		}
		
	}
	

	public DualListModel<TreeDefinitionData> getTreeDMM() {
		return treeDMM;
	}
	public void setTreeDMM(DualListModel<TreeDefinitionData> treeDMM) {
		this.treeDMM = treeDMM;
	}
	
	/**
	 * Full tree fetch and scan for a two-part "solution__view" id; null when not found or the
	 * fetch failed.
	 */
	private TreeDefinitionData getTreeDefinitionData(String id) {

		TreeDefinitionData treeDef = null;
		List<TreeDefinitionData> existingTrees;
		
		try {
			existingTrees = getExistingTrees();
		} catch (Exception e) {
			
			e.printStackTrace();
			existingTrees = null;
			
		}
		
		if (existingTrees != null) {
			
			for (int i = 0; i < existingTrees.size() && treeDef == null; i++) {
				
				TreeDefinitionData tree = existingTrees.get(i);
				
				if (tree.getId().equals(id)) {
					treeDef = tree;
				}
				
			}
			
		}
		
		return treeDef;
	}
	public void onTransferTreeDefinition(TransferEvent event) {
		
		// Keeps assignedTreeIds in step with the tree pick list by id.
		List<String> treeIds = (List<String>) event.getItems();
		
		if (event.isAdd()) {
			
			for (String treeId : treeIds) {
				assignedTreeIds.add(treeId);
			}
			
		} else if (event.isRemove()) {
			
			for (String treeId : treeIds) {
				assignedTreeIds.remove(treeId);
			}
			
		}
		
	}
	public void assignTreeDefinitionToRole() {
		
		// Only two levels here: solution -> tree names, e.g. "S__T1" and "S__T2" give {S: [T1,
		// T2]}.
		if (selectedRole != null && assignedTreeIds != null) {

			// relation between solution/tree
			HashMap<String, String[]> inventoryByTree = new HashMap<String, String[]>();
			
			// get all selected trees
			for (String treeId : assignedTreeIds) {
				
				// get tree definition
				TreeDefinitionData tree = getTreeDefinitionData(treeId);
				
				// Each tree id triggers a full getExistingTrees call through
				// getTreeDefinitionData.
				if (tree != null) {
					
					// trees are organized by solution...
					String assignedSolutionName = tree.getSolutionName();
					// ...and last, by trees
					String assignedTreeName = tree.getViewName();
					
					// get list trees of solution
					List<String> assignedTrees;
					
					// The array already stored for the solution is copied and extended, since
					// arrays cannot grow.
					if (inventoryByTree.containsKey(assignedSolutionName)) {
						assignedTrees = new ArrayList<String>(Arrays.asList(inventoryByTree.get(assignedSolutionName)));
					} else {
						assignedTrees = new ArrayList<String>();
					}
					
					// add to the list of trees
					assignedTrees.add(tree.getViewName());
					
					// Replaces the solution's array with the extended copy.
					inventoryByTree.put(assignedSolutionName, assignedTrees.toArray(new String[0]));
					
				} else {
					
					FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), MessageFormat.format(MsgHandler.getString("1764", "Tree definition {0} not found"), treeId));
					FacesContext.getCurrentInstance().addMessage(null, message);
					
				}
					
			}
			
			try {
				// Only failures are reported; no reload follows.
				service.assignViewTreesToRole(selectedRole.getName(), inventoryByTree);
			} catch (Exception e) {
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, message);
				
			}
				
		}
		
	}
	
	public void deleteRole() {

		if (selectedRole != null) {
			
			try {
				
				// Only the active tab's list is reloaded after success; selectedRole keeps
				// pointing at the deleted role.
				service.deleteRole(selectedRole.getName());
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1752", "Sucess"), MsgHandler.getString("1765", "Role has been deleted"));
				FacesContext.getCurrentInstance().addMessage(null, message);
				
				reset();
				
			} catch (Exception e) {
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, message);
				
			}
			
		}
		
	}
	// ** END role management related part ** //
	
	// ** BEGIN team management related part ** //
	// about team: getters/setters
	public boolean getIsTeamsTabAllowed() {
		// Uses the value fixed in the constructor, not a fresh service check.
		return teamsEnabled;
	}
	
	private List<TeamData> getExistingTeams() throws Exception {
		
		List<TeamData> teams = null;
		
		// get all teams
		Team[] teamInfos = null;
		
		// Only a full user admin with team support gets the team list; everyone else gets null.
		if (service.isTeamEnabled() && service.isUserAdmin()) {
			teamInfos = service.getAllTeams();
		}
		
		// Each Team is reduced to name and description.
		if (teamInfos != null) {
			
			teams = new ArrayList<TeamData>(teamInfos.length);
			for (Team teamInfo : teamInfos) {
				teams.add(new TeamData(teamInfo.getName(), teamInfo.getDescription()));
			}
			
		}
		
		return teams;
	}
	
	public boolean getIsCreatingTeam() {
		return service.isCreatingTeam();
	}

	public List<TeamData> getTeams() {
		return teams;
	}
	
	public TeamData getSelectedTeam() {
		return selectedTeam;
	}
	public void setSelectedTeam(TeamData selectedTeam) {
		this.selectedTeam = selectedTeam;
	}
	
	// about team: events
	public void onTeamRowSelect(SelectEvent event) {
		
		if (debug) {
			
			FacesMessage message = new FacesMessage("Team Selected", event.getObject() == null ? "cacot" : event.getObject().toString());
			FacesContext.getCurrentInstance().addMessage(null, message);
			
		}
		
		// get assigned roles for this team
		RoleInfo[] anAssignedRoles;
		// If selectedTeam is null, the NullPointerException from getName is caught here too.
		try {
			// A failure reading the team roles is reported and the team selection is cleared.
			anAssignedRoles = service.getTeamRoles(selectedTeam.getName());
		} catch (Exception e) {
			e.printStackTrace();
			anAssignedRoles = null;
			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
			FacesContext.getCurrentInstance().addMessage(null, message);
			selectedTeam = null;
			return;
		}
		
		// setup both lists
		List<String> source = new ArrayList<String>();
		// Target holds the names of the roles the service reports for the team.
		List<String> target = new ArrayList<String>(anAssignedRoles == null ? 0 : anAssignedRoles.length);
		
		if (anAssignedRoles != null) {
			
			for (RoleInfo role : anAssignedRoles) {
				target.add(role.getName());
			}
			
		}
		
		// list of all roles
		List<RoleData> roles;
		// Available roles are all roles visible to the current user minus the team's roles; a
		// failure leaves the source side empty.
		try {
			roles = getExistingRoles();
		} catch (Exception e) {
			
			e.printStackTrace();
			roles = null;
			
		}
		
		if (roles != null) {
			
			for (RoleData roleData : roles) {
				
				if (!target.contains(roleData.getName())) {
					source.add(roleData.getName());
				}
				
			}
			
		}
		
		// Example: team roles [r1], visible roles [r1, r2] give source [r2] and target [r1].
		teamDMM = new DualListModel<String>(source, target);
		
	}
	
	public boolean getIsUpdateTeamOperationAllowed() {
		return true;
	}
	public boolean getIsDeleteTeamOperationAllowed() {
		return true;
	}
	public boolean getIsAssignRolesToTeamOperationAllowed() {
		return true;
	}
	
	// about team: actions
	public void deleteTeam() {
		
		// Without a selected team nothing is sent; after success only the active tab reloads.
		if (selectedTeam != null) {
			
			try {
				
				service.deleteTeam(selectedTeam.getName());
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1752", "Sucess"), MsgHandler.getString("1767", "Team has been deleted"));
				FacesContext.getCurrentInstance().addMessage(null, message);
				
				reset();
				
			} catch (Exception e) {
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, message);
				
			}
			
		}
		
	}
	
	public DualListModel<String> getTeamDMM() {
		return teamDMM;
	}
	public void setTeamDMM(DualListModel<String> teamDMM) {
		this.teamDMM = teamDMM;
	}
	
	public void assignRolesToTeam() {
		
		// Requires both a model and a selected team.
		if (teamDMM != null && selectedTeam != null) {
			
			// Sends the whole target side as the team's role list; an empty list is passed as is.
			List<String> teamRoles = teamDMM.getTarget();
			
			if (debug) {
				System.out.println("Assigning roles to team " + selectedTeam.getName());
				if (teamRoles == null || teamRoles.isEmpty()) {
					System.out.println("  All roles have been unassigned");
				} else {
					for (String role : teamRoles) {
						System.out.println("  - " + role);
					}
				}
			}
				
			try {
				
				// No reload follows success; only a message is added.
				service.assignRolesToTeam(selectedTeam.getName(), teamRoles);

				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1752", "Sucess"), MsgHandler.getString("1766", "Teams have been assigned"));
				FacesContext.getCurrentInstance().addMessage(null, message);

			} catch (Exception e) {
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, message);
				
			}

		}
		
	}
	// ** END team management related part ** //
	

	// ** BEGIN operation type management related part ** //
	// about operation type: getters/setters
	private List<OperationTypeData> getExistingOperationTypes() throws Exception {
		
		List<OperationTypeData> operationTypes = null;
		
		// get all operation types
		HashMap<String, HashMap<String, OperationTree[]>> operationTypesInfo = null;
		
		// Only a full user admin gets the nested map; otherwise null is returned.
		if (service.isUserAdmin()) {
			operationTypesInfo = service.getAllOperationTypes();
		}
		
		if (operationTypesInfo != null) {
			
			Set<String> solutionNames;
			Set<String> viewNames;
			OperationTree[] operationTypesPerView;
			
			// Flattens solution -> view -> OperationTree[] into one list, e.g. {S: {V: [t1, t2]}}
			// gives records with ids "S__V__t1" and "S__V__t2"; the order follows HashMap
			// iteration.
			Iterator<String> solutions = operationTypesInfo.keySet().iterator();
			
			operationTypes = new ArrayList<OperationTypeData>();
			while (solutions.hasNext()) {
				
				// loop for solutions
				String solutionName = solutions.next();
				HashMap<String, OperationTree[]> operationTypesInfoPerSolution = operationTypesInfo.get(solutionName);
				
				if (operationTypesInfoPerSolution != null) {
					
					// Despite its name, solutionNames holds the view keys of one solution here.
					solutionNames = operationTypesInfoPerSolution.keySet();
					
					for (String viewName : solutionNames) {
						
						// loop for views
						operationTypesPerView = operationTypesInfoPerSolution.get(viewName);
						
						if (operationTypesPerView != null) {
							
							// loop for operation types
							for (OperationTree operationType : operationTypesPerView) {
								// Each record takes the solution and view from the map keys, not
								// from the OperationTree itself.
								operationTypes.add(new OperationTypeData(solutionName, viewName, operationType.getName(), operationType.getDescription(), operationType.getEnable()));
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
		return operationTypes;
	}
	
	public List<OperationTypeData> getOperationTypes() {
		return optypes;
	}
	
	public OperationTypeData getSelectedOperationType() {
		return selectedOperationType;
	}
	public void setSelectedOperationType(OperationTypeData selectedOperationType) {
		this.selectedOperationType = selectedOperationType;
	}
	
	// about operation type: events
	public void onOperationTypeRowSelect(SelectEvent event) {
		// Selecting an operation type row has no effect other than the debug message.
		if (debug) {
			
			FacesMessage message = new FacesMessage("Operation type Selected", event.getObject() == null ? "cacot" : event.getObject().toString());
			FacesContext.getCurrentInstance().addMessage(null, message);
			
		}
	}
	// ** END operation type management related part ** //
	

	// ** BEGIN branch type management related part ** //
	// about branch type: getters/setters
	private List<BranchTypeData> getExistingBranchTypes() throws Exception {
		
		List<BranchTypeData> branchTypes = null;
		
		// get all branch types
		HashMap<String, HashMap<String, BranchTree[]>> branchTypesInfo = null;
		
		// Admin only; others get null and the branch types tab shows no list.
		if (service.isUserAdmin()) {
			branchTypesInfo = service.getAllBranchTypes();
		}
		
		if (branchTypesInfo != null) {
			
			Set<String> solutionNames;
			Set<String> viewNames;
			BranchTree[] branchTypesPerView;
			
			Iterator<String> solutions = branchTypesInfo.keySet().iterator();
			
			branchTypes = new ArrayList<BranchTypeData>();
			while (solutions.hasNext()) {
				
				// loop for solutions
				String solutionName = solutions.next();
				HashMap<String, BranchTree[]> branchTypesInfoPerSolution = branchTypesInfo.get(solutionName);
				
				if (branchTypesInfoPerSolution != null) {
					
					solutionNames = branchTypesInfoPerSolution.keySet();
					
					for (String viewName : solutionNames) {
						
						// loop for views
						branchTypesPerView = branchTypesInfoPerSolution.get(viewName);
						
						if (branchTypesPerView != null) {
							
							// loop for branch types
							for (BranchTree branchType : branchTypesPerView) {
								// Same flattening as operation types: solution and view come from
								// the map keys.
								branchTypes.add(new BranchTypeData(solutionName, viewName, branchType.getName(), branchType.getDescription(), branchType.getEnable()));
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
		return branchTypes;
	}
	
	public List<BranchTypeData> getBranchTypes() {
		return brtypes;
	}
	
	public BranchTypeData getSelectedBranchType() {
		return selectedBranchType;
	}
	public void setSelectedBranchType(BranchTypeData selectedBranchType) {
		this.selectedBranchType = selectedBranchType;
	}
	
	// about branch type: events
	public void onBranchTypeRowSelect(SelectEvent event) {
		if (debug) {
			
			FacesMessage message = new FacesMessage("Branch type Selected", event.getObject() == null ? "cacot" : event.getObject().toString());
			FacesContext.getCurrentInstance().addMessage(null, message);
			
		}
	}
	// ** END branch type management related part ** //
	

	// ** BEGIN tree definition related part ** //
	// about tree definition: getters/setters
	private List<TreeDefinitionData> getExistingTrees() throws Exception {
		
		List<TreeDefinitionData> treeDefinitions = null;

		// get all trees
		ViewTree[] treesInfo = null;
		
		// Admin only; the trees list is also the base for role tree assignments.
		if (service.isUserAdmin()) {
			treesInfo = service.getAllTrees();
		}
		
		if (treesInfo != null) {
			
			// Each ViewTree becomes one TreeDefinitionData with a "solution__view" id.
			treeDefinitions = new ArrayList<TreeDefinitionData>(treesInfo.length);
			
			for (ViewTree treeInfo : treesInfo) {
				treeDefinitions.add(new TreeDefinitionData(treeInfo.getSolution(), treeInfo.getSolutionlabel(), treeInfo.getSolutionsequencenumber(), 
						treeInfo.getName(), treeInfo.getTreesequencenumber(), treeInfo.getDescription(), treeInfo.getEnable()));
			}

		}
		
		return treeDefinitions;
	}
	
	public List<TreeDefinitionData> getTreeDefinitions() {
		return trees;
	}
	
	public TreeDefinitionData getSelectedTree() {
		return selectedTree;
	}
	public void setSelectedTree(TreeDefinitionData selectedTree) {
		this.selectedTree = selectedTree;
	}
	
	// about tree definition : events
	public void onTreeRowSelect(SelectEvent event) {
		if (debug) {
			
			FacesMessage message = new FacesMessage("Tree Definition Selected", event.getObject() == null ? "cacot" : event.getObject().toString());
			FacesContext.getCurrentInstance().addMessage(null, message);
			
		}
	}
	// ** END tree definition related part ** //
	

	// ** BEGIN filter related part ** //
	// about filter: getters/setters
	private List<FilterData> getExistingFilters() throws Exception {
		
		List<FilterData> filters = null;
		
		// get all filters
		HashMap<String, HashMap<String, InventoryFilter[]>> filtersInfo = null;
		
		// Admin only; the nested map is solution -> view -> InventoryFilter[].
		if (service.isUserAdmin()) {
			filtersInfo = service.getAllFilters();
		}
		
		if (filtersInfo != null) {
			
			Set<String> solutionNames;
			Set<String> viewNames;
			InventoryFilter[] filtersPerView;
			
			Iterator<String> solutions = filtersInfo.keySet().iterator();
			
			filters = new ArrayList<FilterData>();
			while (solutions.hasNext()) {
				
				// loop for solutions
				String solutionName = solutions.next();
				HashMap<String, InventoryFilter[]> filtersInfoPerSolution = filtersInfo.get(solutionName);
				
				if (filtersInfoPerSolution != null) {
					
					solutionNames = filtersInfoPerSolution.keySet();
					
					for (String viewName : solutionNames) {
						
						// loop for views
						filtersPerView = filtersInfoPerSolution.get(viewName);
						
						if (filtersPerView != null) {
							
							// loop for filters
							for (InventoryFilter filter : filtersPerView) {
								// Each filter becomes a FilterData with the id
								// "solution__view__filter".
								filters.add(new FilterData(solutionName, viewName, filter.getName(), filter.getDescription()));
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
		return filters;
	}
	
	public List<FilterData> getFilters() {
		return filters;
	}
	
	public FilterData getSelectedFilter() {
		return selectedFilter;
	}
	public void setSelectedFilter(FilterData selectedFilter) {
		this.selectedFilter = selectedFilter;
	}
	
	// about filter: events
	public void onFilterRowSelect(SelectEvent event) {
		
		if (debug) {
			
			FacesMessage message = new FacesMessage("Filter Selected", event.getObject() == null ? "cacot" : event.getObject().toString());
			FacesContext.getCurrentInstance().addMessage(null, message);
			
		}

		// get assigned users for this filter
		UserInfo[] anAssignedUsers;
		UserInfo[] anAssignedMandatoryUsers;
		
		try {
			// If any lookup fails, the error is reported and the filter selection is cleared.
			users = getExistingUsers();
			// The shared users field is reloaded here first, so the users tab list is replaced as
			// a side effect.
			anAssignedUsers = service.getFilterUsers(selectedFilter.getFilterName(), selectedFilter.getViewName(), selectedFilter.getSolutionName());
			anAssignedMandatoryUsers = service.getFilterMandatoryUsers(selectedFilter.getFilterName(), selectedFilter.getViewName(), selectedFilter.getSolutionName());
		} catch (Exception e) {
			e.printStackTrace();
			anAssignedUsers = null;
			anAssignedMandatoryUsers = null;
			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
			FacesContext.getCurrentInstance().addMessage(null, message);
			selectedFilter = null;
			return;
		}

		// setup both lists
		List<String> source = new ArrayList<String>(users == null ? 0 : users.size());
		// Target holds the names of users already on the filter.
		List<String> target = new ArrayList<String>(anAssignedUsers == null ? 0 : anAssignedUsers.length);
		
		if (anAssignedUsers != null) {
			
			for (UserInfo userInfo : anAssignedUsers) {
				target.add(userInfo.getName());
			}
			
		}
				
		if (users != null) {
			
			for (UserData userData : users) {
				
				if (!target.contains(userData.getName())) {
					source.add(userData.getName());
				}
				
			}
			
		}

		// Example: visible users [a, b, c], filter users [a, b] give source [c] and target [a, b].
		filterDMM = new DualListModel<String>(source, target);

		// users assigned to the filter, split into not mandatory (source) and mandatory (target)
		List<String> filterUsers = target;

		// setup both lists
		source = new ArrayList<String>();
		// Target of the second model is the mandatory users as the service reports them.
		target = new ArrayList<String>(anAssignedMandatoryUsers == null ? 0 : anAssignedMandatoryUsers.length);
		if (anAssignedMandatoryUsers != null) {
			
			for (UserInfo userInfo : anAssignedMandatoryUsers) {
				target.add(userInfo.getName());
			}
			
		}

		// Filter users not flagged mandatory go to the source side; with mandatory users [b], the
		// filter users [a, b] give source [a] and target [b].
		for (String userName : filterUsers) {
			
			if (!target.contains(userName)) {
				source.add(userName);
			}
			
		}
		
		// The mandatory model is built from the same service read, so both pick lists describe one
		// state of the filter.
		mandatoryFilterDMM = new DualListModel<String>(source, target);
		
	}

	// about filter: actions
	public DualListModel<String> getFilterDMM() {
		return filterDMM;
	}
	public void setFilterDMM(DualListModel<String> filterDMM) {
		this.filterDMM = filterDMM;
	}

	public DualListModel<String> getMandatoryFilterDMM() {
		return mandatoryFilterDMM;
	}
	public void setMandatoryFilterDMM(DualListModel<String> mandatoryFilterDMM) {
		this.mandatoryFilterDMM = mandatoryFilterDMM;
	}

	public boolean getIsAssignUsersToFilterOperationAllowed() {
		return true;
	}
	public boolean getIsDeleteFilterOperationAllowed() {
		return true;
	}

	public void onTransferFilterUser(TransferEvent event) {
		
		// Moved items from the filter pick list are read as user names.
		List<String> usersMoved = (List<String>) event.getItems();
		
		// Keeps the mandatory model covering exactly the filter users: adding a user to the filter
		// makes them non-mandatory; removing one drops them from both sides.
		if (filterDMM != null && mandatoryFilterDMM != null) {
			
			// The lists of the existing model are changed in place and then set back on it.
			List<String> source = (List<String>) mandatoryFilterDMM.getSource();
			List<String> target = (List<String>) mandatoryFilterDMM.getTarget();
			
			if (event.isAdd()) {
				
				// Newly added filter users go to the non-mandatory side by default.
				for (String userMoved : usersMoved) {
					source.add(userMoved);
				}
				
			} else if (event.isRemove()) {
				
				// A removed user is taken out of both sides, since they may have been marked
				// mandatory.
				for (String userMoved : usersMoved) {
					
					source.remove(userMoved);
					target.remove(userMoved);
					
				}
				
			}
			
			// Sets the same list objects back on the model.
			mandatoryFilterDMM.setSource(source);
			mandatoryFilterDMM.setTarget(target);

		}
		
	}
	
	/**
	 * Left empty; the mandatory model's own lists are read directly by assignUsersToFilter.
	 */
	public void onTransferFilterMandatoryUser(TransferEvent event) {
	}
	
	public void assignUsersToFilter() {
		
		// All three must be present; the filter user set is taken from the mandatory model, which
		// onTransferFilterUser keeps in step with filterDMM.
		if (filterDMM != null && mandatoryFilterDMM != null && selectedFilter != null) {
			
			// fetch users and merge info by using a map: Key=user_name, Value=true if user is flagged as mandatory, false otherwise
			HashMap<String, Boolean> anAssignedUsers = new HashMap<String, Boolean>();
			
			// Users are merged into one map of name -> mandatory flag.
			List<String> source = (List<String>) mandatoryFilterDMM.getSource();
			List<String> target = (List<String>) mandatoryFilterDMM.getTarget();
			
			if (source != null) {
				
				// Source entries are stored first as false; target entries below overwrite with
				// true, so a name on both sides ends up mandatory.
				for (String user : source) {
					anAssignedUsers.put(user, new Boolean(false));
				}
				
			}
			
			if (target != null) {
				
				// Example: source [a], target [b] give {a=false, b=true}.
				for (String user : target) {
					anAssignedUsers.put(user, new Boolean(true));
				}
				
			}
			
			
			if (debug) {
				
				System.out.println("Assigning users to filter " + selectedFilter.getFilterName());
				if ((target == null || target.isEmpty()) && (source == null || source.isEmpty())) {
					System.out.println("  All users have been unassigned");
				} else {
					
					if (source != null) {
						
						for (String user : source) {
							System.out.println("  - " + user + "(not mandatory)");
						}
						
					}
					
					if (target != null) {
						
						for (String user : target) {
							System.out.println("  - " + user + "(mandatory)");
						}
						
					}

				}
				
			}
				
			try {
				
				// The filter is addressed by filter, view and solution name together; no reload
				// follows success.
				service.assignUsersToFilter(selectedFilter.getFilterName(), selectedFilter.getViewName(), selectedFilter.getSolutionName(), anAssignedUsers);

				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1752", "Sucess"), MsgHandler.getString("1768", "Users have been assigned"));
				FacesContext.getCurrentInstance().addMessage(null, message);

			} catch (Exception e) {
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, message);
				
			}

		}
		
	}
	
	public void deleteFilter() {
		
		if (selectedFilter != null) {
			
			try {
				
				// After success only the active tab's list is reloaded; selectedFilter is not
				// cleared.
				service.deleteFilter(selectedFilter.getFilterName(), selectedFilter.getViewName(), selectedFilter.getSolutionName());
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1752", "Sucess"), MsgHandler.getString("1769", "Filter has been deleted"));
				FacesContext.getCurrentInstance().addMessage(null, message);
				
				reset();
				
			} catch (Exception e) {
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, message);
				
			}
			
		}
		
	}
	// ** END filter related part ** //
	

	// ** BEGIN advanced search related part ** //
	// about advanced serach: getters/setters
	private List<SearchData> getExistingSearches() throws Exception {
		
		List<SearchData> searches = null;
		
		// get all searches
		HashMap<String, HashMap<String, InventorySearch[]>> searchesInfo = null;
		
		// Admin only; the nested map is solution -> view -> InventorySearch[].
		if (service.isUserAdmin()) {
			searchesInfo = service.getAllSearches();
		}
		
		if (searchesInfo != null) {
			
			Set<String> solutionNames;
			Set<String> viewNames;
			InventorySearch[] searchesPerView;
			
			Iterator<String> solutions = searchesInfo.keySet().iterator();
			
			searches = new ArrayList<SearchData>();
			while (solutions.hasNext()) {
				
				// loop for solutions
				String solutionName = solutions.next();
				HashMap<String, InventorySearch[]> searchesInfoPerSolution = searchesInfo.get(solutionName);
				
				if (searchesInfoPerSolution != null) {
					
					solutionNames = searchesInfoPerSolution.keySet();
					
					for (String viewName : solutionNames) {
						
						// loop for views
						searchesPerView = searchesInfoPerSolution.get(viewName);
						
						if (searchesPerView != null) {
							
							// loop for searches
							for (InventorySearch search : searchesPerView) {
								// Each search becomes a SearchData with the id
								// "solution__view__search".
								searches.add(new SearchData(solutionName, viewName, search.getName(), search.getDescription()));
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
		return searches;
	}
	
	public List<SearchData> getSearches() {
		return searches;
	}
	
	public SearchData getSelectedSearch() {
		return selectedSearch;
	}
	public void setSelectedSearch(SearchData selectedSearch) {
		this.selectedSearch = selectedSearch;
	}
	
	// about advanced search: events
	public void onSearchRowSelect(SelectEvent event) {
		
		if (debug) {
			
			FacesMessage message = new FacesMessage("Search Selected", event.getObject() == null ? "cacot" : event.getObject().toString());
			FacesContext.getCurrentInstance().addMessage(null, message);
			
		}

		// get assigned users for this Search
		UserInfo[] anAssignedUsers;
		
		try {
			// Reloads the shared users field before reading the search's users, replacing the
			// users tab list as a side effect.
			users = getExistingUsers();
			// If selectedSearch is null, the NullPointerException is caught below, reported, and
			// the handler returns.
			anAssignedUsers = service.getSearchUsers(selectedSearch.getSearchName(), selectedSearch.getViewName(), selectedSearch.getSolutionName());
		} catch (Exception e) {
			e.printStackTrace();
			anAssignedUsers = null;
			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
			FacesContext.getCurrentInstance().addMessage(null, message);
			selectedSearch = null;
			return;
		}

		// setup both lists
		List<String> source = new ArrayList<String>(users == null ? 0 : users.size());
		// Target holds the users on the search; source gets every other visible user, as in
		// onFilterRowSelect but with no mandatory split.
		List<String> target = new ArrayList<String>(anAssignedUsers == null ? 0 : anAssignedUsers.length);
		
		if (anAssignedUsers != null) {
			
			for (UserInfo userInfo : anAssignedUsers) {
				target.add(userInfo.getName());
			}
			
		}
				
		if (users != null) {
			
			for (UserData userData : users) {
				
				if (!target.contains(userData.getName())) {
					source.add(userData.getName());
				}
				
			}
			
		}

		// Example: visible users [a, b], search users [b] give source [a] and target [b].
		searchDMM = new DualListModel<String>(source, target);
		
	}
		
	// about advanced search: actions
	
	public DualListModel<String> getSearchDMM() {
		return searchDMM;
	}
	public void setSearchDMM(DualListModel<String> searchDMM) {
		this.searchDMM = searchDMM;
	}
	
	public boolean getIsAssignUsersToSearchOperationAllowed() {
		return true;
	}
	public boolean getIsDeleteSearchOperationAllowed() {
		return true;
	}

	public void deleteSearch() {
		
		if (selectedSearch != null) {
			
			try {
				
				// The search is addressed by search, view and solution name; after success only
				// the active tab reloads.
				service.deleteSearch(selectedSearch.getSearchName(), selectedSearch.getViewName(), selectedSearch.getSolutionName());
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1752", "Sucess"), MsgHandler.getString("1770", "Advanced search has been deleted"));
				FacesContext.getCurrentInstance().addMessage(null, message);
				
				reset();
				
			} catch (Exception e) {
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, message);
				
			}
			
		}
		
	}
	public void assignUsersToSearch() {
		
		if (searchDMM != null && selectedSearch != null) {
			
			// The whole target side is sent as the search's users; an empty list is passed as is.
			List<String> searchUsers = searchDMM.getTarget();
			
			if (debug) {
				
				System.out.println("Assigning users to search " + selectedSearch.getSearchName());
				if (searchUsers == null || searchUsers.isEmpty()) {
					System.out.println("  All users have been unassigned");
				} else {
					for (String user : searchUsers) {
						System.out.println("  - " + user);
					}
				}
				
			}
				
			try {
				
				// No reload follows success; only a message is added.
				service.assignUsersToSearch(selectedSearch.getSearchName(), selectedSearch.getViewName(), selectedSearch.getSolutionName(), searchUsers);

				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1752", "Sucess"), MsgHandler.getString("1768", "Users have been assigned"));
				FacesContext.getCurrentInstance().addMessage(null, message);

			} catch (Exception e) {
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, message);
				
			}

		}
		
	}
	// ** END advanced search related part ** //
	

	// ** BEGIN diagram operation type management related part ** //
	// about diagram operation types: getters/setters
	private List<DiagramOperationTypeData> getExistingDiagramOperationTypes() throws Exception {
		
		List<DiagramOperationTypeData> diagramOperationTypes = null;
		
		// get all diagram operation types
		HashMap<String, HashMap<String, DiagramOperation[]>> diagramOperationTypesInfo = null;
				
		// Admin only; the nested map is solution -> diagram -> DiagramOperation[].
		if (service.isUserAdmin()) {
			diagramOperationTypesInfo = service.getAllDiagramOperationTypes();
		}
		
		if (diagramOperationTypesInfo != null) {
			
			Set<String> diagramNames;			
			DiagramOperation[] diagramOperationTypesPerDiagram;
			
			// Flattens the map, e.g. {S: {D: [op]}} gives one record with id "S__D__op" whose
			// operationId is op's operation type id; the order follows HashMap iteration.
			Iterator<String> solutions = diagramOperationTypesInfo.keySet().iterator();
			
			diagramOperationTypes = new ArrayList<DiagramOperationTypeData>();
			while (solutions.hasNext()) {
				
				// loop for solutions
				String solutionName = solutions.next();
				HashMap<String, DiagramOperation[]> diagramOperationTypesInfoPerSolution = diagramOperationTypesInfo.get(solutionName);
				
				if (diagramOperationTypesInfoPerSolution != null) {
					
					diagramNames = diagramOperationTypesInfoPerSolution.keySet();
					
					for (String diagramName : diagramNames) {
						
						// loop for diagrams
						diagramOperationTypesPerDiagram = diagramOperationTypesInfoPerSolution.get(diagramName);
						
						if (diagramOperationTypesPerDiagram != null) {
							
							// loop for diagram operation types
							for (DiagramOperation diagramOperationType : diagramOperationTypesPerDiagram) {
								// Solution and diagram come from the map keys, while the operation
								// id, name, description and enabled flag come from each
								// DiagramOperation.
								diagramOperationTypes.add(new DiagramOperationTypeData(diagramOperationType.getOperationTypeId(), solutionName, diagramName, diagramOperationType.getName(), 
										diagramOperationType.getDescription(), diagramOperationType.isEnabled()));
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
		return diagramOperationTypes;
	}
				
	public List<DiagramOperationTypeData> getDiagramOperationTypes() {
		return doptypes;
	}
	
	public DiagramOperationTypeData getSelectedDiagramOperationType() {
		return selectedDiagramOperationType;
	}
	public void setSelectedDiagramOperationType(DiagramOperationTypeData selectedDiagramOperationType) {
		this.selectedDiagramOperationType = selectedDiagramOperationType;
	}
	
	// about diagram operation types: events
	public void onDiagramOperationTypeRowSelect(SelectEvent event) {
		// Selecting a diagram operation type row has no effect other than the debug message.
		if (debug) {
			
			FacesMessage message = new FacesMessage("Diagram operation type Selected", event.getObject() == null ? "cacot" : event.getObject().toString());
			FacesContext.getCurrentInstance().addMessage(null, message);
			
		}
	}
	// ** END diagram operation type management related part ** //
	
}
