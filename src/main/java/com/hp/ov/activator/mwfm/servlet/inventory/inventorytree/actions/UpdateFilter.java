/*
 * Copies values from the action parameters into the instance's filter values, keeping only keys
 * that equal a filter field variable.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions;

import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Field;

import java.util.HashMap;

public class UpdateFilter
{

    public static TreeInstance execute(TreeInstance instance, HashMap<String, String> actionParams) throws Exception 
    {
    	//Update filtered without controlling isFiltered
    	
    	Field[] fields = instance.getFilter().getFields();
    	
    	// Other keys are ignored, and a matched key overwrites any earlier value; the instance's
    	// filtered state is left unchanged.
    	for(String key : actionParams.keySet())
    	{
    		boolean found = false;
    		for(int i = 0; i < fields.length && !found; i++)
    		{
    			if(fields[i].getVariable().equals(key))
    			{
    				found = true;
    				instance.getFilterFieldValues().put(key, actionParams.get(key));
    			}
    		}
    	}
    	  
        return instance;
    }


}
