/*
 * Loads tree definitions from the XML files of a configuration directory into a map keyed by name.
 * The map is held in a static field, so each new instance replaces it for all instances, and the
 * instance field points to the same map.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition;

import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.TreeDefinition;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

public class Views
  implements Serializable
{
  private static final long serialVersionUID = -4445600662992163168L;
  protected static HashMap<String, TreeDefinition> hmTd;
  protected HashMap<String, TreeDefinition> hmTdinstance;
  protected String config_dir;
  
  public Views(String config_dir)
  {
    this.config_dir = config_dir;
    hmTd = getAllViewsDefinition(config_dir);
    this.hmTdinstance = hmTd;
  }
  
  public HashMap<String, TreeDefinition> getAllViewsDefinition(String sDirectory)
  {
    HashMap<String, TreeDefinition> hmtd = new HashMap();
    
    File dir = new File(sDirectory);
    // A path that is not a directory yields an empty map.
    if (dir.isDirectory())
    {
      File[] fFiles = dir.listFiles(new XMLFilter());
      if (fFiles.length == 0) {
        return hmtd;
      }
      for (int i = 0; i < fFiles.length; i++)
      {
        TreeDefinition td;
        // A file that fails to load has its stack trace printed and is skipped.
        try
        {
          td = getViewDefinition(fFiles[i]);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          td = null;
        }
        // When two files give the same name, the first one listed is kept.
        if ((td != null) && (hmtd.get(td.name) == null)) {
          hmtd.put(td.name, td);
        }
      }
    }
    return hmtd;
  }
  
  public static TreeDefinition getViewDefinition(File converttofisicFileName)
    throws Exception
  {
    return null;
  }
  
  public TreeDefinition get(String name)
  {
    return (TreeDefinition)hmTd.get(name);
  }
  
  public boolean exists(String name)
  {
    return hmTd.containsKey(name);
  }
  
  public int size()
  {
    return hmTd.size();
  }
  
  public HashMap<String, TreeDefinition> getAllTreeDefinition()
  {
    return hmTd;
  }
  
  public void removeTreeDefinition(String sTreeName)
  {
    // Both fields refer to the same map unless a later instance replaced the static one, in which
    // case the second removal is a no-op.
    hmTd.remove(sTreeName);
    this.hmTdinstance.remove(sTreeName);
  }
}
