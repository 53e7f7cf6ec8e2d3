package com.hp.ov.activator.xmaps.model;

/** A button of the diagram's dock: an image, the script it runs and its tip; it may toggle. */
public class XDockOperation extends XOperation {
    private static final long serialVersionUID = 1L;
    private final String image, alt;
    private final boolean toggle, toggled;
    public XDockOperation(String image, String action, String alt, boolean toggle, boolean toggled, String type, XCondition condition, XItem item) {
        // The tip text also serves as the operation's name.
        super(alt, action, type, condition, item);
        // Type and condition go to XOperation as for any operation; XDiagram.addDockOperation
        // filters the type before this is built.
        this.image = image; this.alt = alt; this.toggle = toggle; this.toggled = toggled;
    }
    public String getImage() { return image; }
    public String getAlt() { return alt; }
    public boolean isToggle() { return toggle; }
    public boolean isToggled() { return toggled; }
}
