/* Stand-in for the administration server's host: loads plug-ins, starts them and shows a console. */
package com.tibco.administrator;

import com.tibco.pof.admindomain.AdministrationDomain;
import com.tibco.pof.admindomain.build.MutableAdminDomain;
import com.tibco.pof.administrator.model.AdministratorModel;
import com.tibco.pof.administrator.model.AdministratorPlugInFile;
import com.tibco.pof.administrator.model.ConsoleDescriptor;
import com.tibco.pof.administrator.model.InitializationPlugIn;
import com.tibco.pof.administrator.model.InstallationPlugIn;
import com.tibco.pof.administrator.model.build.MutableAdministratorModel;
import com.tibco.pof.administrator.model.helpers.ConsoleFactory;
import com.tibco.pof.authorization.PasswordCredential;
import com.tibco.pof.authorization.UserContext;
import com.tibco.pof.util.SystemEnvironment;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.Button;
import com.tibco.wfc.Component;
import com.tibco.wfc.DropDownField;
import com.tibco.wfc.FileUploadField;
import com.tibco.wfc.ListBox;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.TabbedPane;
import com.tibco.wfc.TableView;
import com.tibco.wfc.TextField;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * The host's part, as one example: installs the plug-ins whose installers are named (in the
 * order given, each from the jar or folder its class comes from), commits the domain, starts the
 * resource factory and initialization plug-ins the installers registered, opens a console and
 * presses the buttons named (or, in the same order, types a value into the text field named,
 * ticks or clicks the table row whose first cell shows a text (or clicks a tab), chooses a value
 * offered by a drop-down or list, gives a file to the upload field, or waits, as for the agents'
 * heartbeats), printing the page after each step.
 *
 * java com.tibco.administrator.AdministratorHost -domain D -user U -pw P
 *      -install installerClass ... -open consoleName -press caption ... [-enter caption value]
 *      [-select rowText] [-click rowText] [-choose value] [-upload file] [-wait seconds] ...
 */
public class AdministratorHost
{
    public static void main(String[] args) throws Exception
    {
        String user = null, pw = null, open = null;
        List installers = new ArrayList();
        List presses = new ArrayList();
        List target = null;
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equals("-domain"))
                SystemEnvironment.setDomainName(args[++i]);
            else if (args[i].equals("-user"))
                user = args[++i];
            else if (args[i].equals("-pw"))
                pw = args[++i];
            else if (args[i].equals("-open"))
                open = args[++i];
            else if (args[i].equals("-install"))
                target = installers;
            else if (args[i].equals("-press"))
                target = presses;
            else if (args[i].equals("-enter"))
            {
                presses.add(new String[] { args[i], args[i + 1], args[i + 2] });
                i += 2;
                target = presses;
            }
            else if (args[i].equals("-select") || args[i].equals("-click") || args[i].equals("-choose") || args[i].equals("-upload")
                     || args[i].equals("-wait"))
            {
                presses.add(new String[] { args[i], args[++i] });
                target = presses;
            }
            else if (target != null)
                target.add(args[i]);
        }
        UserContext user0 = new UserContext(user, new PasswordCredential(pw == null ? new char[0] : pw.toCharArray()));
        AdministrationDomain.instance(user0);
        UserContextManager.setCurrentUserContext(user0);
        openMessaging();

        for (Iterator i = installers.iterator(); i.hasNext();)
            install((String)i.next());
        AdministratorModel model = ConsoleFactory.getAdministratorModel(AdministrationDomain.instance());
        java.util.Set before = Thread.getAllStackTraces().keySet();
        for (Iterator i = model.getResourceFactoryPlugIns().iterator(); i.hasNext();)
            AbstractResourceFactoryPlugIn.start((AbstractResourceFactoryPlugIn)newInstance((String)i.next()));
        for (Iterator i = model.getInitializationPlugIns().iterator(); i.hasNext();)
        {
            String name = (String)i.next();
            ((InitializationPlugIn)newInstance(name)).init(servletConfig());
            System.out.println("started " + name);
        }
        // The server serves its consoles once the plug-ins have started: each thread their
        // initializers started has ended or waits (for a message, a timer, a socket) for 0.5 s.
        for (int quiet = 0; quiet < 5; quiet = starting(before) ? 0 : quiet + 1)
            Thread.sleep(100);
        if (open == null)
            return;

        ConsoleDescriptor cd = model.getConsoleDescriptorByName(open);
        if (cd == null)
            throw new IllegalArgumentException("No console " + open);
        Console console = ConsoleLoader.load(cd, null);
        ApplicationFrame frame = new ApplicationFrame();
        frame.getApplicationFrameset().getConsoleFrameset().showConsole(console);
        System.out.println(frame.toHtml());
        for (Iterator i = presses.iterator(); i.hasNext();)
        {
            Object action = i.next();
            ConsoleFrame cf = frame.getApplicationFrameset().getConsoleFrameset().getConsoleFrame();
            ModalDialog top = cf.getModalDialog();
            Component page = top != null ? (Component)top : cf;
            if (action instanceof String[])
            {
                String[] entry = (String[])action;
                if (entry[0].equals("-enter"))
                {
                    TextField f = (TextField)find(page, TextField.class, entry[1]);
                    if (f == null)
                        throw new IllegalArgumentException("No field " + entry[1]);
                    f.enter(entry[2]);
                    System.out.println("entered " + entry[1]);
                }
                else if (entry[0].equals("-upload"))
                {
                    FileUploadField f = (FileUploadField)find(page, FileUploadField.class, null);
                    if (f == null)
                        throw new IllegalArgumentException("No upload field");
                    File file = new File(entry[1]);
                    f.upload(file.getName(), Files.readAllBytes(file.toPath()));
                    System.out.println("uploaded " + entry[1]);
                }
                else if (entry[0].equals("-wait"))
                {
                    Thread.sleep(Long.parseLong(entry[1]) * 1000);
                    System.out.println(frame.toHtml());
                }
                else if (entry[0].equals("-choose"))
                {
                    if (!choose(page, entry[1]))
                        throw new IllegalArgumentException("No choice " + entry[1]);
                    System.out.println("chose " + entry[1]);
                }
                else
                {
                    TableView table = null;
                    int row = -1;
                    for (Iterator j = components(page, new ArrayList()).iterator(); j.hasNext() && row < 0;)
                    {
                        Object c = j.next();
                        if (c instanceof TableView && ((TableView)c).isVisible())
                            row = row(table = (TableView)c, entry[1]);
                    }
                    if (row >= 0 && entry[0].equals("-select"))
                        table.selectRows(new int[] { row });
                    else if (row >= 0)
                        table.clickCell(row, 0);
                    else if (!entry[0].equals("-click") || !selectTab(page, entry[1]))
                        throw new IllegalArgumentException("No row " + entry[1]);
                    System.out.println(entry[0].substring(1) + "ed " + entry[1]);
                    System.out.println(frame.toHtml());
                }
                continue;
            }
            String caption = (String)action;
            Button b = findButton(page, caption);
            if (b == null)
                throw new IllegalArgumentException("No button " + caption);
            System.out.println("pressed " + caption);
            b.press();
            System.out.println(frame.toHtml());
        }
    }

    /** The server keeps the messaging layer open for its own Hawk console. */
    static void openMessaging()
    {
        try
        {
            Class.forName("com.tibco.tibrv.Tibrv").getMethod("open").invoke(null);
        }
        catch (Exception e)
        {
            System.out.println("messaging not open: " + e);
        }
    }

    static void install(String installerClass) throws Exception
    {
        Class c = Class.forName(installerClass);
        File file = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
        MutableAdminDomain domain = AdministrationDomain.getMutableDomain();
        MutableAdministratorModel model = ConsoleFactory.getMutableAdministratorModel(domain);
        AdministratorPlugInFile apf = model.addAdministratorPlugInFile(file);
        ((InstallationPlugIn)c.getDeclaredConstructor().newInstance()).install(domain, apf, null);
        domain.commit();
        domain.destroy();
        System.out.println("installed " + apf.getName() + " by " + installerClass);
    }

    /** Whether a thread not among the given ones runs (other than in a native call) or waits for a lock. */
    static boolean starting(java.util.Set before)
    {
        for (Iterator i = Thread.getAllStackTraces().entrySet().iterator(); i.hasNext();)
        {
            java.util.Map.Entry e = (java.util.Map.Entry)i.next();
            StackTraceElement[] stack = (StackTraceElement[])e.getValue();
            Thread.State state = ((Thread)e.getKey()).getState();
            if (!before.contains(e.getKey()) && (state == Thread.State.BLOCKED
                || state == Thread.State.RUNNABLE && (stack.length == 0 || !stack[0].isNativeMethod())))
                return true;
        }
        return false;
    }

    static Object newInstance(String className) throws Exception
    {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    static Button findButton(Component c, String caption)
    {
        return (Button)find(c, Button.class, caption);
    }

    /** The first visible component of the type under c with the caption (null: any). */
    static Component find(Component c, Class type, String caption)
    {
        for (Iterator i = components(c, new ArrayList()).iterator(); i.hasNext();)
        {
            Component found = (Component)i.next();
            if (type.isInstance(found) && (caption == null || caption.equals(found.getCaption())) && found.isVisible())
                return found;
        }
        return null;
    }

    /** The components of the page under c, in page order, the cells of its tables included. */
    static List components(Component c, List page)
    {
        if (c == null)
            return page;
        page.add(c);
        List children = new ArrayList();
        if (c instanceof AbstractContainer)
            children.addAll(((AbstractContainer)c).getComponents());
        if (c instanceof EntityCollectionViewer)
        {
            children.addAll(((EntityCollectionViewer)c).getActionButtons());
            children.add(((EntityCollectionViewer)c).getShowAllViewComponent());
        }
        if (c instanceof com.tibco.wfc.Frame && ((com.tibco.wfc.Frame)c).getContentPane() != null)
            children.add(((com.tibco.wfc.Frame)c).getContentPane());
        for (int r = 0; c instanceof TableView && r < ((TableView)c).getModel().getRowCount(); r++)
            for (int col = 0; col < ((TableView)c).getModel().getColumnCount(); col++)
                children.add(((TableView)c).getCellComponent(r, col));
        for (Iterator i = children.iterator(); i.hasNext();)
            components((Component)i.next(), page);
        return page;
    }

    /** The row of the table whose first cell shows the text, or -1. */
    static int row(TableView table, String text)
    {
        for (int r = 0; r < table.getModel().getRowCount(); r++)
        {
            Component cell = table.getCellComponent(r, 0);
            String shown = cell != null ? cell.toHtml() : Component.escape(table.getModel().getValueAt(r, 0));
            if (shown.replaceAll("<[^>]*>", "").equals(Component.escape(text)))
                return r;
        }
        return -1;
    }

    /** Selects the first tab with the caption of a tabbed pane under page. */
    static boolean selectTab(Component page, String caption)
    {
        for (Iterator i = components(page, new ArrayList()).iterator(); i.hasNext();)
        {
            Component c = (Component)i.next();
            if (c instanceof TabbedPane && c.isVisible())
                for (int k = 0; k < ((TabbedPane)c).getComponents().size(); k++)
                    if (caption.equals(((Component)((TabbedPane)c).getComponents().get(k)).getCaption()))
                    {
                        ((TabbedPane)c).selectTab(k);
                        return true;
                    }
        }
        return false;
    }

    /** Chooses the value in the first visible drop-down or list offering it that shows another. */
    static boolean choose(Component page, String value)
    {
        for (Iterator i = components(page, new ArrayList()).iterator(); i.hasNext();)
        {
            Component c = (Component)i.next();
            if (c instanceof DropDownField && c.isVisible() && !value.equals(((DropDownField)c).getSelectedElement()))
            {
                ((DropDownField)c).select(value);
                if (value.equals(((DropDownField)c).getSelectedElement()))
                    return true;
            }
            for (int k = 0; c instanceof ListBox && c.isVisible() && k < ((ListBox)c).getModel().getSize(); k++)
                if (value.equals(String.valueOf(((ListBox)c).getModel().getElementAt(k))) && ((ListBox)c).getSelectedIndex() != k)
                {
                    ((ListBox)c).setSelectedIndex(k);
                    return true;
                }
        }
        return false;
    }

    static ServletConfig servletConfig()
    {
        return new ServletConfig()
        {
            public String getServletName()
            {
                return "administrator";
            }

            public ServletContext getServletContext()
            {
                return null;
            }

            public String getInitParameter(String name)
            {
                return null;
            }

            public Enumeration getInitParameterNames()
            {
                return Collections.emptyEnumeration();
            }
        };
    }
}
