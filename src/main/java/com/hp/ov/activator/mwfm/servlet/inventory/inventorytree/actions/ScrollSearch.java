/*
 * Finds the next or previous child of a named branch whose displayed text matches a
 * case-insensitive Perl5 pattern, walking the children circularly from the current position. A
 * match becomes the node's current position, the page moves to show it, and its branch name goes
 * into the parameters under NEWLASTNODE. FOUND tells the caller whether any child matched.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions;

import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeNodeInstance;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;

import java.util.HashMap;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class ScrollSearch extends BaseAction
{
    public static final String NAME = "name";
    public static final String SEARCH = "search";
    public static final String DIR = "dir";
    public static final String UP = "up";
    public static final String DOWN = "down";
    public static final String FOUND = "found";

    public static TreeInstance execute(TreeInstance instance, HashMap<String, Object> actionParams) throws Exception
    {
        String name = (String) actionParams.get(NAME);
        String sstring = (String) actionParams.get(SEARCH);                
        boolean up = ((String) actionParams.get(DIR)).equals(UP);
        boolean found = false;

        Node pti = (Node) instance.getBranch(name);

        if(sstring != null)
        {
            // Each unanchored side gets .* because matches() must cover the whole text. Example:
            // "abc" becomes ".*abc.*".
            if (!sstring.startsWith("^")) sstring = ".*" + sstring;
            if (!sstring.endsWith("$")) sstring = sstring + ".*";

            String value = null;
            Perl5Matcher matcher = new Perl5Matcher();
            Pattern pattern;
            try
            {
                PatternCompiler compiler = new Perl5Compiler();
                pattern = compiler.compile(sstring, Perl5Compiler.CASE_INSENSITIVE_MASK);
            }
            catch(Exception e) { throw new Exception("Bad search pattern: " + e.getMessage(), e); }

            // Without cache-all, the children are cleared and fetched again from position 0 before
            // the walk.
            if(!pti.getCacheAllChildren())
            {
                pti.setChildrenInstances(null);
                pti.setChildrenNames(null);
                ((TreeNodeInstance) instance).getChildren(pti, 0, true);
            }

            Node[] ptiArr = pti.getChildrenInstances();
            int statpos = pti.getCurrentscrollpos();
            // The walk starts one step past the current position, and statpos marks where it gives
            // up.
            int pos = pti.getCurrentscrollpos() + (up ? -1 : 1);

            // walk the children circularly until a match or back at the start
            do
            {
                // The index wraps: going below 0 while moving up jumps to the last child, and
                // reaching the length jumps to 0. Example: with 5 children, position 4 moving down
                // goes to 5 and wraps to 0.
                if(up && pos < 0)
                    pos = ptiArr.length - 1;
                if(pos == ptiArr.length)
                    pos = 0;

                value = null;
                // The first resolved show field's localized text is matched, falling back to the
                // branch name when that text is empty or there are no show fields.
                if(ptiArr[pos].getResolvedShowField() != null)
                {
                    value = ptiArr[pos].getResolvedShowField()[0].getFullLocalizedText();
                    if(value == null || value.equals(""))
                        value = ptiArr[pos].getBranchName();
                }
                else
                    value = ptiArr[pos].getBranchName();

                if (matcher.matches(value, pattern))
                {
                    pti.setCurrentscrollpos(pos);
                    found = true;

                    actionParams.put(Refresh.NEWLASTNODE, ptiArr[pos].getBranchName());

                    // When the match lies outside the shown window, the scroll moves to the start
                    // of the page holding it, capped at the last full page. Example: page size 10,
                    // position 23 and 25 children give 20, capped to 15.
                    if(pti.getCurrentscroll() + pti.getScroll() - 1 < pos || pti.getCurrentscroll() > pos)
                    {
                        pti.setCurrentscroll(pos / pti.getScroll() * pti.getScroll());
                        if(pti.getCurrentscroll() > pti.getChildrenInstances().length - pti.getScroll())
                            pti.setCurrentscroll(pti.getChildrenInstances().length - pti.getScroll());
                    }
                    break;
                }
                else if(pos == statpos)
                    break;

                pos += (up ? -1 : 1);
            } while(true);
        }

        actionParams.put(FOUND, new Boolean(found));

        return instance;
    }
}
