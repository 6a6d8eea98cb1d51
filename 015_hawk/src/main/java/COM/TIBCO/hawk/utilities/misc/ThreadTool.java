package COM.TIBCO.hawk.utilities.misc;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/** 
 * <b>Static methods for launching code in a Thread 
 * in various ways.</b>
 * <p> Supports methods to 
 *	- launch methods in a forked (daemon) thread
 *	- invoke an OS command and wait for its return
 **/

public final class ThreadTool 
{
	/**
	 * Launch the given method on the target object in an independent Thread.
	 * Returns the Thread.
	 **/
	final static public Thread fork(boolean isDaemon, Method m, Object obj, Object[] args) 
		throws NoSuchMethodException
	{
		// The local class carries the method, target and arguments into the new thread's run().
		class ForkThread extends Thread
		{
			/**
			 * The method to be invoked on the target via the run() method.
			 **/
			Method method;

			/**
			 * The target object (may be a Class if method is static)
			 * in <code>ForkThread.run()</code>.
			 **/
			Object target;

			/**
			 * The target object's arguments for the <code>method</code> to be
			 * invoked by  <code>ForkThread.run()</code>.
			 **/
			Object[] arguments;

			/**
			 * Stores the method, its target and its arguments for run().
			 **/
			public ForkThread(Method method, Object obj, Object[] args)
			{
				super();
				this.method = method;
				this.target = obj;
				this.arguments = args;
			}

			/**
			 * Override 'run' to invoke the <code>method</code> on the 
			 * <code>target</code> object.
			 **/
			public void run() 
			{
				try {
					// Method.invoke ignores target for a static method. Any exception thrown from
					// the call is discarded, so the caller sees no failure.
					method.invoke(target, arguments);
				} catch (Exception e) {}
			}
		}

		ForkThread t = new ForkThread(m, obj, args);
		// Daemon status must be set before start(); afterwards Thread rejects the change.
		t.setDaemon(isDaemon);
		t.start();
		return t;
	}

	/**
	 * Launch a function as an independent Thread.	Returns the Thread.
	 *
	 * @param isDaemon true if the thread should run as a daemonized thread
	 * 		  and will stay resident across events
	 * @param methodName name of method to invoke on the target object
	 * @param obj an object on which to invoke the <code>methodName</code>;
	 *		as a special case, if <code>obj</code> is a Class then a
	 *		call is done to a static method.
	 * @param args arguments for the method to be invoked.
	 *
	 **/
	final static public Thread fork(boolean isDaemon, String methodName, Object obj, Object[] args)
		throws NoSuchMethodException
	{
		Class cls;			
		// Passing a Class selects a static method on that class. Any other object is searched by
		// its runtime class, and a null obj throws.
		if (obj instanceof Class) cls = (Class)obj;
		else					  cls = obj.getClass();

		Method m;

		if (args == null) {
			// A null args array means a method with no parameters.
			m = cls.getMethod(methodName, null);
		}
		else {
			int argc = args.length;

			Class[] classList = new Class[argc];

			for (int i = 0; i < argc; i++) {
				// The lookup uses each argument's exact runtime class. A method declared with a
				// supertype, interface or primitive parameter is not found and raises
				// NoSuchMethodException. A null element throws.
				classList[i] = args[i].getClass();
			}

			// getMethod finds public methods only.
			m = cls.getMethod(methodName, classList);
		}

		return fork(isDaemon, m, obj, args);
	}

	/**
	 * Invokes the given command in an operating system process
	 * then waits for it to return.
	 *
	 * @param command string of the command to execute
	 * @return integer exit status of the process
	 * @exception IOException
	 *	encountered
	 * @exception InterruptedException
	 *	another thread has interrupted this thread
	 **/
	final static public int system(String command) 
		throws IOException, InterruptedException
	{
		Runtime r = Runtime.getRuntime();
		Process p = r.exec(command);
		drain(p.getInputStream());
		drain(p.getErrorStream());
		// This blocks the calling thread until the process ends and returns its exit code.
		int status = p.waitFor();
		return status;
	}

	/**
	 * Reads and discards the given stream in a daemon thread until it ends.
	 **/
	private static void drain(final InputStream in)
	{
		Thread t = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					while (in.read(buf) != -1) {}
				} catch (IOException e) {
				} finally {
					try { in.close(); } catch (IOException e) {}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
}
