package com.hp.ov.activator.mwfm.servlet;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * Pool of a fixed number of JDBC connections; a daemon thread replaces connections that failed or
 * exceeded maxUsage, so the pool size stays at "connections".
 */
public class DatabasePool implements Runnable {
	private static final int DEFAULT_CONNECTIONS = 2;
	private static final int DEFAULT_USAGE = 100;
	private Vector<Connection> vBackup = new Vector<Connection>();
	private Vector<Connection> connectionPool = new Vector<Connection>();
	private HashMap<Connection, Integer> hashUsage = new HashMap<Connection,Integer>();
	private Vector<Connection> vReestablish = new Vector<Connection>();
	private String url;
	private String driver;
	private String username;
	private String password;
	int connections;
	int maxUsage;
	private volatile boolean bRun;


	/**
	 * 
	 * @param url
	 * @param driver
	 * @param sConnections
	 * @param sMaxUsages
	 * @param username
	 * @param password
	 */
	public DatabasePool(String url, String driver, String sConnections,
		String sMaxUsages, String username, String password) {
		this.url = url;
		this.driver = driver;
		this.username = username;
		this.password = password;
		try
		{
			// A missing or non-numeric value falls back to DEFAULT_CONNECTIONS (2); a zero or
			// negative value opens no connections and getConnection then blocks forever.
			connections = Integer.parseInt(sConnections);
		}
		catch(Exception e)
		{
			connections = DEFAULT_CONNECTIONS;
		}
		try
		{
			// Falls back to DEFAULT_USAGE (100) when unparsable; zero or negative disables the
			// usage limit in releaseConnection.
			maxUsage = Integer.parseInt(sMaxUsages);
		}
		catch(Exception e)
		{
			maxUsage = DEFAULT_USAGE;
		}
	}


	/**
	 *
	 * @throws Exception
	 */
	public void start() throws Exception {
		vReestablish = new Vector<Connection>();
		// Loads the driver class so DriverManager can resolve the url; throws if the driver is not
		// on the classpath.
		Class.forName(driver);
		// If one connection fails to open, the exception propagates and connections already opened
		// stay in the lists without a running reestablisher thread.
		for (int i = 0; i < connections; i++) {
    		Connection connection =
    			DriverManager.getConnection(url, username, password);
			vBackup.addElement(connection);
			connectionPool.addElement(connection);
			hashUsage.put(connection, Integer.valueOf(0));
		}
		bRun = true;
		Thread thread = new Thread(this, "database allocator");
		// Daemon so the reestablisher never keeps the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}


	public void stop() {
		for (int i = 0; i < vBackup.size(); i++) {
			try {
				vBackup.elementAt(i).close();
			} catch (Exception exception) {
			}
		}
		vBackup.removeAllElements();
		connectionPool.removeAllElements();
		// The reestablisher only checks bRun at the top of its loop, so it stays blocked in wait()
		// until another connection is queued.
		bRun = false;

	}


	/**
	 *
	 * @return the next free connection
	 */
	public Connection getConnection() {
		Connection connection;
		synchronized (connectionPool) {
			// Blocks until releaseConnection or the reestablisher adds a connection and notifies.
			while (connectionPool.size() == 0) {
				try {
					connectionPool.wait();
				} catch (Exception exception) {
				}
			}
			connection = connectionPool.elementAt(0);
			connectionPool.removeElementAt(0);
			try {
				// Doubles as a liveness probe; a broken connection is queued for replacement but
				// is still returned to this caller.
				connection.setAutoCommit(true);
			} catch (Exception exception) {
				_reestablishConnection(connection);
			}
		}
		return connection;
	}

	
	/**
	 * release the connection back to the free pool
	 * 
	 * @param connection	A connection
	 */
	public void releaseConnection(Connection connection) {
		// Connections not tracked in hashUsage (e.g. already replaced, or null) are ignored and
		// never re-enter the pool.
		synchronized (hashUsage) {
		if(hashUsage.containsKey(connection))
		{
			synchronized (connectionPool) {
				try
				{
					// Commits any open transaction before reuse; a commit failure sends the
					// connection for replacement.
					connection.commit();
					int usage =
						hashUsage.get(connection).intValue() + 1;
					// Example: with maxUsage 100, the 101st release replaces the connection
					// instead of returning it.
					if(maxUsage>0 && usage > maxUsage)
						_reestablishConnection(connection);
					else
					{
						hashUsage.put(connection, Integer.valueOf(usage));
						connectionPool.addElement(connection);
						// Wakes one caller blocked in getConnection.
						connectionPool.notify();
					}
				}
				catch(Exception e)
				{
					_reestablishConnection(connection);
				}
			}
		}
		}
	}

	
	/**
	 *  Defer the reestablishment of a connection to the thread which handles
	 *  this
	 *
	 * @param connection	A connection
	 */
	private void _reestablishConnection(Connection connection) {
		synchronized (vReestablish) {
			vReestablish.addElement(connection);
			vReestablish.notify();
		}
	}

	
	/**
	 * Connection reestablisher
	 */
	@Override
	public void run() {
		// loop until the pool is stopped
		while (bRun) {
			// if no wanted, wait for next
			Object addConnection = null;
			Connection connection;
			// get next connection, which is wanted to be reestablished
			synchronized (vReestablish) {
				if (vReestablish.isEmpty())
					try {
						// Single wait without a loop; a spurious wakeup with an empty queue makes
						// elementAt(0) throw and ends this thread.
						vReestablish.wait();
					} catch (Exception exception) {
					}
				connection = vReestablish.elementAt(0);
				vReestablish.removeElementAt(0);
			}
			// remove that connection from all lists and try to close it
			try {
				// Removes the old connection from every list before closing it, so getConnection
				// cannot hand it out again.
				synchronized (vBackup) {
					vBackup.removeElement(connection);
				}
				synchronized (hashUsage) {
					hashUsage.remove(connection);
				}
				synchronized (connectionPool) {
					connectionPool.removeElement(connection);
				}
				connection.close();
			} catch (Exception exception) {
			}
			// and finally create a new connection and put it into the free
			// queue.
			// Retry until one new connection is really created.
			do {
				try {
					Connection connection1 =
					DriverManager.getConnection(url, username, password);
					synchronized (hashUsage) {
						hashUsage.put(connection1, Integer.valueOf(0));
					}
					synchronized (vBackup) {
						vBackup.addElement(connection1);
					}
					synchronized (connectionPool) {
						connectionPool.addElement(connection1);
						connectionPool.notify();
					}
					break;
				} catch (Exception exception) {
				}
				// wait at least 5sec before the next try
				try {
					Thread.sleep(5000);
				} catch (Exception exception2) {
				}
			} while (true);
		}
	}

	
	/**
	 * execute query and return a result set
	 * 
	 * @param query  a query
	 * @return the result set
	 * 
	 * @throws RemoteException
	 * @throws SQLException
 	 */

	public ResultSet executeQuery(String query)
    	throws RemoteException, SQLException {
		java.sql.Connection connection = null;
    	java.sql.Statement statement = null;
    	try {
    		connection = getConnection();
	    	statement  = connection.createStatement();
	    	// The rows are copied into a disconnected CachedRowSet before the statement is closed
	    	// and the connection released in finally.
	    	CachedRowSet cached = RowSetProvider.newFactory().createCachedRowSet();
	    	cached.populate(statement.executeQuery(query));
	    	return cached;
    	} finally {
			try {
        		if(statement != null)
            		statement.close();
        	} catch(Exception exception) {
        	}
        	releaseConnection(connection);
    	}
	}
}
