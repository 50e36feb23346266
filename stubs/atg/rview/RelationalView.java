// Stand-in for ATG Dynamo (atg.rview.RelationalView): a view of one table as beans of beanClass.
// Columns map to the bean properties of the same name (case and underscores ignored). Subviews are
// configured as subviews=name=WHERE condition with ? parameters (comma-separated entries, so a
// condition holds no comma), their parameter types as subviewParameterTypes=name=type;type.
package atg.rview;

import java.lang.invoke.MethodType;
import atg.nucleus.GenericService;
import atg.rview.definitionfile.RelationalViewDefinition;
import atg.rview.definitionfile.SubviewDefinition;
import atg.rview.definitionfile.SubviewParameter;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class RelationalView extends GenericService {

	private RelationalViewManager relationalViewManager;
	private String table;
	private Class beanClass;
	private Properties subviews = new Properties();
	private Properties subviewParameterTypes = new Properties();

	/** The condition and parameters of a subview; null for the whole view. */
	private String where;
	private Object[] parameters = new Object[0];

	public RelationalView getSubview(String pName) throws Exception {
		return getSubview(pName, new Object[0]);
	}

	public RelationalView getSubview(String pName, Object[] pParameters) throws Exception {
		SubviewDefinition d = getRelationalViewDefinition().getSubviewDefinition(pName);
		if (d == null)
			throw new IllegalArgumentException("no subview " + pName + " in " + getAbsoluteName());
		RelationalView sub = new RelationalView();
		sub.relationalViewManager = relationalViewManager;
		sub.table = table;
		sub.beanClass = beanClass;
		sub.subviews = subviews;
		sub.subviewParameterTypes = subviewParameterTypes;
		sub.where = d.getWhere();
		sub.parameters = pParameters == null ? new Object[0] : pParameters;
		return sub;
	}

	public RelationalViewDefinition getRelationalViewDefinition() throws ClassNotFoundException {
		List<SubviewDefinition> defs = new ArrayList<SubviewDefinition>();
		for (String name : subviews.stringPropertyNames()) {
			String types = subviewParameterTypes.getProperty(name, "").trim();
			List<SubviewParameter> params = new ArrayList<SubviewParameter>();
			for (String type : types.split(";")) {
				if (type.trim().length() > 0)
					params.add(new SubviewParameter(Class.forName(type.trim())));
			}
			defs.add(new SubviewDefinition(name, subviews.getProperty(name).trim(),
					params.toArray(new SubviewParameter[params.size()])));
		}
		return new RelationalViewDefinition(defs.toArray(new SubviewDefinition[defs.size()]));
	}

	/** The rows of the view as beans. */
	public Object[] select() throws Exception {
		List<Object> result = new ArrayList<Object>();
		PreparedStatement ps = prepare("SELECT * FROM " + table + whereClause(), parameters, 0);
		try {
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			PropertyDescriptor[] props = Introspector.getBeanInfo(beanClass).getPropertyDescriptors();
			while (rs.next()) {
				Object bean = beanClass.newInstance();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					PropertyDescriptor pd = property(props, md.getColumnLabel(i));
					if (pd != null && pd.getWriteMethod() != null)
						pd.getWriteMethod().invoke(bean, bankdb.ProcedureSet.plain(rs.getObject(i, wrap(pd.getPropertyType()))));
				}
				result.add(bean);
			}
		} finally {
			ps.close();
		}
		return result.toArray();
	}

	public Object selectFirst() throws Exception {
		Object[] rows = select();
		return rows.length == 0 ? null : rows[0];
	}

	/** Inserts the bean's readable properties as a row. */
	public void insert(Object pBean) throws Exception {
		List<String> columns = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		beanValues(pBean, columns, values);
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < columns.size(); i++)
			marks.append(i == 0 ? "?" : ",?");
		execute("INSERT INTO " + table + " (" + String.join(",", columns) + ") VALUES (" + marks + ")",
				values.toArray());
	}

	/** Writes the bean's readable properties onto the rows of this (sub)view. */
	public void update(Object pBean) throws Exception {
		List<String> columns = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		beanValues(pBean, columns, values);
		StringBuilder set = new StringBuilder();
		for (String c : columns)
			set.append(set.length() == 0 ? "" : ",").append(c).append("=?");
		for (Object p : parameters)
			values.add(p);
		execute("UPDATE " + table + " SET " + set + whereClause(), values.toArray());
	}

	/** Deletes the rows of this (sub)view. */
	public void delete() throws Exception {
		execute("DELETE FROM " + table + whereClause(), parameters);
	}

	/** Rows are read from the database on every select: there is no cache to drop. */
	public void invalidateCaches() {
	}

	private String whereClause() {
		return where == null || where.length() == 0 ? "" : " WHERE " + where;
	}

	private void beanValues(Object pBean, List<String> pColumns, List<Object> pValues) throws Exception {
		List<String> tableColumns = columns();
		for (PropertyDescriptor pd : Introspector.getBeanInfo(beanClass, Object.class).getPropertyDescriptors()) {
			if (pd.getReadMethod() != null && pd.getWriteMethod() != null) {
				pColumns.add(column(tableColumns, pd.getName()));
				pValues.add(pd.getReadMethod().invoke(pBean));
			}
		}
	}

	/** The table's columns: a property is written to the column of its name (case and underscores ignored). */
	private List<String> columns() throws Exception {
		List<String> names = new ArrayList<String>();
		PreparedStatement ps = prepare("SELECT * FROM " + table + " WHERE 1 = 0", new Object[0], 0);
		try {
			ResultSetMetaData md = ps.executeQuery().getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++)
				names.add(md.getColumnLabel(i));
		} finally {
			ps.close();
		}
		return names;
	}

	private static String column(List<String> pColumns, String pProperty) {
		for (String c : pColumns) {
			if (c.replace("_", "").equalsIgnoreCase(pProperty))
				return c;
		}
		return pProperty;
	}

	private void execute(String pSql, Object[] pParameters) throws Exception {
		PreparedStatement ps = prepare(pSql, pParameters, 0);
		try {
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	private PreparedStatement prepare(String pSql, Object[] pParameters, int pOffset) throws Exception {
		Connection c = relationalViewManager.getConnection();
		PreparedStatement ps = c.prepareStatement(pSql);
		for (int i = 0; i < pParameters.length; i++)
			ps.setObject(pOffset + i + 1, pParameters[i]);
		if (isLoggingDebug())
			logDebug(pSql);
		return ps;
	}

	private static PropertyDescriptor property(PropertyDescriptor[] pProps, String pColumn) {
		String column = pColumn.replace("_", "");
		for (PropertyDescriptor pd : pProps) {
			if (pd.getName().replace("_", "").equalsIgnoreCase(column))
				return pd;
		}
		return null;
	}

	private static Class<?> wrap(Class<?> pType) {
		return MethodType.methodType(pType).wrap().returnType();
	}

	public RelationalViewManager getRelationalViewManager() {
		return relationalViewManager;
	}

	public void setRelationalViewManager(RelationalViewManager pRelationalViewManager) {
		relationalViewManager = pRelationalViewManager;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String pTable) {
		table = pTable;
	}

	public Class getBeanClass() {
		return beanClass;
	}

	public void setBeanClass(Class pBeanClass) {
		beanClass = pBeanClass;
	}

	public Properties getSubviews() {
		return subviews;
	}

	public void setSubviews(Properties pSubviews) {
		subviews = pSubviews;
	}

	public Properties getSubviewParameterTypes() {
		return subviewParameterTypes;
	}

	public void setSubviewParameterTypes(Properties pSubviewParameterTypes) {
		subviewParameterTypes = pSubviewParameterTypes;
	}
}
