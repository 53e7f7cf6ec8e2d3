/*
 * Presents a list of provider beans to JSF and PrimeFaces tables as a DataModel and
 * SelectableDataModel, and also as a Collection. Row keys are the beans' UI id strings, and a key
 * is resolved back to a bean by linear search. Collection methods delegate to the wrapped list.
 * The iterator walks the rows by moving the model's own row index, so iterating also changes which
 * row getRowData() returns and leaves that index one past the last row.
 */
package com.hp.ov.activator.resmgr.pooling;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.faces.model.DataModel;

import org.primefaces.model.SelectableDataModel;

public class LazyPoolConnectionProviderConfigurationDataModel extends DataModel<LazyPoolConnectionProviderConfigurationBean>
                implements Serializable, Iterable<LazyPoolConnectionProviderConfigurationBean>, Collection<LazyPoolConnectionProviderConfigurationBean>,
                SelectableDataModel<LazyPoolConnectionProviderConfigurationBean> {

    private static final long serialVersionUID = 7867648033335272486L;

    /**
     * -1 means no current row; isRowAvailable stays false until an index inside the list is set.
     */
    private int rowIndex = -1;
    private List<LazyPoolConnectionProviderConfigurationBean> data = new ArrayList<LazyPoolConnectionProviderConfigurationBean>();

    public int getRowCount() {

        return data.size();
    }

    @Override
    public LazyPoolConnectionProviderConfigurationBean getRowData() {

        // Returns null instead of throwing when the index is outside the list.
        return isRowAvailable() ? data.get(rowIndex) : null;
    }

    @Override
    public int getRowIndex() {

        return rowIndex;
    }

    @Override
    public Object getWrappedData() {

        return data;
    }

    @Override
    public boolean isRowAvailable() {

        if (data == null) {
            return false;
        }

        return rowIndex >= 0 && rowIndex < data.size();
    }

    @Override
    public void setRowIndex(int rowIndex) {

        this.rowIndex = rowIndex;
    }

    @Override
    public void setWrappedData(Object list) {

        // Stores the given list itself, not a copy, with an unchecked cast; a non-List argument
        // throws ClassCastException.
        this.data = (List<LazyPoolConnectionProviderConfigurationBean>) list;
    }

    @Override
    public LazyPoolConnectionProviderConfigurationBean getRowData(String rowKey) {

        // Returns the first bean whose UI id equals the key, or null when none matches, including
        // when the key is null.
        LazyPoolConnectionProviderConfigurationBean founded = null;

        for (LazyPoolConnectionProviderConfigurationBean rc : data) {
            if (rc.getUiId().equals(rowKey)) {
                founded = rc;
                break;
            }
        }

        return founded;
    }

    @Override
    public Object getRowKey(LazyPoolConnectionProviderConfigurationBean poolConnectionProviderConfiguration) {

        // The key is the UI id string, which is the same value getRowData(String) searches for.
        return poolConnectionProviderConfiguration.getUiId();
    }

    @Override
    public boolean add(LazyPoolConnectionProviderConfigurationBean e) {

        return data.add(e);
    }

    @Override
    public boolean addAll(Collection<? extends LazyPoolConnectionProviderConfigurationBean> c) {

        // Returns true if at least one add changed the list; a null collection gives false.
        boolean ret = false;

        if (c != null) {
            for (LazyPoolConnectionProviderConfigurationBean iterator : c) {
                ret |= add(iterator);
            }
        }

        return ret;
    }

    @Override
    public void clear() {

        data.clear();
    }

    @Override
    public boolean contains(Object o) {

        boolean ret = false;

        for (LazyPoolConnectionProviderConfigurationBean pccb : data) {
            // LazyPoolConnectionProviderConfigurationBean declares no equals, so this test
            // compares identity.
            ret = pccb.equals(o);
            if (ret) {
                break;
            }
        }
        return ret;
    }

    @Override
    public boolean containsAll(Collection<?> c) {

        // A null or empty collection yields true; otherwise the check stops at the first element
        // not contained.
        boolean ret = true;

        Object[] objects;

        if (c != null) {
            objects = c.toArray();
            for (Object object : objects) {
                ret = contains(object);
                if (!ret) {
                    break;
                }
            }
        }

        return ret;
    }

    @Override
    public boolean isEmpty() {

        return data.isEmpty();
    }

    @Override
    public boolean remove(Object o) {

        return data.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> c) {

        return data.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {

        return data.retainAll(c);
    }

    @Override
    public int size() {

        return data.size();
    }

    @Override
    public Object[] toArray() {

        return data.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {

        return data.toArray(a);
    }

    @Override
    public Iterator<LazyPoolConnectionProviderConfigurationBean> iterator() {

        // Each call sets the model's row index back to 0, so two iterators in use at once share
        // and disturb one index.
        return new LazyDataModelIterator();
    }

    private class LazyDataModelIterator implements Iterator<LazyPoolConnectionProviderConfigurationBean> {

        private int nextRowIndex = 0;

        public LazyDataModelIterator() {

            LazyPoolConnectionProviderConfigurationDataModel.this.setRowIndex(nextRowIndex);
        }

        @Override
        public boolean hasNext() {

            // Reads the model's row index, not nextRowIndex, so a setRowIndex call made elsewhere
            // during iteration moves this cursor.
            return LazyPoolConnectionProviderConfigurationDataModel.this.isRowAvailable();
        }

        @Override
        public LazyPoolConnectionProviderConfigurationBean next() {

            // With two rows, the first next() returns row 0 and sets the index to 1, the second
            // returns row 1 and sets it to 2, and then hasNext() is false.
            if (hasNext()) {
                LazyPoolConnectionProviderConfigurationBean data = LazyPoolConnectionProviderConfigurationDataModel.this.getRowData();
                nextRowIndex++;
                LazyPoolConnectionProviderConfigurationDataModel.this.setRowIndex(nextRowIndex);
                return data;
            } else {
                // The message template is localized and filled with the index that was not
                // available.
                throw new NoSuchElementException(MessageFormat.format(MsgHandler.getString("1416", "Couldn't find any element in LazyDataModel at index {0}"), nextRowIndex));
            }
        }

        @Override
        public void remove() {

            // Removal is not supported through this iterator; use the model's remove(Object)
            // instead.
            throw new UnsupportedOperationException();
        }
    }
}
