package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The label of a node: text segments, each with its style and resource bundle. A segment is a
 * key of its bundle (else of the show field's bundle, else of the parent bundles) or plain text.
 */
public class ShowField implements java.io.Serializable {
    private final Condition[] conditions;
    private final String bundle;
    private final String[] texts, colors, bundles;
    private final Boolean[] bold, italic;
    private final List parentBundles;

    public ShowField(Condition[] conditions, String bundle, String[] texts, Boolean[] bold, Boolean[] italic, String[] colors,
            String[] bundles, List parentBundles) {
        this.conditions = conditions; this.bundle = bundle; this.texts = texts; this.bold = bold; this.italic = italic;
        this.colors = colors; this.bundles = bundles; this.parentBundles = parentBundles;
    }
    public Condition[] getConditions() { return conditions; }
    public int getShowFieldsCount() { return texts == null ? 0 : texts.length; }
    /**
     * i must be below getShowFieldsCount().
     */
    public String getText(int i) { return texts[i]; }
    /**
     * This getter and the three below return null when their whole array is null, and then skip
     * the index check.
     */
    public Boolean getBold(int i) { return bold == null ? null : bold[i]; }
    public Boolean getItalic(int i) { return italic == null ? null : italic[i]; }
    public String getTextColor(int i) { return colors == null ? null : colors[i]; }
    public String getBundle(int i) { return bundles == null ? null : bundles[i]; }
    public String getShowFieldBundle() { return bundle; }

    /** The segments, each looked up in its bundles, joined. */
    public String getFullLocalizedText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getShowFieldsCount(); i++) {
            List<Object> names = new ArrayList<Object>();
            names.add(getBundle(i));
            names.add(bundle);
            if (parentBundles != null) names.addAll(parentBundles);
            sb.append(localize(texts[i], names));
        }
        return sb.toString();
    }

    /**
     * A null text gives "". A bundle that cannot be loaded raises MissingResourceException too, so
     * it is skipped like a missing key. Text found in no bundle is returned as written.
     */
    private static String localize(String text, List<Object> bundleNames) {
        if (text == null) return "";
        for (Object name : bundleNames) {
            // Null entries come from a segment or show field without a bundle.
            if (name == null) continue;
            try {
                return ResourceBundle.getBundle(name.toString()).getString(text);
            } catch (MissingResourceException e) {
                // not in this bundle
            }
        }
        return text;
    }

    public String toString() { return getFullLocalizedText(); }
}
