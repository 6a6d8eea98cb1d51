package com.tibco.hawk.console;

import com.tibco.administrator.AlertLevelLedIndicator;
import com.tibco.uac.monitor.AlertValue;
import com.tibco.wfc.DefaultContainer;
import com.tibco.wfc.HyperlinkButton;

/**
 * Provides a convenient display for <code>Agent</code> alerts.
 *
 */
public class DrillDownAlertIndicator extends DefaultContainer {
    /**
     * Alert indicator 
     */
    AlertLevelLedIndicator m_alertIndicator = null;

    /**
     * Alert level
     */
    String m_levelName = "Unknown";

    /**
     * Hyperlink button display
     */
    HyperlinkButton m_button = null;

    /**
     * Constuctor that takes a hyperlink button and alert indicator
     */
    public DrillDownAlertIndicator( AlertLevelLedIndicator indicator, 
                                    HyperlinkButton hlButton ) {
        // The indicator is added before the button, so it is displayed first.
        super( 0 );

        m_alertIndicator = indicator;
        m_button = hlButton;
        add( m_alertIndicator );

        add( m_button );
    } // ctor

    /**
     * Sets alert  indicator display
     *
     * @param alertLevel object containing data on current alert level.
     */
    public void setValue( Object alertLevel ) {
        // extract alert value
        AlertValue alert = ( AlertValue ) alertLevel;

        // A null alert is shown as Dead; an unmatched value keeps the previous level name.
        if ( alert == null )
        {
            m_levelName = "Dead";
        }   
        else if ( alert.equals( AlertValue.OK ) ) {
            m_levelName = "Ok";
        } else if ( alert.equals( AlertValue.LOW ) ) {
            m_levelName = "Low";
        } else if ( alert.equals( AlertValue.MEDIUM ) ) {
            m_levelName = "Medium";
        } else if ( alert.equals( AlertValue.HIGH ) ) {
            m_levelName = "High";
        } else if ( alert.equals( AlertValue.DEAD ) ) {
            m_levelName = "Dead";
        } else if ( alert.equals( AlertValue.UNKNOWN ) ) {
            m_levelName = "Unknown";
        }

        // set attributes of graphical representation of alert level
        m_alertIndicator.setValue( alertLevel );
        m_button.setValue( m_levelName );
        // The button value and caption both carry the level name, which serves as the drill-down
        // key.
        m_button.setCaption( m_levelName );
    } // setValue
}
