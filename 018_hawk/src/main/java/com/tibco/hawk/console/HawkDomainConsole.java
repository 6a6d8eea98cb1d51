package com.tibco.hawk.console;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.AbstractEntityDetailPane;
import com.tibco.administrator.ConsoleContentPane;
import com.tibco.administrator.EntityAdapter;
import com.tibco.wfc.Component;

/**
 * This class is the main class for the UAC based Hawk Domain Console
 **/
public class HawkDomainConsole extends AbstractConsole {

    /**
     * This tag identifies console messages in debug logging, for example in FailureTab.
     */
    public static String HAWK_CONSOLE_LOG_IDENTIFIER = "HawkConsole";
   /**
     * Creates the name for the console.
     *
     * @return String name of the console
    **/
    protected String createName() {
        // The console takes its name from its descriptor rather than a fixed string.
        return getConsoleDescriptor().getName();
    }

    /**
     * Creates the content pane for the console.
     *
     * @return ConsoleContentPane the content pane for the console.
     **/
    protected ConsoleContentPane createConsoleContentPane() {
        return new HawkDomainConsoleContentPane(this);
    }

    /**
     * This class represents the content pane for HawkDomainConsole
     **/
    private class HawkDomainConsoleContentPane extends ConsoleContentPane {
        /**
         * Parmaterised constructor which creates the content pane and shows the entity list
         *
        **/
        public HawkDomainConsoleContentPane(AbstractConsole console) {
            super(console);
            // The entity list is shown as soon as the pane is built, so no detail pane is open at
            // first.
            showEntityList();
        }

        /**
         * Creates an EntityListPane to be used for the console.
         *
         * @return Component UI component for the console.
        **/
        protected Component createEntityListPane() {
            return new HawkDomainEntityListPane(getConsole());
        }

      /**
       * Creates an AbstractEntityDetailPane for a specified EntityAdapter.
       *
       * @param entityAdapter specified entity
       *
       * @return AbstractEntityDetailPane the entity detail pane used for specified entity
       *
      **/
        protected AbstractEntityDetailPane createEntityDetailPane(EntityAdapter entityAdapter) {
            // Each selected entity gets a new detail pane tied to this console.
            return new HawkDomainDetailPane(entityAdapter, getConsole());
        }
    }
}
