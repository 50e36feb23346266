// Stand-in for the bank's Oracle database: oracle.sql ARRAY, STRUCT and their descriptors, which the served
// ojdbc8 builds only from a live Oracle connection. These subclasses are made without running ojdbc's
// constructors (through the served objenesis) and carry the type name and the elements, which
// BankStoredProcedures reads back. ojdbc's own STRUCT and ARRAY constructors (TsCalcAgent's batch save over
// BankCallDataSource) take these descriptors too: they answer those constructors with no type read from a database.
package bankdb;

import java.sql.SQLException;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.objenesis.Objenesis;
import org.objenesis.ObjenesisStd;

public final class BankTypes {

	private static final Objenesis objenesis = new ObjenesisStd(true);

	private BankTypes() {
	}

	public static ArrayDescriptor arrayDescriptor(String pName) {
		NamedArrayDescriptor d = objenesis.newInstance(NamedArrayDescriptor.class);
		d.name = pName;
		return d;
	}

	public static StructDescriptor structDescriptor(String pName) {
		NamedStructDescriptor d = objenesis.newInstance(NamedStructDescriptor.class);
		d.name = pName;
		return d;
	}

	public static ARRAY array(ArrayDescriptor pDescriptor, Object[] pElements) {
		ElementsArray a = objenesis.newInstance(ElementsArray.class);
		a.descriptor = pDescriptor;
		a.elements = pElements == null ? null : pElements.clone();
		return a;
	}

	public static STRUCT struct(StructDescriptor pDescriptor, Object[] pAttributes) {
		AttributesStruct s = objenesis.newInstance(AttributesStruct.class);
		s.descriptor = pDescriptor;
		s.attributes = pAttributes == null ? null : pAttributes.clone();
		return s;
	}

	/** The elements of an ARRAY or the attributes of a STRUCT (made here or by ojdbc), as Object[]; any other value as it is. */
	public static Object javaValue(Object pValue) {
		try {
			if (pValue instanceof ARRAY && !(pValue instanceof ElementsArray))
				return javaValue(array(null, ((ARRAY) pValue).getOracleArray()));
			if (pValue instanceof STRUCT && !(pValue instanceof AttributesStruct))
				return javaValue(struct(null, ((STRUCT) pValue).getOracleAttributes()));
			if (pValue instanceof oracle.sql.CHAR)
				return ((oracle.sql.CHAR) pValue).stringValue();
		} catch (SQLException e) {
			throw new IllegalArgumentException(e);
		}
		if (pValue instanceof ElementsArray || pValue instanceof AttributesStruct) {
			Object[] elements = pValue instanceof ElementsArray ? ((ElementsArray) pValue).elements
					: ((AttributesStruct) pValue).attributes;
			if (elements == null)
				return null;
			Object[] result = new Object[elements.length];
			for (int i = 0; i < elements.length; i++)
				result[i] = javaValue(elements[i]);
			return result;
		}
		return pValue;
	}

	/** The name an ARRAY, STRUCT or descriptor made here was given. */
	public static String typeName(Object pValue) {
		if (pValue instanceof ElementsArray)
			return typeName(((ElementsArray) pValue).descriptor);
		if (pValue instanceof AttributesStruct)
			return typeName(((AttributesStruct) pValue).descriptor);
		if (pValue instanceof NamedArrayDescriptor)
			return ((NamedArrayDescriptor) pValue).name;
		if (pValue instanceof NamedStructDescriptor)
			return ((NamedStructDescriptor) pValue).name;
		return null;
	}

	static final class NamedArrayDescriptor extends ArrayDescriptor {
		private static final long serialVersionUID = 1L;
		String name;
		oracle.jdbc.internal.OracleConnection connection;

		public oracle.jdbc.internal.OracleConnection getInternalConnection() {
			return connection;
		}

		/**
		 * Stores nothing, unlike ojdbc's descriptors, which keep the connection they are given.
		 */
		public void setConnection(java.sql.Connection pConnection) {
		}

		public int getTypeCode() {
			return oracle.jdbc.OracleTypes.ARRAY;
		}

		/**
		 * Converts every element and ignores pBegin and pCount, which ojdbc uses to convert only a
		 * slice of the elements.
		 */
		public oracle.sql.Datum[] toOracleArray(Object pElements, long pBegin, int pCount) throws SQLException {
			return datums((Object[]) pElements);
		}

		/**
		 * Never runs: objenesis makes each object without calling any constructor, so ojdbc's
		 * constructor, which needs a live connection, is skipped and every inherited field keeps
		 * its default value.
		 */
		private NamedArrayDescriptor() throws SQLException {
			super((String) null, null);
		}

		public String getName() {
			return name;
		}
	}

	static final class NamedStructDescriptor extends StructDescriptor {
		private static final long serialVersionUID = 1L;
		String name;
		oracle.jdbc.internal.OracleConnection connection;

		public oracle.jdbc.internal.OracleConnection getInternalConnection() {
			return connection;
		}

		public void setConnection(java.sql.Connection pConnection) {
		}

		/**
		 * Always true here, where ojdbc reads this from the database type's metadata.
		 */
		public boolean isInstantiable() {
			return true;
		}

		public int getTypeCode() {
			return oracle.jdbc.OracleTypes.STRUCT;
		}

		/**
		 * Always 0, whatever attributes the struct holds, where ojdbc gives the attribute count of
		 * the database type.
		 */
		public int getLength() {
			return 0;
		}

		public oracle.sql.Datum[] toArray(Object[] pAttributes) throws SQLException {
			return datums(pAttributes);
		}

		private NamedStructDescriptor() throws SQLException {
			super((String) null, null);
		}

		public String getName() {
			return name;
		}
	}

	static final class ElementsArray extends ARRAY {
		ArrayDescriptor descriptor;
		Object[] elements;

		private ElementsArray() throws SQLException {
			super(null, (java.sql.Connection) null, null);
		}

		/**
		 * Gives the held array itself, not a new array of the element type as ojdbc's getArray
		 * builds.
		 */
		public Object getArray() {
			return elements;
		}

		public int length() {
			return elements == null ? 0 : elements.length;
		}

		public String getSQLTypeName() {
			return typeName(this);
		}

		/** The elements as Oracle data (the agents' tuning prints each call's parameters through it). */
		public oracle.sql.Datum[] getOracleArray() throws SQLException {
			return datums(elements == null ? new Object[0] : elements);
		}

		public Object toJdbc() {
			return elements;
		}
	}

	static final class AttributesStruct extends STRUCT {
		StructDescriptor descriptor;
		Object[] attributes;

		private AttributesStruct() throws SQLException {
			super(null, null, (Object[]) null);
		}

		/**
		 * Gives the attributes exactly as they were passed in, with none of the conversion that
		 * ojdbc's getAttributes applies.
		 */
		public Object[] getAttributes() {
			return attributes;
		}

		public String getSQLTypeName() {
			return typeName(this);
		}

		/** The attributes as Oracle data (printed by the tuning like the ARRAY's elements). */
		public oracle.sql.Datum[] getOracleAttributes() throws SQLException {
			return datums(attributes);
		}
	}

	static oracle.sql.Datum[] datums(Object[] pValues) throws SQLException {
		oracle.sql.Datum[] data = new oracle.sql.Datum[pValues.length];
		for (int i = 0; i < data.length; i++) {
			Object e = pValues[i];
			data[i] = e == null || e instanceof oracle.sql.Datum ? (oracle.sql.Datum) e
					: e instanceof Number ? new oracle.sql.NUMBER(new java.math.BigDecimal(e.toString()))
					: new oracle.sql.CHAR(e.toString(), oracle.sql.CharacterSet.make(oracle.sql.CharacterSet.AL32UTF8_CHARSET));
		}
		return data;
	}
}
