package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.ui.ToolBarButton;

import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.GFToolCategory;
import com.objectshare.gf.tool.GFToolPalette;
import com.objectshare.gf.tool.GFToolPaletteElement;
import com.objectshare.gf.tool.event.GFPaletteCategoryEvent;
import com.objectshare.gf.tool.event.GFPaletteListener;
import com.objectshare.gf.tool.event.GFPaletteToolEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;

/**
 * Shows a GFToolPalette as two toolbars of buttons, categories first and then the tools of the
 * selected category, and mirrors the palette's listener events onto them.
 */
public class DiagramToolPalette extends DiagramBasicPalette implements GFPaletteListener {
	static final String CNAME = DiagramToolPalette.class.getName();

	private transient GFHostGO goList;

	
	public static int defaultButtonWidth = 19, defaultButtonHeight = 19;

	// The width and height of the buttons
	public int buttonWidth = defaultButtonWidth, buttonHeight
			= defaultButtonHeight;

	protected GFToolPalette 	palette;
	/**
	 * Holds each element and its button in both directions: element to button and button to
	 * element. Removing one side through releasePair also removes the other.
	 */
	protected Hashtable paletteMap = new Hashtable();
	
	protected JToolBar paletteCategory, paletteTools;
	protected JPanel panelPalette = new JPanel();

	
	//
	// ------------
	//  Constructor
	// ------------
	//

	DiagramToolPalette(String title, GFDrawingManager aManager,
			GFDrawingCanvas aCanvas, GFToolPalette aPalette) {
		// The bounds 0,0,300,58 leave room for the hosted panel placed at 3,22 with size 294x33
		// below.
		super(title, aManager, aCanvas, 0.0f, 0.0f, 300.0f, 58.0f);

		panelPalette.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panelPalette.setBackground(Color.lightGray);
		panelPalette.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		panelPalette.setDoubleBuffered( false );
		
		paletteCategory = new JToolBar();
		paletteTools = new JToolBar();
		
		panelPalette.add(paletteCategory);
		panelPalette.add(paletteTools);
		
		// Routes getManager to this palette, so the hosted Swing panel reports the same drawing
		// manager as the diagram.
		goList = new GFHostGO(panelPalette) {
			public GFDrawingManager getManager() {
				return DiagramToolPalette.this.getManager();
			}
		};
		
		goList.reshape(3.0f, 22.0f, 294.0f, 33.0f);
		add(goList);
		
		setPalette(aPalette);
	}
	
	public void setEnabled(boolean b) {	
	}
	
	//
	// ----------------
	//  Event Handling
	// ----------------
	//
	
	// This needs to be coordinated with the tool button actions
	public void performAction(ToolButton aGO) {
		// Looks up the clicked button in paletteMap to find its element. A button with no entry,
		// or a call with no palette, does nothing.
		if ((aGO != null) && (palette != null))	{
			Object aTool = paletteMap.get(aGO);
			if (aTool != null) {
				if (aTool instanceof GFTool) {
					palette.setTool((GFTool)aTool);
				} else if (aTool instanceof GFToolCategory) {
					palette.setCategory((GFToolCategory)aTool);
				}
			}
		}
	}

	
	//
	// ------------
	//  Size Stuff
	// ------------
	//
	
	// Change how big the buttons are
	public void setToolSize(int newWidth, int newHeight) {
		// Rebuilds only when the size really changes. The map is dropped before the new size is
		// set so that buildGOs creates every button again.
		if ((newWidth != buttonWidth) || (newHeight != buttonHeight)) {
			releaseGOs();
			buttonWidth = newWidth;
			buttonHeight = newHeight;
			buildGOs();
		}
	}
	
	
	//
	// ----------------
	//  Palette Access
	// ----------------
	//

	// Return the associated GFToolPalette
	public GFToolPalette getPalette() {
		return palette;
	}	

	// Associate a GFToolPalette with this palette
	public void setPalette(GFToolPalette aPalette) {
		// Detaches from the old palette and drops its buttons before attaching, so events from the
		// old palette never touch the new map.
		if (palette != aPalette)
		{
			if (palette != null) {
				palette.removeToolPaletteListener(this);
				releaseGOs();
			}
			palette = aPalette;
			if (palette != null) {
				// Buttons are built before the listener is added, so events that arrive afterwards
				// find entries in the map.
				buildGOs();
				palette.addToolPaletteListener(this);
			}
		}
	}
	
	//
	// -----------------------------
	//  GFPaletteListener Interfaces
	// -----------------------------
	//
	
	// A category was added to the palette
	public void toolCategoryAdded(GFPaletteCategoryEvent anEvent) {
		GFToolCategory category = anEvent.getCategory();
		buildGO(category);
		repositionCategories();
		// Selecting the new category rebuilds the tool bar, but only if the palette already
		// reports it as current.
		if (category == anEvent.getPalette().getCategory()) {
			selectCategory(category);
		}
		redraw();
	}

	public void toolCategorySelected(GFPaletteCategoryEvent anEvent) {
		selectCategory(anEvent.getCategory());
		redraw();
	}
	
	public void toolCategoryRemoved(GFPaletteCategoryEvent anEvent) {
		releasePair(anEvent.getCategory());
		repositionCategories();
		redraw();
	}
	
	public void toolAdded(GFPaletteToolEvent anEvent) {
		GFToolCategory category = anEvent.getCategory();
		// Tools added to a category that is not showing are ignored. They are built when that
		// category is selected.
		if (category == anEvent.getPalette().getCategory()) {
			buildGO(anEvent.getTool());
			repositionTools();
			redraw();
		}
	}
	
	public void toolSelected(GFPaletteToolEvent anEvent) {
		selectTool(anEvent.getTool());
		redraw();
	}
	
	public void toolRemoved(GFPaletteToolEvent anEvent) {
		if (anEvent.getCategory() ==
				anEvent.getPalette().getCategory()) {
			releasePair(anEvent.getTool());
			repositionTools();
			redraw();
		}
	}


	//
	// ----------------
	//  Build ToolGOs
	// ----------------
	//
	
	protected void buildGO(GFToolPaletteElement aTool) {
		// Each element gets a new button. If an element is built twice, the older button stays as
		// a key pointing to it.
		ToolButton go = new ToolButton(new ImageIcon((aTool.getOSIImage()).getImage()));
		// A size set through setToolSize replaces the button's own default size.
		if ((buttonWidth != defaultButtonWidth) || (buttonHeight != defaultButtonHeight))
			go.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
		paletteMap.put(aTool, go);
		paletteMap.put(go, aTool);
	}
	
	protected void buildGOs(Vector aVector) {
		Enumeration e = aVector.elements();
		while(e.hasMoreElements()) {
			buildGO((GFToolPaletteElement)e.nextElement());
		}
	}
	
	// The paletteMap, having been cleared at some point, needs to be repopulated
	// since it is used for all of the other manipulations of the palette
	protected void buildGOs() {
		// Assumes palette is not null. Both callers check that first.
		buildGOs(palette.getCategories());
		repositionCategories();
		selectCategory(palette.getCategory());
	}
	

	//
	// -------------------------
	//  Position GFToolPaletteGOs
	// -------------------------
	//
		
	// Get all elements that should be on this palette
	protected Vector getCategories() {
		// The palette's own order comes first, restricted to elements that have buttons. Any
		// mapped categories the palette no longer lists are appended after them.
		Vector answer = new Vector();
		Object c;
		if (palette != null) {
			Enumeration e = palette.getCategories().elements();
			while (e.hasMoreElements()) {
				c = e.nextElement();
				if (paletteMap.containsKey(c)) answer.addElement(c);
			}
		}
		Enumeration e = paletteMap.elements();
		while (e.hasMoreElements()) {
			c = e.nextElement();
			if ((c instanceof GFToolCategory)  && (!answer.contains(c))) {
				answer.addElement(c);
			}
		}
		
		return answer;
	}
	
	// Place the categories based on the information in the supplied Vector
	protected void repositionCategories() {
		// The toolbar is replaced rather than cleared. Removing it and adding it again keeps the
		// tool bar after the category bar only when paletteTools is rebuilt in the same way.
		panelPalette.remove(paletteCategory);
		paletteCategory = repositionGOs(getCategories(), 0, 0);	
		panelPalette.add(paletteCategory);
		paletteCategory.repaint();
		paletteTools.repaint();
		panelPalette.doLayout();
		panelPalette.validate();		
	}
	
	// Always returns null
	protected JToolBar getToolsBar(GFToolCategory aCategory) {
		return null;
	}
	
	// Get the list of tools for this category	
	protected Vector getTools() {
		Vector answer = new Vector();
		Object c;
		if (palette != null) {
			GFToolCategory category = palette.getCategory();
			if (category != null) {
				Enumeration e = category.getTools().elements();
				while (e.hasMoreElements()) {
					c = e.nextElement();
					if (paletteMap.containsKey(c)) answer.addElement(c);
				}
			}
		}
		// Mapped tools outside the current category are appended too. selectCategory releases the
		// old tools first so they do not show up here.
		Enumeration e = paletteMap.elements();
		while (e.hasMoreElements()) {
			c = e.nextElement();
			if ((c instanceof GFTool) && (!answer.contains(c))) {
				answer.addElement(c);
			}
		}
		
		return answer;
	}
	
	// Place the tools based on the information in the supplied Vector
	protected void repositionTools() {
		panelPalette.remove(paletteTools);
		paletteTools = repositionGOs(getTools(), 0, 0);
		panelPalette.add(paletteTools);
		paletteCategory.repaint();
		paletteTools.repaint();
		panelPalette.doLayout();
		panelPalette.validate();		
	}
	
	// And let all of the GOs get placed on the screen
	protected JToolBar repositionGOs(Vector aVector, int startX, int startY) {
		Enumeration e;
		Object o;
		Object oGo;
		
		JToolBar toolbar = new JToolBar();
		toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		e = aVector.elements();
		while(e.hasMoreElements()) {
			o = e.nextElement();
			oGo = paletteMap.get(o);
			// Every element in the Vector must have a button in paletteMap. A missing one would
			// give null here.
			toolbar.add((Component)oGo);
		}
		return toolbar;
	}
	
	//
	// --------------------
	//  Pallette Selection
	// --------------------
	//
	
	// Select the given category
	protected void selectCategory(GFToolCategory aCategory) {
		// The old category's tools are released before the new tools are built, so only one
		// category's buttons are ever mapped.
		releaseTools();
		selectGO(aCategory, getCategories());
		if (aCategory != null) {
			buildGOs(aCategory.getTools());
			repositionTools();
			// Select the tool that is currently selected in the palette
			selectTool(palette.getTool());
		}
	}
	
	// Select the given tool
	protected void selectTool(GFTool aTool) {
		selectGO(aTool, getTools());
	}
	
	// Simple selection mechanism
	protected void selectGO(Object selectedElement, Vector aVector) {
		Object elem, go;
		Enumeration e = aVector.elements();
		while(e.hasMoreElements()) {
			elem = e.nextElement();
			go = paletteMap.get(elem);
			if (go instanceof ToolButton) {
				// Compares identity, so exactly one button ends up selected, or none if the
				// element is not in the list.
				if (elem == selectedElement)
					((ToolButton) go).setSelected(true);
				else ((ToolButton)go).setSelected(false);
			}
		}
	}
	
	//
	// ----------------------
	//  Clean Up Pallette Gos
	// ----------------------
	//
	
	// Remove this pair from the map
	protected void releasePair(Object aKey) {
		// Recursing on the value removes the reverse entry as well. The second call finds its own
		// key already gone and stops.
		if (aKey != null) {
			Object aValue = paletteMap.get(aKey);
			if (aValue != null) {
				paletteMap.remove(aKey);
				releasePair(aValue);
			}
		}
	}
	
	// Release the tools from the palette map
	protected void releaseTools() {
		Enumeration e = getTools().elements();
		while(e.hasMoreElements()) releasePair(e.nextElement());
	}
	
	// And let all of the GOs get absorbed into the Garbage Collector
	protected void releaseGOs() {
		Enumeration e;
		
		// The loop only walks the entries. The buttons are dropped by replacing the map.
		e = paletteMap.elements();
		while(e.hasMoreElements()) {
			e.nextElement();
		}	
		
		paletteMap =  new Hashtable();
	}
	
	
	//
	// ----------------------
	//  ToolGO Support
	// ----------------------
	//
	
	public class ToolButton extends ToolBarButton implements ActionListener {
		
		ToolButton(ImageIcon image) {
			super(image);
			addActionListener(this);
		}
		
		public void actionPerformed( ActionEvent e ) {
			performAction( this );
		}
	}
	
} // DiagramToolPalette
