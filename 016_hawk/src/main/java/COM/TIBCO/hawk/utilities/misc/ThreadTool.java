package COM.TIBCO.hawk.utilities.misc;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public final class ThreadTool
{
    /**
     * Fork off a "standalone" thread to run a method remotely/asynchronously
     * from the current thread and return. A "standalone" thread is created
     * as a result of this method call. The calling thread runs concurrently
     * with the standalone thread from this point on. The standalone thread
     * ends its lifetime when the remote method finishes running.
     *
     * @param isDaemon	If true, the Thread is marked as a daemon.
     * @param m 	The method object being invoked as a thread.
     * @param target	The object on which to invoke the method.
     * @param arguments	The argument list for the method to be invoked
     *
     * @return The thread that executing the forked method.
     *
     * @exception NoSuchMethodException
     *		  if the method object is not found. 
     */
    public static final Thread fork 
    (
        final boolean isDaemon,
        Method 	      m,
        Object 	      target, 
        Object[]      arguments
    ) throws NoSuchMethodException
    {
        class ForkThread extends Thread
        {
            Method   m;
            Object   target;
            Object[] arguments;

            public ForkThread(Method m, Object target, Object[] arguments )
            {
                this.m = m;
                this.target = target;
                this.arguments = arguments;
            }

            public void run()
            {
                /* exceptions of the invoked method are ignored */
                try
                {
                    // Every exception is discarded along with the return value, including a
                    // failure of the invoked method wrapped in InvocationTargetException.
                    m.invoke(target, arguments);
                }
                catch(Exception e) { }
            }
        }

        ForkThread t = new ForkThread(m, target, arguments);
        // setDaemon must come before start, or it throws IllegalThreadStateException.
        t.setDaemon(isDaemon);
        t.start();
        return(t);
    }


    /**
     * An overloaded version of fork(). Fork off a "standalone" thread to 
     * run a method remotely/asynchronously from the current thread and 
     * return. A "standalone" thread is created as a result of this method
     * call. The calling thread runs concurrently with the standalone thread 
     * from this point on. The standalone thread ends its lifetime when the 
     * remote method finishes running.
     *
     * @param isDaemon	If true, the Thread is marked as a daemon.
     * @param mName 	The name of the method being invoked as a thread.
     * @param target	The object on which to invoke the method. Can also
     *			be a class object, in case a static method is
     *			being invoked.
     * @param arguments	The argument list for the method to be invoked
     *
     * @return The thread that executing the forked method.
     *
     * @exception NoSuchMethodException
     *		  if the method object is not found. 
     */
    public static final Thread fork 
    (
        boolean       isDaemon, 
        String 	      mName,
        Object 	      target, 
        Object[]      arguments
    ) throws NoSuchMethodException
    {
        Class   aClass;
        Method  m;

        // A Class target is passed unchanged to invoke. For a static method, invoke ignores the
        // target.
        if (target instanceof Class)
            aClass = (Class) target;
        else
            aClass = target.getClass();

        if (arguments != null)
        {
            int k = arguments.length;
            Class  classList[] = new Class[k];

            for (int i = 0; i < k; i++)
                classList[i] = arguments[i].getClass();
            m = aClass.getMethod(mName, classList);
        }
        else
            m = aClass.getMethod(mName, null);

        return(fork(isDaemon, m, target, arguments));
    }


    /**
     * Execute a command and WAIT for the process of exiting.
     * Return the execution status.
     *
     * @param cmd	The command string.
     *
     * @return The execution status of command.
     *
     * @exception IOException, InterruptedException
     */
    public static final int system(String cmd)
        throws IOException, InterruptedException
    {
        Runtime r = Runtime.getRuntime();
        // exec splits cmd on whitespace and runs it without a shell, so quotes and pipes are not
        // interpreted.
        Process p = r.exec(cmd);
        drain(p.getInputStream());
        drain(p.getErrorStream());
        // This blocks until the process ends; the value returned is its exit code.
        int status = p.waitFor();
        return(status);
    }

    /**
     * Reads a process stream to its end on a background thread, then closes it
     */
    public static void drain(final InputStream in)
    {
        Thread t = new Thread()
        {
            public void run()
            {
                byte[] buf = new byte[4096];
                try { while (in.read(buf) != -1) { } }
                catch (IOException e) { }
                finally { try { in.close(); } catch (IOException e) { } }
            }
        };
        t.setDaemon(true);
        t.start();
    }
}
