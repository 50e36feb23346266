/*
 * Drives AlertAgent against an in-memory Db that records every procedure call and answers WAITANY
 * with whatever waitAnswer holds. The test registers one alert under a name remapped by the
 * procedure map, waits twice with different queued answers and removes all alerts. It then
 * compares the whole call log in order, which covers both the mapped name and the default
 * DBMS_ALERT names.
 */
package it.milevo.app.redux.server.agents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import it.milevo.app.redux.db.StoredProceduresUtilWrapperI;
import it.milevo.util.IWException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.junit.Test;

/**
 * AlertAgent over the database alerts (DBMS_ALERT): what AlertHome registers, waits for and
 * removes.
 */
public class AlertAgentTest {

	/** The database side: records each call and answers WAITANY with the queued OUT values. */
	static class Db implements StoredProceduresUtilWrapperI {
		/**
		 * Each entry is the called name followed by the List form of its parameters, e.g.
		 * "DBMS_ALERT.WAITANY[5]"; the final assertion compares these strings exactly, so call
		 * order and parameter formatting both matter.
		 */
		List<String> calls = new ArrayList<String>();
		Object[] waitAnswer;

		public Object[] executeProcedure(String procedure, Object[] params) {
			calls.add(procedure + Arrays.asList(params));
			// Only names ending in WAITANY get the queued answer; every other call gets an empty
			// array, which is all that register and remove receive.
			return procedure.endsWith("WAITANY") ? waitAnswer : new Object[0];
		}
		public Object[] executeProcedure(String pkg, String procedure, Object[] params) {
			// Joining package and procedure with a dot logs calls made through either overload
			// under one name.
			return executeProcedure(pkg + "." + procedure, params);
		}
		public ArrayDescriptor createArrayDescriptor(String name) { return null; }
		public StructDescriptor createStructDescriptor(String name) { return null; }
		public STRUCT createStruct(Object[] params, StructDescriptor descr) { return null; }
		public STRUCT createStruct(Object[] params, String descr) { return null; }
		public ARRAY createArrayParameter(Object[] params, ArrayDescriptor descriptor) { return null; }
		public ARRAY createArrayParameter(Object[] params, String descriptorName) { return null; }
	}

	@Test
	public void registeredAlertIsWaitedForAndRemoved() throws IWException {
		Db db = new Db();
		AlertAgent agent = new AlertAgent();
		agent.setTuningEnabled(false);
		agent.setStoredProceduresUtilWrapperI(db);
		// a procedure named in the procedureMap is called by that name, the others by their own
		Properties map = new Properties();
		map.setProperty("REGISTERALERT", "PKG_ALERT.REGISTER");
		agent.setProcedureMap(map);

		agent.registerAlert("AGG_TITOLI_MTA");
		// status 1: nothing signalled within the timeout
		db.waitAnswer = new Object[] { null, null, new BigDecimal(1) };
		// The answer is read as name, message, status; a status of 1 makes waitAlert give null.
		assertNull(agent.waitAlert(Integer.valueOf(5)));
		// status 0: the alert name and its message (the context)
		db.waitAnswer = new Object[] { "AGG_TITOLI_MTA", "STOP", new BigDecimal(0) };
		assertArrayEquals(new Object[] { "AGG_TITOLI_MTA", "STOP" }, agent.waitAlert(Integer.valueOf(5)));
		agent.removeAllAlert();

		// REGISTERALERT is mapped to PKG_ALERT.REGISTER, while WAITANY and REMOVEALL, absent from
		// the map, keep their DBMS_ALERT names; REMOVEALL is called with no parameters.
		assertEquals(Arrays.asList("PKG_ALERT.REGISTER[AGG_TITOLI_MTA]", "DBMS_ALERT.WAITANY[5]",
				"DBMS_ALERT.WAITANY[5]", "DBMS_ALERT.REMOVEALL[]"), db.calls);
	}
}
