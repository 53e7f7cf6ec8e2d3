/*
 * Holds one menu item's display settings (label, role, URL, toggle data, session keys, operation
 * and popup window options) and its child items, so beans form a tree through the subMenus map.
 * Children are looked up and removed by integer id. Because the bean and its TreeMap are
 * Serializable, child beans are serialized with their parent.
 */
package com.hp.ov.activator.mwfm.servlet.menus;

import java.io.Serializable;
import java.util.TreeMap;

public class MenuBean  implements Serializable {
	/**
	 * An explicit value keeps the serialization identity stable when the class is recompiled, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -7405854478677870177L;
    /**
     * The constructor sets both to -1 instead of the default 0, so -1 is read back for a bean
     * whose id or parent was never set.
     */
    private int id, parent;
    private String label, role, URL, solutionName, toggleValue, toggleDefault, sessionKeys, operation;
    /**
     * Window flags stay false, and the sizes and position below stay 0, until set.
     */
    private boolean popup, toggle, multiple, location, menubar, resizable, scrollbars, status;
    private int width, height, top, left;
    /**
     * The TreeMap keeps children sorted by ascending id, so adding ids 10, 2, 7 iterates as 2, 7,
     * 10.
     */
    private TreeMap<Integer, MenuBean> subMenus = new TreeMap<Integer, MenuBean>();

    public MenuBean(){
        this.id = -1;
        this.parent = -1;
    }
    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getRole() {
        return this.role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getURL() {
        return this.URL;
    }

    public void setURL(String url) {
        this.URL = url;
    }

    public String getToggleValue() {
        return this.toggleValue;
    }

    public void setToggleValue(String toggleValue) {
        this.toggleValue = toggleValue;
    }

    public String getToggleDefault() {
        return this.toggleDefault;
    }

    public void setToggleDefault(String toggleDefault) {
        this.toggleDefault = toggleDefault;
    }

    public String getSessionKeys() {
        return this.sessionKeys;
    }

    public void setSessionKeys(String sessionKeys) {
        this.sessionKeys = sessionKeys;
    }

    public boolean isPopup() {
        return this.popup;
    }

    public void setPopup(boolean popup) {
        this.popup = popup;
    }

    public boolean isToggle() {
        return this.toggle;
    }

    public void setToggle(boolean toggle) {
        this.toggle = toggle;
    }

    public int getParent() {
        return this.parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public String getSolutionName() {
        return this.solutionName;
    }

    public void setSolutionName(String solutionName) {
        this.solutionName = solutionName;
    }

    /**
     * Returns the live map, not a copy: adding or removing through it changes this bean's
     * children.
     */
    public TreeMap<Integer, MenuBean> getSubMenus() {
        return this.subMenus;
    }

    /**
     * Stores the given map object itself, so later changes the caller makes to that map show up in
     * this bean.
     */
    public void setSubMenus(TreeMap<Integer, MenuBean> subMenus) {
        this.subMenus = subMenus;
    }

    public boolean isMultiple() {
        return this.multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getTop() {
        return this.top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getLeft(){
        return this.left;
    }

    public void setLeft(int left){
        this.left = left;
    }

    public boolean getLocation(){
        return this.location;
    }

    public void setLocation(boolean location){
        this.location = location;
    }

    public boolean getMenubar(){
        return this.menubar;
    }

    public void setMenubar(boolean menubar){
        this.menubar = menubar;
    }

    public boolean getResizable(){
        return this.resizable;
    }

    public void setResizable(boolean resizable){
        this.resizable = resizable;
    }

    public boolean getScrollbars(){
        return this.scrollbars;
    }

    public void setScrollbars(boolean scrollbars){
        this.scrollbars = scrollbars;
    }

    public boolean getStatus(){
        return this.status;
    }

    public void setStatus(boolean status){
        this.status = status;
    }

    public String getOperation(){
        return this.operation;
    }

    public void setOperation(String operation){
        this.operation = operation;
    }

    /**
     * Returns null both when there are no children and when the id is absent; the int is boxed to
     * an Integer key for the lookup.
     */
    public MenuBean getSubMenu(int subMenuId){
        if (subMenus.size()==0)
            return null;
        else
            return subMenus.get(subMenuId);
    }

    /**
     * Reports whether a child was removed: with key 4 present, removeSubMenu(4) drops it and
     * returns true; otherwise the map is unchanged and false is returned.
     */
    public boolean removeSubMenu(int subMenuId){
        if (subMenus.containsKey(subMenuId)) {
            subMenus.remove(subMenuId);
            return true;
        }
        return false;
    }

}
