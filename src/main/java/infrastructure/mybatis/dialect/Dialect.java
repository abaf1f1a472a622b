/*
 * Reports whether a database supports paging and adds offset and limit to SQL.
 */
package infrastructure.mybatis.dialect;

public interface Dialect {

	boolean supportsLimit();

	String getLimitString(String sql, int offset, int limit);

}
