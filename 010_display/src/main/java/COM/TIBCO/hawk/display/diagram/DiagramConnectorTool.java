/*
 * Tool that draws connector lines between graphic objects on a DiagramView. The constructor sets a
 * blue DiagramConnectorGO as the line the tool draws, attaches the view's key and mouse adapters,
 * and registers an inner adapter that forwards connection events back to the tool. When a
 * connection finishes, toolConnectionEnded copies the start and end connectors' locators onto the
 * drawn connector and asks the view to reset its tool.
 */
package COM.TIBCO.hawk.display.diagram;

import com.objectshare.gf.connect.GFConnector;
import com.objectshare.gf.tool.GFConnectionTool;
import com.objectshare.gf.tool.event.GFConnectionEndingEvent;
import com.objectshare.gf.tool.event.GFConnectionToolAdapter;
import com.objectshare.gf.tool.event.GFConnectionToolEvent;

import java.awt.Color;

/**
 * which tool to use for connections.
 * for further customizations
 * 
 *
 */
public class DiagramConnectorTool extends GFConnectionTool {
    static final String CNAME = DiagramConnectorTool.class.getName();

    private DiagramView diagramView; // reference to the canvas
    
    /**
     * DiagramConnectorTool constructor comment.
     */
    DiagramConnectorTool(DiagramView dv) {
        super();
        this.diagramView = dv;
        // The connector set here starts with no source or target; its locators are filled in only
        // when a connection ends.
        DiagramConnectorGO lineGO = new DiagramConnectorGO();
        lineGO.setLineColor(new Color(64,160,220)); // default color
		this.setConnectingGO(lineGO);

        addToolKeyListener(dv.getKeyAdapter());
        addToolMouseListener(dv.getMouseAdapter());
        // The adapter passes the ending and ended events to this tool's methods of the same names,
        // so those two methods are the tool's only reaction to connection events.
        this.addConnectionToolListener(new DiagramConnectionToolAdapter(this));
    }
    
    /**
     * returns the startConnector of the tool.
     * 
     * @return startConnector.
     */
    public GFConnector getEtartConnector() {
        return this.startConnector;
    }
    
    /**
     * returns the endConnector of the tool.
     * 
     * @return endConnector.
     */
    public GFConnector getEndConnector() {
        return this.endConnector;
    }
    
    /* 
     * connection is ending
     * @see com.objectshare.gf.tool.event.GFConnectionToolListener#toolConnectionEnding(com.objectshare.gf.tool.event.GFConnectionEndingEvent)
     */
    public void toolConnectionEnding(GFConnectionEndingEvent anEvent) {
        DiagramConnectorGO connectorGO = (DiagramConnectorGO)anEvent.getConnectingGO();
    }
    
    /* 
     * fix the source and target locators
     * @see com.objectshare.gf.tool.event.GFConnectionToolListener#toolConnectionEnded(GFConnectionToolEvent)
     */
    public void toolConnectionEnded(GFConnectionToolEvent anEvent) {
        DiagramConnectorGO connector = (DiagramConnectorGO)anEvent.getConnectingGO();
        // The connector's sourceGO and targetGO stay unset here, so its getSourceGO and
        // getTargetGO find the attached objects through these locators' targets.
        connector.setSourceLocator(this.startConnector.getLocator());
        connector.setTargetLocator(this.endConnector.getLocator());
        // reset the connectorTool
        this.diagramView.resetTool();
    }

    /*
     * Inner class
     *
     */
    class DiagramConnectionToolAdapter extends GFConnectionToolAdapter {
        DiagramConnectorTool connectorTool;

        DiagramConnectionToolAdapter(DiagramConnectorTool ct) {
            super();
            this.connectorTool = ct;
        }
        public void toolConnectionEnding(GFConnectionEndingEvent anEvent) {
            this.connectorTool.toolConnectionEnding(anEvent);
        }
        public void toolConnectionEnded(GFConnectionToolEvent anEvent) {
            this.connectorTool.toolConnectionEnded(anEvent);
        }
    }
}
