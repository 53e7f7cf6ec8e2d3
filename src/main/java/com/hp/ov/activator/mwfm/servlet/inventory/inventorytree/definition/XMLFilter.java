/*
 * Accepts names ending in lower-case ".xml"; the match is case-sensitive, so ".XML" is rejected.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition;

import java.io.File;
import java.io.FilenameFilter;

class XMLFilter
  implements FilenameFilter
{
  public boolean accept(File dir, String name)
  {
    return name.endsWith(".xml");
  }
}
