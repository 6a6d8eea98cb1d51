package COM.TIBCO.hawk.display.ui;

import java.awt.Color;
import java.util.Hashtable;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 *  UrlStyleContext
 */
class UrlStyleContext extends StyleContext {
    /**
     *  Name of the class
     */
    final static String CNAME = UrlStyleContext.class.getName();

    /**
     *  Attributes for different types of HyperMedia Strings
     */
    Hashtable runAttr;

    /**
     *Constructor for the UrlStyleContext object
     */
    UrlStyleContext() {
        super();
        createStyles();
    }

    /**
     *  Returns an attributes set for a particular type
     *
     * @param  s  the style type, or null for the normal style
     * @return    The styleOf value
     */
    Style getStyleOf(String s) {
        // A null type gives the "normal" style; an unknown type gives null.
        if (s == null)
            return (Style)runAttr.get("normal");
        else
            return (Style)runAttr.get(s);
    }

    /**
     *  Submethod of constructor
     */
    void createStyles() {
        runAttr = new Hashtable();

        Style sty;

        // Normal String
        sty = addStyle(null, null);
        // This unnamed style is stored under "none" and differs from the "normal" style used for
        // null.
        runAttr.put("none", sty);
        // Style constants to colour Strings
        sty = addStyle(null, null);
        StyleConstants.setForeground(sty, Color.blue);
        StyleConstants.setBold(sty, true);
        StyleConstants.setUnderline(sty, true);
        // Style types "url" are shown as bold, underlined blue text.
        runAttr.put("url", sty);

        Style defaultStyle = getStyle(StyleContext.DEFAULT_STYLE);
        // The "normal" style inherits from the default style, so changes to the default carry
        // over.
        sty = addStyle("normal", defaultStyle);
        runAttr.put("normal", sty);
    }
}
