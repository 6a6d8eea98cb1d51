package COM.TIBCO.hawk.display.preference;

import COM.TIBCO.hawk.display.StateDefines;
import COM.TIBCO.hawk.display.ui.DialogControlPanel;

import java.awt.Dimension;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
    Url Browser option panel.
*/
public class HawkUrlBrowser
extends HawkPreferenceBasePanel
{
    /**
        Class Name.
    */
    static final String CNAME = HawkUrlBrowser. class. getName();

//--------------------------
// the data.
//--------------------------
    /**
        Reference to the HawkPreference Class.
    */
    private HawkPreference _hawkPreference = null;

    /**
        Control panel for URL Browser options
    */
    private UrlBrowserOptions _urlBrowserOptions;

//---------------------------
// constructors.
//---------------------------
    /**
        Constructor.
    */
    public HawkUrlBrowser(HawkPreference hawkPreference)
    {
        // The options panel is created here and only placed into this panel by addControls.
        _hawkPreference = hawkPreference;
        _urlBrowserOptions = new UrlBrowserOptions();
    }

//---------------------------
// the methods.
//---------------------------
    /**
        Add Controls
    */
    public boolean addControls()
    {
        add("Center", _urlBrowserOptions);
        return(true);
    }

    /**
        On Reset.
    */
    public void onReset()
    {
        // Reloads the stored resources, so unapplied text in the edit box is replaced by the
        // stored path, which is also pushed back to StateDefines.
        loadResource(_resources);
    }

    /**
        On Apply
    */
    public void onApply()
    {
        _urlBrowserOptions.apply();
    }

    /**
        On Default
    */
    public void onDefault()
    {
    }

    //--------------------------------------
    // saving and loading rescources.
    //--------------------------------------
    /**
        Load from resource.

        @param resources  resoures.
    */
    protected void loadResource(PropertyResourceBundle resources)
    {
        if (resources == null) {
            // onDefault does nothing here, so with no resources the edit box keeps whatever text
            // it holds.
            onDefault();
        } else {
            // load must run before reset(true), because reset publishes urlBrowserCommand;
            // reversed, the previous value would be published.
            _urlBrowserOptions.load(resources);
            _urlBrowserOptions.reset(true);
        }
    }

    /**
        Save to the resource.

        @param out where to write the resouces to.
    */
    protected void saveResource(PrintWriter out)
        throws IOException
    {
        _urlBrowserOptions.save(out);
    }

    /**
        Do some validation..
    */
    public boolean checkOK()
    {
        if (!_urlBrowserOptions.checkOK()) {
            return(false);
        }
        return(true);
    }

//---------------------------
// the inner classes.
//---------------------------
    /**
        Holds the path of the web browser used to open URLs.
    */
    private class UrlBrowserOptions
    extends DialogControlPanel
    {
        /**
            Edit box for the web browser path.
        */
        ValueEditBox _menuItemCommand;

        /**
            Url Browser pathname
        */
        String urlBrowserCommand = null;

        public UrlBrowserOptions()
        {
            super(null, new Dimension(200, 100) );
            addControls();
        }

        public boolean addControls()
        {
            _menuItemCommand = new ValueEditBox();
            add( new JLabel("Path:"), 10, 15, 80, 25 );
            add( _menuItemCommand, 95, 15, 215, 25 );
            return(true);
        }

        /**
            Check if OK.
        */
        public boolean checkOK()
        {
            // Only a null text is rejected; an empty path passes. As a side effect,
            // urlBrowserCommand takes the current text.
            urlBrowserCommand = _menuItemCommand.getText();
            String error = null;

            if ( error == null && urlBrowserCommand == null ) {
                error = "Web Browser's Path cannot be null" + "\n";
            }

            if ( error != null ) {
                // The error dialog is parented on the preference frame; returning false tells the
                // caller not to proceed.
                JOptionPane.showMessageDialog( _hawkPreference.getFrame(),
                    error, "Error", JOptionPane.ERROR_MESSAGE );
                return(false);
            }
            return(true);
        }

        /**
            Called on OK or on Apply, to absorb the values.
        */
        public void apply()
        {
            urlBrowserCommand = _menuItemCommand.getText();
            // Publishes the raw edit-box text, without the saveConvert step that save applies.
            StateDefines.setUrlBrowser(urlBrowserCommand);
        }

        /**
            Reset.
        */
        public void reset(boolean updated)
        {
            // reset(false) only refreshes the edit box from the stored value; reset(true) also
            // republishes it.
            if ( updated ) {
                StateDefines.setUrlBrowser(urlBrowserCommand);
            }
            _menuItemCommand.setText( urlBrowserCommand );
        }

        /**
            Save.
        */
        public void save(PrintWriter out)
        {
            // After saving, urlBrowserCommand holds the converted text, not the raw text. The
            // "Browser" key must match the key read by load.
            urlBrowserCommand =
                saveConvert(_menuItemCommand.getText());
            out.println("Browser=" + urlBrowserCommand);
        }

        /**
            Load.
        */
        public void load(PropertyResourceBundle resources)
        {
            try {
                urlBrowserCommand = resources.getString("Browser");
                _menuItemCommand.setText(urlBrowserCommand);
            } catch (MissingResourceException mre) {
                // A missing key clears the stored value but leaves the edit box text unchanged.
                urlBrowserCommand = "";
            }
        }
    }
}
