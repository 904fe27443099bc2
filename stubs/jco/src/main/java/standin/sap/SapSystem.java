/*
 * Stand-in SAP system (not a real one), for tests and the example: registered in-process under a
 * host name, it holds users with their passwords and function modules. BAPI_TRANSACTION_COMMIT
 * and BAPI_TRANSACTION_ROLLBACK are always there. The JCo stand-in's clients connect to it by
 * host name.
 */
package standin.sap;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SapSystem {

	public static final String COMMIT = "BAPI_TRANSACTION_COMMIT";
	public static final String ROLLBACK = "BAPI_TRANSACTION_ROLLBACK";

	private static final Map systems = new HashMap();

	private final Map users = new HashMap();
	private final Map modules = new HashMap();
	private final List calls = Collections.synchronizedList(new ArrayList());
	private int tids;

	/** Registers a new, empty system under the host name, in place of any earlier one. */
	public static SapSystem register(String host) {
		SapSystem system = new SapSystem();
		synchronized (systems) {
			systems.put(host, system);
		}
		return system;
	}

	/** The system registered under the host name, or null. */
	public static SapSystem lookup(String host) {
		synchronized (systems) {
			return (SapSystem) systems.get(host);
		}
	}

	/** Metadata of the usual BAPI RETURN structure. */
	public static JCO.MetaData bapiReturn() {
		return new JCO.MetaData("BAPIRET2").addInfo("TYPE", JCO.TYPE_CHAR).addInfo("ID", JCO.TYPE_CHAR)
				.addInfo("NUMBER", JCO.TYPE_NUM).addInfo("MESSAGE", JCO.TYPE_CHAR);
	}

	private SapSystem() {
		addFunction(COMMIT, null).getImports().addInfo("WAIT", JCO.TYPE_CHAR, null, JCO.IMPORT_PARAMETER | JCO.OPTIONAL_PARAMETER);
		getModule(COMMIT).getExports().addInfo("RETURN", JCO.TYPE_STRUCTURE, bapiReturn(), JCO.EXPORT_PARAMETER);
		addFunction(ROLLBACK, null).getExports().addInfo("RETURN", JCO.TYPE_STRUCTURE, bapiReturn(), JCO.EXPORT_PARAMETER);
	}

	/** User names are case-insensitive, passwords are not. */
	public SapSystem addUser(String user, String password) {
		synchronized (users) {
			users.put(user.toUpperCase(), password);
		}
		return this;
	}

	public boolean checkLogon(String user, String password) {
		if (user == null || password == null) {
			return false;
		}
		synchronized (users) {
			return password.equals(users.get(user.toUpperCase()));
		}
	}

	/** Adds a function module; its parameters are declared on the module returned. */
	public FunctionModule addFunction(String name, FunctionHandler handler) {
		FunctionModule module = new FunctionModule(name, handler);
		synchronized (modules) {
			modules.put(name, module);
		}
		return module;
	}

	private FunctionModule getModule(String name) {
		synchronized (modules) {
			return (FunctionModule) modules.get(name);
		}
	}

	public IFunctionTemplate getFunctionTemplate(String name) {
		return getModule(name);
	}

	/** Runs a call of a module. */
	public void execute(JCO.Function function) {
		FunctionModule module = getModule(function.getName());
		if (module == null) {
			throw new JCO.Exception(JCO.Exception.JCO_ERROR_FUNCTION_NOT_FOUND, "Function module " + function.getName()
					+ " does not exist");
		}
		calls.add(function.getName());
		module.run(function);
	}

	public synchronized String createTID() {
		return "TID" + Integer.toHexString(System.identityHashCode(this)) + "-" + (++tids);
	}

	/** Names of the modules run so far, in order. */
	public List getCalls() {
		return calls;
	}
}
