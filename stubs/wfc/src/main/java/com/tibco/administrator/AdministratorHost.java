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
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.TextField;

import java.io.File;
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
 * presses the buttons named (or types a value into the text field named, in the same order),
 * printing the page after each step.
 *
 * java com.tibco.administrator.AdministratorHost -domain D -user U -pw P
 *      -install installerClass ... -open consoleName -press caption ... [-enter caption value] ...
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
                presses.add(new String[] { args[i + 1], args[i + 2] });
                i += 2;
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
        for (Iterator i = model.getResourceFactoryPlugIns().iterator(); i.hasNext();)
            AbstractResourceFactoryPlugIn.start((AbstractResourceFactoryPlugIn)newInstance((String)i.next()));
        for (Iterator i = model.getInitializationPlugIns().iterator(); i.hasNext();)
        {
            String name = (String)i.next();
            ((InitializationPlugIn)newInstance(name)).init(servletConfig());
            System.out.println("started " + name);
        }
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
            if (action instanceof String[])
            {
                String[] entry = (String[])action;
                TextField f = (TextField)find(top != null ? (Component)top : cf, TextField.class, entry[0]);
                if (f == null)
                    throw new IllegalArgumentException("No field " + entry[0]);
                f.enter(entry[1]);
                System.out.println("entered " + entry[0]);
                continue;
            }
            String caption = (String)action;
            Button b = findButton(top != null ? (Component)top : cf, caption);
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

    static Object newInstance(String className) throws Exception
    {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    static Button findButton(Component c, String caption)
    {
        return (Button)find(c, Button.class, caption);
    }

    static Component find(Component c, Class type, String caption)
    {
        if (type.isInstance(c) && caption.equals(c.getCaption()) && c.isVisible())
            return c;
        List children = new ArrayList();
        if (c instanceof AbstractContainer)
            children.addAll(((AbstractContainer)c).getComponents());
        if (c instanceof EntityCollectionViewer)
            children.addAll(((EntityCollectionViewer)c).getActionButtons());
        if (c instanceof com.tibco.wfc.Frame && ((com.tibco.wfc.Frame)c).getContentPane() != null)
            children.add(((com.tibco.wfc.Frame)c).getContentPane());
        for (Iterator i = children.iterator(); i.hasNext();)
        {
            Component found = find((Component)i.next(), type, caption);
            if (found != null)
                return found;
        }
        return null;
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
