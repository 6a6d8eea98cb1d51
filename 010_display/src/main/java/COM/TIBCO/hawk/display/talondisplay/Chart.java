/*
 * A JClass chart drawing a SubscriptionData source. The constructor links chart and data both
 * ways, sets an event trigger and adds a second y axis mirroring the first. It then applies a
 * fixed color and font scheme. setTitle replaces the header label text, although the constructor
 * leaves the header hidden.
 */
package COM.TIBCO.hawk.display.talondisplay;

import java.awt.Color;
import java.awt.Font;

import jclass.chart.EventTrigger;
import jclass.chart.JCAxis;
import jclass.chart.JCChart;

public class Chart extends JCChart{

    static final String CNAME = Chart.class.getName();

    public Chart(SubscriptionData _subscriptionData) {

      // The data object keeps a reference to this chart, and the first data view reads its values
      // from the data object.
      _subscriptionData.setChart(this);          
      getDataView(0).setDataSource(_subscriptionData);
      setTrigger(0, new EventTrigger(1, 1));

      getHeader().getLabel().setText("Real-Time Chart");
      getHeader().setIsShowing(false);
      JCAxis xaxis = getDataView(0).getXAxis();
      xaxis.setAnnotationMethod(3);
      xaxis.setGridIsShowing(true);
      JCAxis yaxis = getDataView(0).getYAxis();
      yaxis.setGridIsShowing(true);
      
     // Second y axis mirroring the first one
     JCAxis dupy = new JCAxis();
     // A multiplier of 1.0 with the primary y axis as originator makes the second axis repeat the
     // first one's scale.
     dupy.getFormula().setMultiplier(1.0);
     dupy.getFormula().setOriginator(yaxis);
     dupy.setPlacement(2);
     dupy.setIsVertical(true);
     getChartArea().setYAxis(1, dupy);

    Color lightGray = new java.awt.Color(192,192,192), 
         steelBlue  = new java.awt.Color(61,113,156),
         darkSteelBlue = new java.awt.Color(51,94,130),
         milk = new java.awt.Color(255,255,204); 
      

      setBackground(lightGray);
      getHeader().setBackground(milk);
      getHeader().setForeground(Color.white);
      getChartArea().setBackground(steelBlue);

      getChartArea().getPlotArea().setBackground(milk);
      
      // Grid lines take the same steel blue as the chart area's background.
      yaxis.getGridStyle().getLineStyle().setColor(steelBlue);
      getChartArea().setForeground(Color.white);
      getChartArea().setBorderType(4);
      getChartArea().setBorderWidth(0);
      getChartArea().setAxisBoundingBox(true);
      getHeader().setBorderType(4);
      getHeader().setBorderWidth(0);
      getHeader().setFont(new Font("TimesRoman", Font.PLAIN, 20) );
      getChartArea().setFont(new Font("Helvetica", Font.PLAIN, 12));

  }  // constructor

    public void setTitle(String title) {
        getHeader().getLabel().setText(title);
    }
}
